/*
 * Parses the tag entries of a game-link message into a game name, icon URL, description, game URL,
 * data string and timestamp, then dispatches the built message. Fields absent from the payload
 * stay empty strings.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.model.msg.MoChatGameWebMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.net.monet.PackageDispatcherManager;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessageReceiveGameWeb
{
	protected static void prcGameWebMessage(boolean isOffline, MsgOwnerBase msgOwner, long msg_id, BytesReader reader) throws ParseException
	{
		// The count byte is cast to a signed byte, so only 0 to 127 entries are read; each entry
		// starts with a tag byte.
		byte i = 0;
		byte count = (byte) reader.readByte();
		
		String gameName = "";
		String iconUrl = "";
		String description = "";
		String gameUrl = "";
		String data = "";
		long msg_action_time_stamp_ms = 0;

		while ((i++) < count)
		{
			byte tag = (byte) reader.readByte();

			if (tag == 0)
			{
				gameName = reader.readShortString();
			}
			else if (tag == 5)
			{
				description = reader.readShortString();
			}
			else if (tag == 6)
			{
				gameUrl = reader.readShortString();
			}
			else if (tag == 4)
			{
				iconUrl = reader.readShortString();
			}
			else if (tag == 7)
			{
				data = reader.readShortString();
			}
			else if (tag == 1)
			{
				// Tag 1 carries a 2-byte length, which is discarded, then seconds as an int.
				// Because time is a long the multiply cannot overflow, so 90 seconds becomes 90000
				// ms.
				reader.readShort();
				long time = reader.readInt();
				msg_action_time_stamp_ms = 1000 * time;// sec to ms
			}
			else
			{
				// Unknown tags are skipped by their 2-byte length so later entries stay aligned.
				int len = reader.readShort();
				reader.skip(len);
			}
			
		}

		// A timestamp that is missing or sent as zero falls back to the current time.
		if (msg_action_time_stamp_ms == 0)
			msg_action_time_stamp_ms = Util.getCurrentTime();
		
		MoChatGameWebMessage message = new MoChatGameWebMessage(msgOwner, gameName, iconUrl, description, gameUrl, data,
				msg_action_time_stamp_ms, msg_id);
		PackageDispatcherManager.getInstance().handleProtocolRecvMessage(message, isOffline);
	}
}
