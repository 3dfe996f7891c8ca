package fentario.mchatcore.ui.main;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.pushnotification.NotificationTool;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionBaseBuild;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionGroupBuild;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPrivateBuild;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroupBuild;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChat;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChatBuild;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.activity.AddContactsActivity;
import fentario.mchatcore.ui.activity.ChatActivity;
import fentario.mchatcore.ui.activity.ChatBroadcastActivity;
import fentario.mchatcore.ui.activity.InvitePeopleActivity;
import fentario.mchatcore.ui.activity.NearbyActivity;
import fentario.mchatcore.ui.activity.SelectContactSingleActivity;
import fentario.mchatcore.ui.adapter.ChatSessionItemViewHolder;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.selectmulticontact.SelectContactMultiFactory;
import fentario.mchatcore.ui.view.ChatSessionContentView;
import fentario.mchatcore.ui.view.ChatSessionEmptyView;
import fentario.mchatcore.ui.view.ChatSessionFooterView;
import fentario.mchatcore.ui.view.ChatSessionHeaderView;
import fentario.mchatcore.ui.widget.MoClearSurfaceViewThread;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.TimeUtil;

/**
 * Chats tab: the session list of ChatSessionManager under the connection and banner header, the
 * empty view when there is no session, and the new-chat choices (1:1, group, broadcast).
 */
