/*
 * Takes free-form feedback text of up to 1000 characters and sends it to the server. A counter
 * shows how many characters are left. The action bar button posts a message that opens a progress
 * dialog, then sends the request. The success and failure callbacks post further messages to
 * handlerTask to close the dialog. On success the field is cleared and the activity finishes; on
 * failure a note is shown and the text stays for another try.
 */
package fentario.mchatcore.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.FeedbackReportFeedbackRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.util.TSLProxy;

public class FeedbackActivity extends BaseActivity implements IRequestHandler, ITaskHandler
{

	/***************************************************************************
	 * const define
	 **************************************************************************/
	private static final int EDIT_TEXT_MAX_LENGTH = 1000;
	/**
	 * Intent extra holding the hint shown while the field is empty; if it is absent, the hint is
	 * null.
	 */
	public static final String EXTRA_EMPTY_HINT = "FeedbackActivity.EXTRA_EMPTY_HINT";
	/**
	 * Message ids posted through KTask; each one is handled in handlerTask.
	 */
	private static final int MSG_ON_SHOW_PROGRESS_BAR = 2000;
	private static final int MSG_ON_DISMISS_PROGRESS_BAR = 2001;
	private static final int MSG_ON_FEEDBACK_SUCCESSFUL = 2002;
	// /////////////////////////////////////////////////////////////////
	// //UI Params
	private EditText mEditText;
	private TextView mIndicator;
	private ProgressDialog mPgDialog;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState)
	{
		if (Configs.IsRTL()) setContentView(R.layout.pg_feedback_rtl);
		else setContentView(R.layout.pg_feedback);

		initUI();
	}

	@Override
	protected void onStart()
	{
		// Asks for the soft keyboard to be shown whenever the window gets focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		super.onStart();
	}

	private void initUI()
	{
		// The null checks let initUI run more than once without adding the text listener a second
		// time.
		if (mEditText == null)
		{
			mEditText = (EditText) findViewById(R.id.edit_text);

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
					mIndicator.setText((EDIT_TEXT_MAX_LENGTH - s.toString().length()) + "");
				}
			});

			// EditText only allow 1000 at most
			InputFilter[] FilterArray = new InputFilter[1];
			// With this filter the length stays between 0 and 1000, so the counter never drops
			// below zero.
			FilterArray[0] = new InputFilter.LengthFilter(EDIT_TEXT_MAX_LENGTH);
			mEditText.setFilters(FilterArray);

			// set hint text
			String hint = getIntent().getStringExtra(EXTRA_EMPTY_HINT);
			mEditText.setHint(hint);
		}
		if (mIndicator == null)
		{
			mIndicator = (TextView) findViewById(R.id.edit_indicator);
		}
		// Sets the counter before any typing: an empty field shows "1000".
		mIndicator.setText((EDIT_TEXT_MAX_LENGTH - mEditText.getText().toString().length()) + "");
	}

	@Override
	protected String getMainTitle()
	{
		return TSLProxy.trans("Feedback");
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

	/** The action bar's send button: the text goes to the server, and the replies below close the screen. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		menu.findItem(R.id.dj_menu_save).setTitle(TSLProxy.trans("Send"));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.dj_menu_save) {
			// The dialog is opened through the same message path that later closes it.
			new KTask(this, MSG_ON_SHOW_PROGRESS_BAR).PostToUI(null);
			new FeedbackReportFeedbackRequest(this, mEditText.getText().toString()).send();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSucceeded(int nReqId, int nCmdId, Object obj, AARequestWrapper request)
	{
		CoreApp.ShowShortNote(TSLProxy.trans("Thanks for your feedback."));
		// The dismiss message is posted before the success message, so the dialog closes before
		// finish().
		new KTask(this, MSG_ON_DISMISS_PROGRESS_BAR).PostToUI(null);
		new KTask(this, MSG_ON_FEEDBACK_SUCCESSFUL).PostToUI(null);
	}

	@Override
	public void onFailed(int nReqId, int nCmdId, int code, AARequestWrapper request)
	{
		// Only the dialog is closed; the typed text stays for another try.
		CoreApp.ShowShortNote(TSLProxy.trans("Failed."));
		new KTask(this, MSG_ON_DISMISS_PROGRESS_BAR).PostToUI(null);
	}

	@Override
	public void handlerTask(int taskId, int param1, int param2, Object data)
	{
		switch (taskId)
		{

			case MSG_ON_SHOW_PROGRESS_BAR:
				// Indeterminate and not cancelable, so the dialog stays until a reply closes it.
				mPgDialog = ProgressDialog.show(this, "", TSLProxy.trans("Processing..."), true, false);
				break;

			case MSG_ON_DISMISS_PROGRESS_BAR:
				// The null check makes a second dismiss message do nothing.
				if (mPgDialog != null)
				{
					mPgDialog.dismiss();
					mPgDialog = null;
				}
				break;

			case MSG_ON_FEEDBACK_SUCCESSFUL:
				mEditText.setText("");
				finish();
				break;

			default:
				break;
		}
	}

}
