/*
 * Asks the random-chat service to find a session for a topic near a location. The constructor
 * stores the topic id and coordinates, and genMoRequestDetail packs them into a ReqFindSession for
 * the FIND_SESSION slot. Timeout, failure and reply outcomes go to the optional callback, and a
 * reply yields only its error number and description.
 */
package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.rchat_session.CMD;
import com.fentario.proto.rchat_session.ReqFindSession;
import com.fentario.proto.rchat_session.RespFindSession;

import java.io.IOException;

//开始匹配task
public class TaskRandomChatFindSession extends TaskRandomChatBase<ReqFindSession, RespFindSession> {

    private static final String TAG = "TaskRandomChatFindSession";
    public interface ICallback {
        public void onFailed(TaskRandomChatFindSession _task, int rc);
        public void onSuccess(TaskRandomChatFindSession _task, int nOutError, String nOutDescrip);
        public void onTimeOut(TaskRandomChatFindSession _task);
    }

    private int mTopicId;
    /**
     * Latitude and longitude are forwarded unchanged as doubles; no range check is made here.
     */
    private double mLatitude;
    private double mLongitude;
    private ICallback mCallback;

    /**
     * A null callback is allowed; every hook tests it before use.
     */
    public TaskRandomChatFindSession(ICallback callback, int nTopicId, double nLatitude, double nLongitude){
        super();
        mCallback = callback;
        mTopicId = nTopicId;
        mLatitude = nLatitude;
        mLongitude = nLongitude;
    }

    @Override
    protected ReqFindSession genMoRequestDetail() {
        ReqFindSession.Builder mBuilder = new ReqFindSession.Builder();
        mBuilder.topicId(mTopicId);
        mBuilder.latitude(mLatitude);
        mBuilder.longitude(mLongitude);
        return mBuilder.build();
    }

    @Override
    protected void processResponseDetail(int errNo, String errDescription, RespFindSession msgContent)
            throws IOException {
        if(mCallback != null){
            // The RespFindSession payload is discarded, so any details it carries about the found
            // session do not reach the caller through this callback.
            mCallback.onSuccess(this, errNo, errDescription);
        }
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.FIND_SESSION.getValue();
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
