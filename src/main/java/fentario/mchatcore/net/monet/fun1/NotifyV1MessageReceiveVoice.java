/*
 * Parses a voice message: the audio bytes are saved to the chat cache as AMR named after the
 * message id. A voice message with that path, the duration and the timestamp is then dispatched.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.model.msg.MoChatVoiceMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.net.monet.PackageDispatcherManager;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessageReceiveVoice
{
	protected static void prcVoiceMessage(boolean isOffline, MsgOwnerBase msgOwner, long msg_id, BytesReader reader)
			throws ParseException
	{

		byte i = 0;
		byte count = (byte) reader.readByte();

		String audio_path = "";
		int audio_duration = 0;
		long msg_action_time_stamp = 0;
		byte[] voiceBytes;

		while ((i++) < count)
		{
			byte tag = (byte) reader.readByte();

			if (tag == 2)
			{
				reader.readShort();
				// Duration is a 4-byte int read after its 2-byte length and passed on unchanged.
				audio_duration = reader.readInt();
			}
			else if (tag == 0)
			{
				voiceBytes = reader.readShortByte();
				// The file is written while parsing; if tag 0 never arrives the path stays empty.
				audio_path = CacheChat.WriteChatData(String.valueOf(msg_id), voiceBytes,
						FileUtil.TFileContentType.EAudio_amr);
			}
			else if (tag == 1)
			{
				reader.readShort();
				long time = reader.readInt();
				msg_action_time_stamp = 1000 * time;// sec to ms
			}
			else
			{
				// Unknown tags are skipped by length to keep later entries aligned.
				int len = reader.readShort();

				reader.skip(len);

			}
		}

		// A zero timestamp falls back to the current time.
		if (msg_action_time_stamp == 0)
			msg_action_time_stamp = Util.getCurrentTime();

		MoChatVoiceMessage voiceMessage = new MoChatVoiceMessage(msgOwner, audio_duration,
				audio_path, msg_action_time_stamp, msg_id);

		PackageDispatcherManager.getInstance().handleProtocolRecvMessage(voiceMessage, isOffline);
	}
}
