/*
 * Parses a shared-sticker message into a code, set id, image URL, thumbnail URL and timestamp,
 * then dispatches it. Fields absent from the payload stay empty strings.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.model.msg.MoChatStickerShareMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.net.monet.PackageDispatcherManager;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessageReceiveStickerShare
{
	protected static void prcStickerShareMessage(boolean isOffline, MsgOwnerBase msgOwner, long msg_id, BytesReader reader) throws ParseException
	{
		byte i = 0;
		byte count = (byte) reader.readByte();

		String url_thunmb = "";
		String url = "";
		String set_id = "";
		String code = "";

		long msg_action_time_stamp_ms = 0;

		while ((i++) < count)
		{
			// Each entry is a tag byte followed by a 2-byte length and a value. Tags 0, 2, 3 and 4
			// are strings, and tag 1 is an int of seconds.
			byte tag = (byte) reader.readByte();

			if (tag == 0)
			{
				code = reader.readShortString();
			}
			else if (tag == 2)
			{
				set_id = reader.readShortString();
			}
			else if (tag == 3)
			{
				url = reader.readShortString();
			}
			else if (tag == 4)
			{
				url_thunmb = reader.readShortString();
			}
			else if (tag == 1)
			{
				reader.readShort();
				long time = reader.readInt();
				msg_action_time_stamp_ms = 1000 * time;// sec to ms
			}
			else
			{
				// Unknown tags are skipped by their length so the remaining entries still parse.
				int len = reader.readShort();

				reader.skip(len);

			}
		}

		// A zero timestamp falls back to the current time.
		if (msg_action_time_stamp_ms == 0)
			msg_action_time_stamp_ms = Util.getCurrentTime();

		// The constructor order is code, set, full URL, thumbnail, which differs from the tag
		// order.
		MoChatStickerShareMessage stickMessage = new MoChatStickerShareMessage(msgOwner, code, set_id, url, url_thunmb,
				msg_action_time_stamp_ms, msg_id);

		PackageDispatcherManager.getInstance().handleProtocolRecvMessage(stickMessage, isOffline);

	}
}
