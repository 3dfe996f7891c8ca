/*
 * Handles a group-rename notification. It reads the group id, sender id, privilege and new name,
 * skips a trailing int64, starts an acknowledgement task for the group, and then passes the rename
 * to the chat session manager.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1GroupOnNameChanged
{
    // 10 onGroupNameChanged
    public static final byte ACT_GROUP_ON_GROUP_NAME_CHANGED = 10;

    public static void handleOnGroupNameChanged(BytesReader br) throws ParseException {
        long groupId = br.readLong();
        long senderId = br.readLong();
        int privilege = br.readInt();
        String groupName = br.readVarchar();
        br.readLong();
        
        TaskV1NotifyGroupAck tv1nga = new TaskV1NotifyGroupAck(0, groupId, senderId);
        tv1nga.start();
        
        ChatSessionManager.getInst().handleOnGroupNameChanged(groupId, privilege, groupName);
    }

}
