/*
 * Stand-in backend: random chat. Over the V2 service (RCHAT_SESSION) a user lists the topics,
 * asks for a partner in a topic and ends a session. A user who asks waits until another asks in
 * the same topic; of those waiting, the one sharing the most profile interests is taken. Both then
 * get RCHAT_SESSION_NOTIFY "created" with the other's id, and the other gets "ended" when one ends
 * it. A session lasts DURATION seconds. The talk itself goes over the random chat socket service
 * (31): messages, typing, read reports and acknowledgements of a live session are passed to the
 * peer with the sender's id in place of the peer's.
 */
package backend;

import com.fentario.proto.rchat_session.CMD;
import com.fentario.proto.rchat_session.RChatSessionReq;
import com.fentario.proto.rchat_session.RChatSessionResp;
import com.fentario.proto.rchat_session.ReqEndSession;
import com.fentario.proto.rchat_session.ReqFindSession;
import com.fentario.proto.rchat_session.RespEndSession;
import com.fentario.proto.rchat_session.RespFindSession;
import com.fentario.proto.rchat_session.RespListTopics;
import com.fentario.proto.rchat_session.Topic;
import com.fentario.proto.rchat_session_notify.NotifySessionCreated;
import com.fentario.proto.rchat_session_notify.NotifySessionEnded;
import com.fentario.proto.rchat_session_notify.RChatSessionNotification;
import com.squareup.wire.Message;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.V2Service.Call;
import backend.V2Service.Unsupported;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;

final class RandomChat implements Monet.Service {
    static final String NAME = com.fentario.proto.rchat_session.SERVICE_NAME.RCHAT_SESSION.name();
    static final String NOTIFY = com.fentario.proto.rchat_session_notify.SERVICE_NAME.RCHAT_SESSION_NOTIFY.name();
    /** The app's R.integer.RandomchatServiceID. */
    static final int SERVICE_ID = 31;
    /** How long a session lasts, in seconds. */
    static final int DURATION = 600;
    private static final int NO_TOPIC = 1;
    /** End reason given when the time is up. */
    private static final int TIME_UP = 2;

    /** Socket service actions. */
    private static final int ACT_MESSAGE = 1;
    private static final int ACT_NO_ACK = 2;
    private static final int ACT_STATUS = 11;
    private static final int ACT_ACK = 12;
    private static final int ACT_WATCH = 21;
    private static final int ACT_PRESENCE = 22;
    private static final int ACK_SENT = 0;
    private static final int DELIVERED = 1;

    /** Topics: id, English name, Arabic name, English greeting, Arabic greeting. */
    private static final Object[][] TOPICS = {
            {1, "Just chat", "دردشة", "Say hello!", "قل مرحبا!"},
            {2, "Sports", "رياضة", "Who is your team?", "ما هو فريقك؟"},
            {3, "Music", "موسيقى", "What are you listening to?", "ماذا تسمع؟"},
            {4, "Games", "ألعاب", "What do you play?", "ماذا تلعب؟"},
    };

    private static final class Waiting {
        final int topic;
        final double lat;
        final double lon;

        Waiting(int topic, double lat, double lon) {
            this.topic = topic;
            this.lat = lat;
            this.lon = lon;
        }
    }

    private static final class Session {
        final long id;
        final int topic;
        final int a;
        final int b;
        final long created = System.currentTimeMillis();

        Session(long id, int topic, int a, int b) {
            this.id = id;
            this.topic = topic;
            this.a = a;
            this.b = b;
        }

        int peer(int uid) {
            return uid == a ? b : uid == b ? a : 0;
        }

        boolean over() {
            return System.currentTimeMillis() - created > DURATION * 1000L;
        }
    }

    private final Store store;
    private final Monet monet;
    private final Map<Integer, Waiting> waiting = new LinkedHashMap<>();
    private final Map<Long, Session> sessions = new HashMap<>();
    private long lastSessionId = System.currentTimeMillis();

    RandomChat(Store store, Monet monet) {
        this.store = store;
        this.monet = monet;
    }

    // ---- RCHAT_SESSION

