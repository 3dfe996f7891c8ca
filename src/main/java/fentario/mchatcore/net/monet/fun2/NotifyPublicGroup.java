/*
 * Routes public group push notifications. processPacket parses the payload as one PushNotifyMsg,
 * maps the head's cmd to a CMD constant, and hands the matching sub-message to its per-command
 * handler class, which calls into a manager. If the head carries a nonzero errno, the payload is
 * not parsed and only a log line is written.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.notify.msg.CMD;
import com.fentario.proto.group.notify.msg.PushNotifyMsg;
import com.fentario.proto.head.MoHead;

import java.io.IOException;

public abstract class NotifyPublicGroup {
    public static void processPacket(MoHead moHead, byte[] moNotify) throws IOException {
        if(moHead.errno.intValue() == 0) {
            // The whole payload is parsed once; each case below reads a different sub-message
            // field of it, chosen by cmd rather than by which field is set.
            PushNotifyMsg notification = WireInstance.getInstance().getWire().parseFrom(moNotify, PushNotifyMsg.class);
            Log.d("xxxxxxxxxxxxxxxxx","NotifyPublicGroup : processPacket message = " + notification.toString());
            CMD eCMD = parseCMDValue(moHead.cmd);
            // A cmd with no matching constant ends handling here, after the parse and log have
            // already run.
            if (eCMD == null) {
                return;
            }
            // A constant with no case falls through the switch with no effect.
            switch (eCMD){
                case CMD_ACCEPT_NOTIFY:
                    NotifyPublicGroupAccept.processPacket(notification.notify_accept);
                    break;
                case CMD_APPLY_NOTIFY:
                    NotifyPublicGroupApply.processPacket(notification.notify_apply);
                    break;
                case CMD_ASSIGN_NOTIFY:
                    NotifyPublicGroupAssign.processPacket(notification.notify_assign);
                    break;
                case CMD_EXIT_NOTIFY:
                    NotifyPublicGroupExit.processPacket(notification.notify_exit);
                    break;
                case CMD_KICK_NOTIFY:
                    NotifyPublicGroupKick.processPacket(notification.notify_kick);
                    break;
                case CMD_MSG_NOTIFY:
                    NotifyPublicGroupMsgNotify.processPacket(notification.notify_msg);
                    break;
                case CMD_REJECT_NOTIFY:
                    NotifyPublicGroupReject.processPacket(notification.notify_reject);
                    break;
                case CMD_ADD_NOTIFY:
                    NotifyPublicGroupAdd.processPacket(notification.notify_add);
                    break;
                case CMD_APPROVE_STATUS_NOTIFY:
                    NotifyPublicApproveStatus.processPacket(notification.notify_group_status);
                    break;
            }
        }else{
            Log.d("xxxxxxxxxxxxxxxxx","NotifyPublicGroup : processPacket moHead.err_no = " + moHead.errno);
        }
    }

    /**
     * An unmatched cmd returns null, so nothing is dispatched.
     */
    private static CMD parseCMDValue(int cmd) {
        // Linear scan over all constants comparing each wire value; the first match wins.
        CMD[] eCMD = CMD.values();
        for (CMD temp: eCMD) {
            if(temp.getValue() == cmd){
                return temp;
            }
        }
        return null;
    }
}
