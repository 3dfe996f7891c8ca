/*
 * Requests new unread comments from "activity/getNewUnreadComments", paged by a size and an "it"
 * cursor. getPostData builds the JSON body once and caches it, genURL signs that cached string,
 * and parseData fills a StoryGetUnreadNewCommentsRequestResult with the count, the comments and
 * the reply's "it".
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 获取未读已经读取的新评论
 */
public class ActivityGetNewUnreadCommentsRequest extends AARequestWrapper {
    private static final String TAG = "Story_StoryGetUnreadNewCommentsRequest";
    private static final String URL = "activity/getNewUnreadComments?sig=";

    private String mPostData = null;

    /** 个数 */
    private int mSz = 0;
    private String mIt = null;

    public ActivityGetNewUnreadCommentsRequest(IRequestHandler li, int sz, String it) {
        super(li, REQ_TYPE_STORY_GET_UNREAD_NEW_COMMENTS);
        mSz = sz;
        mIt = it;
    }

    @Override
    protected String genURL(String url) {
        // Ignores the url argument and appends the body's signature to the relative path, so the
        // signature is computed over the same string getPostData returns.
        return ActivityGetNewUnreadCommentsRequest.URL + HttpService.sig(this.getPostData());
    }

    @Override
    public String getPostData() {
        // Built only on the first call and cached after, so Configs.GetUserId() is read once. For
        // sz 20 and a null it the body is {"userId":<user id>,"sz":20,"it":""}.
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer js = new JSONStringer();
            try {
                js.object();
                js.key("userId").value(Configs.GetUserId());
                js.key("sz").value(mSz);
                js.key("it").value(mIt == null ? "" : mIt);
                js.endObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mPostData = js.toString();
            MoLog.d(ActivityGetNewUnreadCommentsRequest.TAG, ActivityGetNewUnreadCommentsRequest.URL + ": " + mPostData);
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data) {
        StoryGetUnreadNewCommentsRequestResult result = new StoryGetUnreadNewCommentsRequestResult();
        try {
            String str = Util.FromUTF8(data);
            JSONObject json = new JSONObject(str);

            // If "commentsCount" or "comments" is missing, the JSONException is caught below and
            // the partly filled result is returned instead of null.
            result.mCommentsCount = json.getInt("commentsCount");
            JSONArray jsonArrayComments = json.getJSONArray("comments");
            if (null != jsonArrayComments) {
                for (int jsonArrayCommentsCount = jsonArrayComments.length(), i = 0; i < jsonArrayCommentsCount; i++) {
                    JSONObject jsonObjectCommentParent = jsonArrayComments.getJSONObject(i);
                    StoryCommentObject so = StoryCommentObject.doParse(jsonObjectCommentParent);
                    result.mStoryCommentObjectArrayList.add(so);
                }
            }
            // optString gives an empty string, not null, when "it" is absent.
            result.mNewItemTimestamp = json.optString("it");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }

    /**
     * Fields keep their defaults of 0, an empty list and null when parsing stops early.
     */
    public class StoryGetUnreadNewCommentsRequestResult {
        public int mCommentsCount = 0;
        public ArrayList<StoryCommentObject> mStoryCommentObjectArrayList = new ArrayList<>();
        public String mNewItemTimestamp = null;
    }
}
