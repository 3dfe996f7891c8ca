/*
 * Fetches older activities from "activity/getOldActivities", starting at the "it" cursor and
 * sending the page size and the like-list and comment sizes as given. getPostData caches the JSON
 * body that genURL signs, and parseData maps the "activities" array to a list of StoryObject.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ActivityGetOldActivitiesRequest extends AARequestWrapper {
    private static final String TAG = "Story_StoryLocalGetOldRequest";
    private static final String URL = "activity/getOldActivities?sig=";

    private String mItemTimestamp = null;
    private int mSz = 0;
    private int mLikeListSz = 0;
    private int mCommentsSz = 0;
    private String mPostData = null;

    public ActivityGetOldActivitiesRequest(IRequestHandler li, String it, int sz, int likeListSz, int commentsSz) {
        super(li, REQ_TYPE_STORY_LOCAL_GET_OLD);
        mItemTimestamp = it;
        mSz = sz;
        mLikeListSz = likeListSz;
        mCommentsSz = commentsSz;
    }

    @Override
    protected String genURL(String url) {
        // The url argument is unused; only the fixed path and the signature of the cached body
        // form the result.
        return URL + HttpService.sig(this.getPostData());
    }

    @Override
    public String getPostData() {
        // Built once; a null cursor is sent as an empty string, e.g. {"userId":<user
        // id>,"it":"","sz":10,"likeListSz":3,"commentsSz":3} for sizes 10, 3 and 3.
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer js = new JSONStringer();
            try {
                js.object();
                js.key("userId").value(Configs.GetUserId());
                js.key("it").value(mItemTimestamp == null ? "" : mItemTimestamp);
                js.key("sz").value(mSz);
                js.key("likeListSz").value(mLikeListSz);
                js.key("commentsSz").value(mCommentsSz);
                js.endObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mPostData = js.toString();
            MoLog.d(TAG, URL + ": " + mPostData);
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data) {
        // null stands for both an empty "activities" array and any exception, a missing key
        // included; ActivityGetUserActivitiesRequest returns an empty list in the empty case
        // instead.
        ArrayList<StoryObject> result = null;
        try {
            String str = Util.FromUTF8(data);
            JSONObject json = new JSONObject(str);

            JSONArray jsonArray = json.getJSONArray("activities");
            int likeCount = jsonArray.length();
            if (likeCount > 0) {
                result = new ArrayList<>();
                for (int i = 0; i < likeCount; i++) {
                    JSONObject jsonObjectParent = jsonArray.getJSONObject(i);
                    StoryObject so = StoryObject.doParse(jsonObjectParent);
                    result.add(so);
                }
            }
        } catch (Exception e) {
            // Drops any partly built list, so a failure returns null rather than a partial page.
            result = null;
        }
        return result;
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }
}
