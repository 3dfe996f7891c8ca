/*
 * Collects a phone number and its country for sign-up, asks the server to send a verification
 * code, and on success hands off to VerifySmsCodeActivity. onCreateCustom builds the country list
 * from the intent or a built-in set, picks a starting country, and pre-fills the number. The Next
 * button or the keyboard's next action validates the digits, asks for confirmation, then sends an
 * AccountRequestVcodeRequest. That request's callbacks post results through KTask to handlerTask
 * on the UI thread. fCountries and fSelectedCntIdx are shared by every step and are replaced when
 * SelectCountryActivity returns a choice.
 */
package fentario.mchatcore.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.logic.country.CountryManager;
import fentario.mchatcore.logic.login.LoginVerifyDataEngine;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.QualityStatisticsFactory;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.CountryInfo;
import fentario.mchatcore.model.statistics.BaseQualityObject;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.AccountRequestVcodeRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.ui.widget.ClearableEditText;
import fentario.mchatcore.util.CellProxy;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, KTask result handler and editor-action listener, so the
 * buttons, the background request results and the keyboard all end up in methods of this class.
 */
public class RegByPhoneNumActivity extends BaseActivity implements View.OnClickListener, ITaskHandler, TextView.OnEditorActionListener {

    /**
     * The same key carries two kinds of value: an int country code read in onCreateCustom, and a
     * CountryInfo parcelable sent to and returned from SelectCountryActivity and sent to
     * VerifySmsCodeActivity.
     */
    public final static String EXT_SELECTED_COUNTRY_CODE = "EXT_SELECTED_COUNTRY_CODE";

    /**
     * Key for the 0/1 int taken from the call-option shared preference, forwarded to
     * VerifySmsCodeActivity.
     */
    public final static String EXT_IS_CALL_OPTION_AVAILABLE = "EXT_IS_CALL_OPTION_AVAILABLE";

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int                 SELECT_COUNTRY                  = 0x2002;

    /**
     * What-codes posted through KTask and dispatched in handlerTask; the two registration codes
     * carry the session id or the response code as the task object.
     */
    private final static int                MSG_ON_REG_BY_PHONENUMBER_SUCCESS = 0x2000;
    private final static int                MSG_ON_REG_BY_PHONENUMBER_FAILED = 0x2001;
    private final static int                MSG_ON_NETWORK_OFFLINE          = 0x2003;
    private final static int                MSG_ON_NETWORK_CONNECTED        = 0x2004;

    /**
     * Shown by sendPhoneNumber while the request runs; released by releasePgDialog when either
     * result arrives.
     */
    private ProgressDialog        				mPgDialog                   = null;

    private TextView                        countryCodeTextView             = null;
    private Button                          regNextBtn                      = null;
    private ClearableEditText               phoneNumberEdit                 = null;
    /**
     * Created lazily on the first offline message and then reused, so only one network error
     * dialog exists per activity.
     */
    private NetWorkErrorDialog              mNetWorkDialog                  = null;
    private IntentFilter                    mfilter                         = new IntentFilter();

    /**
     * Action bar title returned by getMainTitle; it becomes "+<country code> <input>" while the
     * field has text.
     */
    private String                          fTitle                          = "";
    private CountryInfo[]                   fCountries                      = null;
    /**
     * Index into fCountries of the chosen country; -1 until onCreateCustom resolves it, after
     * which it falls back to 0 if no rule matched.
     */
    private int                             fSelectedCntIdx                 = -1;
    /**
     * Stored as 0 or 1 rather than a boolean because it is passed on as an int extra.
     */
    private int                             mIsCallOptionAvaiable                  = 0;

    /**
     * Picks the country whose id equals the default locale's country; returns -1 if none match.
     */
    class SystemCountryCode implements IPreferCountrySelector{
        public SystemCountryCode(){
        }

