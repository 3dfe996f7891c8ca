package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.group.notify.msg.NotifyApply;

import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;

/**
 * Passes the group id and sender of an apply notification on to the public group notify manager.
 */
public abstract class NotifyPublicGroupApply {
    public static void processPacket(NotifyApply notification) {
        PublicGroupNotifyManager.getInst().onNotifyApply(notification.group_id,notification.sender);
    }
}
