/*
 * Requests the list of group types from the group-info service and hands the outcome to a
 * caller-supplied callback. The constructor stores the callback and a sequence number,
 * genServiceFunctionCMD names the get-types command, and genMoRequestDetail wraps the stored
 * number in a new ReqGetGroupTypes on each call. The timeout, failure and response hooks each
 * forward to the matching ICallback method with this task as first argument, and do nothing when
 * the callback is null.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.info.CMD;
import com.fentario.proto.group.info.ReqGetGroupTypes;
import com.fentario.proto.group.info.RespGetGroupTypes;

import java.io.IOException;

public class TaskGroupInfoGetTypes extends TaskGroupInfoBase<ReqGetGroupTypes,RespGetGroupTypes> {
    private ICallback mCallback = null;
    private int mSeq = 0;
    private static final String TAG = "TaskGroupInfoGetTypes";

    public TaskGroupInfoGetTypes(ICallback callback, int seq){
        super();

        mCallback = callback;
        mSeq = seq;
    }

    public interface ICallback {
        void onSuccess(TaskGroupInfoGetTypes task, int errCode, String errMsg, RespGetGroupTypes obj);
        void onFailed(TaskGroupInfoGetTypes task, int errCode);
        void onTimeOut(TaskGroupInfoGetTypes task);
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_GET_GROUP_TYPES.getValue();
    }

    @Override
    protected ReqGetGroupTypes genMoRequestDetail() {

        return new ReqGetGroupTypes(mSeq);
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());

        if (mCallback != null) {
            mCallback.onTimeOut(TaskGroupInfoGetTypes.this);
        }
    }

    @Override
    protected void onFailed(int errCode) {
        if (mCallback != null) {
            mCallback.onFailed(TaskGroupInfoGetTypes.this, errCode);
        }
    }

    @Override
    protected void processResponseDetail(int errCode, String errMsg, RespGetGroupTypes message) throws IOException {
        if (mCallback != null) {
            mCallback.onSuccess(TaskGroupInfoGetTypes.this, errCode, errMsg, message);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
