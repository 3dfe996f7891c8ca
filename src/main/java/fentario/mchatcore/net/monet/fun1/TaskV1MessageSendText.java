/*
 * Builds the outgoing packet for a plain text chat message. genPacket creates a MonetPacket with
 * the inherited request id and the message's service type, then has genSendMessagePayload encode
 * the text, a seconds timestamp and a one-byte flags entry under TYPE_TEXT. getMoChatMessage and
 * getTaskName supply the base class with the message and this task's label.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class TaskV1MessageSendText extends TaskV1MessageSendBase
{
	private static final String TAG = "TaskV1MessageSendText";
	
	private MoChatTextMessage msg = null;
	
	public TaskV1MessageSendText(MoChatTextMessage message)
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
			// Only the RAW_STRING, TIMESTAMP and FLAGS tags are emitted here, in that order.
			req.payload = genSendMessagePayload(msg.getMsgOwner(), msg.getProtocolMsgId(), TYPE_TEXT,	new ITLVEntry[] {
					//String - text
					new ITLVEntry() {@Override	public byte[] GetValue()
						{	return Util.toBytes(msg.GetText());
						}
						@Override	public byte GetTag() {	return TEXT_TAG_RAW_STRING; }
					},
					//Integer - the message time in seconds
					new ITLVEntry() {@Override	public byte[] GetValue() {	return Util.toBytes((int)(msg.getTime() / 1000)); }
							@Override	public byte GetTag() {	return TEXT_TAG_TIMESTAMP; }
					},
					//bytes - flags
					new ITLVEntry() {@Override	public byte[] GetValue()
						{
							// The flags value is always a single zero byte, regardless of the
							// message.
							return new byte[] { 0 };
						}
						@Override public byte GetTag() {	return TEXT_TAG_FLAGS; }
					}
				
			},(byte) 0);
		} 
		catch (IOException e)
		{
			// The exception is printed and the packet is still returned.
			e.printStackTrace();
		}
		return req;
	}
	
	
	@Override
	protected MoChatMessage getMoChatMessage()
	{
		return msg;
	}
	
	
	
	/**
	 * Type code 0 marks text; the tag bytes that follow label entries within a text payload.
	 */
	public static final byte TYPE_TEXT = 0;
	public static final byte TEXT_TAG_RAW_STRING = 0;
	public static final byte TEXT_TAG_TIMESTAMP = 1;
	public static final byte TEXT_TAG_COLOR = 2;
	public static final byte TEXT_TAG_FLAGS = 3;
	public static final byte TEXT_TAG_MSG_TYPE = 4;


	@Override
	protected String getTaskName()
	{
		return TAG;
	}

}
