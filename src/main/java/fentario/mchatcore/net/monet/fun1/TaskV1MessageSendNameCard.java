/*
 * Builds the outgoing packet for a name-card chat message. genPacket creates a MonetPacket under
 * the inherited request id, copies the message's service type into it, and fills the payload
 * through genSendMessagePayload with type TYPE_NAME_CARD and five tag-value entries read from the
 * stored MoChatNameCardMessage. The other overrides give the base class this task's label and that
 * same message object.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.model.msg.MoChatNameCardMessage;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class TaskV1MessageSendNameCard extends TaskV1MessageSendBase
{
	private static final String TAG = "TaskV1MessageSendNameCard";

	MoChatNameCardMessage msg;
	
	public TaskV1MessageSendNameCard(MoChatNameCardMessage message)
	{
		// Stored as given; every genPacket call reads its fields from this object.
		msg = message;
	}
	
	@Override
	protected MonetPacket genPacket() throws IOException
	{
		final MonetPacket req = new MonetPacket(mRequestId);
		req.msgType = msg.getServiceType();

		try
		{
			// Each anonymous entry computes its bytes only when GetValue is called, not when the
			// array is built. Entries are listed in tag order 0 through 4.
			req.payload = genSendMessagePayload(msg.getMsgOwner(), msg.getProtocolMsgId(), TYPE_NAME_CARD,
					new ITLVEntry[] {
					//Long UserID
					new ITLVEntry() {
						@Override
						public byte[] GetValue() {	return Util.toBytes(msg.GetNameCardUserId()); }
						@Override
						public byte GetTag() {	return NAME_CARD_TAG_USER_ID; } 
					} ,
					//Integer - the message time in seconds
					new ITLVEntry() {
						@Override
						public byte[] GetValue() {	return Util.toBytes((int)(msg.getTime()/1000)); }
						@Override
						public byte GetTag() {	return NAME_CARD_TAG_TIMESTAMP; }
					} ,
					//String - user name
					new ITLVEntry() {
						@Override
						public byte[] GetValue() {	return Util.toBytes(msg.GetNameCardUserName()); }
						@Override
						public byte GetTag() {	return NAME_CARD_TAG_USER_NAME; } 
					},
					//String - user tagline
					new ITLVEntry() {
						@Override
						public byte[] GetValue() {	return Util.toBytes(msg.GetNameCardUserTagline()); }
						@Override
						public byte GetTag() {	return NAME_CARD_TAG_USER_TAG_LINE; } 
					},
					//String - user avatar
					new ITLVEntry() {
						@Override
						public byte[] GetValue() {	return Util.toBytes(msg.GetNameCardAvatar()); }
						@Override
						public byte GetTag() {	return NAME_CARD_TAG_USER_AVATAR; } 
					}
			},(byte) 0);
		}
		catch (IOException e)
		{
			// On IOException the trace is printed and req is still returned, with payload left as
			// it was before the failed assignment.
			e.printStackTrace();
		}

		return req;
	}
	
	
	
	
	
	@Override
	protected String getTaskName() { return TAG; }
	
	@Override
	protected MoChatMessage getMoChatMessage()
	{
		return msg;
	}
	
	
	
	/**
	 * Message type code passed to genSendMessagePayload; the tag bytes below label each entry
	 * inside that payload.
	 */
	public static final byte TYPE_NAME_CARD = 18;
	
	public static final byte NAME_CARD_TAG_USER_ID = 0;
	public static final byte NAME_CARD_TAG_TIMESTAMP = 1;
	public static final byte NAME_CARD_TAG_USER_NAME = 2;
	public static final byte NAME_CARD_TAG_USER_TAG_LINE = 3;
	public static final byte NAME_CARD_TAG_USER_AVATAR = 4;

}
