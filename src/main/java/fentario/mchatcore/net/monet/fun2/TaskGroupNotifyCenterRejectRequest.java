/*
 * Rejects one notify-center request, chosen by the id given at construction, and reports the
 * outcome to an optional callback. The base class wraps the request in the notify-center envelope.
 * This class supplies only the command, the request body and the three outcome hooks, and each
 * hook does nothing when the callback is null.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.notify.center.CMD;
import com.fentario.proto.group.notify.center.ReqRejectRequest;
import com.fentario.proto.group.notify.center.RespRejectRequest;

import java.io.IOException;

public class TaskGroupNotifyCenterRejectRequest
        extends TaskGroupNotifyCenterBase<ReqRejectRequest, RespRejectRequest> {
    private static final String TAG = "TaskGroupNotifyCenterRejectRequest";
    private ICallback mCallback;
    /**
     * Sent unchanged as req_id; no check for null or empty is made here.
     */
    private String mReq_id;

    public TaskGroupNotifyCenterRejectRequest(ICallback callback, String req_id) {
        this.mCallback = callback;
        this.mReq_id = req_id;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_REJECT_REQUEST.getValue();
    }

    @Override
    protected ReqRejectRequest genMoRequestDetail() {
        return new ReqRejectRequest.Builder().req_id(mReq_id).build();
    }

    @Override
    protected void onTimeOut() {
        Log.d(
                "xxxxxxxxxxxxxxxxx",
                "RequestId = "
                        + getRequestId()
                        + "; onTimeOut() : getTaskName = "
                        + getTaskName());
        if (mCallback != null) {
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected void onFailed(int errNo) {
        if (mCallback != null) {
            mCallback.onFailed(this, errNo);
        }
    }

    @Override
    protected void processResponseDetail(int err_no, String err_msg, RespRejectRequest message)
            throws IOException {
        // The reply body is not read. Success and server-side errors both arrive here, told apart
        // only by err_no, so the callback must test it.
        if (mCallback != null) {
            mCallback.onSuccess(this, err_no, err_msg);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    /**
     * Each method receives the task that triggered it.
     */
    public interface ICallback {
        void onTimeOut(TaskGroupNotifyCenterRejectRequest task);
        void onFailed(TaskGroupNotifyCenterRejectRequest task, int errNo);
        void onSuccess(TaskGroupNotifyCenterRejectRequest task, int err_no, String err_msg);
    }
}
