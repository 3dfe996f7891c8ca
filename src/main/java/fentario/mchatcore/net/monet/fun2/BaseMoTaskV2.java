/*
 * Base for tasks that send protobuf requests and match protobuf replies. genPacket encodes a
 * MoHead, whose seq is the request id and whose name and cmd come from the subclass, plus the
 * subclass's request message, and frames them as two length ints followed by both byte arrays.
 * onSendPackage stores the task in gReqTable under its request id; processPacket later finds it by
 * the reply head's seq, removes it, and sends the outcome to onFailed or processResponseDesc.
 * onCancelTask also drops the entry, so a cancelled task gets no reply.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.head.MoHead;
import com.squareup.wire.Message;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.net.monet.BaseMoTask;
import fentario.mchatcore.util.tlv.BytesWriter;

public abstract class BaseMoTaskV2<TReqDetail,TRespDetail> extends BaseMoTask{
    @Override
    protected final MonetPacket genPacket() throws IOException {
        //create packet
        MonetPacket packet = new MonetPacket(getRequestId());
        packet.msgType = getMsgType();

        //create MoHead
        byte[] moHeadBytes = genMoHead().toByteArray();
        //Create MoRequest
        Message moRequestDesc = genMoRequestDesc();
        byte[] moRequestDescBytes = moRequestDesc.toByteArray();
        //Create body
        BytesWriter bytesWriter = new BytesWriter();
        // Both lengths come before both bodies, so a reader can split the rest; lengths 12 and 30
        // mean the head is the first 12 bytes after the two ints and the request the next 30.
        bytesWriter.writeInt(moHeadBytes.length);
        bytesWriter.writeInt(moRequestDescBytes.length);
        bytesWriter.write(moHeadBytes);
        bytesWriter.write(moRequestDescBytes);
        packet.payload = bytesWriter.toByteArray();
        bytesWriter.close();
        return packet;
    }

    @Override
    protected final boolean getIsNeedAck() {
        // Final and true, so every V2 task expects a reply and subclasses cannot turn that off.
        return true;
    }

    protected MoHead genMoHead() {
        return new MoHead.Builder()
                .seq(getRequestId())
                .ver(0)
                .name(genServiceName().getValue())
                .cmd(genServiceFunctionCMD())
                .uid(Configs.GetUserId())
                .client_ip(NetworkStateManager.getInstance().getLocalIpAddress())
                .build();
    }

    protected final int getMsgType() {
        return Configs.GetV2SvcID();
    }

    protected abstract Message genMoRequestDesc();

    protected abstract int genServiceFunctionCMD();

    protected abstract TMonetServiceName genServiceName();

    @Override
    protected final void onSendPackage() {
        // Registering at send time is what lets processPacket map the reply's seq back to this
        // task.
        gReqTable.put(mMonetPacket.mReqId, this);
    }

    @Override
    protected final void onCancelTask() {
        gReqTable.remove(mRequestId);
    }

    public static void processPacket(MoHead moHead, byte[] payLoad) throws IOException {
        int reqID = moHead.seq;
        // A seq with no registered task, such as a late reply after cancel, is ignored without
        // error.
        if (gReqTable.containsKey(reqID)){
            BaseMoTaskV2 task = (BaseMoTaskV2)gReqTable.get(reqID);
            if (task != null) {
                // The task is cancelled and its entry removed before dispatch, so a second reply
                // with the same seq finds nothing.
                task.cancelTask();
                gReqTable.remove(reqID);
                // Any nonzero errno goes to onFailed with that code, and the payload is then not
                // parsed.
                if(moHead.errno.intValue() != 0) {
                    Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + task.getRequestId() + "; onFailed : getTaskName = " + task.getTaskName() + "; moHead.err_no = " + moHead.errno);
                    task.onFailed(moHead.errno);
                }else{
                    task.processResponseDesc(moHead,payLoad);
                }
            }
        }
    }

    protected abstract void processResponseDesc(MoHead moHead, byte[] byteArray) throws IOException;

    protected abstract void processResponseDetail(int mo_error_id, String mo_error_msg, TRespDetail respDetail) throws IOException ;

    protected abstract void onFailed(int mo_error_id);

    protected abstract TReqDetail genMoRequestDetail();
}
