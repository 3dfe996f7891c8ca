/*
 * Builds and signs the body for deleting activities and reads back the ids the server reports as
 * deleted. The constructor puts a single id into mDeleteDataArray. getPostData turns it into
 * {"userId":…,"activityIds":[id]} once and caches it, and genURL signs that cached string.
 * parseData returns a list of strings, empty when the reply cannot be read.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 删除活动
 */
public class ActivityDelActivitiesRequest extends AARequestWrapper {

	private final static String TAG = "Story_StoryDoDeleteRequest";
	private static final String URL = "activity/delActivities?sig=";
	private String mPostData = null;
	/**
	 * Holds the ids to send; only the constructor adds to it, so it has exactly one entry.
	 */
	private ArrayList<String> mDeleteDataArray = new ArrayList<String>();

	public ActivityDelActivitiesRequest(IRequestHandler callback, String activityId) {
		super(callback, REQ_TYPE_STORY_DO_DELETE);
		mDeleteDataArray.add(activityId);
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

                // The array is opened on the shared stringer while the top object is still open,
                // so activityIds sits beside userId.
                JSONStringer deleteIds = js.key("activityIds").array();
                for (String deleteId : mDeleteDataArray) {
                    deleteIds.value(deleteId);
                }
                deleteIds.endArray();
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
        ArrayList<String> deleteArray = new ArrayList<String>();
        try {
            JSONObject jsData = new JSONObject(Util.FromUTF8(data));
            // getJSONArray throws when deleteIds is missing or not an array, so that case ends in
            // the catch with an empty list; a failure part-way through keeps the ids read so far.
            JSONArray deleteItemArray = jsData.getJSONArray("deleteIds");
            if (deleteItemArray != null) {
                for (int index = 0; index < deleteItemArray.length(); index++) {
                    deleteArray.add(deleteItemArray.getString(index));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deleteArray;
    }

}
