/*
 * Sends a signed request that removes likes, each entry naming the liking user and the activity.
 * The single constructor stores one like record. getPostData builds and caches the body, genURL
 * signs it, and parseData does not read the reply.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 删除点赞
 */
public class ActivityDelLikesRequest extends AARequestWrapper {

	private final static String TAG = "Story_StoryDoDeleteLikeRequest";
	private static final String URL = "activity/delLikes?sig=";
	private String mPostData = null;
	/**
	 * Only the constructor adds to this list, so it holds exactly one like record.
	 */
	private ArrayList<StoryCommentObject> mStoryCommentObjectArray = new ArrayList<StoryCommentObject>();

	public ActivityDelLikesRequest(IRequestHandler callback, StoryCommentObject storyCommentObject) {
		super(callback, REQ_TYPE_STORY_DO_DELETE_LIKE);
		this.mStoryCommentObjectArray.add(storyCommentObject);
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
                JSONStringer deleteArray = js.key("likes").array();
                for (StoryCommentObject storyCommentObject : mStoryCommentObjectArray) {
                    JSONObject deleteItem = new JSONObject();
                    // The record's mUserId is sent as reqUserId, giving entries such as
                    // {"reqUserId":"u1","activityId":"a1"} inside the likes array.
                    deleteItem.put("reqUserId", storyCommentObject.mUserId);
                    deleteItem.put("activityId", storyCommentObject.mActivityId);
                    deleteArray.value(deleteItem);
                }
                deleteArray.endArray();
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

    /**
     * The reply is not parsed; a new non-null Object is returned for every response.
     */
    @Override
    public Object parseData(byte[] data) {
        // no data
        return new Object();
    }
}
