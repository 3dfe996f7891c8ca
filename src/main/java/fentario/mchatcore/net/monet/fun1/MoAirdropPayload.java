/*
 * Builds the outgoing airdrop request packets. Each factory creates a MonetPacket addressed to the
 * airdrop service id from Configs and fills its payload with a fresh request id from
 * HttpAgent.getNextId, one action byte and that action's arguments. MoAirdropAgent decodes the
 * matching replies using the same action codes.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.net.http.HttpAgent;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.tlv.BytesWriter;

public class MoAirdropPayload {
    private static final String LOG_TAG = "FriendAirdropPayload";

    /**
     * Codes 1 and 2 are also the reply codes MoAirdropAgent switches on; 3 has no reply case
     * there.
     */
    protected static final byte ACT_ENTER_AIRDROP_BY_GPS_LOACTION = 1;
    protected static final byte ACT_ENTER_AIRDROP_BY_CELL_LOCATION = 2;
    protected static final byte ACT_LEAVE_AIRDROP = 3;

    public static MonetPacket enterAirDropByGPSLoaction(String lat, String log, String accuracy) {
        MonetPacket monetProto = new MonetPacket(0);
        monetProto.msgType = Configs.getFriendAirdropSvcID();

        BytesWriter writer = new BytesWriter();
        writer.reset();
        try {
            writer.writeInt(HttpAgent.getNextId());
            writer.write(ACT_ENTER_AIRDROP_BY_GPS_LOACTION);
            // Coordinates travel as varchar strings exactly as the caller passes them, not as
            // numbers, in the order lat, log, accuracy.
            writer.writeVarChar(lat);
            writer.writeVarChar(log);
            writer.writeVarChar(accuracy);
            monetProto.payload = writer.toByteArray();
            writer.close();
        } catch (IOException e) {
            // On IOException the error is only logged and the packet is still returned, without
            // the payload assigned above.
            MoLog.e(LOG_TAG, "generate report security token packet", e);
        }
        return monetProto;
    }

    public static MonetPacket enterAirDropByCellLocation(int mcc, int mnc, int lac, int cid) {
        MonetPacket monetProto = new MonetPacket(0);
        monetProto.msgType = Configs.getFriendAirdropSvcID();

        BytesWriter writer = new BytesWriter();
        writer.reset();
        try {
            writer.writeInt(HttpAgent.getNextId());
            writer.write(ACT_ENTER_AIRDROP_BY_CELL_LOCATION);
            // Cell identity is sent as four ints in the order mcc, mnc, lac, cid.
            writer.writeInt(mcc);
            writer.writeInt(mnc);
            writer.writeInt(lac);
            writer.writeInt(cid);
            monetProto.payload = writer.toByteArray();
            writer.close();
        } catch (IOException e) {
            MoLog.e(LOG_TAG, "generate report security token packet", e);
        }
        return monetProto;
    }

    public static MonetPacket leaveAirdrop() {
        MonetPacket monetProto = new MonetPacket(0);
        monetProto.msgType = Configs.getFriendAirdropSvcID();

        BytesWriter writer = new BytesWriter();
        writer.reset();
        try {
            // Leave carries only the header: a request id and the action byte.
            writer.writeInt(HttpAgent.getNextId());
            writer.write(ACT_LEAVE_AIRDROP);
            monetProto.payload = writer.toByteArray();
            writer.close();
        } catch (IOException e) {
            MoLog.e(LOG_TAG, "generate report security token packet", e);
        }
        return monetProto;
    }
}
