/*
 * Removes a like from one media item in a group gallery. The media id and group id become a
 * ReqUnlikeMedia sent under CMD_UNLIKE_MEDIA through the shared gallery base. A zero result code
 * passes the raw RespUnlikeMedia to onSuccess, while other codes, transport failures and timeouts
 * are logged and routed to onFailed or onTimeOut. Nothing is reported when the callback is null.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.gallery.CMD;
import com.fentario.proto.group.gallery.ReqUnlikeMedia;
import com.fentario.proto.group.gallery.RespUnlikeMedia;

import java.io.IOException;

public class TaskGroupGalleryUnLike extends TaskGroupGalleryBase<ReqUnlikeMedia, RespUnlikeMedia> {
    private static final String TAG = "fentario.mchatcore.net.monet.fun2.TaskGroupGalleryUnLike";

    private ICallback mCallback;


    private Integer mGroupId;

    private String mMediaId;

    /**
     * Takes the media id before the group id; swapping them would put a group id string into
     * media_id.
     */
    public TaskGroupGalleryUnLike(ICallback callback, String mediaId, Integer groupId) {
        mCallback = callback;
        mGroupId = groupId;
        mMediaId = mediaId;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_UNLIKE_MEDIA.getValue();
    }

    @Override
    protected ReqUnlikeMedia genMoRequestDetail() {
        return new ReqUnlikeMedia.Builder()
                .group_id(mGroupId)
                .media_id(mMediaId)
                .build();
    }

    @Override
    protected void processResponseDetail(int resultCode, String err_msg, RespUnlikeMedia resp) throws IOException {
        if (mCallback != null) {
            // Zero is the only success code. Any other code is logged with the server message, and
            // only the code is passed to onFailed.
            if (resultCode == 0) {
                mCallback.onSuccess(this,resultCode, err_msg, resp);
            } else {
                Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onFailed() err_no = " + resultCode + " err_msg " + err_msg + ": getTaskName = " + TaskGroupGalleryUnLike.TAG);
                mCallback.onFailed(this,resultCode);
            }
        }
    }

    @Override
    protected void onFailed(int timeOut) {
        Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onFailed() err_no = " + timeOut + ": getTaskName = " + TaskGroupGalleryUnLike.TAG);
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
     * Implemented by the caller; each method receives this task instance first so the result can
     * be matched to its request.
     */
    public interface ICallback {
        void onSuccess(TaskGroupGalleryUnLike task, int resultCode, String msg, RespUnlikeMedia resp);

        void onFailed(TaskGroupGalleryUnLike task,int resultCode);

        void onTimeOut(TaskGroupGalleryUnLike task);
    }
}
