/*
 * Wraps every random-chat request in an RChatSessionReq and unwraps every reply from an
 * RChatSessionResp. On the way out, the subclass's command value picks which payload slot receives
 * genMoRequestDetail. On the way in, the reply is decoded with the shared Wire instance, and the
 * slot that matches the command in the response head goes to processResponseDetail. A subclass's
 * TReqDetail and TRespDetail must therefore be the payload types of its own command, or the casts
 * do not hold.
 */
package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.head.MoHead;
import com.fentario.proto.rchat_session.CMD;
import com.fentario.proto.rchat_session.RChatSessionReq;
import com.fentario.proto.rchat_session.RChatSessionResp;
import com.fentario.proto.rchat_session.ReqEndSession;
import com.fentario.proto.rchat_session.ReqFindSession;
import com.fentario.proto.rchat_session.ReqListTopics;
import com.squareup.wire.Message;

import java.io.IOException;

//随机匹配TaskBase
abstract class TaskRandomChatBase<TReqDetail, TRespDetail> extends BaseMoTaskV2<TReqDetail, TRespDetail> {

    @Override
    protected TMonetServiceName genServiceName() {
        return TMonetServiceName.SERVICE_RANDOM_CHAT;
    }

    // Unknown values fall back to LIST_TOPICS
    private CMD parseCMDValue(int value){
        for(CMD cmd : CMD.values()){
            if(cmd.getValue() == value){
                return cmd;
            }
        }
        return CMD.LIST_TOPICS;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void processResponseDesc(MoHead response, byte[] byteArray) throws IOException {
        // The command is read from the response head, not from this task, so the payload slot
        // chosen follows how the reply is labelled.
        CMD cmd = parseCMDValue(response.cmd);
        RChatSessionResp msgContent = WireInstance.getInstance().getWire().parseFrom(byteArray, RChatSessionResp.class);
        switch(cmd){
            case LIST_TOPICS: {
                // Each branch passes the envelope's err_no and err_msg along with the one payload
                // field for its command; the other payload fields are ignored.
                processResponseDetail(msgContent.err_no, msgContent.err_msg, (TRespDetail)msgContent.respListTopics);
            }
            break;
            case FIND_SESSION: {
                processResponseDetail(msgContent.err_no, msgContent.err_msg, (TRespDetail)msgContent.respFindSession);
            }
            break;
            case END_SESSION: {
                processResponseDetail(msgContent.err_no, msgContent.err_msg, (TRespDetail)msgContent.respEndSession);
            }
            break;
        }
    }

    @Override
    protected Message genMoRequestDesc() {
        RChatSessionReq.Builder builder = new RChatSessionReq.Builder();

        // Example: TaskRandomChatEndSession returns CMD.END_SESSION.getValue(), which parses back
        // to END_SESSION, so its ReqEndSession is placed in reqEndSession.
        CMD cmd = parseCMDValue(genServiceFunctionCMD());
        switch(cmd){
            case LIST_TOPICS: {
                builder = builder.reqListTopics((ReqListTopics)genMoRequestDetail());
            }
            break;
            case FIND_SESSION: {
                builder = builder.reqFindSession((ReqFindSession)genMoRequestDetail());
            }
            break;
            case END_SESSION: {
                builder = builder.reqEndSession((ReqEndSession)genMoRequestDetail());
            }
            break;
        }

        // Only the slot matching the command is set on the builder before it is built.
        return builder.build();
    }

}
