/*
 * Runs the welcome screen that starts registration or login. Tapping Get Started asks the server
 * which registration method applies, and the reply routes the user to SMS authentication,
 * phone-number entry or a header-enrichment login that ends on the main screen. Network callbacks
 * and observer events are reposted as KTask messages to handlerTask, which branches on the message
 * id and, for HTTP replies, on whether the task id equals one of the two stored request ids. The
 * fPgDialog field doubles as a busy flag, cleared only through releasePgDialog, and a
 * close-reg-and-auth broadcast finishes the activity.
 */
package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.login.LoginLogicManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.FlurryAnalytics;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.model.CountryInfo;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.AccountGetNewRegMethod;
import fentario.mchatcore.net.http.fun.AccountHeaderEnrichmentRequest;
import fentario.mchatcore.net.http.fun.ProfileGetSettingsRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.main.MainActivitySP;
import fentario.mchatcore.util.CellProxy;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, KTask handler and observer; the observer registration made in
 * onCreate is undone in onDestroy.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener, ITaskHandler, FentarioObserver {

    private static final String TAG = WelcomeActivity.class.getSimpleName();

    /**
     * Values of the "method" field in the registration-method reply; handlerTask treats 0 as an
     * unsupported operator and any other unknown value as an error that exits the app.
     */
    public static final int METHOD_HEADER_ENRICHMENT = 1;
    public static final int METHOD_MO = 2;
    public static final int METHOD_MT = 3;

    /**
     * Message ids are offsets from 2000 so each is distinct; every KTask posted by this class
     * carries one of them and handlerTask branches on it.
     */
    private static final int MSG_ON_GET_DATA = 2000;
    private static final int MSG_ON_LOGIN_SUCCEDED = MSG_ON_GET_DATA + 1;
    private static final int MSG_ON_DISCONNECT = MSG_ON_GET_DATA + 2;
    private static final int MSG_ON_CREATE_SHORTCUT_ICON = MSG_ON_GET_DATA + 3;
    private static final int MSG_ON_HTTP_SUCCEEDED = MSG_ON_GET_DATA + 4;
    private static final int MSG_ON_HTTP_FAILED = MSG_ON_GET_DATA + 5;
    private static final int MSG_GET_LOGIN_METHOD = MSG_ON_GET_DATA + 6;
    private static final int MSG_VIEW_OPERATORS = MSG_ON_GET_DATA + 7;
    private static final int MSG_EXIT = MSG_ON_GET_DATA + 8;
    private static final int MSG_ON_UPDATE_VERSION = MSG_ON_GET_DATA + 9;
    private static final int MSG_ON_GET_ID_LIST = MSG_ON_GET_DATA + 10;

    /**
     * Read in onCreate into fLastFailedMethod; a positive value makes onStart request the login
     * method without waiting for a tap.
     */
    public static final String EXTRA_LAST_FAILED_METHOD = "EXTRA_LAST_FAILED_METHOD";

    /**
     * Non-null exactly while a blocking progress dialog is showing, which MSG_GET_LOGIN_METHOD
     * checks before starting a request.
     */
    private ProgressDialog fPgDialog = null;

    /**
     * Action matched by fReceiver; any broadcast with this action finishes this activity.
     */
    private android.content.IntentFilter fOnRegAndLoginSucceeded = new android.content.IntentFilter("fentario.mchatcore.CoreApp.close_reg_and_auth");

    /**
     * Both ids are replaced with random values in onCreate and later by the id each send()
     * returns, so handlerTask can tell a registration-method reply from a header-login reply.
     */
    private int fReqId_GetRegMethod = -1;
    private int fReqId_HeaderLogin = Integer.MIN_VALUE;

    /**
     * Sent with the registration-method request; it starts from the intent extra and is updated
     * with each reply's method, so a retry sends the method of the last reply.
     */
    private int fLastFailedMethod = 0;
    /**
     * Cleared the first time MSG_ON_GET_ID_LIST is handled and never set again.
     */
    private boolean mNeedGet = true;
    private android.content.BroadcastReceiver fReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WelcomeActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records the intent flags and task id in the navigation log before any UI is built.
        FileUtil.writeLog(CacheLog.getNavigationLogFile(), "goto WelcomeActivity"
                + " this.getIntent().getFlags() = " + this.getIntent().getFlags() + "; this.getTaskId() = " + this.getTaskId());
        MoLog.d("FENTARIO_TASK_ID", "TASK = " + this.getTaskId());
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pg_welcome);

        // The activation event is reported only while the preference key is absent.
        if (!SharedPreferencesFactory.hasKey(this, "KEY_HAVE_REPORTED_ACTIVATION_EVENT")) {//first run
            CoreApp.getInst().reportActivationEvent();
        }

        ((TextView)this.findViewById(R.id.welcome_logo_tip)).setText(TSLProxy.trans("Chat, Play and Have Fun"));
        
        Button btnGetStart = (Button)this.findViewById(R.id.welcomeGetStart);
        btnGetStart.setText(TSLProxy.trans("Get Started"));
        btnGetStart.setOnClickListener(this);

        // Paired with unregisterReceiver in onDestroy; Android throws IllegalArgumentException
        // when unregistering a receiver that was never registered.
        registerReceiver(fReceiver, fOnRegAndLoginSucceeded);

        //deal with EXTRA data
        Intent it = this.getIntent();
        // A non-empty EXTRA_PROMPT from the launching intent is shown as an alert over the welcome
        // screen.
        String s = it.getStringExtra("EXTRA_PROMPT");
        if (!Util.isNullOrEmpty(s)) {
            CoreApp.ShowAlert(this, null, s, null, null);
        }

        // Resets the cached activities JSON to empty and its timestamp to "-1" each time this
        // screen is created.
        SharedPreferencesFactory.setActivitiesJson(this, "");
        SharedPreferencesFactory.setActivitiesTimestamp(this, "-1");
        // Default 0 means no earlier failure, so onStart shows the update-version check instead of
        // retrying.
        fLastFailedMethod = it.getIntExtra(EXTRA_LAST_FAILED_METHOD, 0);
        java.util.Random rand = new Random();
        fReqId_GetRegMethod = rand.nextInt();
        fReqId_HeaderLogin = rand.nextInt();
        AutoEventRegistration.registerEvent(this);

        TextView privacy = (TextView)findViewById(R.id.terms_privacy_textview);
        privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy.setText(TSLProxy.trans("Terms & Privacy"));
        privacy.setOnClickListener(this);

        CoreApp.getInst().checkForUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CoreApp.getInst().checkForCrashes(this);
    }

    @Override
    protected void onStart() {
        // The retry is posted rather than called directly; MSG_GET_LOGIN_METHOD then skips the
        // request if a progress dialog is already up.
        if (this.fLastFailedMethod > 0) {
            (new KTask(this, MSG_GET_LOGIN_METHOD)).PostToUI(null);
        } else {
            SystemConfigManager.getIns().checkIfShowUpdateVersionDialog(this);
        }

        super.onStart();
        FlurryAnalytics.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAnalytics.stopSession(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate and dismisses any dialog still showing, so the
        // window is not left attached to a destroyed activity.
        super.onDestroy();
        AutoEventRegistration.unregisterEvent(this);
        this.unregisterReceiver(fReceiver);
        releasePgDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Get Started logs a statistics event and then starts the login-method request.
        if (id == R.id.welcomeGetStart) {
            StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_LOGIN_WELCOME_PAGE_START));
            this.getLoginMethod();
        } else if (id == R.id.terms_privacy_textview) {
            Uri uri = Uri.parse( "http://terms.example/terms_of_services.html" );
            startActivity( new Intent( Intent.ACTION_VIEW, uri ));
        }
    }

    private void getLoginMethod() {
        // With no connection only an alert and a statistics event are produced and no request is
        // sent.
        if (!NetworkStateManager.isConnected()) {
            CoreApp.ShowAlert(this, null, TSLProxy.trans("No Internet Connection"), null , null);
            StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(12002).putParam("country", Configs.GetPreferedCountryName()));
            return;
        }

        // The dialog is indeterminate and not cancelable, so the user waits until a reply or
        // failure releases it.
        this.fPgDialog = ProgressDialog.show(this, "", TSLProxy.trans("Processing..."), true, false);
        // The id returned by send() replaces the random one. Dispatch in handlerTask relies on the
        // reply's aReqId being that same value, because it is passed on as the task id.
        this.fReqId_GetRegMethod = new AccountGetNewRegMethod(new IRequestHandler() {

            @Override
            public void onSucceeded(int aReqId, int aReqType, Object aData, AARequestWrapper aWrapper) {
                (new KTask(WelcomeActivity.this, MSG_ON_HTTP_SUCCEEDED)).PostToUI(aData, 0, aReqId);
            }

            @Override
            public void onFailed(int aReqId, int aReqType, int aErrCode, AARequestWrapper aWrapper) {
                (new KTask(WelcomeActivity.this, MSG_ON_HTTP_FAILED)).PostToUI(null, 0, aReqId);
            }

        }, fLastFailedMethod).send();
    }

    /**
     * Starts phone-number registration with the default country code and the full country list,
     * then finishes this screen.
     */
    private void startMT(int aDefaultCountryCode, CountryInfo[] aCountryList) {
        Intent it = new Intent(CoreApp.getInst(), RegByPhoneNumActivity.class);
        it.putExtra("EXT_SELECTED_COUNTRY_CODE", aDefaultCountryCode);
        it.putExtra("EXT_COUNTRY_LIST", aCountryList);
        startActivity(it);
        WelcomeActivity.this.finish();
    }

    /**
     * An empty URL shows the error dialog, whose button exits the app, and no request is sent.
     */
    private void startHeaderEnrichment(String aUrl) {
        if (Util.isNullOrEmpty(aUrl)) {
            this.showErrorDialog(TSLProxy.trans("Something went wrong. Please try again."));
            return;
        }
        fPgDialog = ProgressDialog.show(this, "", TSLProxy.trans("Logging in..."), true, false);
        // The id returned by send() becomes fReqId_HeaderLogin, routing the reply to the
        // header-login branch of handlerTask.
        fReqId_HeaderLogin = new AccountHeaderEnrichmentRequest(new IRequestHandler() {

            @Override
            public void onSucceeded(int aReqId, int aReqType, Object aData, AARequestWrapper aWrapper) {
                (new KTask(WelcomeActivity.this, MSG_ON_HTTP_SUCCEEDED)).PostToUI(aData, 0, aReqId);
            }

            @Override
            public void onFailed(int aReqId, int aReqType, int aErrCode, AARequestWrapper aWrapper) {
                (new KTask(WelcomeActivity.this, MSG_ON_HTTP_FAILED)).PostToUI(null, 0, aReqId);
            }

        }, aUrl).send();
    }

    @Override
    public void handlerTask(int aMsgId, int aCurLen, int aTaskId, Object aToken) {

        if (aMsgId == MSG_ON_LOGIN_SUCCEDED) {
            releasePgDialog();

            Configs.SetAutoLoginEnabled(true);
            Intent intentTemp = new Intent(this, MainActivitySP.class);
            intentTemp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentTemp);
            this.finish();
        } else if (aMsgId == MSG_ON_DISCONNECT) {
            releasePgDialog();
        } else if (aMsgId == MSG_ON_UPDATE_VERSION) {
            SystemConfigManager.getIns().checkIfShowUpdateVersionDialog(this);
        } else if (aMsgId == MSG_ON_HTTP_SUCCEEDED) {
            // MO, MT or header enrichment
            if (aTaskId == this.fReqId_GetRegMethod) {//not the header login
                releasePgDialog();

                try {
                    // aToken holds the raw UTF-8 bytes of the reply; a JSONException here reposts
                    // MSG_ON_HTTP_FAILED with the same id, which then shows the error dialog.
                    JSONObject  result = new JSONObject(Util.FromUTF8((byte[]) aToken));
                    if (Configs.IsDebug()) {
                        MoLog.i(TAG, "GetRegMethod result = " + result.toString());
                    }
                    int method = result.getInt("method");
                    // Stored before branching so that a later retry sends the method of this
                    // reply.
                    this.fLastFailedMethod = method;
                    if (method == 0) {
                        // no registration method: the operator is not supported
                        result.optInt("HasSupportedOperator", 0);
                        JSONArray operatorList = result.optJSONArray("SupportedOperatorList");
                        String[] operators = null;
                        // operators stays null when the list is missing or empty, and the dialog
                        // below is still shown with a null payload.
                        if (operatorList != null && operatorList.length() > 0) {
                            operators = new String[operatorList.length()];
                            for (int i = 0; i < operators.length; i++) {
                                operators[i] = operatorList.getString(i);
                            }
                        }
                        if (operators == null || operators.length <= 0) {
                            StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(12006).putParam("country", Configs.GetPreferedCountryName()));
                        }
                        // The dialog is given MSG_VIEW_OPERATORS and MSG_EXIT, which come back to
                        // handlerTask; the View branch reads its token as the String[] of
                        // operators.
                        new ConfirmDialog(this, MSG_VIEW_OPERATORS, MSG_EXIT, 0, MSG_EXIT, operators)
                                .Show(this, TSLProxy.trans("Operator not supported"),
                                        String.format(TSLProxy.trans("Oops! Your operator not supported in %s service, See the list of supported operators?"), Configs.GetAppName()),
                                        TSLProxy.trans("View"), TSLProxy.trans("Exit"), null);
                    } else if (method == METHOD_HEADER_ENRICHMENT) {
                        Configs.SetDomain(result.optString("domain"));
                        // The login request is sent before the country is saved; if the URL is
                        // empty the error dialog shows, yet the country and statistics steps below
                        // still run.
                        startHeaderEnrichment(result.getString("url"));
                        // Falls back to 65 when defaultCountryCode is absent or empty; for example
                        // "44" yields 44.
                        int countryCode = 65;
                        String cc = result.optString("defaultCountryCode");
                        if (cc != null && cc.length() > 0) {
                            countryCode = Integer.parseInt(cc);
                        }
                        Configs.SavePhoneNumber(result.optString("defaultCountryId"), countryCode, null);
                        StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(12001).putParam("country", result.optString("defaultCountryId")));

                        (new KTask(this, MSG_ON_GET_ID_LIST)).PostToBG(null);
                    } else if (method == METHOD_MO) {
                        Configs.SetDomain(result.optString("domain"));
                        int countryCode = 65;
                        String cc = result.optString("defaultCountryCode");
                        if (cc != null && cc.length() > 0) {
                            countryCode = Integer.parseInt(cc);
                        }
                        Configs.SavePhoneNumber(result.optString("defaultCountryId"), countryCode, null);

                        // getString and getInt throw JSONException when sessionId, shortCode,
                        // SMSformat, pullInterval or pullTime is missing, so the failure path runs
                        // and the authenticating screen is not started.
                        Intent it = new Intent(CoreApp.getInst(), AuthenciatingActivity.class);
                        it.putExtra("EXT_SESSION_ID", result.getString("sessionId"));
                        it.putExtra("EXT_TO_NUMBER", result.getString("shortCode"));
                        it.putExtra("EXT_SMS_FORMATTER", result.getString("SMSformat"));
                        it.putExtra("EXT_PULL_INTERVAL", result.getInt("pullInterval"));
                        it.putExtra("EXT_MAX_PULL_TIMES", result.getInt("pullTime"));
                        startActivity(it);
                        StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(12001).putParam("country", result.optString("defaultCountryId")));
                        (new KTask(this, MSG_ON_GET_ID_LIST)).PostToBG(null);
                        this.finish();
                    } else if (method == METHOD_MT) {
                        Configs.SetDomain(result.optString("domain"));
                        // Only a value of exactly 1 enables the call option; absent or any other
                        // number disables it.
                        boolean callOptionAvailable = result.optInt("callOptionAvailable", 0) == 1;
                        SharedPreferencesFactory.setCallOptionAvailable(this, callOptionAvailable);

                        JSONArray countryList = result.optJSONArray("countryList");
                        CountryInfo[] countries = null;
                        ArrayList<CountryInfo> list = new ArrayList<CountryInfo>();
                        // Stays -1 unless a country matches; with defaultIndex 2 and five entries
                        // the third entry's code is used, while an out-of-range index leaves -1.
                        int defaultCountry = -1;
                        if (countryList != null && countryList.length() > 0) {
                            int defaultIndex = result.optInt("defaultIndex", -1);
                            int countLength = countryList.length();

                            for (int i = 0; i < countLength; i++) {
                                CountryInfo c = new CountryInfo(countryList.getJSONObject(i));
                                list.add(c);
                                if (defaultIndex == i) {
                                    defaultCountry = c.getCountryCode();
                                }
                            }
                        } else {
                            // Without a country list the code comes from defaultCountryCode, and
                            // the array passed to startMT is empty rather than null.
                            String cc = result.optString("defaultCountryCode");
                            if (cc != null && cc.length() > 0) {
                                defaultCountry = Integer.parseInt(cc);
                            }
                        }
                        StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(12001).putParam("country", result.optString("defaultCountryId")));
                        (new KTask(this, MSG_ON_GET_ID_LIST)).PostToBG(null);
                        countries = list.toArray(new CountryInfo[list.size()]);

                        startMT(defaultCountry, countries);
                    } else {
                        // Unknown methods show the server's "Msg" text if present, else a
                        // translated fallback; the dialog's button exits the app.
                        this.showErrorDialog(result.optString("Msg", TSLProxy.trans("Something went wrong. Please try again.")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    (new KTask(this, MSG_ON_HTTP_FAILED)).PostToUI(null, 0, aTaskId);
                }
            } else if (aTaskId == this.fReqId_HeaderLogin) {
                // The header-login reply also dismisses the dialog that startHeaderEnrichment
                // showed.
                releasePgDialog();

                try {
                    JSONObject result = new JSONObject(Util.FromUTF8((byte[]) aToken));
                    if (Configs.IsDebug()) {
                        MoLog.i(TAG, "Header Enrichment login result = " + result.toString());
                    }
                    // Missing userId, pwd or token makes onAuth throw, and the catch below
                    // restarts the whole flow with getLoginMethod.
                    onAuth(result);
                    final int mustFillProfileData = result.optInt("isUnsetProfile", 0);
                    // A non-zero isUnsetProfile sends the user to profile setup with auto-login
                    // off and broadcasts the close action that other reg and auth screens listen
                    // for.
                    if (mustFillProfileData != 0) {
                        Configs.SetAutoLoginEnabled(false);
                        startActivity(new Intent(CoreApp.getInst(), EditProfileInitializeActivity.class));
                        WelcomeActivity.this.finish();

                        CoreApp.BroadcastCloseRegAndAuth();
                    } else {
                        // A new dialog waits for the login outcome, which arrives as
                        // ID_ON_LOGIN_SUCCESS or ID_ON_DISCONNECT and releases it in handlerTask.
                        fPgDialog = ProgressDialog.show(this, "", TSLProxy.trans("Logging in..."), true, false);
                        CoreApp.getInst().Login();
                        SharedPreferencesFactory.setHasSetNameGender(this, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.releasePgDialog();
                    this.getLoginMethod();
                }
            }
        } else if (aMsgId == MSG_ON_HTTP_FAILED) {
            // A failed registration-method request shows the exit dialog; a failure with any other
            // id, such as the header login, retries from the start.
            releasePgDialog();

            if (aTaskId == this.fReqId_GetRegMethod) {
                this.showErrorDialog(TSLProxy.trans("Something went wrong. Please try again."));
                StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(12002).putParam("country", Configs.GetPreferedCountryName()));
            } else {
                this.getLoginMethod();
            }
        } else if (aMsgId == MSG_GET_LOGIN_METHOD) {
            // Skips the request when a progress dialog already shows, so overlapping triggers do
            // not send two requests.
            if (fPgDialog == null) {
                getLoginMethod();
            }
        } else if (aMsgId == MSG_VIEW_OPERATORS) {
            StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(12004).putParam("country", Configs.GetPreferedCountryName()));
            Intent it = new Intent(this, SupportedOperatorsListActivity.class);
            // The token is the operator array handed to ConfirmDialog in the method-0 branch.
            it.putExtra("EXT_SUPPORTED_OPERATORS", (String[])aToken);
            startActivity(it);
        } else if (aMsgId == MSG_EXIT) {
            StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(12003).putParam("country", Configs.GetPreferedCountryName()));
            this.ExitApp();
        } else if (aMsgId == MSG_ON_GET_ID_LIST) {
            if (mNeedGet) {
                // Only the first MSG_ON_GET_ID_LIST changes state; later ones leave mNeedGet
                // false.
                mNeedGet = false;
            }
        }
    }

    /**
     * Safe to call repeatedly; the field is nulled so the fPgDialog == null check works as a busy
     * flag.
     */
    private void releasePgDialog() {
        if (fPgDialog != null) {
            fPgDialog.dismiss();
            fPgDialog = null;
        }
    }

    /**
     * The alert's button ends the whole process through ExitApp, so every error shown here is
     * terminal.
     */
    private void showErrorDialog(String aErrMsg) {
        CoreApp.ShowAlert(this, null, aErrMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WelcomeActivity.this.ExitApp();
                    }
                }, null);
    }

    /**
     * finish() is called first, then System.exit(0) terminates the process, including any pending
     * requests.
     */
    private void ExitApp() {
        this.finish();
        System.exit(0);
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> arr = new ArrayList<Integer>();
        arr.add(Integer.valueOf(EventType.ID_ON_LOGIN_SUCCESS));  // login succeeded
        arr.add(Integer.valueOf(EventType.ID_ON_DISCONNECT));  // disconnect
        arr.add(Integer.valueOf(EventType.ID_ON_UPDATE_VERSION)); // update version notice
        return arr;
    }

    @Override
    public void onNotify(Object aContext, int aEventID, Object... aArgs) {
        switch (aEventID) {
            case EventType.ID_ON_LOGIN_SUCCESS:
                (new KTask(this, MSG_ON_LOGIN_SUCCEDED)).PostToUI(null);
                break;
            case EventType.ID_ON_DISCONNECT:
                (new KTask(this, MSG_ON_DISCONNECT)).PostToUI(aArgs[0]);
                break;
            case EventType.ID_ON_UPDATE_VERSION:
                (new KTask(this, MSG_ON_UPDATE_VERSION)).PostToUI(null);
                break;
        }
    }

    /**
     * Stores the credentials and token from an authentication reply, clears the verify session id,
     * records the current IMSI and the hide-name and hide-email settings, then requests profile
     * settings and reports authentication to LoginLogicManager; the three getX reads throw before
     * anything is stored if a field is missing.
     */
    protected static void onAuth(JSONObject result) throws JSONException {
        final int userId = result.getInt("userId");
        final String password = result.getString("pwd");
        final String token = result.getString("token");
        final int hideName = result.optInt("hideName", 0);
        final int hideEmail = result.optInt("hideEmail", 0);
        
        Configs.SetUserPsw(userId, password);
        HttpTokenManager.getIns().setTokenByRegister(token);
        Configs.SetVerifySessionId("");
        Configs.SetLastIMSI(CellProxy.i().getIMSI());
        SharedPreferencesFactory.setHideNameConfig(CoreApp.getInst(), hideName);
        SharedPreferencesFactory.setHideEmailConfig(CoreApp.getInst(), hideEmail);
        
        ProfileGetSettingsRequest.doSettingGet();
        LoginLogicManager.getInstance().OnAuthenticated(true);
    }
}
