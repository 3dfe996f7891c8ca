/*
 * Fetches several activities by id in one signed call, passing likeListSz and commentsSz along
 * with the ids. getPostData serialises the ids and the two sizes once into a cached body that
 * genURL signs. parseData turns the reply's activities array into StoryObjects via
 * StoryObject.doParse.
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
 * 批量获取活动列表
 */
public class ActivityGetActivitiesByIdsRequest extends AARequestWrapper {

	private final static String TAG = "Story_StoryGetByStoryIdsRequest";
	private static final String URL = "activity/getActivitiesByIds?sig=";
	private String mPostData = null;
	private ArrayList<String> mActivityIds = new ArrayList<String>();
	private int mLikeListSz = 0;
	private int mCommentsSz = 0;

	public ActivityGetActivitiesByIdsRequest(IRequestHandler callback, ArrayList<String> activityIds, int likeListSz, int commentsSz) {
		super(callback, REQ_TYPE_STORY_GET_BY_STORY_IDS);
		// The caller's list is stored by reference, so changes made to it before the first
		// getPostData call appear in the body.
		this.mActivityIds = activityIds;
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
                JSONStringer activityIds = js.key("activityIds").array();
                for (String activityId : mActivityIds) {
                    activityIds.value(activityId);
                }
                activityIds.endArray();
                // Written after the array closes, so both sizes land in the top object, e.g.
                // {"userId":…,"activityIds":["a1","a2"],"likeListSz":3,"commentsSz":5}.
                jsObj.key("likeListSz").value(mLikeListSz);
                jsObj.key("commentsSz").value(mCommentsSz);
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
        // Stays null unless the reply holds at least one activity, so an empty array and an
        // unreadable reply both give null.
        ArrayList<StoryObject> activityArrayList = null;
        try {
            JSONObject jsObj = new JSONObject(Util.FromUTF8(data));
            JSONArray activitiesJSonArr = jsObj.getJSONArray("activities");
            int activitiesSz = activitiesJSonArr.length();
            if (activitiesSz > 0) {
                activityArrayList = new ArrayList<StoryObject>();
                for( int i= 0; i < activitiesSz; i++){
                    // Any exception, not only JSONException, is swallowed; if one happens part-way
                    // through the loop, the activities parsed so far are returned.
                    StoryObject storyObject = StoryObject.doParse(activitiesJSonArr.getJSONObject(i));
                    activityArrayList.add(storyObject);
                }
            }
        } catch (Exception e) {
        }

        return activityArrayList;
    }



}
