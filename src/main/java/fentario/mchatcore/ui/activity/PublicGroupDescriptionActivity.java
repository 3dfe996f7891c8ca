/*
 * Lets the user edit a public group's description, with emoji input and a 320-character counter,
 * and returns the text to the caller. The starting text comes from saved instance state if
 * present, otherwise from the `DESCRIPTION_TEXT` intent extra. The keyboard opens through a
 * delayed `MSG_OPEN_KEYBOARD` task. The emoji panel and the soft keyboard are kept mutually
 * exclusive by the click, long-click and back-key handlers, each of which also resets the toggle
 * icon. A text watcher updates the counter and invalidates the options menu, so the Save item is
 * enabled only while the text is at most 320 characters. Save sets `RESULT_OK` with the text under
 * `DESCRIPTION_TEXT` and finishes.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.ui.view.story.EmojiInputPanelWidget;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class PublicGroupDescriptionActivity extends BaseActivity implements View.OnClickListener,
        ITaskHandler, View.OnLongClickListener, View.OnFocusChangeListener {
    private static final String TAG = "PublicGroupDescriptionActivity";
    /**
     * Task ID posted from `onCreateCustom` and handled in `handlerTask` to show the keyboard.
     */
    private static final int MSG_OPEN_KEYBOARD = 2001;
    EditText mEditTextInput = null;
    ImageView mInputWayChangeImageView = null;
    EmojiInputPanelWidget mEmojiInputPanelWidget = null;
    TextView mWordCounterTextView = null;
    /**
     * Key for the description both in the launch intent and in the result intent.
     */
    public static final String DESCRIPTION_TEXT = "DESCRIPTION_TEXT";
    public static final int REQUEST_CODE_EDIT_DESCRIPTION = 2000;


    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_public_group_description);

        mEditTextInput = (EditText) findViewById(R.id.description_input);
        mInputWayChangeImageView = (ImageView) findViewById(R.id.emoji_button);
        mEmojiInputPanelWidget = (EmojiInputPanelWidget) findViewById(R.id.emoji_input_widget);
        mWordCounterTextView = (TextView) findViewById(R.id.word_counter_text);
        if (Configs.IsRTL()) {
            mEditTextInput.setGravity(Gravity.RIGHT);
        }
        // The emoji panel inserts its emojis into this input field.
        mEmojiInputPanelWidget.setEditTextHandle(mEditTextInput);

        mInputWayChangeImageView.setOnClickListener(this);
        mEditTextInput.setOnClickListener(this);
        mEditTextInput.setOnLongClickListener(this);
        mEditTextInput.setHint(TSLProxy.trans("What is this group about?"));
        mEditTextInput.setOnFocusChangeListener(this);
        mInputWayChangeImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);

        // The counter starts at the full 320-character limit and is corrected once text is set
        // below.
        mWordCounterTextView
                .setText(String.valueOf(320));

        // 描述地方的输入框字数监听
        mEditTextInput.addTextChangedListener(new EmotionTextWatcher(mEditTextInput) {

            @Override
            public void onTextChanged1(CharSequence s1, int start, int before, int count) {
                // Shows the characters left, 320 minus the current length. It can go negative: 330
                // characters show -10.
                mWordCounterTextView.setText(String.valueOf(320
                        - s1.length()));
            }

            @Override
            public void beforeTextChanged1(CharSequence s1, int start, int count, int after) {}

            @Override
            public void afterTextChanged1(Editable arg0) {
                // Re-runs `onPrepareOptionsMenu` so the Save item's enabled state follows the new
                // length.
                supportInvalidateOptionsMenu();
            }
        });

        String tEditInput = null;
        if (savedInstanceState != null) {
            tEditInput = savedInstanceState.getString("Input");
        }

        // Text saved in the instance state wins; an empty saved value falls back to the intent
        // extra.
        if (Util.isNullOrEmpty(tEditInput)) {
            tEditInput = getIntent().getStringExtra(DESCRIPTION_TEXT);
        }

        if (!Util.isNullOrEmpty(tEditInput)) {

            mEditTextInput.setText(tEditInput);
            int index = tEditInput.length();

            // Clamps the cursor to the field's actual content, because `setSelection` past the end
            // would throw.
            if (index < 0 || index > mEditTextInput.getText().length())
                index = mEditTextInput.getText().length();
            mEditTextInput.setSelection(index);
        }

        // The keyboard is opened after 300 ms instead of right away in `onCreateCustom`.
        new KTask(this, MSG_OPEN_KEYBOARD).PostToUI(null, 300);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "Input" key that `onCreateCustom` reads on recreation.
        outState.putString("Input", mEditTextInput.getText().toString());
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity leaves the foreground.
        setKeyboardVisible(false);
        super.onPause();
    }

    @Override
    public void onFocusChange(View view, boolean isFocus) {
        if (view == mEditTextInput) {
            // A disabled field always gets the disabled background, whatever its focus.
            if (view.isEnabled()) {
                if (isFocus) {
                    mEditTextInput.setBackgroundResource(R.drawable.bg_text_view_focus);
                } else {
                    mEditTextInput.setBackgroundResource(R.drawable.bg_text_view_normal);
                }
            } else {
                mEditTextInput.setBackgroundResource(R.drawable.bg_text_view_disable);
            }
        }

    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Description");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.emoji_button) {
            // Switches between the emoji panel and the keyboard and flips the icon, so only one of
            // them is shown at a time.
            if (mEmojiInputPanelWidget.isShowing()) {
                mEmojiInputPanelWidget.hide();
                mInputWayChangeImageView
                        .setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
                setKeyboardVisible(true);
            } else {
                mEmojiInputPanelWidget.show();
                mInputWayChangeImageView.setImageResource(R.drawable.dj_ic_chat_keyboard);
                setKeyboardVisible(false);
            }
        } else if (id == R.id.description_input) {
            mEmojiInputPanelWidget.hide();
            mInputWayChangeImageView
                    .setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.description_input) {
            mEmojiInputPanelWidget.hide();
            mInputWayChangeImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
        }
        // Returns false so the field's default long-click behaviour, such as text selection, still
        // runs.
        return false;
    }

    private void setKeyboardVisible(boolean isVisible) {
        if (isVisible) {
            Util.showSoftKeyboard(PublicGroupDescriptionActivity.this);
        } else {
            Util.hideSoftkeyboard(PublicGroupDescriptionActivity.this);
            // Also hides the input method through the field's window token, in addition to the
            // `Util` call.
            CoreApp.HideSIP(mEditTextInput.getWindowToken());
        }
    }

    @Override
    public void handlerTask(int taskId, int arg1, int arg2, Object object) {
        switch (taskId) {
            case MSG_OPEN_KEYBOARD:
                setKeyboardVisible(true);
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes an open emoji panel first and consumes the event; only a second back reaches
        // the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mEmojiInputPanelWidget.isShowing()) {
                mEmojiInputPanelWidget.hide();
                mInputWayChangeImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        menu.findItem(R.id.dj_menu_save).setTitle(TSLProxy.trans("Save"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Saving is possible while the counter is not below 0.
        menu.findItem(R.id.dj_menu_save).setEnabled(mEditTextInput.getText().length() <= 320);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dj_menu_save) {
            // Returns the current text, even if it is empty.
            setResult(RESULT_OK, new Intent().putExtra(DESCRIPTION_TEXT, mEditTextInput.getText().toString()));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }
}
