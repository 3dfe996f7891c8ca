/*
 * Collects a name for a new group chat whose member ids arrive in the intent, then asks
 * ChatSessionManager to create the group asynchronously. onCreateCustom reads the id list and the
 * optional statistics source, and sets up the name field so the keyboard's "next" action starts
 * creation. onPostCreate posts a delayed task that opens the keyboard. Results come back through
 * handlerTask. Success returns RESULT_OK with the new group id and closes the screen. Failure logs
 * a statistics event when a source was given, shows a note and keeps the screen open for another
 * try.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MoScrollView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.ui.widget.ClearableEditText;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class CreateGroupChatActivity extends BaseActivity implements View.OnClickListener, ITaskHandler {

    /**
     * Extra key under which the created group's id is returned to the caller in the result intent.
     */
    public static final String KEY_GROUP_CHAT_SESSION_GROUP_ID = "KEY_GROUP_CHAT_SESSION_GROUP_ID";
    /**
     * Optional extra naming where the user came from; it is only used to tag the failure
     * statistics event.
     */
    public static final String EXT_STATISTICS_FROM = "statistics_from";
    public static final int MSG_ON_CREATE_GROUP_SUCCESS = 28752;
    /**
     * Task id for the delayed keyboard-open post; the last case in handlerTask handles it.
     */
    private static final int MSG_OPEN_KEYBOARD = 28753;

    /**
     * Extra key for the member id list; the list is passed as is to createChatSessionGroupAsync.
     */
    public static final String CREATE_MONET_ID_ARRAY = "CREATE_MONET_ID_ARRAY";
    private static final String TAG = CreateGroupChatActivity.class.getSimpleName();
    /**
     * Empty by default, so the failure branch skips statistics when the extra is absent.
     */
    private String mStatFrom = "";

    ClearableEditText mEditText = null;
    ArrayList<Integer> mMonetIdArray = null;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_create_group_chat);
        MoScrollView scrollView = (MoScrollView) findViewById(R.id.scroll_view);
        scrollView.setIsRTL(Configs.IsRTL());
        // The list read here is iterated just below without a null check, so callers must supply
        // this extra.
        mMonetIdArray = getIntent().getIntegerArrayListExtra(CREATE_MONET_ID_ARRAY);

        if (getIntent().hasExtra(EXT_STATISTICS_FROM)) {
            mStatFrom = getIntent().getStringExtra(EXT_STATISTICS_FROM);
        }
        // Builds a debug line such as "select monet id list: 12;34;" for ids 12 and 34.
        StringBuilder s = new StringBuilder();
        s.append("select monet id list: ");
        for (int id : mMonetIdArray) {
            s.append(id + ";");
        }
        MoLog.d(TAG, s.toString());
        mEditText = (ClearableEditText) findViewById(R.id.input_edittext);
        // IME_ACTION_NEXT is the action the editor listener below checks for; changing one without
        // the other stops the keyboard key from creating the group.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mEditText.setHint(TSLProxy.trans("Group"));

        if (Configs.IsRTL()) {
            mEditText.setGravity(Gravity.RIGHT);
        } else {
            mEditText.setGravity(Gravity.LEFT);
        }
        ((TextView) findViewById(R.id.tip_textview)).setText(TSLProxy.trans("You can skip and name it later"));
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action so the IME does not move focus; other actions
                // get default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    createGroupChat();
                    return true;
                }
                return false;
            }
        });

        // All three hooks are empty, so no extra per-keystroke logic runs here beyond the base
        // watcher.
        mEditText.addTextChangedListener(new EmotionTextWatcher(mEditText) {
            @Override
            public void afterTextChanged1(Editable s) {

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
    }

    /**
     * Runs after onCreateCustom has assigned mEditText, which the MSG_OPEN_KEYBOARD handler later
     * focuses.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // open the keyboard after a short delay
        (new KTask(this, MSG_OPEN_KEYBOARD)).PostToUI(null, 400L);
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Group Name");
    }

    @Override
    protected void onActionBarUpButtonClick() {
        super.onActionBarUpButtonClick();
        // Finishing without setResult leaves the default RESULT_CANCELED, so the caller gets no
        // group id.
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A blank or whitespace-only name falls back to the translated "Group", so a group is always
     * created with some name. The result arrives in handlerTask as MSG_CREATE_GROUP_CHAT_SUCCESS or MSG_CREATE_GROUP_CHAT_FAILED.
     */
    private void createGroupChat() {
        // Trimming first makes a name of only spaces empty, so it triggers the fallback below.
        String groupName = mEditText.getText().toString().trim();

        if (Util.isNullOrEmpty(groupName)) {
            groupName = TSLProxy.trans("Group");
        }
        // Trims again so the translated fallback also has no surrounding spaces.
        groupName = groupName.trim();

        // When offline, no request is sent and no loading bar is shown, so nothing waits for a
        // callback.
        if (NetworkStateManager.isConnected()) {
            ChatSessionManager.getInst().createChatSessionGroupAsync(groupName, mMonetIdArray, this);
            // Both the success and the failure case in handlerTask dismiss this loading bar.
            showLoadingBar(TSLProxy.trans("Creating group..."));
        } else {
            CoreApp.ShowShortNote(TSLProxy.trans("Failed to create group chat"));
        }
    }

    @Override
    public void handlerTask(int taskId, int status, int requestId, Object object) {

        // MSG_CREATE_GROUP_CHAT_SUCCESS and MSG_CREATE_GROUP_CHAT_FAILED come from createChatSessionGroupAsync. MSG_OPEN_KEYBOARD comes from the
        // delayed KTask posted in onPostCreate.
        switch (taskId) {
            // group created
            case ChatSessionManager.MSG_CREATE_GROUP_CHAT_SUCCESS: {
                dismissLoadingBar();

                // A null group still yields RESULT_OK, but without the id extra, so callers must
                // cope with a missing key.
                ChatSessionGroup sessionGroup = (ChatSessionGroup) object;
                Intent intent = new Intent();
                if (null != sessionGroup) {
                    MoLog.d("newgroup", "create id = " + sessionGroup.getGroupId());
                    intent.putExtra(KEY_GROUP_CHAT_SESSION_GROUP_ID, sessionGroup.getGroupId());
                } else {
                    CoreApp.ShowShortNote("can not get the group chat session object");
                }
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
            // group creation failed
            case ChatSessionManager.MSG_CREATE_GROUP_CHAT_FAILED: {
                dismissLoadingBar();

                // Only logs when the caller passed EXT_STATISTICS_FROM with a non-empty value.
                if (!Util.isNullOrEmpty(mStatFrom)) {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_GROUP_CHAT_CREATE_FAILED_OK).putParam("from", mStatFrom));
                }
                CoreApp.ShowShortNote(TSLProxy.trans("Failed to create group chat"));
            }
            break;

            // Reached only from the delayed task; focusing the field makes typed keys go into the
            // name.
            case MSG_OPEN_KEYBOARD: {
                Util.showSoftKeyboard(this);
                mEditText.requestFocus();
            }

        }
    }
}
