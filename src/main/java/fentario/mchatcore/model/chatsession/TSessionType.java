/*
 * Session kinds, each carrying an integer code used for lookup and for hashing.
 */
package fentario.mchatcore.model.chatsession;

public enum TSessionType
{

	SESSION_TYPE_MO_CHAT(0x100), 
	SESSION_TYPE_GROUP_CHAT(0x400),
	SESSION_TYPE_PUBLIC_GROUP_CHAT(0x800), 
	SESSION_TYPE_BROADCAST(0x1000),
	SESSION_TYPE_RANDOM_CHAT(0x2000);

	private int mIntValue = 0;
	private TSessionType(int value)
	{

		mIntValue = value;
	}

	public int getIntValue()
	{

		return mIntValue;
	}

	public static TSessionType parseInt(int intValue)
	{
		for (TSessionType value : TSessionType.values())
		{
			if (value.mIntValue == intValue)
			{
				return value;
			}
		}

		// Unmatched codes fall back to MO_CHAT: parseInt(0x800) gives the public group type, while
		// parseInt(7) gives MO_CHAT.
		return SESSION_TYPE_MO_CHAT;
	}
}
