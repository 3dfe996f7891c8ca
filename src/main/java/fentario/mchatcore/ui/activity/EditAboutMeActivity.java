/*
 * Lets the user edit their own status line and save it to the server. The field is filled from the
 * EXT_TEXT extra, or else from the cached profile's tag line. A counter shows 140 minus the text
 * length. Saving copies the user's cached profile into a MonetPeerBuild with the new tag line and
 * sends a ProfileSetProfileRequest with a 20 s timeout. The HTTP callbacks, filtered by request
 * id, update the local profile on success and post a UI task. The UI handler then either returns
 * the text as EXT_TEXT with RESULT_OK or logs a failure statistic and shows a note, leaving the
 * screen open.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

public class EditAboutMeActivity extends BaseActivity implements View.OnClickListener, ITaskHandler, IRequestHandler {

	/**
	 * Task ids the HTTP callbacks post back to the UI thread, where handlerTask handles them.
	 */
	private static final int MSG_SET_STATUS_SUCCESSFUL = 2000;
	private static final int MSG_SET_STATUS_FAIL = 2001;

	/**
	 * Compared with the clicked view's id in onClick to start saving.
	 */
	private static final int ID_VIEW_OK = 1;
	public static final int REQUEST_CODE_EDIT_STATUS = 3085;
	private EditText mEditText;
	private TextView mIndicator;

	public static final String EXT_TEXT = "EXT_TEXT";

	private String oldStatus;

	/**
	 * -1 means no request is pending; callbacks reset it on a match, so a second callback for the
	 * same id is ignored.
	 */
	private int mLastReqId = -1;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		if (Configs.IsRTL()) {
			setContentView(R.layout.pg_edit_status_rtl);
		} else {
			setContentView(R.layout.pg_edit_status);
		}

		mEditText = (EditText) findViewById(R.id.edit_text);
		mEditText.setHint("Write someting about yourself here.");
		mIndicator = (TextView) findViewById(R.id.edit_indicator);
		ImageView clear = (ImageView) findViewById(R.id.edit_clear);
		clear.setOnClickListener(this);

		mEditText.addTextChangedListener(new EmotionTextWatcher(mEditText) {
			@Override
			public void afterTextChanged1(Editable s) {
				// For a 25-character text the counter shows "115".
				mIndicator.setText(140 - s.length() + "");
			}

			@Override
			public void beforeTextChanged1(CharSequence s, int start, int count,
										   int after) {
			}

			@Override
			public void onTextChanged1(CharSequence s, int start, int before,
									   int count) {

			}
		});

		Intent intent = getIntent();
		// status
		oldStatus = intent.getStringExtra(EXT_TEXT);
		// With no text passed in, falls back to the tag line of the current user's cached profile.
		if (Util.isNullOrEmpty(oldStatus)) {
			MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(
					Configs.GetUserId());
			if (null != peer) {
				oldStatus = peer.getTagLine();
			}
		}

		if (!Util.isNullOrEmpty(oldStatus)) {
			mEditText.setText(oldStatus);
			int indext = oldStatus.length();
			// Clamps the cursor to the field's actual length so setSelection always gets a valid
			// index.
			if (indext < 0 || indext > mEditText.getText().length()) {
				indext = mEditText.getText().length();
			}
			mEditText.setSelection(indext);
		}
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Status");
	}

	@Override
	protected void onActionBarUpButtonClick() {
		super.onActionBarUpButtonClick();
		finish();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.edit_clear) {
			// Clears only non-empty text, avoiding a redundant text change through the watcher.
			if (!Util.isNullOrEmpty(mEditText.getText().toString())) {
				mEditText.setText("");
			}
		} else if (viewId == ID_VIEW_OK) {
			startSaving();
		}
	}

	@Override
	public void handlerTask(int taskId, int state, int errorCode, Object data) {
		switch (taskId) {
			case EditAboutMeActivity.MSG_SET_STATUS_SUCCESSFUL: {
				dismissLoadingBar();
				Intent intent = new Intent();
				// Returns the field's current text, the same value sent as the new tag line.
				intent.putExtra(
						EXT_TEXT,
						mEditText.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
			case EditAboutMeActivity.MSG_SET_STATUS_FAIL: {
				// On failure the loading bar is removed and the text is kept, so the user can
				// retry.
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_STATUS_CHANGE_FAILED));

				dismissLoadingBar();
				CoreApp.ShowShortNote(TSLProxy.trans("Failed to save. Please try again later."));
			}
			break;
			default:
				break;
		}

	}

	private void startSaving() {

		showLoadingBar(TSLProxy.trans("Saving..."));

		// The builder starts from the user's cached profile, with only the tag line replaced
		// below.
		MonetPeer2 monetPeer2 = ContactsManager.getIns().getMonetPeer(
				Configs.GetUserId());

		MonetPeerBuild build = new MonetPeerBuild(monetPeer2);
		build.setTagLine(mEditText.getText().toString());
		ProfileSetProfileRequest req = new ProfileSetProfileRequest(this, build);
		// The id is kept before sending so onSucceeded and onFailed, run on the HTTP thread, can
		// match their callback to this request.
		mLastReqId = req.fReqId;
		// Timeout of 20000 ms; the outcome arrives in onSucceeded or onFailed.
		req.send(20000L);
	}

	@Override
	public void onSucceeded(int requestId, int arg1, Object notify, AARequestWrapper req) {
		// Ignores callbacks for any request other than the latest one sent.
		if (mLastReqId == requestId) {
			mLastReqId = -1;
			ProfileSetProfileRequest request = (ProfileSetProfileRequest) req;
			// Updates the local profile from the builder that was sent before the UI is told of
			// success.
			ContactsManager.getIns().updateLocalProfileAsync(request.mMonetPeerBuild, true);
			(new KTask(this, MSG_SET_STATUS_SUCCESSFUL)).PostToUI(null);
		}
	}

	@Override
	public void onFailed(int requestId, int arg1, int arg2, AARequestWrapper req) {
		if (mLastReqId == requestId) {
			mLastReqId = -1;
			(new KTask(this, MSG_SET_STATUS_FAIL)).PostToUI(null);
		}
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}

}
