package fentario.mchatcore.ui.activity;

import com.fentario.proto.head.MoHead;
import com.fentario.proto.rchat_session.RChatSessionReq;
import com.fentario.proto.rchat_session.RChatSessionResp;
import com.fentario.proto.rchat_session.ReqFindSession;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import org.json.JSONObject;

import com.fentario.proto.group.gallery.Media;
import com.fentario.proto.group.gallery.ReqGetLatestMedia;
import com.fentario.proto.group.gallery.ReqGroupGallery;
import com.fentario.proto.group.gallery.RespGroupGallery;
import com.fentario.proto.group.info.GroupInfo;
import com.fentario.proto.group.info.IdInfo;
import com.fentario.proto.group.info.ReqCreateGroup;
import com.fentario.proto.group.info.ReqGetGroupMulti;
import com.fentario.proto.group.info.ReqSearchGroup;
import com.fentario.proto.group.info.ReqGroupInfo;
import com.fentario.proto.group.info.RespGroupInfo;
import com.fentario.proto.group.member.MemberFlag;
import com.fentario.proto.group.member.ReqAddMember;
import com.fentario.proto.group.member.ReqGetGroupUserFlag;
import com.fentario.proto.group.member.ReqGroupMember;
import com.fentario.proto.group.member.RespGroupMember;
import com.fentario.proto.group.msg.MsgBody;
import com.fentario.proto.group.msg.MsgInfo;
import com.fentario.proto.group.msg.ReqGetMsg;
import com.fentario.proto.group.msg.ReqGroupMsg;
import com.fentario.proto.group.msg.ReqSendMsg;
import com.fentario.proto.group.msg.RespGroupMsg;
import com.fentario.proto.group.notify.center.JoinGroupRequest;
import com.fentario.proto.group.notify.center.ReqAcceptRequest;
import com.fentario.proto.group.notify.center.ReqGetRequests;
import com.fentario.proto.group.notify.center.ReqNotifyCenter;
import com.fentario.proto.group.notify.center.ReqSendRequest;
import com.fentario.proto.group.notify.center.Request;
import com.fentario.proto.group.notify.center.RespNotifyCenter;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.StreamReader;
import fentario.mchatcore.util.tlv.StreamWriter;

import static org.junit.Assert.assertEquals;

/**
 * A second user on their own socket, calling the V2 (protobuf) service of the backend stand-in as
 * the app's V2 tasks do: int32 head length, int32 body length, the MoHead, the request. Pushes
 * (seq 0) read while waiting for an answer are kept.
 */
final class V2Peer implements AutoCloseable {
    static final Wire WIRE = new Wire();

    final int userId;
    private final Socket socket;
    private int seq = 70000;
    /** Pushes heard so far: head name, cmd, body. */
    final List<Object[]> pushes = new ArrayList<>();

    V2Peer(JSONObject user) throws Exception {
        userId = user.getInt("userId");
        socket = unchecked(() -> ChatUsers.peer(user));
    }

    interface Io<T> {
        T run() throws Throwable;
    }

