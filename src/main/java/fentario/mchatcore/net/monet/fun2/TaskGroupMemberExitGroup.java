/*
 * Sends an exit-group request for a single group id to the group-member service and reports the
 * status through ICallback. The group id from the constructor is the only field set in
 * ReqExitGroup, which TaskGroupMemberBase stores under req_exit_group. When the reply arrives the
 * RespExitGroup body is ignored and onSuccess gets only err_no and err_msg from the envelope,
 * while timeout and failure go to their own methods; all three are skipped when the callback is
 * null.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.member.CMD;
import com.fentario.proto.group.member.ReqExitGroup;
import com.fentario.proto.group.member.RespExitGroup;

import java.io.IOException;

public class TaskGroupMemberExitGroup extends TaskGroupMemberBase<ReqExitGroup,RespExitGroup> {
    private ICallback mCallback = null;
    private int mGroupId = 0;
    private final static String TAG = "TaskGroupMemberExitGroup";

    public TaskGroupMemberExitGroup(ICallback callback, int groupId){
        super();

        mCallback = callback;
        mGroupId = groupId;
    }

    public interface ICallback {
        void onSuccess(TaskGroupMemberExitGroup task, int errCode, String errMsg);
        void onFailed(TaskGroupMemberExitGroup task, int errCode);
        void onTimeOut(TaskGroupMemberExitGroup task);
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_EXIT_GROUP.getValue();
    }

    @Override
    protected ReqExitGroup genMoRequestDetail() {
        return new ReqExitGroup.Builder().group_id(mGroupId).build();
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());

        if (mCallback != null) {
            mCallback.onTimeOut(TaskGroupMemberExitGroup.this);
        }
    }

    @Override
    protected void onFailed(int errCode) {
        if (mCallback != null) {
            mCallback.onFailed(TaskGroupMemberExitGroup.this, errCode);
        }
    }

    @Override
    protected void processResponseDetail(int errCode, String errMsg, RespExitGroup message) throws IOException {
        if (mCallback != null) {
            mCallback.onSuccess(TaskGroupMemberExitGroup.this, errCode, errMsg);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
