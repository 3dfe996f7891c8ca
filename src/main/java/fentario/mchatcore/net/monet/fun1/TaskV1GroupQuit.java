/*
 * Task that asks the group-chat service for the current user to leave a group. The request payload
 * is just the group id after the common header. The response's result byte decides which
 * ChatSessionManager handler runs: 0 reports success, and any other code is passed to the failure
 * handler as is. A timeout reports failure with a local code of 10.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;
import java.util.Arrays;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ParseException;

public class TaskV1GroupQuit extends BaseMoTaskV1 {

    private static final String TAG = "TaskV1GroupQuit";

    public static final byte ACT_GROUP_QUIT_GROUP_CHAT = 0x7;

    private static final int STATUS_WRONG_GROUP_ID = 1;
    public static final int STATUS_QUIT_USER_NOT_IN_GROUP = 2;

    public static final int STATUS_SUCCESS = 0;

    /**
     * Set only in the constructor; both the request and every outcome report use it.
     */
    private long mGroupId = 0;

    public ITaskHandler mTaskHandler;
    public boolean mIsToUI;

    public TaskV1GroupQuit(ITaskHandler taskHandler,  boolean isToUI, long group_id) {
        mTaskHandler = taskHandler;
        mIsToUI = isToUI;
        mGroupId = group_id;
    }

    @Override
    protected void processResponseDesc(int svcId, int action, BytesReader reader) throws ParseException {

        byte result = (byte) reader.readByte();

        // Only 0 is success; any other result byte, such as 1 or 2, is forwarded to the failure
        // handler unchanged.
        if (result == STATUS_SUCCESS) {
            ChatSessionManager.getInst().handleOnQuitGroupChatSuccess(this, mGroupId);
        } else {
            ChatSessionManager.getInst().handleOnQuitGroupChatFailed(this, result, mGroupId);
        }
    }

    @Override
    protected void onTimeOut() {
        // 10: local time-out error code
        ChatSessionManager.getInst().handleOnQuitGroupChatFailed(this, (byte) 10, mGroupId);
    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        // The request id links this packet to the response that processResponseDesc later handles.
        MonetPacket packet = new MonetPacket(this.mRequestId);
        packet.msgType = Configs.GetGroupChatSvcID();
        // header
        BytesWriter writer = prepareHeader(false, mRequestId, ACT_GROUP_QUIT_GROUP_CHAT);

        // The group id is the only body field.
        writer.writeLong(mGroupId);
        packet.payload = writer.toByteArray();
        MoLog.i("mog", "gen quit packet = "+ Arrays.toString(packet.payload));
        return packet;
    }

    @Override
    protected boolean getIsNeedAck() {
        // Returning true marks the quit request as expecting a response.
        return true;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
