package fentario.mchatcore.model.msg;

import fentario.mchatcore.model.msg.owner.MsgOwnerBase;

/**
 * Base for the message types below. Each constructor passes its arguments straight to
 * AChatMessage2.
 */
public abstract class MoChatMessage extends AChatMessage2
{
	private static final long serialVersionUID = -1044763109813655045L;

	protected MoChatMessage(int _MessageID, MsgOwnerBase _Owner, TMessageType msgType, String _RawData, String text, long _Timestamp, int _Sequence)
	{
		super(_MessageID, _Owner, msgType, _RawData, text, _Timestamp, _Sequence);
	}

	protected MoChatMessage(MsgOwnerBase _Owner, TMessageType msgType, String _RawData, String text, long _Timestamp, long _Sequence)
	{
		super(_Owner, msgType, _RawData, text, _Timestamp, _Sequence);
	}
}
