/*
 * Sends an update of a public group's editable fields to the group-info service and reports only
 * the status back. The constructor keeps a MoPublicGroup, and genMoRequestDetail copies its group
 * id, name, description and icon into a new ReqUpdateGroup each time it runs, so the values sent
 * are those the object holds at that moment, not at construction. The RespUpdateGroup body is
 * dropped and onSuccess carries just errCode and errMsg, while timeout and failure go to their own
 * callback methods.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.info.CMD;
import com.fentario.proto.group.info.ReqUpdateGroup;
import com.fentario.proto.group.info.RespUpdateGroup;

import java.io.IOException;

import fentario.mchatcore.model.publicgroup.MoPublicGroup;

public class TaskGroupInfoUpdate extends TaskGroupInfoBase<ReqUpdateGroup,RespUpdateGroup> {
    private ICallback mCallback = null;
    private static final String TAG = "TaskGroupInfoUpdate";

    private MoPublicGroup mMoPublicGroup = null;

    public TaskGroupInfoUpdate(ICallback callback, MoPublicGroup obj){
        super();

        mCallback = callback;
        mMoPublicGroup = obj;
    }

    public interface ICallback {
        void onSuccess(TaskGroupInfoUpdate task, int errCode, String errMsg);
        void onFailed(TaskGroupInfoUpdate task, int errCode);
        void onTimeOut(TaskGroupInfoUpdate task);
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_UPDATE_GROUP.getValue();
    }

    @Override
    protected ReqUpdateGroup genMoRequestDetail() {
        return new ReqUpdateGroup.Builder()
                .group_id(mMoPublicGroup.getGroupId())
                .name(mMoPublicGroup.getName())
                .desc(mMoPublicGroup.getDesc())
                .icon(mMoPublicGroup.getIcon())
                .build();
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());

        if (mCallback != null) {
            mCallback.onTimeOut(TaskGroupInfoUpdate.this);
        }
    }

    @Override
    protected void onFailed(int errCode) {
        if (mCallback != null) {
            mCallback.onFailed(TaskGroupInfoUpdate.this, errCode);
        }
    }

    @Override
    protected void processResponseDetail(int errCode, String errMsg, RespUpdateGroup message) throws IOException {
        if (mCallback != null) {
            mCallback.onSuccess(TaskGroupInfoUpdate.this, errCode, errMsg);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
