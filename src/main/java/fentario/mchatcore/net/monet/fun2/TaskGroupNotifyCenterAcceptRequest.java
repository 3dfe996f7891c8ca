/*
 * Accepts one notify-center request, chosen by the id given at construction, and reports the
 * outcome to an optional callback. The base class wraps the request in the notify-center envelope.
 * This class supplies only the command, the request body and the three outcome hooks, and each
 * hook does nothing when the callback is null.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.notify.center.CMD;
import com.fentario.proto.group.notify.center.ReqAcceptRequest;
import com.fentario.proto.group.notify.center.RespAcceptRequest;

import java.io.IOException;

public class TaskGroupNotifyCenterAcceptRequest extends TaskGroupNotifyCenterBase<ReqAcceptRequest, RespAcceptRequest> {
    private static final String TAG = "TaskGroupNotifyCenterAcceptRequest";
    private ICallback mCallback;
    /**
     * Sent unchanged as req_id; no check for null or empty is made here.
     */
    private String mReq_id;

    public TaskGroupNotifyCenterAcceptRequest(ICallback callback, String req_id){
        this.mCallback = callback;
        this.mReq_id = req_id;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_ACCEPT_REQUEST.getValue();
    }

    @Override
    protected ReqAcceptRequest genMoRequestDetail() {
        return new ReqAcceptRequest.Builder()
                .req_id(mReq_id)
                .build();
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx","RequestId = "+getRequestId()+"; onTimeOut() : getTaskName = "+getTaskName());
        if (mCallback != null){
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected void onFailed(int errNo) {
        if (mCallback != null){
            mCallback.onFailed(this,errNo);
        }
    }

    @Override
    protected void processResponseDetail(int err_no, String err_msg,RespAcceptRequest message) throws IOException {
        // The reply body is not read. Success and server-side errors both arrive here, told apart
        // only by err_no.
        if (mCallback != null){
            mCallback.onSuccess(this,err_no,err_msg);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    public interface ICallback{
        void onTimeOut(TaskGroupNotifyCenterAcceptRequest task);
        void onFailed(TaskGroupNotifyCenterAcceptRequest task, int errNo);
        void onSuccess(TaskGroupNotifyCenterAcceptRequest task,int err_no,String err_msg);
    }
}
