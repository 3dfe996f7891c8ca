/*
 * Rewrites URL query strings and runs a data-usage confirmation flow. appendURLWithParams parses
 * the existing query into a map keyed by parameter name, through splitQuery and URLQueryNode. It
 * then overlays caller-supplied pairs and, optionally, the user id, language and token, and
 * rebuilds the query from the map. getYoutubeThumbnail uses the same split to read the v
 * parameter. dataUserageReminder shows an IgnoreConfirmDialog and relays its OK or cancel result
 * to the caller's handler while recording statistics events.
 */
package fentario.mchatcore.util;

import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

import fentario.mchatcore.Configs;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.dialog.IgnoreConfirmDialog;

public abstract class URLCombineUtil {
    /**
     * These message codes go to the dialog and are passed on to the caller's handler as the what
     * argument.
     */
    public static final int MSG_ON_DATA_USER_IGNORE_OK = 8213;
    public static final int MSG_ON_DATA_USER_IGNORE_CANCEL = 8214;

    public static String appendURLWithParams(String url, boolean addUid, boolean addLang, boolean addToken) {
        // When nothing would be added, the input is returned untouched and parsing and rebuilding
        // are skipped.
        if (Util.isNullOrEmpty(url) || (false == addUid && false == addLang && false == addToken)) {
            return url;
        }

        return appendURLWithParams(url, addUid, addLang, addToken, new HashMap<String, String>());
    }

    /**
     * Later writes to the map replace earlier ones, so the order of precedence is the existing
     * query, then addedParams, then userId, lang and token. Repeated keys in the original URL
     * collapse to the last one. HashMap keeps no order, so the rebuilt parameters come out in
     * arbitrary order. A null addedParams is accepted.
     */
    public static String appendURLWithParams(String url, boolean addUid, boolean addLang, boolean addToken, HashMap<String, String> addedParams) {
        if (Util.isNullOrEmpty(url)) {
            return url;
        }

        Uri queryUri = Uri.parse(url);
        HashMap<String, URLQueryNode> nodesMap = new HashMap<String, URLQueryNode>();
        try {
            splitQuery(queryUri, nodesMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //add added params
        if (addedParams != null
                && !addedParams.isEmpty()) {
            for (String key : addedParams.keySet()) {
                URLQueryNode node = new URLQueryNode(key, addedParams.get(key));
                nodesMap.put(key, node);
            }
        }

        // userId is added only when the id is positive.
        if (addUid && Configs.GetUserId() > 0) {
            URLQueryNode node = new URLQueryNode("userId", Configs.GetUserId() + "");
            nodesMap.put("userId", node);
        }

        if (addLang) {
            URLQueryNode node = new URLQueryNode("lang", Configs.GetLanguage().getLanguage().toLowerCase(Locale.ENGLISH));
            nodesMap.put("lang", node);
        }

        // The token is attached only while HttpTokenManager reports it as not expired; otherwise
        // any token already in the URL stays.
        if (addToken && !HttpTokenManager.getIns().hasAuthTokenExpires()) {
            URLQueryNode node = new URLQueryNode("token", HttpTokenManager.getIns().getToken());
            nodesMap.put("token", node);
        }

        Uri newUri = Uri.parse(url);
        Uri.Builder builder = newUri.buildUpon();
        // Clearing the query first keeps the old pairs from appearing twice. appendQueryParameter
        // re-encodes the decoded keys and values.
        builder.query(""); //clear query
        for (URLQueryNode node : nodesMap.values()) {
            builder.appendQueryParameter(node.getKey(), node.getValue());
        }

        Uri docUri = builder.build();
        nodesMap.clear();

        return docUri.toString();

    }

    //query split to map
    private static void splitQuery(Uri queryUri, HashMap<String, URLQueryNode> nodesMap) throws UnsupportedEncodingException {
        // The raw encoded query is split on &, so escaped ampersands inside values stay within one
        // pair, and each pair is decoded in URLQueryNode. Empty pairs, as in a&&b, are skipped,
        // and a URL with no query adds nothing.
        String query = queryUri.getEncodedQuery();
        if (null != query) {
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                if (Util.isNullOrEmpty(pair)) {
                    continue;
                }

                URLQueryNode node = new URLQueryNode(pair);
                nodesMap.put(node.getKey(), node);
            }
        }
    }

    // Shows the data usage confirmation dialog and forwards the user's choice to the handler
    public static void dataUserageReminder(final Context context, final ITaskHandler handler) {
        ITaskHandler lh = new ITaskHandler() {

            @Override
            public void handlerTask(int what, int arg1, int arg2, Object data) {
                switch (what) {
                    case MSG_ON_DATA_USER_IGNORE_OK:
                        // The first element of the Object[] payload is parsed as a boolean. When
                        // it is true, the ignore preference is stored and logged, but only if it
                        // was not stored already.
                        if (Boolean.parseBoolean((String) ((Object[]) data)[0])) {
                            if (!SharedPreferencesFactory.getDataUsageReminderIgnore(context, false)) {
                                SharedPreferencesFactory.setDataUsageReminderIgnore(context, true);
                                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_VIP_DATA_USAGE_REMINDER_DO_NOT_REMIND));
                            }
                        }
                        // The caller's handler, which may be null, receives the same code with no
                        // payload.
                        if (handler != null) {
                            handler.handlerTask(MSG_ON_DATA_USER_IGNORE_OK, 0, 0, null);
                        }
                        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_VIP_DATA_USAGE_REMINDER_OK));
                        break;
                    case MSG_ON_DATA_USER_IGNORE_CANCEL:
                        if (handler != null) {
                            handler.handlerTask(MSG_ON_DATA_USER_IGNORE_CANCEL, 0, 0, null);
                        }
                        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_VIP_DATA_USAGE_REMINDER_CANCEL));
                        break;
                    default:
                        break;
                }
            }
        };

        IgnoreConfirmDialog dlg = new IgnoreConfirmDialog(lh, MSG_ON_DATA_USER_IGNORE_OK, MSG_ON_DATA_USER_IGNORE_CANCEL, 0, 0);
        dlg.Show(context, TSLProxy.trans("Data Usage Reminder"),
                TSLProxy.trans("This action might induce additional data charge. Proceed anyway?"),
                TSLProxy.trans("Do not remind again."),
                false,
                null, null, null);
    }

    //youtube watch url with "v=<id>" -> http://i.ytimg.com/vi/<id>/mqdefault.jpg
    public static String getYoutubeThumbnail(String url) {
        String thumbnailURL = "";
        if (Util.isNullOrEmpty(url)) {
            return thumbnailURL;
        }

        Uri uri = Uri.parse(url);

        String host = uri.getHost();
        // A URL with no host, or with a host that does not contain youtube, returns an empty
        // string.
        if (Util.isNullOrEmpty(host) || !host.contains("youtube")) {
            return thumbnailURL;
        }

        HashMap<String, URLQueryNode> nodesMap = new HashMap<String, URLQueryNode>();
        try {
            splitQuery(uri, nodesMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!nodesMap.containsKey("v")) {
            return thumbnailURL;
        }

        // The decoded v value is inserted without being re-encoded.
        thumbnailURL = String.format("http://i.ytimg.com/vi/%s/mqdefault.jpg", nodesMap.get("v").getValue());
        return thumbnailURL;
    }
}
