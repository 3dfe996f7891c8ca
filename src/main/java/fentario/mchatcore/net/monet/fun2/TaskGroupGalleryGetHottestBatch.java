/*
 * Requests the hottest media for several groups at once. It sends the list of group ids as a
 * ReqGetHottestMediaBatch under CMD_GET_HOTTEST_MEDIA_BATCH through the shared gallery base.
 * Unlike the single-group tasks, it never inspects the result code and hands the raw response to
 * the callback as is.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.gallery.CMD;
import com.fentario.proto.group.gallery.ReqGetHottestMediaBatch;
import com.fentario.proto.group.gallery.RespGetHottestMediaBatch;

import java.io.IOException;
import java.util.List;

public class TaskGroupGalleryGetHottestBatch extends TaskGroupGalleryBase<ReqGetHottestMediaBatch, RespGetHottestMediaBatch> {
    private static final String TAG = "fentario.mchatcore.net.monet.fun2.TaskGroupGalleryGetHottestBatch";

    private ICallback mCallback;

    private List<Integer> mGroupIds;


    /**
     * The list is stored by reference and read only when the request is built, so changes made to
     * it before then are what gets sent.
     */
    public TaskGroupGalleryGetHottestBatch(ICallback callback, List<Integer> groupIds) {
        mCallback = callback;
        mGroupIds = groupIds;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_GET_HOTTEST_MEDIA_BATCH.getValue();
    }

    @Override
    protected ReqGetHottestMediaBatch genMoRequestDetail() {
        return new ReqGetHottestMediaBatch.Builder()
                .group_id(mGroupIds)
                .build();
    }

    @Override
    protected void processResponseDetail(int resultCode, String err_msg, RespGetHottestMediaBatch resp) throws IOException {
        // onSuccess receives every result code, including non-zero ones, with no logging, so
        // implementations must check resultCode themselves.
        if (mCallback != null) {
            mCallback.onSuccess(this,resultCode, err_msg, resp);
        }
    }

    @Override
    protected void onFailed(int timeOut) {
        // Forwards without logging, unlike onTimeOut below.
        if (mCallback != null) {
            mCallback.onFailed(this,timeOut);
        }
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());
        if (mCallback != null) {
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    public interface ICallback {
        void onSuccess(TaskGroupGalleryGetHottestBatch task, int resultCode, String msg, RespGetHottestMediaBatch resp);

        void onFailed(TaskGroupGalleryGetHottestBatch task,int resultCode);

        void onTimeOut(TaskGroupGalleryGetHottestBatch task);
    }
}
