/*
 * Requests a page of likes for one activity and returns the total count, the parsed likes and a
 * timestamp token. getPostData sends activityId, the page size sz and the token it (empty when
 * none) in a cached body that genURL signs. parseData fills a StoryGetLikesRequestResult, reading
 * each like with StoryCommentObject.doParse and tagging it as ELike. The body has the same shape
 * as the comment request; only the path and the reply keys differ.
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
 * 获取用户点赞列表资料满足条件的评论数接口
 */
public class ActivityGetLikeListRequest extends AARequestWrapper {

	private final static String TAG = "Story_StoryGetLikesRequest";
	private static final String URL = "activity/getLikeList?sig=";
	private String mPostData = null;
	private String mActivityId = null;
	private int mSz = 0;
	/**
	 * Token from the constructor's newItTimestamp; null is sent as an empty string rather than
	 * omitted.
	 */
	private String mIt = null;

	public ActivityGetLikeListRequest(IRequestHandler callback, String activityId, int sz, String newItTimestamp) {
		super(callback, REQ_TYPE_STORY_GET_LIKES);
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
        // Created before parsing, so a result is always returned; on a JSONException it keeps
        // whatever was set, with 0, an empty list and null as defaults.
        StoryGetLikesRequestResult storyGetLikesRequestResult = new StoryGetLikesRequestResult();
        try {
            JSONObject jsObj = new JSONObject(Util.FromUTF8(data));
            // 总数
            storyGetLikesRequestResult.mTotalCount = jsObj.getInt("likeListCount");
            // getJSONArray throws when likeList is absent, so the count read above survives while
            // the items and the token stay unset.
            JSONArray currentLikeJSonArr = jsObj.getJSONArray("likeList");
            if (currentLikeJSonArr != null) {
                for (int index = 0; index < currentLikeJSonArr.length(); index++) {
                    StoryCommentObject storyCommentObject = StoryCommentObject.doParse(currentLikeJSonArr.getJSONObject(index));
                    // Tags each entry as a like, so code sharing StoryCommentObject with comments
                    // can tell the two apart.
                    storyCommentObject.mType = StoryCommentObject.TCommentType.ELike;
                    storyGetLikesRequestResult.mStoryCommentObjectArrayList.add(storyCommentObject);
                }
            }

            // optString gives "" when it is missing, so this field is non-null whenever parsing
            // reaches here.
            storyGetLikesRequestResult.mNewItemTimestamp = jsObj.optString("it");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return storyGetLikesRequestResult;
    }

	/**
	 * 处理返回数据的结构存储体
	 * 
	 */
	public class StoryGetLikesRequestResult {

		/**
		 * Non-static inner class holding the parsed reply; mTotalCount comes from likeListCount,
		 * not from the list size.
		 */
		public int mTotalCount = 0;
		public ArrayList<StoryCommentObject> mStoryCommentObjectArrayList = new ArrayList<StoryCommentObject>();
		public String mNewItemTimestamp = null;
	}

}
