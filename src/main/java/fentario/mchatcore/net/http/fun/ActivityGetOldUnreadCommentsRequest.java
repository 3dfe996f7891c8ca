/*
 * Requests older unread comments from "activity/getOldUnreadComments", paged by a size and an "it"
 * cursor. getPostData builds and caches the JSON body, genURL signs it, and parseData collects the
 * comments and the reply's "it" into a StoryGetUnreadOldCommentsRequestResult; unlike the
 * new-comments request there is no count.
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
 * 获取未读已经读取的老评论
 */
public class ActivityGetOldUnreadCommentsRequest extends AARequestWrapper {
    private static final String TAG = "Story_StoryGetUnreadOldCommentsRequest";
    private static final String URL = "activity/getOldUnreadComments?sig=";

    private String mPostData = null;
    /** 个数 */
    private int mSz = 0;
    private String mIt = null;

    public ActivityGetOldUnreadCommentsRequest(IRequestHandler li, int sz, String it) {
        super(li, 91);
        mSz = sz;
        mIt = it;
    }

    @Override
    protected String genURL(String url) {
        // The url parameter is not used; the signature comes from getPostData, so the body is
        // built here if it was not built yet.
        return ActivityGetOldUnreadCommentsRequest.URL + HttpService.sig(this.getPostData());
    }

    @Override
    public String getPostData() {
        // Cached after the first build; for sz 10 and it "abc" the body is {"userId":<user
        // id>,"sz":10,"it":"abc"}, and a null it becomes "".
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
            MoLog.d(ActivityGetOldUnreadCommentsRequest.TAG, ActivityGetOldUnreadCommentsRequest.URL + ": " + mPostData);
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data) {
        StoryGetUnreadOldCommentsRequestResult result = new StoryGetUnreadOldCommentsRequestResult();
        try {
            String str = Util.FromUTF8(data);
            JSONObject json = new JSONObject(str);
            // A missing "comments" key throws and is caught below, leaving an empty list and a
            // null mNewItemTimestamp in the returned result.
            JSONArray jsonArrayComments = json.getJSONArray("comments");
            if (null != jsonArrayComments) {
                for (int jsonArrayCommentsCount = jsonArrayComments.length(), i = 0; i < jsonArrayCommentsCount; i++) {
                    JSONObject jsonObjectCommentParent = jsonArrayComments.getJSONObject(i);
                    StoryCommentObject so = StoryCommentObject.doParse(jsonObjectCommentParent);
                    result.mStoryCommentObjectArrayList.add(so);
                }
            }
            // Empty string when the reply has no "it".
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
     * Non-static inner class, so instances belong to an enclosing request; parseData returns one
     * even after a JSONException.
     */
    public class StoryGetUnreadOldCommentsRequestResult {
        public ArrayList<StoryCommentObject> mStoryCommentObjectArrayList = new ArrayList<>();
        public String mNewItemTimestamp = null;
    }
}
