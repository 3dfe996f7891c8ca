/*
 * Rate-limits sending by keeping the send times of recent allowed messages and refusing one that
 * comes too soon after them.
 */
package fentario.mchatcore.ui.chat.scene;

import java.util.LinkedList;
import java.util.Queue;

public class SendSpamMsgMonitor {
    private static final int SPAM_MSG_INTERVAL_COUNT = 2;
    private static final int SPAM_MSG_INTERVAL_MS = 3000;
    Queue<Long> mMsgTimeQueue = new LinkedList<>();

    synchronized boolean isSendSpamMsg() {
        long nowMills = System.currentTimeMillis();
        if(mMsgTimeQueue == null){
            mMsgTimeQueue = new LinkedList<>();
        }
        // Once three times are stored, a new message within 3000 ms of the oldest is refused:
        // sends at 0, 1000 and 2000 pass, 2500 is refused, and 3500 passes and replaces 0.
        if(mMsgTimeQueue.size() > SPAM_MSG_INTERVAL_COUNT){
            long last = mMsgTimeQueue.peek();
            if(nowMills - last <= SPAM_MSG_INTERVAL_MS){
                // A refused message is not recorded, so repeated spam attempts do not push the
                // window forward.
                return true;
            }else{
                mMsgTimeQueue.remove();
                mMsgTimeQueue.offer(nowMills);
                return false;
            }
        }else{
            mMsgTimeQueue.offer(nowMills);
            return false;
        }
    }
}
