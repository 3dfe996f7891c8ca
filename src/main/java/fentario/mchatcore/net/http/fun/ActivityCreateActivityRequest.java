/*
 * Builds and signs the JSON body for creating an activity post, then turns the server's reply into
 * a StoryObject. genURL asks getPostData for the body. That body is built once from the content
 * and privacy objects given to the constructor and cached in mPostData, so the signature in the
 * URL covers the same string that later calls return. getType marks the request as a posted
 * string. parseData decodes the UTF-8 reply and hands it to StoryObject.doParse.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.story.StoryContentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.model.story.StoryPhotoNode;
import fentario.mchatcore.model.story.StoryPrivacySetting;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 创建活动
 */
public class ActivityCreateActivityRequest extends AARequestWrapper {

	private final static String TAG = "Story_StoryCreateRequest";
	private static final String URL = "activity/createActivity?sig=";
	/**
	 * Cached request body; it is rebuilt only while null or empty, so field changes made after the
	 * first getPostData call have no effect.
	 */
	private String mPostData = null;
	private StoryContentObject mStoryContentObject = null;
	private StoryPrivacySetting mStoryPrivacySetting = null;

	public ActivityCreateActivityRequest(IRequestHandler callback, StoryContentObject storyContentObject, StoryPrivacySetting storyPrivacySetting) {
		super(callback, REQ_TYPE_STORY_CREATE);
		mStoryContentObject = storyContentObject;
		mStoryPrivacySetting = storyPrivacySetting;
	}

	@Override
	protected String genURL(String url) {
		// The url argument is not used; the path is the fixed constant followed by the signature
		// of the body.
		return URL + HttpService.sig(getPostData());
	}

    public String getPostData() {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer js = new JSONStringer();
            try {
                JSONStringer jsObj = js.object();
                jsObj.key("userId").value(Configs.GetUserId());
                // JSONStringer calls return the same stringer, so jsObj and js are one writer, and
                // each key lands in whichever object or array is open at that moment.
                jsObj = js.key("activity").object();
                if (mStoryContentObject.mShoutFaceId != null) {
                    jsObj.key("shoutFaceId").value(mStoryContentObject.mShoutFaceId);
                }
                if (mStoryContentObject.mShoutSmileyId != null) {
                    jsObj.key("shoutSmileyId").value(mStoryContentObject.mShoutSmileyId);
                }
                jsObj.key("text").value(mStoryContentObject.mText != null ? mStoryContentObject.mText : "");
                // Still inside the activity object here, so photos and the optional location
                // fields are nested in activity, e.g.
                // {"userId":…,"activity":{"text":"","photos":[{"url":…,"height":…,"width":…}]},"privacy":{"level":…}}.
                JSONStringer photoArray = js.key("photos").array();
                for (StoryPhotoNode storyPhotoNode : mStoryContentObject.mPhotos) {
                    JSONObject jsImgObj = new JSONObject();
                    jsImgObj.put("url", storyPhotoNode.mPhotoBaseUrl);
                    jsImgObj.put("height", storyPhotoNode.mPhotoBaseHeight);
                    jsImgObj.put("width", storyPhotoNode.mPhotoBaseWidth);
                    photoArray.value(jsImgObj);
                }
                photoArray.endArray();
                if (mStoryContentObject.mIsHasLocation) {
                    jsObj.key("latitude").value(mStoryContentObject.mLatitude);
                    jsObj.key("longitude").value(mStoryContentObject.mLongitude);
                    jsObj.key("location").value(mStoryContentObject.mLocation);
                }
                // Closes activity, so privacy below is written as a sibling at the top level
                // beside userId.
                jsObj.endObject();
                // privacy
                jsObj = js.key("privacy").object();
                jsObj.key("level").value(mStoryPrivacySetting.mLevel);
                jsObj.endObject();

                js.endObject();
            } catch (JSONException e) {
                // The exception is only printed; the method still caches and returns
                // js.toString().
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
        StoryObject storyObject = null;
        try {
            // A JSONException here leaves storyObject null, which is then what parseData returns.
            JSONObject jsData = new JSONObject(Util.FromUTF8(data));
            storyObject = StoryObject.doParse(jsData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storyObject;
    }
}
