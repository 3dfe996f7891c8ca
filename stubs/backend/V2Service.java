/*
 * Stand-in backend: the V2 socket service (msgType 7), protobuf messages of the app's
 * com.fentario.proto classes. A packet is int32 head length, int32 body length, the MoHead, then
 * the service's request envelope; MoHead.name picks the service and MoHead.cmd the call. The reply
 * echoes seq, name and cmd and always sets errno (0 once the call was understood; the envelope's
 * err_no then tells how it went). Pushes (GROUP_NOTIFY_MSG, RCHAT_SESSION_NOTIFY) use the same
 * layout with seq 0; they are sent after the call's answer, with no lock held.
 */
package backend;

import com.fentario.proto.head.MoHead;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;

final class V2Service implements Monet.Service {
    /** The app's R.integer.V2SvcID. */
    static final int SERVICE_ID = 7;
    /** Head errno: the request could not be read. */
    static final int ERRNO_BAD_REQUEST = 1;
    /** Head errno: no such service or call. */
    static final int ERRNO_UNSUPPORTED = 2;

    static final Wire WIRE = new Wire();

    /** One call of a service: reads the request envelope, answers the response envelope. */
    interface Handler {
        Message handle(Call call, int cmd, byte[] request) throws Exception;
    }

    /** A call the service does not know; the answer's head errno says so. */
    static final class Unsupported extends Exception {
        Unsupported(String name, int cmd) {
            super(name + " cmd " + cmd);
        }
    }

    /** The caller, and the pushes the call leads to. */
    static final class Call {
        final int userId;
        private final List<Integer> receivers = new ArrayList<>();
        private final List<MonetPacket> pushes = new ArrayList<>();

        Call(int userId) {
            this.userId = userId;
        }

        /** Queues a push to a user; sent once the call's answer is out. */
        void push(int userId, String name, int cmd, Message body) {
            MoHead head = new MoHead.Builder().seq(0).ver(0).name(name).cmd(cmd).uid(userId).errno(0).build();
            receivers.add(userId);
            pushes.add(packet(head, body));
        }

        void sendTo(Monet monet) {
            for (int i = 0; i < pushes.size(); i++) {
                monet.send(receivers.get(i), pushes.get(i));
            }
        }
    }

    private final Monet monet;
    private final Map<String, Handler> services = new HashMap<>();
    private final RandomChat random;

    V2Service(Store store, Monet monet) {
        this.monet = monet;
        PublicGroups groups = new PublicGroups(store);
        services.put(PublicGroups.INFO, groups::info);
        services.put(PublicGroups.MEMBER, groups::member);
        services.put(PublicGroups.MSG, groups::msg);
        services.put(PublicGroups.NOTIFY_CENTER, groups::notifyCenter);
        services.put(Gallery.NAME, groups.gallery::handle);
        random = new RandomChat(store, monet);
        services.put(RandomChat.NAME, random::handle);
    }

    /** This service, and the random chat socket service its random chat talks over. */
    void register(Monet monet) {
        monet.register(SERVICE_ID, this);
        monet.register(RandomChat.SERVICE_ID, random);
    }

    @Override
    public void onPacket(Monet.Conn conn, MonetPacket packet) throws Exception {
        BytesReader in = new BytesReader(packet.payload);
        int headLength = in.readInt();
        int bodyLength = in.readInt();
        MoHead head = WIRE.parseFrom(in.readBytes(headLength), MoHead.class);
        // the app's reader gives null for no bytes: an empty envelope
        byte[] request = bodyLength == 0 ? new byte[0] : in.readBytes(bodyLength);
        Call call = new Call(conn.userId());
        int cmd = head.cmd == null ? 0 : head.cmd;
        Handler handler = services.get(head.name);
        Message answer = null;
        int errno = 0;
        try {
            if (handler == null) {
                throw new Unsupported(head.name, cmd);
            }
            answer = handler.handle(call, cmd, request);
        } catch (Unsupported e) {
            errno = ERRNO_UNSUPPORTED;
        } catch (Exception e) {
            errno = ERRNO_BAD_REQUEST;
        }
        MoHead reply = new MoHead.Builder().seq(head.seq).ver(head.ver).name(head.name).cmd(cmd).uid(call.userId)
                .errno(errno).build();
        conn.send(packet(reply, errno == 0 ? answer : null));
        if (errno == 0) {
            call.sendTo(monet);
        }
    }

    /** The V2 layout: both lengths, the head, the body (none for a failed call). */
    static MonetPacket packet(MoHead head, Message body) {
        byte[] headBytes = head.toByteArray();
        byte[] bodyBytes = body == null ? new byte[0] : body.toByteArray();
        BytesWriter writer = new BytesWriter();
        writer.writeInt(headBytes.length);
        writer.writeInt(bodyBytes.length);
        writer.write(headBytes, 0, headBytes.length);
        writer.write(bodyBytes, 0, bodyBytes.length);
        MonetPacket packet = new MonetPacket(0);
        packet.msgType = SERVICE_ID;
        packet.payload = writer.toByteArray();
        return packet;
    }
}
