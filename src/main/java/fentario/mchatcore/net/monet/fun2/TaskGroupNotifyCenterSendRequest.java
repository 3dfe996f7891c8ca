/*
 * Builds a join-group request for the group notify center and reports the outcome. The constructor
 * stores the request type, group id and message. The overridden hooks supply the send-request
 * command value and a ReqSendRequest whose JoinGroupRequest carries the group id and message.
 * Timeout, failure and decoded replies are each forwarded to the optional ICallback, with this
 * task as the first argument.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.notify.center.CMD;
import com.fentario.proto.group.notify.center.JoinGroupRequest;
import com.fentario.proto.group.notify.center.ReqSendRequest;
import com.fentario.proto.group.notify.center.RespSendRequest;

import java.io.IOException;

public class TaskGroupNotifyCenterSendRequest extends TaskGroupNotifyCenterBase<ReqSendRequest, RespSendRequest> {

    private static final String TAG = "TaskGroupNotifyCenterSendRequest";

    /**
     * Receives the result of one send; each method gets the task, so one listener can tell apart
     * several tasks it started.
     */
    public interface ICallback {
        public void onFailed(TaskGroupNotifyCenterSendRequest _task, int rc);
        public void onSuccess(TaskGroupNotifyCenterSendRequest _task, int nOutError, String nOutDescrip, RespSendRequest mRespSendRequest);
        public void onTimeOut(TaskGroupNotifyCenterSendRequest _task);
    }

    private ICallback mCallback;

    private int mRequest_type;
    private int mGroup_id;
    private String mMessage;

    /**
     * The callback may be null; every result hook checks it before calling.
     */
    public TaskGroupNotifyCenterSendRequest(ICallback callback, int nRequest_type, int nGroup_id, String sMessage){
        super();
        mCallback = callback;
        mRequest_type = nRequest_type;
        mGroup_id = nGroup_id;
        mMessage = sMessage;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_SEND_REQUEST.getValue();
    }

    @Override
    protected ReqSendRequest genMoRequestDetail() {
        ReqSendRequest.Builder mbuilder = new ReqSendRequest.Builder();
        mbuilder.request_type(mRequest_type);
        // The group id and message travel only in the nested JoinGroupRequest; the outer request
        // itself carries just the request type.
        mbuilder.join_group_request(genJoinGroupRequest());
        return mbuilder.build();
    }

    private JoinGroupRequest genJoinGroupRequest(){
        JoinGroupRequest.Builder mbuilder = new JoinGroupRequest.Builder();
        mbuilder.group_id(mGroup_id);
        mbuilder.message(mMessage);
        return mbuilder.build();
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());
        // With no callback, a timeout leaves only the debug log line behind.
        if(mCallback != null){
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected void onFailed(int err) {
        if(mCallback != null){
            mCallback.onFailed(this, err);
        }
    }

    @Override
    protected void processResponseDetail(int errNo, String errDescription, RespSendRequest msgContent)
            throws IOException {
        // Server-side error codes also arrive here, so onSuccess receives errNo untested and the
        // caller must check nOutError itself.
        if(mCallback != null){
            mCallback.onSuccess(this, errNo, errDescription, msgContent);
        }
    }

    @Override
    protected String getTaskName() {
        return TaskGroupNotifyCenterSendRequest.TAG;
    }
}
