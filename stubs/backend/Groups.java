/*
 * Stand-in backend: the group chats (created over HTTP, joined, left and renamed over HTTP or the
 * group chat socket service) and the events their members get on the group chat service: user
 * joined (8), user left (9), name changed (10) and messages (1). Each event waits in the member's
 * outbox until the member acknowledges it (act 11 with the event's time stamp as its id).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fentario.mchatcore.util.tlv.BytesWriter;

final class Groups {
    static final int ACT_MESSAGE = 1;
    static final int ACT_JOINED = 8;
    static final int ACT_LEFT = 9;
    static final int ACT_RENAMED = 10;
    static final int ACT_ACK = 11;
    /** Results of invite and quit: success, no such group (or not a member), quitter not in it. */
    static final int OK = 0;
    static final int WRONG_GROUP = 1;
    static final int NOT_IN_GROUP = 2;

    static final class Group {
        final long id;
        final int creator;
        final long createTime;
        String name;
        /** Version: changes with every member or name change. */
        long ts;
        final Set<Integer> members = new LinkedHashSet<>();
        /** Members who turned push notifications off. */
        final Set<Integer> mutedBy = new LinkedHashSet<>();

        Group(long id, int creator, String name, long createTime) {
            this.id = id;
            this.creator = creator;
            this.name = name;
            this.createTime = createTime;
            ts = createTime;
        }
    }

    private final Social social;
    private final Map<Long, Group> groups = new HashMap<>();
    private long lastId = 5000000000L;

    Groups(Social social) {
        this.social = social;
    }

    synchronized Group group(long id) {
        return groups.get(id);
    }

    synchronized boolean isMember(long groupId, int userId) {
        Group group = groups.get(groupId);
        return group != null && group.members.contains(userId);
    }

    /** The members of the group, or none when there is no such group. */
    synchronized List<Integer> members(long groupId) {
        Group group = groups.get(groupId);
        return group == null ? new ArrayList<>() : new ArrayList<>(group.members);
    }

    /** The groups the user is a member of. */
    synchronized List<Group> groupsOf(int userId) {
        List<Group> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.contains(userId)) {
                list.add(group);
            }
        }
        return list;
    }

    /** Who of the ids can't be added by the inviter: unknown users and those who block the inviter. */
    private List<Integer> denied(int inviter, List<Integer> ids) {
        List<Integer> denied = new ArrayList<>();
        for (int id : ids) {
            if (social.store.user(id) == null || social.blocks(id, inviter)) {
                denied.add(id);
            }
        }
        return denied;
    }

    /** Creates the group; the other members hear that they joined. Fills denied. */
    Group create(int creator, String name, List<Integer> ids, List<Integer> denied) {
        denied.addAll(denied(creator, ids));
        Group group;
        synchronized (this) {
            group = new Group(++lastId, creator, name, social.nextTs());
            groups.put(group.id, group);
            group.members.add(creator);
            for (int id : ids) {
                if (!denied.contains(id)) {
                    group.members.add(id);
                }
            }
        }
        joined(group.id, group.createTime, name, creator, members(group.id), creator);
        return group;
    }

    /** Adds the ids to the group; returns the result and fills failed with the ids not added. */
    int invite(int inviter, long groupId, List<Integer> ids, List<Integer> failed) {
        failed.addAll(denied(inviter, ids));
        List<Integer> added = new ArrayList<>();
        long ts = 0;
        String name = "";
        synchronized (this) {
            Group group = groups.get(groupId);
            if (group == null || !group.members.contains(inviter)) {
                failed.clear();
                failed.addAll(ids);
                return WRONG_GROUP;
            }
            for (int id : ids) {
                if (!failed.contains(id) && group.members.add(id)) {
                    added.add(id);
                }
            }
            if (!added.isEmpty()) {
                ts = group.ts = social.nextTs();
                name = group.name;
            }
        }
        if (!added.isEmpty()) {
            joined(groupId, ts, name, inviter, added, 0);
        }
        return OK;
    }

    int quit(int userId, long groupId) {
        long ts;
        synchronized (this) {
            Group group = groups.get(groupId);
            if (group == null) {
                return WRONG_GROUP;
            }
            if (!group.members.remove(userId)) {
                return NOT_IN_GROUP;
            }
            group.mutedBy.remove(userId);
            if (group.members.isEmpty()) {
                groups.remove(groupId);
                return OK;
            }
            ts = group.ts = social.nextTs();
        }
        BytesWriter event = header(groupId, ts);
        event.writeInt(userId);
        for (int member : members(groupId)) {
            post(member, groupId, ts, ACT_LEFT, event);
        }
        return OK;
    }

    /** Renames the group for a member; every member hears of it, the renamer too. */
    boolean rename(int userId, long groupId, String name) {
        long ts;
        synchronized (this) {
            Group group = groups.get(groupId);
            if (group == null || !group.members.contains(userId)) {
                return false;
            }
            group.name = name;
            ts = group.ts = social.nextTs();
        }
        BytesWriter event = header(groupId, ts);
        event.writeInt(userId);
        event.writeVarChar(name);
        event.writeLong(ts);
        for (int member : members(groupId)) {
            post(member, groupId, ts, ACT_RENAMED, event);
        }
        return true;
    }

    synchronized boolean allowsPush(int userId, long groupId) {
        Group group = groups.get(groupId);
        return group != null && !group.mutedBy.contains(userId);
    }

    synchronized void setPush(int userId, long groupId, boolean allow) {
        Group group = groups.get(groupId);
        if (group != null && group.members.contains(userId)) {
            if (allow) {
                group.mutedBy.remove(userId);
            } else {
                group.mutedBy.add(userId);
            }
        }
    }

    /**
     * User joined: group id, time stamp, inviter, the joined ids and their names (each list after
     * a short count), the inviter's name and the group name. New members hear of every member, the
     * others of the new ones; skip is left out (the creator, who has the group from the answer).
     */
    private void joined(long groupId, long ts, String groupName, int inviter, List<Integer> added, int skip) {
        List<Integer> all = members(groupId);
        for (int member : all) {
            if (member != skip) {
                List<Integer> ids = added.contains(member) ? all : added;
                BytesWriter event = header(groupId, ts);
                event.writeInt(inviter);
                event.writeShort(ids.size());
                for (int id : ids) {
                    event.writeInt(id);
                }
                event.writeShort(ids.size());
                for (int id : ids) {
                    event.writeVarChar(name(id));
                }
                event.writeVarChar(name(inviter));
                event.writeVarChar(groupName);
                post(member, groupId, ts, ACT_JOINED, event);
            }
        }
    }

    private static BytesWriter header(long groupId, long ts) {
        BytesWriter event = new BytesWriter();
        event.writeLong(groupId);
        event.writeLong(ts);
        return event;
    }

    /** An event waits until the member acknowledges it by group id and time stamp (sender 0). */
    private void post(int member, long groupId, long ts, int action, BytesWriter event) {
        social.post(member, key(groupId, ts, 0), Social.packet(Social.GROUP_CHAT, 0, action, event.toByteArray()));
    }

    static String key(long groupId, long msgId, int sender) {
        return "g:" + groupId + ":" + msgId + ":" + sender;
    }

    private String name(int userId) {
        User user = social.store.user(userId);
        if (user == null) {
            return "";
        }
        synchronized (social.store) {
            return user.name;
        }
    }

    /** The group's profile as groupChat/* answer it, members with their profiles. */
    JSONObject profile(int viewer, Group group) throws JSONException {
        JSONArray members = new JSONArray();
        JSONObject profile;
        synchronized (this) {
            profile = new JSONObject().put("groupChatId", group.id).put("groupChatName", group.name)
                    .put("creatorId", group.creator).put("createTime", group.createTime)
                    .put("timestamp", String.valueOf(group.ts)).put("allowPushMsg", group.mutedBy.contains(viewer) ? 0 : 1);
        }
        for (int id : members(group.id)) {
            User user = social.store.user(id);
            if (user != null) {
                members.put(social.profile(viewer, user));
            }
        }
        return profile.put("members", members);
    }
}
