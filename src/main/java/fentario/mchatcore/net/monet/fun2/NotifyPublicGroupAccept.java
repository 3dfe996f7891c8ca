package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.group.notify.msg.NotifyAccept;

import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;

/**
 * Passes the group id and sender of an accept notification on to the public group notify manager.
 */
public abstract class NotifyPublicGroupAccept {
    public static void processPacket(NotifyAccept notification) {
        PublicGroupNotifyManager.getInst().onNotifyAccept(notification.group_id,notification.sender);
    }
}
