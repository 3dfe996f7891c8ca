/*
 * Asks for new activities after a timestamp token, with a page size and per-activity like and
 * comment sizes, and parses the reply into StoryObjects. getPostData serialises the token and the
 * three sizes once into a cached body that genURL signs. parseData returns a list or null, and
 * getReadTimeoutType picks the common read timeout for this request.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;
import java.util.List;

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
 * 获取新活动
 */
public class ActivityGetNewActivitiesRequest extends AARequestWrapper{
	private final static String TAG = "Story_StoryLocalGetNewRequest";
	private static final String URL = "activity/getNewActivities?sig=";
	private String mPostData = null;
	/**
	 * Null is sent as an empty string in the it field.
	 */
	private String mItemTimestamp = null;
	private int mSz = 0;
	private int mLikeListSz = 0;
	private int mCommentsSz = 0;

	public ActivityGetNewActivitiesRequest(IRequestHandler callback, String newItemTimestamp, int sz, int likeListSz, int commentsSz) {
		super(callback, REQ_TYPE_STORY_LOCAL_GET_NEW);
		this.mItemTimestamp = newItemTimestamp;
		this.mSz = sz;
		this.mLikeListSz = likeListSz;
		this.mCommentsSz = commentsSz;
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
                jsObj.key("it").value(mItemTimestamp != null ? mItemTimestamp : "");
                jsObj.key("sz").value(mSz);
                jsObj.key("likeListSz").value(mLikeListSz);
                jsObj.key("commentsSz").value(mCommentsSz);
                // Example body: {"userId":…,"it":"","sz":20,"likeListSz":3,"commentsSz":5}.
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
        // Starts as an empty list, so a reply with an empty activities array yields an empty list
        // rather than null.
        List<StoryObject> storyArrayList = new ArrayList<StoryObject>();
        try {
            JSONObject jsObj = new JSONObject(Util.FromUTF8(data));
            JSONArray activitiesJSonArr = jsObj.getJSONArray("activities");
            int activitiesSz = activitiesJSonArr.length();
            for (int i = 0; i < activitiesSz; i++) {
                StoryObject storyObject = StoryObject.doParse(activitiesJSonArr.getJSONObject(i));
                storyArrayList.add(storyObject);
            }
        } catch (Exception e) {
            // Any exception discards the activities already parsed, so callers get null, never a
            // partial list.
            storyArrayList = null;
        }

        return storyArrayList;
    }

	/**
	 * Overrides the base class's read-timeout choice with ETimeOutCommon; no other request in
	 * these files overrides it.
	 */
	@Override
	protected AARequestWrapper.TCurrentReadTimeoutType getReadTimeoutType() {
		return AARequestWrapper.TCurrentReadTimeoutType.ETimeOutCommon;
	}

}
