package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.group.notify.msg.NotifyKick;

import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;

/**
 * Passes the group id, the sender and the kicked uid of a kick notification to the public group
 * notify manager.
 */
public abstract class NotifyPublicGroupKick {
    public static void processPacket(NotifyKick notification) {
        PublicGroupNotifyManager.getInst().onNotifyKick(notification.group_id,notification.sender,notification.uid);
    }
}
