/*
 * Lets the user edit a single line of text, seeded from the EXT_TEXT intent extra, and returns it
 * to the caller. The keyboard's Next action, a click on a view with id ID_VIEW_OK and the save
 * menu item all end in startSaving. Each edit refreshes the options menu, and the text length is
 * capped by the configured maximum name length.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.ui.widget.ClearableEditText;
import fentario.mchatcore.util.TSLProxy;

public class EditNameActivity extends BaseActivity implements View.OnClickListener {
	public final static String EXT_TEXT = "EXT_TEXT";
	private final static int ID_VIEW_OK = 1;

	public final static int REQUEST_CODE_EDIT_NAME = 3085;

	private EditText mEditText;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		setContentView(R.layout.pg_edit_name);
		mEditText = (ClearableEditText) findViewById(R.id.input_edittext);
		// Next is the action the editor listener below treats as save, so pressing it on the
		// keyboard finishes the page.
		mEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		if (Configs.IsRTL()) {
			mEditText.setGravity(Gravity.RIGHT);
		} else {
			mEditText.setGravity(Gravity.LEFT);
		}
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					// next
					startSaving();
					result = true;
				}
				return result;
			}
		});
		mEditText.addTextChangedListener(new EmotionTextWatcher(mEditText) {

			@Override
			public void afterTextChanged1(Editable arg0) {
				supportInvalidateOptionsMenu();
			}

			@Override
			public void beforeTextChanged1(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged1(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
		});
		// setFilters replaces any filters the view already had, so this length cap is the only
		// filter on the field.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(SystemConfigManager.getIns().getConfigGeneralObject().getMaxNameLength());
		mEditText.setFilters(filterArray);

		String initText = getIntent().getStringExtra(EXT_TEXT);
		if (initText != null) {
			mEditText.setText(initText);
			// Text set through setText passes the length filter, so a seed longer than the cap is
			// truncated. For example, with a cap of 20 and a 25-character seed, selectpos is 25,
			// which exceeds 20, so it is clamped to 20 before setSelection.
			int selectpos = initText.length();
			if (selectpos < 0 || selectpos > mEditText.getText().length()) {
				selectpos = mEditText.getText().length();
			}
			mEditText.setSelection(selectpos);
		}
	}

	@Override
	protected void onResume() {
		// Set before super.onResume so the keyboard is shown each time the page returns to the
		// foreground.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		super.onResume();
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Name");
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}

	@Override
	protected void onActionBarUpButtonClick() {
		super.onActionBarUpButtonClick();
		// No result is set on this path, so the caller receives RESULT_CANCELED and keeps its old
		// name.
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case ID_VIEW_OK:
			startSaving();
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

	private void startSaving() {
		Intent result = new Intent();
		// The trimmed text is returned, so "  Bob " comes back as "Bob". An all-space entry comes
		// back empty, which is still sent with RESULT_OK.
		result.putExtra(EXT_TEXT, mEditText.getText().toString().trim());
		setResult(RESULT_OK, result);
		finish();
	}

}
