/*
 * Handles a notification that users joined a group chat. It parses the group header and the joined
 * users, acknowledges the notification, and hands the data to the chat session manager.
 */
package fentario.mchatcore.net.monet.fun1;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1GroupOnUserJoined
{
    // 8 onUserJoinedGroupChat
    public static final byte ACT_GROUP_ON_USER_JOINED_GROUP_CHAT = 8;

    /**
     * <pre>
     * struct {
     *      int64 groupID,
     *      int64 senderID,
     *      int32 privilege,
     *      Map<int32,
     *      varChar> users, // key: userId, value: userName
     *      varChar hyperLink,
     *      varChar groupName
     * }
     * </pre>
     */
    public static void handleOnUserJoinedGroupChat(BytesReader br) throws ParseException {
        long groupId = br.readLong();
        long senderId = br.readLong();
        int privilege = br.readInt();
        int len;
        List<Integer> keys = new ArrayList<Integer>();
        // The map arrives as two arrays, each led by a short count: first the int keys, then the
        // varchar names, so keys.get(i) pairs with vals.get(i). A count of zero or below leaves
        // that list empty.
        len = br.readShort();
        for (int i = 0; i < len; ++i)
        {
            keys.add(br.readInt());
        }
        List<String> vals = new ArrayList<String>();
        len = br.readShort();
        for (int i = 0; i < len; ++i)
        {
            vals.add(br.readVarchar());
        }
        String hyperLnk = br.readVarchar();
        String groupName = br.readVarchar();
        
        // The acknowledgement is started before the session manager is updated.
        TaskV1NotifyGroupAck tv1nga = new TaskV1NotifyGroupAck(0, groupId, senderId);
        tv1nga.start();

        ChatSessionManager.getInst().handleOnUserJoinedGroupChat(groupId, groupName, privilege, hyperLnk, keys, vals, senderId);
    }
}
