/*
 * Shared base for group-message tasks. It fixes the service name to the group-message service and
 * wraps each subclass's request detail in a ReqGroupMsg envelope, choosing the envelope field by
 * command. On the way back, it parses the raw bytes as a RespGroupMsg and passes err_no, err_msg
 * and the sub-response that matches the command to the subclass's processResponseDetail. A
 * subclass's genServiceFunctionCMD and genMoRequestDetail must agree: the command decides which
 * cast is applied to the detail object.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.msg.CMD;
import com.fentario.proto.group.msg.ReqGetMsg;
import com.fentario.proto.group.msg.ReqGetMsgUpdate;
import com.fentario.proto.group.msg.ReqGroupMsg;
import com.fentario.proto.group.msg.ReqSendMsg;
import com.fentario.proto.group.msg.RespGroupMsg;
import com.fentario.proto.head.MoHead;
import com.squareup.wire.Message;

import java.io.IOException;

abstract class TaskGroupMsgBase<TReqDetail, TRespDetail>
        extends BaseMoTaskV2<TReqDetail, TRespDetail> {

    @Override
    protected final TMonetServiceName genServiceName() {
        return TMonetServiceName.SERVICE_GROUP_MSG;
    }

    /**
     * Maps a numeric command to its CMD constant by linear search. A value that matches no
     * constant falls back to CMD_GET_MSG, so an unknown command is treated as a get-message
     * request: the detail is then cast to ReqGetMsg.
     */
    private CMD parseCMDValue(int vlaue) {
        CMD r = CMD.CMD_GET_MSG;
        for (CMD v : CMD.values()) {
            if (v.getValue() == vlaue) {
                r = v;
                break;
            }
        }
        return r;
    }

    @Override
    protected final Message genMoRequestDesc() {
        // The command comes from the subclass. Returning a detail of a different type from the one
        // this command expects, such as a ReqSendMsg for CMD_GET_MSG, throws ClassCastException.
        CMD cmd = parseCMDValue(genServiceFunctionCMD());
        ReqGroupMsg.Builder reqMessageBuilder = new ReqGroupMsg.Builder();
        switch (cmd) {
            case CMD_SEND_MSG:
                reqMessageBuilder = reqMessageBuilder.req_send_msg((ReqSendMsg) genMoRequestDetail());
                break;
            case CMD_GET_MSG:
                reqMessageBuilder = reqMessageBuilder.req_get_msg((ReqGetMsg) genMoRequestDetail());
                break;
            case CMD_GET_MSG_UPDATE:
                reqMessageBuilder = reqMessageBuilder.req_get_msg_update((ReqGetMsgUpdate) genMoRequestDetail());
                break;
        }
        return reqMessageBuilder.build();
    }

    @Override
    protected final void processResponseDesc(MoHead head, byte[] response) throws IOException {
        // The sub-response is chosen by the command in the response header, not by this task's own
        // command.
        CMD cmd = parseCMDValue(head.cmd);

        // Throws IOException if the bytes do not decode as a RespGroupMsg; the exception
        // propagates out of this method.
        RespGroupMsg message = WireInstance.getInstance().getWire().parseFrom(response, RespGroupMsg.class);
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; processResponseDesc : getTaskName = " + getTaskName() +
                "; message.err_no = " + message.err_no + "; message.err_msg = " + message.err_msg + "; message = " + message.toString());
        switch (cmd) {
            case CMD_SEND_MSG:
                // The cast to TRespDetail is unchecked because of erasure, so a mismatch only
                // fails when the subclass's typed override receives the object. The sub-response
                // field may be null if the server left it empty.
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_send_msg);
                break;
            case CMD_GET_MSG:
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_get_msg);
                break;
            case CMD_GET_MSG_UPDATE:
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_get_msg_update);
                break;
        }
    }
}
