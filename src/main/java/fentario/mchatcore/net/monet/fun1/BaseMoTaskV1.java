/*
 * Matches replies to pending request tasks: a task that needs an ack is stored in the shared
 * static gReqTable under its request id when sent, and processPacket finds it by the reply's id,
 * cancels it, unregisters it and passes it the rest of the reply.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.net.monet.BaseMoTask;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ParseException;

public abstract class BaseMoTaskV1 extends BaseMoTask {

    @Override
    protected void onSendPackage() {
        if (getIsNeedAck()) {
            gReqTable.put(mMonetPacket.mReqId, this);
        }
    }

    @Override
    protected void onCancelTask() {
        gReqTable.remove(mRequestId);
    }

    public static void processPacket (int svcId, int action, BytesReader reader, int requestId) throws ParseException {
        // Ids that are not registered, including ones already removed by a cancel or an earlier
        // reply, are dropped silently.
        if (gReqTable.containsKey(requestId)) {
            BaseMoTaskV1 pendingTask = (BaseMoTaskV1) gReqTable.get(requestId);
            if (pendingTask != null) {
                pendingTask.cancelTask();
                gReqTable.remove(requestId);
                pendingTask.processResponseDesc(svcId, action, reader);
            }
        }
    }

    /**
     * Header: the int request id, the action byte, then a zero byte only when isFun1 is true.
     */
    protected BytesWriter prepareHeader(boolean isFun1, int requestId, byte act) {
        BytesWriter writer = new BytesWriter();
        writer.writeInt(requestId);
        writer.writeByte(act);

        if(isFun1) {
            writer.writeByte((byte) 0);
        }
        return writer;
    }

    protected abstract void processResponseDesc(int svcId, int action, BytesReader reader) throws ParseException;
}
