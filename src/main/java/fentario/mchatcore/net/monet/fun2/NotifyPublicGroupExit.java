package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.group.notify.msg.NotifyExit;

import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;

/**
 * Passes the group id and sender of an exit notification on to the public group notify manager.
 */
public abstract class NotifyPublicGroupExit {
    public static void processPacket(NotifyExit notification) {
        PublicGroupNotifyManager.getInst().onNotifyExit(notification.group_id,notification.sender);
    }
}
