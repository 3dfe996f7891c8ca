/*
 * Fetches the group list from the group-member service and returns it as GroupExtInfo entries. The
 * request carries no data: genMoRequestDetail builds an empty ReqGetGroups, and the constructor
 * takes only the callback. TaskGroupMemberBase wraps it under req_get_groups and on reply passes
 * resp_get_groups here, from which only the group_ext_info list is forwarded to onSuccess with
 * err_no and err_msg. Timeout and failure reach their own callback methods, and nothing is
 * reported when the callback is null.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.member.CMD;
import com.fentario.proto.group.member.GroupExtInfo;
import com.fentario.proto.group.member.ReqGetGroups;
import com.fentario.proto.group.member.RespGetGroups;

import java.io.IOException;
import java.util.List;

public class TaskGroupMemberGetGroups extends TaskGroupMemberBase<ReqGetGroups,RespGetGroups> {
    private ICallback mCallback = null;
    private final static String TAG = "TaskGroupMemberGetGroups";

    public TaskGroupMemberGetGroups(ICallback callback){
        super();

        mCallback = callback;
    }

    public interface ICallback {
        void onSuccess(TaskGroupMemberGetGroups task, int errCode, String errMsg, List<GroupExtInfo> obj);
        void onFailed(TaskGroupMemberGetGroups task, int errCode);
        void onTimeOut(TaskGroupMemberGetGroups task);
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_GET_GROUPS.getValue();
    }

    @Override
    protected ReqGetGroups genMoRequestDetail() {
        return new ReqGetGroups.Builder().build();
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());

        if (mCallback != null) {
            mCallback.onTimeOut(TaskGroupMemberGetGroups.this);
        }
    }

    @Override
    protected void onFailed(int errCode) {
        if (mCallback != null) {
            mCallback.onFailed(TaskGroupMemberGetGroups.this, errCode);
        }
    }

    @Override
    protected void processResponseDetail(int errCode, String errMsg, RespGetGroups message) throws IOException {
        if (mCallback != null) {
            mCallback.onSuccess(TaskGroupMemberGetGroups.this, errCode, errMsg, message.group_ext_info);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
