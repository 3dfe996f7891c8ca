/*
 * Parses an old-format sticker message whose resource string packs the set and sticker ids. It
 * splits that string and dispatches a message with both ids and the sticker URL.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.model.msg.MoChatStickerMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.net.monet.PackageDispatcherManager;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessageReceiveStickerOld
{
	protected static void prcStickerOldMessage(boolean isOffline, MsgOwnerBase msgOwner, long msg_id, BytesReader reader) throws ParseException
	{
		byte i = 0;
		byte count = (byte) reader.readByte();

		String sticker_resource = null;
		String stickerUrl = null;
		long msg_action_time_stamp_ms = 0;

		while ((i++) < count)
		{
			byte tag = (byte) reader.readByte();

			if (tag == 0)
			{
				sticker_resource = reader.readShortString();
			}
			else if (tag == 1)
			{
				reader.readShort();
				long time = reader.readInt();
				msg_action_time_stamp_ms = 1000 * time;// sec to ms
			}
			else if (tag == 4)
			{
				stickerUrl = reader.readShortString();
			}
			else
			{
				// Unknown tags are skipped by their 2-byte length.
				int len = reader.readShort();
				reader.skip(len);

			}
		}

		if (msg_action_time_stamp_ms == 0)
			msg_action_time_stamp_ms = Util.getCurrentTime();

		// the resource has the form "<set id>_<sticker id>"
		String set_id = "";
		String sticker_id = "";
		try
		{
			// Splitting with limit 2 cuts only at the first underscore, so "12_34_5" gives set
			// "12" and sticker "34_5". With no underscore, ids[1] throws after set_id has already
			// taken the whole string, leaving sticker_id empty. A null resource leaves both empty.
			// The exception is only printed, so the message is still dispatched.
			String[] ids = new String[] {};
			if (sticker_resource != null)
				ids = sticker_resource.split("_", 2);
			set_id = ids[0];
			sticker_id = ids[1];

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		MoChatStickerMessage stickMessage = new MoChatStickerMessage(msgOwner, set_id, sticker_id, stickerUrl, msg_action_time_stamp_ms,
				msg_id);

		PackageDispatcherManager.getInstance().handleProtocolRecvMessage(stickMessage, isOffline);

	}
}
