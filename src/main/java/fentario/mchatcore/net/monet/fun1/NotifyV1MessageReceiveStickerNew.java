/*
 * Parses a new-format sticker message. The sticker id, set id, set type and local path are grouped
 * into a StickerObject, while the thumbnail, large and small display URLs travel alongside it in
 * the dispatched message. Missing strings stay null and a missing type stays EUNKNOW.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.model.msg.MoChatStickerNewMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.model.sticker.TStickerSetType;
import fentario.mchatcore.net.monet.PackageDispatcherManager;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessageReceiveStickerNew
{
	protected static void prcStickerNewMessage(boolean isOffline, MsgOwnerBase msgOwner, long msg_id, BytesReader reader) throws ParseException
	{
		String display_thumbnail_url = null;
		String display_big = null;
		String display_small = null;
		String display_local_path = null;
		String set_id = null;
		String sticker_id = null;
		TStickerSetType theSticketSetType = TStickerSetType.EUNKNOW;

		byte i = 0;
		byte count = (byte) reader.readByte();

		long msg_action_time_stamp_ms = 0;

		while ((i++) < count)
		{
			byte tag = (byte) reader.readByte();

			if (tag == 0)
			{
				sticker_id = reader.readShortString();
			}
			else if (tag == 2)
			{
				set_id = reader.readShortString();
			}
			else if (tag == 3)
			{
				display_thumbnail_url = reader.readShortString();
			}
			else if (tag == 4)
			{
				// The set type arrives as a string and is converted with parseStr; without tag 4
				// the variable keeps EUNKNOW.
				theSticketSetType = TStickerSetType.parseStr(reader.readShortString());
			}
			else if (tag == 5)
			{
				// Tag 5 is taken from the payload as sent and becomes the sticker object's local
				// path.
				display_local_path = reader.readShortString();
			}
			else if (tag == 6)
			{
				display_big = reader.readShortString();
			}
			else if (tag == 7)
			{
				display_small = reader.readShortString();
			}
			else if (tag == 1)
			{
				reader.readShort();
				long time = reader.readInt();
				msg_action_time_stamp_ms = 1000 * time;// sec to ms
			}
			else
			{
				// Unknown tags are skipped by their 2-byte length.
				int len = reader.readShort();

				reader.skip(len);

			}
		}

		// A timestamp of zero, whether absent or sent as zero, is replaced with the current time.
		if (msg_action_time_stamp_ms == 0)
			msg_action_time_stamp_ms = Util.getCurrentTime();

		// The StickerObject is built only after the loop because its parts can arrive in any tag
		// order.
		StickerObject stickObject = new StickerObject(sticker_id, set_id, display_local_path, theSticketSetType);
		MoChatStickerNewMessage stickMessage = new MoChatStickerNewMessage(msgOwner, stickObject, display_thumbnail_url, display_big,
				display_small,
				msg_action_time_stamp_ms, msg_id);

		PackageDispatcherManager.getInstance().handleProtocolRecvMessage(stickMessage, isOffline);

	}
}
