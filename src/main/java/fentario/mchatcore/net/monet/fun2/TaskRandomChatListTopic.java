/*
 * Requests the list of random-chat topics for a language. The language string is placed in a
 * ReqListTopics for the LIST_TOPICS slot, and a reply is turned into the error number, the
 * description and the topic list for the callback. Timeout and failure are forwarded the same way.
 */
package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.rchat_session.CMD;
import com.fentario.proto.rchat_session.ReqListTopics;
import com.fentario.proto.rchat_session.RespListTopics;
import com.fentario.proto.rchat_session.Topic;

import java.io.IOException;
import java.util.List;

//列出所有Topic
public class TaskRandomChatListTopic extends TaskRandomChatBase<ReqListTopics, RespListTopics> {

    private static final String TAG = "TaskRandomChatListTopic";
    public interface ICallback {
        public void onFailed(TaskRandomChatListTopic _task, int rc);
        public void onSuccess(TaskRandomChatListTopic _task, int nOutError, String nOutDescrip, List<Topic> topics);
        public void onTimeOut(TaskRandomChatListTopic _task);
    }

    /**
     * Language value sent to the server, passed to the builder without checks.
     */
    private String mLang;
    private ICallback mCallback;

    public TaskRandomChatListTopic(ICallback callback, String mLang){
        super();
        mCallback = callback;
        this.mLang = mLang;
    }

    @Override
    protected ReqListTopics genMoRequestDetail() {
        ReqListTopics.Builder builder = new ReqListTopics.Builder();
        builder.lang(mLang);
        return builder.build();
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.LIST_TOPICS.getValue();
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
    protected void processResponseDetail(int errNo, String errDescription, RespListTopics msgContent)
            throws IOException {
        if(mCallback != null){
            // A missing payload yields a null topic list rather than an exception, so callers must
            // handle null as well as an empty list.
            mCallback.onSuccess(this, errNo, errDescription, msgContent != null ? msgContent.topics : null);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
