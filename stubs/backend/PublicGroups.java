/*
 * Stand-in backend: public groups over the V2 service. GROUP_INFO (topics, create, update,
 * delete, details, lists by topic and order, search, counts), GROUP_MEMBER (join and add, exit,
 * members, groups of a user, owner, flags, kick and block), GROUP_MSG (send, history, what is new
 * since login) and GROUP_NOTIFY_CENTER (join requests the owner and admins accept or reject).
 * Changes reach the members as GROUP_NOTIFY_MSG pushes. A new group is approved at once: the
 * stand-in has no reviewers. A user owns and joins at most the groups the system config's public
 * group settings allow (MAX_OWNED, MAX_JOINED). All state is kept here and guarded by this
 * object's lock, which the gallery shares.
 */
package backend;

import com.fentario.proto.group.info.FieldFlag;
import com.fentario.proto.group.info.GroupCountInfo;
import com.fentario.proto.group.info.GroupInfo;
import com.fentario.proto.group.info.GroupStatus;
import com.fentario.proto.group.info.GroupLevel;
import com.fentario.proto.group.info.GroupTypeInfo;
import com.fentario.proto.group.info.IdInfo;
import com.fentario.proto.group.info.OrderType;
import com.fentario.proto.group.info.ReqCreateGroup;
import com.fentario.proto.group.info.ReqGetGroupList;
import com.fentario.proto.group.info.ReqGroupInfo;
import com.fentario.proto.group.info.ReqSearchGroup;
import com.fentario.proto.group.info.ReqUpdateGroup;
import com.fentario.proto.group.info.RespCreateGroup;
import com.fentario.proto.group.info.RespDeleteGroup;
import com.fentario.proto.group.info.RespGetGroupList;
import com.fentario.proto.group.info.RespGetGroupMulti;
import com.fentario.proto.group.info.RespGetGroupTypes;
import com.fentario.proto.group.info.RespGetTypeCount;
import com.fentario.proto.group.info.RespGroupInfo;
import com.fentario.proto.group.info.RespSearchGroup;
import com.fentario.proto.group.info.RespUpdateGroup;
import com.fentario.proto.group.member.GroupExtInfo;
import com.fentario.proto.group.member.MemberFlag;
import com.fentario.proto.group.member.MemberInfo;
import com.fentario.proto.group.member.OwnerInfo;
import com.fentario.proto.group.member.ReqGroupMember;
import com.fentario.proto.group.member.RespAddMember;
import com.fentario.proto.group.member.RespExitGroup;
import com.fentario.proto.group.member.RespGetGroupUserFlag;
import com.fentario.proto.group.member.RespGetGroups;
import com.fentario.proto.group.member.RespGetMembers;
import com.fentario.proto.group.member.RespGetOwner;
import com.fentario.proto.group.member.RespGetOwnerGroups;
import com.fentario.proto.group.member.RespGroupMember;
import com.fentario.proto.group.member.RespIsBlockedByGroup;
import com.fentario.proto.group.member.RespIsMember;
import com.fentario.proto.group.member.RespKickMember;
import com.fentario.proto.group.member.RespSetMemberFlag;
import com.fentario.proto.group.member.RespSetOwner;
import com.fentario.proto.group.msg.ImgMsg;
import com.fentario.proto.group.msg.MsgInfo;
import com.fentario.proto.group.msg.MsgUpdateInfo;
import com.fentario.proto.group.msg.ReqGetMsg;
import com.fentario.proto.group.msg.ReqGroupMsg;
import com.fentario.proto.group.msg.ReqSendMsg;
import com.fentario.proto.group.msg.RespGetMsg;
import com.fentario.proto.group.msg.RespGetMsgUpdate;
import com.fentario.proto.group.msg.RespGroupMsg;
import com.fentario.proto.group.msg.RespSendMsg;
import com.fentario.proto.group.notify.center.ReqNotifyCenter;
import com.fentario.proto.group.notify.center.ReqSendRequest;
import com.fentario.proto.group.notify.center.Request;
import com.fentario.proto.group.notify.center.RespAcceptRequest;
import com.fentario.proto.group.notify.center.RespGetRequestNewCount;
import com.fentario.proto.group.notify.center.RespGetRequests;
import com.fentario.proto.group.notify.center.RespNotifyCenter;
import com.fentario.proto.group.notify.center.RespRejectRequest;
import com.fentario.proto.group.notify.center.RespSendRequest;
import com.fentario.proto.group.notify.msg.CMD;
import com.fentario.proto.group.notify.msg.NotifyAccept;
import com.fentario.proto.group.notify.msg.NotifyAdd;
import com.fentario.proto.group.notify.msg.NotifyApply;
import com.fentario.proto.group.notify.msg.NotifyAssign;
import com.fentario.proto.group.notify.msg.NotifyExit;
import com.fentario.proto.group.notify.msg.NotifyKick;
import com.fentario.proto.group.notify.msg.NotifyMsg;
import com.fentario.proto.group.notify.msg.NotifyReject;
import com.fentario.proto.group.notify.msg.PushNotifyMsg;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import backend.V2Service.Call;
import backend.V2Service.Unsupported;