    /** Runs the socket work; what it throws, as an Exception. */
    static <T> T unchecked(Io<T> work) throws Exception {
        try {
            return work.run();
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    /** Sends the request to the service's call and returns the answer's body as the reply type. */
    <T extends Message> T call(String service, int cmd, Message request, Class<T> reply) throws Exception {
        int mySeq = ++seq;
        byte[] head = new MoHead.Builder().seq(mySeq).ver(0).name(service).cmd(cmd).uid(userId).client_ip("127.0.0.1").build().toByteArray();
        byte[] body = request.toByteArray();
        BytesWriter out = new BytesWriter();
        out.writeInt(head.length);
        out.writeInt(body.length);
        out.write(head);
        out.write(body);
        MonetPacket packet = new MonetPacket(mySeq);
        packet.msgType = Configs.GetV2SvcID();
        packet.payload = out.toByteArray();
        unchecked(() -> {
            new StreamWriter(socket.getOutputStream()).writePacket(packet);
            return null;
        });
        while (true) {
            Object[] heard = read();
            if (((MoHead) heard[0]).seq == mySeq) {
                return WIRE.parseFrom((byte[]) heard[1], reply);
            }
            pushes.add(new Object[]{((MoHead) heard[0]).name, ((MoHead) heard[0]).cmd, heard[1]});
        }
    }

    /** Creates a public group of the topic; its id. */
    int createGroup(String name, String desc, int topic) throws Exception {
        RespGroupInfo answer = call("GROUP_INFO", com.fentario.proto.group.info.CMD.CMD_CREATE_GROUP.getValue(), new ReqGroupInfo.Builder()
                .req_create_group(new ReqCreateGroup.Builder().name(name).desc(desc).icon("").type(topic).build()).build(), RespGroupInfo.class);
        return answer.resp_create_group.group_id;
    }

    /** The ids of the groups the text finds. */
    List<Integer> search(String text) throws Exception {
        return call("GROUP_INFO", com.fentario.proto.group.info.CMD.CMD_SEARCH_GROUP.getValue(), new ReqGroupInfo.Builder()
                .req_search_group(new ReqSearchGroup.Builder().text(text).start(0).limit(10).build()).build(), RespGroupInfo.class).resp_search_group.group_ids;
    }

    GroupInfo group(int groupId) throws Exception {
        return call("GROUP_INFO", com.fentario.proto.group.info.CMD.CMD_GET_GROUP_MULTI.getValue(), new ReqGroupInfo.Builder()
                .req_get_group_multi(new ReqGetGroupMulti.Builder().group_ids(Collections.singletonList(new IdInfo.Builder().group_id(groupId).build()))
                        .build()).build(), RespGroupInfo.class).resp_get_group_multi.group_info.get(0);
    }

    /** The owner adds the user to the group. */
    void add(int groupId, int uid) throws Exception {
        RespGroupMember answer = call("GROUP_MEMBER", com.fentario.proto.group.member.CMD.CMD_ADD_MEMBER.getValue(), new ReqGroupMember.Builder()
                .req_add_member(new ReqAddMember.Builder().group_id(groupId).uids(Collections.singletonList(uid)).build()).build(), RespGroupMember.class);
        assertEquals(0, (int) answer.err_no);
    }

    /** Whether the member receives the group's messages or muted it. */
    MemberFlag flag(int groupId, int uid) throws Exception {
        return call("GROUP_MEMBER", com.fentario.proto.group.member.CMD.CMD_GET_GROUP_USER_FLAG.getValue(), new ReqGroupMember.Builder()
                .req_get_group_user_flag(new ReqGetGroupUserFlag.Builder().group_id(groupId).user_id(Collections.singletonList(uid)).build()).build(),
                RespGroupMember.class).resp_get_group_user_flag.group_user_flag.get(0).flag;
    }

    /** The group's gallery, newest first. */
    List<Media> gallery(int groupId) throws Exception {
        return call("GROUP_GALLERY", com.fentario.proto.group.gallery.CMD.CMD_GET_LATEST_MEDIA.getValue(), new ReqGroupGallery.Builder()
                .req_get_latest_media(new ReqGetLatestMedia.Builder().group_id(groupId).limit(20).start("").build()).build(),
                RespGroupGallery.class).resp_get_latest_media.media;
    }

    /** Join requests waiting for this owner. */
    List<Request> requests() throws Exception {
        return call("GROUP_NOTIFY_CENTER", com.fentario.proto.group.notify.center.CMD.CMD_GET_REQUESTS.getValue(), new ReqNotifyCenter.Builder()
                .req_get_requests(new ReqGetRequests.Builder().start(0L).limit(50).build()).build(), RespNotifyCenter.class).resp_get_requests.request;
    }

    void ask(int groupId, String message) throws Exception {
        RespNotifyCenter answer = call("GROUP_NOTIFY_CENTER", com.fentario.proto.group.notify.center.CMD.CMD_SEND_REQUEST.getValue(), new ReqNotifyCenter.Builder()
                .req_send_request(new ReqSendRequest.Builder().request_type(0).join_group_request(
                        new JoinGroupRequest.Builder().group_id(groupId).message(message).build()).build()).build(), RespNotifyCenter.class);
        assertEquals(0, (int) answer.err_no);
    }

    void accept(String requestId) throws Exception {
        RespNotifyCenter answer = call("GROUP_NOTIFY_CENTER", com.fentario.proto.group.notify.center.CMD.CMD_ACCEPT_REQUEST.getValue(), new ReqNotifyCenter.Builder()
                .req_accept_request(new ReqAcceptRequest.Builder().req_id(requestId).build()).build(), RespNotifyCenter.class);
        assertEquals(0, (int) answer.err_no);
    }

    /** Sends a message with the body to the group. */
    void send(int groupId, MsgBody body) throws Exception {
        RespGroupMsg answer = call("GROUP_MSG", com.fentario.proto.group.msg.CMD.CMD_SEND_MSG.getValue(), new ReqGroupMsg.Builder()
                .req_send_msg(new ReqSendMsg.Builder().sender(userId).group_id(groupId).msg_id(System.nanoTime())
                        .timestamp(System.currentTimeMillis() / 1000).msg_body(body).build()).build(), RespGroupMsg.class);
        assertEquals(0, (int) answer.err_no);
    }

    /** The group's messages this member may read, oldest first. */
    List<MsgInfo> messages(int groupId) throws Exception {
        return call("GROUP_MSG", com.fentario.proto.group.msg.CMD.CMD_GET_MSG.getValue(), new ReqGroupMsg.Builder()
                .req_get_msg(new ReqGetMsg.Builder().group_id(groupId).seq(0L).count(50).is_reversed(false).build()).build(), RespGroupMsg.class).resp_get_msg.msg_info;
    }

    /** The next push of the service and cmd, reading the socket until it comes. */
    <T extends Message> T push(String service, int cmd, Class<T> type) throws Exception {
        for (int i = 0; ; i++) {
            Object[] heard;
            if (i < pushes.size()) {
                heard = pushes.get(i);
            } else {
                Object[] read = read();
                heard = new Object[]{((MoHead) read[0]).name, ((MoHead) read[0]).cmd, read[1]};
                pushes.add(heard);
            }
            if (service.equals(heard[0]) && cmd == (Integer) heard[1]) {
                pushes.remove(heard);
                return WIRE.parseFrom((byte[]) heard[2], type);
            }
        }
    }

    /** Asks random chat for a partner in the topic. */
    void findPartner(int topic) throws Exception {
        RChatSessionResp answer = call("RCHAT_SESSION", com.fentario.proto.rchat_session.CMD.FIND_SESSION.getValue(), new RChatSessionReq.Builder()
                .reqFindSession(new ReqFindSession.Builder().topicId(topic).latitude(0.0).longitude(0.0).build()).build(), RChatSessionResp.class);
        assertEquals(0, (int) answer.err_no);
    }

    /** Sends a packet of the socket service: request id 0, the action, a 0 byte, the body. */
    void send(int service, int action, byte[] body) throws Exception {
        BytesWriter out = new BytesWriter();
        out.writeInt(0);
        out.writeByte(action);
        out.writeByte(0);
        out.write(body);
        MonetPacket packet = new MonetPacket(0);
        packet.msgType = service;
        packet.payload = out.toByteArray();
        unchecked(() -> {
            new StreamWriter(socket.getOutputStream()).writePacket(packet);
            return null;
        });
    }

    /** The body of the next packet of the socket service with the action; V2 pushes read meanwhile are kept. */
    BytesReader next(int service, int action) throws Exception {
        while (true) {
            MonetPacket packet = readPacket();
            BytesReader body = new BytesReader(packet.payload);
            if (packet.msgType == Configs.GetV2SvcID()) {
                Object[] heard = v2(body);
                pushes.add(new Object[]{((MoHead) heard[0]).name, ((MoHead) heard[0]).cmd, heard[1]});
            } else if (packet.msgType == service) {
                body.readInt();
                int act = body.readByte();
                body.readByte();
                if (act == action) {
                    return body;
                }
            }
        }
    }

    private MonetPacket readPacket() throws Exception {
        StreamReader in = new StreamReader(socket.getInputStream());
        return unchecked(() -> in.readPacket(null));
    }

    private static Object[] v2(BytesReader body) throws Exception {
        int headLength = body.readInt();
        int bodyLength = body.readInt();
        MoHead head = WIRE.parseFrom(body.readBytes(headLength), MoHead.class);
        return new Object[]{head, body.readBytes(bodyLength)};
    }

    /** Reads until a V2 packet: its head and body. */
    private Object[] read() throws Exception {
        while (true) {
            MonetPacket packet = readPacket();
            if (packet.msgType != Configs.GetV2SvcID()) {
                continue;
            }
            return v2(new BytesReader(packet.payload));
        }
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
