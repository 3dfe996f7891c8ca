/*
 * Shows the privacy toggles, seeds each one from stored preferences, and on every toggle writes
 * that preference, logs a statistics event, then sends the server a snapshot of all toggles. Each
 * snapshot is kept in mSettingDataReqMap under its request id until the settings-set reply
 * arrives. On success every preference is rewritten from that snapshot; on failure the entry is
 * just dropped. A public group config object decides, together with the friend request box,
 * whether the public group row shows. It is first read from SystemConfigManager and later replaced
 * through the update event and handlerTask.
 */
package fentario.mchatcore.ui.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.SettingData;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.systemconfig.ConfigPublicGroupObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.ProfileSettingsRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.widget.CheckBoxExpend;
import fentario.mchatcore.util.TSLProxy;

public class SettingPrivacyActivity extends BaseActivity implements CheckBoxExpend.OnCheckedChangeExpendListener, IRequestHandler,  ITaskHandler {
	
	/**
	 * Can only become visible when hideForShow is false, the friend request box is checked and the
	 * public group config's getShow() returns 1.
	 */
	private CheckBoxExpend mFriendRequestFromPublicGroupOn;
	/**
	 * Maps the id returned by ProfileSettingsRequest.send() to the snapshot sent with it. An entry
	 * is removed on a REQ_TYPE_SETTINGS_SET reply, whether it succeeded or failed.
	 */
	private SparseArray<SettingData> mSettingDataReqMap = new SparseArray<SettingData>();
	private CheckBoxExpend mFriendRequestOn;
	
	private CheckBoxExpend mShowFromRecommendation;
	private CheckBoxExpend mFindMeByPhoneNumber;
	private CheckBoxExpend mFindMeByPin;
	private CheckBoxExpend mShowLastSeen;
	private View mPublicGroupHorizontalLayout;
	/**
	 * Set in onCreateCustom and replaced in handlerTask; resetUIByPublicGroupRelease reads
	 * getShow() from it only after its hideForShow check passes.
	 */
	private ConfigPublicGroupObject mConfigPublicGroupObject=null;
	// keeps the public group friend request setting hidden
	private boolean hideForShow = true;
	/**
	 * Task id that carries a public group config update from onNotify to handlerTask.
	 */
	private final static int MSG_ON_UPDATE_PUBLIC_GROUP_CONFIG = 0x00002000;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		// Both layouts must define every view id looked up below, since each findViewById result
		// is cast and used without a null check.
		if(Configs.IsRTL())
			setContentView(R.layout.pg_setting_privacy_rtl);
		else
			setContentView(R.layout.pg_setting_privacy);

		mFriendRequestOn = (CheckBoxExpend) findViewById(R.id.sp_pg_setting_friend_request_on);
		mFriendRequestOn.setTitle(TSLProxy.trans("Friend Request"));
		mFriendRequestOn.setContent(TSLProxy.trans("If turned off, strangers can directly add you as a friend and will be automatically added into your Contacts list and send you messages."));
		// Stored values are ints where 1 means on, and a missing value defaults to 1, so the box
		// starts checked.
		mFriendRequestOn.setChecked(1==SharedPreferencesFactory.getPrivacyFriendRequestConfig(this, 1));
		mFriendRequestOn.setOnCheckedChangeListener(this);
		
		mFriendRequestFromPublicGroupOn = (CheckBoxExpend) findViewById(R.id.sp_pg_setting_privacy_friend_request_from_public_group);
		mFriendRequestFromPublicGroupOn.setTitle(TSLProxy.trans("F.R. from Public Groups"));
		mFriendRequestFromPublicGroupOn.setContent(TSLProxy.trans("If turned off, you will not receive friend requests from any Public groups."));
		mFriendRequestFromPublicGroupOn.setChecked(1==SharedPreferencesFactory.getPrivacyFriendRequestFromPublicGroupConfig(this, 1));
		mFriendRequestFromPublicGroupOn.setOnCheckedChangeListener(this);
		if(hideForShow)
			mFriendRequestFromPublicGroupOn.setVisibility(View.GONE);
		