final class PublicGroups {
    static final String INFO = com.fentario.proto.group.info.SERVICE_NAME.GROUP_INFO.name();
    static final String MEMBER = com.fentario.proto.group.member.SERVICE_NAME.GROUP_MEMBER.name();
    static final String MSG = com.fentario.proto.group.msg.SERVICE_NAME.GROUP_MSG.name();
    static final String NOTIFY_CENTER = com.fentario.proto.group.notify.center.SERVICE_NAME.GROUP_NOTIFY_CENTER.name();
    static final String NOTIFY_MSG = com.fentario.proto.group.notify.msg.SERVICE_NAME.GROUP_NOTIFY_MSG.name();

    /** Envelope err_no values, as the app reads them for each call. */
    static final int OK = 0;
    static final int NO_GROUP = 1;
    static final int FULL = 2;
    static final int ALREADY_MEMBER = 3;
    static final int NOT_ALLOWED = 4;
    /** Exit: the owner must hand the group over first. Join request: the user is in as many groups as one may join. */
    static final int NOT_NOW = 5;
    /** Join request: the group is full. */
    static final int REQUEST_FULL = 6;
    /** Create and update: a name or a known topic is missing. */
    static final int MISSING = 7;

    /** Roles (the app's TRoleInGroup). */
    static final int OWNER = 0;
    static final int ADMIN = 1;
    static final int MEMBER_ROLE = 2;

    static final int MAX_MEMBERS = 500;
    /** The groups a user may join and own, as the system config's public group settings give them. */
    static final int MAX_JOINED = 3;
    static final int MAX_OWNED = 1;
    private static final int MAX_PAGE = 100;
    private static final int DEFAULT_MSG_COUNT = 20;
    /** Join request type of a user asking to join (the only one the app sends). */
    private static final int JOIN_REQUEST = 0;

    /** Topics: type, English name, Arabic name. Their list version is TYPES_SEQ. */
    private static final Object[][] TYPES = {
            {1, "Friends", "أصدقاء"},
            {2, "Sports", "رياضة"},
            {3, "Music", "موسيقى"},
            {4, "Games", "ألعاب"},
            {5, "Travel", "سفر"},
            {6, "Technology", "تقنية"},
    };
    private static final int TYPES_SEQ = 1;

    static final class Member {
        final int uid;
        final long addTime;
        /** The group's last message seq when the member joined; they read what follows. */
        final long joinSeq;
        int role;
        MemberFlag flag = MemberFlag.RECEIVE_MSG;

        Member(int uid, int role, long joinSeq) {
            this.uid = uid;
            this.role = role;
            this.joinSeq = joinSeq;
            addTime = System.currentTimeMillis();
        }
    }

    static final class Group {
        final int id;
        final String pin;
        final long createTime = System.currentTimeMillis();
        String name;
        String desc;
        String icon;
        int type;
        int owner;
        /** Version of the details; changes with every change the details show. */
        int seq = 1;
        final Map<Integer, Member> members = new LinkedHashMap<>();
        final Set<Integer> blocked = new HashSet<>();
        /** Messages in seq order; the seq of messages.get(i) is i + 1. */
        final List<MsgInfo> messages = new ArrayList<>();

        Group(int id, String pin) {
            this.id = id;
            this.pin = pin;
        }
    }

    /** A user's request to join a group, for its owner and admins. */
    static final class JoinRequest {
        final String id;
        final int sender;
        final int groupId;
        final String message;
        final long ts;

        JoinRequest(String id, int sender, int groupId, String message, long ts) {
            this.id = id;
            this.sender = sender;
            this.groupId = groupId;
            this.message = message;
            this.ts = ts;
        }
    }

    private final Store store;
    final Gallery gallery;
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<String, JoinRequest> requests = new LinkedHashMap<>();
    /** Per user: the time of the newest join request they fetched. */
    private final Map<Integer, Long> requestsFetched = new HashMap<>();
    private int lastGroupId = 10000;
    private long lastTs;

    PublicGroups(Store store) {
        this.store = store;
        gallery = new Gallery(store, this);
    }

    static <E extends ProtoEnum> E cmd(E[] values, String service, int cmd) throws Unsupported {
        for (E e : values) {
            if (e.getValue() == cmd) {
                return e;
            }
        }
        throw new Unsupported(service, cmd);
    }

    // ---- GROUP_INFO