    synchronized Message handle(Call call, int cmd, byte[] bytes) throws Exception {
        RChatSessionReq req = V2Service.WIRE.parseFrom(bytes, RChatSessionReq.class);
        RChatSessionResp.Builder resp = new RChatSessionResp.Builder().err_no(0).err_msg("");
        int me = call.userId;
        switch (PublicGroups.cmd(CMD.values(), NAME, cmd)) {
            case LIST_TOPICS: {
                boolean arabic = req.reqListTopics != null && "ar".equalsIgnoreCase(req.reqListTopics.lang);
                List<Topic> topics = new ArrayList<>();
                for (Object[] t : TOPICS) {
                    topics.add(new Topic.Builder().topicId((Integer) t[0]).name((String) t[arabic ? 2 : 1])
                            .greetingMsg((String) t[arabic ? 4 : 3]).userCount(users((Integer) t[0])).coverUrl("")
                            .iconUrl("").build());
                }
                return resp.respListTopics(new RespListTopics.Builder().topics(topics).build()).build();
            }
            case FIND_SESSION: {
                ReqFindSession find = req.reqFindSession;
                if (find == null || find.topicId == null || !isTopic(find.topicId)) {
                    return resp.err_no(NO_TOPIC).err_msg("no such topic").build();
                }
                waiting.remove(me);
                for (Session s : new ArrayList<>(sessions.values())) {
                    if (s.peer(me) != 0) {
                        end(call, s, me, 0);
                    }
                }
                Waiting mine = new Waiting(find.topicId, value(find.latitude), value(find.longitude));
                int partner = partner(me, mine.topic);
                if (partner == 0) {
                    waiting.put(me, mine);
                } else {
                    Waiting theirs = waiting.remove(partner);
                    Session s = new Session(++lastSessionId, mine.topic, partner, me);
                    sessions.put(s.id, s);
                    created(call, s, me, partner, theirs);
                    created(call, s, partner, me, mine);
                }
                return resp.respFindSession(new RespFindSession.Builder().build()).build();
            }
            case END_SESSION: {
                ReqEndSession end = req.reqEndSession;
                waiting.remove(me);
                Session s = end == null || end.sessionId == null ? null : sessions.get(end.sessionId);
                if (s != null && s.peer(me) != 0) {
                    end(call, s, me, end.reason == null ? 0 : end.reason);
                }
                return resp.respEndSession(new RespEndSession.Builder().build()).build();
            }
            default:
                throw new Unsupported(NAME, cmd);
        }
    }

    private static boolean isTopic(int topic) {
        for (Object[] t : TOPICS) {
            if (t[0].equals(topic)) {
                return true;
            }
        }
        return false;
    }

    /** Users waiting or talking in the topic. */
    private int users(int topic) {
        int count = 0;
        for (Waiting w : waiting.values()) {
            count += w.topic == topic ? 1 : 0;
        }
        for (Session s : sessions.values()) {
            count += s.topic == topic ? 2 : 0;
        }
        return count;
    }

    /** The logged-in user waiting in the topic who shares the most interests with the user; 0 if none. */
    private int partner(int me, int topic) {
        Set<String> mine = interests(me);
        int best = 0;
        int bestShared = -1;
        for (Map.Entry<Integer, Waiting> e : waiting.entrySet()) {
            int uid = e.getKey();
            if (uid == me || e.getValue().topic != topic || !monet.isOnline(uid)) {
                continue;
            }
            Set<String> shared = interests(uid);
            shared.retainAll(mine);
            if (shared.size() > bestShared) {
                best = uid;
                bestShared = shared.size();
            }
        }
        return best;
    }

    private Set<String> interests(int uid) {
        Set<String> set = new HashSet<>();
        User user = store.user(uid);
        if (user != null) {
            synchronized (store) {
                JSONArray interests = user.interests;
                for (int i = 0; i < interests.length(); i++) {
                    set.add(interests.optString(i).trim().toLowerCase());
                }
            }
        }
        return set;
    }

    private static void created(Call call, Session s, int to, int other, Waiting where) {
        NotifySessionCreated created = new NotifySessionCreated.Builder().sessionId(s.id).topicId(s.topic).userId(other)
                .creationTime(s.created).durationInSeconds(DURATION).latitude(where.lat).longitude(where.lon).build();
        call.push(to, NOTIFY, com.fentario.proto.rchat_session_notify.CMD.NOTIFY_SESSION_CREATED.getValue(),
                new RChatSessionNotification.Builder().notifySessionCreated(created).build());
    }

