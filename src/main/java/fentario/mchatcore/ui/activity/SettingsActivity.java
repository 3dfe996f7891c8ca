/*
 * Builds the main settings menu. Each row is a layout whose text_main child gets a translated
 * label, and tapping a row opens another settings screen, shows a dialog, or logs a statistics
 * event. The privacy and language rows appear only when Configs enables them. Choices made in the
 * confirmation and language dialogs are matched by task id in handlerTask, which clears chat
 * history, starts logout, or switches the language and closes the screen.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.login.LoginLogicManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.main.MainActivityBase;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.TSLProxy;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, ITaskHandler {
	
	private static final int MSG_ON_CLEAR_HISTORY_OK = 2001;
	private static final int MSG_ON_LOGOUT_OK = 2002;
	/**
	 * Language choices use MSG_LANGUAGE_START plus the language's index, so their ids stay at 3000
	 * or above and apart from 2001 and 2002.
	 */
	private static final int MSG_LANGUAGE_START = 3000;
	private TextView mNotification = null;
	private TextView mChatSetting = null;
	private TextView mPrivacySetting = null;
	private TextView mBlockList = null;
	private TextView mLanguage = null;
	private TextView mLanguageValue = null;
	private TextView mFAQ = null;
	private TextView mFeedback = null;
	private TextView mAbout = null;
	private TextView mClearChatHistory = null;
	private Button mLogout = null;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		// Logs the launching intent's flags to the navigation log file.
		FileUtil.writeLog(CacheLog.getNavigationLogFile(), "goto SettingsActivity this.getIntent().getFlags() = " + this.getIntent().getFlags());
		if(Configs.IsRTL())
			setContentView(R.layout.pg_settings_rtl);
		else
			setContentView(R.layout.pg_settings);

		// Each row keeps its label in a text_main child; the language row also has a text_sub
		// child that shows the current language.
		mNotification = (TextView) findViewById(R.id.pg_settings_notification).findViewById(R.id.text_main);
		mChatSetting = (TextView) findViewById(R.id.pg_settings_chat_settings).findViewById(R.id.text_main);
		mPrivacySetting = (TextView) findViewById(R.id.pg_settings_privacy_settings).findViewById(R.id.text_main);
		mBlockList = (TextView) findViewById(R.id.pg_settings_block_list).findViewById(R.id.text_main);
		mLanguage = (TextView) findViewById(R.id.pg_settings_language).findViewById(R.id.text_main);
		mLanguageValue = (TextView) findViewById(R.id.pg_settings_language).findViewById(R.id.text_sub);
		mFAQ = (TextView) findViewById(R.id.pg_settings_faq).findViewById(R.id.text_main);
		mFeedback = (TextView) findViewById(R.id.pg_settings_feedback).findViewById(R.id.text_main);
		mAbout = (TextView) findViewById(R.id.pg_settings_about).findViewById(R.id.text_main);
		mClearChatHistory = (TextView) findViewById(R.id.pg_settings_clear_chat_history).findViewById(R.id.text_main);
		mLogout = (Button) findViewById(R.id.pg_settings_logout);

		// Labels are filled only after every view is found, because refreshText dereferences all
		// of them.
		refreshText();

		findViewById(R.id.pg_settings_notification).setOnClickListener(this);
		findViewById(R.id.pg_settings_chat_settings).setOnClickListener(this);
		// The privacy row and its divider are shown or hidden together; a hidden row gets no click
		// listener.
		if(Configs.IsPrivacySettingsEnabled()) {
			findViewById(R.id.pg_settings_privacy_settings).setOnClickListener(this);
			findViewById(R.id.pg_settings_privacy_settings).setVisibility(View.VISIBLE);
			findViewById(R.id.pg_settings_privacy_divider).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.pg_settings_privacy_settings).setVisibility(View.GONE);
			findViewById(R.id.pg_settings_privacy_divider).setVisibility(View.GONE);
		}
		findViewById(R.id.pg_settings_block_list).setOnClickListener(this);
		// Same rule for the language row, which also shows or hides its current-language text.
		if(Configs.IsLanguageSettingsEnabled()){
			findViewById(R.id.pg_settings_language).setOnClickListener(this);
			findViewById(R.id.pg_settings_language).setVisibility(View.VISIBLE);
			findViewById(R.id.pg_settings_language_divider).setVisibility(View.VISIBLE);
			mLanguageValue.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.pg_settings_language).setVisibility(View.GONE);
			findViewById(R.id.pg_settings_language_divider).setVisibility(View.GONE);
			mLanguageValue.setVisibility(View.GONE);
		}
		findViewById(R.id.pg_settings_faq).setOnClickListener(this);
		findViewById(R.id.pg_settings_feedback).setOnClickListener(this);
		findViewById(R.id.pg_settings_about).setOnClickListener(this);
		findViewById(R.id.pg_settings_clear_chat_history).setOnClickListener(this);
		findViewById(R.id.pg_settings_logout).setOnClickListener(this);
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Settings");
	}

	@Override
	protected void onActionBarUpButtonClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.pg_settings_notification) {
			startActivity(new Intent(this, SettingNotificationActivity.class));
		} else if ( v.getId() == R.id.pg_settings_chat_settings) {
			startActivity(new Intent(this, SettingChatActivity.class));
		} else if ( v.getId() == R.id.pg_settings_privacy_settings) {
			startActivity(new Intent(this, SettingPrivacyActivity.class));
		} else if ( v.getId() == R.id.pg_settings_block_list) {
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_BLOCK_LIST));
			startActivity(new Intent(this, BlockListActivity.class));
		} else if ( v.getId() == R.id.pg_settings_language) {
			// Builds parallel arrays: item i is language i's name written in that language, and id
			// i is MSG_LANGUAGE_START + i. Example: the third supported language gets id 3002, and
			// handlerTask maps 3002 back to index 2.
			String[] menuItems = new String[Configs.GetSupportedLangs().length];
			int[] menuIds = new int[Configs.GetSupportedLangs().length];
			for (int i = 0; i < Configs.GetSupportedLangs().length; i++) {
				menuItems[i] = Configs.GetSupportedLangs()[i].getDisplayLanguage(Configs.GetSupportedLangs()[i]);
				menuIds[i] = MSG_LANGUAGE_START+i;
            }
			ContextMenuDialog menuDialog = new ContextMenuDialog(this, null);
			menuDialog.Show(this, null, menuItems, menuIds);
		} else if ( v.getId() == R.id.pg_settings_faq) {
			startActivity(new Intent(this, FAQActivity.class));
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_FAQ));
		} else if ( v.getId() == R.id.pg_settings_feedback) {
			startActivity(new Intent(this, FeedbackActivity.class));
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_FEEDBACK));
		} else if ( v.getId() == R.id.pg_settings_about) {
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_ABOUT));
			startActivity(new Intent(this, AboutActivity.class));
		} else if ( v.getId() == R.id.pg_settings_clear_chat_history) {
			// MSG_ON_CLEAR_HISTORY_OK is the id matched in handlerTask to clear all chat history.
			// The statistics event is logged when the dialog is shown, before any choice is made.
			ConfirmDialog dlg = new ConfirmDialog(this, MSG_ON_CLEAR_HISTORY_OK, 0, 0, 0, null);
			dlg.Show(this, null, TSLProxy.trans("Clear Chat History"), TSLProxy.trans("OK"), TSLProxy.trans("Cancel"), null);
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CLEAR_CHAT_HISTORY));
		} else if(v.getId() == R.id.pg_settings_logout) {
			// MSG_ON_LOGOUT_OK is matched in handlerTask; as with clearing history, the event is
			// logged when the dialog opens.
			ConfirmDialog dlg = new ConfirmDialog(this, MSG_ON_LOGOUT_OK, 0, 0, 0, null);
			dlg.Show(this, TSLProxy.trans("Log Out"), 
					TSLProxy.trans("Logging out will not erase your chat history. Simply log back in to access your account."), TSLProxy.trans("Log Out"), TSLProxy.trans("Cancel"), null);
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_LOG_OUT));
		}
	}

	@Override
	public void handlerTask(int taskId, int param1, int param2, Object object) {
		switch (taskId) {
		case MSG_ON_CLEAR_HISTORY_OK:
			ChatMessagesManager.getIns().clearAllChatHistory();
			break;
		case MSG_ON_LOGOUT_OK:
			// The upload-contacts flag and ChatActivity's static resources are reset before logout
			// logic starts.
			MainActivityBase.gAskedUploadContacts = false;
			ChatActivity.clearStaticResource();
			LoginLogicManager.getInstance().startLogoutLogic(this);
			// reset the stored chat input panel state
			SharedPreferencesFactory.setChatInputViewShowPanel(this, "f");
			break;
		default:
			// Any other id of 3000 or more is treated as a language index; other ids below 3000
			// are ignored. ChatActivity's static resources are cleared only when SwitchLanguage
			// returns true, but the screen finishes either way.
			if(taskId>=MSG_LANGUAGE_START){
				if(Configs.SwitchLanguage(Configs.GetSupportedLangs()[taskId-MSG_LANGUAGE_START]))
					ChatActivity.clearStaticResource();
				finish();
			}
			break;
		}
	}

	/**
	 * Sets every label through TSLProxy.trans. The privacy and language texts are set only when
	 * those rows are enabled, and the language value names the current language in that language
	 * itself.
	 */
	private void refreshText() {
		mNotification.setText(TSLProxy.trans("Notifications"));
		mChatSetting.setText(TSLProxy.trans("Chat Settings"));
		mBlockList.setText(TSLProxy.trans("Block List"));
		mFAQ.setText(TSLProxy.trans("FAQ"));
		mFeedback.setText(TSLProxy.trans("Feedback"));
		mAbout.setText(TSLProxy.trans("About"));
		mClearChatHistory.setText(TSLProxy.trans("Clear Chat History"));
		mLogout.setText(TSLProxy.trans("Log Out"));

		if(Configs.IsPrivacySettingsEnabled())
			mPrivacySetting.setText(TSLProxy.trans("Privacy"));
		if(Configs.IsLanguageSettingsEnabled()){
			mLanguage.setText(TSLProxy.trans("Language"));
			mLanguageValue.setText(Configs.GetLanguage().getDisplayLanguage(Configs.GetLanguage()));
		}
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}
}
