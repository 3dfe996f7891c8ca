/*
 * Shared base for the group notify center tasks. It names the service, wraps each subclass's
 * request detail in a ReqNotifyCenter envelope, and unwraps the RespNotifyCenter reply for the
 * subclass. Subclasses supply genServiceFunctionCMD and genMoRequestDetail, and the command number
 * picks which envelope field is filled on the way out. On the way back, the command comes from the
 * reply header instead, and the matching response field, which may be null, is passed with err_no
 * and err_msg to processResponseDetail.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.notify.center.CMD;
import com.fentario.proto.group.notify.center.ReqAcceptRequest;
import com.fentario.proto.group.notify.center.ReqGetRequestNewCount;
import com.fentario.proto.group.notify.center.ReqGetRequests;
import com.fentario.proto.group.notify.center.ReqNotifyCenter;
import com.fentario.proto.group.notify.center.ReqRejectRequest;
import com.fentario.proto.group.notify.center.ReqSendRequest;
import com.fentario.proto.group.notify.center.RespNotifyCenter;
import com.fentario.proto.head.MoHead;
import com.squareup.wire.Message;

import java.io.IOException;

abstract class TaskGroupNotifyCenterBase<TReqDetail, TRespDetail>
        extends BaseMoTaskV2<TReqDetail, TRespDetail> {

    @Override
    protected final TMonetServiceName genServiceName() {
        return TMonetServiceName.SERVICE_GROUP_NOTIFY_CENTER;
    }

    /**
     * Does a linear search over the CMD values. A number that matches no value falls back to
     * CMD_ACCEPT_REQUEST, so an unknown command is treated as an accept request both when building
     * and when parsing. For example, if no CMD has the value 99, parseCMDValue(99) returns
     * CMD_ACCEPT_REQUEST.
     */
    private CMD parseCMDValue(int cmdInt) {
        for (CMD cmd : CMD.values()) {
            if (cmd.getValue() == cmdInt) {
                return cmd;
            }
        }
        return CMD.CMD_ACCEPT_REQUEST;
    }

    @Override
    protected final Message genMoRequestDesc() {
        ReqNotifyCenter.Builder builder = new ReqNotifyCenter.Builder();
        CMD cmdInt = parseCMDValue(genServiceFunctionCMD());
        switch (cmdInt) {
            case CMD_ACCEPT_REQUEST:
                builder =
                        builder.req_accept_request(
                                (ReqAcceptRequest) genMoRequestDetail());
                break;
            case CMD_GET_REQUESTS:
                builder =
                        builder.req_get_requests(
                                (ReqGetRequests) genMoRequestDetail());
                break;
            case CMD_GET_REQUEST_NEW_COUNT:
                builder =
                        builder.req_get_request_new_count(
                                (ReqGetRequestNewCount) genMoRequestDetail());
                break;
            case CMD_REJECT_REQUEST:
                builder =
                        builder.req_reject_request(
                                (ReqRejectRequest) genMoRequestDetail());
                break;
            case CMD_SEND_REQUEST:
                builder =
                        builder.req_send_request(
                                (ReqSendRequest) genMoRequestDetail());
                break;
        }
        return builder.build();
    }

    @Override
    protected final void processResponseDesc(MoHead head, byte[] message_body) throws IOException {
        // The command is taken from head.cmd, not genServiceFunctionCMD, so the response field
        // read below follows what the server put in the header.
        CMD cmdInt = parseCMDValue(head.cmd);
        // parseFrom can throw IOException, which this method declares and passes up, so a
        // malformed body never reaches processResponseDetail.
        RespNotifyCenter message =
                WireInstance.getInstance().getWire().parseFrom(message_body, RespNotifyCenter.class);
        Log.d(
                "xxxxxxxxxxxxxxxxx",
                "RequestId = "
                        + getRequestId()
                        + "; processResponseDesc : getTaskName = "
                        + getTaskName()
                        + "; message.err_no = "
                        + message.err_no
                        + "; message.err_msg = "
                        + message.err_msg
                        + "; message = "
                        + message.toString());
        // The (TRespDetail) casts are unchecked because of type erasure. A field of the wrong type
        // would fail only when the subclass's processResponseDetail receives it. A field absent
        // from the reply arrives as null.
        switch (cmdInt) {
            case CMD_ACCEPT_REQUEST:
                processResponseDetail(
                        message.err_no, message.err_msg, (TRespDetail) message.resp_accept_request);
                break;
            case CMD_GET_REQUESTS:
                processResponseDetail(
                        message.err_no, message.err_msg, (TRespDetail) message.resp_get_requests);
                break;
            case CMD_GET_REQUEST_NEW_COUNT:
                processResponseDetail(
                        message.err_no,
                        message.err_msg,
                        (TRespDetail) message.resp_get_request_new_count);
                break;
            case CMD_REJECT_REQUEST:
                processResponseDetail(
                        message.err_no,
                        message.err_msg,
                        (TRespDetail) message.resp_reject_request);
                break;
            case CMD_SEND_REQUEST:
                processResponseDetail(
                        message.err_no, message.err_msg, (TRespDetail) message.resp_send_request);
                break;
        }
    }
}
