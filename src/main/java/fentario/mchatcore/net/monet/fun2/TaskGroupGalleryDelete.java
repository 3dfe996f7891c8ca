/*
 * Deletes one media item from a group gallery. The constructor stores the callback, media id and
 * group id, genMoRequestDetail packs the two ids into a ReqDeleteMedia, and the shared gallery
 * base wraps it and sends it under CMD_DELETE_MEDIA. Replies, failures and timeouts are each
 * forwarded to the callback, and nothing is reported when the callback is null.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.gallery.CMD;
import com.fentario.proto.group.gallery.ReqDeleteMedia;
import com.fentario.proto.group.gallery.RespDeleteMedia;

import java.io.IOException;

public class TaskGroupGalleryDelete extends TaskGroupGalleryBase<ReqDeleteMedia, RespDeleteMedia> {
    private static final String TAG = "fentario.mchatcore.net.monet.fun2.TaskGroupGalleryDelete";

    private ICallback mCallback;

    private Integer mGroupId;

    private String mMediaId;

    /**
     * Takes the media id before the group id, so callers must not swap the two arguments to match
     * the builder order below.
     */
    public TaskGroupGalleryDelete(ICallback callback, String mediaId, Integer groupId) {
        mCallback = callback;
        mGroupId = groupId;
        mMediaId = mediaId;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_DELETE_MEDIA.getValue();
    }

    @Override
    protected ReqDeleteMedia genMoRequestDetail() {
        return new ReqDeleteMedia.Builder()
                .group_id(mGroupId)
                .media_id(mMediaId)
                .build();
    }

    @Override
    protected void processResponseDetail(int resultCode, String err_msg, RespDeleteMedia resp) throws IOException {
        if (mCallback != null) {
            // A result code of 0 counts as success and passes the raw RespDeleteMedia through. Any
            // other code is logged with the server message and reported through onFailed with that
            // code only, so the message does not reach the callback.
            if (resultCode == 0) {
                mCallback.onSuccess(this,resultCode, err_msg, resp);
            } else {
                Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onFailed() err_no = " + resultCode + " err_msg " + err_msg + ": getTaskName = " + TaskGroupGalleryDelete.TAG);
                mCallback.onFailed(this,resultCode);
            }
        }
    }

    @Override
    protected void onFailed(int timeOut) {
        Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onFailed() err_no = " + timeOut + ": getTaskName = " + TaskGroupGalleryDelete.TAG);
        if (mCallback != null) {
            mCallback.onFailed(this,timeOut);
        }
    }

    @Override
    protected void onTimeOut() {
        Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());
        if (mCallback != null) {
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    /**
     * Implemented by the caller to receive the outcome; each method gets this task instance as its
     * first argument.
     */
    public interface ICallback {
        void onSuccess(TaskGroupGalleryDelete task,int resultCode, String msg, RespDeleteMedia resp);

        void onFailed(TaskGroupGalleryDelete task,int resultCode);

        void onTimeOut(TaskGroupGalleryDelete task);
    }
}
