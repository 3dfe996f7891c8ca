/*
 * Builds the outgoing packet that shares a whole sticker set. genPacket sets the inherited request
 * id and the message's service type on a new MonetPacket. It then encodes five tag-value entries
 * under TYPE_STICKER_SHARE through genSendMessagePayload: set id, timestamp, title, description
 * and list icon id. getMoChatMessage returns the same stored message so the base class can work
 * with it.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.model.msg.MoChatStickerShareMessage;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class TaskV1MessageSendStickerShare extends TaskV1MessageSendBase
{
	public static final byte TYPE_STICKER_SHARE = 23;

	private static final String TAG = "TaskV1MessageSendStickerShare";
	
	MoChatStickerShareMessage msg;
	
	public TaskV1MessageSendStickerShare(MoChatStickerShareMessage message)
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
			// The anonymous entries read from this final local, which keeps referring to the
			// message held at this moment even if the msg field is later reassigned.
			final MoChatStickerShareMessage _stickerMsg = msg;
			req.payload = genSendMessagePayload(msg.getMsgOwner(), msg.getProtocolMsgId(), TYPE_STICKER_SHARE,
					new ITLVEntry[] {
					//String - set_id 
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(_stickerMsg.getSetId()); }
							@Override public byte GetTag() {	return STICKER_SHARE_TAG_SET_ID; } 
					},
					//Integer - the message time in seconds
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes((int)(_stickerMsg.getTime() / 1000)); }
							@Override public byte GetTag() {	return STICKER_SHARE_TAG_TIMESTAMP; }
					} ,
					//String - set title
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(_stickerMsg.getSetTitle()); }
							@Override public byte GetTag() {	return STICKER_SHARE_TAG_SET_TITLE; } 
					},
					//String - set description
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(_stickerMsg.getSetDescription()); }
							@Override public byte GetTag() {	return STICKER_SHARE_TAG_SET_DESCRIPTION; } 
					},
					//String - list icon id
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(_stickerMsg.getListIconId()); }
							@Override public byte GetTag() {	return STICKER_SHARE_TAG_SET_LIST_ICON_ID; } 
					}
			},(byte) 0);			
		} 
		catch (IOException e)
		{
			// Only the stack trace is printed; req is returned with whatever payload it already
			// had.
			e.printStackTrace();
		}
		return req;
	}
	
	
	
	
	
	
	
	/**
	 * Tag bytes for the five entries above, in the order genPacket lists them.
	 */
	public static final byte STICKER_SHARE_TAG_SET_ID = 0;
	public static final byte STICKER_SHARE_TAG_TIMESTAMP = 1;
	public static final byte STICKER_SHARE_TAG_SET_TITLE = 2;
	public static final byte STICKER_SHARE_TAG_SET_DESCRIPTION = 3;
	public static final byte STICKER_SHARE_TAG_SET_LIST_ICON_ID = 4;

	@Override
	protected String getTaskName()
	{
		return TAG;
	}
}
