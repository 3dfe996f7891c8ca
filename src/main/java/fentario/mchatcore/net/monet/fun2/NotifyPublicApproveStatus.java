package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.group.notify.msg.NotifyGroupStatus;

import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;

/**
 * Forwards a group status notification's group id to the public group notify manager's
 * approve-status handler.
 */
public abstract class NotifyPublicApproveStatus {
    public static void processPacket(NotifyGroupStatus notification) {
        PublicGroupNotifyManager.getInst().onNotifyApproveStatus(notification.group_id);
    }
}
