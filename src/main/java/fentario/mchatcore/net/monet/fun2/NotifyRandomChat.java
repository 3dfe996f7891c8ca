package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.head.MoHead;
import com.fentario.proto.rchat_session_notify.CMD;
import com.fentario.proto.rchat_session_notify.RChatSessionNotification;

import java.io.IOException;

/**
 * Routes random-chat session notifications. When the head's errno is zero, the payload is parsed
 * as one RChatSessionNotification, the head's cmd is mapped to a CMD constant, and the created or
 * ended sub-message goes to its handler. A nonzero errno drops the notification without logging.
 */
public class NotifyRandomChat {
    public static void processPacket(MoHead moHead, byte[] moNotify) throws IOException{
        if(moHead.errno.intValue() == 0) {
            RChatSessionNotification notification = WireInstance.getInstance().getWire().parseFrom(moNotify, RChatSessionNotification.class);
            // The cmd in the head, not the parsed body, picks which sub-message field is read.
            CMD eCMD = parseCMDValue(moHead.cmd);
            if (eCMD == null) {
                return;
            }
            switch (eCMD){
                case NOTIFY_SESSION_CREATED:
                    NotifyRChatSessionCreated.processPacket(moHead,notification.notifySessionCreated);
                    break;
                case NOTIFY_SESSION_ENDED:
                    NotifyRChatSessionEnded.processPacket(moHead,notification.notifySessionEnded);
                    break;
                // Any other known command is parsed but then ignored.
                default:
                    break;
            }
        }
    }

    /**
     * An unmatched cmd maps to null, so the notice is ignored.
     */
    private static CMD parseCMDValue(int cmd) {
        CMD[] eCMD = CMD.values();
        for (CMD temp: eCMD) {
            if(temp.getValue() == cmd){
                return temp;
            }
        }
        return null;
    }
}
