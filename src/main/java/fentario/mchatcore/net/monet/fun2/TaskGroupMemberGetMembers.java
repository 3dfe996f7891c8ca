/*
 * Fetches the member list of one group from the group-member service and hands the MemberInfo
 * entries to ICallback. The group id from the constructor is the only field set in the
 * ReqGetMembers that genMoRequestDetail builds anew on each call, and TaskGroupMemberBase stores
 * it under req_get_members. The reply's resp_get_members is passed to processResponseDetail, which
 * forwards just its member_info list with err_no and err_msg to onSuccess. Timeout and failure go
 * to the other two callback methods, and all three are skipped when the callback is null.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.member.CMD;
import com.fentario.proto.group.member.MemberInfo;
import com.fentario.proto.group.member.ReqGetMembers;
import com.fentario.proto.group.member.RespGetMembers;

import java.io.IOException;
import java.util.List;

public class TaskGroupMemberGetMembers extends TaskGroupMemberBase<ReqGetMembers, RespGetMembers> {
    private ICallback mCallback = null;
    private int mGroup_id = 0;
    private final static String TAG = "TaskGroupMemberGetMembers";

    public TaskGroupMemberGetMembers(ICallback callback, int group_id){
        super();

        mCallback = callback;
        mGroup_id = group_id;
    }

    public interface ICallback {
        void onSuccess(TaskGroupMemberGetMembers task, int errCode, String errMsg, List<MemberInfo> obj);
        void onFailed(TaskGroupMemberGetMembers task, int errCode);
        void onTimeOut(TaskGroupMemberGetMembers task);
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_GET_MEMBERS.getValue();
    }

    @Override
    protected ReqGetMembers genMoRequestDetail() {
        return new ReqGetMembers.Builder()
                .group_id(mGroup_id)
                .build();
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());

        if (mCallback != null) {
            mCallback.onTimeOut(TaskGroupMemberGetMembers.this);
        }
    }

    @Override
    protected void onFailed(int errCode) {
        if (mCallback != null) {
            mCallback.onFailed(TaskGroupMemberGetMembers.this, errCode);
        }
    }

    @Override
    protected void processResponseDetail(int errCode, String errMsg, RespGetMembers message) throws IOException {
        if (mCallback != null) {
            mCallback.onSuccess(TaskGroupMemberGetMembers.this, errCode, errMsg, message.member_info);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
