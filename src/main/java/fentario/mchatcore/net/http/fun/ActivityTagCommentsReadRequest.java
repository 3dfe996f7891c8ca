/*
 * Calls "activity/tagCommentsRead" with a body holding only the user id, so no comment ids are
 * sent; the body is built once and signed into the URL, and the reply content is ignored.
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
 * 批量设置评论已读状态
 */
public class ActivityTagCommentsReadRequest extends AARequestWrapper {
    private static final String TAG = "Story_StoryTagCommentsAsReadRequest";
    private static final String URL = "activity/tagCommentsRead?sig=";
    private String mPostData = null;

    /**
     * Takes no arguments, since the body needs only the user id from Configs.
     */
    public ActivityTagCommentsReadRequest(IRequestHandler li) {
        super(li, REQ_TYPE_STORY_TAG_COMMENTS_AS_READ);
    }

    @Override
    protected String genURL(String url) {
        return ActivityTagCommentsReadRequest.URL + HttpService.sig(this.getPostData());
    }

    @Override
    public String getPostData() {
        // Cached after the first build, giving {"userId":<user id>}.
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer js = new JSONStringer();
            try {
                js.object();
                js.key("userId").value(Configs.GetUserId());
                js.endObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mPostData = js.toString();
            MoLog.d(ActivityTagCommentsReadRequest.TAG, ActivityTagCommentsReadRequest.URL + ": " + mPostData);
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data) {

        // The response bytes are not inspected; any reply yields a new non-null object.
        return new Object();
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }
}
