/*
 * Sends a request to the group-member service that sets a member flag for a group. The constructor
 * stores the group id and a MemberFlag value, and genMoRequestDetail packs only these two into a
 * ReqSetMemberFlag; no user id is sent. genServiceFunctionCMD selects the set-member-flag command.
 * Timeout, failure and response outcomes are each forwarded to the optional ICallback together
 * with the task itself, and the typed response body is ignored.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.member.CMD;
import com.fentario.proto.group.member.MemberFlag;
import com.fentario.proto.group.member.ReqSetMemberFlag;
import com.fentario.proto.group.member.RespSetMemberFlag;

import java.io.IOException;

public class TaskGroupMemberSetMemberFlag extends TaskGroupMemberBase<ReqSetMemberFlag, RespSetMemberFlag> {
    private static final String TAG = "TaskGroupMemberSetMemberFlag";
    /**
     * May be null; each hook checks it, so a missing listener simply means no notification.
     */
    private ICallback mCallback;
    private int mGroupId;
    private MemberFlag mMemberFlag;

    public TaskGroupMemberSetMemberFlag(ICallback callback, int groupId, MemberFlag memberFlag) {
        super();
        mCallback = callback;
        mGroupId = groupId;
        mMemberFlag = memberFlag;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return com.fentario.proto.group.member.CMD.CMD_SET_MEMBER_FLAG.getValue();
    }

    /**
     * The flag is passed to the builder as given; a null MemberFlag is not checked here.
     */
    @Override
    protected ReqSetMemberFlag genMoRequestDetail() {
        return new ReqSetMemberFlag.Builder().group_id(mGroupId).
                flag(mMemberFlag).build();
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());

        if (mCallback != null) {
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected void onFailed(int code) {
        // code comes from the base task's failure path and is forwarded unchanged.
        if (mCallback != null) {
            mCallback.onFailed(this, code);
        }
    }

    @Override
    protected void processResponseDetail(int err_no, String err_msg, RespSetMemberFlag message) throws IOException {
        if (mCallback != null) {
            mCallback.onSuccess(this, err_no, err_msg);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    public interface ICallback {
        public void onSuccess(TaskGroupMemberSetMemberFlag task, int err_no, String err_msg);

        public void onTimeOut(TaskGroupMemberSetMemberFlag task);

        public void onFailed(TaskGroupMemberSetMemberFlag task, int code);
    }
}
