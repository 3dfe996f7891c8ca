/*
 * Fetches the count of new notify-center requests and passes it to an optional callback. The
 * request has no fields. The base class wraps it and routes the reply's new-count field back here.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.notify.center.CMD;
import com.fentario.proto.group.notify.center.ReqGetRequestNewCount;
import com.fentario.proto.group.notify.center.RespGetRequestNewCount;

import java.io.IOException;

public class TaskGroupNotifyCenterGetRequestNewCounter extends TaskGroupNotifyCenterBase<ReqGetRequestNewCount, RespGetRequestNewCount> {
    private static final String TAG = "TaskGroupNotifyCenterGetRequestNewCounter";
    private ICallback mCallback;

    public TaskGroupNotifyCenterGetRequestNewCounter(ICallback callback){
        this.mCallback = callback;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_GET_REQUEST_NEW_COUNT.getValue();
    }

    @Override
    protected ReqGetRequestNewCount genMoRequestDetail() {
        // No parameters are sent; only the command selects the call.
        return new ReqGetRequestNewCount.Builder()
                .build();
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx","RequestId = "+getRequestId()+"; onTimeOut() : getTaskName = "+getTaskName());
        if (mCallback != null){
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected void onFailed(int errNo) {
        if (mCallback != null){
            mCallback.onFailed(this,errNo);
        }
    }

    @Override
    protected void processResponseDetail(int err_no, String err_msg,RespGetRequestNewCount message) throws IOException {
        if (mCallback != null){
            // A null detail, as when the reply omits it, is reported as a count of 0 with err_no
            // and err_msg unchanged. A zero count alone therefore does not mean success.
            mCallback.onSuccess(this,err_no,err_msg,message == null ? 0 : message.new_count);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    /**
     * currentCount receives new_count, or 0 when the reply carries no detail.
     */
    public interface ICallback{
        void onTimeOut(TaskGroupNotifyCenterGetRequestNewCounter task);
        void onFailed(TaskGroupNotifyCenterGetRequestNewCounter task, int errNo);
        void onSuccess(TaskGroupNotifyCenterGetRequestNewCounter task,int err_no,String err_msg,int currentCount);
    }
}
