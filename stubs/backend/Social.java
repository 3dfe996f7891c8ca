/*
 * Stand-in backend: the contacts side of the store, shared by the friends, block, group chat,
 * MoChat and airdrop parts. It keeps the uploaded address books and the registered users found in
 * them, the friends each user added, friend requests, blocks, places for the nearby list, who is
 * online, and the packets that wait for a user's acknowledgement. Methods lock this object (and
 * may take the Store's lock inside it, never the other way round); nothing is sent while it is
 * held.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ParseException;

final class Social {
    /** Service ids (the app's R.integer.*ServiceID). */
    static final int MOCHAT = 14;
    static final int AIRDROP = 15;
    static final int BROWSER = 118;
    static final int GROUP_CHAT = 124;

    /** Friendship bits as the app reads them (TMonetPeerFriendShip), seen from the viewer. */
    static final int PHONE_MINE = 1;
    static final int SOCIAL_MINE = 2;
    static final int PHONE_THEIRS = 4;
    static final int SOCIAL_THEIRS = 8;
    static final int SELF = 16;

    /** Browser service notification (act 31) ids. */
    static final int NOTIFY_PROFILE = 21;
    static final int NOTIFY_FRIEND_REQUEST = 41;
    private static final int ACT_NOTIFICATION = 31;

    /** One user's uploaded address book and the registered users matched in it. */
    private static final class Book {
        final Set<String> raws = new LinkedHashSet<>();
        /** Matched user id to the raw number it was found under. */
        Map<Integer, String> matches = new HashMap<>();
        boolean ready = true;
        /** Counts uploads, so a late match of an older upload is dropped. */
        int version;
        /** How many users were registered when it was matched. */
        int usersSeen;
    }

    /** A friend request waiting for its receiver. */
    static final class Request {
        final int from;
        final String greeting;
        final long ts;

        Request(int from, String greeting, long ts) {
            this.from = from;
            this.greeting = greeting;
            this.ts = ts;
        }
    }

    final Store store;
    final Monet monet;
    final Groups groups;
    /** The YouTube videos shared in chats, for the video search. */
    final VideoSearchApi videos = new VideoSearchApi();

    private final ExecutorService matcher = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "backend-addressbook");
        t.setDaemon(true);
        return t;
    });
    private final Map<Integer, Book> books = new HashMap<>();
    /** The friends each user added (social friends from that user's side). */
    private final Map<Integer, Set<Integer>> added = new HashMap<>();
    /** Receiver to sender to request. */
    private final Map<Integer, Map<Integer, Request>> requests = new HashMap<>();
    private final Map<Integer, Set<Integer>> blocks = new HashMap<>();
    /** Latitude and longitude of users who asked for people nearby. */
    private final Map<Integer, double[]> places = new HashMap<>();
    /** Logged-in users who set their status to offline (app in the background). */
    private final Set<Integer> away = new HashSet<>();
    private final Map<Integer, Long> lastActive = new HashMap<>();
    /** Watched user to the users watching their presence. */
    private final Map<Integer, Set<Integer>> watchers = new HashMap<>();
    /** Packets per user that wait for the user's acknowledgement, by key. */
    private final Map<Integer, LinkedHashMap<String, MonetPacket>> outbox = new HashMap<>();
    private long lastTs;

    Social(Store store, Monet monet) {
        this.store = store;
        this.monet = monet;
        groups = new Groups(this);
    }

    /** A new increasing time stamp in milliseconds. */
    synchronized long nextTs() {
        lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
        return lastTs;
    }

    // ---- address books

    /** Takes an upload (all entries, or added and deleted ones) and matches it in the background. */
    void updateBook(int userId, boolean all, List<String> delete, List<String> add) {
        int version;
        synchronized (this) {
            Book book = books.computeIfAbsent(userId, id -> new Book());
            if (all) {
                book.raws.clear();
            }
            book.raws.removeAll(delete);
            book.raws.addAll(add);
            book.ready = false;
            version = ++book.version;
        }
        matcher.execute(() -> match(userId, version));
    }

    private void match(int userId, int version) {
        List<String> raws;
        synchronized (this) {
            raws = new ArrayList<>(books.get(userId).raws);
        }
        List<User> users = store.users();
        Map<Integer, String> matches = new HashMap<>();
        for (String raw : raws) {
            User user = byPhone(users, raw);
            if (user != null && user.id != userId) {
                matches.put(user.id, raw);
            }
        }
        synchronized (this) {
            Book book = books.get(userId);
            if (book.version == version) {
                book.matches = matches;
                book.usersSeen = users.size();
                book.ready = true;
            }
        }
    }

    /**
     * Whether the user's address book is matched; a book matched before more users registered is
     * matched again first.
     */
    boolean bookReady(int userId) {
        int version;
        synchronized (this) {
            Book book = books.get(userId);
            if (book == null) {
                return true;
            }
            if (!book.ready || book.usersSeen == store.users().size()) {
                return book.ready;
            }
            version = book.version;
        }
        match(userId, version);
        return bookReady(userId);
    }

    /** The registered users found in the user's address book, with the raw number of each. */
    synchronized Map<Integer, String> phoneFriends(int userId) {
        Book book = books.get(userId);
        return book == null ? Collections.emptyMap() : new HashMap<>(book.matches);
    }

    /** Digits only, without a leading international "00" or trunk "0". */
    static String digits(String raw) {
        String digits = raw == null ? "" : raw.replaceAll("[^0-9]", "");
        return digits.replaceFirst("^0+", "");
    }

    /** The user registered under a number as it is written in an address book or typed. */
    static User byPhone(List<User> users, String raw) {
        String digits = digits(raw);
        if (digits.length() < 7) {
            return null;
        }
        for (User user : users) {
            if (user.phone.equals(digits)) {
                return user;
            }
        }
        for (User user : users) {
            if (user.phone.endsWith(digits)) {
                return user;
            }
        }
        return null;
    }

    // ---- friends

    synchronized Set<Integer> added(int userId) {
        return new LinkedHashSet<>(added.getOrDefault(userId, Collections.emptySet()));
    }

    synchronized void addFriend(int userId, int friendId) {
        added.computeIfAbsent(userId, id -> new LinkedHashSet<>()).add(friendId);
    }

    synchronized boolean deleteFriend(int userId, int friendId) {
        Set<Integer> friends = added.get(userId);
        return friends != null && friends.remove(friendId);
    }

    /** The friendship bits of other as viewer sees them. */
    synchronized int friendship(int viewer, int other) {
        if (viewer == other) {
            return SELF;
        }
        int bits = 0;
        if (hasPhone(viewer, other)) {
            bits |= PHONE_MINE;
        }
        if (added.getOrDefault(viewer, Collections.emptySet()).contains(other)) {
            bits |= SOCIAL_MINE;
        }
        if (hasPhone(other, viewer)) {
            bits |= PHONE_THEIRS;
        }
        if (added.getOrDefault(other, Collections.emptySet()).contains(viewer)) {
            bits |= SOCIAL_THEIRS;
        }
        return bits;
    }

    private boolean hasPhone(int owner, int other) {
        Book book = books.get(owner);
        return book != null && book.matches.containsKey(other);
    }

    /** Whether owner has other among their friends (by address book or added). */
    boolean isFriendOf(int owner, int other) {
        return (friendship(owner, other) & (PHONE_MINE | SOCIAL_MINE)) != 0;
    }

    /** The users who have this user among their friends. */
    synchronized Set<Integer> friendsOf(int userId) {
        Set<Integer> ids = new HashSet<>();
        for (Map.Entry<Integer, Set<Integer>> e : added.entrySet()) {
            if (e.getValue().contains(userId)) {
                ids.add(e.getKey());
            }
        }
        for (Map.Entry<Integer, Book> e : books.entrySet()) {
            if (e.getValue().matches.containsKey(userId)) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    /**
     * Whether adding the receiver, or a message to them, takes a friend request: the receiver asks for
     * one first and has not got the sender among their friends.
     */
    boolean needsRequest(int sender, User receiver) {
        int setting;
        synchronized (store) {
            setting = receiver.settings.optInt("friendRequestSetting", 1);
        }
        return setting == 1 && !isFriendOf(receiver.id, sender);
    }

    // ---- friend requests

    synchronized void putRequest(int to, Request request) {
        requests.computeIfAbsent(to, id -> new LinkedHashMap<>()).put(request.from, request);
    }

    synchronized boolean hasRequest(int to, int from) {
        return requests.getOrDefault(to, Collections.emptyMap()).containsKey(from);
    }

    synchronized Request takeRequest(int to, int from) {
        Map<Integer, Request> mine = requests.get(to);
        return mine == null ? null : mine.remove(from);
    }

    /** The requests sent to the user, newest first. */
    synchronized List<Request> requestsTo(int to) {
        List<Request> list = new ArrayList<>(requests.getOrDefault(to, Collections.emptyMap()).values());
        list.sort((a, b) -> Long.compare(b.ts, a.ts));
        return list;
    }

    // ---- blocks

    synchronized Set<Integer> blocked(int userId) {
        return new LinkedHashSet<>(blocks.getOrDefault(userId, Collections.emptySet()));
    }

    synchronized void block(int userId, int targetId, boolean block) {
        Set<Integer> set = blocks.computeIfAbsent(userId, id -> new LinkedHashSet<>());
        if (block) {
            set.add(targetId);
        } else {
            set.remove(targetId);
        }
    }

    synchronized boolean blocks(int userId, int targetId) {
        return blocks.getOrDefault(userId, Collections.emptySet()).contains(targetId);
    }

    // ---- places

    synchronized void setPlace(int userId, double lat, double lon) {
        places.put(userId, new double[]{lat, lon});
    }

    synchronized void clearPlace(int userId) {
        places.remove(userId);
    }

    synchronized Map<Integer, double[]> places() {
        return new HashMap<>(places);
    }

    /** Great-circle distance in metres. */
    static int distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    // ---- presence

    /** Logged in and not set to offline. */
    boolean isOnline(int userId) {
        boolean away;
        synchronized (this) {
            away = this.away.contains(userId);
        }
        return !away && monet.isOnline(userId);
    }

    synchronized void setAway(int userId, boolean away) {
        if (away) {
            this.away.add(userId);
        } else {
            this.away.remove(userId);
        }
        lastActive.put(userId, System.currentTimeMillis());
    }

    synchronized void active(int userId) {
        lastActive.put(userId, System.currentTimeMillis());
    }

    synchronized long lastActive(int userId) {
        return lastActive.getOrDefault(userId, 0L);
    }

    synchronized void watch(int watcher, int userId, boolean on) {
        Set<Integer> set = watchers.computeIfAbsent(userId, id -> new HashSet<>());
        if (on) {
            set.add(watcher);
        } else {
            set.remove(watcher);
        }
    }

    /** Who hears of the user's presence: watchers and the users who have them as a friend. */
    Set<Integer> presenceAudience(int userId) {
        Set<Integer> ids = friendsOf(userId);
        synchronized (this) {
            ids.addAll(watchers.getOrDefault(userId, Collections.emptySet()));
        }
        ids.removeIf(id -> blocks(userId, id) || blocks(id, userId));
        return ids;
    }

    /** A logged-out user watches nobody and is no longer set away. */
    synchronized void loggedOut(int userId) {
        for (Set<Integer> set : watchers.values()) {
            set.remove(userId);
        }
        away.remove(userId);
        lastActive.put(userId, System.currentTimeMillis());
    }

    // ---- profiles

    /** The user's profile in profile/getProfiles' keys, with friendship as viewer sees it. */
    JSONObject profile(int viewer, User user) throws JSONException {
        boolean online = isOnline(user.id);
        int friendship = friendship(viewer, user.id);
        JSONObject profile;
        synchronized (store) {
            profile = user.profile(viewer == user.id, online);
            if ((friendship & PHONE_MINE) != 0) {
                profile.put("phoneNumber", user.phone);
            }
        }
        return profile.put("friendship", friendship);
    }

    // ---- packets

    /** A V1 packet: request id, action, (for MoChat and random chat) the gzip byte 0, body. */
    static MonetPacket packet(int service, int reqId, int action, byte[] body) {
        BytesWriter writer = new BytesWriter();
        writer.writeInt(reqId);
        writer.writeByte(action);
        if (service == MOCHAT || service == RandomChat.SERVICE_ID) {
            writer.writeByte(0);
        }
        writer.write(body, 0, body.length);
        MonetPacket packet = new MonetPacket(reqId);
        packet.msgType = service;
        packet.payload = writer.toByteArray();
        return packet;
    }

    /** A message body passed on to a peer: the sender's id, then the rest as the client sent it. */
    static byte[] body(int sender, byte[] rest) {
        BytesWriter body = new BytesWriter();
        body.writeInt(sender);
        body.write(rest, 0, rest.length);
        return body.toByteArray();
    }

    /** Skips a message's fields: a count, then each field's tag, short length and bytes (a TLV group). */
    static void skipFields(BytesReader in) throws ParseException {
        for (int n = in.readByte(); n > 0; n--) {
            in.readByte();
            int length = in.readShort();
            if (in.skip(length) != length) {
                throw new ParseException("field past the end");
            }
        }
    }

    /** Sends now if the user is logged in, and again on each start of pushing until acknowledged. */
    void post(int userId, String key, MonetPacket packet) {
        synchronized (this) {
            outbox.computeIfAbsent(userId, id -> new LinkedHashMap<>()).put(key, packet);
        }
        monet.send(userId, packet);
    }

    /** Drops an acknowledged packet; whether it was waiting. */
    synchronized boolean acked(int userId, String key) {
        Map<String, MonetPacket> waiting = outbox.get(userId);
        return waiting != null && waiting.remove(key) != null;
    }

    /** Sends everything still waiting for the user. */
    void flush(int userId) {
        List<MonetPacket> waiting;
        synchronized (this) {
            waiting = new ArrayList<>(outbox.getOrDefault(userId, new LinkedHashMap<>()).values());
        }
        for (MonetPacket packet : waiting) {
            monet.send(userId, packet);
        }
    }

    /**
     * A browser service notification to a logged-in user (act 31: id, length, body); not kept for
     * later, since the app fetches the same on login.
     */
    void notify(int userId, int notifyId, byte[] body) {
        BytesWriter writer = new BytesWriter();
        writer.writeByte(notifyId);
        writer.writeShort(body.length);
        writer.write(body, 0, body.length);
        monet.send(userId, packet(BROWSER, 0, ACT_NOTIFICATION, writer.toByteArray()));
    }
}
