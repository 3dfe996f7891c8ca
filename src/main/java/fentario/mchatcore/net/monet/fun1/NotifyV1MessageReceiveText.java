/*
 * Parses a text message's tag entries into the text, color, effect id, system flag and timestamp.
 * It then dispatches either a plain text message or a system message depending on the flag. The
 * color starts at the configured normal text color and is replaced only when a color entry
 * arrives.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatSystemMessage;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.net.monet.PackageDispatcherManager;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessageReceiveText
{
	protected static void prcTextMessage(boolean isOffline, MsgOwnerBase msgOwner, long msg_id, BytesReader reader) throws ParseException
	{
		byte i = 0;
		byte count = (byte) reader.readByte();

		String msg_text = "";
		
		byte effect_id = 0;
		byte message_system_message = 0;

		int msg_action_text_color;
		long msg_action_time_stamp = 0;

		msg_action_text_color = Configs.GetTextNormalColor();
		boolean isEffectColor = false;
		boolean isValidColor = false;

		while ((i++) < count)
		{
			byte tag = (byte) reader.readByte();

			if (tag == 0)
			{
				msg_text = reader.readShortString();
			}
			else if (tag == 1)
			{
				reader.readShort();
				long time = reader.readInt();
				msg_action_time_stamp = 1000 * time;// sec to ms
			}
			else if (tag == 2)
			{
				// an explicit color takes priority over the effect color
				isValidColor = true;
				reader.readShort();
				// OR-ing 0xFF000000 forces full opacity while keeping the RGB part, so a sent
				// 0x00336699 becomes 0xFF336699.
				msg_action_text_color = reader.readInt()
						| 0xFF000000;
			}
			else if (tag == 3)
			{
				reader.readShort();
				effect_id = (byte) reader.readByte();
				isEffectColor = false;
			}
			else if (tag == 4)
			{
				reader.readShort();
				// Flag 0 builds a text message and 1 a system message; any other value ends the
				// method without dispatching anything.
				message_system_message = (byte) reader.readByte();
			}
		}

        int msg_recv_color = msg_action_text_color;

        if (isEffectColor && !isValidColor)
        {
            msg_recv_color = 0xFF840084;
        }

        // A zero timestamp, absent or sent, is replaced by the current time.
        if (msg_action_time_stamp == 0)
            msg_action_time_stamp = Util.getCurrentTime();

		AChatMessage2 chatMessage = null;
		if (message_system_message == 0)
		{
			chatMessage = new MoChatTextMessage(msgOwner, msg_text, msg_recv_color, effect_id,
					msg_action_time_stamp, msg_id);
		}
		else if (message_system_message == 1)
		{
			chatMessage = new MoChatSystemMessage(msgOwner, msg_text, msg_action_time_stamp, msg_id);
			// A system message requests a notification but is left out of the count.
			chatMessage.setNeedNotification(true);
			chatMessage.setNeedCount(false);
		}
		else
		{
			return;
		}

		PackageDispatcherManager.getInstance().handleProtocolRecvMessage(chatMessage, isOffline);
	}
}
