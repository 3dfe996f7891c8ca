package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.group.notify.msg.NotifyAssign;

import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;

/**
 * Passes the group id, sender and target id of an assign notification on to the public group
 * notify manager.
 */
public abstract class NotifyPublicGroupAssign {
    public static void processPacket(NotifyAssign notification) {
        PublicGroupNotifyManager.getInst().onNotifyAssign(notification.group_id,notification.sender,notification.target_id);
    }
}
