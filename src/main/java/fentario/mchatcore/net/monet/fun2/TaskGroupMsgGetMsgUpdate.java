/*
 * Asks the group message service for message update information and hands the result to an
 * optional callback. The request carries no fields, so the command number alone selects the
 * operation, and each outcome hook (timeout, failure, response) forwards to the callback only when
 * one was given.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.msg.CMD;
import com.fentario.proto.group.msg.MsgUpdateInfo;
import com.fentario.proto.group.msg.ReqGetMsgUpdate;
import com.fentario.proto.group.msg.RespGetMsgUpdate;

import java.io.IOException;
import java.util.List;

public class TaskGroupMsgGetMsgUpdate extends TaskGroupMsgBase<ReqGetMsgUpdate, RespGetMsgUpdate> {
    private static final String TAG = "TaskGroupMsgGetMsgUpdate";
    private ICallback mCallback;

    public TaskGroupMsgGetMsgUpdate(ICallback callback) {
        mCallback = callback;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_GET_MSG_UPDATE.getValue();
    }

    @Override
    protected ReqGetMsgUpdate genMoRequestDetail() {
        // Built with no fields set; the command alone identifies the call.
        return new ReqGetMsgUpdate.Builder().build();
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());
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
    protected void processResponseDetail(int err_no, String err_msg, RespGetMsgUpdate message) throws IOException {
        // err_no and err_msg are passed through unchecked, so the callback must test err_no before
        // trusting the update list.
        if (mCallback != null) {
            mCallback.onSuccess(this, err_no, err_msg, message.msg_update_info);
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
        void onTimeOut(TaskGroupMsgGetMsgUpdate task);
        void onFailed(TaskGroupMsgGetMsgUpdate task, int errNo);
        void onSuccess(TaskGroupMsgGetMsgUpdate task, int err_no, String err_msg, List<MsgUpdateInfo> msgUpdateInfos);
    }
}
