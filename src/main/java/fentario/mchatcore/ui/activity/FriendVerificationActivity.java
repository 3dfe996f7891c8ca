/*
 * Lets the user send a friend request, with an optional short message, to the peer passed in the
 * launching intent. onCreateCustom reads the peer and an optional origin tag, then binds the send
 * button and a 20-character input. The click listener checks connectivity and hands the typed text
 * to addFriend. addFriend first applies a per-peer request limit and, when an origin tag is
 * present, logs statistics. It then asks ContactsManager to send the request, shows a loading bar
 * until the result arrives, and closes the screen on success.
 */
package fentario.mchatcore.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.AddFriendManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class FriendVerificationActivity extends BaseActivity{
	
	private EditText fInput = null;
	private Button fBtAdd = null;
	protected MonetPeer2 mPeer;
	/**
	 * Defaults to empty so that addFriend's isNullOrEmpty check skips all statistics logging when
	 * no "EXT_FROM" extra was supplied.
	 */
	protected String mFrom="";
	
	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		setContentView(R.layout.pg_friend_verification);
		Intent i = getIntent();
		mPeer = (MonetPeer2) i.getSerializableExtra("EXT_PEER_OBJECT");
		// Without a peer there is no request target, so the screen closes before any view is
		// bound; fBtAdd then stays null, which is why onDestroy checks it.
		if (mPeer == null) {
			this.finish();
			return;
		}
		if (i.hasExtra("EXT_FROM")) {
			mFrom = i.getStringExtra("EXT_FROM");
		}
		fBtAdd = (Button)findViewById(R.id.sp_fiend_verification_bt);
		fBtAdd.setText(TSLProxy.trans("Send Request"));
		fBtAdd.setOnClickListener(fOnClick);
		fInput = (EditText) findViewById(R.id.sp_fiend_verification_input);
		if (Configs.IsRTL()) {
			 fInput.setGravity(Gravity.RIGHT);
		}
		InputFilter [] filters = new InputFilter [1];
		// Caps the verification message at 20 characters; this is the only filter set on the
		// input.
		filters[0] = new InputFilter.LengthFilter(20);
		fInput.setFilters(filters);
		if (ContactsManager.getIns().getMonetPeer(Configs.GetUserId())!=null) 
			fInput.setHint(TSLProxy.trans("Write a message to the user"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fBtAdd != null)
		{
			fBtAdd.setOnClickListener(null);
			fBtAdd = null;
		}
		
		dismissLoadingBar();
	}
	
	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Friend Verification");
	}
	
	@Override
	protected View getCustomTitle() {
		return null;
	}
	
	private void addFriend(String verifyMeg) {
		// The request count for this peer is only raised after a successful send, so failed
		// attempts do not count toward the limit.
		if(AddFriendManager.getIns().isAddFriendHarass(mPeer.getMonetId())) {
			CoreApp.ShowAlert(this, TSLProxy.trans("Unable to Send Request"), TSLProxy.trans("You've sent too many requests today. Please try again tomorrow."), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}, null);
			return;
		}
		
		boolean isFromPublicGoup = false;
		if (!Util.isNullOrEmpty(mFrom)) {
			// Any origin beginning with "public_group" sets this flag, and it is passed to
			// ContactsManager.addFriend as 1 when set and 0 otherwise.
			isFromPublicGoup = mFrom.startsWith("public_group");
			if (mFrom.equals("nearby")) {
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ADD_CONTACTS_NEARBY_ADD).putParam("fid", mPeer.getMonetId()));
			} else if (mFrom.equals("friendrequest")) {
			}

			LogObject mStatisticsLogObj = new LogObject(IStatisticsConstant.ID_FRIEND_REQUEST_SEND);
			if (getIntent().hasExtra("EXT_GROUP_ID")) {
				// -1 serves both as the default and as the "no group" marker, so a group id of -1
				// is never logged.
				int groupId = getIntent().getIntExtra("EXT_GROUP_ID", -1);
				if (groupId != -1) {
					mStatisticsLogObj.putParam("group_id", groupId);
				}
			}
			mStatisticsLogObj.putParam("from", mFrom)
					.putParam("target_id", mPeer.getMonetId());
			StatisticsFactory.getLoginStatIns().addLogObject(mStatisticsLogObj);
		}
		
		if (NetworkStateManager.isConnected()) {
			showLoadingBar(TSLProxy.trans("Add Friends"));
			ContactsManager.getIns().addFriend(new ITaskHandler() {
							
				@Override
				public void handlerTask(int eventId, int param1, int param2, Object obj) {
					switch(eventId){
					case ContactsManager.MSG_ADD_FRIEND_SUCCESS:
						AddFriendManager.getIns().addFriendHarass(mPeer.getMonetId());
						CoreApp.ShowShortNote(TSLProxy.trans("Request Sent"));
						FriendVerificationActivity.this.finish();
						break;
					case ContactsManager.MSG_ADD_FRIEND_FAILURE:
						CoreApp.ShowAlert(FriendVerificationActivity.this, null, TSLProxy.trans("Failed to add. Please try again."), new DialogInterface.OnClickListener() {				
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}, null);
						break;
					}
					// Runs after both handled cases and after any other event id as well, so every
					// callback dismisses the loading bar.
					dismissLoadingBar();
				}
			}, mPeer.getMonetId(), verifyMeg, true, isFromPublicGoup? 1 : 0);
		} else {
			CoreApp.ShowShortNote(TSLProxy.trans("Network not connected"));
		}
	}
	
	
	private View.OnClickListener fOnClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			if (v == fBtAdd)
			{
				// Connectivity is checked again inside addFriend; this earlier check shows a
				// different note and stops before any statistics are logged.
				if (!NetworkStateManager.isConnected()) {
					CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
					return;
				}
				String msg = fInput.getText().toString();
				addFriend(msg);
			}
		}	
	};
	

}
