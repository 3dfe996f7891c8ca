/*
 * Lets the signed-in user edit their status line and save it to the server. The text starts from
 * the EXT_TEXT extra, or from the user's own cached contact when that extra is null or empty. Save
 * goes through startSaving, which shows a loading bar and sends a profile request. The request id
 * is kept in mLastReqId, and a reply is acted on only when its id matches. The network callbacks
 * pass the outcome to handlerTask through KTask message ids. On success the activity returns
 * RESULT_OK with the new text under EXT_TEXT; on failure it stays open so the user can retry.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.ProfileSetProfileRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class EditStatusActivity extends BaseActivity implements View.OnClickListener, ITaskHandler, IRequestHandler
{
	/**
	 * Compared against the clicked view's id in onClick, next to the clear button's resource id.
	 */
	private static final int ID_VIEW_OK = 1;

	// /////////////////////////////////////////////////
	// // UI elements
	private EditText mEditText;
	private TextView mIndicator;

	// /////////////////////////////////////////////////
	// // intent extra keys
	public static final String EXT_TEXT = "EXT_TEXT";

	// /////////////////////////////////////////////////
	// // request code
	public static final int REQUEST_CODE_EDIT_STATUS = 3085;

	/**
	 * The status shown when the screen opened, taken from the intent or the local profile.
	 */
	private String oldStatus;

	// ////////////////////////////////////////////////////
	// // IMsgId
	private static final int MSG_SET_STATUS_SUCCESSFUL = 2000;
	private static final int MSG_SET_STATUS_FAIL = 2001;

	// ///////////////////////////////////////////////
	// // status fields
	private int mLastReqId = -1;

	// ////////////////////////////////////////////////////
	// // OVERRIDING DIRECTOR METHODS

	@Override
	protected void onCreateCustom(Bundle icicle)
	{
		if (Configs.IsRTL())
			setContentView(R.layout.pg_edit_status_rtl);
		else
			setContentView(R.layout.pg_edit_status);

		mEditText = (EditText) findViewById(R.id.edit_text);
		mEditText.setHint(TSLProxy.trans("What's on your mind?"));
		mIndicator = (TextView) findViewById(R.id.edit_indicator);
		ImageView clearBtn = (ImageView) findViewById(R.id.edit_clear);
		clearBtn.setOnClickListener(this);

		// Only the after-change hook does work; the other two overrides are required and left
		// empty.
		mEditText.addTextChangedListener(new EmotionTextWatcher(mEditText)
		{

			@Override
			public void onTextChanged1(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged1(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged1(Editable s)
			{
				// Shows 140 minus the current length, so 25 typed characters display "115".
				mIndicator.setText((140 - s.length()) + "");
			}
		});

		oldStatus = getIntent().getStringExtra(EXT_TEXT);
		// An empty extra counts the same as a missing one, and the user's own tag line is used
		// instead.
		if (Util.isNullOrEmpty(oldStatus))
		{
			MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
			// Without a cached entry for the user, oldStatus stays null or empty and the field
			// starts blank.
			if (peer != null)
				oldStatus = peer.getTagLine();
		}
		if (!Util.isNullOrEmpty(oldStatus))
		{
			mEditText.setText(oldStatus);
			// Make sure we don't run off the end of the text
			int selection = oldStatus.length();
			// Clamping to the editable's real length keeps setSelection from throwing
			// IndexOutOfBoundsException if the two lengths differ.
			if (selection < 0 || (selection > mEditText.getText().length()))
			{
				selection = mEditText.getText().length();
			}
			mEditText.setSelection(selection);
		}
	}

	@Override
	protected String getMainTitle()
	{
		return TSLProxy.trans("Status");
	}

	@Override
	protected View getCustomTitle()
	{
		return null;
	}

	@Override
	protected void onActionBarUpButtonClick()
	{
		super.onActionBarUpButtonClick();
		finish();
	}

	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.edit_clear)
		{
			// Clearing only when there is text avoids a needless change event.
			if (!Util.isNullOrEmpty(mEditText.getText().toString()))
				mEditText.setText("");
		}
		else if (id == ID_VIEW_OK)
		{
			startSaving();
		}
	}

	/**
	 * Runs on the UI thread for the message ids posted from the network callbacks.
	 */
	public void handlerTask(int taskId, int arg0, int arg1, Object arg2)
	{
		switch (taskId)
		{
			case MSG_SET_STATUS_SUCCESSFUL:
				dismissLoadingBar();
				Intent intent = new Intent();

				// The caller receives the text actually saved, read back from the field.
				intent.putExtra(EXT_TEXT, mEditText.getText().toString());

				setResult(RESULT_OK, intent);
				finish();

				break;

			case MSG_SET_STATUS_FAIL:
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_STATUS_CHANGE_FAILED));
				dismissLoadingBar();
				CoreApp.ShowShortNote(TSLProxy.trans("Failed to save. Please try again later."));
				break;

			default:
				break;
		}
	}

	/** The action bar's save button, the action onClick knows as ID_VIEW_OK. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		menu.findItem(R.id.dj_menu_save).setTitle(TSLProxy.trans("Save"));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.dj_menu_save) {
			startSaving();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*******************************************************************************************************************
	 * Sends the edited tag line to the server.
	 ******************************************************************************************************************/
	private void startSaving()
	{
		showLoadingBar(TSLProxy.trans("Saving..."));
		// A copy is built from the cached profile and only the tag line is changed, so the other
		// profile fields are sent as they are.
		MonetPeer2 profile = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
		MonetPeerBuild build = new MonetPeerBuild(profile);
		build.setTagLine(mEditText.getText().toString());
		ProfileSetProfileRequest req = new ProfileSetProfileRequest(this, build);
		// The timeout is 20 seconds. The request's id is kept so that only replies to the latest
		// save are acted on; it is kept before sending, as the reply is matched on the HTTP thread.
		mLastReqId = req.fReqId;
		req.send(20 * 1000L);
	}

	@Override
	public void onSucceeded(int nReqId, int nCmdId, Object obj, AARequestWrapper request)
	{
		if (mLastReqId == nReqId)
		{
			mLastReqId = -1;
			ProfileSetProfileRequest req = (ProfileSetProfileRequest) request;
			// The local profile is updated only after the server has accepted the change.
			ContactsManager.getIns().updateLocalProfileAsync(req.mMonetPeerBuild, true);
			new KTask(this, MSG_SET_STATUS_SUCCESSFUL).PostToUI(null);
		}
	}

	@Override
	public void onFailed(int nReqId, int nCmdId, int code, AARequestWrapper request)
	{
		if (mLastReqId == nReqId)
		{
			mLastReqId = -1;
			new KTask(this, MSG_SET_STATUS_FAIL).PostToUI(null);
		}
	}
}
