/*
 * Reads a contact's online status change (id, status byte, last chat time, hiding flag) and passes
 * it to ContactsNotification. The last active time is zeroed when the user is hiding.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.logic.friend.ContactsNotification;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1RandomChataUserOnlineStatusUpdated {
    public static final byte ACT_ON_USER_ONLINE_STATUS_UPDATED = 22;

    public static void handleOnUserOnlineStatusUpdated(BytesReader reader) throws ParseException {

        int user_id = reader.readInt();

        byte status = (byte) reader.readByte();

        long last_chat_time = reader.readLong();

        long last_active_time = last_chat_time;

        byte is_hiding = (byte) reader.readByte();
        // Any positive hiding flag reports the last active time as 0, so a hidden user's time is
        // not shared.
        if (is_hiding > 0)
            last_active_time = 0;

        // The user counts as online only when the status byte is exactly 1.
        ContactsNotification.getInstance().onUserOnlineStatusChanged(user_id, status==1, last_active_time);
    }
}
