/*
 * Requests one page of video search results and turns the reply into a list of YoutubeVideo. The
 * constructor stores keywords, page number, page size and search settings. getPostData turns them
 * into a JSON body once and caches it. genURL appends the HttpService.sig value of that same body
 * to the search path, so the signature and the posted body come from one cached string. parseData
 * reads the reply's "videos" array into the list.
 */
package fentario.mchatcore.net.http.fun;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.YoutubeSearchSetting;
import fentario.mchatcore.model.YoutubeVideo;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SearchGetVideosRequest extends AARequestWrapper {
    private static final String TAG = SearchGetVideosRequest.class.getSimpleName();
    private static final String URL = "search/getVideos?sig=";
    private String mPostData = null;

    public SearchGetVideosRequest(IRequestHandler fHandler, String keywords, int pageNumber, int fPageSize, YoutubeSearchSetting fYoutubeSearchSetting) {
        // The first page (pageNumber 0) passes REQ_TYPE_GET_VIDEOS_LIST to the superclass, and
        // every later page passes REQ_TYPE_GET_VIDEOS_MORE.
        super(fHandler, pageNumber == 0 ? REQ_TYPE_GET_VIDEOS_LIST : REQ_TYPE_GET_VIDEOS_MORE);
        this.keywords = keywords;
        this.pn = pageNumber;
        this.sz = fPageSize;
        this.mYoutubeSearchSetting = fYoutubeSearchSetting;
    }

    @Override
    protected String genURL(String url) {
        // The url argument is not used; the path comes from the literal here, which holds the same
        // text as the URL field, so a change to one must be matched in the other.
        String result = "search/getVideos?sig=" + HttpService.sig(getPostData());
        if (Configs.IsDebug()) {
            MoLog.i(TAG, "url = " + result);
        }
        return result;
    }


    @Override
    public String getPostData() {
        // The body is built on the first call only, and user id and settings are read at that
        // moment, so later changes to them do not reach a reused request. A null or empty cache,
        // as after a failed build, is built again on the next call.
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer s = new JSONStringer();

            try {
                // Keywords are URL-encoded before going into the JSON, so "cat videos" is sent as
                // "cat+videos"; caption goes through toJsonInt while the other three settings go
                // through toJsonString.
                s.object()
                        .key("userId").value(Configs.GetUserId())
                        .key("keywords").value(URLEncoder.encode(keywords, "UTF-8"))
                        .key("pn").value(pn)
                        .key("sz").value(sz)
                        .key("orderBy").value(mYoutubeSearchSetting.mOrderBySign.toJsonString())
                        .key("time").value(mYoutubeSearchSetting.mTimeSign.toJsonString())
                        .key("duration").value(mYoutubeSearchSetting.mDurationSign.toJsonString())
                        .key("caption").value(mYoutubeSearchSetting.mCaptionSign.toJsonInt())
                        .endObject();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            mPostData = s.toString();
        }
        if (Configs.IsDebug()) {
            MoLog.i(TAG, "mPostData = " + mPostData);
        }
        return mPostData;
    }


    @Override
    public Object parseData(byte[] result) {
        List<YoutubeVideo> list = new ArrayList<YoutubeVideo>();
        try {
            // Any exception, including bad JSON, a missing "videos" key or one thrown by the
            // YoutubeVideo constructor, makes the whole result null rather than a partial list; an
            // empty array gives an empty list.
            JSONObject resultData = new JSONObject(Util.FromUTF8(result));
            if (Configs.IsDebug()) {
                MoLog.i(TAG, "resultData = " + resultData.toString());
            }
            JSONArray videoArray = resultData.getJSONArray("videos");
            int size = videoArray.length();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    // Entries keep the server's order, so a reply with three videos gives a list
                    // of three, with the first array element at index 0.
                    YoutubeVideo entry = new YoutubeVideo(videoArray.getJSONObject(i));
                    list.add(entry);
                }
            }
        } catch (Exception e) {
            list = null;
        }

        return list;
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }

    @Override
    protected TCurrentReadTimeoutType getReadTimeoutType() {
        return TCurrentReadTimeoutType.ETimeOutCommon;
    }

    private String keywords;
    private int pn;// page number start on 0
    private int sz;

    /**
     * Must be non-null with all four signs set, because getPostData reads each of them while
     * building the body.
     */
    private YoutubeSearchSetting mYoutubeSearchSetting = null;

}
