/*
 * Parses a location message's tag entries into a display name, link, image URL and timestamp, then
 * dispatches the resulting message. Text fields missing from the payload stay null rather than
 * empty.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.model.msg.MoChatLocationMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.net.monet.PackageDispatcherManager;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessageReceiveLocation
{
	protected static void prcLocationMessage(boolean isOffline, MsgOwnerBase msgOwner, long msg_id, BytesReader reader)
			throws ParseException
	{
		byte i = 0;
		byte count = (byte) reader.readByte();

		String location_display_name = null;
		String location_href = null;
		String location_img_url = null;

		long msg_action_time_stamp_ms = 0;

		while ((i++) < count)
		{
			byte tag = (byte) reader.readByte();

			// Tags 5, 6 and 7 hold length-prefixed strings. Tag 1 holds a 2-byte length and an int
			// of seconds, so 60 becomes 60000 ms.
			if (tag == 5)
			{
				location_display_name = reader.readShortString();
			}
			else if (tag == 6)
			{
				location_href = reader.readShortString();
			}
			else if (tag == 7)
			{
				location_img_url = reader.readShortString();
			}
			else if (tag == 1)
			{
				reader.readShort();
				long time = reader.readInt();
				msg_action_time_stamp_ms = 1000 * time;// sec to ms
			}
			else
			{
				// Any other tag is skipped by its 2-byte length so the next tag byte lines up.
				int len = reader.readShort();

				reader.skip(len);

			}
		}

		if (msg_action_time_stamp_ms == 0)
			msg_action_time_stamp_ms = Util.getCurrentTime();

		// The constructor takes the image URL first, ahead of name and link, unlike the read
		// order.
		MoChatLocationMessage message = new MoChatLocationMessage(
				msgOwner,
				location_img_url,
				location_display_name,
				location_href,
				"",
				msg_action_time_stamp_ms, msg_id);

		PackageDispatcherManager.getInstance().handleProtocolRecvMessage(message, isOffline);

	}
}
