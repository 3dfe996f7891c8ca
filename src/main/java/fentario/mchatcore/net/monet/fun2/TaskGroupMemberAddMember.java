/*
 * Asks the group-member service to add a list of users to one group and relays the outcome to
 * ICallback. genMoRequestDetail puts the stored group id and user ids into a ReqAddMember, which
 * TaskGroupMemberBase wraps under req_add_member because the command returned here is
 * CMD_ADD_MEMBER. On reply the base extracts resp_add_member and passes it with the envelope's
 * err_no and err_msg to processResponseDetail, which hands all three to onSuccess.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.member.CMD;
import com.fentario.proto.group.member.ReqAddMember;
import com.fentario.proto.group.member.RespAddMember;

import java.io.IOException;
import java.util.ArrayList;

public class TaskGroupMemberAddMember extends TaskGroupMemberBase<ReqAddMember,RespAddMember> {
    private ICallback mCallback = null;
    private final static String TAG = "TaskGroupMemberAddMember";

    private int mGroupId = 0;
    /**
     * The caller's list itself is kept, not a copy, so whatever it contains when
     * genMoRequestDetail runs is what goes into uids.
     */
    private ArrayList<Integer> mUserIdArrayList = null;

    public TaskGroupMemberAddMember(ICallback callback, int groupId, ArrayList<Integer> userIdArrayList) {
        super();
        mCallback = callback;
        mGroupId = groupId;
        mUserIdArrayList = userIdArrayList;
    }

    public interface ICallback {
        void onSuccess(TaskGroupMemberAddMember task, int errCode, String errMsg, RespAddMember obj);
        void onFailed(TaskGroupMemberAddMember task, int errCode);
        void onTimeOut(TaskGroupMemberAddMember task);
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_ADD_MEMBER.getValue();
    }

    @Override
    protected ReqAddMember genMoRequestDetail() {
        return new ReqAddMember.Builder()
                .group_id(mGroupId)
                .uids(mUserIdArrayList)
                .build();
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());
        if (mCallback != null) {
            mCallback.onTimeOut(TaskGroupMemberAddMember.this);
        }
    }

    @Override
    protected void onFailed(int errCode) {
        if (mCallback != null) {
            mCallback.onFailed(TaskGroupMemberAddMember.this, errCode);
        }
    }

    @Override
    protected void processResponseDetail(int errCode, String errMsg, RespAddMember message) throws IOException {
        if (mCallback != null) {
            mCallback.onSuccess(TaskGroupMemberAddMember.this, errCode, errMsg, message);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