    synchronized Message info(Call call, int cmd, byte[] bytes) throws Exception {
        ReqGroupInfo req = V2Service.WIRE.parseFrom(bytes, ReqGroupInfo.class);
        RespGroupInfo.Builder resp = new RespGroupInfo.Builder().err_no(OK).err_msg("");
        switch (cmd(com.fentario.proto.group.info.CMD.values(), INFO, cmd)) {
            case CMD_GET_GROUP_TYPES: {
                List<GroupTypeInfo> types = new ArrayList<>();
                if (req.req_get_group_types.seq == null || req.req_get_group_types.seq != TYPES_SEQ) {
                    for (Object[] t : TYPES) {
                        types.add(new GroupTypeInfo.Builder().type((Integer) t[0]).name_en((String) t[1])
                                .name_ar((String) t[2]).icon("").build());
                    }
                }
                return resp.resp_get_group_types(new RespGetGroupTypes.Builder().types(types).seq(TYPES_SEQ).build()).build();
            }
            case CMD_CREATE_GROUP: {
                ReqCreateGroup create = req.req_create_group;
                String name = trim(create.name);
                if (name.isEmpty() || !isType(create.type)) {
                    return resp.err_no(MISSING).err_msg("name and topic needed").build();
                }
                if (count(call.userId, true) >= MAX_OWNED) {
                    return resp.err_no(NOT_ALLOWED).err_msg("owns as many groups as one may").build();
                }
                String pin;
                do {
                    pin = "G" + store.randomHex(3).toUpperCase(Locale.ROOT);
                } while (byPin(pin) != null);
                Group group = new Group(++lastGroupId, pin);
                group.name = name;
                group.desc = trim(create.desc);
                group.icon = trim(create.icon);
                group.type = create.type;
                group.owner = call.userId;
                group.members.put(call.userId, new Member(call.userId, OWNER, 0));
                groups.put(group.id, group);
                return resp.resp_create_group(new RespCreateGroup.Builder().group_id(group.id).build()).build();
            }
            case CMD_UPDATE_GROUP: {
                ReqUpdateGroup update = req.req_update_group;
                Group group = groups.get(update.group_id);
                if (group == null) {
                    return resp.err_no(NO_GROUP).build();
                }
                if (role(group, call.userId) > ADMIN) {
                    return resp.err_no(NOT_ALLOWED).build();
                }
                if ((update.name != null && trim(update.name).isEmpty()) || (update.type != null && !isType(update.type))) {
                    return resp.err_no(MISSING).err_msg("name and topic needed").build();
                }
                group.name = update.name != null ? trim(update.name) : group.name;
                group.desc = update.desc != null ? trim(update.desc) : group.desc;
                group.icon = update.icon != null ? trim(update.icon) : group.icon;
                group.type = update.type != null ? update.type : group.type;
                group.seq++;
                return resp.resp_update_group(new RespUpdateGroup()).build();
            }
            case CMD_DELETE_GROUP: {
                Group group = groups.get(req.req_delete_group.group_id);
                if (group == null) {
                    return resp.err_no(NO_GROUP).build();
                }
                if (group.owner != call.userId) {
                    return resp.err_no(NOT_ALLOWED).build();
                }
                for (int uid : group.members.keySet()) {
                    if (uid != call.userId) {
                        push(call, uid, CMD.CMD_KICK_NOTIFY, new PushNotifyMsg.Builder().notify_kick(
                                new NotifyKick.Builder().sender(call.userId).group_id(group.id).uid(uid).build()));
                    }
                }
                remove(group);
                return resp.resp_delete_group(new RespDeleteGroup()).build();
            }
            case CMD_GET_GROUP_MULTI: {
                Set<Integer> fields = new HashSet<>(req.req_get_group_multi.field_flag);
                List<GroupInfo> infos = new ArrayList<>();
                for (IdInfo id : req.req_get_group_multi.group_ids) {
                    Group group = groups.get(id.group_id);
                    if (group != null && (id.seq == null || id.seq != group.seq)) {
                        infos.add(info(group, fields));
                    }
                }
                return resp.resp_get_group_multi(new RespGetGroupMulti.Builder().group_info(infos).build()).build();
            }
            case CMD_GET_GROUP_LIST: {
                ReqGetGroupList list = req.req_get_group_list;
                List<Group> found = new ArrayList<>();
                for (Group group : groups.values()) {
                    if (list.type == null || list.type == group.type) {
                        found.add(group);
                    }
                }
                found.sort(order(list.order_type));
                Page page = new Page(found, list.start, list.limit);
                return resp.resp_get_group_list(new RespGetGroupList.Builder().end(page.end).total(page.total)
                        .group_ids(page.ids).build()).build();
            }
            case CMD_SEARCH_GROUP: {
                ReqSearchGroup search = req.req_search_group;
                List<Group> found = new ArrayList<>();
                for (Group group : groups.values()) {
                    if (matches(group, search)) {
                        found.add(group);
                    }
                }
                found.sort(Comparator.comparingInt((Group g) -> -g.members.size()).thenComparingInt(g -> g.id));
                Page page = new Page(found, search.start, search.limit);
                return resp.resp_search_group(new RespSearchGroup.Builder().end(page.end).total(page.total)
                        .group_ids(page.ids).build()).build();
            }
            case CMD_GET_TYPT_COUNT: {
                List<Integer> types = new ArrayList<>(req.req_get_type_count.type);
                if (types.isEmpty()) {
                    for (Object[] t : TYPES) {
                        types.add((Integer) t[0]);
                    }
                }
                List<GroupCountInfo> counts = new ArrayList<>();
                for (int type : types) {
                    int count = 0;
                    for (Group group : groups.values()) {
                        count += group.type == type ? 1 : 0;
                    }
                    counts.add(new GroupCountInfo.Builder().type(type).count(count).build());
                }
                return resp.resp_get_type_count(new RespGetTypeCount.Builder().counts(counts).build()).build();
            }
            default:
                // the back-office calls (admin_*) belong to the operators' tools, not to the app
                throw new Unsupported(INFO, cmd);
        }
    }

