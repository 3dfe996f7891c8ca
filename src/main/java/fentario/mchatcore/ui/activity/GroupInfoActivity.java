/*
 * Shows and edits a group chat's details: its name, member rows, adding participants, and
 * delete-and-exit. The activity is its own ITaskHandler. Dialogs, HTTP callbacks and event
 * notifications post KTask messages carrying MSG_* ids, and handlerTask dispatches them; this
 * keeps view updates on the UI thread and moves clearing history onto a background thread. Each
 * member gets one inflated LinearLayout row in mMemberLayout, and sortMembers binds row i to
 * memberList[i], using the row's tag to skip rows that already show that member. onNotify receives
 * session updates, swaps in the new ChatSessionGroup and triggers a row resync.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.TMonetMemberShip;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.GroupChatSetGroupChatProfileRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.IProfileActivity;
import fentario.mchatcore.ui.UIUtil;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.QuickInputDialog;
import fentario.mchatcore.ui.selectmulticontact.SelectContactMultiFactory;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class GroupInfoActivity extends BaseActivity implements View.OnClickListener, ITaskHandler{
	public static final String TAG = "GroupInfoActivity";

	/**
	 * Intent extra key for the group id; it is read as a long, and a missing extra yields -1.
	 */
	public static final String	GROUP_HOLDER_ID = "GROUP_HOLDER_ID";
	
	private static final int REQUEST_CODE_SET_WALLPAPPER = 1;
	
	/**
	 * Result extra keys; the caller reads the "EXIT_..." string values, not the constant names.
	 */
	public static final String EXT_DELETE = "EXIT_DELETE";
	private static final String EXT_CLEAR_HISTORY = "EXIT_CLEAR_HISTORY";
	public static final String EXT_SET_WAPLLPAPER = "EXIT_SET_WALLPAPER";
	
	private static final int MSG_EXIT_GROUP = 1;
	private static final int MSG_UPDATE_GROUP_NAME = 2;
	private static final int MSG_UPDATE_MEMBER = 3;
	private static final int MSG_CHANGE_GROUP_NAME = 4;
	private static final int MSG_CHANGE_GROUP_NAME_SUCCESS = 5;
	private static final int MSG_CHANGE_GROUP_NAME_FAILED = 6;
	/**
	 * Clearing history runs as three steps: MSG_ON_CLEAR_HISTORY_OK (7) shows the bar and posts to
	 * the background, MSG_ON_CLEAR_HISTORY (8) clears there and posts back, and
	 * MSG_ON_CLEAR_HISTORY_OVER (9) dismisses the bar on the UI thread.
	 */
	private static final int MSG_ON_CLEAR_HISTORY = 8;
	private static final int MSG_ON_CLEAR_HISTORY_OK = 7;
	private static final int MSG_ON_CLEAR_HISTORY_OVER = 9;
	private static final int MSG_CHANGE_GROUP_NAME_CANCEL = 10;
	

	private ChatSessionGroup mGroupChatSession;
	/**
	 * Mirrors the session's members; once sortMembers has run, the row at index i in mMemberLayout
	 * shows memberList[i].
	 */
	private MonetPeer2[] memberList = null;
	private LinearLayout mMemberLayout;
	private TextView	mNameText;
	private TextView	mParticipantsText;
	private String		mNewName;


	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		Intent intent = getIntent();
		long groupId = intent.getLongExtra(GROUP_HOLDER_ID, -1);
		// A missing extra (-1) or an unknown id both leave the session null, so the activity
		// finishes before any layout is set.
		mGroupChatSession = ChatSessionManager.getInst().getChatSessionGroup(groupId);
		if (mGroupChatSession == null) {
			finish();
			return;
		}
		
		if (Configs.IsRTL()) {
			setContentView(R.layout.pg_group_info_rtl);
		} else {
			setContentView(R.layout.pg_group_info);
		}

		initUI();
	}
	
	@Override
	protected void onRestart() {
		// Removing every row also drops all tags, so sortMembers redraws every row from the
		// current session members; this picks up changes made while the screen was stopped.
		mMemberLayout.removeAllViews();
		initParticipant();
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initUI() {
		
		View group_name = findViewById(R.id.dj_name);
		TextView main_text = (TextView) group_name.findViewById(R.id.text_main);
		main_text.setText(TSLProxy.trans("Group Name"));
		mNameText = (TextView) group_name.findViewById(R.id.text_sub);
		mNameText.setVisibility(View.VISIBLE);
		mNameText.setText(mGroupChatSession.getName());
		EmotionUtil.ReplaceEmotion(mNameText);
		group_name.setOnClickListener(this);
		
		mParticipantsText = (TextView) findViewById(R.id.pg_info_participants);
		mParticipantsText
				.setText(String.format(TSLProxy.trans("PARTICIPANTS(%s)"),
						String.format("%d",
								mGroupChatSession.getGroupMemberSize())));

		View Add = findViewById(R.id.dj_add);
		ImageView v = (ImageView) Add.findViewById(R.id.dj_avatar);
		v.setScaleType(ImageView.ScaleType.CENTER);
		v.setImageResource(R.drawable.ic_addgroup_page);
		TextView txt = (TextView) Add.findViewById(R.id.dj_name);
		Add.setOnClickListener(this);
		txt.setText(TSLProxy.trans("Add Participants"));
		
		mMemberLayout = (LinearLayout) findViewById(R.id.pg_info_members_layout);
		
	
		initParticipant();
		
		Button quit = (Button) findViewById(R.id.pg_info_delete);
		quit.setOnClickListener(this);
		quit.setText(TSLProxy.trans("Delete and Exit Group"));
	}
	
	/**
	 * Synchronized on the activity, like onGroupMemberChanged, so a rebuild and a resync cannot
	 * interleave their changes to memberList and the rows.
	 */
	private synchronized  void initParticipant() {
		
		memberList = mGroupChatSession.getGroupMembers();

		// The loop only counts members; each pass adds one empty row, and sortMembers fills the
		// rows afterwards.
		for (@SuppressWarnings("unused")MonetPeer2 member : memberList) {
			addToLayout();
		}

		sortMembers();
	}
	
	
	private void addToLayout() {
		
		LinearLayout linear = null;
		if (Configs.IsRTL()) {
			linear = (LinearLayout) CoreApp.Inflate(this,
					R.layout.pg_group_info_item_rtl);
		} else {
			linear = (LinearLayout) CoreApp.Inflate(this,
					R.layout.pg_group_info_item);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The activity's onClick treats any LinearLayout as a member row and reads its MonetPeer2
		// tag, which sortMembers sets.
		linear.setOnClickListener(this);
		mMemberLayout.addView(linear, layoutParams);
	}
	
	private synchronized void onGroupMemberChanged() {
		mParticipantsText
				.setText(String.format(TSLProxy.trans("PARTICIPANTS(%s)"),
						String.format("%d",
								mGroupChatSession.getGroupMemberSize())));

		MonetPeer2[] newMember = mGroupChatSession.getGroupMembers(); 
		memberList = newMember;
		// Grows or shrinks the rows to match the new member count. Example: with 5 rows and 3
		// members, the else loop removes index 3, and i-- keeps i at 3 for the next pass; it then
		// removes index 3 again, leaving 3 rows, and stops.
		if (mMemberLayout.getChildCount() < memberList.length) {
			int childCount = mMemberLayout.getChildCount();
			for (int i = childCount; i < newMember.length; i++) {
				addToLayout();
			}
		} else {
			for (int i = newMember.length; i < mMemberLayout.getChildCount(); i++) {
				mMemberLayout.removeViewAt(i--);
			}
		}
		
		sortMembers();

	}
	
	private void sortMembers() {
		// Assumes the row count already equals memberList.length, because each row index is also
		// used to read memberList.
		for (int i = 0; i < mMemberLayout.getChildCount(); i++) {
			LinearLayout l = (LinearLayout) mMemberLayout.getChildAt(i);

			MonetPeer2 old = (MonetPeer2) l.getTag();

			MonetPeer2 current = memberList[i];
			
			// A row already tagged with the same member id is left untouched; a different member
			// at that position, or an untagged row, is fully redrawn.
			if (old == null || old.getMonetId() != current.getMonetId()) {
				
				View member = l.findViewById(R.id.participant);
				ImageView avatarImageView = (ImageView)member.findViewById(R.id.dj_avatar);
				ImageView mIvVipIcon = (ImageView) member.findViewById(R.id.vip_icon);
				
				// An empty avatar URL, or one ending in "unknown.png", falls back to the default
				// profile drawable instead of a network load.
				if ((!Util.isNullOrEmpty(current.getAvatarUrl()) && !current.getAvatarUrl().endsWith("unknown.png"))) {
					ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, current.getAvatarUrl(), avatarImageView, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
				} else {
					ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, avatarImageView,null,Bitmap.Config.ARGB_8888);					
				}
				UIUtil.setTextViewWithNameAndGender((TextView) member.findViewById(R.id.dj_name), current);

				if (current.getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP) {
					mIvVipIcon.setVisibility(View.VISIBLE);
				} else {
					mIvVipIcon.setVisibility(View.GONE);
				}
				
				// The tag is set last, so later resyncs skip this row and the click handler can
				// open this member's profile.
				l.setTag(current);

			}
		}
	}
	
	
	@Override
	public void handlerTask(int eventId, int param1, int param2, Object obj){

		switch(eventId){
			case GroupInfoActivity.MSG_EXIT_GROUP:
				ChatMessagesManager.getIns().suspendAllVideoReceive(mGroupChatSession); // suspend video from this session once it is quit 
				LogObject logObject = new LogObject(IStatisticsConstant.ID_GROUP_CHAT_CHAT_INFO_DELETE_EXIT_GROUP_OK).putParam("from", "group_chat.chat_info");
				StatisticsFactory.getLoginStatIns().addLogObject(logObject);
				// The exit statistic has already been logged at this point, so it is recorded even
				// when the device is offline and the quit never starts.
				if (NetworkStateManager.isConnected()) {					
					showLoadingBar(TSLProxy.trans("Processing..."));
					ChatSessionManager.getInst().handlerOnQuitGroupAsync(new ITaskHandler(){
						public void handlerTask(int arg0, int arg1, int arg2, Object arg3) {
							// Only these two events dismiss the bar. On MSG_ON_QUIT_GROUP_CHAT_SUCCESS the caller receives
							// EXT_DELETE=true with RESULT_OK.
							if(arg0 == ChatSessionManager.MSG_ON_QUIT_GROUP_CHAT_SUCCESS){
								dismissLoadingBar();
								Intent intent = new Intent();
								intent.putExtra(EXT_DELETE, true);
								setResult(RESULT_OK, intent);
								finish();
							}else if(arg0 == ChatSessionManager.MSG_ON_QUIT_GROUP_CHAT_FAILED){
								dismissLoadingBar();
								CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
							}												
						}
					},true,mGroupChatSession);					
				}else{
					CoreApp.ShowNote(TSLProxy.trans("No Internet Connection"));
				}
				break;
			case GroupInfoActivity.MSG_UPDATE_GROUP_NAME:
				mNameText.setText(mGroupChatSession.getName());
				EmotionUtil.ReplaceEmotion(mNameText);
				break;
			case GroupInfoActivity.MSG_UPDATE_MEMBER:
				GroupInfoActivity.this.onGroupMemberChanged();
				break;
			case GroupInfoActivity.MSG_CHANGE_GROUP_NAME:
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_GROUP_CHAT_CHAT_INFO_CHANGE_GROUP_NAME_SAVE));
				Util.hideSoftkeyboard(GroupInfoActivity.this);
				// The dialog's text arrives as obj; it is trimmed, so a name made only of spaces
				// is rejected as empty.
				mNewName = String.valueOf(obj).trim();
				if (Util.isNullOrEmpty(mNewName)) {
					CoreApp.ShowNote(TSLProxy.trans("Name should not be empty."));
				} else {
					// An unchanged name sends no request and shows no loading bar.
					if (!mGroupChatSession.getName().equals(mNewName)) {
						if (NetworkStateManager.isConnected()) {
							showLoadingBar(TSLProxy.trans("Processing..."));
							// mNewName is kept in a field so that the SUCCESS case can display it
							// once the request completes.
							changeGroupName(mGroupChatSession.getGroupId(), mNewName);
						} else {
							CoreApp.ShowNote(TSLProxy.trans("No Internet Connection"));
						}
					}
				}
				
				break;
				
			case GroupInfoActivity.MSG_CHANGE_GROUP_NAME_CANCEL:
				Util.hideSoftkeyboard(GroupInfoActivity.this);
				break;
			
			case GroupInfoActivity.MSG_CHANGE_GROUP_NAME_SUCCESS:
				dismissLoadingBar();
				// Displays the locally stored new name instead of re-reading it from the session
				// object.
				mNameText.setText(mNewName);
				EmotionUtil.ReplaceEmotion(mNameText);
				break;
				
			case GroupInfoActivity.MSG_CHANGE_GROUP_NAME_FAILED:
			 	dismissLoadingBar();
			 	CoreApp.ShowNote(TSLProxy.trans("Failed."));
				break;
			 	
			case GroupInfoActivity.MSG_ON_CLEAR_HISTORY_OK:
				showLoadingBar(TSLProxy.trans("Clear Chat History"), false);
				// PostToBG makes handlerTask run MSG_ON_CLEAR_HISTORY off the UI thread, and that
				// step posts MSG_ON_CLEAR_HISTORY_OVER back to the UI thread to dismiss the bar.
				new KTask(this, GroupInfoActivity.MSG_ON_CLEAR_HISTORY).PostToBG(null);
				break;
			case GroupInfoActivity.MSG_ON_CLEAR_HISTORY:
				this.clearChatHistory();
				new KTask(this, GroupInfoActivity.MSG_ON_CLEAR_HISTORY_OVER).PostToUI(null);
				break;
				
			case GroupInfoActivity.MSG_ON_CLEAR_HISTORY_OVER:
				dismissLoadingBar();
				break;
		}
	}
		
	public void changeGroupName(long group_id, String new_group_name) {		
		
		// The callbacks do no view work themselves; they post MSG_CHANGE_GROUP_NAME_SUCCESS or
		// MSG_CHANGE_GROUP_NAME_FAILED through KTask.PostToUI, so handlerTask updates the views on
		// the UI thread.
		AARequestWrapper httpReqWrapper = new GroupChatSetGroupChatProfileRequest(new IRequestHandler() {
				
				public void onSucceeded(int reqId, int reqType, Object result, AARequestWrapper wrapper) {
					new KTask(GroupInfoActivity.this, MSG_CHANGE_GROUP_NAME_SUCCESS).PostToUI(null);
				}
				
				public void onFailed(int reqId, int reqType, int error_code, AARequestWrapper wrapper) {
					new KTask(GroupInfoActivity.this, MSG_CHANGE_GROUP_NAME_FAILED).PostToUI(null);
				}	
		
		}, String.valueOf(group_id), new_group_name);
		
		httpReqWrapper.send();
	}
	
	private void clearChatHistory() {
		ChatMessagesManager.getIns().clearChatHistory(mGroupChatSession);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.dj_name){
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_GROUP_CHAT_CHAT_INFO_CHANGE_GROUP_NAME));
			// The dialog reports back through this activity's handlerTask: MSG_CHANGE_GROUP_NAME
			// carries the entered text, and MSG_CHANGE_GROUP_NAME_CANCEL only hides the keyboard.
			QuickInputDialog dlg = new QuickInputDialog(this, GroupInfoActivity.MSG_CHANGE_GROUP_NAME, GroupInfoActivity.MSG_CHANGE_GROUP_NAME_CANCEL, 0, mGroupChatSession.getName());
			dlg.Show(this, TSLProxy.trans("Edit Name"), TSLProxy.trans("Change"), TSLProxy.trans("Cancel"), 25);
			// The keyboard is shown from a task posted after Show returns, rather than inline with
			// the dialog call.
			new KTask(new ITaskHandler() {				
				@Override
				public void handlerTask(int eventId, int param1, int param2, Object obj) {
					Util.showSoftKeyboard(GroupInfoActivity.this);
				}
			}, 0).PostToUI(null);
		}else if(v.getId() == R.id.dj_add){
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_GROUP_CHAT_CHAT_INFO_ADD_PARTICIPANT));
			addParticipant();
		}else if(v.getId() == R.id.pg_info_delete){
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_GROUP_CHAT_CHAT_INFO_DELETE_EXIT_GROUP).putParam("from", "group_chat.chat_info"));
			// Confirming this dialog delivers MSG_EXIT_GROUP to handlerTask, which runs the quit
			// flow.
			new ConfirmDialog(this, GroupInfoActivity.MSG_EXIT_GROUP, 0, 0, 0, mGroupChatSession.getGroupId()).
				Show(this, 
					   "", 
					   TSLProxy.trans("All chat history will be deleted. Are you sure to leave this group?"), 
					   TSLProxy.trans("Delete"), 
					   TSLProxy.trans("Cancel"),
					   null);
		}else if(v instanceof LinearLayout){
			// A LinearLayout without a tag, such as a row that has not been bound yet, is ignored.
			MonetPeer2 peer = (MonetPeer2) v.getTag();
			if (peer != null) {
				LogObject log = new LogObject(IStatisticsConstant.ID_PROFILE_VIEW).putParam("target_id", peer.getMonetId()).putParam("from", "group_chat.info");
				StatisticsFactory.getLoginStatIns().addLogObject(log);
				
				Intent it = new Intent(this, ProfileAcitivity.class);
				it.putExtra("EXT_FROM", "group_chat.info");
				it.putExtra("EXT_GROUP_ID", mGroupChatSession.getGroupId());

				// A non-contact is passed as the whole object with ACTION_FROM_STRANGER. A contact is
				// passed by id with ACTION_FROM_FRIEND.
				if (ContactsManager.getIns().getMonetPeer(peer.getMonetId()) == null) {
					// ProfileAcitivity reads EXT_PEER_OBJECT or EXT_PEER_ID depending on
					// EXT_ACTION_TYPE, so each pair of extras must stay together.
					it.putExtra("EXT_PEER_OBJECT", peer);
					it.putExtra("EXT_ACTION_TYPE", IProfileActivity.ACTION_FROM_STRANGER);
				} else {
					it.putExtra("EXT_PEER_ID", peer.getMonetId());
					it.putExtra("EXT_ACTION_TYPE", IProfileActivity.ACTION_FROM_FRIEND);
				}
				it.putExtra("EXT_ENTRY", IProfileActivity.ENTRY_GROUP);
				startActivityForResult(it, IProfileActivity.CODE_VIEW_PROFILE);
			}
		}
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		if (requestCode == IProfileActivity.CODE_VIEW_PROFILE) {
			// Returning from a profile needs no handling here, because onRestart rebuilds the
			// member rows.
			return;
		}
		
		switch (requestCode) {
			case SelectContactMultiFactory.SELECT_CONTACT_MULTI_SUCCESS:
				ArrayList<Integer> userIds = data.getIntegerArrayListExtra("SELECT_CONTACT_MULTI_RESULT");
				MoLog.i(TAG, "come to invite user to existing group");
				// The handler ignores every event, and the screen finishes right after the invite
				// is sent without waiting for its result.
				ChatSessionManager.getInst().inviteUserToExistingGroupChat(new ITaskHandler() {
				
				@Override
				public void handlerTask(int eventId, int param1, int param2, Object obj) {
				}
			}, 
			true, 
			mGroupChatSession,
			userIds);
			
			this.finish();
			
			break;
			
			case REQUEST_CODE_SET_WALLPAPPER:
				Intent i = new Intent();
				// Passes the wallpaper result on to this activity's caller through
				// EXT_SET_WAPLLPAPER.
				i.putExtra(GroupInfoActivity.EXT_SET_WAPLLPAPER, true);
				setResult(RESULT_OK, i);
				this.finish();
				break;
			
			default:
				break;
		}
	}
	

	@Override
	protected void onActionBarUpButtonClick() {
		finish();
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Group Info");
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}
	
	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> events = super.getEventArrayList();
		// ID_ON_SESSION_INFO_UPDATED and ID_ON_CHANGE_GROUP_NAME_SUCCESS are handled in onNotify. All other events go to the base class.
		events.add(EventType.ID_ON_SESSION_INFO_UPDATED);
		events.add(EventType.ID_ON_CHANGE_GROUP_NAME_SUCCESS);
		return events;
	}
	
	@Override
	public void onNotify(Object arg0, int eventId, Object... args) {
		switch (eventId) {
			case EventType.ID_ON_SESSION_INFO_UPDATED:
				// The cast is unchecked; args[0] must be a list of ChatSessionBase, or iteration
				// fails with a ClassCastException.
				ArrayList<ChatSessionBase> lst = (ArrayList<ChatSessionBase>) args[0];
				for (ChatSessionBase session:lst) {
					if (session instanceof ChatSessionGroup) {
						ChatSessionGroup g = (ChatSessionGroup) session;
						if (g.getGroupId() == mGroupChatSession.getGroupId()) {
							// The updated session object replaces the held one, so later reads of
							// name and members use the new data; the row resync is posted to the
							// UI thread.
							mGroupChatSession = g;
							new KTask(this, GroupInfoActivity.MSG_UPDATE_MEMBER).PostToUI(null);
							break;
						}
					}
				}
				break;
			case EventType.ID_ON_CHANGE_GROUP_NAME_SUCCESS:
				// args[0] must be a Long, because it is unboxed here.
				long groupId = (Long) args[0];
				// Acts only for this group and only while a loading bar is showing; otherwise the
				// notification is dropped and the name label is not refreshed.
				if (mGroupChatSession.getGroupId() == groupId && mLoadingBar != null && mLoadingBar.isShowing()) {
					dismissLoadingBar();
					new KTask(this, GroupInfoActivity.MSG_UPDATE_GROUP_NAME).PostToUI(null);
				}
				break;
			default:
				super.onNotify(arg0, eventId, args);
				break;
		}	
	}

	
	private void addParticipant() {
		// The limit is inclusive. Example: with 50 members and a limit of 50, the alert is shown
		// and the contact picker does not open.
		if (mGroupChatSession.getGroupMemberSize() >= mGroupChatSession.getGroupMemberLimit()){
			CoreApp.ShowAlert(GroupInfoActivity.this, null, TSLProxy.trans("Contact Limit Exceeded."), null , null);
		}else{
			SelectContactMultiFactory.doGroupAdd(GroupInfoActivity.this,"group_chat.chat_info",mGroupChatSession.getGroupId());
		}
	}
	
}
