/*
 * Calls "activity/getRelatedComments" with the user id, a page size and an "it" cursor, then
 * parses the reply. The JSON body is built once by getPostData and reused by genURL for the
 * signature, and parseData gathers each entry of "comments" through StoryCommentObject.doParse
 * into a StoryGetMineRelatedCommentsRequestResult together with the reply's "it".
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
 * 获取跟自己Story相关的评论(包含读取和未读的评论)
 */
public class ActivityGetRelatedCommentsRequest extends AARequestWrapper {
    private static final String TAG = "Story_StoryGetMineRelatedCommentsRequest";
    private static final String URL = "activity/getRelatedComments?sig=";

    private String mPostData = null;
    /** 个数 */
    private int mSz = 0;
    private String mIt = null;

    public ActivityGetRelatedCommentsRequest(IRequestHandler li, int sz, String it) {
        super(li, REQ_TYPE_STORY_GET_MINE_RELATED_COMMENTS);
        mSz = sz;
        mIt = it;
    }

    @Override
    protected String genURL(String url) {
        // Returns a relative path; the url argument plays no part.
        return ActivityGetRelatedCommentsRequest.URL + HttpService.sig(this.getPostData());
    }

    @Override
    public String getPostData() {
        // An empty or null mPostData triggers a build; after that the cached string is returned,
        // so Configs.GetUserId() is read only once. A null it is sent as "" rather than JSON null.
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
            MoLog.d(ActivityGetRelatedCommentsRequest.TAG, ActivityGetRelatedCommentsRequest.URL + ": " + mPostData);
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data) {
        StoryGetMineRelatedCommentsRequestResult result = new StoryGetMineRelatedCommentsRequestResult();
        try {
            String str = Util.FromUTF8(data);
            JSONObject json = new JSONObject(str);
            // getJSONArray throws if "comments" is absent; the catch below then returns the result
            // with an empty list.
            JSONArray jsonArrayComments = json.getJSONArray("comments");
            if (null != jsonArrayComments) {
                // Comments are appended in reply order.
                for (int jsonArrayCommentsCount = jsonArrayComments.length(), i = 0; i < jsonArrayCommentsCount; i++) {
                    JSONObject jsonObjectCommentParent = jsonArrayComments.getJSONObject(i);
                    StoryCommentObject so = StoryCommentObject.doParse(jsonObjectCommentParent);
                    result.mStoryCommentObjectArrayList.add(so);
                }
            }
            // Yields "" when the reply lacks "it"; if parsing failed earlier the field stays null.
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
     * parseData returns this even after a JSONException, so a caller gets an object rather than
     * null in that case.
     */
    public class StoryGetMineRelatedCommentsRequestResult {
        public ArrayList<StoryCommentObject> mStoryCommentObjectArrayList = new ArrayList<>();
        public String mNewItemTimestamp = null;
    }
}