    private static boolean isType(Integer type) {
        for (Object[] t : TYPES) {
            if (t[0].equals(type)) {
                return true;
            }
        }
        return false;
    }

    private Group byPin(String pin) {
        for (Group group : groups.values()) {
            if (group.pin.equalsIgnoreCase(pin)) {
                return group;
            }
        }
        return null;
    }

    /** The details the flags ask for; all of them when none are given. */
    private static GroupInfo info(Group g, Set<Integer> fields) {
        GroupInfo.Builder b = new GroupInfo.Builder().group_id(g.id);
        boolean all = fields.isEmpty();
        if (all || fields.contains(FieldFlag.PIN.getValue())) b.pin(g.pin);
        if (all || fields.contains(FieldFlag.NAME.getValue())) b.name(g.name);
        if (all || fields.contains(FieldFlag.DESC.getValue())) b.desc(g.desc);
        if (all || fields.contains(FieldFlag.ICON.getValue())) b.icon(g.icon);
        if (all || fields.contains(FieldFlag.MAX_MEMBER_NUM.getValue())) b.max_member_num(MAX_MEMBERS);
        if (all || fields.contains(FieldFlag.CURRENT_MEMBER_NUM.getValue())) b.current_member_num(g.members.size());
        if (all || fields.contains(FieldFlag.CREATE_TIME.getValue())) b.create_time(g.createTime);
        if (all || fields.contains(FieldFlag.SEQ.getValue())) b.seq(g.seq);
        if (all || fields.contains(FieldFlag.STATUS.getValue())) b.status(GroupStatus.APPROVED.getValue());
        if (all || fields.contains(FieldFlag.TYPE.getValue())) b.type(g.type);
        if (all || fields.contains(FieldFlag.LEVEL.getValue())) b.level(GroupLevel.DEFAULT_LEVEL.getValue());
        if (all || fields.contains(FieldFlag.OWNER.getValue())) b.owner(g.owner);
        return b.build();
    }

    private static Comparator<Group> order(Integer orderType) {
        if (orderType != null && orderType == OrderType.Alphabetical.getValue()) {
            return Comparator.comparing((Group g) -> g.name.toLowerCase(Locale.ROOT)).thenComparingInt(g -> g.id);
        }
        if (orderType != null && orderType == OrderType.GroupMessage.getValue()) {
            return Comparator.comparingInt((Group g) -> -g.messages.size()).thenComparingInt(g -> -g.id);
        }
        return Comparator.comparingInt((Group g) -> -g.id);
    }

    /** Text matches the name, the description or the pin; name and pin filter on their own. */
    private static boolean matches(Group g, ReqSearchGroup s) {
        if (s.type != null && s.type != g.type) {
            return false;
        }
        if (s.pin != null && !s.pin.trim().equalsIgnoreCase(g.pin)) {
            return false;
        }
        if (s.name != null && !contains(g.name, s.name)) {
            return false;
        }
        return s.text == null || contains(g.name, s.text) || contains(g.desc, s.text) || s.text.trim().equalsIgnoreCase(g.pin);
    }

    private static boolean contains(String where, String what) {
        return where.toLowerCase(Locale.ROOT).contains(what.trim().toLowerCase(Locale.ROOT));
    }

    /** One page of a list of groups: end is 1 on the last page. */
    private static final class Page {
        final int end;
        final int total;
        final List<Integer> ids = new ArrayList<>();

        Page(List<Group> all, Integer start, Integer limit) {
            int from = Math.max(0, start == null ? 0 : start);
            int to = Math.min(all.size(), from + Math.max(0, Math.min(MAX_PAGE, limit == null ? MAX_PAGE : limit)));
            for (int i = from; i < to; i++) {
                ids.add(all.get(i).id);
            }
            total = all.size();
            end = to >= total ? 1 : 0;
        }
    }

    // ---- GROUP_MEMBER

