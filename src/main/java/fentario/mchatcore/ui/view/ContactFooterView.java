/*
 * Builds the footer under the contacts list, which shows a contact count, a sync progress bar and
 * a no-friends tip. Two pieces of state, the contact count and the sync status, drive every
 * visibility decision. Both setTotalContacts and setContactSyncStatus recompute them, so whichever
 * runs last decides. The initial status comes from the contacts-access preference and
 * ContactsManager's running upload task. Later observer events travel through KTask to
 * handlerTask, where a sync ends only for the upload task id this view is tracking. The owner must
 * call registEvent and unRegistEvent, because construction does not register.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.TSLProxy;

public class ContactFooterView extends LinearLayout implements FentarioObserver, ITaskHandler {
	private View mContentView;
	private View mNoFriendTipView;
	private TextView mContactsCounterTextView;
	private ProgressBar mProgressBar = null;

	/**
	 * initUI replaces this in every branch, so EUnknow applies only during the first
	 * setTotalContacts call.
	 */
	private TCurrentContactSyncStatus mCurrentContactSyncStatus = TCurrentContactSyncStatus.EUnknow;
	private int mContactCounter = 0;
	
	//記錄上传所有通讯录的ID
	private int mStartUploadAllContactTaskId = -1;
	
	//占位View
	private View mItemDividerView = null;
	
	public ContactFooterView(Context context) {
		super(context);
		initUI(context);
	}

	public ContactFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	@SuppressLint("NewApi")
	public ContactFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	private void initUI(Context context) {
		mContentView = CoreApp.Inflate(context, R.layout.item_contacts_footer_view);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mContentView, params);
		
		mNoFriendTipView = mContentView.findViewById(R.id.no_friend_tip_layout);
		TextView noFriendTipTextView = (TextView)mNoFriendTipView.findViewById(R.id.no_friend_tip_textview);
		noFriendTipTextView.setText(TSLProxy.trans("You do not have any contacts yet. Find your friends now!"));
		
		//占位View
		mItemDividerView = mContentView.findViewById(R.id.item_divider);

		mContactsCounterTextView = (TextView)mContentView.findViewById(R.id.contacts_counter_textview);
		mProgressBar = (ProgressBar)mContentView.findViewById(R.id.sync_contact_progressbar);

		// At this point the status is still EUnknow. With 0 contacts the content stays visible,
		// the counter is hidden, the divider is 1 density unit tall and the tip is shown, until
		// the status call below recomputes things.
		setTotalContacts(mContactCounter);
		// If contacts access is not allowed, the status is ENeedSync. Otherwise a running upload
		// task (id above 0) means ESyncing, and anything else means ESync_Over.
		if (!SharedPreferencesFactory.getAllowAccessContacts(context, false)) {
			setContactSyncStatus(TCurrentContactSyncStatus.ENeedSync);
		} else {
			mStartUploadAllContactTaskId = ContactsManager.getIns().getStartUploadAllContactTaskId();
			if (mStartUploadAllContactTaskId > 0) {
				setContactSyncStatus(TCurrentContactSyncStatus.ESyncing);
		
			} else {
				setContactSyncStatus(TCurrentContactSyncStatus.ESync_Over);
			}
		}
	}
	

	public void registEvent(){
		AutoEventRegistration.registerEvent(this);

	}

	public void unRegistEvent(){
		AutoEventRegistration.unregisterEvent(this);

	}

	public void setTotalContacts(int total) {
		mContactCounter = total;

		// The content is hidden only when the sync is over and there are no contacts.
		if (mCurrentContactSyncStatus == TCurrentContactSyncStatus.ESync_Over && mContactCounter == 0) {
			mContentView.setVisibility(GONE);

		} else {
			mContentView.setVisibility(VISIBLE);
		}

		// The counter text is visible only above 1. A count of 1 sets its text but keeps it
		// hidden. A negative count hides it and returns early, skipping the divider and tip
		// updates.
		if (mContactCounter == 0) {
			mContactsCounterTextView.setVisibility(GONE);
		} else if (mContactCounter == 1) {
			mContactsCounterTextView.setVisibility(GONE);
			mContactsCounterTextView.setText(TSLProxy.trans("1 contact"));
		} else if (mContactCounter > 1) {
			mContactsCounterTextView.setVisibility(VISIBLE);
			mContactsCounterTextView.setText(String.format(TSLProxy.trans("%s contacts"), mContactCounter));
		} else {
			mContactsCounterTextView.setVisibility(GONE);
			return;
		}
		
		// The cast requires the divider's parent to supply LinearLayout.LayoutParams. Null params
		// are replaced with fresh MATCH_PARENT by WRAP_CONTENT ones.
		LayoutParams dividerParams = (LayoutParams) mItemDividerView.getLayoutParams();
		if(dividerParams == null){
			dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		if(mContactCounter > 0){
			// For example, at density 3.0 with 5 contacts the divider is 6 px tall. With 0
			// contacts it is 3 px.
			dividerParams.height = (int)(Configs.GetScreenDensity() * 2);
		}else{
			dividerParams.height = (int)(Configs.GetScreenDensity() * 1);
		}
		
		mItemDividerView.setLayoutParams(dividerParams);
		
		updateNoFriendTipShowEffect();
	}


	private void setContactSyncStatus(TCurrentContactSyncStatus newStatus) {
		if (mCurrentContactSyncStatus != newStatus) {
			mCurrentContactSyncStatus = newStatus;
		}
		
		// This rule is broader than the one in setTotalContacts, since any non-syncing status with
		// 0 contacts hides the content. For example, ENeedSync with 0 contacts is hidden here but
		// shown if setTotalContacts(0) runs afterwards.
		if (mCurrentContactSyncStatus != TCurrentContactSyncStatus.ESyncing
				&& mContactCounter == 0) {
			mContentView.setVisibility(GONE);

		} else {
			mContentView.setVisibility(VISIBLE);
		}

		// The progress bar is visible only while ESyncing.
		switch (mCurrentContactSyncStatus) {
		case EUnknow:
			mProgressBar.setVisibility(GONE);
			break;
		case ENeedSync:
			mProgressBar.setVisibility(GONE);
			break;
		case ESyncing:
			mProgressBar.setVisibility(VISIBLE);
			break;
		case ESync_Over:
			mProgressBar.setVisibility(GONE);
			break;
		}
		updateNoFriendTipShowEffect();
	}

	/**
	 * The tip is hidden while syncing. Otherwise it is hidden only above 1 contact, so it shows
	 * for 0 or 1.
	 */
	private void updateNoFriendTipShowEffect(){
		switch (mCurrentContactSyncStatus) {
			case EUnknow:
				mNoFriendTipView.setVisibility(mContactCounter > 1?GONE:VISIBLE);
				break;
			case ENeedSync:
				mNoFriendTipView.setVisibility(mContactCounter > 1?GONE:VISIBLE);
				break;
			case ESyncing:
				mNoFriendTipView.setVisibility(GONE);
				break;
			case ESync_Over:
				mNoFriendTipView.setVisibility(mContactCounter > 1?GONE:VISIBLE);
				break;
		}

	}

	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		arrayList.add(EVENT_START_UPLOAD_ALL);
		arrayList.add(EVENT_ADDRESS_BOOK_UPDATE_FAILED);
		arrayList.add(EVENT_GET_FRIENDS_AND_PROFILES_SUCCESS);
		arrayList.add(EVENT_GET_FRIENDS_AND_PROFILES_FAILED);
		return arrayList;
	}

	@Override
	public void onNotify(Object observableObject, int id, Object... args) {
		switch (id) {
		case EVENT_START_UPLOAD_ALL:
			// Each event's args[0] is unboxed as an Integer task id.
			int taskId1 = (Integer) args[0];
			new KTask(this, MSG_ON_START_UPLOAD_ALL).PostToUI(taskId1);
			break;
		case EVENT_ADDRESS_BOOK_UPDATE_FAILED:
			int taskId2 = (Integer) args[0];
			new KTask(this, MSG_ON_ADDRESS_BOOK_UPDATE_FAILED).PostToUI(taskId2);
			break;
		case EVENT_GET_FRIENDS_AND_PROFILES_SUCCESS:
			int taskId3 = (Integer) args[0];
			new KTask(this, MSG_ON_GET_FRIENDS_AND_PROFILES_SUCCESS).PostToUI(taskId3);
			break;
		case EVENT_GET_FRIENDS_AND_PROFILES_FAILED:
			int taskId4 = (Integer) args[0];
			new KTask(this, MSG_ON_GET_FRIENDS_AND_PROFILES_FAILED).PostToUI(taskId4);
			break;
		}
	}

	/**
	 * A start event records its task id and switches to ESyncing. Each of the three end events
	 * returns to ESync_Over only when its id matches the tracked one. For example, while tracking
	 * 42, a failure for task 17 is ignored.
	 */
	@Override
	public void handlerTask(int taskId, int param1, int param2, Object object) {
		int tmpTaskId = -1;
		switch (taskId) {
		case MSG_ON_START_UPLOAD_ALL:
			tmpTaskId = (Integer) object; 
			mStartUploadAllContactTaskId = tmpTaskId;
			setContactSyncStatus(TCurrentContactSyncStatus.ESyncing);
			break;
		case MSG_ON_ADDRESS_BOOK_UPDATE_FAILED:
			tmpTaskId = (Integer) object; 
			if (tmpTaskId == mStartUploadAllContactTaskId) {
				mStartUploadAllContactTaskId = -1;
				setContactSyncStatus(TCurrentContactSyncStatus.ESync_Over); 
			}
			break;
		case MSG_ON_GET_FRIENDS_AND_PROFILES_SUCCESS:
			tmpTaskId = (Integer) object;
			if (tmpTaskId == mStartUploadAllContactTaskId) {
				mStartUploadAllContactTaskId = -1;
				setContactSyncStatus(TCurrentContactSyncStatus.ESync_Over);
			}
			break;
		case MSG_ON_GET_FRIENDS_AND_PROFILES_FAILED:
			tmpTaskId = (Integer) object; 
			if (tmpTaskId == mStartUploadAllContactTaskId) {
				mStartUploadAllContactTaskId = -1;
				setContactSyncStatus(TCurrentContactSyncStatus.ESync_Over); 
			}
			break;
		}
	}

	/**
	 * These are the task ids 0x2000 to 0x2003 that handlerTask switches on.
	 */
	private static final int MSG_ON_START_UPLOAD_ALL = 0x2000;
	private static final int MSG_ON_ADDRESS_BOOK_UPDATE_FAILED = MSG_ON_START_UPLOAD_ALL + 1;
	private static final int MSG_ON_GET_FRIENDS_AND_PROFILES_SUCCESS = MSG_ON_START_UPLOAD_ALL + 2;
	private static final int MSG_ON_GET_FRIENDS_AND_PROFILES_FAILED = MSG_ON_START_UPLOAD_ALL + 3;

	// 观察者事件ID
	private static final int EVENT_START_UPLOAD_ALL = 7;
	private static final int EVENT_ADDRESS_BOOK_UPDATE_FAILED = 5;
	private static final int EVENT_GET_FRIENDS_AND_PROFILES_SUCCESS = 13;
	private static final int EVENT_GET_FRIENDS_AND_PROFILES_FAILED = 14;

	/**
	 * This is the footer's sync state. ESyncing is the only state that shows the progress bar and
	 * always hides the no-friends tip.
	 */
	public enum TCurrentContactSyncStatus {
		EUnknow,
		ENeedSync,
		ESyncing,
		ESync_Over,
	}

}
