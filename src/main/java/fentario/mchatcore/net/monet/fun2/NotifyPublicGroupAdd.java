package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.group.notify.msg.NotifyAdd;

import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;

/**
 * Passes the group id, the added uids and the sender of an add notification to the public group
 * notify manager.
 */
public abstract class NotifyPublicGroupAdd {
    public static void processPacket(NotifyAdd notification) {
        PublicGroupNotifyManager.getInst().onNotifyAdd(notification.group_id,notification.uids,notification.sender);
    }
}
