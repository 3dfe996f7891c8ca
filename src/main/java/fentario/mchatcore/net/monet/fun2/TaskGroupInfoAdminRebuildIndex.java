/*
 * Sends a caller-built ReqAdminRebuildIndex under the group info CMD_ADMIN_REBUILD_INDEX command
 * through TaskGroupInfoBase and reports the outcome to a callback. The class is package-private,
 * so only code in this package can create it.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.info.CMD;
import com.fentario.proto.group.info.ReqAdminRebuildIndex;
import com.fentario.proto.group.info.RespAdminRebuildIndex;

import java.io.IOException;

class TaskGroupInfoAdminRebuildIndex extends TaskGroupInfoBase<ReqAdminRebuildIndex, RespAdminRebuildIndex> {
    private static final String TAG = "TaskGroupInfoAdminRebuildIndex";

    private ICallback mCallback;
    private ReqAdminRebuildIndex mReqAdminRebuildIndex = null;


    /**
     * The request object is stored and later returned as is by genMoRequestDetail, so this task
     * neither builds nor checks any of its fields.
     */
    public TaskGroupInfoAdminRebuildIndex(ICallback callback, ReqAdminRebuildIndex reqAdminRebuildIndex) {
        mCallback = callback;
        mReqAdminRebuildIndex = reqAdminRebuildIndex;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_ADMIN_REBUILD_INDEX.getValue();
    }

    @Override
    protected ReqAdminRebuildIndex genMoRequestDetail() {
        return mReqAdminRebuildIndex;
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());
        if (mCallback != null) {
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected void onFailed(int errCode) {
        if (mCallback != null) {
            mCallback.onFailed(this, errCode);
        }
    }

    @Override
    protected void processResponseDetail(int errCode, String errMsg, RespAdminRebuildIndex resp) throws IOException {
        if (mCallback != null) {
            mCallback.onSuccess(this, errCode, errMsg);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    public interface ICallback {
        void onSuccess(TaskGroupInfoAdminRebuildIndex task, int resultCode, String msg);

        void onFailed(TaskGroupInfoAdminRebuildIndex task, int resultCode);

        void onTimeOut(TaskGroupInfoAdminRebuildIndex task);
    }

}