public class TabContentChats implements TabFactory, ITaskHandler, FentarioObserver,
		ChatSessionEmptyView.OnOperationListener, View.OnClickListener
{
	/**
	 * Task ids handled in handlerTask; menus and dialogs post them back with the session as object.
	 */
	private static final int MSG_ON_SESSIONS_CHANGED = 0x4000;
	private static final int MSG_NEW_CHAT_SINGLE = 0x4001;
	private static final int MSG_NEW_CHAT_GROUP = 0x4002;
	private static final int MSG_NEW_CHAT_BROADCAST = 0x4003;
	private static final int MSG_DELETE_SESSION = 0x4004;
	private static final int MSG_CONFIRM_DELETE_SESSION = 0x4005;

	private BaseActivity mContext;
	private OnClearCallback mOnClearCallback;
	private RelativeLayout mIndicatorView;
	private TextView mTabCounterTextView = null;
	private View mTabContentView;
	private View mNewChatButton;
	private ListView mListView;
	private ChatSessionHeaderView mHeaderView;
	private ChatSessionFooterView mFooterView;
	private ChatSessionEmptyView mEmptyView;
	private ChatSessionListAdapter mAdapter;

	public TabContentChats(BaseActivity context, OnClearCallback onClearCallback)
	{
		mContext = context;
		mOnClearCallback = onClearCallback;
		AutoEventRegistration.registerEvent(this);
	}

	@Override
	public View getIndicatorView()
	{
		if (mIndicatorView == null)
		{
			mIndicatorView = (RelativeLayout) CoreApp.Inflate(mContext, R.layout.tab_chats_tab);
			TextView tabText = (TextView) mIndicatorView.findViewById(R.id.tab_chats_tab_texts);
			tabText.setText(TSLProxy.trans("Chats"));
			mTabCounterTextView = (TextView) mIndicatorView.findViewById(R.id.tab_chats_tab_counter_textview);
			updateTabCounter();
		}
		return mIndicatorView;
	}

	/**
	 * Built once; the header goes in before the adapter, so list positions count it.
	 */
	@Override
	public View createTabContent(String tag)
	{
		if (mTabContentView == null)
		{
			mTabContentView = CoreApp.Inflate(mContext, R.layout.tab_chats);
			mNewChatButton = mTabContentView.findViewById(R.id.tab_chats_new_chat);
			mNewChatButton.setOnClickListener(this);

			mListView = (ListView) mTabContentView.findViewById(R.id.tab_chats_list);
			mListView.setDividerHeight(0);
			mListView.setCacheColorHint(android.R.color.transparent);

			mHeaderView = new ChatSessionHeaderView(mContext);
			mListView.addHeaderView(mHeaderView, null, false);
			mFooterView = new ChatSessionFooterView(mContext);
			mListView.addFooterView(mFooterView, null, false);
			mEmptyView = new ChatSessionEmptyView(mContext);
			mEmptyView.setOnOperationListener(this);
			mListView.addFooterView(mEmptyView, null, false);

			mAdapter = new ChatSessionListAdapter();
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Header and footer rows give no session and are ignored.
					Object item = parent.getItemAtPosition(position);
					if (item instanceof ChatSessionBase)
					{
						openChat((ChatSessionBase) item);
					}
				}
			});
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					Object item = parent.getItemAtPosition(position);
					if (item instanceof ChatSessionBase)
					{
						ChatSessionBase session = (ChatSessionBase) item;
						new ContextMenuDialog(TabContentChats.this, session).Show(mContext, session.getName(),
								new String[]{TSLProxy.trans("Delete")}, new int[]{MSG_DELETE_SESSION}, true);
					}
					return true;
				}
			});
			refreshSessions();
		}
		return mTabContentView;
	}

	@Override
	public View getContent()
	{
		if (mTabContentView == null)
		{
			mTabContentView = createTabContent("");
		}
		return mTabContentView;
	}

	@Override
	public View GetRightButton()
	{
		getContent();
		return mNewChatButton;
	}

	@Override
	public void onDestroy()
	{
		if (mHeaderView != null)
		{
			mHeaderView.clear();
		}
		AutoEventRegistration.unregisterEvent(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tab_chats_new_chat)
		{
			showNewChatMenu();
		}
	}

	private void showNewChatMenu()
	{
		new ContextMenuDialog(this, null).Show(mContext, TSLProxy.trans("New chat"),
				new String[]{TSLProxy.trans("New Chat"), TSLProxy.trans("New Group"), TSLProxy.trans("Broadcast")},
				new int[]{MSG_NEW_CHAT_SINGLE, MSG_NEW_CHAT_GROUP, MSG_NEW_CHAT_BROADCAST}, true);
	}

	/**
	 * Starts ChatActivity with the extras ChatData reads for each session type.
	 */
	private void openChat(ChatSessionBase session)
	{
		Intent chatIntent = new Intent(mContext, ChatActivity.class);
		chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		switch (session.getSessionType())
		{
		case SESSION_TYPE_MO_CHAT:
			ChatSessionPrivate privateSession = (ChatSessionPrivate) session;
			chatIntent.putExtra("EXT_SESSION_NAME", privateSession.getName());
			chatIntent.putExtra("EXT_CHAT_MONET_ID", privateSession.getPrivateRecipient().getMonetId());
			break;
		case SESSION_TYPE_GROUP_CHAT:
			chatIntent.putExtra("EXT_CHAT_GROUP_ID", ((ChatSessionGroup) session).getGroupId());
			break;
		case SESSION_TYPE_PUBLIC_GROUP_CHAT:
			chatIntent.putExtra("EXT_CHAT_PUBLIC_GROUP_ID", ((ChatSessionPublicGroup) session).getPublicGroupId());
			break;
		case SESSION_TYPE_RANDOM_CHAT:
			ChatSessionRandomChat randomSession = (ChatSessionRandomChat) session;
			chatIntent.putExtra("EXT_SESSION_NAME", randomSession.getName());
			chatIntent.putExtra("EXT_CHAT_RANDOM_USER_ID", randomSession.getMonetId());
			chatIntent.putExtra("EXT_CHAT_RANDOM_SESSION_ID", randomSession.getSessionId().longValue());
			chatIntent.putExtra("EXT_CHAT_RANDOM_CREATE_TIME", randomSession.getmCreateTime());
			chatIntent.putExtra("EXT_CHAT_RANDOM_DURATION", randomSession.getmDuration());
			break;
		default:
			return;
		}
		mContext.startActivity(chatIntent);
	}

	/**
	 * Clears the unread counters and notifications of one session without opening it.
	 */
	private void clearUnread(ChatSessionBase session)
	{
		ChatSessionBaseBuild build;
		switch (session.getSessionType())
		{
		case SESSION_TYPE_MO_CHAT:
			build = new ChatSessionPrivateBuild((ChatSessionPrivate) session);
			break;
		case SESSION_TYPE_RANDOM_CHAT:
			build = new ChatSessionRandomChatBuild((ChatSessionRandomChat) session);
			break;
		case SESSION_TYPE_GROUP_CHAT:
			build = new ChatSessionGroupBuild((ChatSessionGroup) session);
			break;
		case SESSION_TYPE_PUBLIC_GROUP_CHAT:
			build = new ChatSessionPublicGroupBuild((ChatSessionPublicGroup) session);
			break;
		default:
			return;
		}
		NotificationTool.clearChatNotification(session);
		build.setNewMsgNum(0);
		build.setUnreadGcmMsgCounter(0);
		ChatSessionManager.getInst().handleOnAddOrUpdateLocalChatSession(build, false);
	}

	private void refreshSessions()
	{
		if (mAdapter != null)
		{
			mAdapter.setData(ChatSessionManager.getInst().getAllChatSession());
			boolean isEmpty = mAdapter.getCount() == 0;
			mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
			mFooterView.setIsShowFootStatus(!isEmpty);
		}
		updateTabCounter();
		if (mOnClearCallback != null)
		{
			mOnClearCallback.notifyClearItemChanged();
		}
	}

	/**
	 * Counts above 99 show as "99+"; no unread message hides the counter.
	 */
	private void updateTabCounter()
	{
		if (mTabCounterTextView == null)
		{
			return;
		}
		int unread = ChatSessionManager.getInst().getAllNewMsgNum();
		if (unread > 0)
		{
			mTabCounterTextView.setText(unread > 99 ? TSLProxy.trans("99+") : String.valueOf(unread));
			mTabCounterTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			mTabCounterTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void handlerTask(int msg, int arg1, int arg2, Object object)
	{
		switch (msg)
		{
		case MSG_ON_SESSIONS_CHANGED:
			refreshSessions();
			break;
		case MSG_NEW_CHAT_SINGLE:
			mContext.startActivity(new Intent(mContext, SelectContactSingleActivity.class));
			break;
		case MSG_NEW_CHAT_GROUP:
			SelectContactMultiFactory.doGroupCreate(mContext, "chats");
			break;
		case MSG_NEW_CHAT_BROADCAST:
			mContext.startActivity(new Intent(mContext, ChatBroadcastActivity.class));
			break;
		case MSG_DELETE_SESSION:
			new ConfirmDialog(this, MSG_CONFIRM_DELETE_SESSION, 0, 0, 0, object).Show(mContext, "",
					TSLProxy.trans("Delete this chat and its messages?"), TSLProxy.trans("Delete"),
					TSLProxy.trans("Cancel"), null);
			break;
		case MSG_CONFIRM_DELETE_SESSION:
			ChatSessionManager.getInst().handleOnRemoveChatSession((ChatSessionBase) object, true);
			break;
		default:
			break;
		}
	}

	@Override
	public ArrayList<Integer> getEventArrayList()
	{
		ArrayList<Integer> eventList = new ArrayList<Integer>();
		// group list loaded
		eventList.add(EventType.ID_ON_GET_GROUPS_COMPLETE);
		// typing state
		eventList.add(EventType.ID_CHAT_MESSAGE_TYPING_CHANGE);
		// profile changed
		eventList.add(EventType.ID_ON_PROFILE_CHANGED);
		// session info updated
		eventList.add(EventType.ID_ON_SESSION_INFO_UPDATED);
		// session list updated
		eventList.add(EventType.ID_ON_SESSION_LIST_UPDATED);
		// recording state
		eventList.add(EventType.ID_CHAT_MESSAGE_RECORDING_CHANGE);
		// session moved to top
		eventList.add(EventType.ID_CHAT_SESSION_NEED_TO_TOP);
		return eventList;
	}

	@Override
	public void onNotify(Object from, int evtId, Object... data)
	{
		new KTask(this, MSG_ON_SESSIONS_CHANGED).PostToUI(null);
	}

	/**
	 * Connection state callbacks from MainActivitySP, shown by the header.
	 */
	public void onNetworkOffline()
	{
		if (mHeaderView != null)
			mHeaderView.onNetworkOffline();
	}

	public void onNetworkResume()
	{
		if (mHeaderView != null)
			mHeaderView.onNetworkResume();
	}

	public void onLoginSuccessful()
	{
		if (mHeaderView != null)
			mHeaderView.onLoginSuccessful();
		new KTask(this, MSG_ON_SESSIONS_CHANGED).PostToUI(null);
	}

	public void OnAuthTimeout()
	{
		if (mHeaderView != null)
			mHeaderView.OnAuthTimeout();
	}

	/**
	 * Drag-to-clear callbacks: the dragged unread badge is hidden while it is dragged away, and a
	 * drop past the break distance clears that session's unread messages.
	 */
	public void onHideWidget(View parentView, View view, int position)
	{
		if (view != null)
			view.setVisibility(View.INVISIBLE);
	}

	public void onShowWidget(View parentView, View view, int position)
	{
		if (view != null)
			view.setVisibility(View.VISIBLE);
	}

	public void doDelete(View parentView, View view, int position)
	{
		if (mAdapter != null && position >= 0 && position < mAdapter.getCount())
		{
			clearUnread((ChatSessionBase) mAdapter.getItem(position));
		}
	}

	/**
	 * The unread badges of the visible rows, in window coordinates, keyed by adapter position.
	 */
	@Override
	public ArrayList<MoClearSurfaceViewThread.ItemDataNode> getContentClearData()
	{
		ArrayList<MoClearSurfaceViewThread.ItemDataNode> nodes = new ArrayList<MoClearSurfaceViewThread.ItemDataNode>();
		if (mListView == null || mAdapter == null)
		{
			return nodes;
		}
		int first = mListView.getFirstVisiblePosition();
		for (int i = 0; i < mListView.getChildCount(); i++)
		{
			int position = first + i - mListView.getHeaderViewsCount();
			View row = mListView.getChildAt(i);
			if (position < 0 || position >= mAdapter.getCount() || !(row.getTag() instanceof RowHolder))
			{
				continue;
			}
			View badge = ((RowHolder) row.getTag()).mMessageNumber;
			if (badge.getVisibility() != View.VISIBLE || ((ChatSessionBase) mAdapter.getItem(position)).getNewMsgNum() <= 0)
			{
				continue;
			}
			int[] location = new int[2];
			badge.getLocationInWindow(location);
			Rect rect = new Rect(location[0], location[1], location[0] + badge.getWidth(), location[1] + badge.getHeight());
			nodes.add(new MoClearSurfaceViewThread.ItemDataNode(row, badge, position, rect, new Rect(rect)));
		}
		return nodes;
	}

	@Override
	public MoClearSurfaceViewThread.ItemDataNode getHeadClearData()
	{
		return null;
	}

	@Override
	public void OnActivityStart()
	{
	}

	@Override
	public void OnActivityResume()
	{
		refreshSessions();
	}

	@Override
	public void OnActivityStop()
	{
	}

	@Override
	public void gotTabPageFocus()
	{
	}

	@Override
	public void lostTabPageFocus()
	{
	}

	@Override
	public void inTab()
	{
	}

	@Override
	public void outTab()
	{
	}

	@Override
	public void startNewChat()
	{
		showNewChatMenu();
	}

	@Override
	public void startAddContacts()
	{
		mContext.startActivity(new Intent(mContext, AddContactsActivity.class));
	}

	@Override
	public void startInvite()
	{
		mContext.startActivity(new Intent(mContext, InvitePeopleActivity.class));
	}

	@Override
	public void startNearby()
	{
		mContext.startActivity(new Intent(mContext, NearbyActivity.class));
	}

	private static class RowHolder
	{
		ChatSessionItemViewHolder mSessionHolder = new ChatSessionItemViewHolder();
		ChatSessionContentView mMessageContent;
		TextView mMessageTime;
		TextView mMessageNumber;
		ImageView mMuteImage;
	}

	/**
	 * Rows reuse item_chat_session; ChatSessionItemViewHolder binds name and avatar, and this
	 * adapter adds the preview, time, unread count and mute mark.
	 */
	private class ChatSessionListAdapter extends BaseAdapter
	{
		private ArrayList<ChatSessionBase> mSessions = new ArrayList<ChatSessionBase>();

		void setData(List<ChatSessionBase> sessions)
		{
			mSessions.clear();
			mSessions.addAll(sessions);
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return mSessions.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mSessions.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			RowHolder holder = (convertView != null && convertView.getTag() instanceof RowHolder)
					? (RowHolder) convertView.getTag() : null;
			if (holder == null)
			{
				convertView = CoreApp.Inflate(mContext, Configs.IsRTL() ? R.layout.item_chat_session_rtl : R.layout.item_chat_session);
				holder = new RowHolder();
				holder.mSessionHolder.initUI(convertView);
				holder.mMessageContent = (ChatSessionContentView) convertView.findViewById(R.id.chatSessionContent);
				holder.mMessageTime = (TextView) convertView.findViewById(R.id.chatSessionTime);
				holder.mMessageNumber = (TextView) convertView.findViewById(R.id.chatSessionMessageNumber);
				holder.mMuteImage = (ImageView) convertView.findViewById(R.id.chatSessionMessageMute);
				convertView.setTag(holder);
			}

			ChatSessionBase session = mSessions.get(position);
			// Binding the name and avatar hides the four views set below.
			holder.mSessionHolder.setChatSessionData(session);
			holder.mMessageContent.setVisibility(View.VISIBLE);
			holder.mMessageContent.initUI(session);
			if (session.getLastMsg() != null && session.getLastMsgTimestamp() > 0)
			{
				holder.mMessageTime.setText(TimeUtil.getSessionDisplayTime(session.getLastMsgTimestamp()));
				holder.mMessageTime.setVisibility(View.VISIBLE);
			}

			boolean isMute = false;
			if (session instanceof ChatSessionGroup)
			{
				isMute = !((ChatSessionGroup) session).getIsAllowPushNotification();
			}
			else if (session instanceof ChatSessionPublicGroup)
			{
				isMute = !((ChatSessionPublicGroup) session).getIsAllowPushNotification();
			}
			holder.mMuteImage.setVisibility(isMute ? View.VISIBLE : View.GONE);

			// A muted row without unread messages drops the badge space; other rows keep it.
			if (session.getNewMsgNum() > 0)
			{
				holder.mMessageNumber.setText(String.valueOf(session.getNewMsgNum()));
				holder.mMessageNumber.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.mMessageNumber.setVisibility(isMute ? View.GONE : View.INVISIBLE);
			}
			return convertView;
		}
	}
}
