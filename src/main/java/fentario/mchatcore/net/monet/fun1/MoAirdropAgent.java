/*
 * Decodes airdrop packets from the server and forwards each event to the AirdropController
 * singleton. processPacket reads a common header (an int request id, then an action byte) and
 * dispatches on the action. Codes 1 and 2 are status replies to the enter requests built by
 * MoAirdropPayload and keep the request id, while codes 4 and 5 are server pushes about other
 * users and ignore it. Each handler reads its own fields from the shared reader, which
 * processPacket closes with finish afterwards.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.ui.airdrop.AirdropController;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class MoAirdropAgent {
    public static final String TAG = "[FriendAirdropAgent]";

    /**
     * Server-push codes continue the numbering of MoAirdropPayload's outgoing actions (1 to 3), so
     * both sets can share one switch without clashing.
     */
    protected static final byte ACT_ON_USER_ENTER_AIRDROP = 4;
    protected static final byte ACT_ON_USER_LEFT_AIRDROP = 5;

    public static void processPacket(MonetPacket monetPacket) {
        if (monetPacket == null || monetPacket.payload == null) {
            return;
        }
        BytesReader reader = null;
        try {
            reader = new BytesReader(monetPacket.payload);
            int reqID = reader.readInt();
            byte action = (byte) reader.readByte();
            // Actions with no case, such as 3, are consumed silently; a ParseException from a
            // short or malformed payload is printed and the packet dropped, and finish still runs
            // in the finally block.
            switch(action) {
                case MoAirdropPayload.ACT_ENTER_AIRDROP_BY_GPS_LOACTION:
                    handleEnterAirdropByGPSLocation(reqID, reader);
                    break;
                case MoAirdropPayload.ACT_ENTER_AIRDROP_BY_CELL_LOCATION:
                    handleEnterAirdropByCellLocation(reqID, reader);
                    break;
                case ACT_ON_USER_ENTER_AIRDROP:
                    handleOnUserEnterAirdrop(reader);
                    break;
                case ACT_ON_USER_LEFT_AIRDROP:
                    handleOnUserLeftAirdrop(reader);
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.finish();
            }
        }
    }

    private static void handleEnterAirdropByGPSLocation(int reqID, BytesReader reader) throws ParseException {
        // The status is a single byte, widened to int before it is passed on together with reqID.
        int responseStatus = reader.readByte();
        if (Configs.IsDebug()) {
            MoLog.i(TAG, "handleCreateDejaResult responseStatus = " + responseStatus);
        }

        AirdropController.getInstance().handleEnterAirdropByGPSLocation(reqID, responseStatus);
    }

    private static void handleEnterAirdropByCellLocation(int reqID, BytesReader reader) throws ParseException {
        int responseStatus = reader.readByte();
        if (Configs.IsDebug()) {
            MoLog.i(TAG, "handleCreateDejaResult responseStatus = " + responseStatus);
        }

        AirdropController.getInstance().handleEnterAirdropByCellLocation(reqID, responseStatus);
    }

    private static void handleOnUserEnterAirdrop(BytesReader reader) throws ParseException {
        // Field order on the wire is int monet id, gender byte, nickname varchar, avatar URL
        // varchar, int distance; reading them out of this order would shift every later field.
        int nMonetId = reader.readInt();
        byte gender = (byte) reader.readByte();
        String nickname = reader.readVarchar();
        String avatarUrl = reader.readVarchar();
        int distance = reader.readInt();

        MonetPeerBuild monetPeerBuild = new MonetPeerBuild(nMonetId);
        monetPeerBuild.setName(nickname);
        monetPeerBuild.setAvatarUrl(avatarUrl);
        monetPeerBuild.setGender(TMonetPeerGender.parseInt(gender));
        monetPeerBuild.setDistance(distance);

        MoLog.d(TAG, "handleOnUserEnterAirdrop monetId = " + nMonetId + "; distance = " + distance);
        AirdropController.getInstance().handleOnUserEnterAirdrop(monetPeerBuild.getMonetPeer2());
    }

    private static void handleOnUserLeftAirdrop(BytesReader reader) throws ParseException {
        int nMonetId = reader.readInt();

        MoLog.d(TAG, "handleOnUserLeftAirdrop monetId = " + nMonetId);
        AirdropController.getInstance().handleOnUserLeftAirdrop(nMonetId);
    }
}
