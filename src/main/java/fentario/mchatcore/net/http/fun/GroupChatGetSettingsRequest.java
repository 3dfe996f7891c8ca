/*
 * Reads the push notification setting of each given group chat for the current user. The signed
 * POST body carries the user id and the group ids. The reply's allowGroupChatPushMsg object maps
 * each group id to a flag, and parseData turns each pair into a ChatSessionGroupBuild that carries
 * only that id and that flag.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.chatsession.ChatSessionGroupBuild;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatGetSettingsRequest extends AARequestWrapper
{

    private static final String URL = "groupChat/getSettings?sig=";
    private static final String TAG = "GetUserGroupChatSetting";
    private List<String> groupIds;
    private String mPostData = null;

    public GroupChatGetSettingsRequest(IRequestHandler handler, List<String> groupIds)
    {
        super(handler, REQ_GET_USER_GROUP_CHAT_SETTINGS);
        this.groupIds = groupIds;

    }

    @Override
    protected String genURL(String host)
    {
        String url = URL + HttpService.sig(getPostData());
        if (Configs.IsDebug())
        {
            MoLog.i(TAG, url);
        }
        return url;
    }

    @Override
    public String getPostData()
    {
        if (Util.isNullOrEmpty(mPostData))
        {
            try
            {
                JSONObject j = new JSONObject();
                j.put("userId", Configs.GetUserId());
                JSONArray groupIdsJsonArray = new JSONArray();
                for (String groupId : groupIds)
                {
                    groupIdsJsonArray.put(groupId);
                }
                j.put("groupChatIds", groupIdsJsonArray);

                if (Configs.IsDebug())
                {
                    MoLog.i(TAG, j.toString());
                }
                mPostData = j.toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                MoLog.e(TAG, e.toString());
            }
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data)
    {
        try
        {
            JSONObject resultData = new JSONObject(Util.FromUTF8(data));
            if (Configs.IsDebug())
                MoLog.i(TAG, "resultData = " + resultData.toString());

            List<ChatSessionGroupBuild> builds = new ArrayList<ChatSessionGroupBuild>();

            // The object is keyed by group id as text, for example {"42":1,"43":0}. That reply
            // yields two builds: 42 with push allowed and 43 with push off.
            JSONObject ja = resultData.optJSONObject("allowGroupChatPushMsg");
            @SuppressWarnings("unchecked")
            Iterator<String> it = ja.keys();
            while (it.hasNext())
            {
                String key = it.next();
                // optInt gives 0 for a missing or non-numeric value, so only an exact 1 counts as
                // allowed.
                int value = ja.optInt(key);
                // Keys must be decimal numbers; otherwise Long.parseLong throws
                // NumberFormatException, which the JSONException handler below does not catch.
                long groupChatId = Long.parseLong(key);
                ChatSessionGroupBuild build = new ChatSessionGroupBuild(groupChatId);
                build.setIsAllowPushNotification((value == 1) ? true : false);
                builds.add(build);
            }

            return builds;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            MoLog.i(TAG, e.toString());
            // Malformed JSON yields null, unlike an empty allowGroupChatPushMsg object, which
            // yields an empty list.
            return null;
        }
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }

}