    synchronized Message member(Call call, int cmd, byte[] bytes) throws Exception {
        ReqGroupMember req = V2Service.WIRE.parseFrom(bytes, ReqGroupMember.class);
        RespGroupMember.Builder resp = new RespGroupMember.Builder().err_no(OK).err_msg("");
        int me = call.userId;
        switch (cmd(com.fentario.proto.group.member.CMD.values(), MEMBER, cmd)) {
            case CMD_ADD_MEMBER: {
                Group group = groups.get(req.req_add_member.group_id);
                if (group == null) {
                    return resp.err_no(NO_GROUP).build();
                }
                List<Integer> uids = req.req_add_member.uids;
                boolean join = uids.size() == 1 && uids.get(0) == me;
                if (!join && role(group, me) > MEMBER_ROLE) {
                    return resp.err_no(NOT_ALLOWED).build();
                }
                List<Integer> added = new ArrayList<>();
                List<Integer> failed = new ArrayList<>();
                List<Integer> existing = new ArrayList<>();
                boolean full = false;
                for (int uid : uids) {
                    if (group.members.containsKey(uid)) {
                        existing.add(uid);
                    } else if (store.user(uid) == null || group.blocked.contains(uid)) {
                        failed.add(uid);
                    } else if (group.members.size() >= MAX_MEMBERS) {
                        full = true;
                        failed.add(uid);
                    } else {
                        group.members.put(uid, new Member(uid, MEMBER_ROLE, group.messages.size()));
                        added.add(uid);
                    }
                }
                resp.resp_add_member(new RespAddMember.Builder().failed_ids(failed).existing_ids(existing).build());
                if (added.isEmpty()) {
                    return resp.err_no(full ? FULL : failed.isEmpty() ? ALREADY_MEMBER : NOT_ALLOWED).build();
                }
                group.seq++;
                PushNotifyMsg.Builder push = new PushNotifyMsg.Builder().notify_add(
                        new NotifyAdd.Builder().sender(me).group_id(group.id).uids(added).build());
                pushOthers(call, group, me, CMD.CMD_ADD_NOTIFY, push);
                return resp.build();
            }
            case CMD_KICK_MEMBER: {
                Group group = groups.get(req.req_kick_member.group_id);
                Integer uid = req.req_kick_member.uid;
                if (group == null || uid == null || !group.members.containsKey(uid)) {
                    return resp.err_no(NO_GROUP).build();
                }
                // the owner removes anyone else, an admin removes plain members
                if (uid == me || role(group, me) > ADMIN || role(group, me) >= role(group, uid)) {
                    return resp.err_no(NOT_ALLOWED).build();
                }
                PushNotifyMsg.Builder push = new PushNotifyMsg.Builder().notify_kick(
                        new NotifyKick.Builder().sender(me).group_id(group.id).uid(uid).build());
                pushOthers(call, group, me, CMD.CMD_KICK_NOTIFY, push);
                group.members.remove(uid);
                if (Boolean.TRUE.equals(req.req_kick_member.is_blocked)) {
                    group.blocked.add(uid);
                }
                group.seq++;
                return resp.resp_kick_member(new RespKickMember()).build();
            }
            case CMD_EXIT_GROUP: {
                Group group = groups.get(req.req_exit_group.group_id);
                if (group == null || !group.members.containsKey(me)) {
                    return resp.err_no(NO_GROUP).build();
                }
                if (group.owner == me && group.members.size() > 1) {
                    return resp.err_no(NOT_NOW).err_msg("hand the group over first").build();
                }
                group.members.remove(me);
                if (group.members.isEmpty()) {
                    remove(group);
                } else {
                    group.seq++;
                    PushNotifyMsg.Builder push = new PushNotifyMsg.Builder().notify_exit(
                            new NotifyExit.Builder().sender(me).group_id(group.id).build());
                    for (int uid : group.members.keySet()) {
                        push(call, uid, CMD.CMD_EXIT_NOTIFY, push);
                    }
                }
                return resp.resp_exit_group(new RespExitGroup()).build();
            }
            case CMD_GET_GROUPS: {
                List<GroupExtInfo> infos = new ArrayList<>();
                for (Group group : groups.values()) {
                    Member m = group.members.get(me);
                    if (m != null) {
                        infos.add(new GroupExtInfo.Builder().group_id(group.id).group_owner_id(group.owner).role(m.role)
                                .flag(m.flag).build());
                    }
                }
                return resp.resp_get_groups(new RespGetGroups.Builder().group_ext_info(infos).build()).build();
            }
            case CMD_GET_MEMBERS: {
                Group group = groups.get(req.req_get_members.group_id);
                if (group == null) {
                    return resp.err_no(NO_GROUP).build();
                }
                List<MemberInfo> infos = new ArrayList<>();
                for (Member m : group.members.values()) {
                    infos.add(new MemberInfo.Builder().uid(m.uid).add_time(m.addTime).role_type(m.role).flag(m.flag).build());
                }
                return resp.resp_get_members(new RespGetMembers.Builder().member_info(infos).build()).build();
            }
            case CMD_SET_OWNER: {
                Group group = groups.get(req.req_set_owner.group_id);
                Integer target = req.req_set_owner.target_id;
                if (group == null || target == null || !group.members.containsKey(target)) {
                    return resp.err_no(NO_GROUP).build();
                }
                if (group.owner != me || target == me) {
                    return resp.err_no(NOT_ALLOWED).build();
                }
                group.members.get(me).role = MEMBER_ROLE;
                group.members.get(target).role = OWNER;
                group.owner = target;
                group.seq++;
                PushNotifyMsg.Builder push = new PushNotifyMsg.Builder().notify_assign(
                        new NotifyAssign.Builder().sender(me).group_id(group.id).target_id(target).build());
                pushOthers(call, group, me, CMD.CMD_ASSIGN_NOTIFY, push);
                return resp.resp_set_owner(new RespSetOwner()).build();
            }
            case CMD_GET_OWNER: {
                List<OwnerInfo> owners = new ArrayList<>();
                for (int id : req.req_get_owner.group_ids) {
                    Group group = groups.get(id);
                    if (group != null) {
                        owners.add(new OwnerInfo.Builder().group_id(id).group_owner_id(group.owner).build());
                    }
                }
                return resp.resp_get_owner(new RespGetOwner.Builder().owner_infos(owners).build()).build();
            }
            case CMD_SET_MEMBER_FLAG: {
                Group group = groups.get(req.req_set_member_flag.group_id);
                Member m = group == null ? null : group.members.get(me);
                if (m == null) {
                    return resp.err_no(NO_GROUP).build();
                }
                m.flag = req.req_set_member_flag.flag == null ? MemberFlag.RECEIVE_MSG : req.req_set_member_flag.flag;
                return resp.resp_set_member_flag(new RespSetMemberFlag()).build();
            }
            case CMD_GET_GROUP_USER_FLAG: {
                Group group = groups.get(req.req_get_group_user_flag.group_id);
                if (group == null) {
                    return resp.err_no(NO_GROUP).build();
                }
                List<RespGetGroupUserFlag.GroupUserFlag> flags = new ArrayList<>();
                for (int uid : req.req_get_group_user_flag.user_id) {
                    Member m = group.members.get(uid);
                    if (m != null) {
                        flags.add(new RespGetGroupUserFlag.GroupUserFlag.Builder().user_id(uid).flag(m.flag).build());
                    }
                }
                return resp.resp_get_group_user_flag(new RespGetGroupUserFlag.Builder().group_user_flag(flags).build()).build();
            }
            case CMD_IS_BLOCKED_BY_GROUP: {
                Group group = groups.get(req.req_is_blocked_by_group.group_id);
                boolean blocked = group != null && group.blocked.contains(req.req_is_blocked_by_group.uid);
                return resp.resp_is_blocked_by_group(new RespIsBlockedByGroup.Builder().is_blocked(blocked).build()).build();
            }
            case CMD_GET_OWNER_GROUPS: {
                List<Integer> ids = new ArrayList<>();
                for (Group group : groups.values()) {
                    if (req.req_get_owner_groups.uid != null && group.owner == req.req_get_owner_groups.uid) {
                        ids.add(group.id);
                    }
                }
                return resp.resp_get_owner_groups(new RespGetOwnerGroups.Builder().group_ids(ids).build()).build();
            }
            case CMD_IS_MEMBER: {
                Group group = groups.get(req.req_is_member.group_id);
                boolean member = group != null && group.members.containsKey(req.req_is_member.uid);
                return resp.resp_is_member(new RespIsMember.Builder().is_member(member).build()).build();
            }
            default:
                // change_owner and admin_add are the operators' calls
                throw new Unsupported(MEMBER, cmd);
        }
    }

