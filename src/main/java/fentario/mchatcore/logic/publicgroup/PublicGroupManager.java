/*
 * Keeps the signed-in user's public groups and the group topic types in two synchronized in-memory
 * maps, backed by database tables, and runs every public-group server request. Each request method
 * starts a network task. Its callbacks turn the reply into one of the public MSG_ codes, and
 * handlerCallBack posts that code to the caller's BaseTask on the UI or background thread. Local
 * changes travel as lists of MoPublicGroupBuild in a KTask posted back to handlerTask. They end in
 * onPublicGroupUpdateLocal, which merges them into memory, writes the tables and sends
 * PublicGroupNotification events. Login and config events start a refresh of the membership list
 * and topic types. loadCachedData must run before the getters return anything.
 */
package fentario.mchatcore.logic.publicgroup;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.fentario.proto.group.gallery.HomeMedia;
import com.fentario.proto.group.gallery.Media;
import com.fentario.proto.group.info.GroupCountInfo;
import com.fentario.proto.group.info.GroupInfo;
import com.fentario.proto.group.info.GroupTypeInfo;
import com.fentario.proto.group.info.OrderType;
import com.fentario.proto.group.info.ReqSearchGroup;
import com.fentario.proto.group.info.RespCreateGroup;
import com.fentario.proto.group.info.RespGetGroupTypes;
import com.fentario.proto.group.info.RespGetTypeCount;
import com.fentario.proto.group.info.RespSearchGroup;
import com.fentario.proto.group.member.GroupExtInfo;
import com.fentario.proto.group.member.MemberFlag;
import com.fentario.proto.group.member.MemberInfo;
import com.fentario.proto.group.member.OwnerInfo;
import com.fentario.proto.group.member.RespAddMember;
import com.fentario.proto.group.notify.center.RespSendRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.database.onymous.DBTablePublicGroupLocalData;
import fentario.mchatcore.database.onymous.DBTablePublicGroupMainCacheData;
import fentario.mchatcore.database.onymous.DBTablePublicGroupMemberData;
import fentario.mchatcore.database.onymous.DBTablePublicGroupMineData;
import fentario.mchatcore.database.onymous.DBTablePublicGroupTopicTypes;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.ContactsManagerEx;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupBuild;
import fentario.mchatcore.model.publicgroup.MoPublicGroupContact;
import fentario.mchatcore.model.publicgroup.MoPublicGroupGalleryData;
import fentario.mchatcore.model.publicgroup.MoPublicGroupTopic;
import fentario.mchatcore.model.publicgroup.TRoleInGroup;
import fentario.mchatcore.model.systemconfig.ConfigPublicGroupObject;
import fentario.mchatcore.net.monet.fun2.TaskGroupInfoCreate;
import fentario.mchatcore.net.monet.fun2.TaskGroupInfoGetList;
import fentario.mchatcore.net.monet.fun2.TaskGroupInfoGetMulti;
import fentario.mchatcore.net.monet.fun2.TaskGroupInfoGetTypeCount;
import fentario.mchatcore.net.monet.fun2.TaskGroupInfoGetTypes;
import fentario.mchatcore.net.monet.fun2.TaskGroupInfoSearchGroup;
import fentario.mchatcore.net.monet.fun2.TaskGroupInfoUpdate;
import fentario.mchatcore.net.monet.fun2.TaskGroupMemberAddMember;
import fentario.mchatcore.net.monet.fun2.TaskGroupMemberExitGroup;
import fentario.mchatcore.net.monet.fun2.TaskGroupMemberGetGroups;
import fentario.mchatcore.net.monet.fun2.TaskGroupMemberGetMembers;
import fentario.mchatcore.net.monet.fun2.TaskGroupMemberGetOwner;
import fentario.mchatcore.net.monet.fun2.TaskGroupMemberKickMember;
import fentario.mchatcore.net.monet.fun2.TaskGroupMemberSetMemberFlag;
import fentario.mchatcore.net.monet.fun2.TaskGroupMemberSetOwner;
import fentario.mchatcore.net.monet.fun2.TaskGroupNotifyCenterSendRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

public class PublicGroupManager implements ITaskHandler, FentarioObserver {
    /**
     * Log tag for the warnings written by the request callbacks; it holds the canonical class
     * name.
     */
    private static String TAG = PublicGroupManager.class.getCanonicalName();

    /**
     * Single instance, created lazily by getInst and never replaced afterwards.
     */
    private static PublicGroupManager gInstance;

    /**
     * Groups known to the user, keyed by group id. loadCachedData and onPublicGroupUpdateLocal add
     * entries; only onDeletePublicGroupChatSession and clearAll remove them. Request callbacks and
     * KTask handlers both use this map, so each single call goes through the synchronizedMap lock.
     * Loops over the groups first copy values() into a new list instead of iterating the live map.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, MoPublicGroup> mMemoryCacheMoPublicGroupHashMap = Collections.synchronizedMap(new HashMap<Integer, MoPublicGroup>());
    /**
     * Topic types keyed by their type value. The map is replaced as a whole when the server
     * returns a non-empty type list. Its keys form the type-count request, and its values turn the
     * returned counts back into topics.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, MoPublicGroupTopic> mMoPublicGroupTopicHashMap = Collections.synchronizedMap(new HashMap<Integer, MoPublicGroupTopic>());  // 管理TopicType

    /**
     * Result codes delivered to callers through handlerCallBack, from 22085 to 22124. Each FAILED
     * code is its SUCCESS code plus one. The payload depends on the code and, for many FAILED
     * codes, on how the request failed.
     */
    public static final int MSG_PUBLIC_GROUP_GET_INFO_SUCCESS = 22085;
    public static final int MSG_PUBLIC_GROUP_GET_INFO_FAILED = 22086;
    public static final int MSG_PUBLIC_GROUP_GET_REQUESTS_SUCCESS = 22087;
    public static final int MSG_PUBLIC_GROUP_GET_REQUESTS_FAILED = 22088;
    public static final int MSG_PUBLIC_GROUP_DELETE_SUCCESS = 22089;
    public static final int MSG_PUBLIC_GROUP_DELETE_FAILED = 22090;
    public static final int MSG_PUBLIC_GROUP_GET_MAIN_LIST_SUCCESS = 22091;
    public static final int MSG_PUBLIC_GROUP_GET_MAIN_LIST_FAILED = 22092;
    public static final int MSG_PUBLIC_GROUP_GET_MAIN_LIST_HOTTEST_SUCCESS = 22093;
    public static final int MSG_PUBLIC_GROUP_GET_MAIN_LIST_HOTTEST_FAILED = 22094;
    public static final int MSG_PUBLIC_GROUP_GET_MAIN_LIST_LATEST_SUCCESS = 22095;
    public static final int MSG_PUBLIC_GROUP_GET_MAIN_LIST_LATEST_FAILED = 22096;
    public static final int MSG_PUBLIC_GROUP_GET_MY_LIST_SUCCESS = 22097;
    public static final int MSG_PUBLIC_GROUP_GET_MY_LIST_FAILED = 22098;
    public static final int MSG_PUBLIC_GROUP_SEND_JOIN_SUCCESS = 22099;
    public static final int MSG_PUBLIC_GROUP_SEND_JOIN_FAILED = 22100;
    public static final int MSG_PUBLIC_GROUP_GET_OWNER_SUCCESS = 22101;
    public static final int MSG_PUBLIC_GROUP_GET_OWNER_FAILED = 22102;
    public static final int MSG_PUBLIC_GROUP_GET_MEMBERS_SUCCESS = 22103;
    public static final int MSG_PUBLIC_GROUP_GET_MEMBERS_FAILED = 22104;
    public static final int MSG_PUBLIC_GROUP_KICK_MEMBER_SUCCESS = 22105;
    public static final int MSG_PUBLIC_GROUP_KICK_MEMBER_FAILED = 22106;
    public static final int MSG_PUBLIC_GROUP_SET_OWNER_SUCCESS = 22107;
    public static final int MSG_PUBLIC_GROUP_SET_OWNER_FAILED = 22108;
    public static final int MSG_PUBLIC_GROUP_SET_MEMBER_FLAG_SUCCESS = 22109;
    public static final int MSG_PUBLIC_GROUP_SET_MEMBER_FLAG_FAILED = 22110;
    public static final int MSG_PUBLIC_GROUP_ADD_MEMBER_SUCCESS = 22111;
    public static final int MSG_PUBLIC_GROUP_ADD_MEMBER_FAILED = 22112;
    public static final int MSG_PUBLIC_GROUP_UPDATE_INFO_SUCCESS = 22113;
    public static final int MSG_PUBLIC_GROUP_UPDATE_INFO_FAILED = 22114;
    public static final int MSG_PUBLIC_GROUP_CREATE_GROUP_SUCCESS = 22115;
    public static final int MSG_PUBLIC_GROUP_CREATE_GROUP_FAILED = 22116;
    public static final int MSG_PUBLIC_GROUP_SEARCH_GROUP_SUCCESS = 22117;
    public static final int MSG_PUBLIC_GROUP_SEARCH_GROUP_FAILED = 22118;
    public static final int MSG_PUBLIC_GROUP_GET_TYPES_SUCCESS = 22119;
    public static final int MSG_PUBLIC_GROUP_GET_TYPES_FAILED = 22120;
    public static final int MSG_PUBLIC_GROUP_GET_TYPE_COUNT_SUCCESS = 22121;
    public static final int MSG_PUBLIC_GROUP_GET_TYPE_COUNT_FAILED = 22122;
    public static final int MSG_PUBLIC_GROUP_JOIN_WITHOUT_VERIFY_SUCCESS = 22123;
    public static final int MSG_PUBLIC_GROUP_JOIN_WITHOUT_VERIFY_FAILED = 22124;


