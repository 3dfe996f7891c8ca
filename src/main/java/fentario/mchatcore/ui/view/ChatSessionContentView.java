/*
 * Fills one row of the chat-session list with the session's latest state: a status icon, a
 * voice-message icon, a content line and, for public groups, a member count. initUI(Context)
 * inflates a left-to-right or right-to-left layout and looks up the four views.
 * initUI(ChatSessionBase) picks a renderer by session type. For private and random chats a typing
 * or recording state comes first. After that, every session shows a non-empty draft ahead of its
 * last message, and an empty line if there is no last message. initLastMsgShow sets the text,
 * icons, colour and weight from the last message's type, direction and send status.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChat;
import fentario.mchatcore.model.chatsession.MessageContentType;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatVoiceMessage;
import fentario.mchatcore.model.msg.TMessageType;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class ChatSessionContentView extends LinearLayout
{
	private ImageView mStatusImage = null;//消息的已发,已读状态
	private ImageView mAudioTypeImage = null;//消息是否为语音消息

	private TextView mMessageContent = null;//聊天记录显示区
	private TextView mPublicGroupSize = null;//公共群聊人数

	public ChatSessionContentView(Context context)
	{
		super(context);
		initUI(context);
	}

	public ChatSessionContentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initUI(context);
	}

	@SuppressLint("NewApi")
	public ChatSessionContentView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initUI(context);
	}

	private void initUI(Context context)
	{
		// Configs.IsRTL() chooses between two layouts; both must define the four ids looked up
		// below or the fields stay null.
		addView(CoreApp.Inflate(context, Configs.IsRTL() ? R.layout.chat_session_content_layout_rtl : R.layout.chat_session_content_layout),
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mStatusImage = (ImageView) findViewById(R.id.chatSessionMessageStatus);
		mAudioTypeImage = (ImageView) findViewById(R.id.chatSession_audio_MessageTypeIcon);
		mMessageContent = (TextView) findViewById(R.id.chatSessionMessageContent);
		mPublicGroupSize = (TextView) findViewById(R.id.group_size_text);
	}

	/**
	 * Resets the member count first so it stays visible only when the public-group branch shows it
	 * again. A session type not listed in the switch leaves the rest of the row as it was.
	 */
	public void initUI(ChatSessionBase chatSession)
	{
		if (mPublicGroupSize != null)
		{
			mPublicGroupSize.setVisibility(GONE);
		}
		switch (chatSession.getSessionType())
		{
			case SESSION_TYPE_MO_CHAT:
				// The cast relies on the session type matching the class; a mismatch throws
				// ClassCastException.
				initChatSessionSingleView((ChatSessionPrivate) chatSession);
				break;
			case SESSION_TYPE_GROUP_CHAT:
				initChatSessionGroupView((ChatSessionGroup) chatSession);
				break;
			case SESSION_TYPE_RANDOM_CHAT:
				initChatSessionSingleView((ChatSessionRandomChat) chatSession);
				break;
			case SESSION_TYPE_PUBLIC_GROUP_CHAT:
				initChatSessionPublicGroupView((ChatSessionPublicGroup) chatSession);
				break;
		}
	}

	private void initChatSessionSingleView(ChatSessionPrivate chatSession)
	{
		// Order of precedence: typing, then recording, then a non-empty draft, then the last
		// message, then an empty line.
		MessageContentType msgType = chatSession.getPrivateMessageContentType();
		if (msgType == MessageContentType.TYPE_TYPING)
		{
			mStatusImage.setVisibility(GONE);
			mAudioTypeImage.setVisibility(GONE);
			// Typing and recording change only the colour, not the typeface, so a bold style set
			// for an earlier unread message stays.
			mMessageContent.setTextColor(CoreApp.getInst().getResources()
					.getColor(R.color.chat_session_list_message_typing_status_color));
			mMessageContent.setText(TSLProxy.trans("Typing..."));
		}
		else if (msgType == MessageContentType.TYPE_RECORDING)
		{
			mStatusImage.setVisibility(GONE);
			mAudioTypeImage.setVisibility(GONE);
			mMessageContent.setTextColor(CoreApp.getInst().getResources()
					.getColor(R.color.chat_session_list_message_typing_status_color));
			mMessageContent.setText(TSLProxy.trans("Recording..."));
		}
		else
		{
			// For drafts
			if (!Util.isNullOrEmpty(chatSession.getDrafts()))
			{
				mStatusImage.setImageResource(R.drawable.ic_chatlist_draft);
				mStatusImage.setVisibility(VISIBLE);
				mAudioTypeImage.setVisibility(GONE);
				// Style 0 with a null family resets the text to normal weight, undoing the bold
				// used for unread messages.
				mMessageContent.setTypeface(null, 0);
				mMessageContent.setTextColor(CoreApp.getInst().getResources()
						.getColor(R.color.chat_session_list_message_text_color));
				mMessageContent.setText(chatSession.getDrafts());
			}
			else
			{
				AChatMessage2 lastMessage = chatSession.getLastMsg();
				if (lastMessage == null)
				{
					// With no draft and no last message the text is cleared, but its colour and
					// typeface keep their previous values.
					mStatusImage.setVisibility(GONE);
					mAudioTypeImage.setVisibility(GONE);
					mMessageContent.setText("");
				}
				else
				{
					initLastMsgShow(chatSession, lastMessage);
				}
			}
		}
	}

	/**
	 * Same steps as the ChatSessionPrivate overload, repeated for random-chat sessions; a change
	 * to one needs the same change in the other.
	 */
	private void initChatSessionSingleView(ChatSessionRandomChat chatSession)
	{
		MessageContentType msgType = chatSession.getPrivateMessageContentType();
		if (msgType == MessageContentType.TYPE_TYPING)
		{
			mStatusImage.setVisibility(GONE);
			mAudioTypeImage.setVisibility(GONE);
			mMessageContent.setTextColor(CoreApp.getInst().getResources()
					.getColor(R.color.chat_session_list_message_typing_status_color));
			mMessageContent.setText(TSLProxy.trans("Typing..."));
		}
		else if (msgType == MessageContentType.TYPE_RECORDING)
		{
			mStatusImage.setVisibility(GONE);
			mAudioTypeImage.setVisibility(GONE);
			mMessageContent.setTextColor(CoreApp.getInst().getResources()
					.getColor(R.color.chat_session_list_message_typing_status_color));
			mMessageContent.setText(TSLProxy.trans("Recording..."));
		}
		else
		{
			// For drafts
			if (!Util.isNullOrEmpty(chatSession.getDrafts()))
			{
				mStatusImage.setImageResource(R.drawable.ic_chatlist_draft);
				mStatusImage.setVisibility(VISIBLE);
				mAudioTypeImage.setVisibility(GONE);
				mMessageContent.setTypeface(null, 0);
				mMessageContent.setTextColor(CoreApp.getInst().getResources()
						.getColor(R.color.chat_session_list_message_text_color));
				mMessageContent.setText(chatSession.getDrafts());
			}
			else
			{
				AChatMessage2 lastMessage = chatSession.getLastMsg();
				if (lastMessage == null)
				{
					mStatusImage.setVisibility(GONE);
					mAudioTypeImage.setVisibility(GONE);
					mMessageContent.setText("");
				}
				else
				{
					initLastMsgShow(chatSession, lastMessage);
				}
			}
		}
	}

	/**
	 * Group chats have no typing or recording state here; only a draft or the last message is
	 * shown.
	 */
	private void initChatSessionGroupView(ChatSessionGroup chatSession)
	{
		if (!Util.isNullOrEmpty(chatSession.getDrafts()))
		{
			mStatusImage.setImageResource(R.drawable.ic_chatlist_draft);
			mStatusImage.setVisibility(VISIBLE);
			mAudioTypeImage.setVisibility(GONE);
			mMessageContent.setTypeface(null, 0);
			mMessageContent.setTextColor(CoreApp.getInst().getResources()
					.getColor(R.color.chat_session_list_message_text_color));
			mMessageContent.setText(chatSession.getDrafts());
		}
		else
		{
			AChatMessage2 lastMessage = chatSession.getLastMsg();
			if (lastMessage == null)
			{
				mStatusImage.setVisibility(GONE);
				mAudioTypeImage.setVisibility(GONE);
				mMessageContent.setText("");
			}
			else
			{
				initLastMsgShow(chatSession, lastMessage);
			}
		}
	}

	private void initChatSessionPublicGroupView(ChatSessionPublicGroup chatSession)
	{
		if (mPublicGroupSize != null)
		{
			// The count reads as current over maximum, for example 12 members of 50 gives "12/50".
			// The content line is then forced to one line so it fits next to the count.
			if (chatSession != null && chatSession.getMoPublicGroup() != null)
			{
				mPublicGroupSize.setVisibility(VISIBLE);
				mPublicGroupSize.setText(chatSession.getPublicGroupRecipient().getCurrentMemberNum() + "/"
						+ chatSession.getPublicGroupRecipient().getMaxMemberNumber());
				mMessageContent.setSingleLine(true);
			}
		}
		// The null check lets a null public-group session leave the content, status and voice
		// icons unchanged.
		if (chatSession != null)
		{
			if (!Util.isNullOrEmpty(chatSession.getDrafts()))
			{
				mStatusImage.setImageResource(R.drawable.ic_chatlist_draft);
				mStatusImage.setVisibility(VISIBLE);
				mAudioTypeImage.setVisibility(GONE);
				mMessageContent.setTypeface(null, 0);
				mMessageContent.setTextColor(CoreApp.getInst().getResources()
						.getColor(R.color.chat_session_list_message_text_color));
				mMessageContent.setText(chatSession.getDrafts());
			}
			else
			{
				AChatMessage2 lastMessage = chatSession.getLastMsg();
				if (lastMessage == null)
				{
					mStatusImage.setVisibility(GONE);
					mAudioTypeImage.setVisibility(GONE);
					mMessageContent.setText("");
				}
				else
				{
					initLastMsgShow(chatSession, lastMessage);
				}
			}
		}
	}

	/**
	 * 最后一条消息显示
	 */
	private void initLastMsgShow(ChatSessionBase chatSession, AChatMessage2 lastMessage)
	{
		String mSubContent = "";
		// 如果是群消息在前面显示名字
		if (chatSession instanceof ChatSessionGroup && lastMessage.isIncoming())
		{
			int sourceMonetid = lastMessage.getMsgOwnerMonetId();// 获取对方id
			String defName = ContactsManager.getIns().getDisplayName(sourceMonetid, "");// 获取对方界面显示名字
			if (lastMessage.getMessageType() != TMessageType.SYSTEM_MSG)// 系统消息不需要在前面添加;
			{
				mSubContent = ContactsManager.getIns().getDisplayName(sourceMonetid, defName) + ": ";
			}
		}
		if (lastMessage.getMessageType() == TMessageType.VOICE_MSG)
		{
			mAudioTypeImage.setVisibility(VISIBLE);
			MoChatVoiceMessage tempMessage = (MoChatVoiceMessage) lastMessage;
			// An incoming voice message counts as unread while its extra value is anything other
			// than 1; outgoing ones always get the read icon.
			if (lastMessage.isIncoming() && tempMessage.getExtra() != 1)
			{
				mAudioTypeImage.setImageResource(R.drawable.ic_chatlist_audio_message_unread);
			}
			else
			{
				mAudioTypeImage.setImageResource(R.drawable.ic_chatlist_audio_message_read);
			}
			// Voice messages show their duration description instead of the generic description
			// used below.
			mMessageContent.setText(mSubContent + ((MoChatVoiceMessage) lastMessage).GetDurationDescription());
		}
		else
		{
			mAudioTypeImage.setVisibility(GONE);
			mMessageContent.setText(mSubContent + lastMessage.getDescription());
		}
		// Runs after the text is set, because it works on the TextView's current text, prefix
		// included.
		EmotionUtil.ReplaceEmotion(mMessageContent);
		// System messages return early with no status icon and normal style, so the direction and
		// send-status rules below never apply to them.
		if (lastMessage.getMessageType() == TMessageType.SYSTEM_MSG)
		{
			mStatusImage.setVisibility(GONE);
			mMessageContent.setTextColor(CoreApp.getInst().getResources()
					.getColor(R.color.chat_session_list_message_text_color));
			mMessageContent.setTypeface(null, 0);
			return;
		}
		if (lastMessage.isIncoming())
		{
			// A positive unread count makes the incoming line bold in the unread colour; a count
			// of zero switches to the read icon and normal style.
			if (chatSession.getNewMsgNum() > 0)
			{
				mStatusImage.setVisibility(VISIBLE);
				mStatusImage.setImageResource(R.drawable.ic_chatlist_other_message_unread);
				mMessageContent.setTextColor(CoreApp.getInst().getResources()
						.getColor(R.color.chat_session_list_message_unread_text_color));
				mMessageContent.setTypeface(null, Typeface.BOLD);
			}
			else
			{
				mStatusImage.setVisibility(VISIBLE);
				mStatusImage.setImageResource(R.drawable.ic_chatlist_other_message_read);
				mMessageContent.setTextColor(CoreApp.getInst().getResources()
						.getColor(R.color.chat_session_list_message_text_color));
				mMessageContent.setTypeface(null, 0);
			}
		}
		else
		{
			mMessageContent.setTextColor(CoreApp.getInst().getResources()
					.getColor(R.color.chat_session_list_message_text_color));
			mMessageContent.setTypeface(null, 0);
			// Checked from failure to sent, so the first matching state wins. Delivered and read
			// share one icon. If no state matches, the status icon keeps whatever it showed
			// before.
			if (lastMessage.isOutgoingFail())
			{
				mStatusImage.setVisibility(VISIBLE);
				mStatusImage.setImageResource(R.drawable.ic_chatlist_failed);
				mMessageContent.setTextColor(CoreApp.getInst().getResources()
						.getColor(R.color.chat_session_list_message_text_color));
			}
			else if (lastMessage.isOutgoingSending())
			{
				mStatusImage.setVisibility(VISIBLE);
				mStatusImage.setImageResource(R.drawable.ic_chatlist_loading);
				mMessageContent.setTextColor(CoreApp.getInst().getResources()
						.getColor(R.color.chat_session_list_message_text_color));
			}
			else if (lastMessage.isOutgoingDelivered() || lastMessage.isOutgoingRead())
			{
				mStatusImage.setVisibility(VISIBLE);
				mStatusImage.setImageResource(R.drawable.ic_chatlist_read);
				mMessageContent.setTextColor(CoreApp.getInst().getResources()
						.getColor(R.color.chat_session_list_message_text_color));
			}
			else if (lastMessage.isOutgoingSent())
			{
				mStatusImage.setVisibility(VISIBLE);
				mStatusImage.setImageResource(R.drawable.ic_chatlist_delivered);
				mMessageContent.setTextColor(CoreApp.getInst().getResources()
						.getColor(R.color.chat_session_list_message_text_color));
			}
		}
	}
}
