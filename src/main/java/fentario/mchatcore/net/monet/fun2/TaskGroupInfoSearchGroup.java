/*
 * Sends a caller-built group search request to the group-info service and reports the result
 * through ICallback. Unlike the other tasks here, no request is assembled: the ReqSearchGroup
 * given to the constructor is returned as the same instance by every call to genMoRequestDetail,
 * so the caller decides all of its contents. Timeout, failure and response hooks forward to the
 * callback with this task as first argument, and are silently dropped when the callback is null.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.info.CMD;
import com.fentario.proto.group.info.ReqSearchGroup;
import com.fentario.proto.group.info.RespSearchGroup;

import java.io.IOException;

public class TaskGroupInfoSearchGroup extends TaskGroupInfoBase<ReqSearchGroup,RespSearchGroup> {
    private ICallback mCallback = null;
    private static final String TAG = "TaskGroupInfoSearchGroup";

    private ReqSearchGroup mReqSearchGroup = null;

    public TaskGroupInfoSearchGroup(ICallback callback, ReqSearchGroup reqSearchGroup){
        super();

        mCallback = callback;

        mReqSearchGroup = reqSearchGroup;
    }

    public interface ICallback {
        void onSuccess(TaskGroupInfoSearchGroup task, int errCode, String errMsg, RespSearchGroup obj);
        void onFailed(TaskGroupInfoSearchGroup task, int errCode);
        void onTimeOut(TaskGroupInfoSearchGroup task);
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_SEARCH_GROUP.getValue();
    }

    @Override
    protected ReqSearchGroup genMoRequestDetail() {
        return mReqSearchGroup;
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());

        if (mCallback != null) {
            mCallback.onTimeOut(TaskGroupInfoSearchGroup.this);
        }
    }

    @Override
    protected void onFailed(int errCode) {
        if (mCallback != null) {
            mCallback.onFailed(TaskGroupInfoSearchGroup.this, errCode);
        }
    }

    @Override
    protected void processResponseDetail(int errCode, String errMsg, RespSearchGroup message) throws IOException {
        if (mCallback != null) {
            mCallback.onSuccess(TaskGroupInfoSearchGroup.this, errCode, errMsg, message);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
