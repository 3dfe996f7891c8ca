/*
 * Asks whether address book friends should be auto-added, with a switch that starts on. Pressing
 * Next with the switch on sets RESULT_OK and stores the allow-access preference. With it off, no
 * result is set and that preference is left as it was. In both cases the have-set flag is recorded
 * and the screen finishes. Back presses are swallowed, so the shown code leaves only through Next.
 */
package fentario.mchatcore.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.widget.CheckBoxExpend;
import fentario.mchatcore.ui.widget.MoSwitchExpend;
import fentario.mchatcore.util.TSLProxy;

/**
*@Desc: Sync Phone Contacts Activity
 */
public class SyncPhoneContactsActivity extends BaseActivity implements View.OnClickListener, CheckBoxExpend.OnCheckedChangeExpendListener {
    public static final int REQUEST_CODE_SYNC_PHONE_CONTACTS = 7682;

    private MoSwitchExpend mMoSwitchExpend = null;
    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // The layout is chosen by the RTL setting.
        setContentView(Configs.IsRTL()? R.layout.pg_sync_phone_contacts_rtl : R.layout.pg_sync_phone_contacts);
        ((TextView)findViewById(R.id.title_tip)).setText(TSLProxy.trans("Find your friends on Shabik!"));
        mMoSwitchExpend = (MoSwitchExpend) findViewById(R.id.mo_switch_expend_auto_add_friends);
        mMoSwitchExpend.setTitle(TSLProxy.trans("Auto add friends"));
        mMoSwitchExpend.setContent(TSLProxy.trans("Once swiched on, you address book friends will be auto-added when they join Shabik."));

        // The switch starts checked, so pressing Next without touching it opts in.
        mMoSwitchExpend.setChecked(true);
        // switch labels
        mMoSwitchExpend.setMoSwitchTextLeft(TSLProxy.trans("On"));
        mMoSwitchExpend.setMoSwitchTextRight(TSLProxy.trans("Off"));

        ((Button)findViewById(R.id.next_button)).setText(TSLProxy.trans("Next"));
        findViewById(R.id.next_button).setOnClickListener(this);
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Access Phone Contacts");
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.next_button) {
            if(mMoSwitchExpend.isChecked()){
                setResult(RESULT_OK);
                SharedPreferencesFactory.setAllowAccessContacts(this, true);
            }
            // The have-set flag is written only when it currently reads false; the default passed
            // is false.
            if(!SharedPreferencesFactory.getHaveSetAllowAccessContacts(this, false)){
                SharedPreferencesFactory.setHaveSetAllowAccessContacts(this, true);
            }
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CheckBoxExpend view, boolean isChecked) {}

    // Back key is swallowed; every other key is reported as not handled
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
