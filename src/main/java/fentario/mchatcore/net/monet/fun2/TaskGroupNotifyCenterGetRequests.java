/*
 * Fetches a page of notify-center requests, starting from a given sequence, and passes the page to
 * an optional callback. The start sequence and page size are fixed at construction and copied into
 * the request each time genMoRequestDetail runs. The base class routes the reply's request list
 * back to processResponseDetail.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.notify.center.CMD;
import com.fentario.proto.group.notify.center.ReqGetRequests;
import com.fentario.proto.group.notify.center.Request;
import com.fentario.proto.group.notify.center.RespGetRequests;

import java.io.IOException;
import java.util.List;

public class TaskGroupNotifyCenterGetRequests
        extends TaskGroupNotifyCenterBase<ReqGetRequests, RespGetRequests> {
    private static final String TAG = "TaskGroupNotifyCenterGetRequests";
    private ICallback mCallback;
    /**
     * Start position of the page; sent as the request's start field.
     */
    private long mSeq;
    /**
     * Maximum number of requests asked for; passed as given with no bounds check here.
     */
    private int mLimit;

    /**
     * seq and limit are stored as given and read only when the request is built.
     */
    public TaskGroupNotifyCenterGetRequests(ICallback callback, long seq, int limit) {
        this.mCallback = callback;
        this.mSeq = seq;
        this.mLimit = limit;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_GET_REQUESTS.getValue();
    }

    @Override
    protected ReqGetRequests genMoRequestDetail() {
        // Example: seq 0 and limit 20 send start=0, limit=20.
        return new ReqGetRequests.Builder().start(mSeq).limit(mLimit).build();
    }

    @Override
    protected void onTimeOut() {
        Log.d(
                "xxxxxxxxxxxxxxxxx",
                "RequestId = "
                        + getRequestId()
                        + "; onTimeOut() : getTaskName = "
                        + getTaskName());
        if (mCallback != null) {
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected void onFailed(int errNo) {
        if (mCallback != null) {
            mCallback.onFailed(this, errNo);
        }
    }

    @Override
    protected void processResponseDetail(int err_no, String err_msg, RespGetRequests message)
            throws IOException {
        if (mCallback != null) {
            // end and the request list are passed through unchanged, or 0 and null when the reply
            // has no detail. err_no is not inspected here, so callers must check it before using
            // either value.
            mCallback.onSuccess(this, err_no, err_msg, message == null ? 0 : message.end, message == null ? null : message.request);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    /**
     * Each method receives the task that triggered it.
     */
    public interface ICallback {
        void onTimeOut(TaskGroupNotifyCenterGetRequests task);
        void onFailed(TaskGroupNotifyCenterGetRequests task, int errNo);
        void onSuccess(
                TaskGroupNotifyCenterGetRequests task,
                int err_no,
                String err_msg,
                int end,
                List<Request> requests);
    }
}
