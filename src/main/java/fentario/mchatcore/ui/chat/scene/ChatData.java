/*
 * Holds a chat screen's launch parameters and moves them between an Intent, the saved-instance
 * Bundle and this object. loadFromIntent builds it on first launch; onSaveInstanceState and
 * loadFromSavedInstanceState write and read the same keys, so the state survives recreation, with
 * the chat target stored as one serialized ChatContentBase.
 */
package fentario.mchatcore.ui.chat.scene;

import android.content.Intent;
import android.os.Bundle;

public class ChatData
{
	private static final String CHAT_CONTENT_DATA_KEY = "CHAT_CONTENT_DATA_KEY";
	public boolean mSavedHasShareVideo = false;
	public String mShareVideoWay = null;
	public TChatFromType mChatFromType = TChatFromType.ECommon;
	public ChatContentBase mChatContentBase = null;

	/**
	 * Only the first id extra found is used, checked in the order group, private, public group,
	 * random; if none is present, mChatContentBase stays null.
	 */
	public static ChatData loadFromIntent(Intent intent)
	{
		ChatData chatData = new ChatData();

		if (intent.hasExtra("EXT_CHAT_SHARE_VIDEO"))
		{
			chatData.mShareVideoWay = intent.getStringExtra("EXT_CHAT_SHARE_VIDEO");
		} else
		{
			// A missing extra becomes an empty string here, while the saved-state path yields null
			// for a missing key, since Bundle.getString returns null then.
			chatData.mShareVideoWay = "";		
		}
		chatData.mSavedHasShareVideo = false;
		chatData.mChatFromType = TChatFromType.parseIntValue(intent.getIntExtra("EXT_CHAT_FROM_TYPE",
				TChatFromType.ECommon.getIntValue()));

		if (intent.hasExtra("EXT_CHAT_GROUP_ID"))
		{
			long groupId = intent.getLongExtra("EXT_CHAT_GROUP_ID", 0);
			chatData.mChatContentBase = new ChatContentGroup(groupId);
		} else
			if (intent.hasExtra("EXT_CHAT_MONET_ID"))
			{
				int monetId = intent.getIntExtra("EXT_CHAT_MONET_ID", 0);
				String sessionName = "";
				if (intent.hasExtra("EXT_SESSION_NAME"))
					sessionName = intent.getStringExtra("EXT_SESSION_NAME");
				
				chatData.mChatContentBase = new ChatContentPrivate(monetId, sessionName);
			} else
				if (intent.hasExtra("EXT_CHAT_PUBLIC_GROUP_ID"))
				{
					int publicGroupId = intent.getIntExtra("EXT_CHAT_PUBLIC_GROUP_ID", 0);
					
					chatData.mChatContentBase = new ChatContentPublicGroup(publicGroupId);
				} else
				    if (intent.hasExtra("EXT_CHAT_RANDOM_USER_ID"))
				    {
				        int monetId = intent.getIntExtra("EXT_CHAT_RANDOM_USER_ID", 0);
				        int duration = intent.getIntExtra("EXT_CHAT_RANDOM_DURATION", 0);
				        long createTime = intent.getLongExtra("EXT_CHAT_RANDOM_CREATE_TIME", 0);
				        long sessionId = intent.getLongExtra("EXT_CHAT_RANDOM_SESSION_ID", 0);
				        // Distance defaults to -1 when absent, so a missing value differs from a
				        // real zero.
				        double distance = intent.getDoubleExtra("EXT_CHAT_RANDOM_DISTANCE", -1);
				        String sessionName = "";
				        if (intent.hasExtra("EXT_SESSION_NAME"))
				            sessionName = intent.getStringExtra("EXT_SESSION_NAME");
				        
                        chatData.mChatContentBase = new ChatContentRandomChat(monetId, duration, createTime, sessionName, sessionId, distance);
				        // The from type is read again with ERandomChat as the default, so a random
				        // chat with no EXT_CHAT_FROM_TYPE gets ERandomChat instead of the ECommon
				        // set above.
				        chatData.mChatFromType = TChatFromType.parseIntValue(intent.getIntExtra("EXT_CHAT_FROM_TYPE",
			                    TChatFromType.ERandomChat.getIntValue()));
				    }

		return chatData;
	}

	/**
	 * mChatFromType must not be null, since getIntValue is called on it;
	 * loadFromSavedInstanceState reads back these same keys.
	 */
	public static void onSaveInstanceState(Bundle outState, ChatData chatData)
	{
		outState.putString("EXT_CHAT_SHARE_VIDEO", chatData.mShareVideoWay);
		outState.putBoolean("KEY_HAS_SHARE_VIDEO", chatData.mSavedHasShareVideo);
		outState.putSerializable(CHAT_CONTENT_DATA_KEY, chatData.mChatContentBase);				
		outState.putInt("EXT_CHAT_FROM_TYPE", chatData.mChatFromType.getIntValue());
	}
	
	public static ChatData loadFromSavedInstanceState(Bundle savedInstanceState)
	{
		ChatData chatData = new ChatData();
		
		chatData.mShareVideoWay = savedInstanceState.getString("EXT_CHAT_SHARE_VIDEO");
		chatData.mSavedHasShareVideo = savedInstanceState.getBoolean("KEY_HAS_SHARE_VIDEO", false);
		chatData.mChatContentBase = (ChatContentBase)savedInstanceState.getSerializable(CHAT_CONTENT_DATA_KEY);
		chatData.mChatFromType = TChatFromType.parseIntValue(savedInstanceState.getInt("EXT_CHAT_FROM_TYPE",
				TChatFromType.ECommon.getIntValue()));		
		return chatData;
	}
}