		mShowLastSeen = (CheckBoxExpend) findViewById(R.id.sp_pg_setting_privacy_show_last_seen);
		mShowLastSeen.setTitle(TSLProxy.trans("Show Last Seen"));
		mShowLastSeen.setContent(TSLProxy.trans("If turned off, your friend's status will be hidden from you as well."));
		// Show Last Seen and Show in Recommendation are stored inverted, as hide flags: stored 0
		// (also the default) checks the box, stored 1 leaves it unchecked.
		mShowLastSeen.setChecked(0 == SharedPreferencesFactory.getHideLastSeenConfig(this, 0));
		mShowLastSeen.setOnCheckedChangeListener(this);

		mShowFromRecommendation = (CheckBoxExpend) findViewById(R.id.sp_pg_setting_privacy_show_from_recommendation);
		mShowFromRecommendation.setTitle(TSLProxy.trans("Show in Recommendation"));
		mShowFromRecommendation.setContent(TSLProxy.trans("If truned off, you will not appear on other people's Recommended Friends list."));
		mShowFromRecommendation.setChecked(0 == SharedPreferencesFactory.getHideFromRecommendationConfig(this, 0));
		mShowFromRecommendation.setOnCheckedChangeListener(this);
		mFindMeByPhoneNumber = (CheckBoxExpend) findViewById(R.id.sp_pg_setting_privacy_find_me_by_phone_number);
		mFindMeByPhoneNumber.setTitle(TSLProxy.trans("Find Me by Phone No."));
		mFindMeByPhoneNumber.setChecked(1==SharedPreferencesFactory.getFindMeByPhoneNumberConfig(this, 1));
		mFindMeByPhoneNumber.setOnCheckedChangeListener(this);
		mFindMeByPin = (CheckBoxExpend) findViewById(R.id.sp_pg_setting_privacy_find_me_by_pin);
		mFindMeByPin.setTitle(TSLProxy.trans("Find Me by PIN"));
		mFindMeByPin.setChecked(1==SharedPreferencesFactory.getFindMeByPINConfig(this, 1));
		mFindMeByPin.setOnCheckedChangeListener(this);

