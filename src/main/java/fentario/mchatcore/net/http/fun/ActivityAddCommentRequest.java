/*
 * Posts a comment on an activity through a signed POST and parses the reply into a
 * StoryCommentObject marked as a plain comment. The sig value is computed over the cached body and
 * appended to a path that already ends in "sig=". The body is also written to the debug log.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ActivityAddCommentRequest extends AARequestWrapper {

	private static final String TAG = "Story_StoryAddCommentRequest";
	private static final String URL = "activity/addComment?sig=";

	private String mPostData = null;

	/**
	 * Supplies the activity id, the text and the optional reply target; it is read only when the
	 * body is first built.
	 */
	StoryCommentObject mStoryCommentObject = null;
	public ActivityAddCommentRequest(IRequestHandler handler, StoryCommentObject storyCommentObject) {
		super(handler, REQ_TYPE_STORY_ADD_COMMENT);
		mStoryCommentObject = storyCommentObject;
	}

	@Override
	protected String genURL(String api) {
		return URL + HttpService.sig(getPostData());
	}

	@Override
	public String getPostData() {
		if (Util.isNullOrEmpty(mPostData)) {
			JSONStringer jo = new JSONStringer();
			try {
				JSONStringer js = jo.object();
				js.key("userId").value(Configs.GetUserId());
				js.key("activityId").value(mStoryCommentObject.mActivityId);
				
				js.key("comment").value(mStoryCommentObject.mContent);
				// replyTo is sent only for a positive user id; 0 or a negative value leaves the
				// key out, so the server sees a plain comment.
				if (mStoryCommentObject.mReplyToUserId > 0) {
					js.key("replyTo").value(mStoryCommentObject.mReplyToUserId);
				}
				js.endObject();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			mPostData = jo.toString();
			// Logs the path and the body once, when the body is first built, not on every reuse.
			MoLog.d(TAG, URL + ": " + mPostData);
		}
		return mPostData;
	}

	@Override
	public Object parseData(byte[] data) {
		StoryCommentObject co = null;
		try {
			JSONObject jo = new JSONObject(Util.FromUTF8(data));
			co = StoryCommentObject.doParse(jo);
			// Every reply that parses is tagged EComment, whatever doParse produced.
			co.mType = StoryCommentObject.TCommentType.EComment;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when the reply is not valid JSON or doParse throws JSONException.
		return co;
	}

	@Override
	public byte getType() {
		return TYPE_POST_STRING;
	}
}
