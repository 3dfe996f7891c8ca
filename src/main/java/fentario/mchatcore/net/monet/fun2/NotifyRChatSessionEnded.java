package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.head.MoHead;
import com.fentario.proto.rchat_session_notify.NotifySessionEnded;

import fentario.mchatcore.logic.randomchat.RandomChatNotifyManager;

/**
 * Hands an ended session's id and end reason to the random chat notify manager; the head is not
 * read.
 */
public class NotifyRChatSessionEnded {
    public static void processPacket(MoHead moHead, NotifySessionEnded notification) {
        RandomChatNotifyManager.getInst().onRandomChatEnded(notification.sessionId,notification.reason);
    }
}