        @Override
        public int getPreferedCountryInfoIdx() {
            String country = Locale.getDefault().getCountry();
            for (int i = 0; i < fCountries.length; i++) {
                if (fCountries[i].getCountryId().equals(country)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Maps the SIM's MCC to a country id through two parallel resource arrays, then finds that id
     * in fCountries.
     */
    class SimcardMccCountryCode implements IPreferCountrySelector{
        /**
         * fMCCs[i] and fMCCNames[i] describe the same entry, so both arrays must have the same
         * order and length.
         */
        private String[] fMCCs;
        private String[] fMCCNames;

        public SimcardMccCountryCode(String[] mccs, String[] mccNames){
            fMCCs = mccs;
            fMCCNames = mccNames;
        }

        @Override
        public int getPreferedCountryInfoIdx() {
            String country = "";

            String simMcc = Util.getMCC();

            if (!Util.isNullOrEmpty(simMcc)) {
                // Prefix match in array order with the first hit winning; for example an entry
                // "12" matches a SIM MCC of "123", so shorter entries placed earlier shadow longer
                // ones.
                for (int i = 0; i < fMCCs.length; i++) {
                    String mcs = fMCCs[i];
                    if (simMcc.startsWith(mcs)) {
                        country = fMCCNames[i];
                        break;
                    }
                }
            }

            //not found
            if(Util.isNullOrEmpty(country)){
                return -1;
            }
            for(int cIdx = 0; cIdx < fCountries.length; cIdx++){
                if(fCountries[cIdx].getCountryId().equals(country)){
                    return cIdx;
                }
            }
            return -1;
        }

    }

    /**
     * Uses the country id stored in Configs; a null or empty stored value yields -1.
     */
    class PreferCountryCode implements IPreferCountrySelector{
        public PreferCountryCode(){
        }

        @Override
        public int getPreferedCountryInfoIdx() {
            String country = Configs.GetPreferedCountryName();
            if(country != null && country.length() > 0){
                for (int i = 0; i < fCountries.length; i++) {
                    if (country.equals(fCountries[i].getCountryId())) {
                        return i;
                    }
                }
            }

            return -1;
        }
    }

    interface IPreferCountrySelector{
         int getPreferedCountryInfoIdx();
    }

    /**
     * Finishes this screen when the close-registration broadcast arrives; registered in
     * onCreateCustom and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("fentario.mchatcore.CoreApp.close_reg_and_auth")) {
                    finish();
                }
            }
        };


    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        FileUtil.writeLog(CacheLog.getNavigationLogFile(), "goto RegByPhoneNumActivity this.getIntent().getFlags() = "+this.getIntent().getFlags()+"; this.getTaskId() = "+this.getTaskId());
        setContentView(R.layout.reg_byphonenumber);

        {
            // For SDK levels above 9, permits every operation on this thread under StrictMode,
            // including disk and network access on the main thread.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        }

        getSupportActionBar().setDisplayShowHomeEnabled(false);

        fTitle = TSLProxy.trans("Phone Number");

        {
            TextView regLabelHint = (TextView) findViewById(R.id.regLabelHint);
            regLabelHint.setText(TSLProxy.trans("Select your Country and enter your Phone Number"));
        }

        {
            countryCodeTextView = (TextView) findViewById(R.id.regCountryCode);
            countryCodeTextView.setOnClickListener(this);
        }

        {
            regNextBtn = (Button) findViewById(R.id.regButtonNext);
            regNextBtn.setText(TSLProxy.trans("Next"));
            regNextBtn.setOnClickListener(this);
        }

        {
            phoneNumberEdit = (ClearableEditText) findViewById(R.id.regInputNumber);
            phoneNumberEdit.setHint(TSLProxy.trans("Phone Number"));
            // Puts the cursor at the end of any text already in the field.
            phoneNumberEdit.setSelection(phoneNumberEdit.getText().toString().length());
            // Together with the listener, makes the keyboard's next key run the same path as the
            // Next button through onEditorAction.
            phoneNumberEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            phoneNumberEdit.setOnEditorActionListener(this);

            if (Configs.IsRTL()) {
                phoneNumberEdit.setGravity(Gravity.RIGHT);
            } else {
                phoneNumberEdit.setGravity(Gravity.LEFT);

            }

            // Keeps the Next button, the title and the length limit in step with the field; it
            // reads fSelectedCntIdx, which is resolved before any setText below triggers it.
            phoneNumberEdit.addTextChangedListener(new EmotionTextWatcher(phoneNumberEdit) {

                @Override
                public void beforeTextChanged1(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged1(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged1(Editable arg0) {
                    String input = arg0.toString();
                    if (input.length() > 0) {
                        regNextBtn.setEnabled(true);
                        fTitle = "+" + fCountries[fSelectedCntIdx].getCountryCode() + " " + input;

                        // A leading zero is a trunk prefix that onClick strips, so it gets one
                        // extra character: with a max MSISDN length of 10, "0" plus 10 digits (11
                        // characters) is allowed.
                        if (input.startsWith("0")) {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(fCountries[fSelectedCntIdx].getMaxMsisdnLength() + 1);
                            phoneNumberEdit.setFilters(FilterArray);
                        } else {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(fCountries[fSelectedCntIdx].getMaxMsisdnLength());
                            phoneNumberEdit.setFilters(FilterArray);
                        }

                    } else {
                        regNextBtn.setEnabled(false);
                        fTitle = TSLProxy.trans("Phone Number");
                    }
                    UpdateActionBar();
                }
            });
            // The watcher only runs on a change, so an empty field at start must disable the
            // button here.
            if (phoneNumberEdit.getText().length() == 0) {
                regNextBtn.setEnabled(false);
            }
        }


        Intent intent = getIntent();

        // Read with a default of false, so the flag is 0 when the preference was never set.
        mIsCallOptionAvaiable = (SharedPreferencesFactory.getCallOptionAvailable(this, false) ? 1 : 0);

        // Arrays.copyOf with CountryInfo[].class converts the Parcelable[] the intent returns into
        // a typed array.
        Parcelable[] list = intent.getParcelableArrayExtra("EXT_COUNTRY_LIST");
        if(list != null){
            fCountries = Arrays.copyOf(list, list.length, CountryInfo[].class);
        }

        Resources res = getResources();



        // Falls back to the built-in country list when the intent supplied none or an empty list.
        if (fCountries == null || (fCountries != null && fCountries.length == 0)) {
            fCountries = CountryManager.getBuildingCountries();
        }


        // An explicit country code from the caller takes priority; -1 means none was supplied.
        int selectedCountryCode = intent.getIntExtra(EXT_SELECTED_COUNTRY_CODE, -1);

        for (int cIdx = 0; cIdx < fCountries.length; cIdx++) {
            if (selectedCountryCode == fCountries[cIdx].getCountryCode()) {
                fSelectedCntIdx = cIdx;
                break;
            }
        }

        if(fSelectedCntIdx <0 ){
            // Fallback order is SIM MCC, then the saved preference, then the system locale; the
            // first selector returning an in-range index wins.
            IPreferCountrySelector[] selectors = new IPreferCountrySelector[]{
                    new SimcardMccCountryCode(res.getStringArray(R.array.mobile_country_codes),res.getStringArray(R.array.mobile_country_code_names)),
                    new PreferCountryCode(),
                    new SystemCountryCode(),};

            for(IPreferCountrySelector selector : selectors){
                int idx = selector.getPreferedCountryInfoIdx();
                if(idx > -1 && idx<fCountries.length && fSelectedCntIdx < 0 ){
                    fSelectedCntIdx = idx;
                    break;
                }
            }
        }

        // If no rule matched, the first country in the list is used.
        if(fSelectedCntIdx < 0 ){
            fSelectedCntIdx = 0;
        }

        // Shows the country label and applies its length limit before any number is put into the
        // field.
        onSelectedCountryInfoChanged();

        mfilter.addAction("fentario.mchatcore.CoreApp.close_reg_and_auth");
        // Registration is wrapped so a failure is only logged and the screen still opens;
        // onDestroy unregisters under the same guard.
        try {
            registerReceiver(mReceiver, mfilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A saved number wins and also reselects the saved country; otherwise the SIM's number is
        // tried and normalised against the current country.
        String phoneNumber = Configs.getPhoneNumber();
        if (Util.isNullOrEmpty(phoneNumber)) {
            phoneNumber = CellProxy.i().getPhoneNumber();
            if (!Util.isNullOrEmpty(phoneNumber)) {
                String countryStr = "+" + fCountries[fSelectedCntIdx].getCountryCode();
                if (phoneNumber.startsWith(countryStr)) {// number carries the "+<country code>" prefix: drop it
                    phoneNumber = phoneNumber.substring(countryStr.length());
                } else {
                    // otherwise strip all leading zeros
                    while (phoneNumber.startsWith("0")) {
                        phoneNumber = phoneNumber.substring(1);
                    }
                }
            }
        } else {
            // A missing or unmatched saved country leaves the current selection in place.
            IPreferCountrySelector s = new PreferCountryCode();
            int idx = s.getPreferedCountryInfoIdx();
            if (idx >= 0) {
                fSelectedCntIdx = idx;
            }
            onSelectedCountryInfoChanged();
        }
        // Setting text fires the watcher, which updates the title, the Next button and the length
        // filter.
        if (!Util.isNullOrEmpty(phoneNumber)) {
            phoneNumberEdit.setText(phoneNumber);
            phoneNumberEdit.setSelection(phoneNumberEdit.getText().length());
        }


        ((TextView) findViewById(R.id.terms_privacy_info_textview)).setText(TSLProxy.trans("Continuing means you've read and agree to "));
        TextView termsTxv = (TextView) findViewById(R.id.terms_privacy_textview);
        termsTxv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsTxv.setText(TSLProxy.trans("Terms & Privacy"));
        termsTxv.setOnClickListener(this);

        // Keeps the soft keyboard open so the number can be typed right away; onStart sets this
        // again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onStart() {
        // Shows or dismisses the network error dialog to match the current connectivity; the work
        // is posted through KTask so it runs later on the UI thread.
        if (!NetworkStateManager.isConnected()) {
           	onNetworkOffline();
        } else {
        	new KTask(this, MSG_ON_NETWORK_CONNECTED).PostToUI(null);
        }
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        
        super.onStart();
    }
    
    @Override
    protected void onStop() {
    	// Dismissing here keeps the dialog from staying attached while the activity is not
    	// visible.
    	if (mNetWorkDialog != null) {
    		mNetWorkDialog.dismiss();
    	}
    	
    	super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Posts the connected message so handlerTask dismisses any network error dialog.
     */
    @Override
    protected void onNetworkResume() {
    	new KTask(this, MSG_ON_NETWORK_CONNECTED).PostToUI(null);
    }
    
    @Override
    protected boolean onDisconnect(int disconnectType) {
        // bit 8 marks a network disconnect
        if ((disconnectType & 8) == 8) {    
        	onNetworkOffline();
        }
        return super.onDisconnect(disconnectType);
    }
    
    private void onNetworkOffline() {
    	new KTask(this, MSG_ON_NETWORK_OFFLINE).PostToUI(null);
    }
    
    @Override
    protected String getMainTitle() {
        return fTitle;
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }
    
    @Override
    public void onClick(View v) {
        // Strips one leading zero, then lets the selected country's judgePhoneNumber decide
        // validity before the confirm dialog; for example "07700900" is checked as "7700900".
        if (v.getId() == R.id.regButtonNext) {
            StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_LOGIN_PHONE_NUMBER_CHECK));
            String phoneNumber;
            if(phoneNumberEdit.getText().toString().startsWith("0")){
                phoneNumber = phoneNumberEdit.getText().toString().substring(1);
            }else{
                phoneNumber = phoneNumberEdit.getText().toString();
            }
            if (fCountries[fSelectedCntIdx].judgePhoneNumber(phoneNumber)) {

                startReg(fCountries[fSelectedCntIdx].getCountryCode(), phoneNumber);
            } else {
                CoreApp.ShowAlert(this, null, TSLProxy.trans("Please enter a valid phone number"), null, null);
            }

        }
        else if (v.getId() == R.id.regCountryCode) {
            // Sends the whole list and the current CountryInfo so the picker can highlight it; the
            // reply arrives in onActivityResult.
            Intent intent = new Intent(this, SelectCountryActivity.class);
            intent.putExtra("EXT_COUNTRY_LIST", fCountries);
            intent.putExtra(EXT_SELECTED_COUNTRY_CODE, fCountries[fSelectedCntIdx]);
            startActivityForResult(intent, SELECT_COUNTRY);
        }else if(v.getId() == R.id.terms_privacy_textview){
        	Uri uri = Uri.parse("http://vendor.example/terms_of_services.html");
        	// Opens the terms page in whatever app handles ACTION_VIEW for that URI.
        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(intent);
        }
    }

    /**
     * The daily limit check runs before the confirm dialog, so a blocked user never sees it; only
     * the positive button goes on to sendPhoneNumber, and both buttons log a statistics event.
     */
    private void startReg(int countryCode, final String fPhoneNumberWithoutCCode) {
        if(LoginVerifyDataEngine.getInstance().isMaxTimeRegister(this)){
            StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_LOGIN_PHONE_NUMBER_EXCEED));
            CoreApp.ShowAlert(this, "", TSLProxy.trans("Daily registration limit exceeded."), null, null);
            return ;
        }
        // The confirmation text shows the number as "+<code> <number>", for example "+44 7700900",
        // after the leading zero was dropped.
        String msg = String.format(TSLProxy.trans("We will be authorising the phone number: %s"), "+" + countryCode + " " + fPhoneNumberWithoutCCode);
        CoreApp.ShowAlert(this, null, msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_LOGIN_PHONE_NUMBER_CONFIRM));
                sendPhoneNumber(fPhoneNumberWithoutCCode);

            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_LOGIN_PHONE_NUMBER_CANCEL));

            }
        });
    }

    /**
     * Guards the index so an out-of-range value changes nothing; when valid, it refreshes the
     * country label and resets the length limit to the country's maximum.
     */
    private void onSelectedCountryInfoChanged() {
        if (fSelectedCntIdx > -1 && fSelectedCntIdx < fCountries.length) {
            CountryInfo countryInfo = fCountries[fSelectedCntIdx];
            countryCodeTextView.setText(countryInfo.getCountryId() + " +" + countryInfo.getCountryCode());
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(countryInfo.getMaxMsisdnLength());
            phoneNumberEdit.setFilters(FilterArray);
        }
    }

    /**
     * Starts the asynchronous request, then shows a non-cancelable progress dialog and saves the
     * country and number in Configs; the dialog is released in handlerTask when either result is
     * posted.
     */
    private void sendPhoneNumber(String phoneNumber) {
        final int countryCode = fCountries[fSelectedCntIdx].getCountryCode();
        RegisterByPhone(String.valueOf(countryCode), phoneNumber,false);

        mPgDialog = ProgressDialog.show(this, "", TSLProxy.trans("Processing..."), true, false);
        Configs.SavePhoneNumber(fCountries[fSelectedCntIdx].getCountryId(), countryCode, phoneNumber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the list and the selection unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case SELECT_COUNTRY:
            {

            Parcelable[] list = data.getParcelableArrayExtra("EXT_COUNTRY_LIST");

            if(list != null){
                fCountries = Arrays.copyOf(list, list.length, CountryInfo[].class);
            }
            if (fCountries == null || (fCountries != null && fCountries.length == 0)) {
                fCountries = CountryManager.getBuildingCountries();
            }
            // The picker returns a CountryInfo parcelable; it is matched by both code and name
            // because several countries can share one code.
            CountryInfo selectCountryInfo = (CountryInfo) data.getParcelableExtra(EXT_SELECTED_COUNTRY_CODE);

            // If no entry matches, the previous index is kept; the fallback to 0 below applies
            // only while the index is still negative.
            for (int cIdx = 0; cIdx < fCountries.length; cIdx++) {
                if (selectCountryInfo.getCountryCode() == fCountries[cIdx].getCountryCode()
                        && selectCountryInfo.getCountryName().equals(fCountries[cIdx].getCountryName())) {
                    fSelectedCntIdx = cIdx;
                    break;
                }
            }

            if(fSelectedCntIdx < 0 ){
                fSelectedCntIdx = 0;
            }
            onSelectedCountryInfoChanged();

            //update phone number edit
            phoneNumberEdit.setText("");
                StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_LOGIN_PHONE_NUMBER_COUNTRY_CODE).putParam("country_code", fCountries[fSelectedCntIdx].getCountryCode()));

        }
        }
    }

    /**
     * The callbacks may run off the UI thread, so each one only posts a KTask and handlerTask does
     * the UI work.
     */
    protected void RegisterByPhone(String countryCode, String phoneNumber, boolean isSkipMode) {
        new AccountRequestVcodeRequest(new IRequestHandler(){

            @Override
            public void onSucceeded(int requestType, int status, Object object, AARequestWrapper http) {
                // The success payload is cast to byte[], so the request must deliver the raw
                // response body.
                byte[] data = (byte[]) object;
                String sessionId = parseRegResult(data);
                new KTask(RegByPhoneNumActivity.this, MSG_ON_REG_BY_PHONENUMBER_SUCCESS).PostToUI(sessionId);
            }

            @Override
            public void onFailed(int requestType,int status, int responseCode, AARequestWrapper http) {
                MoLog.i("REG error ", "responseCode = " + responseCode);
                new KTask(RegByPhoneNumActivity.this, MSG_ON_REG_BY_PHONENUMBER_FAILED).PostToUI(Integer.valueOf(responseCode));
            }
            
        }, countryCode, phoneNumber, isSkipMode).send();
    }

    /**
     * Parses the UTF-8 JSON body and stores the verify session id, the SMS format prefix and the
     * code length in Configs; a missing vCodeLength keeps the current length. It returns null when
     * the data is null, JSON parsing fails, or sessionId is absent.
     */
    protected static String parseRegResult(byte[] data) {
        String sessionId = null;
        if (data != null) {
            try {
                JSONObject info = new JSONObject(Util.FromUTF8(data));
                sessionId = info.optString("sessionId", null);
                // Stored even when null, so a reply without a session id also clears the saved
                // value.
                Configs.SetVerifySessionId(sessionId);
                Configs.SetSmsVerifyPrefix(info.optString("SMSFormat", null));
                Configs.setSmsVerifyCodeLength(info.optInt("vCodeLength", Configs.getSmsVerifyCodeLength()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return sessionId;
    }

    /**
     * Nulling the field makes a second call a no-op.
     */
    private void releasePgDialog() {
        if (mPgDialog != null) {
            mPgDialog.dismiss();
            mPgDialog = null;
        }
    }

    @Override
    public void handlerTask(int what, int arg1, int arg2, Object object) {
        switch (what) {
        case MSG_ON_REG_BY_PHONENUMBER_SUCCESS:
            releasePgDialog();
            String sessionId = (String) object;
            // A request can succeed at the HTTP level yet carry no session id; that case shows an
            // error note instead of moving on.
            if (sessionId != null && sessionId.length() != 0) {
                startVerifyActivity();
            } else {
                CoreApp.ShowNote(TSLProxy.trans("Oops! Error happened, please check your number and try again later."));
            }
            break;
        case MSG_ON_REG_BY_PHONENUMBER_FAILED:
            int responseCode = (Integer) object;
            releasePgDialog();
            // 815 and 813 get their own messages; every other failure code, including transport
            // errors, shows the no-connection note.
            if(responseCode == 815){
                CoreApp.ShowNote(TSLProxy.trans("Daily registration limit exceeded"));
            }else if(responseCode == 813){
                CoreApp.ShowNote(TSLProxy.trans("Please check your number and try again"));
            }else{
                CoreApp.ShowNote(TSLProxy.trans("No Internet connection"));
            }
            break;
        case MSG_ON_NETWORK_OFFLINE:
        	// An existing dialog is dismissed before show so repeated offline messages reuse one
        	// dialog.
        	if (mNetWorkDialog == null) {
    			mNetWorkDialog = new NetWorkErrorDialog(this);
    		} else {
    			mNetWorkDialog.dismiss();
    		}
    		
    		mNetWorkDialog.show();
        	break;
        case MSG_ON_NETWORK_CONNECTED:
        	if (mNetWorkDialog != null) {
    			mNetWorkDialog.dismiss();
    		}
        	break;
        }
    }
    
    /**
     * Rebuilds the number from the field instead of the value that was sent, again dropping one
     * leading zero.
     */
    private void startVerifyActivity()
    {

        String input = phoneNumberEdit.getText().toString();

        String phoneNumberWithoutCountryCode;

        if(input.startsWith("0")){
            phoneNumberWithoutCountryCode = phoneNumberEdit.getText().toString().substring(1);
        }else{
            phoneNumberWithoutCountryCode = phoneNumberEdit.getText().toString();
        }


        // No plus sign or separator: country code 44 and "7700900" give "447700900", which is the
        // key for the verify record and the quality statistics.
        String fullPhoneNumber = fCountries[fSelectedCntIdx].getCountryCode() + phoneNumberWithoutCountryCode;

        LoginVerifyDataEngine.getInstance().addDataNode(this,
                fullPhoneNumber);

        BaseQualityObject qualityObj = QualityStatisticsFactory.getIns().startAQualityObject(
                fullPhoneNumber,
                4);
        if(qualityObj != null){
            qualityObj.putParam("phoneNumber", fullPhoneNumber);
        }


        Intent intent = new Intent(CoreApp.getInst(), VerifySmsCodeActivity.class);
        intent.putExtra("EXT_COUNTRY_LIST", fCountries);
        intent.putExtra(EXT_IS_CALL_OPTION_AVAILABLE, mIsCallOptionAvaiable);
        intent.putExtra(EXT_SELECTED_COUNTRY_CODE, fCountries[fSelectedCntIdx]);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the verify screen does
        // not return here.
        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers the Enter key on hardware keyboards. Calling onClick directly skips the
        // button's enabled state, so judgePhoneNumber alone decides for empty input.
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_NULL) {
            onClick(regNextBtn);
        }
        // Returning false lets the default editor action handling run as well.
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home launcher instead of finishing, so the registration
        // screen stays in its task; other keys return false without reaching super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Util.switchToHomeLauncher(this);
            return true;
        }
        return false;
    }
}