    /** Ends the session; its other party hears why and from whom. */
    private void end(Call call, Session s, int by, int reason) {
        sessions.remove(s.id);
        NotifySessionEnded ended = new NotifySessionEnded.Builder().sessionId(s.id).reason(reason).userId(by).build();
        call.push(s.peer(by), NOTIFY, com.fentario.proto.rchat_session_notify.CMD.NOTIFY_SESSION_ENDED.getValue(),
                new RChatSessionNotification.Builder().notifySessionEnded(ended).build());
    }

    private static double value(Double d) {
        return d == null ? 0 : d;
    }

    /** A user who went offline waits no more; their sessions end by time or by END_SESSION. */
    @Override
    public synchronized void onLogout(int userId) {
        waiting.remove(userId);
    }

    // ---- the random chat socket service

    /**
     * Client packets: request id, action, a 0 byte, then the peer first and the session id last.
     * The peer gets the same body with the sender's id in the peer's place.
     */
    @Override
    public void onPacket(Monet.Conn conn, MonetPacket packet) throws Exception {
        int me = conn.userId();
        BytesReader in = new BytesReader(packet.payload);
        int reqId = in.readInt();
        int action = in.readByte();
        in.readByte();
        int peer = in.readInt();
        byte[] rest = in.readBytes(in.available());
        if (action == ACT_WATCH) {
            BytesWriter presence = new BytesWriter();
            presence.writeInt(peer);
            presence.writeByte(monet.isOnline(peer) ? 1 : 0);
            presence.writeLong(0);
            presence.writeByte(0);
            conn.send(Social.packet(SERVICE_ID, 0, ACT_PRESENCE, presence.toByteArray()));
            return;
        }
        if (rest.length < 8 || !live(me, peer, new BytesReader(rest, rest.length - 8, 8).readLong())) {
            return;
        }
        switch (action) {
            case ACT_MESSAGE:
                // acknowledged once it reached the peer; otherwise the app marks it failed
                if (monet.send(peer, Social.packet(SERVICE_ID, 0, ACT_MESSAGE, Social.body(me, rest)))) {
                    BytesReader message = new BytesReader(rest);
                    BytesWriter ack = new BytesWriter();
                    ack.writeInt(peer);
                    ack.writeLong(message.readLong());
                    ack.writeByte(ACK_SENT);
                    ack.write(rest, rest.length - 8, 8);
                    conn.send(Social.packet(SERVICE_ID, reqId, ACT_ACK, ack.toByteArray()));
                }
                break;
            case ACT_NO_ACK:
            case ACT_STATUS:
                // typing and recording; read reports (message id, status read, time)
                monet.send(peer, Social.packet(SERVICE_ID, 0, action, Social.body(me, rest)));
                break;
            case ACT_ACK: {
                // the receiver got the message: its sender sees it delivered
                BytesReader ack = new BytesReader(rest);
                long msgId = ack.readLong();
                if (ack.readByte() == ACK_SENT) {
                    BytesWriter status = new BytesWriter();
                    status.writeInt(me);
                    status.writeLong(msgId);
                    status.writeByte(DELIVERED);
                    status.writeInt((int) (System.currentTimeMillis() / 1000));
                    status.write(rest, rest.length - 8, 8);
                    monet.send(peer, Social.packet(SERVICE_ID, 0, ACT_STATUS, status.toByteArray()));
                }
                break;
            }
            default:
                break;
        }
    }

    /** Whether the session joins the two users and its time is not up; ends it when it is. */
    private boolean live(int me, int peer, long sessionId) {
        Call call = new Call(me);
        synchronized (this) {
            Session s = sessions.get(sessionId);
            if (s == null || s.peer(me) != peer || peer == 0) {
                return false;
            }
            if (!s.over()) {
                return true;
            }
            end(call, s, me, TIME_UP);
            call.push(me, NOTIFY, com.fentario.proto.rchat_session_notify.CMD.NOTIFY_SESSION_ENDED.getValue(),
                    new RChatSessionNotification.Builder().notifySessionEnded(new NotifySessionEnded.Builder()
                            .sessionId(s.id).reason(TIME_UP).userId(peer).build()).build());
        }
        call.sendTo(monet);
        return false;
    }
}