    /** The user's role in the group; above MEMBER_ROLE when not a member. */
    static int role(Group group, int uid) {
        Member m = group.members.get(uid);
        return m == null ? MEMBER_ROLE + 1 : m.role;
    }

    /** The groups the user owns, or else those the user joined (as a member or an admin). */
    private int count(int uid, boolean owned) {
        int count = 0;
        for (Group group : groups.values()) {
            count += group.members.containsKey(uid) && (role(group, uid) == OWNER) == owned ? 1 : 0;
        }
        return count;
    }

    /** The group, for the gallery. */
    Group group(int id) {
        return groups.get(id);
    }

    private void remove(Group group) {
        groups.remove(group.id);
        requests.values().removeIf(r -> r.groupId == group.id);
        gallery.dropGroup(group.id);
    }

    // ---- GROUP_MSG

    synchronized Message msg(Call call, int cmd, byte[] bytes) throws Exception {
        ReqGroupMsg req = V2Service.WIRE.parseFrom(bytes, ReqGroupMsg.class);
        RespGroupMsg.Builder resp = new RespGroupMsg.Builder().err_no(OK).err_msg("");
        int me = call.userId;
        switch (cmd(com.fentario.proto.group.msg.CMD.values(), MSG, cmd)) {
            case CMD_SEND_MSG: {
                ReqSendMsg send = req.req_send_msg;
                Group group = groups.get(send.group_id);
                if (group == null) {
                    return resp.err_no(NO_GROUP).build();
                }
                if (!group.members.containsKey(me) || send.msg_body == null) {
                    return resp.err_no(NOT_ALLOWED).build();
                }
                // a resent message keeps the seq it got the first time
                for (int i = group.messages.size() - 1; i >= 0 && send.msg_id != null; i--) {
                    MsgInfo old = group.messages.get(i);
                    if (old.sender == me && send.msg_id.equals(old.msg_id)) {
                        return resp.resp_send_msg(new RespSendMsg.Builder().seq(old.seq).build()).build();
                    }
                }
                long seq = group.messages.size() + 1;
                long now = System.currentTimeMillis();
                group.messages.add(new MsgInfo.Builder().sender(me).group_id(group.id).msg_id(send.msg_id)
                        .timestamp(now / 1000).seq(seq).msg_body(send.msg_body).build());
                ImgMsg img = send.msg_body.img_msg;
                if (img != null && !img.urls.isEmpty()) {
                    gallery.add(group.id, me, img.urls.get(0), first(img.length), first(img.height), send.msg_id, now);
                }
                PushNotifyMsg.Builder push = new PushNotifyMsg.Builder().notify_msg(
                        new NotifyMsg.Builder().group_id(group.id).seq(seq).build());
                pushOthers(call, group, me, CMD.CMD_MSG_NOTIFY, push);
                return resp.resp_send_msg(new RespSendMsg.Builder().seq(seq).build()).build();
            }
            case CMD_GET_MSG: {
                ReqGetMsg get = req.req_get_msg;
                Group group = groups.get(get.group_id);
                if (group == null) {
                    return resp.err_no(NO_GROUP).build();
                }
                Member m = group.members.get(me);
                if (m == null) {
                    return resp.err_no(NOT_ALLOWED).build();
                }
                long from = get.seq == null ? 0 : get.seq;
                int count = get.count == null || get.count <= 0 ? DEFAULT_MSG_COUNT : Math.min(MAX_PAGE, get.count);
                boolean back = Boolean.TRUE.equals(get.is_reversed);
                // forward: the messages after seq, oldest first; back: those before it, newest first
                List<MsgInfo> found = new ArrayList<>();
                long first = back ? Math.min(from - 1, group.messages.size()) : Math.max(from, m.joinSeq) + 1;
                long seq = first;
                for (; seq > m.joinSeq && seq <= group.messages.size() && found.size() < count; seq += back ? -1 : 1) {
                    found.add(group.messages.get((int) seq - 1));
                }
                boolean more = seq > m.joinSeq && seq <= group.messages.size();
                return resp.resp_get_msg(new RespGetMsg.Builder().end(more ? 0 : 1).msg_info(found).build()).build();
            }
            case CMD_GET_MSG_UPDATE: {
                List<MsgUpdateInfo> updates = new ArrayList<>();
                for (Group group : groups.values()) {
                    Member m = group.members.get(me);
                    if (m != null) {
                        updates.add(new MsgUpdateInfo.Builder().group_id(group.id).seq((long) group.messages.size())
                                .start_seq(m.joinSeq + 1).build());
                    }
                }
                return resp.resp_get_msg_update(new RespGetMsgUpdate.Builder().msg_update_info(updates).build()).build();
            }
            default:
                throw new Unsupported(MSG, cmd);
        }
    }

