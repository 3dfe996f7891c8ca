/*
 * Stand-in backend: group chats over HTTP (groupChat/*): create, list, profiles, name and push
 * settings. Members hear of a new group and of a new name on the group chat service (Groups).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Http.Auth;
import backend.Http.Call;
import backend.Http.Failure;

final class GroupChatApi {
    private final Groups groups;

    GroupChatApi(Social social) {
        this.groups = social.groups;
    }

    void register(Http http) {
        http.route("groupChat/createGroupChat", Auth.SIGNED, this::create);
        http.route("groupChat/getGroupChatList", Auth.SIGNED, this::list);
        http.route("groupChat/getGroupChatProfiles", Auth.SIGNED, this::profiles);
        http.route("groupChat/getSettings", Auth.SIGNED, this::getSettings);
        http.route("groupChat/setGroupChatProfile", Auth.SIGNED, this::setProfile);
        http.route("groupChat/settings", Auth.SIGNED, this::settings);
    }

    /** The group's profile, and the ids that could not be added. */
    private Object create(Call call) throws Exception {
        JSONObject request = call.json();
        List<Integer> ids = new ArrayList<>();
        JSONArray memberIds = request.optJSONArray("memberIds");
        for (int i = 0; memberIds != null && i < memberIds.length(); i++) {
            if (memberIds.optInt(i) != call.user.id && !ids.contains(memberIds.optInt(i))) {
                ids.add(memberIds.optInt(i));
            }
        }
        if (ids.isEmpty()) {
            throw new Failure(400);
        }
        List<Integer> denied = new ArrayList<>();
        Groups.Group group = groups.create(call.user.id, request.optString("groupChatName"), ids, denied);
        return groups.profile(call.user.id, group).put("deniedIds", new JSONArray(denied));
    }

    /** The ids as longs (the app sends them as strings), with the time stamps beside them. */
    private static Map<Long, String> ids(JSONObject request) {
        Map<Long, String> ids = new LinkedHashMap<>();
        JSONArray array = request.optJSONArray("groupChatIds");
        JSONArray timestamps = request.optJSONArray("timestamps");
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                ids.put(Long.parseLong(array.optString(i).trim()), timestamps == null ? "" : timestamps.optString(i));
            } catch (NumberFormatException ignored) {
                // not a group id
            }
        }
        return ids;
    }

    /** The caller's groups the app holds no current version of, and the held ones they are out of. */
    private Object list(Call call) throws Exception {
        Map<Long, String> held = ids(call.json());
        JSONArray list = new JSONArray();
        for (Groups.Group group : groups.groupsOf(call.user.id)) {
            JSONObject profile = groups.profile(call.user.id, group);
            if (!profile.getString("timestamp").equals(held.get(group.id))) {
                list.put(profile);
            }
        }
        JSONArray deleted = new JSONArray();
        for (long id : held.keySet()) {
            if (!groups.isMember(id, call.user.id)) {
                deleted.put(String.valueOf(id));
            }
        }
        return new JSONObject().put("groupChatList", list).put("groupChatDeleteList", deleted);
    }

    private Object profiles(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (long id : ids(call.json()).keySet()) {
            if (groups.isMember(id, call.user.id)) {
                list.put(groups.profile(call.user.id, groups.group(id)));
            }
        }
        return new JSONObject().put("groupChatList", list);
    }

    private Object getSettings(Call call) throws Exception {
        JSONObject allow = new JSONObject();
        for (long id : ids(call.json()).keySet()) {
            if (groups.isMember(id, call.user.id)) {
                allow.put(String.valueOf(id), groups.allowsPush(call.user.id, id) ? 1 : 0);
            }
        }
        return new JSONObject().put("allowGroupChatPushMsg", allow);
    }

    private Object setProfile(Call call) throws Exception {
        JSONObject request = call.json();
        String name = request.optString("groupChatName").trim();
        if (name.isEmpty() || !groups.rename(call.user.id, groupId(request), name)) {
            throw new Failure(400);
        }
        return new JSONObject().put("groupChatId", String.valueOf(groupId(request))).put("groupChatName", name);
    }

    private Object settings(Call call) throws Exception {
        JSONObject request = call.json();
        long groupId = groupId(request);
        if (!groups.isMember(groupId, call.user.id)) {
            throw new Failure(400);
        }
        groups.setPush(call.user.id, groupId, request.optInt("allowPushMsg") == 1);
        return new JSONObject().put("groupChatId", String.valueOf(groupId)).put("allowPushMsg", request.optInt("allowPushMsg"));
    }

    private static long groupId(JSONObject request) throws Failure {
        try {
            return Long.parseLong(request.optString("groupChatId").trim());
        } catch (NumberFormatException e) {
            throw new Failure(400);
        }
    }
}
