/*
 * Read report for a private chat with the given user, stamped with the current time and the
 * supplied sequence. It adds no TLV fields, has an empty description, is always retried, and
 * isToWriteData returns false.
 */
package fentario.mchatcore.model.msg;

import java.util.ArrayList;

import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatReadReportToSend extends MoChatMessage
{
	private static final long serialVersionUID = -2966640845625936233L;

	public MoChatReadReportToSend(int otherId, long sequence)
	{
		super(new MsgOwnerPrivate(otherId, true) ,TMessageType.READ_REPORT , "", "", Util.getCurrentTime(), sequence);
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
