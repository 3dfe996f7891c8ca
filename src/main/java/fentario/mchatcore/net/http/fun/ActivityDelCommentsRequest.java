/*
 * Sends a signed request to delete one or more comments, each identified by its comment id and its
 * activity id. Either constructor fills mStoryCommentObjectArray. getPostData serialises it once
 * into a cached body that genURL signs, and parseData does not read the reply.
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
 * 删除多条评论
 */
public class ActivityDelCommentsRequest extends AARequestWrapper {

	private final static String TAG = "Story_StoryDoDeleteCommentRequest";
	private static final String URL = "activity/delComments?sig=";
	private String mPostData = null;
	/**
	 * The list-taking constructor copies the caller's elements into this list, so later additions
	 * to the caller's list are not seen; the comment objects themselves are shared.
	 */
	private ArrayList<StoryCommentObject> mStoryCommentObjectArray = new ArrayList<StoryCommentObject>();

	public ActivityDelCommentsRequest(IRequestHandler callback, ArrayList<StoryCommentObject> mStoryCommentObjectArray) {
		super(callback, REQ_TYPE_STORY_DO_DELETE_COMMENT);
		this.mStoryCommentObjectArray.addAll(mStoryCommentObjectArray);
	}

	public ActivityDelCommentsRequest(IRequestHandler callback, StoryCommentObject storyCommentObject) {
		super(callback, REQ_TYPE_STORY_DO_DELETE_COMMENT);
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
                // Example body for one comment:
                // {"userId":…,"comments":[{"commentId":"c1","activityId":"a1"}]}.
                JSONStringer deleteArray = js.key("comments").array();
                for (StoryCommentObject storyCommentObject : mStoryCommentObjectArray) {
                    JSONObject deleteItem = new JSONObject();
                    // JSONObject.put with a null value drops the key, so a comment without an id
                    // yields an entry lacking commentId.
                    deleteItem.put("commentId", storyCommentObject.mCommentId);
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
     * The reply body is not read; a new Object is returned for every response, never null.
     */
    @Override
    public Object parseData(byte[] data) {
        // no data
        return new Object();
    }
}
