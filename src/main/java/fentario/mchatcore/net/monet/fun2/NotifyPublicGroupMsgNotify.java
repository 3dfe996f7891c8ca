package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.group.notify.msg.NotifyMsg;

import fentario.mchatcore.logic.chat.ChatMessagesManager;

/**
 * Hands a group message notification's group id and seq to the chat messages manager, not the
 * group manager.
 */
public abstract class NotifyPublicGroupMsgNotify {
    public static void processPacket(NotifyMsg notification) {
        ChatMessagesManager.getIns().onNotifyMsg(notification.group_id,notification.seq);
    }
}
