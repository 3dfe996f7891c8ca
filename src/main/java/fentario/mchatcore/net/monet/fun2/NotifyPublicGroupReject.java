package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.group.notify.msg.NotifyReject;

import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;

/**
 * Passes the group id and sender of a reject notification on to the public group notify manager.
 */
public abstract class NotifyPublicGroupReject {
    public static void processPacket(NotifyReject notification) {
        PublicGroupNotifyManager.getInst().onNotifyReject(notification.group_id,notification.sender);
    }
}
