/*
 * Fetches per-user flags within one group from the group-member service and returns the list of
 * GroupUserFlag entries to ICallback. The constructor keeps a group id and a list of user ids,
 * which genMoRequestDetail sets as group_id and user_id of a ReqGetGroupUserFlag that the base
 * wraps under req_get_group_user_flag. On reply the base passes resp_get_group_user_flag here, and
 * only its group_user_flag list, not the whole response, reaches onSuccess along with err_no and
 * err_msg.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.member.CMD;
import com.fentario.proto.group.member.ReqGetGroupUserFlag;
import com.fentario.proto.group.member.RespGetGroupUserFlag;

import java.io.IOException;
import java.util.List;

public class TaskGroupMemberGetGroupUserFlag extends TaskGroupMemberBase<ReqGetGroupUserFlag,RespGetGroupUserFlag> {
    private ICallback mCallback = null;
    private int mGroupId = 0;
    /**
     * Stored by reference, so the list's contents when genMoRequestDetail runs are what is sent as
     * user_id.
     */
    private List<Integer> mUserIdList = null;
    private final static String TAG = "TaskGroupMemberGetGroupUserFlag";

    public TaskGroupMemberGetGroupUserFlag(ICallback callback, int groupId, List<Integer> userIdList){
        super();

        mCallback = callback;
        mGroupId = groupId;
        mUserIdList = userIdList;
    }

    public interface ICallback {
        void onSuccess(TaskGroupMemberGetGroupUserFlag task, int errCode, String errMsg, List<RespGetGroupUserFlag.GroupUserFlag> groupUserFlagList);
        void onFailed(TaskGroupMemberGetGroupUserFlag task, int errCode);
        void onTimeOut(TaskGroupMemberGetGroupUserFlag task);
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_GET_GROUP_USER_FLAG.getValue();
    }

    @Override
    protected ReqGetGroupUserFlag genMoRequestDetail() {
        return new ReqGetGroupUserFlag.Builder().group_id(mGroupId).user_id(mUserIdList).build();
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());

        if (mCallback != null) {
            mCallback.onTimeOut(TaskGroupMemberGetGroupUserFlag.this);
        }
    }

    @Override
    protected void onFailed(int errCode) {
        if (mCallback != null) {
            mCallback.onFailed(TaskGroupMemberGetGroupUserFlag.this, errCode);
        }
    }

    @Override
    protected void processResponseDetail(int errCode, String errMsg, RespGetGroupUserFlag message) throws IOException {
        if (mCallback != null) {
            mCallback.onSuccess(TaskGroupMemberGetGroupUserFlag.this, errCode, errMsg, message.group_user_flag);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