		mPublicGroupHorizontalLayout=findViewById(R.id.public_group_horizontal_layout);
		// resetUIByPublicGroupRelease runs last because it may read mFriendRequestOn, which must
		// already hold its stored state.
		mConfigPublicGroupObject = SystemConfigManager.getIns().getConfigPublicGroupObject();
		resetUIByPublicGroupRelease();
	}

	@Override
	public ArrayList<Integer> getEventArrayList(){
		// Adds the public group config update to the base event list so onNotify can receive it.
		ArrayList<Integer> arrList = super.getEventArrayList();
		// public group config update event
		arrList.add(Integer.valueOf(EventType.ID_ON_UPDATE_PUBLIC_GROUP_CONFIG));
		return arrList;
	}
	
	@Override
	public void onNotify(Object sender, int eventId, Object... param) {
		switch (eventId) {
		case EventType.ID_ON_UPDATE_PUBLIC_GROUP_CONFIG:
			// This assumes ID_ON_UPDATE_PUBLIC_GROUP_CONFIG always carries a ConfigPublicGroupObject as its first
			// parameter. Any other type throws ClassCastException.
			ConfigPublicGroupObject configObject = (ConfigPublicGroupObject) param[0];
			// The config is not applied here; it is handed to a KTask tagged
			// MSG_ON_UPDATE_PUBLIC_GROUP_CONFIG, and handlerTask stores and applies it when that
			// id comes back.
			new KTask(this, MSG_ON_UPDATE_PUBLIC_GROUP_CONFIG).PostToUI(configObject);
			break;
		default:
			super.onNotify(sender, eventId, param);
		}
	}
	@Override
	public void handlerTask(int taskId, int param1, int param2, Object object) {
		switch (taskId) {
		case MSG_ON_UPDATE_PUBLIC_GROUP_CONFIG:
			// Replaces the cached config before the row visibility is recomputed from it.
			mConfigPublicGroupObject = (ConfigPublicGroupObject)object;
			resetUIByPublicGroupRelease();
			break;
		}
	}
	/**
	 * While hideForShow is true, the public group box is forced to GONE and nothing else runs.
	 * Otherwise the box and its layout show only when friend requests are checked and getShow()
	 * returns 1. In that case the box is enabled if the stored public group preference is 1 and
	 * disabled for any other value. In every other case both are set to GONE.
	 */
	private void resetUIByPublicGroupRelease(){
		if(hideForShow){
			mFriendRequestFromPublicGroupOn.setVisibility(View.GONE);
			return;
		}
		if(mFriendRequestOn.isChecked() && mConfigPublicGroupObject.getShow() == 1){
			mFriendRequestFromPublicGroupOn.setVisibility(View.VISIBLE);
			mPublicGroupHorizontalLayout.setVisibility(View.VISIBLE);
			if(1==SharedPreferencesFactory.getPrivacyFriendRequestFromPublicGroupConfig(SettingPrivacyActivity.this, 1))
				mFriendRequestFromPublicGroupOn.enableCheck(true);
			else
				mFriendRequestFromPublicGroupOn.enableCheck(false);
		}else{
			mFriendRequestFromPublicGroupOn.setVisibility(View.GONE);
			mPublicGroupHorizontalLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Privacy");
	}

	@Override
	public void onCheckedChanged(CheckBoxExpend box, boolean isChecked) {
		// Two independent ifs handle the friend request boxes, then an else-if chain handles the
		// other four; whichever box changed, the call ends by sending a full snapshot.
		int id = box.getId();
		if ( id == R.id.sp_pg_setting_friend_request_on) {
			// The preference is written at once, before the server answers; onSucceeded writes it
			// again from the snapshot.
			SharedPreferencesFactory.setPrivacyFriendRequestConfig(CoreApp.getInst(), mFriendRequestOn.isChecked()?1:0);
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_FRI_REQ).putParam("on", mFriendRequestOn.isChecked()?1:0));
			// Turning friend requests on re-enables the public group box before visibility is
			// recomputed.
			if(mFriendRequestOn.isChecked()) mFriendRequestFromPublicGroupOn.enableCheck(true);
			resetUIByPublicGroupRelease();
		}
		if ( id == R.id.sp_pg_setting_privacy_friend_request_from_public_group) {
			SharedPreferencesFactory.setPrivacyFriendRequestFromPublicGroupConfig(CoreApp.getInst(), mFriendRequestFromPublicGroupOn.isChecked()?1:0);
		}

		if ( id == R.id.sp_pg_setting_privacy_show_from_recommendation) {
			// Inverted: a checked (shown) box stores hide 0 and an unchecked box stores 1, and the
			// statistics parameter uses the same hide value.
			SharedPreferencesFactory.setHideFromRecommendationConfig(CoreApp.getInst(), mShowFromRecommendation.isChecked() ? 0 : 1);
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_HIDE_FROM_PYMK).putParam("hide", mShowFromRecommendation.isChecked() ? 0 : 1));
		} else if ( id == R.id.sp_pg_setting_privacy_find_me_by_phone_number) {
			SharedPreferencesFactory.setFindMeByPhoneNumberConfig(CoreApp.getInst(), mFindMeByPhoneNumber.isChecked()?1:0);
			// The hide parameter logged here equals the stored find-me value, so a checked box
			// logs 1.
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_HIDE_FROM_ADD_BY_PHONE).putParam("hide", mFindMeByPhoneNumber.isChecked()?1:0));
		} else if ( id == R.id.sp_pg_setting_privacy_find_me_by_pin) {
			SharedPreferencesFactory.setFindMeByPINConfig(CoreApp.getInst(), mFindMeByPin.isChecked()?1:0);
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_HIDE_FROM_ADD_BY_PIN).putParam("hide", mFindMeByPin.isChecked()?1:0));
		} else if ( id == R.id.sp_pg_setting_privacy_show_last_seen) {
			SharedPreferencesFactory.setHideLastSeenConfig(CoreApp.getInst(), mShowLastSeen.isChecked() ? 0 : 1);
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_HIDE_LAST_SEEN).putParam("hide", mShowLastSeen.isChecked() ? 0 : 1));
		}
		
		// Snapshot of all six boxes plus the stored hide-name flag, so each request carries the
		// full settings, not just the one that changed. Example: unchecking Show Last Seen while
		// the rest are checked sends mIsHideLastSeen true and mIsHideRecommend false. The public
		// group flag is read from its box even while that box is hidden.
		SettingData data = new SettingData();
		data.mIsfriendRequestSettingOn = mFriendRequestOn.isChecked();
		data.mIsfriendRequestFromPublicGroupSettingOn = mFriendRequestFromPublicGroupOn.isChecked();
		
		data.mIsHideRecommend = !mShowFromRecommendation.isChecked();
		data.mIsFindByPhoneNumber = mFindMeByPhoneNumber.isChecked();
		data.mIsFindByPIN = mFindMeByPin.isChecked();
		data.mIsHideLastSeen = !mShowLastSeen.isChecked();
		// Hide name has no box on this screen; it is read from preferences, where the default 0
		// means not hidden, and passed through unchanged.
		data.mIsHideName = 1 == SharedPreferencesFactory.getHideNameConfig(this, 0);
		int reqId = new ProfileSettingsRequest(this, data).send();
		// Keyed by the id that send() returns, so a reply can be matched back to the snapshot it
		// sent.
		mSettingDataReqMap.put(reqId, data);
	}

	@Override
	public void onSucceeded(int reqId, int reqType, Object rspObj, AARequestWrapper aaReq) {	
		if(AARequestWrapper.REQ_TYPE_SETTINGS_SET == reqType) {
			// Reads the snapshot and then removes it. A null result, meaning an unknown id, writes
			// nothing.
			SettingData data = mSettingDataReqMap.get(reqId);
			mSettingDataReqMap.remove(reqId);
			if(data != null) {
				// Every preference, hide name included, is rewritten from the snapshot, so the
				// stored values match exactly what this request sent.
				SharedPreferencesFactory.setPrivacyFriendRequestConfig(CoreApp.getInst(), data.mIsfriendRequestSettingOn?1:0);
				SharedPreferencesFactory.setPrivacyFriendRequestFromPublicGroupConfig(CoreApp.getInst(), data.mIsfriendRequestFromPublicGroupSettingOn?1:0);
				SharedPreferencesFactory.setHideNameConfig(CoreApp.getInst(), data.mIsHideName?1:0);
				SharedPreferencesFactory.setHideFromRecommendationConfig(CoreApp.getInst(), data.mIsHideRecommend?1:0);
				SharedPreferencesFactory.setFindMeByPhoneNumberConfig(CoreApp.getInst(), data.mIsFindByPhoneNumber?1:0);
				SharedPreferencesFactory.setFindMeByPINConfig(CoreApp.getInst(), data.mIsFindByPIN?1:0);
				SharedPreferencesFactory.setHideLastSeenConfig(CoreApp.getInst(), data.mIsHideLastSeen?1:0);
			}
		}
	}

	@Override
	public void onFailed(int reqId, int reqType, int errCode, AARequestWrapper aaReq) {
		if(AARequestWrapper.REQ_TYPE_SETTINGS_SET == reqType){
			// Only the map entry is dropped; the preferences already written in onCheckedChanged
			// and the box states are left as they are.
			mSettingDataReqMap.remove(reqId);
		}
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}

}
