/*
 * Builds the outgoing packet for the older sticker message format. genPacket fills a MonetPacket
 * with the inherited request id and the message's service type, then has genSendMessagePayload
 * encode three entries under TYPE_STICKER_OLD. The entries are TLString and TLInt objects, so
 * their values are computed when the array is built.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.model.msg.MoChatStickerMessage;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.TLInt;
import fentario.mchatcore.util.tlv.TLString;

public class TaskV1MessageSendStickerOld extends TaskV1MessageSendBase
{
	public static final byte TYPE_STICKER_OLD = 9;
	
	private static final String TAG = "TaskV1MessageSendStickerOld";
	
	MoChatStickerMessage msg;
	
	public TaskV1MessageSendStickerOld(MoChatStickerMessage message)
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
			final MoChatStickerMessage _stickerMsg = msg;
			req.payload = genSendMessagePayload(msg.getMsgOwner(), msg.getProtocolMsgId(), TYPE_STICKER_OLD,
					new ITLVEntry[] {
					//String - bundle_id + "_" + sticker_id
					new TLString(STICKER_OLD_TAG_STICKER, _stickerMsg.getBundleId() + "_" + _stickerMsg.getStickerId()),
					//Integer - the message time in seconds
					new TLInt(STICKER_OLD_TAG_TIMESTAMP, (int)(msg.getTime() / 1000)),
					//String - sticker url
					new TLString(STICKER_OLD_TAG_URL, msg.getStickerHttpURL())
			},(byte) 0);			
		} 
		catch (IOException e)
		{
			// Failure is printed only; req is returned either way.
			e.printStackTrace();
		}
		return req;
	}
	
	
	
	
	
	
	
	/**
	 * Tag bytes for this payload; genPacket emits tags 0, 1 and 4, in that order.
	 */
	public static final byte STICKER_OLD_TAG_STICKER = 0;
	public static final byte STICKER_OLD_TAG_TIMESTAMP = 1;
	private static final byte STICKER_OLD_TAG_FLAGS = 3;
	public static final byte STICKER_OLD_TAG_URL = 4;

	@Override
	protected String getTaskName()
	{
		return TAG;
	}
}
