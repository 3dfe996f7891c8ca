/*
 * Parses a name-card message into a contact id, name, email, phone and timestamp, then dispatches
 * it. String fields default to empty and the id to 0.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.model.msg.MoChatNameCardMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.net.monet.PackageDispatcherManager;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessageReceiveNameCard
{
	protected static void prcNameCardMessage(boolean isOffline, MsgOwnerBase msgOwner, long msg_id, BytesReader reader) throws ParseException
	{
		byte i = 0;
		byte count = (byte) reader.readByte();

		String name = "";
		String email = "";
		String phone = "";
		int moId = 0;
		long msg_action_time_stamp_ms = 0;

		while ((i++) < count)
		{
			byte tag = (byte) reader.readByte();

			if (tag == 0)
			{
				// Tag 0 is a fixed 4-byte id preceded by its 2-byte length, which is read and
				// ignored.
				reader.readShort();
				moId = reader.readInt();
			}
			else if (tag == 2)
			{
				name = reader.readShortString();
			}
			else if (tag == 4)
			{
				email = reader.readShortString();
			}
			else if (tag == 3)
			{
				phone = reader.readShortString();
			}
			else if (tag == 1)
			{
				reader.readShort();
				long time = reader.readInt();
				msg_action_time_stamp_ms = 1000 * time;// sec to ms
			}
			else
			{
				// Unknown tags are skipped by length, keeping the stream aligned for later
				// entries.
				int len = reader.readShort();

				reader.skip(len);

			}
		}

		// A zero timestamp is replaced by the current time.
		if (msg_action_time_stamp_ms == 0)
			msg_action_time_stamp_ms = Util.getCurrentTime();

		// The constructor takes phone before email, the reverse of the locals' declaration order;
		// swapping them would mislabel the contact.
		MoChatNameCardMessage message = new MoChatNameCardMessage(msgOwner, moId, name, phone, email ,msg_action_time_stamp_ms, msg_id);

		PackageDispatcherManager.getInstance().handleProtocolRecvMessage(message, isOffline);

	}
}
