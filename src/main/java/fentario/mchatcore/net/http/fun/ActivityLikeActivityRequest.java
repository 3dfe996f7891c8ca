/*
 * Sends a like for one activity to "activity/likeActivity", with the user id and the activity id
 * in a JSON body that is built once and signed into the URL; the reply body is not read.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 点赞story
 */
public class ActivityLikeActivityRequest extends AARequestWrapper {
    private static final String TAG = "Story_StoryDoLikeRequest";
    private static final String URL = "activity/likeActivity?sig=";

    private String mPostData = null;
    private String mActivityId = null;

    public ActivityLikeActivityRequest(IRequestHandler li, String activityId) {
        super(li, REQ_TYPE_STORY_DO_LIKE);
        mActivityId = activityId;
    }

    @Override
    protected String genURL(String url) {
        // The url argument is unused; the path is fixed and only the sig value varies with the
        // body.
        return ActivityLikeActivityRequest.URL + HttpService.sig(this.getPostData());
    }

    @Override
    public String getPostData() {
        // The body is cached after the first call; for activityId "a1" it is {"userId":<user
        // id>,"activityId":"a1"}.
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer js = new JSONStringer();
            try {
                js.object();
                js.key("userId").value(Configs.GetUserId());
                js.key("activityId").value(mActivityId);
                js.endObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mPostData = js.toString();
            MoLog.d(ActivityLikeActivityRequest.TAG, ActivityLikeActivityRequest.URL + ": " + mPostData);
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data) {
        // Returns a fresh non-null object whatever the response bytes hold.
        return new Object();
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }
}
