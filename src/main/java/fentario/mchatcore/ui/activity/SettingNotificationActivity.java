/*
 * Shows the notification settings screen, saves each toggle to Configs and logs a statistics event
 * for most of them. Turning notifications on needs a Google account on the device. If there is
 * none, a ConfirmDialog is built with message codes that handlerTask handles. On sign-in,
 * handlerTask starts AccountManager.addAccount, and its callback posts a recheck back to the UI
 * thread. Ringtones are chosen in the system picker, and onActivityResult stores the title and URI
 * through SharedPreferencesFactory, with "NoSound" as the marker for no sound.
 */
package fentario.mchatcore.ui.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.widget.CheckBoxExpend;
import fentario.mchatcore.util.GoogleAccountsUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class SettingNotificationActivity extends BaseActivity
        implements ITaskHandler, CheckBoxExpend.OnCheckedChangeExpendListener, View.OnClickListener {
    private static final String TAG = "SettingNotificationActivity";
    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell whether the
     * result is for the new-message tone or the group tone.
     */
    private static final int REQ_CODE_SET_NEW_MESSAGE_RINGTONE = 1;
    private static final int REQ_CODE_SET_GROUP_MESSAGE_RINGTONE = 2;
    /**
     * Message codes handled in handlerTask; they are handed to ConfirmDialog and KTask so that
     * their results come back here.
     */
    private static final int MSG_ON_SIGNIN_GOOGLE_COUNTER = 0x08001;
    private static final int MSG_ON_SIGNIN_GOOGLE_COUNTER_CANCEL = 0x08002;
    private static final int MSG_ON_RESET_RINGTONE_OK = 0x08003;
    private static final int MSG_ADD_GOOGLE_COUNTER_CALLBACK = 0x08004;

    private CheckBoxExpend mNotifications;
    private TextView mNewMessageContent;
    private TextView mGroupMessageContent;
    /**
     * Set just before the add-account screen is launched and read once in onRestart, so only a
     * return from that flow turns notifications on.
     */
    private boolean mIsFromAddGoogleCounter = false;
    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // The RTL layout is chosen from Configs, but both layouts must contain the same view ids,
        // because everything after this looks views up by id.
        if (Configs.IsRTL()) {
            setContentView(R.layout.pg_setting_notification_rtl);
        } else {
            setContentView(R.layout.pg_setting_notification);
        }
        mNotifications = findViewById(R.id.pg_setnotification_notification);
        CheckBoxExpend mMessagePreviews = findViewById(R.id.pg_setnotification_message_previews);
        CheckBoxExpend mSendReadReceipts = findViewById(R.id.pg_setnotification_send_read_receipts);
        CheckBoxExpend mSound = findViewById(R.id.pg_settings_sound);
        CheckBoxExpend mVibration = findViewById(R.id.pg_settings_vibration);

        mNotifications.setTitle(TSLProxy.trans("Notifications"));
        mNotifications.setContent(String.format(TSLProxy.trans("To enable Notifications for %s, please sync your Google account with your phone."), Configs.GetAppName()));
        mMessagePreviews.setTitle(TSLProxy.trans("Hide Message Previews"));
        mMessagePreviews.setContent(String.format(TSLProxy.trans("If turned on, notifications about %s messages will not contain the sender and summary."), Configs.GetAppName()));
        mSendReadReceipts.setTitle(TSLProxy.trans("Send Delivery Status"));
        mSendReadReceipts.setContent(TSLProxy.trans("If turned on, senders will be told when their messages have been delivered to you."));
        mSound.setTitle(TSLProxy.trans("Sound"));
        mVibration.setTitle(TSLProxy.trans("Vibration"));

        TextView mAlertLabel = findViewById(R.id.pg_alert_label);
        mAlertLabel.setText(TSLProxy.trans("ALERT"));
        mNotifications.setChecked(Configs.isNotificationEnabled());
        // The box reads "Hide Message Previews", so it is checked when previews are disabled;
        // onCheckedChanged inverts it again when saving.
        mMessagePreviews.setChecked(!Configs.isMessagePreviewEnabled());
        mSendReadReceipts.setChecked(Configs.isSendDeliveryStatusEnabled());
        mSound.setChecked(Configs.IsSoundEnabled());
        mVibration.setChecked(Configs.IsVibrationEnabled());

        TextView mTonesLabel = findViewById(R.id.pg_tones_label);
        mTonesLabel.setText(TSLProxy.trans("NOTIFICATIONS TONES"));
        View mNewMessageLayout = findViewById(R.id.new_message_layout);

        TextView mNewMessageLabel = findViewById(R.id.text_new_message);
        mNewMessageLabel.setText(TSLProxy.trans("New Message"));
        mNewMessageContent = findViewById(R.id.text_new_message_sub);
        // No default is given here, so an unset tone reads as null and shows the "Shabik Ringtone"
        // label; "NoSound" is the marker onActivityResult writes when no tone could be resolved.
        String notificationName = SharedPreferencesFactory.getGlobalSoundName(CoreApp.getInst(), null);
        if (Util.isNullOrEmpty(notificationName)) {
            mNewMessageContent.setText(TSLProxy.trans("Shabik Ringtone"));
        } else {
            if (notificationName.equals("NoSound")){
                mNewMessageContent.setText(TSLProxy.trans("No sound"));
            }else {
                mNewMessageContent.setText(notificationName);
            }
        }

        View groupLayout = findViewById(R.id.group_message_layout);

        TextView mGroupMessageLabel = findViewById(R.id.text_group_message);
        mGroupMessageLabel.setText(TSLProxy.trans("Group Message"));
        mGroupMessageContent = findViewById(R.id.text_group_message_sub);
        // Unlike the global tone, the default here is already the translated label, so an unset
        // group tone shows that label directly; the empty check still covers a stored empty
        // string.
        notificationName = SharedPreferencesFactory.getGroupSoundName(CoreApp.getInst(), TSLProxy.trans("Shabik Ringtone"));
        if (Util.isNullOrEmpty(notificationName)) {
            mGroupMessageContent.setText(TSLProxy.trans("Shabik Ringtone"));
        } else {
            if (notificationName.equals("NoSound")){
                mGroupMessageContent.setText(TSLProxy.trans("No sound"));
            }else {
                mGroupMessageContent.setText(notificationName);
            }
        }

        View mResetRingtoneLayout = findViewById(R.id.reset_ringtone_layout);
        TextView mResetRingtoneLabel = findViewById(R.id.text_reset_ringtone);
        mResetRingtoneLabel.setText(TSLProxy.trans("Reset Ringtone"));
        TextView mResetRingtoneSummary = findViewById(R.id.text_reset_ringtone_sub);
        mResetRingtoneSummary.setText(TSLProxy.trans("Reset to Shabik Ringtone"));

        // Listeners are attached only after the stored values are applied above, so the setChecked
        // calls run before this activity is listening.
        mNewMessageLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        mResetRingtoneLayout.setOnClickListener(this);

        mNotifications.setOnCheckedChangeListener(this);
        mMessagePreviews.setOnCheckedChangeListener(this);
        mSendReadReceipts.setOnCheckedChangeListener(this);
        mSound.setOnCheckedChangeListener(this);
        mVibration.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onRestart() {
        // returning from the add-account screen: turn notifications on
        if (mIsFromAddGoogleCounter) {
            mIsFromAddGoogleCounter = false;
            Configs.setNotificationEnabled(true);
        }
        super.onRestart();
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Notifications");
    }

    @Override
    protected View getCustomTitle() {
        // Returning null leaves the action bar with the text from getMainTitle.
        return null;
    }

    @Override
    protected void onActionBarUpButtonClick() {
        finish();
    }

    @Override
    public void handlerTask(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case MSG_ON_SIGNIN_GOOGLE_COUNTER:
                try {
                    // Set before addAccount, because the account screen pauses this activity and
                    // onRestart must see the flag when the user comes back.
                    mIsFromAddGoogleCounter = true;
                    AccountManager am = AccountManager.get(getApplicationContext());
                    // Passing the activity lets AccountManager launch the system add-account UI
                    // itself; with a null handler, the callback runs on the main thread.
                    am.addAccount("com.google", null, null, null, this,
                            new AccountManagerCallback<Bundle>() {
                                @Override
                                public void run(AccountManagerFuture<Bundle> future) {
                                    try {
                                        // getResult throws if the user cancels or the account
                                        // cannot be created; either way the exception is only
                                        // logged, and the recheck below still runs.
                                        future.getResult();
                                        MoLog.d(TAG, "Account created");
                                    } catch (Exception e) {
                                        MoLog.e(TAG, "Exception during account creation: ", e);
                                    }
                                    // The account is checked again through a UI-thread task rather
                                    // than trusting getResult, so a cancelled flow still ends with
                                    // the switch matching the real state.
                                    KTask task = new KTask(SettingNotificationActivity.this, MSG_ADD_GOOGLE_COUNTER_CALLBACK);
                                    task.PostToUI(null);
                                }
                            }, null
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MSG_ON_SIGNIN_GOOGLE_COUNTER_CANCEL:
                // Restores the switch to the stored value, which stays off because the enable
                // branch in onCheckedChanged saved nothing when no account was found.
                mNotifications.setChecked(Configs.isNotificationEnabled());
                break;
            case MSG_ON_RESET_RINGTONE_OK:
                // Clearing name and path to null makes onCreateCustom and onClick treat both tones
                // as unset: no picker preselection, and the "Shabik Ringtone" label.
                SharedPreferencesFactory.setGlobalSoundName(CoreApp.getInst(), null);
                SharedPreferencesFactory.setGlobalSoundPath(CoreApp.getInst(), null);
                SharedPreferencesFactory.setGroupSoundName(CoreApp.getInst(),null);
                SharedPreferencesFactory.setGroupSoundPath(CoreApp.getInst(),null);
                mNewMessageContent.setText(TSLProxy.trans("Shabik Ringtone"));
                mGroupMessageContent.setText(TSLProxy.trans("Shabik Ringtone"));
                break;
            case MSG_ADD_GOOGLE_COUNTER_CALLBACK:
                // Runs after every add-account attempt; if an account now exists, nothing changes
                // here and the flag from onRestart stands.
                if (!GoogleAccountsUtil.hasGoogleAccount(this)) {
                    Configs.setNotificationEnabled(false);
                    mNotifications.setChecked(false);
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_NOTIFICATIONS).putParam("on", 0));
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CheckBoxExpend cbExpend, boolean checked) {
        int id = cbExpend.getId();
        // Dispatches on the view id, because the same listener is registered on all five
        // CheckBoxExpend views.
        if (id == R.id.pg_settings_sound) {
            Configs.SetSoundEnabled(checked);
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_ALERT_SOUND).putParam("on", checked ? 1 : 0));
        } else if (id == R.id.pg_settings_vibration) {
            Configs.SetVibrationEnabled(checked);
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_ALERT_VIBRATION).putParam("on", checked ? 1 : 0));
        } else if (id == R.id.pg_setnotification_notification) {
            if (checked) {
                // Notification enabled check if google account has sign in yet
                if (GoogleAccountsUtil.hasGoogleAccount(this)) {
                    Configs.setNotificationEnabled(checked);
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_NOTIFICATIONS).putParam("on", checked ? 1 : 0));
                } else {
                    // The dialog gets both MSG_ON_SIGNIN_GOOGLE_COUNTER and
                    // MSG_ON_SIGNIN_GOOGLE_COUNTER_CANCEL, so sign-in and dismissal both end up in
                    // handlerTask.
                    new ConfirmDialog(this, MSG_ON_SIGNIN_GOOGLE_COUNTER_CANCEL, MSG_ON_SIGNIN_GOOGLE_COUNTER, 0, MSG_ON_SIGNIN_GOOGLE_COUNTER_CANCEL, null).Show(this, TSLProxy.trans("Push Notification Setup"),
                            TSLProxy.trans("Please sign in a Google account to enable the Push Notification function."), TSLProxy.trans("Cancel"), TSLProxy.trans("Sign in"), null);
                }
            } else {
                // Turning notifications off needs no account check and takes effect right away.
                Configs.setNotificationEnabled(checked);
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_NOTIFICATIONS).putParam("on", checked ? 1 : 0));
            }
        } else if (id == R.id.pg_setnotification_message_previews) {
            // Inverted because checked means hide; the statistics event still logs the box state,
            // so "on" = 1 means previews are hidden.
            Configs.setMessagePreviewEnabled(!checked);
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_HIDE_MESSAGE_PREVIEWS).putParam("on", checked ? 1 : 0));
        } else if (id == R.id.pg_setnotification_send_read_receipts) {
            // The only toggle here that logs no statistics event.
            Configs.setSendDeliveryStatusEnabled(checked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.new_message_layout) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_TONE_NEW_MSG));

            // Opens the system ringtone picker for notification tones, with the system default
            // entry shown and the silent entry hidden.
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            //setup intent type
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            //setup show default RingtoneTitle
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            //setup show none RingtoneTitle
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            //setup default Uri
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            String defaultSoundPath = defaultUri != null ? defaultUri.getPath() : null;
            // A null or "NoSound" stored path adds no EXISTING_URI, so the picker opens with
            // nothing preselected.
            String path = SharedPreferencesFactory.getGlobalSoundPath(CoreApp.getInst(), null);
            if (path != null && !path.equals(("NoSound"))) {
                // If the stored string equals the default URI's path, the default URI object is
                // preselected; otherwise the stored full URI string is parsed back into a Uri.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, !path.equals(defaultSoundPath) ? Uri.parse(path) : defaultUri);
            }
            startActivityForResult(intent, REQ_CODE_SET_NEW_MESSAGE_RINGTONE);
        } else if (id == R.id.group_message_layout) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_TONE_GROUP_MSG));

            // Same picker setup as the new-message branch, but it reads the group path and uses
            // the group request code.
            Intent intent1 = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            //setup intent type
            intent1.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            //setup show default RingtoneTitle
            intent1.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            //setup show none RingtoneTitle
            intent1.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            //setup default Uri
            intent1.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            String defaultSoundPath = defaultUri != null ? defaultUri.getPath() : null;
            String path = SharedPreferencesFactory.getGroupSoundPath(CoreApp.getInst(), null);
            if (path != null && !path.equals(("NoSound"))) {
                intent1.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, !path.equals(defaultSoundPath) ? Uri.parse(path) : defaultUri);
            }

            startActivityForResult(intent1, REQ_CODE_SET_GROUP_MESSAGE_RINGTONE);
        } else if (id == R.id.reset_ringtone_layout) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_TONE_RESET));
            // Only the OK button carries MSG_ON_RESET_RINGTONE_OK; the other codes are 0, so
            // dismissing the dialog leaves both tones unchanged.
            new ConfirmDialog(this, MSG_ON_RESET_RINGTONE_OK, 0, 0, 0, null).Show(this, null, TSLProxy.trans("Reset to default Shabik ringtone?"), TSLProxy.trans("Ok"), TSLProxy.trans("Cancel"), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns early, so the stored tones and labels keep their previous
        // values.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_CODE_SET_NEW_MESSAGE_RINGTONE || requestCode == REQ_CODE_SET_GROUP_MESSAGE_RINGTONE) {
            // If the picked URI is null, the block below is skipped entirely and nothing is
            // stored.
            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String ringtoneTitle = null;
            if (pickedUri != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(this, pickedUri);
                if (ringtone != null) {
                    // The system default URI is labelled "Default" instead of the title of the
                    // tone it currently resolves to.
                    if (pickedUri.equals(Settings.System.DEFAULT_NOTIFICATION_URI)) {
                        ringtoneTitle = TSLProxy.trans("Default");
                    } else {
                        ringtoneTitle = ringtone.getTitle(this);
                    }
                    // The Ringtone object is only used to read a title, so it is stopped before
                    // the object is dropped.
                    ringtone.stop();
                }
                if (requestCode == REQ_CODE_SET_NEW_MESSAGE_RINGTONE) {
                    // If RingtoneManager could not resolve the URI, the title stays null and the
                    // "NoSound" marker is written to both name and path; onCreateCustom and
                    // onClick check for that value.
                    if (ringtoneTitle == null || pickedUri == null) {
                        SharedPreferencesFactory.setGlobalSoundName(CoreApp.getInst(), "NoSound");
                        SharedPreferencesFactory.setGlobalSoundPath(CoreApp.getInst(), "NoSound");
                        mNewMessageContent.setText(TSLProxy.trans("No sound"));
                    }else {
                        SharedPreferencesFactory.setGlobalSoundName(CoreApp.getInst(), ringtoneTitle);
                        // The full URI string is stored as the path, so onClick can turn it back
                        // into a Uri with Uri.parse for the picker's preselection.
                        SharedPreferencesFactory.setGlobalSoundPath(CoreApp.getInst(), pickedUri.toString());

                        mNewMessageContent.setText(ringtoneTitle);
                        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_TONE_NEW_MSG_SAVE));
                    }

                } else if (requestCode == REQ_CODE_SET_GROUP_MESSAGE_RINGTONE) {
                    // Mirrors the new-message branch: an unresolved tone stores "NoSound" in the
                    // group keys and shows the "No sound" label.
                    if (ringtoneTitle == null || pickedUri == null) {
                        SharedPreferencesFactory.setGroupSoundName(CoreApp.getInst(), "NoSound");
                        SharedPreferencesFactory.setGroupSoundPath(CoreApp.getInst(), "NoSound");
                        mGroupMessageContent.setText(TSLProxy.trans("No sound"));
                    }else {
                        SharedPreferencesFactory.setGroupSoundName(CoreApp.getInst(), ringtoneTitle);
                        // Stored as the full URI string, the same form getGroupSoundPath hands
                        // back to onClick for Uri.parse.
                        SharedPreferencesFactory.setGroupSoundPath(CoreApp.getInst(), pickedUri.toString());

                        mGroupMessageContent.setText(ringtoneTitle);
                        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_TONE_GROUP_MSG_SAVE));
                    }

                }
            }
        }
    }
}
