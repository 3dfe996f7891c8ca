/*
 * Shared request and response handling for the group gallery tasks: every subclass is sent to the
 * group gallery service and supplies only a command value, a detail message and result handlers.
 * genMoRequestDesc maps the subclass command back to a CMD and puts the subclass detail into the
 * matching field of a ReqGroupGallery envelope. processResponseDesc decodes the reply as
 * RespGroupGallery, picks the field named by the response head command, and passes its error
 * number, error message and that field to processResponseDetail. A subclass's type parameters must
 * match the command it returns, because both switches cast without checking.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.gallery.CMD;
import com.fentario.proto.group.gallery.ReqDeleteMedia;
import com.fentario.proto.group.gallery.ReqGetHottestMedia;
import com.fentario.proto.group.gallery.ReqGetHottestMediaBatch;
import com.fentario.proto.group.gallery.ReqGetLatestMedia;
import com.fentario.proto.group.gallery.ReqGroupGallery;
import com.fentario.proto.group.gallery.ReqLikeMedia;
import com.fentario.proto.group.gallery.ReqUnlikeMedia;
import com.fentario.proto.group.gallery.RespGroupGallery;
import com.fentario.proto.head.MoHead;
import com.squareup.wire.Message;

import java.io.IOException;

abstract class TaskGroupGalleryBase<TReqDetail, TRespDetail> extends BaseMoTaskV2<TReqDetail, TRespDetail> {

    @Override
    protected TMonetServiceName genServiceName() {
        return TMonetServiceName.SERVICE_GROUP_GALLERY;
    }

    /**
     * 构建请求层bean
     */
    @Override
    protected Message genMoRequestDesc() {
        // Turns the int from genServiceFunctionCMD back into a CMD. For example, the delete task
        // returns CMD_DELETE_MEDIA.getValue(), which maps back to CMD_DELETE_MEDIA and selects
        // req_delete_media below.
        CMD cmd = parseCMDValue(genServiceFunctionCMD());
        ReqGroupGallery.Builder builder = new ReqGroupGallery.Builder();
        // Each request sets only one envelope field. The cast in each branch throws
        // ClassCastException if genMoRequestDetail returns a different message type.
        switch (cmd) {
            case CMD_GET_LATEST_MEDIA:
                builder = builder.req_get_latest_media((ReqGetLatestMedia) genMoRequestDetail());
                break;
            case CMD_GET_HOTTEST_MEDIA:
                builder = builder.req_get_hottest_media((ReqGetHottestMedia) genMoRequestDetail());
                break;
            case CMD_LIKE_MEDIA:
                builder = builder.req_like_media((ReqLikeMedia) genMoRequestDetail());
                break;
            case CMD_UNLIKE_MEDIA:
                builder = builder.req_unlike_media((ReqUnlikeMedia) genMoRequestDetail());
                break;
            case CMD_DELETE_MEDIA:
                builder = builder.req_delete_media((ReqDeleteMedia) genMoRequestDetail());
                break;
            case CMD_GET_HOTTEST_MEDIA_BATCH:
                builder = builder.req_get_hottest_media_batch((ReqGetHottestMediaBatch) genMoRequestDetail());
                break;
        }
        return builder.build();
    }

    @Override
    protected void processResponseDesc(MoHead head, byte[] data) throws IOException {
        // Branches on the command carried in the response head, not on this task's own command
        // value.
        CMD cmd = parseCMDValue(head.cmd);
        RespGroupGallery message = WireInstance.getInstance().getWire()
                .parseFrom(data, RespGroupGallery.class);
        // Logs the request id, task name, error fields and the whole decoded message for every
        // response before it is dispatched.
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; processResponseDesc : getTaskName = " + getTaskName()+ "; message.err_no = " + message.err_no+ "; message.err_msg = " + message.err_msg+ "; message = " + message.toString());

        switch (cmd) {
            case CMD_GET_LATEST_MEDIA:
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_get_latest_media);
                break;
            case CMD_GET_HOTTEST_MEDIA:
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_get_hottest_media);
                break;
            case CMD_LIKE_MEDIA:
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_like_media);
                break;
            case CMD_UNLIKE_MEDIA:
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_unlike_media);
                break;
            case CMD_DELETE_MEDIA:
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_delete_media);
                break;
            case CMD_GET_HOTTEST_MEDIA_BATCH:
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_get_hottest_media_batch);
                break;
        }
    }

    /**
     * Does a linear search over the CMD constants. A value with no matching constant returns
     * CMD_GET_HOTTEST_MEDIA_BATCH, so both switches then take the batch branch.
     */
    private CMD parseCMDValue(int value) {
        for (CMD cmd : CMD.values()) {
            if (cmd.getValue() == value) {
                return cmd;
            }
        }
        return CMD.CMD_GET_HOTTEST_MEDIA_BATCH;
    }
}
