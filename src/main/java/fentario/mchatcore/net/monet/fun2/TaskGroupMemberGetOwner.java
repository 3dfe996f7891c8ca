/*
 * Looks up the owners of a list of groups in one request and returns the OwnerInfo list to
 * ICallback. The constructor keeps the caller's list of group ids, which genMoRequestDetail puts
 * into ReqGetOwner.group_ids; TaskGroupMemberBase wraps it under req_get_owner and later passes
 * resp_get_owner to processResponseDetail. Only the owner_infos list from that response reaches
 * onSuccess, alongside err_no and err_msg; timeout and failure reach their own callback methods,
 * and none is called when the callback is null.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.member.CMD;
import com.fentario.proto.group.member.OwnerInfo;
import com.fentario.proto.group.member.ReqGetOwner;
import com.fentario.proto.group.member.RespGetOwner;

import java.io.IOException;
import java.util.List;

public class TaskGroupMemberGetOwner extends TaskGroupMemberBase<ReqGetOwner,RespGetOwner> {
    private ICallback mCallback = null;
    /**
     * The caller's list is stored by reference, so its contents at the time genMoRequestDetail
     * runs are what is sent.
     */
    private List<Integer> mGroup_ids = null;
    private final static String TAG = "TaskGroupMemberGetOwner";

    public TaskGroupMemberGetOwner(ICallback callback, List<Integer> group_ids){
        super();

        mCallback = callback;
        mGroup_ids = group_ids;
    }

    public interface ICallback {
        void onSuccess(TaskGroupMemberGetOwner task, int errCode, String errMsg, List<OwnerInfo> ownerInfoList);
        void onFailed(TaskGroupMemberGetOwner task, int errCode);
        void onTimeOut(TaskGroupMemberGetOwner task);
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_GET_OWNER.getValue();
    }

    @Override
    protected ReqGetOwner genMoRequestDetail() {
        return new ReqGetOwner.Builder()
                .group_ids(mGroup_ids).build();
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());

        if (mCallback != null) {
            mCallback.onTimeOut(TaskGroupMemberGetOwner.this);
        }
    }

    @Override
    protected void onFailed(int errCode) {
        if (mCallback != null) {
            mCallback.onFailed(TaskGroupMemberGetOwner.this, errCode);
        }
    }

    @Override
    protected void processResponseDetail(int errCode, String errMsg, RespGetOwner message) throws IOException {
        if (mCallback != null) {
            mCallback.onSuccess(TaskGroupMemberGetOwner.this, errCode, errMsg, message.owner_infos);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
