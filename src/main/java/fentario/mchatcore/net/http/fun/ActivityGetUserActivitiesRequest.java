/*
 * Fetches a given user's activities from "activity/getUserActivities", chosen by targetId and
 * paged by the "it" cursor and sz, along with like-list and comment sizes. getPostData caches the
 * signed JSON body, and parseData turns the "activities" array into a list of StoryObject,
 * returning null only on failure.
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

/**
 * 获取其他用户Story(包括自己)
 * 
 */
public class ActivityGetUserActivitiesRequest extends AARequestWrapper {
    private static final String TAG = "Story_StoryGetOtherUserRequest";
    private static final String URL = "activity/getUserActivities?sig=";

    private String mPostData = null;
    /**
     * Id of the user whose activities are asked for; sent as "targetId" beside the caller's own
     * userId.
     */
    private int mTargetId = 0;
    private String mItemTimestamp = null;
    private int mSz = 0;
    private int mLikeListSz = 0;
    private int mCommentsSz = 0;

    public ActivityGetUserActivitiesRequest(IRequestHandler li, int targetId, String it, int sz, int likeListSz,
            int commentsSz) {
        super(li, REQ_TYPE_STORY_GET_OTHER_USER);
        mTargetId = targetId;
        mItemTimestamp = it;
        mSz = sz;
        mLikeListSz = likeListSz;
        mCommentsSz = commentsSz;
    }

    @Override
    protected String genURL(String url) {
        // Ignores the url argument; the signature is taken over the cached body.
        return ActivityGetUserActivitiesRequest.URL + HttpService.sig(this.getPostData());
    }

    @Override
    public String getPostData() {
        // Built once. For targetId 7, it null, sz 10, likeListSz 3 and commentsSz 3 the body is
        // {"userId":<user id>,"targetId":7,"it":"","sz":10,"likeListSz":3,"commentsSz":3}.
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer js = new JSONStringer();
            try {
                js.object();
                js.key("userId").value(Configs.GetUserId());
                js.key("targetId").value(mTargetId);
                js.key("it").value(mItemTimestamp == null ? "" : mItemTimestamp);
                js.key("sz").value(mSz);
                js.key("likeListSz").value(mLikeListSz);
                js.key("commentsSz").value(mCommentsSz);
                js.endObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mPostData = js.toString();
            MoLog.d(ActivityGetUserActivitiesRequest.TAG, ActivityGetUserActivitiesRequest.URL + ": " + mPostData);
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data) {
        // Starts as an empty list, so an empty "activities" array returns an empty list, unlike
        // ActivityGetOldActivitiesRequest, which returns null there.
        ArrayList<StoryObject> result = new ArrayList<>();
        try {
            String str = Util.FromUTF8(data);
            JSONObject json = new JSONObject(str);

            JSONArray jsonArray = json.getJSONArray("activities");
            int likeCount = jsonArray.length();
            if (likeCount > 0) {
                for (int i = 0; i < likeCount; i++) {
                    JSONObject jsonObjectParent = jsonArray.getJSONObject(i);
                    StoryObject so = StoryObject.doParse(jsonObjectParent);
                    result.add(so);
                }
            }
        } catch (Exception e) {
            // Any exception, a missing "activities" key included, discards partial results and
            // returns null.
            result = null;
        }
        return result;
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }
}
