package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.head.MoHead;
import com.fentario.proto.rchat_session_notify.NotifySessionCreated;

import fentario.mchatcore.logic.randomchat.RandomChatNotifyManager;

/**
 * Unpacks a session-created notification and hands its session id, topic id, user id, creation
 * time, duration and coordinates to the random chat notify manager.
 */
public class NotifyRChatSessionCreated {
    public static void processPacket(MoHead moHead, NotifySessionCreated notification) {
        RandomChatNotifyManager.getInst().onRandomChatCreated(notification.sessionId, notification.topicId, notification.userId, notification.creationTime, notification.durationInSeconds, notification.latitude, notification.longitude);
    }
}
