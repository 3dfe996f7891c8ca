/*
 * Ends a random-chat session. The constructor stores the session id, a reason code and a duration,
 * and genMoRequestDetail packs them into a ReqEndSession that the base class places in the
 * END_SESSION slot. Replies are reduced to an error number and a description for the callback.
 */
package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.rchat_session.CMD;
import com.fentario.proto.rchat_session.ReqEndSession;
import com.fentario.proto.rchat_session.RespEndSession;

import java.io.IOException;

//结束匹配task
public class TaskRandomChatEndSession extends TaskRandomChatBase<ReqEndSession, RespEndSession> {

    private static final String TAG = "TaskRandomChatEndSession";
    public interface ICallback {
        public void onFailed(TaskRandomChatEndSession _task, int rc);
        public void onSuccess(TaskRandomChatEndSession _task, int nOutError, String nOutDescrip);
        public void onTimeOut(TaskRandomChatEndSession _task);
    }

    private int mReason;
    /**
     * Sent as durationInSeconds, so callers must pass the value in seconds.
     */
    private int mDuration;
    private ICallback mCallback;
    private long mSessionId;

    /**
     * The callback may be null; each result hook checks it first.
     */
    public TaskRandomChatEndSession(ICallback callback, long nSessionId, int nReason, int nDuration){
        super();
        mCallback = callback;
        mSessionId = nSessionId;
        mReason = nReason;
        mDuration = nDuration;
    }

    @Override
    protected ReqEndSession genMoRequestDetail() {
        ReqEndSession.Builder mBuilder = new ReqEndSession.Builder();
        mBuilder.sessionId(mSessionId);
        mBuilder.reason(mReason);
        mBuilder.durationInSeconds(mDuration);
        return mBuilder.build();
    }

    @Override
    protected void processResponseDetail(int errNo, String errDescription, RespEndSession msgContent)
            throws IOException {
        // Reached for every decoded reply, including server errors. The RespEndSession payload is
        // dropped and errNo is passed on unchecked.
        if(mCallback != null){
            mCallback.onSuccess(this, errNo, errDescription);
        }
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.END_SESSION.getValue();
    }

    @Override
    protected void onFailed(int err) {
        if(mCallback != null){
            mCallback.onFailed(this, err);
        }
    }

    @Override
    protected void onTimeOut() {
        if(mCallback != null){
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
