/*
 * Abstract base shared by the message types here; both constructors pass their arguments unchanged
 * to AChatMessage2, one taking a stored id and extra value, the other a timestamp and sequence.
 */
package fentario.mchatcore.model.msg;

import fentario.mchatcore.model.msg.owner.MsgOwnerBase;

public abstract class MoChatMessage extends AChatMessage2
{
	private static final long serialVersionUID = -1044763109813655045L;

	protected MoChatMessage(int msgId, MsgOwnerBase owner, TMessageType msgType, String keywords, String attachment, long protocolMsgId, int extra)
	{
		super(msgId, owner, msgType, keywords, attachment, protocolMsgId, extra);
	}

	protected MoChatMessage(MsgOwnerBase owner, TMessageType msgType, String keywords, String attachment, long timestamp, long protocolMsgId)
	{
		super(owner, msgType, keywords, attachment, timestamp, protocolMsgId);
	}
}
