/*
 * Requests a page of comments for one activity and returns the total count, the parsed comments
 * and a timestamp token. getPostData sends activityId, the page size sz and the token it (empty
 * when none) in a cached body that genURL signs. parseData fills a StoryGetCommentsRequestResult,
 * tagging each comment as EComment. The result's mNewItemTimestamp is read from the reply's it
 * field, the same key the body sends.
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
 * 获取用户评论列表资料满足条件的评论数接口
 */
public class ActivityGetCommentsRequest extends AARequestWrapper {

	private final static String TAG = "Story_StoryGetCommentsRequest";
	private static final String URL = "activity/getComments?sig=";
	private String mPostData = null;
	private String mActivityId = null;
	private int mSz = 0;
	/**
	 * Token from the constructor's newItTimestamp; null is sent as an empty string.
	 */
	private String mIt = null;

	public ActivityGetCommentsRequest(IRequestHandler callback, String activityId, int sz, String newItTimestamp) {
		super(callback, REQ_TYPE_STORY_GET_COMMENTS);
		this.mActivityId = activityId;
		this.mSz = sz;
		this.mIt = newItTimestamp;
	}

	@Override
	protected String genURL(String url) {
		return URL + HttpService.sig(getPostData());
	}

    public String getPostData() {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer js = new JSONStringer();
            try {
                JSONStringer jsObj = js.object();
                jsObj.key("userId").value(Configs.GetUserId());
                jsObj.key("activityId").value(mActivityId);
                jsObj.key("sz").value(mSz);
                jsObj.key("it").value(mIt != null ? mIt : "");
                jsObj.endObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mPostData = js.toString();
            MoLog.d(TAG, URL + ": " + mPostData);
        }
        return mPostData;
    }

	@Override
	public byte getType() {
		return TYPE_POST_STRING;
	}

    @Override
    public Object parseData(byte[] data) {
        // Created before parsing, so the result is never null; on a JSONException the fields set
        // so far are kept, and the rest stay at 0, an empty list and null.
        StoryGetCommentsRequestResult storyGetCommentsResult = new StoryGetCommentsRequestResult();
        try {
            JSONObject jsObj = new JSONObject(Util.FromUTF8(data));
            // 总数
            storyGetCommentsResult.mTotalCount = jsObj.getInt("commentsCount");
            // getJSONArray throws when comments is absent, which skips both the items and the it
            // token but keeps the count already read.
            JSONArray currentCommentJSonArr = jsObj.getJSONArray("comments");
            if (currentCommentJSonArr != null) {
                for (int index = 0; index < currentCommentJSonArr.length(); index++) {
                    StoryCommentObject storyCommentObject = StoryCommentObject.doParse(currentCommentJSonArr.getJSONObject(index));
                    // Marks each entry as a comment, since the same StoryCommentObject type also
                    // carries likes in ActivityGetLikeListRequest.
                    storyCommentObject.mType = StoryCommentObject.TCommentType.EComment;
                    storyGetCommentsResult.mStoryCommentObjectArrayList.add(storyCommentObject);
                }
            }
            // optString yields "" rather than throwing when it is missing, so a reply without a
            // token still gives a non-null value.
            storyGetCommentsResult.mNewItemTimestamp = jsObj.optString("it");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return storyGetCommentsResult;
    }

	/**
	 * 处理返回数据的结构存储体
	 * 
	 */
	public class StoryGetCommentsRequestResult {

		/**
		 * Non-static inner class, so each result keeps a reference to the request that built it;
		 * mTotalCount comes from commentsCount, not from the list size.
		 */
		public int mTotalCount = 0;
		public ArrayList<StoryCommentObject> mStoryCommentObjectArrayList = new ArrayList<StoryCommentObject>();
		public String mNewItemTimestamp = null;
	}
}
