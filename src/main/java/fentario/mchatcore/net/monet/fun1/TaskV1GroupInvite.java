/*
 * Task that asks the group-chat service to add users to an existing group and reports the outcome
 * to ChatSessionManager. genPacket writes the group id, a one-byte count and each user id after
 * the common header. processResponseDesc reads a result byte and the list of invited users the
 * server returns. A zero result goes to the success handler; any other result, or a timeout, goes
 * to the failure handler with the group id.
 */
package fentario.mchatcore.net.monet.fun1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ParseException;

public class TaskV1GroupInvite extends BaseMoTaskV1 {

    private static final String TAG = "TaskV1GroupInvite";

    public static final byte ACT_GROUP_INVITE_USER_TO_EXISTING_GROUP_CHAT = 0x6;

    private static final int STATUS_WRONG_GROUP_ID = 1;
    private static final int STATUS_INVITE_BEYOND_MAX_LIMIT = 2;

    public static final int STATUS_SUCCESS = 0;

    /**
     * Public and only stored here; the task passes itself to ChatSessionManager, which can read
     * these fields from it.
     */
    public ITaskHandler mTaskHandler;

    public boolean mIsToUI;

    private long mGroupId;

    /**
     * Kept for the timeout path, which reports these requested ids because no server list arrived.
     */
    private List<Integer> mUserIds;

    public TaskV1GroupInvite(ITaskHandler taskHandler,  boolean isToUI, long group_id, List<Integer> user_ids) {
        mTaskHandler = taskHandler;
        mIsToUI = isToUI;
        mGroupId = group_id;
        mUserIds = user_ids;
    }

    @Override
    protected MonetPacket genPacket() {
        // The packet carries the task's request id, so the response can be matched back to this
        // task.
        MonetPacket packet = new MonetPacket(this.mRequestId);
        packet.msgType = Configs.GetGroupChatSvcID();
        // header
        BytesWriter writer = prepareHeader(false, mRequestId, ACT_GROUP_INVITE_USER_TO_EXISTING_GROUP_CHAT);

        writer.writeLong(mGroupId);
        // The count goes out as a single byte, followed by one 4-byte int per user id in list
        // order.
        writer.writeByte(mUserIds.size());
        for ( Integer userId  : mUserIds) writer.writeInt(userId);
        packet.payload = writer.toByteArray();
        MoLog.i("mog", "gen invite packet = " + Arrays.toString(packet.payload));
        return packet;
    }

    @Override
    protected void processResponseDesc(int svcId, int action, BytesReader reader) throws ParseException {
        List<Integer> invitedUsers = new ArrayList<>();
        byte result = (byte) reader.readByte();
        // The response repeats the user list, and these ids, not mUserIds, are what the result
        // handlers receive.
        int count = reader.readByte();

        for (int i = 0; i < count; i++) {
            invitedUsers.add(reader.readInt());
        }

        // Only a result of 0 counts as success; every other code, including the named error
        // statuses, goes to the failure handler, and the code itself is not passed on.
        if (result == STATUS_SUCCESS) {
            ChatSessionManager.getInst().handleOnInviteUserToExistingGroupChatSuccess(this, mGroupId, invitedUsers);
        } else {
            ChatSessionManager.getInst().handleOnInviteUserToExistingGroupChatFailed(this, mGroupId, invitedUsers);
        }
    }

    @Override
    protected void onTimeOut() {
        // On timeout the originally requested ids stand in for the server's list.
        ChatSessionManager.getInst().handleOnInviteUserToExistingGroupChatFailed(this, mGroupId, mUserIds);
    }

    @Override
    protected boolean getIsNeedAck() {
        // Returning true marks this request as one that expects a response.
        return true;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
