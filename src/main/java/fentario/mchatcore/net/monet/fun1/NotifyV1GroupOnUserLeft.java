/*
 * Handles a notification that a user left a group chat. It reads the group id, sender id and
 * privilege, starts the group acknowledgement task, and then informs the chat session manager.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1GroupOnUserLeft
{
    // 9 onUserLeftGroupChat
    public static final byte ACT_GROUP_ON_USER_LEFT_GROUP_CHAT = 9;

    public static void handleOnUserLeftGroupChat(BytesReader br) throws ParseException {
        long groupId = br.readLong();
        long senderId = br.readLong();
        int privilege = br.readInt();

        TaskV1NotifyGroupAck tv1nga = new TaskV1NotifyGroupAck(0, groupId, senderId);
        tv1nga.start();
        
        ChatSessionManager.getInst().handleOnUserLeftGroupChat(groupId, privilege, senderId);
    }

}
