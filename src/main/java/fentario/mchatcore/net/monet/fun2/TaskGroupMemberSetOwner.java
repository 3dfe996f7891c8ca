/*
 * Sends a request to the group-member service that makes another user the owner of a group. The
 * constructor stores the group id and the target user id, genMoRequestDetail builds a ReqSetOwner
 * from them, and genServiceFunctionCMD selects the set-owner command. Timeout, failure and
 * response outcomes go to the optional ICallback along with the task itself; the response body is
 * not read, only err_no and err_msg.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.member.CMD;
import com.fentario.proto.group.member.ReqSetOwner;
import com.fentario.proto.group.member.RespSetOwner;

import java.io.IOException;

public class TaskGroupMemberSetOwner extends TaskGroupMemberBase<ReqSetOwner, RespSetOwner> {
    private static final String TAG = "TaskGroupMemberSetOwner";
    /**
     * Optional listener; each hook tests it for null before calling it.
     */
    private ICallback mCallback;
    private int mGroupId;
    /**
     * The id of the user who is to become owner, sent as target_id.
     */
    private int mTarget_id;

    public TaskGroupMemberSetOwner(ICallback callback, int groupId, int target_id) {
        super();
        mCallback = callback;
        mGroupId = groupId;
        mTarget_id = target_id;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return com.fentario.proto.group.member.CMD.CMD_SET_OWNER.getValue();
    }

    @Override
    protected ReqSetOwner genMoRequestDetail() {
        return new ReqSetOwner.Builder().group_id(mGroupId).
                target_id(mTarget_id).build();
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
    protected void processResponseDetail(int err_no, String err_msg, RespSetOwner message) throws IOException {
        if (mCallback != null) {
            mCallback.onSuccess(this, err_no, err_msg);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    public interface ICallback {
        public void onSuccess(TaskGroupMemberSetOwner task, int err_no, String err_msg);

        public void onTimeOut(TaskGroupMemberSetOwner task);

        public void onFailed(TaskGroupMemberSetOwner task, int code);
    }
}
