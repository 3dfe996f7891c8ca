/*
 * Stand-in backend: the MoChat socket service (14). A message (act 1) or broadcast (act 4) is
 * kept for each receiver and sent to them at once when they are logged in, and again when they
 * start pushing (act 3), until they acknowledge it (act 12). The sender gets the server's ack
 * (act 12), then the delivered and read statuses (act 11) as the receiver acknowledges and reads
 * it. Typing and recording (act 2) go to a logged-in peer only. Presence (act 22) reaches the
 * users who have the user as a friend and those watching them (act 21) when the user sets their
 * status (act 5) or logs out.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ParseException;

final class MoChatService implements Monet.Service {
    private static final int ACT_MESSAGE = 1;
    private static final int ACT_NO_ACK = 2;
    private static final int ACT_START_PUSHING = 3;
    private static final int ACT_BROADCAST = 4;
    private static final int ACT_SET_STATUS = 5;
    private static final int ACT_STATUS = 11;
    private static final int ACT_ACK = 12;
    private static final int ACT_WATCH = 21;
    private static final int ACT_PRESENCE = 22;
    /** Ack kinds: sent (server to sender) or received (receiver), receipt without delivery status. */
    private static final int ACK_SENT = 0;
    private static final int ACK_NO_DELIVERY = 3;
    /** Message statuses (act 11). */
    private static final int DELIVERED = 1;
    private static final int READ = 2;
    /** Sent-ack flag: the receiver wants a friend request first. */
    private static final int FLAG_NEEDS_REQUEST = 1;

    private final Social social;

    MoChatService(Social social) {
        this.social = social;
    }

    void register(Monet monet) {
        monet.register(Social.MOCHAT, this);
    }

    @Override
    public void onPacket(Monet.Conn conn, MonetPacket packet) throws Exception {
        int me = conn.userId();
        BytesReader in = new BytesReader(packet.payload);
        int reqId = in.readInt();
        int action = in.readByte();
        in.readByte();
        switch (action) {
            case ACT_MESSAGE: {
                int peer = in.readInt();
                byte[] message = message(in, packet.payload);
                social.videos.seen(message, 8);
                int flags = deliver(me, peer, message);
                ack(conn, reqId, peer, message, ACK_SENT, flags);
                break;
            }
            case ACT_BROADCAST: {
                List<Integer> peers = new ArrayList<>();
                for (int n = in.readByte(); n > 0; n--) {
                    peers.add(in.readInt());
                }
                byte[] message = message(in, packet.payload);
                social.videos.seen(message, 8);
                for (int peer : peers) {
                    deliver(me, peer, message);
                }
                ack(conn, reqId, peers.isEmpty() ? 0 : peers.get(0), message, ACK_SENT, 0);
                break;
            }
            case ACT_NO_ACK: {
                // typing or recording: peer, then time, type and fields, passed on as from me
                int peer = in.readInt();
                byte[] rest = in.readBytes(in.available());
                if (!social.blocks(peer, me) && rest != null) {
                    social.monet.send(peer, Social.packet(Social.MOCHAT, 0, ACT_NO_ACK, Social.body(me, rest)));
                }
                break;
            }
            case ACT_START_PUSHING:
                social.flush(me);
                conn.send(Social.packet(Social.MOCHAT, reqId, ACT_START_PUSHING, new byte[0]));
                break;
            case ACT_SET_STATUS:
                social.setAway(me, in.readByte() == 0);
                presence(me);
                break;
            case ACT_STATUS: {
                // read report: the sender of the message, its id, status read, time in seconds
                int sender = in.readInt();
                long msgId = in.readLong();
                int status = in.readByte();
                int time = in.readInt();
                if (status == READ) {
                    status(me, sender, msgId, READ, time);
                    BytesWriter body = new BytesWriter();
                    body.writeInt(sender);
                    body.writeLong(msgId);
                    body.writeByte(READ);
                    conn.send(Social.packet(Social.MOCHAT, reqId, ACT_ACK, body.toByteArray()));
                }
                break;
            }
            case ACT_ACK: {
                int who = in.readInt();
                long msgId = in.readLong();
                int what = in.readByte();
                if (what == ACK_SENT || what == ACK_NO_DELIVERY) {
                    // the receiver got the message from who
                    if (social.acked(me, messageKey(who, msgId)) && what == ACK_SENT) {
                        status(me, who, msgId, DELIVERED, (int) (System.currentTimeMillis() / 1000));
                    }
                } else {
                    // the sender got who's delivered or read status
                    social.acked(me, statusKey(who, msgId, what));
                }
                break;
            }
            case ACT_WATCH: {
                int peer = in.readInt();
                boolean on = in.readByte() != 0;
                social.watch(me, peer, on);
                if (on && !social.blocks(peer, me)) {
                    conn.send(presencePacket(peer));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onLogout(int userId) {
        social.loggedOut(userId);
        presence(userId);
    }

    /** The message after the peer: id, type and fields (a TLV group), without the flags byte. */
    private static byte[] message(BytesReader in, byte[] payload) throws ParseException {
        int start = in.position();
        in.readLong();
        in.readByte();
        Social.skipFields(in);
        return Arrays.copyOfRange(payload, start, in.position());
    }

    private static long msgId(byte[] message) {
        long id = 0;
        for (int i = 0; i < 8; i++) {
            id = id << 8 | (message[i] & 0xff);
        }
        return id;
    }

    /**
     * Keeps the message for the peer and sends it if they are logged in; the sent-ack flags (friend
     * request needed when held back). A stranger's message reaches a peer who wants a friend request
     * first once the stranger has sent one (the peer's app offers Add / Block / Report for it). A peer
     * who blocks the sender silently gets nothing.
     */
    private int deliver(int me, int peer, byte[] message) {
        User receiver = social.store.user(peer);
        if (receiver == null || peer == me || social.blocks(peer, me)) {
            return 0;
        }
        if (social.needsRequest(me, receiver) && !social.hasRequest(peer, me)) {
            return FLAG_NEEDS_REQUEST;
        }
        social.post(peer, messageKey(me, msgId(message)), Social.packet(Social.MOCHAT, 0, ACT_MESSAGE, Social.body(me, message)));
        social.active(me);
        return 0;
    }

    /** Send-ack: peer, message id, ack kind, flags. */
    private static void ack(Monet.Conn conn, int reqId, int peer, byte[] message, int what, int flags) {
        BytesWriter body = new BytesWriter();
        body.writeInt(peer);
        body.writeLong(msgId(message));
        body.writeByte(what);
        body.writeByte(flags);
        conn.send(Social.packet(Social.MOCHAT, reqId, ACT_ACK, body.toByteArray()));
    }

    /** Tells the sender that the receiver got or read the message; kept until the sender acks. */
    private void status(int receiver, int sender, long msgId, int status, int time) {
        BytesWriter body = new BytesWriter();
        body.writeInt(receiver);
        body.writeLong(msgId);
        body.writeByte(status);
        body.writeInt(time);
        social.post(sender, statusKey(receiver, msgId, status), Social.packet(Social.MOCHAT, 0, ACT_STATUS, body.toByteArray()));
    }

    private static String messageKey(int sender, long msgId) {
        return "m:" + sender + ":" + msgId;
    }

    private static String statusKey(int receiver, long msgId, int status) {
        return "s:" + receiver + ":" + msgId + ":" + status;
    }

    private void presence(int userId) {
        MonetPacket packet = presencePacket(userId);
        for (int id : social.presenceAudience(userId)) {
            social.monet.send(id, packet);
        }
    }

    /** User, online status, last active time in ms, whether they hide it. */
    private MonetPacket presencePacket(int userId) {
        User user = social.store.user(userId);
        int hiding = 0;
        if (user != null) {
            synchronized (social.store) {
                hiding = user.settings.optInt("hideLastSeen");
            }
        }
        BytesWriter body = new BytesWriter();
        body.writeInt(userId);
        body.writeByte(social.isOnline(userId) ? 1 : 0);
        body.writeLong(hiding == 0 ? social.lastActive(userId) : 0);
        body.writeByte(hiding);
        return Social.packet(Social.MOCHAT, 0, ACT_PRESENCE, body.toByteArray());
    }
}
