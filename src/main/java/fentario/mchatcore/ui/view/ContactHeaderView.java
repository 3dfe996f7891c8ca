/*
 * Shows a prompt asking the user to allow address-book access, and hides it while contacts are
 * uploading or once that is finished. initUI inflates the layout (the RTL variant when
 * Configs.IsRTL() is true) and picks the starting state from the stored permission flag and the
 * upload task id held by ContactsManager. Tapping OK logs a statistics event chosen by the access
 * type, stores the permission and tells AddressBookManager. After registEvent, observer events
 * pass through onNotify, which reposts each one through a KTask with a local message code.
 * handlerTask then updates the tracked upload id and the state.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.friend.AddressBookManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class ContactHeaderView extends LinearLayout implements View.OnClickListener, FentarioObserver, ITaskHandler {
	public enum TCurrentContactSyncStatus{
		EUnknow,
		ENeedSync,
		ESyncing,
		ESync_Over,
	}
	
	/**
	 * Local message codes passed to KTask. handlerTask switches on these codes, not on the
	 * EventType ids, and receives the event's task id as its param.
	 */
	private static final int MSG_ON_START_UPLOAD_ALL = 8192;
	private static final int MSG_ON_ADDRESS_BOOK_UPDATE_FAILED = 8193;
	private static final int MSG_ON_GET_FRIENDS_AND_PROFILES_SUCCESS = 8194;
	private static final int MSG_ON_GET_FRIENDS_AND_PROFILES_FAILED = 8195;
	
	/**
	 * The state starts as EUnknow, but initUI replaces it on every construction path.
	 */
	private TCurrentContactSyncStatus mCurrentContactSyncStatus = TCurrentContactSyncStatus.EUnknow;
	
	private Context mContext = null;
	private View mContentView;
	
	/**
	 * A value of -1 means no upload is being tracked. handlerTask only ends the sync when an
	 * incoming id equals this value.
	 */
	private int mStartUploadAllContactTaskId = -1;
	
	public enum TContactAccessType{
		ETabContact,
		ESingleChatSelect
	}
	
	/**
	 * Chooses which statistics id onClick logs. It defaults to the contacts tab and is replaced by
	 * registEvent.
	 */
	private TContactAccessType mContactHeadType = TContactAccessType.ETabContact;
	
	public ContactHeaderView(Context context){
		super(context);
		initUI(context);
	}
	
	public ContactHeaderView(Context context, AttributeSet attrs){
		super(context, attrs);
		initUI(context);
	}
	
	@SuppressLint("NewApi")
	public ContactHeaderView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initUI(context);
	}
	
	private void initUI(Context context){
		mContext = context;
		mContentView = CoreApp.Inflate(context, Configs.IsRTL() ? R.layout.item_contacts_header_view_rtl : R.layout.item_contacts_header_view);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mContentView, params);
		findViewById(R.id.item_divider).setBackgroundResource(R.color.dj_divider_access_phonebook_color);
		TextView view = (TextView)mContentView.findViewById(R.id.start_sync_contact_button);
		((TextView)mContentView.findViewById(R.id.start_sync_contact_tip_textview)).setText(TSLProxy.trans("Add more friends from address book!"));
		view.setText(TSLProxy.trans("OK"));
		view.setOnClickListener(this);
		// If access was never allowed, the prompt is shown. Otherwise a positive task id means an
		// upload is running, so the state is ESyncing. Any id of 0 or less counts as finished.
		if(!SharedPreferencesFactory.getAllowAccessContacts(mContext, false)){
			setContactSyncStatus(TCurrentContactSyncStatus.ENeedSync);
		}
		else{
			mStartUploadAllContactTaskId = ContactsManager.getIns().getStartUploadAllContactTaskId();
			if(mStartUploadAllContactTaskId>0){
				setContactSyncStatus(TCurrentContactSyncStatus.ESyncing);
			}
			else{
				setContactSyncStatus(TCurrentContactSyncStatus.ESync_Over);
			}
		}
	}
	
	/**
	 * The access type is stored before registering, so clicks after this call log against the
	 * given type.
	 */
	public void registEvent(TContactAccessType type){
		mContactHeadType = type;
		AutoEventRegistration.registerEvent(this);
	}
	
	public void unRegistEvent(){
		AutoEventRegistration.unregisterEvent(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.start_sync_contact_button){
			// Rapid repeat taps are ignored, so each tap logs and sets the flag only once.
			if(Util.isFastDoubleClick()){
				return;
			}
			switch(mContactHeadType){
				case ETabContact:
					StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CONTACTS_CONTACT_ACCESS_OK));
					break;
				case ESingleChatSelect:
					StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHATS_SELECT_CONTACTS_CONTACT_ACCESS_OK));
					break;
			}
			// The view does not hide itself here. It stays visible until an upload-start event
			// moves the state to ESyncing.
			SharedPreferencesFactory.setAllowAccessContacts(mContext, true);
			AddressBookManager.getIns().OnAllowedUploadContactsChanged(true);
		}
	}
	
	/**
	 * The switch sets the final visibility and overrides the if/else above it. Only ENeedSync
	 * shows the content; ESyncing, ESync_Over and EUnknow all hide it. Visibility changes apply to
	 * the inflated child, not to this layout.
	 */
	private void setContactSyncStatus(TCurrentContactSyncStatus status){
		if(mCurrentContactSyncStatus!=status){
			mCurrentContactSyncStatus = status;
		}
		if(mCurrentContactSyncStatus==TCurrentContactSyncStatus.ESync_Over){
			mContentView.setVisibility(View.GONE);
		}
		else{
			mContentView.setVisibility(View.VISIBLE);
		}
		switch(mCurrentContactSyncStatus){
			case ENeedSync:
				mContentView.setVisibility(View.VISIBLE);
				break;
			case ESync_Over:
				mContentView.setVisibility(View.GONE);
				break;
			case ESyncing:
				mContentView.setVisibility(View.GONE);
				break;
			case EUnknow:
				mContentView.setVisibility(View.GONE);
				break;
		}
	}
	
	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> eventArray = new ArrayList<Integer>();
		eventArray.add(EventType.ID_ON_START_UPLOAD_ALL);
		eventArray.add(EventType.ID_ON_ADDRESS_BOOK_UPDATE_FAILED);
		eventArray.add(EventType.ID_ON_GET_FRIENDS_AND_PROFILES_SUCCESS);
		eventArray.add(EventType.ID_ON_GET_FRIENDS_AND_PROFILES_FAILED);
		return eventArray;
	}

	@Override
	public void onNotify(Object sender, int event, Object... arg) {
		// No view is touched here. Each event becomes a KTask carrying its message code and is
		// posted with PostToUI, so the state changes happen in handlerTask.
		switch(event){
		case EventType.ID_ON_START_UPLOAD_ALL:{
			// This assumes arg[0] is an Integer task id. A missing or null first argument would
			// throw here.
			int taskid = (Integer)arg[0];
			KTask task = new KTask(this, MSG_ON_START_UPLOAD_ALL);
			task.PostToUI(taskid);
			break;
		}
		case EventType.ID_ON_ADDRESS_BOOK_UPDATE_FAILED:{
			int taskid = (Integer)arg[0];
			KTask task = new KTask(this, MSG_ON_ADDRESS_BOOK_UPDATE_FAILED);
			task.PostToUI(taskid);
			break;
		}
		case EventType.ID_ON_GET_FRIENDS_AND_PROFILES_SUCCESS:{
			int taskid = (Integer)arg[0];
			KTask task = new KTask(this, MSG_ON_GET_FRIENDS_AND_PROFILES_SUCCESS);
			task.PostToUI(taskid);
			break;
		}
		case EventType.ID_ON_GET_FRIENDS_AND_PROFILES_FAILED:{
			int taskid = (Integer)arg[0];
			KTask task = new KTask(this, MSG_ON_GET_FRIENDS_AND_PROFILES_FAILED);
			task.PostToUI(taskid);
			break;
		}
		}
	}
	
	@Override
	public void handlerTask(int taskId, int taskType, int priority, Object param) {
		switch(taskId){
		case MSG_ON_START_UPLOAD_ALL:
			// A new upload start always replaces the tracked id, even if an earlier one was still
			// being tracked.
			mStartUploadAllContactTaskId = (Integer)param;
			setContactSyncStatus(TCurrentContactSyncStatus.ESyncing);
			break;
		case MSG_ON_ADDRESS_BOOK_UPDATE_FAILED:
			// Events for other tasks are ignored. For example, if 7 is tracked, a failure for task
			// 5 leaves the state at ESyncing.
			if(((Integer)param) == mStartUploadAllContactTaskId){
				mStartUploadAllContactTaskId = -1;
				setContactSyncStatus(TCurrentContactSyncStatus.ESync_Over);
			}
			break;
		// A successful or a failed friends fetch for the tracked task ends the sync just like an
		// address-book failure does.
		case MSG_ON_GET_FRIENDS_AND_PROFILES_SUCCESS:
			if(((Integer)param) == mStartUploadAllContactTaskId){
				mStartUploadAllContactTaskId = -1;
				setContactSyncStatus(TCurrentContactSyncStatus.ESync_Over);
			}
			break;
		case MSG_ON_GET_FRIENDS_AND_PROFILES_FAILED:
			if(((Integer)param) == mStartUploadAllContactTaskId){
				mStartUploadAllContactTaskId = -1;
				setContactSyncStatus(TCurrentContactSyncStatus.ESync_Over);
			}
			break;
		}
	}
}
