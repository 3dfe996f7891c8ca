/*
 * Likes one media item in a group gallery. The media id and group id given to the constructor
 * become a ReqLikeMedia sent under CMD_LIKE_MEDIA through the shared gallery base. A zero result
 * code passes the raw RespLikeMedia to onSuccess, while non-zero codes, failures and timeouts are
 * logged and routed to onFailed or onTimeOut. Nothing is reported when the callback is null.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.gallery.CMD;
import com.fentario.proto.group.gallery.ReqLikeMedia;
import com.fentario.proto.group.gallery.RespLikeMedia;

import java.io.IOException;

public class TaskGroupGalleryLike extends TaskGroupGalleryBase<ReqLikeMedia, RespLikeMedia> {
    /**
     * Unlike the sibling tasks, this tag is the short class name, and the log lines below spell
     * that name out literally instead of reading this constant.
     */
    private static final String TAG = "TaskGroupGalleryLike";


    private Integer mGroupId;

    private ICallback mCallback;

    private String mMediaId;


    /**
     * Takes the media id before the group id, matching the delete and unlike tasks.
     */
    public TaskGroupGalleryLike(ICallback callback, String mediaId, Integer groupId) {
        mCallback = callback;
        mGroupId = groupId;
        mMediaId = mediaId;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_LIKE_MEDIA.getValue();
    }

    @Override
    protected ReqLikeMedia genMoRequestDetail() {
        return new ReqLikeMedia.Builder()
                .group_id(mGroupId)
                .media_id(mMediaId)
                .build();
    }

    @Override
    protected void processResponseDetail(int resultCode, String err_msg, RespLikeMedia resp) throws IOException {
        if (mCallback != null) {
            if (resultCode == 0) {
                mCallback.onSuccess(this,resultCode, err_msg, resp);
            } else {
                // Only the code reaches the callback; the server message appears in this log line
                // alone.
                Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onFailed() err_no = " + resultCode + " err_msg " + err_msg + ": getTaskName = TaskGroupGalleryLike");
                mCallback.onFailed(this,resultCode);
            }
        }
    }

    @Override
    protected void onFailed(int timeOut) {
        // The parameter is forwarded as the callback's result code after logging.
        Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onFailed() err_no = " + timeOut + ": getTaskName = TaskGroupGalleryLike");
        if (mCallback != null) {
            mCallback.onFailed(this,timeOut);
        }
    }

    @Override
    protected void onTimeOut() {
        Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = TaskGroupGalleryLike");
        if (mCallback != null) {
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    public interface ICallback {
        void onSuccess(TaskGroupGalleryLike task, int resultCode, String msg, RespLikeMedia resp);

        void onFailed(TaskGroupGalleryLike task,int resultCode);

        void onTimeOut(TaskGroupGalleryLike task);
    }
}