    private static int first(List<Integer> values) {
        return values.isEmpty() || values.get(0) == null ? 0 : values.get(0);
    }

    // ---- GROUP_NOTIFY_CENTER

    synchronized Message notifyCenter(Call call, int cmd, byte[] bytes) throws Exception {
        ReqNotifyCenter req = V2Service.WIRE.parseFrom(bytes, ReqNotifyCenter.class);
        RespNotifyCenter.Builder resp = new RespNotifyCenter.Builder().err_no(OK).err_msg("");
        int me = call.userId;
        switch (cmd(com.fentario.proto.group.notify.center.CMD.values(), NOTIFY_CENTER, cmd)) {
            case CMD_SEND_REQUEST: {
                ReqSendRequest send = req.req_send_request;
                Group group = send.join_group_request == null ? null : groups.get(send.join_group_request.group_id);
                if (group == null) {
                    return resp.err_no(NO_GROUP).build();
                }
                if (group.members.containsKey(me)) {
                    return resp.err_no(ALREADY_MEMBER).build();
                }
                if (group.blocked.contains(me)) {
                    return resp.err_no(NOT_ALLOWED).build();
                }
                if (group.members.size() >= MAX_MEMBERS) {
                    return resp.err_no(REQUEST_FULL).build();
                }
                if (count(me, false) >= MAX_JOINED) {
                    return resp.err_no(NOT_NOW).err_msg("joined as many groups as one may").build();
                }
                // asked again while a request waits: the waiting request takes the new message
                for (JoinRequest r : requests.values()) {
                    if (r.sender == me && r.groupId == group.id) {
                        requests.put(r.id, new JoinRequest(r.id, me, group.id, trim(send.join_group_request.message), r.ts));
                        return resp.resp_send_request(new RespSendRequest.Builder().req_id(r.id).build()).build();
                    }
                }
                JoinRequest request = new JoinRequest(store.randomHex(8), me, group.id,
                        trim(send.join_group_request.message), nextTs());
                requests.put(request.id, request);
                PushNotifyMsg.Builder push = new PushNotifyMsg.Builder().notify_apply(
                        new NotifyApply.Builder().sender(me).group_id(group.id).build());
                for (Member m : group.members.values()) {
                    if (m.role <= ADMIN) {
                        push(call, m.uid, CMD.CMD_APPLY_NOTIFY, push);
                    }
                }
                return resp.resp_send_request(new RespSendRequest.Builder().req_id(request.id).build()).build();
            }
            case CMD_ACCEPT_REQUEST:
            case CMD_REJECT_REQUEST: {
                boolean accept = cmd == com.fentario.proto.group.notify.center.CMD.CMD_ACCEPT_REQUEST.getValue();
                JoinRequest request = requests.get(accept ? req.req_accept_request.req_id : req.req_reject_request.req_id);
                Group group = request == null ? null : groups.get(request.groupId);
                if (group == null) {
                    return resp.err_no(NO_GROUP).build();
                }
                if (role(group, me) > ADMIN) {
                    return resp.err_no(NOT_ALLOWED).build();
                }
                if (!accept) {
                    requests.remove(request.id);
                    push(call, request.sender, CMD.CMD_REJECT_NOTIFY, new PushNotifyMsg.Builder().notify_reject(
                            new NotifyReject.Builder().sender(me).group_id(group.id).build()));
                    return resp.resp_reject_request(new RespRejectRequest.Builder().build()).build();
                }
                if (!group.members.containsKey(request.sender)) {
                    if (group.members.size() >= MAX_MEMBERS) {
                        return resp.err_no(REQUEST_FULL).build();
                    }
                    group.members.put(request.sender, new Member(request.sender, MEMBER_ROLE, group.messages.size()));
                    group.seq++;
                    PushNotifyMsg.Builder push = new PushNotifyMsg.Builder().notify_add(new NotifyAdd.Builder().sender(me)
                            .group_id(group.id).uids(Collections.singletonList(request.sender)).build());
                    for (int uid : group.members.keySet()) {
                        if (uid != me && uid != request.sender) {
                            push(call, uid, CMD.CMD_ADD_NOTIFY, push);
                        }
                    }
                }
                requests.remove(request.id);
                push(call, request.sender, CMD.CMD_ACCEPT_NOTIFY, new PushNotifyMsg.Builder().notify_accept(
                        new NotifyAccept.Builder().sender(me).group_id(group.id).build()));
                return resp.resp_accept_request(new RespAcceptRequest()).build();
            }
            case CMD_GET_REQUESTS: {
                long after = req.req_get_requests.start == null ? 0 : req.req_get_requests.start;
                int limit = req.req_get_requests.limit == null || req.req_get_requests.limit <= 0 ? MAX_PAGE
                        : Math.min(MAX_PAGE, req.req_get_requests.limit);
                List<JoinRequest> mine = requestsTo(me, after);
                List<Request> page = new ArrayList<>();
                for (JoinRequest r : mine.subList(0, Math.min(limit, mine.size()))) {
                    page.add(new Request.Builder().sender(r.sender).request_type(JOIN_REQUEST).group_id(r.groupId)
                            .message(r.message).req_id(r.id).timestamp(r.ts).is_deleted(false).build());
                    requestsFetched.put(me, Math.max(r.ts, requestsFetched.getOrDefault(me, 0L)));
                }
                return resp.resp_get_requests(new RespGetRequests.Builder().end(page.size() < mine.size() ? 0 : 1)
                        .request(page).build()).build();
            }
            case CMD_GET_REQUEST_NEW_COUNT: {
                int count = requestsTo(me, requestsFetched.getOrDefault(me, 0L)).size();
                return resp.resp_get_request_new_count(new RespGetRequestNewCount.Builder().new_count(count).build()).build();
            }
            default:
                throw new Unsupported(NOTIFY_CENTER, cmd);
        }
    }

    /** Waiting requests to groups the user runs, newer than the time given, oldest first. */
    private List<JoinRequest> requestsTo(int uid, long after) {
        List<JoinRequest> found = new ArrayList<>();
        for (JoinRequest r : requests.values()) {
            Group group = groups.get(r.groupId);
            if (r.ts > after && group != null && role(group, uid) <= ADMIN) {
                found.add(r);
            }
        }
        return found;
    }

    // ---- helpers

    private long nextTs() {
        lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
        return lastTs;
    }

    /** A GROUP_NOTIFY_MSG push; its cmd tells which notice the body carries. */
    static void push(Call call, int uid, CMD cmd, PushNotifyMsg.Builder body) {
        call.push(uid, NOTIFY_MSG, cmd.getValue(), body.build());
    }

    /** The same push to every member of the group but the one who caused it. */
    private static void pushOthers(Call call, Group group, int me, CMD cmd, PushNotifyMsg.Builder body) {
        for (int uid : group.members.keySet()) {
            if (uid != me) {
                push(call, uid, cmd, body);
            }
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
