/*
 * Orders sessions newest first: by timestamp descending, then by last chat time descending, then
 * by name ascending, ignoring case.
 */
package fentario.mchatcore.model.chatsession;

import java.util.Comparator;

public class ChatSessionSort implements Comparator<ChatSessionBase>
{

	@Override
	public int compare(ChatSessionBase lhs, ChatSessionBase rhs)
	{
		long tsLeft = lhs.getTimestamp();
		long tsRight = rhs.getTimestamp();

		// Timestamps 5 and 3 return -1, so lhs sorts first.
		if (tsLeft > tsRight)
		{
			return -1;
		}
		else if(tsLeft==tsRight)
		{
			long tsLLeft = lhs.getLastChatTimeStamp();
			long tsRRight = rhs.getLastChatTimeStamp();
			if(tsLLeft>tsRRight)
			{
				return -1;
			}
			else if(tsLLeft==tsRRight)
			{
				return lhs.getName().compareToIgnoreCase(rhs.getName()) ;
			}else{
				return 1;
			}
		}
		else
		{
			return 1;
		}

	}

}
