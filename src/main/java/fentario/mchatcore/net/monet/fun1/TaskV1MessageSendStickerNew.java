/*
 * Builds the outgoing packet for the newer sticker message format. genPacket stamps a MonetPacket
 * with the inherited request id and the message's service type. It then builds the payload through
 * genSendMessagePayload under TYPE_STICKER_NEW, from eight tag-value entries covering the sticker
 * set, the sticker, the bubble and the text of the stored MoChatStickerNewMessage.
 * getMoChatMessage and getTaskName give the base class that message and this task's label.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.model.msg.MoChatStickerNewMessage;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class TaskV1MessageSendStickerNew extends TaskV1MessageSendBase
{
	public static final byte TYPE_STICKER_NEW = 22;

	private static final String TAG = "TaskV1MessageSendStickerNew";
	
	MoChatStickerNewMessage msg;
	
	public TaskV1MessageSendStickerNew(MoChatStickerNewMessage message)
	{
		msg = message;
	}
	
	@Override
	protected MoChatMessage getMoChatMessage()
	{
		return msg;
	}

	@Override
	protected MonetPacket genPacket() throws IOException
	{
		final MonetPacket req = new MonetPacket(mRequestId);
		req.msgType = msg.getServiceType();
		
		try
		{
			// Entries are listed in tag order 0 through 7. Each GetValue reads the message only
			// when the payload builder calls it, so an exception thrown by a getter is raised at
			// that point.
			req.payload = genSendMessagePayload(msg.getMsgOwner(), msg.getProtocolMsgId(), TYPE_STICKER_NEW,
					new ITLVEntry[] {
					//String - set_id 
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(msg.getSetId()); }
							@Override public byte GetTag() {	return STICKER_NEW_TAG_STICKER_SET_ID; } 
					},
					//Integer - the message time in seconds
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes((int)(msg.getTime() / 1000)); }
							@Override public byte GetTag() {	return STICKER_NEW_TAG_TIMESTAMP; }
					} ,
					//String - sticker id
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(msg.getStickerId()); }
							@Override public byte GetTag() {	return STICKER_NEW_TAG_STICKER_ID; } 
					},
					//String - sticker url
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(msg.getStickerHttpUrl()); }
							@Override public byte GetTag() {	return STICKER_NEW_TAG_STICKER_URL; } 
					},
					//String - type_name
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(msg.getStickerSetType().toTypeStr()); }
							@Override public byte GetTag() {	return STICKER_NEW_TAG_FILE_EXTENSION; } 
					},
					//String - bubble_id
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(msg.getBubbleId()); }
							@Override public byte GetTag() {	return STICKER_NEW_TAG_BUBBLE_ID; } 
					},
					//String - bubble url
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(msg.getBubbleHttpUrl()); }
							@Override public byte GetTag() {	return STICKER_NEW_TAG_BUBBLE_URL; } 
					},
					//String - text
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(msg.getText()); }
							@Override public byte GetTag() {	return STICKER_NEW_TAG_TEXT; } 
					},
			},(byte) 0);			
		} 
		catch (IOException e)
		{
			// The IOException is only printed; the packet is returned even when the payload
			// assignment did not complete.
			e.printStackTrace();
		}
		return req;
	}
	
	
	
	
	
	
	
	/**
	 * Tag bytes for the eight entries, numbered in the same order genPacket lists them.
	 */
	public static final byte STICKER_NEW_TAG_STICKER_SET_ID = 0;
	public static final byte STICKER_NEW_TAG_TIMESTAMP = 1;
	public static final byte STICKER_NEW_TAG_STICKER_ID = 2;
	public static final byte STICKER_NEW_TAG_STICKER_URL = 3;
	public static final byte STICKER_NEW_TAG_FILE_EXTENSION = 4;
	public static final byte STICKER_NEW_TAG_BUBBLE_ID = 5;
	public static final byte STICKER_NEW_TAG_BUBBLE_URL = 6;
	public static final byte STICKER_NEW_TAG_TEXT = 7;


	@Override
	protected String getTaskName()
	{
		return TAG;
	}
}
