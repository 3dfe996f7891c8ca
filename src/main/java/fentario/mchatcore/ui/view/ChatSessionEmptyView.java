/*
 * Builds the placeholder shown when the chat-session list has nothing in it, offering new chat,
 * add contacts, invite and nearby actions. initUI inflates a left-to-right or right-to-left
 * layout, sets the translated labels and sends clicks on all four action views to onClick. onClick
 * forwards each one to the OnOperationListener set through setOnOperationListener.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.util.TSLProxy;

public class ChatSessionEmptyView extends LinearLayout implements View.OnClickListener
{
	private OnOperationListener mOnOperationListener = null;

	public ChatSessionEmptyView(Context context)
	{
		super(context);
		initUI(context);
	}
	
	public ChatSessionEmptyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initUI(context);
	}

	@SuppressLint("NewApi")
	public ChatSessionEmptyView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initUI(context);
	}
	
	private void initUI(Context context)
	{
		// The layout is chosen by Configs.IsRTL(); both variants must contain the five ids used
		// below, or findViewById returns null and the calls on it throw.
		addView(CoreApp.Inflate(context, Configs.IsRTL() ? R.layout.chat_session_empty_view_rtl : R.layout.chat_session_empty_view),
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 设置文本信息
		TextView findChatTitle = (TextView)findViewById(R.id.find_friend_to_chat_title_textview);
		// Labels pass through TSLProxy.trans so they appear in the current language; the nearby
		// view gets no label here and keeps its text from the layout.
		findChatTitle.setText(TSLProxy.trans("Find a friend to chat:"));
		TextView newChat = (TextView)findViewById(R.id.start_new_chat_textview);	
		newChat.setText(TSLProxy.trans("New chat"));
		TextView addContact = (TextView)findViewById(R.id.add_contacts_textview);	
		addContact.setText(TSLProxy.trans("Add Contacts"));
		TextView inviteFriend = (TextView)findViewById(R.id.invite_textview);	
		inviteFriend.setText(TSLProxy.trans("Invite"));
		
		// The view itself handles all four clicks and tells them apart by id in onClick.
		findViewById(R.id.start_new_chat_textview).setOnClickListener(this);
		findViewById(R.id.add_contacts_textview).setOnClickListener(this);
		findViewById(R.id.invite_textview).setOnClickListener(this);
		findViewById(R.id.nearby_textview).setOnClickListener(this);
	}
	
	/**
	 * Replaces any earlier listener; passing null turns every action into a no-op.
	 */
	public void setOnOperationListener(OnOperationListener l)
	{
		mOnOperationListener = l;
	}

	@Override
	public void onClick(View v)
	{
		// Without a listener a click does nothing, and no statistics entry is logged either. Each
		// action except nearby logs its own event number before calling the listener.
		int id = v.getId();
		if (id == R.id.start_new_chat_textview)
		{
			if(mOnOperationListener!=null)
			{
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_GUIDE_NEW_CHAT));
				mOnOperationListener.startNewChat();
			}
		}
		else if (id == R.id.add_contacts_textview)
		{
			if(mOnOperationListener!=null)
			{
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_GUIDE_ADD_CONTACT));
				mOnOperationListener.startAddContacts();
			}
		}
		else if (id == R.id.invite_textview)
		{
			if(mOnOperationListener!=null)
			{
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_GUIDE_INVITE));
				mOnOperationListener.startInvite();
			}
		}
		else if (id == R.id.nearby_textview)
		{
			if(mOnOperationListener!=null)
			{
				mOnOperationListener.startNearby();
			}
		}
	}
	
	/**
	 * Callbacks for the four actions; each click calls exactly one of them.
	 */
	public interface OnOperationListener
	{
		void startNewChat();
		void startAddContacts();
		void startInvite();
		void startNearby();
	}
}
