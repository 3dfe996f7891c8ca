/*
 * Builds the outgoing packet for a voice message. genPacket stamps a MonetPacket with the
 * inherited request id and the message's service type. It then encodes four entries under
 * TYPE_VOICE: the raw audio bytes read from the attachment file, the duration, a fixed MIME string
 * and a seconds timestamp. getMoChatMessage hands the base class the same stored message.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.File;
import java.io.IOException;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.model.msg.MoChatVoiceMessage;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class TaskV1MessageSendVoice extends TaskV1MessageSendBase
{
	private static final String TAG = "TaskV1MessageSendVoice";
	MoChatVoiceMessage msg;
	
	public TaskV1MessageSendVoice(MoChatVoiceMessage message)
	{
		msg = message;
	}
	
	
	
	@Override
	protected MonetPacket genPacket() throws IOException
	{
		final MonetPacket req = new MonetPacket(mRequestId);
		req.msgType = msg.getServiceType();
		
		try
		{
			// Entries are listed as tags 0, 2, 5, 1; the list order follows this array, not the
			// tag numbers.
			req.payload = genSendMessagePayload(msg.getMsgOwner(), msg.getProtocolMsgId(), TYPE_VOICE,	new ITLVEntry[] {	

					//bytes - the raw voice data
					new ITLVEntry() {@Override
						public byte[] GetValue()
						{
							// The whole attachment file is read when GetValue is called, and the
							// result is passed on unchanged.
							File voiceFile = new File(msg.getAttachment());
							return FileUtil.readBin(voiceFile);
						}
						@Override public byte GetTag() {	return VOICE_TAG_RAW_BYTES; }
					},
					
					//short - the time length of the voice
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(msg.GetDuration()); }
							@Override public byte GetTag() {	return VOICE_TAG_DURATION; }
					},
					
					//String - the mime string
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes("audio/amr");	}
							@Override public byte GetTag() {	return VOICE_TAG_MIME; }
					},
					
					
										
					//Integer - the message time in seconds
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes((int)(msg.getTime() / 1000)); }
							@Override public byte GetTag() {	return VOICE_TAG_TIMESTAMP; }
					},

			},(byte) 0);
		} 
		catch (IOException e)
		{
			// Failure is printed only; the packet is returned regardless.
			e.printStackTrace();
		}
		return req;
	}
	
	
	@Override
	protected MoChatMessage getMoChatMessage()
	{
		return msg;
	}
	
	
	public static final byte TYPE_VOICE = 11;

	/**
	 * Tag bytes are not contiguous: 0, 1, 2 and 5 label the four voice entries.
	 */
	public static final byte VOICE_TAG_RAW_BYTES = 0;
	public static final byte VOICE_TAG_DURATION = 2;
	public static final byte VOICE_TAG_MIME = 5;
	public static final byte VOICE_TAG_TIMESTAMP = 1;

	@Override
	protected String getTaskName()
	{
		return TAG;
	}
}
