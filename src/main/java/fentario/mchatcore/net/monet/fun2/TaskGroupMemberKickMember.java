/*
 * Sends a request to the group-member service asking that one user be removed from a group,
 * optionally blocking them as well. The constructor captures the group id, user id and block flag.
 * genServiceFunctionCMD picks the kick command, and genMoRequestDetail packs the captured values
 * into a ReqKickMember. The timeout, failure and response hooks each forward to the optional
 * ICallback and pass the task itself, so one listener can serve several tasks. The response body
 * is never read; only err_no and err_msg reach the listener.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.member.CMD;
import com.fentario.proto.group.member.ReqKickMember;
import com.fentario.proto.group.member.RespKickMember;

import java.io.IOException;

public class TaskGroupMemberKickMember extends TaskGroupMemberBase<ReqKickMember, RespKickMember> {
    private static final String TAG = "TaskGroupMemberKickMember";
    /**
     * May be null; every hook checks it first, so a task built without a listener still runs but
     * reports nothing.
     */
    private ICallback mCallback;
    private int mGroupId;
    private int mUid;
    /**
     * The false default is always overwritten by the constructor.
     */
    private boolean mIsBlock = false;

    public TaskGroupMemberKickMember(ICallback callback, int groupId, int uid, boolean isBlock) {
        super();
        mCallback = callback;
        mIsBlock = isBlock;
        mGroupId = groupId;
        mUid = uid;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return com.fentario.proto.group.member.CMD.CMD_KICK_MEMBER.getValue();
    }

    @Override
    protected ReqKickMember genMoRequestDetail() {
        return new ReqKickMember.Builder().group_id(mGroupId).uid(mUid).
                is_blocked(mIsBlock).build();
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
        if (mCallback != null) {
            mCallback.onFailed(this, code);
        }
    }

    @Override
    protected void processResponseDetail(int err_no, String err_msg, RespKickMember message) throws IOException {
        if (mCallback != null) {
            mCallback.onSuccess(this, err_no, err_msg);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    /**
     * Each method receives the task instance, letting the caller read back which request
     * completed.
     */
    public interface ICallback {
        public void onSuccess(TaskGroupMemberKickMember task, int err_no, String err_msg);

        public void onTimeOut(TaskGroupMemberKickMember task);

        public void onFailed(TaskGroupMemberKickMember task, int code);
    }
}