    /**
     * Internal what codes for KTasks posted back to this class's handlerTask, kept apart from the
     * public MSG range. UPDATE_LOCAL is 26216, KICK_MEMBER 26217, OWNER_CHANGED 26218, ADD_MEMBER
     * 26219 and DELETE_CHAT_SESSION 26220. UPDATE_MY_LIST is 26215 and GET_MY_LIST_ASYNC is 26214.
     * A new code must not reuse any of these seven values.
     */
    private static final int WHAT_ON_PUBLIC_GROUP_UPDATE_LOCAL = 26216;
    private static final int WHAT_ON_PUBLIC_GROUP_KICK_MEMBER = WHAT_ON_PUBLIC_GROUP_UPDATE_LOCAL + 1;
    private static final int WHAT_ON_PUBLIC_GROUP_OWNER_CHANGED = WHAT_ON_PUBLIC_GROUP_UPDATE_LOCAL + 2;
    private static final int WHAT_ON_PUBLIC_GROUP_ADD_MEMBER = WHAT_ON_PUBLIC_GROUP_UPDATE_LOCAL + 3;
    private static final int WHAT_ON_DELETE_PUBLIC_GROUP_CHAT_SESSION = WHAT_ON_PUBLIC_GROUP_UPDATE_LOCAL + 4;
    private static final int WHAT_ON_PUBLIC_GROUP_UPDATE_MY_LIST = WHAT_ON_PUBLIC_GROUP_UPDATE_LOCAL - 1;
    private static final int WHAT_ON_PUBLIC_GROUP_GET_MY_LIST_ASYNC = WHAT_ON_PUBLIC_GROUP_UPDATE_MY_LIST - 1;

    /**
     * Synchronized, so two threads making the first call still share one instance. Construction
     * only creates the empty maps, so init and loadCachedData are still needed afterwards.
     */
    public static synchronized PublicGroupManager getInst() {
        if (gInstance == null) {
            gInstance = new PublicGroupManager();
        }
        return gInstance;
    }

    /**
     * Hands this observer to AutoEventRegistration; the event ids of interest come from
     * getEventArrayList below.
     */
    public void init() {
        AutoEventRegistration.registerEvent(this);
    }

    /**
     * Fills both maps from the database. Only groups whose ids are in the mine table enter the
     * group cache, so groups seen only through search or the main lists stay in the database.
     * Entries with the same id are overwritten, but nothing is cleared first; entries already in
     * memory survive unless clearAll ran before this.
     */
    public void loadCachedData() {
        ArrayList<Integer> groupIdArrayList = DBTablePublicGroupMineData.getIns().loadAllMyGroupIdArray();
        List<MoPublicGroup> moPublicGroupArrayList = DBTablePublicGroupLocalData.getIns().loadPublicGroup(groupIdArrayList);
        for (MoPublicGroup moPublicGroup : moPublicGroupArrayList) {
            mMemoryCacheMoPublicGroupHashMap.put(moPublicGroup.getGroupId(), moPublicGroup);
        }

        List<MoPublicGroupTopic> moPublicGroupTopicArrayList = DBTablePublicGroupTopicTypes.getIns().loadGroupTopics();
        for (MoPublicGroupTopic moPublicGroupTopic : moPublicGroupTopicArrayList) {
            mMoPublicGroupTopicHashMap.put(moPublicGroupTopic.getTopicType(), moPublicGroupTopic);
        }
    }

    /**
     * Empties both memory maps only. The database rows stay, so loadCachedData can rebuild the
     * maps later.
     */
    public void clearAll() {
        mMemoryCacheMoPublicGroupHashMap.clear();
        mMoPublicGroupTopicHashMap.clear();
    }

