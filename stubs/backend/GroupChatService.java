/*
 * Stand-in backend: the group chat socket service (124). A member's message (act 1) is acked to
 * the sender (act 11) and kept for every other member until each acknowledges it (act 11); invite
 * (act 6) and quit (act 7) answer with their result, and the members hear of them (Groups).
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;

final class GroupChatService implements Monet.Service {
    private static final int ACT_INVITE = 6;
    private static final int ACT_QUIT = 7;

    private final Social social;

    GroupChatService(Social social) {
        this.social = social;
    }

    void register(Monet monet) {
        monet.register(Social.GROUP_CHAT, this);
    }

    @Override
    public void onPacket(Monet.Conn conn, MonetPacket packet) throws Exception {
        int me = conn.userId();
        BytesReader in = new BytesReader(packet.payload);
        int reqId = in.readInt();
        int action = in.readByte();
        switch (action) {
            case Groups.ACT_MESSAGE:
                message(conn, me, reqId, in, packet.payload);
                break;
            case ACT_INVITE: {
                long groupId = in.readLong();
                List<Integer> ids = new ArrayList<>();
                for (int n = in.readByte(); n > 0; n--) {
                    ids.add(in.readInt());
                }
                List<Integer> failed = new ArrayList<>();
                int result = social.groups.invite(me, groupId, ids, failed);
                BytesWriter body = new BytesWriter();
                body.writeByte(result);
                body.writeByte(failed.size());
                for (int id : failed) {
                    body.writeInt(id);
                }
                conn.send(Social.packet(Social.GROUP_CHAT, reqId, ACT_INVITE, body.toByteArray()));
                break;
            }
            case ACT_QUIT: {
                int result = social.groups.quit(me, in.readLong());
                conn.send(Social.packet(Social.GROUP_CHAT, reqId, ACT_QUIT, new byte[]{(byte) result}));
                break;
            }
            case Groups.ACT_ACK: {
                long groupId = in.readLong();
                long msgId = in.readLong();
                int sender = in.readInt();
                social.acked(me, Groups.key(groupId, msgId, sender));
                break;
            }
            default:
                break;
        }
    }

    /**
     * group id, message id, type, fields (TLV group). A message to a group the sender is not in
     * gets no ack, so it fails on the sender's side.
     */
    private void message(Monet.Conn conn, int me, int reqId, BytesReader in, byte[] payload) throws Exception {
        int start = in.position();
        long groupId = in.readLong();
        long msgId = in.readLong();
        in.readByte();
        Social.skipFields(in);
        if (!social.groups.isMember(groupId, me)) {
            return;
        }
        byte[] message = Arrays.copyOfRange(payload, start, in.position());
        social.videos.seen(message, 16);
        BytesWriter ack = new BytesWriter();
        ack.writeLong(groupId);
        ack.writeLong(msgId);
        ack.writeInt(me);
        ack.writeByte(0);
        conn.send(Social.packet(Social.GROUP_CHAT, reqId, Groups.ACT_ACK, ack.toByteArray()));

        MonetPacket delivery = Social.packet(Social.GROUP_CHAT, 0, Groups.ACT_MESSAGE, Social.body(me, message));
        for (int member : social.groups.members(groupId)) {
            if (member != me && !social.blocks(member, me)) {
                social.post(member, Groups.key(groupId, msgId, me), delivery);
            }
        }
        social.active(me);
    }
}
