/*
 * Stand-in backend: address book upload, friends and friend requests, people recommended and
 * nearby, and search by phone number or PIN (rawAddressBook/*, friends/*). A logged-in user hears
 * of a friend request (browser notification 41) and of being added or accepted (notification 21,
 * the other's profile) at once.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Http.Auth;
import backend.Http.Call;
import backend.Http.Failure;
import fentario.mchatcore.util.tlv.BytesWriter;

final class FriendsApi {
    /** Return codes the app knows for these calls. */
    private static final int NO_SUCH_USER = 810;
    private static final int IS_SELF = 804;
    private static final int BAD_PHONE_NUMBER = 813;
    private static final int UNREGISTERED_PHONE_NUMBER = 816;
    private static final int PRIVATE_PHONE_NUMBER = 840;
    private static final int NO_SUCH_PIN = 838;
    private static final int PRIVATE_PIN = 841;
    /** Profile tags of notification 21 (the app's TMonetPeerPushTag). */
    private static final int TAG_TIMESTAMP = 14;
    private static final int TAG_PROFILE_COVER = 23;
    private static final int TAG_PIN = 24;
    private static final int TAG_BIRTHDAY = 25;
    private static final int TAG_ONLINE_STATUS = 28;
    private static final int TAG_FRIEND_REQUEST_SETTING = 30;

    private final Social social;
    private final Store store;

    FriendsApi(Social social) {
        this.social = social;
        this.store = social.store;
    }

    void register(Http http) {
        http.route("rawAddressBook/updateEntries", Auth.SIGNED, this::updateEntries);
        http.route("friends/getContactsAndProfiles", Auth.SIGNED, this::contacts);
        http.route("friends/getFriendRequestsWithProfileConf", Auth.SIGNED, this::requests);
        http.route("friends/addSocialFriend", Auth.SIGNED, this::add);
        http.route("friends/replyFriendRequest", Auth.SIGNED, this::reply);
        http.route("friends/deleteFriend", Auth.SIGNED, this::deleteFriend);
        http.route("friends/deleteFriendRequest", Auth.SIGNED, this::deleteRequests);
        http.route("friends/getRecommendList", Auth.SIGNED, this::recommend);
        http.route("friends/getNearbyPeople", Auth.SIGNED, this::nearby);
        http.route("friends/clearNearbyData", Auth.SIGNED, this::clearNearby);
        http.route("friends/searchPeopleByPin", Auth.SIGNED, this::searchByPin);
        http.route("friends/searchPeopleByPhoneNumber", Auth.SIGNED, this::searchByPhone);
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static List<Integer> ints(JSONArray array) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }

    /** isUpdate 0 replaces the whole book, 1 deletes and adds entries. */
    private Object updateEntries(Call call) throws Exception {
        JSONObject request = call.json();
        List<String> delete = strings(request.optJSONArray("delete"));
        List<String> add = strings(request.optJSONArray("add"));
        social.updateBook(call.user.id, request.optInt("isUpdate") == 0, delete, add);
        return new JSONObject().put("userId", call.user.id).put("deleted", delete.size()).put("added", add.size());
    }

    /** The ids and time stamps the app holds, as id to time stamp. */
    private static Map<Integer, String> held(JSONObject request, String ids, String timestamps) {
        Map<Integer, String> held = new LinkedHashMap<>();
        JSONArray idArray = request.optJSONArray(ids);
        JSONArray tsArray = request.optJSONArray(timestamps);
        for (int i = 0; idArray != null && i < idArray.length(); i++) {
            held.put(idArray.optInt(i), tsArray == null ? "" : tsArray.optString(i));
        }
        return held;
    }

    /**
     * The friends the app does not hold yet or holds an older profile of, and the held ones that
     * are no longer friends; isReady 0 while the address book is being matched.
     */
    private Object contacts(Call call) throws Exception {
        int me = call.user.id;
        if (!social.bookReady(me)) {
            return new JSONObject().put("isReady", 0);
        }
        JSONObject request = call.json();
        Map<Integer, String> heldPhone = held(request, "phone_friendIds", "phone_timestamps");
        Map<Integer, String> heldSocial = held(request, "social_friendIds", "social_timestamps");
        Map<Integer, String> phone = social.phoneFriends(me);
        Set<Integer> added = social.added(me);

        JSONArray phoneFriends = new JSONArray();
        for (Map.Entry<Integer, String> e : phone.entrySet()) {
            User user = store.user(e.getKey());
            JSONObject profile = social.profile(me, user);
            if (!profile.optString("ts").equals(heldPhone.get(user.id))) {
                phoneFriends.put(profile.put("rawPhoneNumber", e.getValue()));
            }
        }
        JSONArray socialFriends = new JSONArray();
        for (int id : added) {
            User user = store.user(id);
            if (user != null && !phone.containsKey(id)) {
                JSONObject profile = social.profile(me, user);
                if (!profile.optString("ts").equals(heldSocial.get(id))) {
                    socialFriends.put(profile);
                }
            }
        }
        JSONArray phoneDelete = new JSONArray();
        for (int id : heldPhone.keySet()) {
            if (!phone.containsKey(id)) {
                phoneDelete.put(id);
            }
        }
        JSONArray socialDelete = new JSONArray();
        for (int id : heldSocial.keySet()) {
            if (!added.contains(id)) {
                socialDelete.put(id);
            }
        }
        return new JSONObject().put("phone_friends", phoneFriends).put("social_friends", socialFriends)
                .put("phone_delete", phoneDelete).put("social_delete", socialDelete)
                .put("isReady", 1).put("isMigrateFriendsReady", 1);
    }

    /** The requests newer than ts, newest first, at most count, each with its sender's profile. */
    private Object requests(Call call) throws Exception {
        JSONObject request = call.json();
        long after = request.optString("ts").matches("[0-9]+") ? Long.parseLong(request.optString("ts")) : -1;
        int count = request.optInt("count", 20);
        int me = call.user.id;
        JSONArray list = new JSONArray();
        for (Social.Request r : social.requestsTo(me)) {
            User from = store.user(r.from);
            if (list.length() < count && r.ts > after && from != null && !social.blocks(me, r.from)) {
                list.put(new JSONObject().put("userId", r.from).put("greetingMsg", r.greeting)
                        .put("ts", String.valueOf(r.ts)).put("profile", social.profile(me, from)));
            }
        }
        return new JSONObject().put("friendRequests", list);
    }

    /**
     * Adds the friend at once when they have me as a friend, have sent me a request, or take
     * friends without requests; otherwise sends them a request. Answers the friendship then.
     */
    private Object add(Call call) throws Exception {
        JSONObject request = call.json();
        int me = call.user.id;
        int friendId = request.optInt("friendId");
        User friend = store.user(friendId);
        if (friend == null) {
            throw new Failure(NO_SUCH_USER);
        }
        if (friendId == me) {
            throw new Failure(IS_SELF);
        }
        if (!social.blocks(friendId, me)) {
            if (social.takeRequest(me, friendId) != null) {
                befriend(me, friendId);
            } else if (!social.needsRequest(me, friend)) {
                social.addFriend(me, friendId);
                notifyProfile(friendId, me);
            } else {
                String greeting = request.isNull("greetingMsg") ? "" : request.optString("greetingMsg");
                Social.Request sent = new Social.Request(me, greeting, social.nextTs());
                social.putRequest(friendId, sent);
                notifyRequest(friendId, sent);
            }
        }
        return new JSONObject().put("friendship", social.friendship(me, friendId));
    }

    /** Both become friends; each hears of the other (the app adds the new friend on hearing it). */
    private void befriend(int me, int requester) {
        social.takeRequest(requester, me);
        social.addFriend(me, requester);
        social.addFriend(requester, me);
        notifyProfile(requester, me);
        notifyProfile(me, requester);
    }

    private Object reply(Call call) throws Exception {
        JSONObject request = call.json();
        int me = call.user.id;
        int friendId = request.optInt("friendId");
        if (social.takeRequest(me, friendId) == null) {
            throw new Failure(400);
        }
        if (request.optInt("isAccept") == 1 && store.user(friendId) != null) {
            befriend(me, friendId);
        }
        return new JSONObject().put("friendship", social.friendship(me, friendId));
    }

    private Object deleteFriend(Call call) throws Exception {
        int friendId = call.json().optInt("friendId");
        social.deleteFriend(call.user.id, friendId);
        return new JSONObject().put("friendship", social.friendship(call.user.id, friendId));
    }

    private Object deleteRequests(Call call) throws Exception {
        int deleted = 0;
        for (int id : ints(call.json().optJSONArray("friendIds"))) {
            if (social.takeRequest(call.user.id, id) != null) {
                deleted++;
            }
        }
        return new JSONObject().put("deleted", deleted);
    }

    /**
     * People the user may know: who has them in their address book or added them, and friends of
     * friends; most mutual friends first. Not friends already, not blocked, not hiding from it.
     * "it" is the offset of the next page.
     */
    private Object recommend(Call call) throws Exception {
        JSONObject request = call.json();
        int me = call.user.id;
        int size = Math.max(1, request.optInt("sz", 20));
        int from = Http.parseInt(request.optString("it"), 0);
        Set<Integer> myFriends = friends(me);
        Set<Integer> candidates = new LinkedHashSet<>(social.friendsOf(me));
        for (int friend : myFriends) {
            candidates.addAll(friends(friend));
        }
        Map<Integer, Integer> mutual = new HashMap<>();
        for (int id : candidates) {
            User user = store.user(id);
            if (id == me || user == null || myFriends.contains(id) || social.blocks(me, id) || social.blocks(id, me)) {
                continue;
            }
            synchronized (store) {
                if (user.isProfileUnset() || user.settings.optInt("hideRecommend") == 1) {
                    continue;
                }
            }
            Set<Integer> common = friends(id);
            common.retainAll(myFriends);
            mutual.put(id, common.size());
        }
        List<Integer> ids = new ArrayList<>(mutual.keySet());
        ids.sort((a, b) -> mutual.get(a).equals(mutual.get(b)) ? Integer.compare(a, b) : mutual.get(b) - mutual.get(a));
        JSONArray list = new JSONArray();
        for (int i = from; i < ids.size() && i < from + size; i++) {
            int id = ids.get(i);
            list.put(social.profile(me, store.user(id)).put("mutualFriendsCount", mutual.get(id)));
        }
        return new JSONObject().put("recommendList", list).put("it", String.valueOf(Math.min(ids.size(), from + size)));
    }

    /** Everyone the user has as a friend (address book or added). */
    private Set<Integer> friends(int userId) {
        Set<Integer> ids = new LinkedHashSet<>(social.phoneFriends(userId).keySet());
        ids.addAll(social.added(userId));
        return ids;
    }

    /**
     * Keeps the caller's place and lists the others who asked from a place, nearest first, of the
     * chosen gender (0 all); page pn (from 0) of sz.
     */
    private Object nearby(Call call) throws Exception {
        JSONObject request = call.json();
        int me = call.user.id;
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(request.optString("latitude"));
            lon = Double.parseDouble(request.optString("longtitude"));
        } catch (NumberFormatException e) {
            throw new Failure(400);
        }
        social.setPlace(me, lat, lon);
        int gender = request.optInt("gender");
        int size = Math.max(1, request.optInt("sz", 20));
        int page = Math.max(0, request.optInt("pn"));
        Map<Integer, Integer> dist = new HashMap<>();
        for (Map.Entry<Integer, double[]> e : social.places().entrySet()) {
            int id = e.getKey();
            User user = store.user(id);
            if (id == me || user == null || social.blocks(me, id) || social.blocks(id, me)) {
                continue;
            }
            synchronized (store) {
                if (gender != 0 && user.gender != gender) {
                    continue;
                }
            }
            dist.put(id, Social.distance(lat, lon, e.getValue()[0], e.getValue()[1]));
        }
        List<Integer> ids = new ArrayList<>(dist.keySet());
        ids.sort((a, b) -> dist.get(a).equals(dist.get(b)) ? Integer.compare(a, b) : Integer.compare(dist.get(a), dist.get(b)));
        JSONArray people = new JSONArray();
        for (int i = page * size; i < ids.size() && i < (page + 1) * size; i++) {
            int id = ids.get(i);
            people.put(social.profile(me, store.user(id)).put("dist", dist.get(id)));
        }
        return new JSONObject().put("people", people);
    }

    private Object clearNearby(Call call) throws Exception {
        social.clearPlace(call.user.id);
        return new JSONObject().put("userId", call.user.id);
    }

    private Object searchByPin(Call call) throws Exception {
        User user = store.byPin(call.json().optString("pin").trim().toUpperCase());
        return found(call, user, NO_SUCH_PIN, "hidePin", PRIVATE_PIN);
    }

    private Object searchByPhone(Call call) throws Exception {
        String phone = call.json().optString("phoneNumber");
        if (Social.digits(phone).length() < 7) {
            throw new Failure(BAD_PHONE_NUMBER);
        }
        return found(call, Social.byPhone(store.users(), phone), UNREGISTERED_PHONE_NUMBER, "hidePhoneNumber", PRIVATE_PHONE_NUMBER);
    }

    /** The profile of a user found by search, unless it is the caller, nobody, or hidden from it. */
    private Object found(Call call, User user, int notFound, String hideKey, int hidden) throws Exception {
        if (user == null || social.blocks(user.id, call.user.id)) {
            throw new Failure(notFound);
        }
        if (user.id == call.user.id) {
            throw new Failure(IS_SELF);
        }
        synchronized (store) {
            if (user.settings.optInt(hideKey) == 1) {
                throw new Failure(hidden);
            }
        }
        return social.profile(call.user.id, user);
    }

    /** Notification 41: sender, greeting, flag 0 (friend request tab), time stamp. */
    private void notifyRequest(int to, Social.Request request) {
        BytesWriter body = new BytesWriter();
        body.writeInt(request.from);
        body.writeVarChar(request.greeting);
        body.writeInt(0);
        body.writeVarChar(String.valueOf(request.ts));
        social.notify(to, Social.NOTIFY_FRIEND_REQUEST, body.toByteArray());
    }

    /**
     * Notification 21, who's profile as to sees it: id, name, gender, avatar, a field the app
     * skips, tagline, friendship, then tagged fields (TLV group).
     */
    private void notifyProfile(int to, int who) {
        User user = store.user(who);
        int friendship = social.friendship(to, who);
        boolean online = social.isOnline(who);
        BytesWriter body = new BytesWriter();
        body.writeInt(who);
        Map<Integer, byte[]> tags = new LinkedHashMap<>();
        synchronized (store) {
            body.writeVarChar(user.name);
            body.writeByte(user.gender);
            body.writeVarChar(user.avatar);
            body.writeVarChar(user.fullAvatar);
            body.writeVarChar(user.tagline);
            body.writeByte(friendship);
            tags.put(TAG_PIN, utf8(user.pin));
            tags.put(TAG_TIMESTAMP, utf8(String.valueOf(user.ts)));
            tags.put(TAG_PROFILE_COVER, utf8(user.cover));
            tags.put(TAG_BIRTHDAY, utf8(user.birthday));
            tags.put(TAG_FRIEND_REQUEST_SETTING, int32(user.settings.optInt("friendRequestSetting", 1)));
        }
        tags.put(TAG_ONLINE_STATUS, int32(online ? 1 : 0));
        body.writeByte(tags.size());
        for (Map.Entry<Integer, byte[]> tag : tags.entrySet()) {
            body.writeByte(tag.getKey());
            body.writeShort(tag.getValue().length);
            body.write(tag.getValue(), 0, tag.getValue().length);
        }
        social.notify(to, Social.NOTIFY_PROFILE, body.toByteArray());
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
