/*
 * Read report for a random chat: the owner records the other user's id and the sequence of the
 * last message read. The keywords, attachment and TLV extras are empty, the message is always
 * retried, and isToWriteData returns false.
 */
package fentario.mchatcore.model.msg;

import java.util.ArrayList;

import fentario.mchatcore.model.msg.owner.MsgOwnerRandomChat;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatRandomChatReadReportToSend extends MoChatMessage
{
	private static final long serialVersionUID = -2966640845625936233L;

	public MoChatRandomChatReadReportToSend(int otherId, long sequence, long lastReadMsgSequence)
	{
		super(new MsgOwnerRandomChat(otherId, lastReadMsgSequence, true) ,TMessageType.READ_REPORT , "", "", Util.getCurrentTime(), sequence);
	}

	public String getDescription()
	{
		return "";
	}

	public boolean isAlwaysRetry()
	{
		return true;
	}

	@Override
	protected void getTLVShorts(ArrayList<ITLVEntry> result) {
	}

	@Override
	public boolean isToWriteData()
	{
		return false;
	}
}