    /**
     * Three events are listed: login success, disconnect and the public group config update,
     * matching the cases in onNotify.
     */
    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> observedEventsList = new ArrayList<Integer>();
        observedEventsList.add(EventType.ID_ON_LOGIN_SUCCESS);
        observedEventsList.add(EventType.ID_ON_DISCONNECT);
        observedEventsList.add(EventType.ID_ON_UPDATE_PUBLIC_GROUP_CONFIG);
        return observedEventsList;
    }

    /**
     * Login success and config updates both post GET_MY_LIST_ASYNC, so the network requests start
     * from the background handler instead of the notifying thread. A failed login does nothing.
     */
    @Override
    public void onNotify(Object sender, int id, Object... args) {
        switch (id) {
            case EventType.ID_ON_LOGIN_SUCCESS:  // 登录结果
                // args[0] is cast to Boolean and unboxed, so the login event must carry a non-null
                // Boolean first.
                boolean ok = (Boolean) args[0];
                if (ok) {
                    MoLog.e("TIME", "login success in cm : " + Util.setTime(System.currentTimeMillis()));
                    new KTask(this, WHAT_ON_PUBLIC_GROUP_GET_MY_LIST_ASYNC).PostToBG(null);
                }
                break;
            case EventType.ID_ON_DISCONNECT:
                // Only bits 2 and 4 of the disconnect flag are tested. A flag of 2, 4 or 6 clears
                // the memory caches; 1 or 8 leaves them. The database is untouched either way.
                int optional = (Integer)args[0];
                if((optional & 4) == 4 ||(optional & 2) == 2){
                    clearAll();
                }
                break;
            case EventType.ID_ON_UPDATE_PUBLIC_GROUP_CONFIG:
                new KTask(this, WHAT_ON_PUBLIC_GROUP_GET_MY_LIST_ASYNC).PostToBG(null);
                break;

        }
    }

    /**
     * Memory-only lookup. Returns null for a group that is not cached, even when the local data
     * table holds a row for it.
     */
    public MoPublicGroup getPublicGroupByGroupId(int groupId) {
        return mMemoryCacheMoPublicGroupHashMap.get(groupId);
    }

    /**
     * New list holding the cached group objects, in map iteration order. Changing the list does
     * not change the map, but the elements are the same objects the cache holds.
     */
    public List<MoPublicGroup> getAllMyPublicGroup() {
        return new ArrayList<MoPublicGroup>(mMemoryCacheMoPublicGroupHashMap.values());
    }

    /**
     * Memory lookup by topic type; null when the type is not loaded.
     */
    public MoPublicGroupTopic getPublicGroupTopic(int topic) {
        return mMoPublicGroupTopicHashMap.get(topic);
    }

    /**
     * New list of the loaded topics, in map iteration order.
     */
    public ArrayList<MoPublicGroupTopic> getPublicGroupTopics() {
        return new ArrayList<MoPublicGroupTopic>(mMoPublicGroupTopicHashMap.values());
    }

    /**
     * 获取群组的主题类型： Topic_Type
     *
     * @param baseTask
     * @param isToUI
     */
    private void handlerOnPublicGroupGetTypes(final BaseTask baseTask, final boolean isToUI) {
        // The last stored types seq, or 0 when none is saved, goes with the request. A seq in the
        // response is saved after success, so the next request sends the newer value.
        int seq = SharedPreferencesFactory.getGroupTypesSeq(CoreApp.getInst(), 0);
        new TaskGroupInfoGetTypes(new TaskGroupInfoGetTypes.ICallback() {
            public void onTimeOut(TaskGroupInfoGetTypes request) {
                MoLog.w(TAG, "PublicGroupGetTyeps timeout");
                // Timeouts here report EUnKnow rather than ETimeOut, the same as the other failure
                // paths of this request.
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_TYPES_FAILED, TErrorNo.EUnKnow);
            }

            public void onSuccess(TaskGroupInfoGetTypes request, int err_no, String err_msg, RespGetGroupTypes resp) {
                if (err_no == 0 && resp != null) {
                    if (resp.types != null && resp.types.size() > 0) {
                        List<MoPublicGroupTopic> moPublicGroupTopicsList = new ArrayList<MoPublicGroupTopic>();
                        // The map is cleared and refilled only when the response lists at least
                        // one type. An empty or missing list keeps the previous topics in memory
                        // and in the topic table. The table is overwritten with the same new list
                        // after the loop.
                        mMoPublicGroupTopicHashMap.clear();
                        for (GroupTypeInfo groupTypeInfo : resp.types) {
                            MoPublicGroupTopic moPublicGroupTopic = new MoPublicGroupTopic(groupTypeInfo);
                            moPublicGroupTopicsList.add(moPublicGroupTopic);
                            mMoPublicGroupTopicHashMap.put(moPublicGroupTopic.getTopicType(), moPublicGroupTopic);  // 存内存
                        }
                        DBTablePublicGroupTopicTypes.getIns().overWrite(moPublicGroupTopicsList);
                    }
                    if (resp.seq != null) {
                        SharedPreferencesFactory.setGroupTypesSeq(CoreApp.getInst(), resp.seq);
                    }
                    // Success is reported whether or not the types changed, and its payload is
                    // TErrorNo.EUnKnow. The payload is a placeholder, not an error.
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_TYPES_SUCCESS, TErrorNo.EUnKnow);
                } else {
                    MoLog.w(TAG, "PublicGroupGetTyeps Failed err_no = " + err_no + " err_msg " + err_msg);
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_TYPES_FAILED, TErrorNo.EUnKnow);
                }
            }

            public void onFailed(TaskGroupInfoGetTypes request, int errCode) {
                MoLog.w(TAG, "PublicGroupGetTyeps Failed err_no = " + errCode);
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_TYPES_FAILED, TErrorNo.EUnKnow);
            }
        }, seq).start();
    }

    /**
     * 获取各主题类型下的群组数量，按数量从多到少排序
     *
     * @param baseTask
     * @param isToUI
     */
    public void handlerOnPublicGroupGetTypeCountFromServer(final BaseTask baseTask, final boolean isToUI) {
        // The request lists every topic type now in memory. Before loadCachedData or a types fetch
        // has filled the map, the list is empty.
        ArrayList<Integer> typesList = new ArrayList<Integer>();
        for (Integer typeKey : mMoPublicGroupTopicHashMap.keySet()) {
            typesList.add(typeKey);
        }
        new TaskGroupInfoGetTypeCount(new TaskGroupInfoGetTypeCount.ICallback() {
            public void onTimeOut(TaskGroupInfoGetTypeCount request) {
                MoLog.w(TAG, "GroupInfoGetTypeCount timeout");
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_TYPE_COUNT_FAILED, TErrorNo.ETimeOut);
            }

            public void onSuccess(TaskGroupInfoGetTypeCount request, int err_no, String err_msg, RespGetTypeCount resp) {
                // A reply whose counts list is null or empty is treated as a failure with EUnKnow.
                if (err_no == 0 && resp != null && resp.counts != null && resp.counts.size() > 0) {
                    List<GroupCountInfo> groupCountInfos = new ArrayList<GroupCountInfo>(resp.counts);
                    // Sorts a copy of the counts by count, highest first. Collections.sort is
                    // stable, so types with equal counts keep the server's order. Example: counts
                    // A=5, B=9, C=5 become B, A, C.
                    Collections.sort(groupCountInfos, new Comparator<GroupCountInfo>() {
                        @Override
                        public int compare(GroupCountInfo lhs, GroupCountInfo rhs) {
                            int lhsCount = lhs.count;
                            int rhsCount = rhs.count;
                            if (lhsCount > rhsCount) {
                                return -1;
                            } else if (lhsCount == rhsCount) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    });
                    // Each sorted type is mapped to its MoPublicGroupTopic. A type missing from
                    // the topic map adds a null element, so the success payload is a list of
                    // topics, possibly with nulls, and not the counts.
                    ArrayList<Object> assetsList = new ArrayList<Object>();
                    for (GroupCountInfo groupCountInfo : groupCountInfos) {
                        assetsList.add(mMoPublicGroupTopicHashMap.get(groupCountInfo.type));
                    }
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_TYPE_COUNT_SUCCESS, assetsList);
                } else {
                    MoLog.w(TAG, "GroupInfoGetTypeCount err_no = " + err_no + " err_msg " + err_msg);
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_TYPE_COUNT_FAILED, TErrorNo.EUnKnow);
                }
            }

            public void onFailed(TaskGroupInfoGetTypeCount request, int errCode) {
                MoLog.w(TAG, "GroupInfoGetTypeCount Failed err_no = " + errCode);
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_TYPE_COUNT_FAILED, TErrorNo.EUnKnow);
            }
        }, typesList).start();
    }

    /**
     * Fetches the list of groups the user belongs to. A successful reply is handed to
     * onPublicGroupUpdateMyList through a background KTask, and the caller is told only success or
     * failure.
     */
    public void handlerOnPublicGroupGetMyGroupsFromServerAync(final BaseTask baseTask, final boolean isToUI) {
        new TaskGroupMemberGetGroups(new TaskGroupMemberGetGroups.ICallback() {
            @Override
            public void onTimeOut(TaskGroupMemberGetGroups request) {
                MoLog.w(TAG, "GroupMemberGetGroups timeout");
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MY_LIST_FAILED, TErrorNo.ETimeOut);
            }

            @Override
            public void onSuccess(TaskGroupMemberGetGroups request, int err_no, String err_msg, List<GroupExtInfo> infos) {
                if (err_no == 0) {
                    // The list is processed in a posted task while success, with a null payload,
                    // is reported at once. The caller can therefore be called before the cache
                    // holds the new membership; notifyMyPublicGroupChange fires once it does.
                    new KTask(PublicGroupManager.this, WHAT_ON_PUBLIC_GROUP_UPDATE_MY_LIST).PostToBG(infos);
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MY_LIST_SUCCESS, null);
                } else {
                    MoLog.w(TAG, "GroupMemberGetGroups err_no = " + err_no + " err_msg " + err_msg);
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MY_LIST_FAILED, TErrorNo.EUnKnow);
                }

            }

            @Override
            public void onFailed(TaskGroupMemberGetGroups request, int errCode) {
                MoLog.w(TAG, "GroupMemberGetGroups Failed err_no = " + errCode);
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MY_LIST_FAILED, TErrorNo.EUnKnow);
            }
        }).start();
    }

    /**
     * Single-id form: wraps the id in a list and calls the batch overload, with the same callbacks
     * and payloads.
     */
    public void handlerOnPublicGroupGetInfosFromServerAync(final BaseTask baseTask, final boolean isToUI, final int groupId) {
        List<Integer> groupIds = new ArrayList<Integer>();
        groupIds.add(groupId);
        handlerOnPublicGroupGetInfosFromServerAync(baseTask, isToUI, groupIds);
    }

    /**
     * The result holds the requested groups found in memory, followed by database rows for the
     * requested ids that are missing from memory. There is no network access.
     */
    public ArrayList<MoPublicGroup> onPublicGroupGetInfosFromLocalSync(List<Integer> groupIds) {
        ArrayList<MoPublicGroup> moPublicGroupArrayList = new ArrayList<MoPublicGroup>();

        // Starts with every requested id as missed; each id found in memory is taken out.
        ArrayList<Integer> missedIds = new ArrayList<Integer>(groupIds);
        ArrayList<MoPublicGroup> moPublicGroups = new ArrayList<MoPublicGroup>(mMemoryCacheMoPublicGroupHashMap.values());
        for (MoPublicGroup moPublicGroup : moPublicGroups) {
            // The Integer cast selects List.remove(Object) instead of remove(int index). remove
            // returns true only for a requested id, and that is what adds the cached group. With
            // ids [5, 5] and group 5 cached, one 5 is removed and the other is still looked up in
            // the database.
            if (missedIds.remove((Integer) moPublicGroup.getGroupId())) {
                moPublicGroupArrayList.add(moPublicGroup);
            }
        }

        // Only ids not found in memory reach the database. A null or empty result adds nothing, so
        // unknown ids are simply absent from the returned list.
        ArrayList<MoPublicGroup> localMoPublicGroups = DBTablePublicGroupLocalData.getIns().loadPublicGroup(missedIds);  // 查找数据库数据
        if (localMoPublicGroups != null && localMoPublicGroups.size() > 0) {
            moPublicGroupArrayList.addAll(localMoPublicGroups);
        }

        return moPublicGroupArrayList;
    }

    /**
     * Finds each requested group in memory or the database to learn its local seq, asks the server
     * for infos using those seqs, and passes the reply to proccessPublicGroupInfo. The final list
     * follows the request order. Failures report ETimeOut on timeout and EUnKnow otherwise.
     */
    public void handlerOnPublicGroupGetInfosFromServerAync(final BaseTask baseTask, final boolean isToUI, final List<Integer> groupIds) {
        // Id-to-group candidates for the merge. It holds every cached group, not only the
        // requested ones, and stores the result of copy() rather than the cached instance.
        // Database rows for ids missing from memory are added next.
        SparseArray<MoPublicGroup> localMoPublicGroupArrayList = new SparseArray<MoPublicGroup>();

        ArrayList<Integer> missedIds = new ArrayList<Integer>(groupIds);
        ArrayList<MoPublicGroup> moPublicGroups = new ArrayList<MoPublicGroup>(mMemoryCacheMoPublicGroupHashMap.values());
        for (MoPublicGroup moPublicGroup : moPublicGroups) {
            localMoPublicGroupArrayList.put(moPublicGroup.getGroupId(), moPublicGroup.copy());
            missedIds.remove((Integer) moPublicGroup.getGroupId());
        }
        List<MoPublicGroup> localMoPublicGroups = DBTablePublicGroupLocalData.getIns().loadPublicGroup(missedIds);
        for (MoPublicGroup moPublicGroup : localMoPublicGroups) {
            localMoPublicGroupArrayList.put(moPublicGroup.getGroupId(), moPublicGroup);
        }

        final ArrayList<TaskGroupInfoGetMulti.PublicGroupIdInfo> postList = new ArrayList<TaskGroupInfoGetMulti.PublicGroupIdInfo>();
        // Each requested id is sent with its local seq, or 0 when neither memory nor the database
        // has it. Example: a request for [3, 7] with group 3 cached at seq 10 posts (3, 10) and
        // (7, 0).
        for (Integer groupId : groupIds) {
            MoPublicGroup moPublicGroup = localMoPublicGroupArrayList.get(groupId);
            if (moPublicGroup != null) {
                postList.add(new TaskGroupInfoGetMulti.PublicGroupIdInfo(groupId, moPublicGroup.getSeq()));
            } else {
                postList.add(new TaskGroupInfoGetMulti.PublicGroupIdInfo(groupId, 0));
            }
        }

        final SparseArray<MoPublicGroup> finalLocalMoPublicGroupArrayList = localMoPublicGroupArrayList;
        new TaskGroupInfoGetMulti(new TaskGroupInfoGetMulti.ICallback() {
            public void onTimeOut(TaskGroupInfoGetMulti request) {
                MoLog.w(TAG, "GetGroupInfoMulti timeout");
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_INFO_FAILED, TErrorNo.ETimeOut);
            }

            public void onSuccess(TaskGroupInfoGetMulti request, int err_no, String err_msg, List<GroupInfo> infos) {
                if (err_no == 0) {
                    proccessPublicGroupInfo(baseTask, isToUI, infos, finalLocalMoPublicGroupArrayList, postList);
                } else {
                    MoLog.w(TAG, "GetGroupInfoMulti Failed err_no = " + err_no + " err_msg " + err_msg);
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_INFO_FAILED, TErrorNo.EUnKnow);
                }
            }

            public void onFailed(TaskGroupInfoGetMulti request, int errCode) {
                MoLog.w(TAG, "GetGroupInfoMulti Failed err_no = " + errCode);
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_INFO_FAILED, TErrorNo.EUnKnow);
            }
        }, null, postList).start();

    }

    /**
     * Parses the returned infos into builds. Each build is merged into the candidate with its id,
     * or its own group becomes the candidate when there is none. The answer lists groups in
     * postList order and leaves out ids that have neither a candidate nor parsed info. Example:
     * postList (3,10),(7,0) with server info only for 7 yields [candidate 3, parsed 7]. The
     * callback is posted first; the builds then go to WHAT_ON_PUBLIC_GROUP_UPDATE_LOCAL, so memory
     * and tables get the same changes.
     */
    private void proccessPublicGroupInfo(final BaseTask baseTask, final boolean isToUI, final List<GroupInfo> infos, final SparseArray<MoPublicGroup> localMoPublicGroupArrayList, final ArrayList<TaskGroupInfoGetMulti.PublicGroupIdInfo> postList) {
        ArrayList<MoPublicGroupBuild> moPublicGroupBuildArrayList = new ArrayList<MoPublicGroupBuild>();
        SparseArray<MoPublicGroupBuild> moPublicGroupBuildSparseArray = new SparseArray<MoPublicGroupBuild>();
        if (infos != null) {
            for (GroupInfo info : infos) {
                MoPublicGroupBuild moPublicGroupBuild = MoPublicGroupBuild.doParseGroupInfo(info);
                // Infos for which doParseGroupInfo returns null are skipped. Their ids can still
                // appear in the result through their local candidate.
                if (moPublicGroupBuild != null) {
                    moPublicGroupBuildArrayList.add(moPublicGroupBuild);
                    moPublicGroupBuildSparseArray.put(info.group_id, moPublicGroupBuild);
                }
            }
        }
        for (MoPublicGroupBuild moPublicGroupBuild : moPublicGroupBuildArrayList) {
            MoPublicGroup moPublicGroup = localMoPublicGroupArrayList.get(moPublicGroupBuild.getMoPublicGroup().getGroupId());
            if (moPublicGroup != null) {
                moPublicGroupBuild.megerTo(moPublicGroup);
            } else {
                MoPublicGroup destMoPublicGroup = moPublicGroupBuild.getMoPublicGroup();
                localMoPublicGroupArrayList.put(destMoPublicGroup.getGroupId(), destMoPublicGroup);
            }
        }

        ArrayList<MoPublicGroup> destMoPublicGroupArrayList = new ArrayList<MoPublicGroup>();
        // Walking postList, not the parsed infos, keeps the caller's order and includes local
        // groups the server returned no info for.
        for (TaskGroupInfoGetMulti.PublicGroupIdInfo publicGroupIdInfo : postList) {
            if (publicGroupIdInfo != null) {
                MoPublicGroup moPublicGroup = localMoPublicGroupArrayList.get(publicGroupIdInfo.getGroupId());
                if (moPublicGroup != null) {
                    destMoPublicGroupArrayList.add(moPublicGroup);
                }
            }
        }

        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_INFO_SUCCESS, destMoPublicGroupArrayList);
        new KTask(this, WHAT_ON_PUBLIC_GROUP_UPDATE_LOCAL).PostToBG(moPublicGroupBuildArrayList);
    }

    /**
     * Same merge and reply as the overload above. Before that, it collects the HomeMedia items
     * into galleryList keyed by group_id.
     */
    private void proccessPublicGroupInfo(final BaseTask baseTask, final boolean isToUI, final List<GroupInfo> infos, final SparseArray<MoPublicGroup> localMoPublicGroupArrayList, final ArrayList<TaskGroupInfoGetMulti.PublicGroupIdInfo> postList, List<HomeMedia> homeMediaArrayList) {
        ArrayList<MoPublicGroupBuild> moPublicGroupBuildArrayList = new ArrayList<MoPublicGroupBuild>();
        SparseArray<MoPublicGroupBuild> moPublicGroupBuildSparseArray = new SparseArray<MoPublicGroupBuild>();
        SparseArray<List<MoPublicGroupGalleryData>> galleryList = new SparseArray<List<MoPublicGroupGalleryData>>();
        if (homeMediaArrayList != null) {
            for (HomeMedia media : homeMediaArrayList) {
                if (media != null && media.media != null && media.media.size() > 0) {
                    // Entries with the same group_id append to one list. A group is stored only
                    // when at least one item parsed, and null items or items doParse rejects are
                    // skipped. Example: two HomeMedia for group 4 with 2 and 1 parsable items give
                    // one list of 3.
                    List<MoPublicGroupGalleryData> assets = galleryList.get(media.group_id);
                    if (assets == null) {
                        assets = new ArrayList<MoPublicGroupGalleryData>();
                    }
                    for (Media galleryMedia : media.media) {
                        if (galleryMedia != null) {
                            MoLog.w(TAG, "proccessPublicGroupInfo groupid = " + media.group_id + " mediaid " + galleryMedia.media_id);
                            MoPublicGroupGalleryData galleryData = MoPublicGroupGalleryData.doParse(galleryMedia);
                            if (galleryData != null) {
                                assets.add(galleryData);
                            }
                        }
                    }
                    if (assets.size() > 0) {
                        galleryList.put(media.group_id, assets);
                    }
                }
            }
        }
        if (infos != null) {
            for (GroupInfo info : infos) {
                MoPublicGroupBuild moPublicGroupBuild = MoPublicGroupBuild.doParseGroupInfo(info);
                if (moPublicGroupBuild != null) {
                    moPublicGroupBuildArrayList.add(moPublicGroupBuild);
                    moPublicGroupBuildSparseArray.put(info.group_id, moPublicGroupBuild);
                }
            }
        }
        for (MoPublicGroupBuild moPublicGroupBuild : moPublicGroupBuildArrayList) {
            MoPublicGroup moPublicGroup = localMoPublicGroupArrayList.get(moPublicGroupBuild.getMoPublicGroup().getGroupId());
            if (moPublicGroup != null) {
                moPublicGroupBuild.megerTo(moPublicGroup);
            } else {
                MoPublicGroup destMoPublicGroup = moPublicGroupBuild.getMoPublicGroup();
                localMoPublicGroupArrayList.put(destMoPublicGroup.getGroupId(), destMoPublicGroup);
            }
        }

        ArrayList<MoPublicGroup> destMoPublicGroupArrayList = new ArrayList<MoPublicGroup>();
        for (TaskGroupInfoGetMulti.PublicGroupIdInfo publicGroupIdInfo : postList) {
            if (publicGroupIdInfo != null) {
                MoPublicGroup moPublicGroup = localMoPublicGroupArrayList.get(publicGroupIdInfo.getGroupId());
                if (moPublicGroup != null) {
                    destMoPublicGroupArrayList.add(moPublicGroup);
                }
            }
        }

        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_INFO_SUCCESS, destMoPublicGroupArrayList);
        new KTask(this, WHAT_ON_PUBLIC_GROUP_UPDATE_LOCAL).PostToBG(moPublicGroupBuildArrayList);
    }

    /**
     * Creates a group. On success it refreshes the membership list without a callback and fetches
     * the new group's info. The caller receives CREATE_GROUP_SUCCESS with that MoPublicGroup only
     * after the info arrives.
     */
    public void handlerOnPublicGroupCreate(final BaseTask baseTask, final boolean isToUI, final String pic, final String subject, final String name, final int topic) {
        new TaskGroupInfoCreate(new TaskGroupInfoCreate.ICallback() {
            public void onTimeOut(TaskGroupInfoCreate request) {
                MoLog.w(TAG, "GroupCreate timeout");
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_CREATE_GROUP_FAILED, TErrorNo.ETimeOut);
            }

            public void onSuccess(TaskGroupInfoCreate request, int err_no, String err_msg, RespCreateGroup resp) {
                if (err_no == 0 && resp != null) {
                    // getInst() returns this same instance, so these are plain calls on this
                    // manager.
                    PublicGroupManager.getInst().handlerOnPublicGroupGetMyGroupsFromServerAync(null, false);
                    PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(new KTask(new ITaskHandler() {
                        public void handlerTask(int what, int arg1, int arg2, Object obj) {
                            switch (what) {
                                case MSG_PUBLIC_GROUP_GET_INFO_SUCCESS:
                                    ArrayList<MoPublicGroup> moPublicGroupArrayList = (ArrayList<MoPublicGroup>) obj;
                                    // The info request asks for one id, so the list holds that
                                    // group or is empty. An empty list or an info failure is
                                    // reported as CREATE_GROUP_FAILED with ETimeOut, although the
                                    // server-side creation has already succeeded.
                                    if (moPublicGroupArrayList.size() > 0) {
                                        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_CREATE_GROUP_SUCCESS, moPublicGroupArrayList.get(0));
                                    } else {
                                        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_CREATE_GROUP_FAILED, TErrorNo.ETimeOut);
                                    }
                                    break;
                                case MSG_PUBLIC_GROUP_GET_INFO_FAILED:
                                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_CREATE_GROUP_FAILED, TErrorNo.ETimeOut);
                                    break;
                            }
                        }
                    }), false, resp.group_id);
                } else {
                    TErrorNo errorNo = TErrorNo.EUnKnow;
                    // Server codes 7 and 8 map to ECreateGroupMissing and ECreateGroupSensitive.
                    // Any other code, or a null response with code 0, gives EUnKnow.
                    switch (err_no) {
                        case 7:
                            errorNo = TErrorNo.ECreateGroupMissing;
                            break;
                        case 8:
                            errorNo = TErrorNo.ECreateGroupSensitive;
                            break;
                    }

                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_CREATE_GROUP_FAILED, errorNo);
                }
            }

            public void onFailed(TaskGroupInfoCreate request, int errCode) {
                MoLog.w(TAG, "GroupCreate failed err_no = " + errCode);
                TErrorNo errNo = TErrorNo.EUnKnow;
                // For transport failures only code 8 is mapped, to ECreateGroupSensitive.
                if (errCode == 8) {
                    errNo = TErrorNo.ECreateGroupSensitive;
                }
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_CREATE_GROUP_FAILED, errNo);
            }
        }, subject, name, pic, topic).start();
    }

    /**
     * Text-only search. The empty name and pin and the topic -1 keep those filters out of the
     * request.
     */
    public void handlerOnPublicGroupSearch(final BaseTask baseTask, final boolean isToUI, final String text, int from, int size) {
        handlerOnPublicGroupSearch(baseTask, isToUI, text, "", "", -1, from, size);
    }

    /**
     * Builds ReqSearchGroup with only the filters that are set. Null or empty strings are skipped
     * and a topic below 0 sends no type. from and size become start and limit.
     */
    private void handlerOnPublicGroupSearch(final BaseTask baseTask, final boolean isToUI, final String text, String name, String pin, int topic, int from, int size) {
        ReqSearchGroup.Builder builder = new ReqSearchGroup.Builder();
        if (!Util.isNullOrEmpty(text)) {
            builder.text(text);
        }
        if (!Util.isNullOrEmpty(name)) {
            builder.name(name);
        }
        if (!Util.isNullOrEmpty(pin)) {
            builder.pin(pin);
        }
        if (topic > -1) {
            builder.type(topic);
        }
        ReqSearchGroup reqSearchGroup = builder.start(from).limit(size).build();
        new TaskGroupInfoSearchGroup(new TaskGroupInfoSearchGroup.ICallback() {
            public void onTimeOut(TaskGroupInfoSearchGroup request) {
                MoLog.w(TAG, "GroupSearch timeout");
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SEARCH_GROUP_FAILED, TErrorNo.ETimeOut);
            }

            public void onSuccess(TaskGroupInfoSearchGroup request, int errcode, String errMsg, RespSearchGroup resp) {
                if (errcode == 0 && resp != null) {
                    // end and total are copied into finals for the inner handler. The found ids
                    // are resolved through the batch info call, and success carries Object[]{end,
                    // total, groups}, with groups in resp.group_ids order.
                    final int end = resp.end;
                    final int total = resp.total;
                    List<Integer> groupIds = resp.group_ids;
                    PublicGroupManager.this.handlerOnPublicGroupGetInfosFromServerAync(new KTask(new ITaskHandler() {
                        public void handlerTask(int what, int arg1, int arg2, Object obj) {
                            switch (what) {
                                case MSG_PUBLIC_GROUP_GET_INFO_SUCCESS:
                                    ArrayList<MoPublicGroup> moPublicGroupArrayList = (ArrayList<MoPublicGroup>) obj;
                                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SEARCH_GROUP_SUCCESS, new Object[] { end, total, moPublicGroupArrayList });
                                    break;
                                case MSG_PUBLIC_GROUP_GET_INFO_FAILED:
                                    MoLog.w(TAG, "GroupSearch err_no = MSG_PUBLIC_GROUP_GET_INFO_FAILED ");
                                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SEARCH_GROUP_FAILED, TErrorNo.EUnKnow);
                                    break;
                            }
                        }
                    }), false, groupIds);
                } else {
                    MoLog.w(TAG, "GroupSearch err_no =  " + errcode + " err_msg " + errMsg);
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SEARCH_GROUP_FAILED, TErrorNo.EUnKnow);
                }
            }

            public void onFailed(TaskGroupInfoSearchGroup request, int errCode) {
                MoLog.w(TAG, "GroupSearch err_no =  " + errCode);
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SEARCH_GROUP_FAILED, TErrorNo.EUnKnow);
            }
        }, reqSearchGroup).start();
    }

    /**
     * The build is merged into a new MoPublicGroup made from the cached entry, not into the cached
     * entry itself. That merged group is what the server receives. Once the server accepts, the
     * same build is applied locally.
     */
    public void handlerOnPublicGroupUpdateInfo(final BaseTask baseTask, final MoPublicGroupBuild moPublicGroupBuild, final boolean isToUI) {
        MoPublicGroup destMoPublicGroup = new MoPublicGroup(mMemoryCacheMoPublicGroupHashMap.get(moPublicGroupBuild.getMoPublicGroup().getGroupId()));
        moPublicGroupBuild.megerTo(destMoPublicGroup);
        new TaskGroupInfoUpdate(new TaskGroupInfoUpdate.ICallback() {
            public void onTimeOut(TaskGroupInfoUpdate request) {
                MoLog.w(TAG, "GroupUpdate timeout");
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_UPDATE_INFO_FAILED, TErrorNo.ETimeOut);
            }

            public void onSuccess(TaskGroupInfoUpdate request, int err_no, String err_msg) {
                if (err_no == 0) {
                    // The local change is posted as a background KTask, so the cache update and
                    // the success callback are queued independently.
                    PublicGroupManager.this.handlerOnPublicGroupUpdateLocal(moPublicGroupBuild);
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_UPDATE_INFO_SUCCESS, null);
                } else {
                    TErrorNo errorNo = TErrorNo.EUnKnow;
                    // Code 8, from the server here or from transport below, maps to
                    // ECreateGroupSensitive; every other code gives EUnKnow.
                    if (err_no == 8) {
                        errorNo = TErrorNo.ECreateGroupSensitive;
                    }
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_UPDATE_INFO_FAILED, errorNo);
                }
            }

            public void onFailed(TaskGroupInfoUpdate request, int errCode) {
                MoLog.w(TAG, "GroupUpdate failed err_no = " + errCode);
                TErrorNo errorNo = TErrorNo.EUnKnow;
                if (errCode == 8) {
                    errorNo = TErrorNo.ECreateGroupSensitive;
                }
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_UPDATE_INFO_FAILED, errorNo);
            }
        }, destMoPublicGroup).start();
    }

    /**
     * Adds users to a group. Success posts ADD_MEMBER with Object[]{groupId, userIds} and reports
     * a null payload.
     */
    public void handlerOnPublicGroupAddMemberAsync(final BaseTask baseTask, final int groupId, final ArrayList<Integer> userIdArrayList, final boolean isToUI) {
        new TaskGroupMemberAddMember(new TaskGroupMemberAddMember.ICallback() {
            public void onTimeOut(TaskGroupMemberAddMember request) {
                MoLog.w(TAG, "AddMember timeout");
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_ADD_MEMBER_FAILED, TErrorNo.ETimeOut);
            }

            public void onFailed(TaskGroupMemberAddMember request, int errCode) {
                MoLog.w(TAG, "AddMember err_no =  " + errCode);
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_ADD_MEMBER_FAILED, TErrorNo.EUnKnow);
            }

            public void onSuccess(TaskGroupMemberAddMember request, int err_no, String err_msg, RespAddMember resp) {
                if (err_no == 0) {
                    new KTask(PublicGroupManager.this, WHAT_ON_PUBLIC_GROUP_ADD_MEMBER).PostToBG(new Object[] { groupId, userIdArrayList });
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_ADD_MEMBER_SUCCESS, null);
                } else {
                    TErrorNo errorNo = TErrorNo.EUnKnow;
                    // Server code 3 maps to EMemberExisted and 2 to EGroupFull. Any failed_ids in
                    // the response also become a system message through PublicGroupNotifyManager.
                    if (err_no == 3) {
                        errorNo = TErrorNo.EMemberExisted;
                    } else if (err_no == 2) {
                        errorNo = TErrorNo.EGroupFull;
                    }

                    if (resp != null) {
                        if (resp.failed_ids != null && resp.failed_ids.size() > 0) {
                            PublicGroupNotifyManager.getInst().addAddMemberFailedSystemMsg(groupId, resp.failed_ids, true);
                        }
                    }
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_ADD_MEMBER_FAILED, errorNo);
                }
                // After any server reply, success or error, the group's info is refreshed without
                // a callback. Timeouts and transport failures skip this refresh.
                PublicGroupManager.this.handlerOnPublicGroupGetInfosFromServerAync(null, false, groupId);
            }
        }, groupId, userIdArrayList).start();
    }

    /**
     * Transfers ownership. Failure payloads differ by cause: null on timeout, Object[]{err_no,
     * err_msg} for a server error, and an Integer for a transport failure, so handlers must check
     * the type. Success posts OWNER_CHANGED with {groupId, target_id}.
     */
    private void handlerOnPublicGroupSetOwnerAsync(final BaseTask baseTask, final int groupId, final int target_id, final boolean isToUI) {
        new TaskGroupMemberSetOwner(new TaskGroupMemberSetOwner.ICallback() {
            public void onTimeOut(TaskGroupMemberSetOwner request) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SET_OWNER_FAILED, null);
            }

            public void onSuccess(TaskGroupMemberSetOwner request, int err_no, String err_msg) {
                if (err_no == 0) {
                    new KTask(PublicGroupManager.this, WHAT_ON_PUBLIC_GROUP_OWNER_CHANGED).PostToBG(new Object[] { groupId, target_id });
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SET_OWNER_SUCCESS, null);
                } else {
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SET_OWNER_FAILED, new Object[] { err_no, err_msg });
                }
            }

            public void onFailed(TaskGroupMemberSetOwner request, int err_no) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SET_OWNER_FAILED, err_no);
            }
        }, groupId, target_id).start();
    }

    /**
     * Removes a member, with the same three failure payload shapes as the owner change; closestep
     * is passed to the task unchanged. Success posts KICK_MEMBER, which deletes that member's row
     * from the member table.
     */
    public void handlerOnPublicGroupKickMemberAsync(final BaseTask baseTask, final int groupId, final int target_id, boolean closestep, final boolean isToUI) {
        new TaskGroupMemberKickMember(new TaskGroupMemberKickMember.ICallback() {
            public void onTimeOut(TaskGroupMemberKickMember request) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_KICK_MEMBER_FAILED, null);
            }

            public void onSuccess(TaskGroupMemberKickMember request, int err_no, String err_msg) {
                if (err_no == 0) {
                    new KTask(PublicGroupManager.this, WHAT_ON_PUBLIC_GROUP_KICK_MEMBER).PostToBG(new Object[] { groupId, target_id });
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_KICK_MEMBER_SUCCESS, null);
                } else {
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_KICK_MEMBER_FAILED, new Object[] { err_no, err_msg });
                }
            }

            public void onFailed(TaskGroupMemberKickMember request, int err_no) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_KICK_MEMBER_FAILED, err_no);
            }
        }, groupId, target_id, closestep).start();
    }

    /**
     * Reads the member table only. It reflects the last server member fetch plus kicks applied
     * since.
     */
    public ArrayList<MoPublicGroupContact> handlerOnPublicGroupGetMembersFromLocal(int groupId) {
        return DBTablePublicGroupMemberData.getIns().loadMemberIdArray(groupId);
    }

    /**
     * Fetches the member list, resolves profiles for every uid through ContactsManagerEx, then
     * builds the contacts, overwrites the member table and reports. A member whose profile is not
     * returned is dropped from both the result and the table.
     */
    public void handlerOnPublicGroupGetMembersFromServerAsync(final BaseTask baseTask, final int groupId, final boolean isToUI) {
        new TaskGroupMemberGetMembers(new TaskGroupMemberGetMembers.ICallback() {
            public void onTimeOut(TaskGroupMemberGetMembers request) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MEMBERS_FAILED, null);
            }

            public void onSuccess(TaskGroupMemberGetMembers request, final int err_no, final String err_msg, final List<MemberInfo> member_info) {
                if (err_no == 0) {
                    ArrayList<Integer> needResolveUserIdArrayList = new ArrayList<Integer>();
                    for (MemberInfo memberInfo : member_info) {
                        needResolveUserIdArrayList.add(memberInfo.uid);
                    }
                    ContactsManagerEx.getIns().getProfileFromServerAsync(new KTask(new ITaskHandler() {
                        public void handlerTask(int what, int arg1, int arg2, Object obj) {
                            switch (what) {
                                case ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS:  // 资料获取成功
                                    List<MonetPeer2> monetPeer2List = (List<MonetPeer2>) obj;
                                    // Profiles are indexed by MonetId so each member finds its
                                    // profile without a nested scan; null profiles are skipped.
                                    SparseArray<MonetPeer2> monetPeer2SparseArray = new SparseArray<MonetPeer2>();
                                    for (MonetPeer2 monetPeer2 : monetPeer2List) {
                                        if (monetPeer2 != null) {
                                            monetPeer2SparseArray.put(monetPeer2.getMonetId(), monetPeer2);
                                        }
                                    }
                                    ArrayList<MoPublicGroupContact> moPublicGroupContactArrayList = new ArrayList<MoPublicGroupContact>();
                                    for (MemberInfo memberInfo : member_info) {
                                        MonetPeer2 monetPeer2 = monetPeer2SparseArray.get(memberInfo.uid);
                                        if (monetPeer2 != null) {
                                            moPublicGroupContactArrayList.add(new MoPublicGroupContact(groupId, memberInfo, monetPeer2));
                                        }
                                    }
                                    // An IOException from the table write is only printed, and
                                    // success is still reported with the built list.
                                    try {
                                        DBTablePublicGroupMemberData.getIns().overWriteMemberIdArray(groupId, moPublicGroupContactArrayList);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MEMBERS_SUCCESS, moPublicGroupContactArrayList);
                                    break;
                                case ContactsManager.MSG_GET_PROFILE_RESULT_FAILED:  // 资料获取失败
                                    // The payload reuses the member call's err_no and err_msg.
                                    // This branch runs only when err_no was 0, so the code it
                                    // carries is 0.
                                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MEMBERS_FAILED, new Object[] { err_no, err_msg });
                                    break;
                            }
                        }
                    }), needResolveUserIdArrayList, false, false);
                } else {
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MEMBERS_FAILED, new Object[] { err_no, err_msg });
                }
            }

            public void onFailed(TaskGroupMemberGetMembers request, int errCode) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MEMBERS_FAILED, errCode);
            }
        }, groupId).start();
    }

    /**
     * Fetches group owners. Success carries a SparseIntArray from group id to owner id, and the
     * parsed owner builds are then posted to the local update after the callback.
     */
    private void handlerOnPublicGroupGetOwnerFromServerAsync(final BaseTask baseTask, List<Integer> groupIds, final boolean isToUI) {
        new TaskGroupMemberGetOwner(new TaskGroupMemberGetOwner.ICallback() {
            public void onTimeOut(TaskGroupMemberGetOwner request) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_OWNER_FAILED, null);
            }

            public void onSuccess(TaskGroupMemberGetOwner request, int err_no, String err_msg, List<OwnerInfo> owner_info) {
                if (err_no == 0) {
                    SparseIntArray groupIdOwnerIdSparseIntArray = new SparseIntArray();
                    ArrayList<MoPublicGroupBuild> moPublicGroupBuildArrayList = new ArrayList<MoPublicGroupBuild>();
                    for (OwnerInfo ownerInfo : owner_info) {
                        groupIdOwnerIdSparseIntArray.put(ownerInfo.group_id, ownerInfo.group_owner_id);
                        moPublicGroupBuildArrayList.add(MoPublicGroupBuild.doParseOwnerInfo(ownerInfo));
                    }
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_OWNER_SUCCESS, groupIdOwnerIdSparseIntArray);
                    new KTask(PublicGroupManager.this, WHAT_ON_PUBLIC_GROUP_UPDATE_LOCAL).PostToBG(moPublicGroupBuildArrayList);
                } else {
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_OWNER_FAILED, new Object[] { err_no, err_msg });
                }
            }

            public void onFailed(TaskGroupMemberGetOwner request, int err_no) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_OWNER_FAILED, err_no);
            }
        }, groupIds).start();
    }

    /**
     * 从本地缓存读取某种排序下的公开群列表
     *
     * @param orderType
     * @return
     */
    public ArrayList<MoPublicGroup> handlerOnPublicGroupGetMainListFromLocal(OrderType orderType) {
        // Two database reads and no network: the ids cached for this order, then their rows from
        // the local data table.
        ArrayList<Integer> groupIds = DBTablePublicGroupMainCacheData.getIns().loadAllCacheGroupIdArray(orderType);
        return DBTablePublicGroupLocalData.getIns().loadPublicGroup(groupIds);
    }

    /**
     * Fetches one page of group ids for an order, then their infos. Only the first page (start ==
     * 0) overwrites the cached id list for orderType, so the local main list always shows the
     * first page and later pages are never stored. Success carries Object[]{end, total, groups}.
     * Failure carries null, Object[]{err_no, err_msg} or an Integer.
     */
    public void handlerOnPublicGroupGetMainListFromServerAsync(final BaseTask baseTask, final int start, final int limit, final OrderType orderType, final boolean isToUI) {
        new TaskGroupInfoGetList(new TaskGroupInfoGetList.ICallback() {
            public void onTimeOut(TaskGroupInfoGetList request) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_FAILED, null);
            }

            public void onSuccess(TaskGroupInfoGetList request, int err_no, String err_msg, final int end, final int total, List<Integer> groupIds) {
                if (err_no == 0) {
                    PublicGroupManager.this.handlerOnPublicGroupGetInfosFromServerAync(new KTask(new ITaskHandler() {
                        public void handlerTask(int what, int arg1, int arg2, Object obj) {
                            switch (what) {
                                case MSG_PUBLIC_GROUP_GET_INFO_SUCCESS:
                                    ArrayList<MoPublicGroup> moPublicGroupArrayList = (ArrayList<MoPublicGroup>) obj;
                                    if (start == 0) {
                                        try {
                                            DBTablePublicGroupMainCacheData.getIns().overWriteCacheGroupIdArray(orderType, moPublicGroupArrayList);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_SUCCESS, new Object[] { end, total, moPublicGroupArrayList });
                                    break;
                                case MSG_PUBLIC_GROUP_GET_INFO_FAILED:
                                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_FAILED, null);
                                    break;
                            }
                        }
                    }), false, groupIds);
                } else {
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_FAILED, new Object[] { err_no, err_msg });
                }
            }

            public void onFailed(TaskGroupInfoGetList request, int errCode) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_FAILED, errCode);
            }
        }, start, limit, orderType).start();
    }

    /**
     * Topic-filtered list. Results go out under the LATEST codes for CreateTime and the HOTTEST
     * codes for GroupMessage. Any other OrderType gets no callback at all, on success or failure,
     * and nothing is cached.
     */
    public void handlerOnPublicGroupGetMainListTopicFromServerAsync(final BaseTask baseTask, final int start, final int limit, final OrderType orderType, final int typeTopic, final boolean isToUI) {
        new TaskGroupInfoGetList(new TaskGroupInfoGetList.ICallback() {
            public void onTimeOut(TaskGroupInfoGetList request) {
                if (orderType == OrderType.CreateTime) {
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_LATEST_FAILED, null);
                } else if (orderType == OrderType.GroupMessage) {
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_HOTTEST_FAILED, null);
                }
            }

            public void onSuccess(TaskGroupInfoGetList request, int err_no, String err_msg, final int end, final int total, List<Integer> groupIds) {
                if (err_no == 0) {
                    PublicGroupManager.this.handlerOnPublicGroupGetInfosFromServerAync(new KTask(new ITaskHandler() {
                        public void handlerTask(int what, int arg1, int arg2, Object obj) {
                            switch (what) {
                                case MSG_PUBLIC_GROUP_GET_INFO_SUCCESS:
                                    ArrayList<MoPublicGroup> moPublicGroupArrayList = (ArrayList<MoPublicGroup>) obj;
                                    if (orderType == OrderType.CreateTime) {
                                        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_LATEST_SUCCESS, new Object[] { end, total, moPublicGroupArrayList });
                                    } else if (orderType == OrderType.GroupMessage) {
                                        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_HOTTEST_SUCCESS, new Object[] { end, total, moPublicGroupArrayList });
                                    }
                                    break;
                                case MSG_PUBLIC_GROUP_GET_INFO_FAILED:
                                    if (orderType == OrderType.CreateTime) {
                                        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_LATEST_FAILED, null);
                                    } else if (orderType == OrderType.GroupMessage) {
                                        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_HOTTEST_FAILED, null);
                                    }
                                    break;
                            }
                        }
                    }), false, groupIds);
                } else {
                    if (orderType == OrderType.CreateTime) {
                        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_LATEST_FAILED, new Object[] { err_no, err_msg });
                    } else if (orderType == OrderType.GroupMessage) {
                        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_HOTTEST_FAILED, new Object[] { err_no, err_msg });
                    }
                }
            }

            public void onFailed(TaskGroupInfoGetList request, int errCode) {
                if (orderType == OrderType.CreateTime) {
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_LATEST_FAILED, errCode);
                } else if (orderType == OrderType.GroupMessage) {
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_GET_MAIN_LIST_HOTTEST_FAILED, errCode);
                }
            }
        }, start, limit, orderType, typeTopic).start();
    }

    /**
     * Leaves a group. On success it refreshes the membership list and the group's info without
     * callbacks. When isDeleteChatSession is set, it also removes the group from memory and the
     * mine table right away on the callback thread, not through a KTask. Server code 5 maps to
     * EExitGroupFailedNow.
     */
    public void handlerOnPublicGroupDeleteFromServerAsync(final BaseTask baseTask, final int groupId, final boolean isDeleteChatSession, final boolean isToUI) {
        new TaskGroupMemberExitGroup(new TaskGroupMemberExitGroup.ICallback() {
            public void onTimeOut(TaskGroupMemberExitGroup request) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_DELETE_FAILED, TErrorNo.ETimeOut);
            }

            public void onSuccess(TaskGroupMemberExitGroup request, int err_no, String err_msg) {
                if (err_no == 0) {
                    PublicGroupManager.getInst().handlerOnPublicGroupGetMyGroupsFromServerAync(null, false);
                    PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(null, false, groupId);
                    if (isDeleteChatSession) {
                        PublicGroupManager.this.onDeletePublicGroupChatSession(groupId);
                    }
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_DELETE_SUCCESS, null);
                } else {
                    MoLog.w(TAG, "Exit Group Request err_no = " + err_no + " err_msg " + err_msg);
                    if (err_no == 5) {
                        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_DELETE_FAILED, TErrorNo.EExitGroupFailedNow);
                    } else {
                        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_DELETE_FAILED, TErrorNo.EUnKnow);
                    }
                }
            }

            public void onFailed(TaskGroupMemberExitGroup request, int err_no) {
                MoLog.w(TAG, "Exit Group Request Failed err_no = " + err_no);
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_DELETE_FAILED, TErrorNo.EUnKnow);
            }
        }, groupId).start();
    }

    /**
     * Posts the same memory and mine-table removal to the background handler, without sending any
     * request to the server.
     */
    public void handlerOnPublicGroupDeleteChatSession(int groupId) {
        new KTask(this, WHAT_ON_DELETE_PUBLIC_GROUP_CHAT_SESSION).PostToBG(groupId);
    }

    /**
     * Sends a join request; the first task argument is fixed at 0. Server code 5 maps to
     * ELimitReached, 6 to EGroupFull and 1 to EGroupNotExisted. Transport failures map only 5 and
     * 6.
     */
    public void handlerOnPublicGroupSendJoinAsync(final BaseTask baseTask, final int groupId, final String text, final boolean isToUI) {
        new TaskGroupNotifyCenterSendRequest(new TaskGroupNotifyCenterSendRequest.ICallback() {
            public void onTimeOut(TaskGroupNotifyCenterSendRequest request) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SEND_JOIN_FAILED, TErrorNo.ETimeOut);
            }

            public void onSuccess(TaskGroupNotifyCenterSendRequest request, int err_no, String err_msg, RespSendRequest resp) {
                if (err_no == 0) {
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SEND_JOIN_SUCCESS, null);
                } else {
                    MoLog.w(TAG, "Send Join Request err_no = " + err_no + " err_msg " + err_msg);
                    TErrorNo error = TErrorNo.EUnKnow;
                    if (err_no == 5) {
                        error = TErrorNo.ELimitReached;
                    } else if (err_no == 6) {
                        error = TErrorNo.EGroupFull;
                    } else if (err_no == 1) {
                        error = TErrorNo.EGroupNotExisted;
                    }
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SEND_JOIN_FAILED, error);
                }
            }

            public void onFailed(TaskGroupNotifyCenterSendRequest request, int err_no) {
                MoLog.w(TAG, "Send Join Request err_no = " + err_no);
                TErrorNo error = TErrorNo.EUnKnow;
                if (err_no == 5) {
                    error = TErrorNo.ELimitReached;
                } else if (err_no == 6) {
                    error = TErrorNo.EGroupFull;
                }
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SEND_JOIN_FAILED, error);
            }
        }, 0, groupId, text).start();
    }

    /**
     * Applies the flag locally first, through a build carrying only the flag, and then sends it to
     * the server. The failure callbacks leave the local flag as set. If the group is not cached,
     * nothing is sent and no callback fires.
     */
    public void handlerOnSetMemberFlag(BaseTask baseTask, int groupId, MemberFlag memberFlag, boolean isToUI) {
        MoPublicGroup moPublicGroup = mMemoryCacheMoPublicGroupHashMap.get(groupId);
        if (moPublicGroup != null) {
            MoPublicGroupBuild moPublicGroupBuild = new MoPublicGroupBuild(moPublicGroup.getGroupId());
            moPublicGroupBuild.setMemberFlag(memberFlag);
            handlerOnPublicGroupUpdateLocal(moPublicGroupBuild);
            setMemberFlag(baseTask, groupId, memberFlag, isToUI);
        }
    }

    /**
     * Server half of handlerOnSetMemberFlag. Its failure payload is null, Object[]{err_no,
     * err_msg} or an Integer, depending on the cause.
     */
    private void setMemberFlag(final BaseTask baseTask, final int groupId, final MemberFlag memberFlag, final boolean isToUI) {
        new TaskGroupMemberSetMemberFlag(new TaskGroupMemberSetMemberFlag.ICallback() {

            @Override
            public void onTimeOut(TaskGroupMemberSetMemberFlag request) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SET_MEMBER_FLAG_FAILED, null);
            }

            @Override
            public void onSuccess(TaskGroupMemberSetMemberFlag request, int err_no, String err_msg) {
                if (err_no == 0) {
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SET_MEMBER_FLAG_SUCCESS, null);
                } else {
                    handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SET_MEMBER_FLAG_FAILED, new Object[] { err_no, err_msg });
                }
            }

            @Override
            public void onFailed(TaskGroupMemberSetMemberFlag request, int errCode) {
                handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_SET_MEMBER_FLAG_FAILED, errCode);
            }
        }, groupId, memberFlag).start();
    }

    /**
     * Joins by adding the current user (Configs.GetUserId) as a member. After the add succeeds it
     * waits for the membership refresh and reports JOIN_WITHOUT_VERIFY with that refresh's
     * payload, which is null on success. An add failure passes its TErrorNo payload through.
     */
    public void handlerOnPublicGroupJoinWithoutVerifyAsync(final BaseTask baseTask, final int groupId, final boolean isToUI) {
        ArrayList<Integer> userId = new ArrayList<Integer>();
        userId.add(Configs.GetUserId());
        handlerOnPublicGroupAddMemberAsync(new KTask(new ITaskHandler() {
            public void handlerTask(int what, int arg1, int arg2, Object obj) {
                switch (what) {
                    case MSG_PUBLIC_GROUP_ADD_MEMBER_SUCCESS:
                        PublicGroupManager.this.handlerOnPublicGroupGetMyGroupsFromServerAync(new KTask(new ITaskHandler() {
                            public void handlerTask(int what, int arg1, int arg2, Object obj) {
                                switch (what) {
                                    case MSG_PUBLIC_GROUP_GET_MY_LIST_SUCCESS:
                                        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_JOIN_WITHOUT_VERIFY_SUCCESS, obj);
                                        break;
                                    case MSG_PUBLIC_GROUP_GET_MY_LIST_FAILED:
                                        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_JOIN_WITHOUT_VERIFY_FAILED, obj);
                                        break;
                                }
                            }
                        }), false);
                        break;
                    case MSG_PUBLIC_GROUP_ADD_MEMBER_FAILED:
                        handlerCallBack(baseTask, isToUI, MSG_PUBLIC_GROUP_JOIN_WITHOUT_VERIFY_FAILED, obj);
                        break;
                }
            }
        }), groupId, userId, false);

    }

    /**
     * Wraps one build in a list for the posting overload below.
     */
    public void handlerOnPublicGroupUpdateLocal(MoPublicGroupBuild publicGroup) {
        ArrayList<MoPublicGroupBuild> moPublicGroupList = new ArrayList<MoPublicGroupBuild>();
        moPublicGroupList.add(publicGroup);
        handlerOnPublicGroupUpdateLocal(moPublicGroupList);
    }

    /**
     * Merges from outside the handler go through this posted task, so onPublicGroupUpdateLocal
     * runs in handlerTask on the background thread. Callers get no completion signal apart from
     * the PublicGroupNotification events.
     */
    public void handlerOnPublicGroupUpdateLocal(ArrayList<MoPublicGroupBuild> publicGroupBuildArrayList) {
        new KTask(this, WHAT_ON_PUBLIC_GROUP_UPDATE_LOCAL).PostToBG(publicGroupBuildArrayList);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handlerTask(int what, int arg1, int arg2, Object obj) {
        // Dispatches the internal what codes. obj must have the shape the posting site sent: a
        // list of builds, a list of GroupExtInfo, Object[]{Integer, Integer}, Object[]{Integer,
        // ArrayList<Integer>}, or an Integer.
        switch (what) {
            case WHAT_ON_PUBLIC_GROUP_UPDATE_LOCAL:
                onPublicGroupUpdateLocal((ArrayList<MoPublicGroupBuild>) obj);
                break;
            case WHAT_ON_PUBLIC_GROUP_UPDATE_MY_LIST:
                onPublicGroupUpdateMyList((List<GroupExtInfo>) obj);
                break;
            case WHAT_ON_PUBLIC_GROUP_GET_MY_LIST_ASYNC:
                ConfigPublicGroupObject configPublicGroupObject = SystemConfigManager.getIns().getConfigPublicGroupObject();
                // Membership is fetched only when the public group config exists and getShow() is
                // 1. Topic types are fetched every time.
                if (configPublicGroupObject != null && configPublicGroupObject.getShow() == 1) {
                    handlerOnPublicGroupGetMyGroupsFromServerAync(null, false);
                }
                handlerOnPublicGroupGetTypes(null, false);
                break;
            case WHAT_ON_PUBLIC_GROUP_KICK_MEMBER:
                Object[] kickArgs = (Object[]) obj;
                onPublicGroupKickMember((Integer) kickArgs[0], (Integer) kickArgs[1]);
                break;
            case WHAT_ON_PUBLIC_GROUP_OWNER_CHANGED:
                Object[] ownerArgs = (Object[]) obj;
                onPublicGroupOwnerChanged((Integer) ownerArgs[0], (Integer) ownerArgs[1]);
                break;
            case WHAT_ON_PUBLIC_GROUP_ADD_MEMBER:
                Object[] addMemberArgs = (Object[]) obj;
                onPublicGroupAddMember((Integer) addMemberArgs[0], (ArrayList<Integer>) addMemberArgs[1]);
                break;
            case WHAT_ON_DELETE_PUBLIC_GROUP_CHAT_SESSION:
                onDeletePublicGroupChatSession((Integer) obj);
                break;
        }
    }

    /**
     * Removes the group from memory and the mine table, then sends a my-groups change
     * notification. The local data table row and the member rows stay.
     */
    private void onDeletePublicGroupChatSession(int groupId) {
        MoPublicGroup moPublicGroup = mMemoryCacheMoPublicGroupHashMap.remove(groupId);
        try {
            DBTablePublicGroupMineData.getIns().deleteMyGroupIdArray(moPublicGroup);
        } catch (IOException e) {
            e.printStackTrace();
        }
        PublicGroupNotification.getInst().notifyMyPublicGroupChange();
    }

    /**
     * Single exit for every result. A null baseTask drops the result, which is how the internal
     * calls ignore replies. Otherwise the code is set on the task, which is posted to the UI or
     * background thread with obj as its payload.
     */
    private void handlerCallBack(BaseTask baseTask, boolean isToUI, int msg, Object obj) {
        if (baseTask != null) {
            if (isToUI) {
                baseTask.setMsg(msg).PostToUI(obj);
            } else {
                baseTask.setMsg(msg).PostToBG(obj);
            }
        }
    }

    private void onPublicGroupKickMember(int groupId, int userId) {
        try {
            // A failed delete is only printed; the kick has already been reported as successful.
            DBTablePublicGroupMemberData.getIns().removeMemberIdArray(groupId, userId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onPublicGroupAddMember(int groupId, ArrayList<Integer> userIds) {
    }

    private void onPublicGroupOwnerChanged(int groupId, int ownerId) {
    }

    /**
     * 群管理
     *
     * @param groupExtInfos
     */
    private void onPublicGroupUpdateMyList(List<GroupExtInfo> groupExtInfos) {
        // Builds to merge: one per group in the server list, plus a not-in-group build for each
        // cached group the list no longer names.
        ArrayList<MoPublicGroupBuild> moPublicGroupBuildArrayList = new ArrayList<MoPublicGroupBuild>();
        ArrayList<Integer> groupIds = new ArrayList<Integer>();  // 需要拉取详情的群

        // The snapshot is taken before any change and decides which groups are new and which were
        // left.
        ArrayList<MoPublicGroup> moPublicGroupArrayList = new ArrayList<MoPublicGroup>(mMemoryCacheMoPublicGroupHashMap.values());

        if (groupExtInfos != null) {
            for (GroupExtInfo groupInfo : groupExtInfos) {
                MoPublicGroupBuild moPublicGroupBuild = MoPublicGroupBuild.doParseGroupExtInfo(groupInfo);
                boolean isNew = true;
                for (MoPublicGroup moPublicGroup : moPublicGroupArrayList) {
                    if (groupInfo.group_id.intValue() == moPublicGroup.getGroupId()) {
                        isNew = false;
                        break;
                    }
                }
                // A group absent from the snapshot gets setMultiMsgTip(true) on its build; cached
                // groups do not. Example: cache {1, 2} and server [2, 3] give a tip for 3, none
                // for 2, a not-in-group build for 1, and a detail fetch for [2, 3].
                if (isNew) {
                    moPublicGroupBuild.setMultiMsgTip(true);
                }
                moPublicGroupBuildArrayList.add(moPublicGroupBuild);

                groupIds.add(groupInfo.group_id);
            }

            // A cached group missing from the server list gets role E_NOT_IN_GROUP.
            // onPublicGroupUpdateLocal merges that role but does not remove the group, so it stays
            // in memory with that role.
            for (MoPublicGroup moPublicGroup : moPublicGroupArrayList) {
                boolean isStillMember = false;
                for (GroupExtInfo groupInfo : groupExtInfos) {
                    if (groupInfo.group_id.intValue() == moPublicGroup.getGroupId()) {
                        isStillMember = true;
                        break;
                    }
                }
                if (!isStillMember) {
                    MoPublicGroupBuild moPublicGroupBuild = new MoPublicGroupBuild(moPublicGroup.getGroupId());
                    moPublicGroupBuild.setMyRoleInThisGroup(TRoleInGroup.E_NOT_IN_GROUP);  // 已不在此群
                    moPublicGroupBuildArrayList.add(moPublicGroupBuild);
                }
            }
        } else {  // 未返回群列表，缓存中的群全部标记为不在群中
            // A null list counts as no memberships, so every cached group is marked E_NOT_IN_GROUP
            // and no details are fetched.
            for (MoPublicGroup moPublicGroup : moPublicGroupArrayList) {
                MoPublicGroupBuild moPublicGroupBuild = new MoPublicGroupBuild(moPublicGroup.getGroupId());
                moPublicGroupBuild.setMyRoleInThisGroup(TRoleInGroup.E_NOT_IN_GROUP);
                moPublicGroupBuildArrayList.add(moPublicGroupBuild);
            }
        }
        /* 1.先更新关系信息 */
        onPublicGroupUpdateLocal(moPublicGroupBuildArrayList);
        /* 2.再拉群的详情 */
        if (groupIds.size() > 0) {
            handlerOnPublicGroupGetInfosFromServerAync(null, false, groupIds);
        }
        /* 3.发通知 */
        PublicGroupNotification.getInst().notifyMyPublicGroupChange();
    }

    private void onPublicGroupUpdateLocal(ArrayList<MoPublicGroupBuild> moPublicGroupBuildArrayList) {
        // The first list gathers groups whose merge changed something, plus every uncached group,
        // for the notification and the local data table. The second gathers groups newly added to
        // the cache, for the mine table.
        ArrayList<MoPublicGroup> meogerSuccessMoPublicGroupArrayList = new ArrayList<MoPublicGroup>();// 合并成功的
        ArrayList<MoPublicGroup> myNewGroupIdArrayList = new ArrayList<MoPublicGroup>();  // 合并成功中的我加入的群
        for (MoPublicGroupBuild publicGroupBuild : moPublicGroupBuildArrayList) {
            int groupId = publicGroupBuild.getMoPublicGroup().getGroupId();
            // A cached group is merged in place, and only a true result from megerTo counts as a
            // change. The cached entry is kept even when the merge sets its role to
            // E_NOT_IN_GROUP.
            if (mMemoryCacheMoPublicGroupHashMap.containsKey(groupId)) {  // 内存中
                MoPublicGroup destMoPublicGroup = mMemoryCacheMoPublicGroupHashMap.get(groupId);
                if (publicGroupBuild.megerTo(destMoPublicGroup)) {
                    meogerSuccessMoPublicGroupArrayList.add(destMoPublicGroup);
                }
                TRoleInGroup tRoleInGroup = destMoPublicGroup.getMyRoleInThisGroup();
                if (tRoleInGroup != TRoleInGroup.E_NOT_IN_GROUP) {

                }
            } else {
                // For an uncached group, the build's own group enters memory and the mine table
                // only when its role is not E_NOT_IN_GROUP. Either way it counts as changed, so
                // groups from search or the main lists are written to the local data table without
                // entering the cache.
                MoPublicGroup destMoPublicGroup = publicGroupBuild.getMoPublicGroup();
                if (destMoPublicGroup.getMyRoleInThisGroup() != TRoleInGroup.E_NOT_IN_GROUP) {  //我在这个群
                    mMemoryCacheMoPublicGroupHashMap.put(groupId, destMoPublicGroup);
                    myNewGroupIdArrayList.add(destMoPublicGroup);
                }
                meogerSuccessMoPublicGroupArrayList.add(destMoPublicGroup);
            }
        }
        // Listeners are notified before the tables are written, so a reader that goes straight to
        // the database may still see the old rows.
        if (meogerSuccessMoPublicGroupArrayList.size() > 0) {
            PublicGroupNotification.getInst().notifyGroupInfoChange(meogerSuccessMoPublicGroupArrayList);
        }
        // One try covers both writes. If the local data write throws, the mine table addition is
        // skipped and the error is only printed, while memory already holds the groups.
        try {
            if (meogerSuccessMoPublicGroupArrayList.size() > 0) {
                DBTablePublicGroupLocalData.getIns().overWriteCacheGroupIdArray(meogerSuccessMoPublicGroupArrayList);
            }
            if (myNewGroupIdArrayList.size() > 0) {
                DBTablePublicGroupMineData.getIns().addMyGroupIdArray(myNewGroupIdArrayList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
