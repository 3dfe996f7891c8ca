/*
 * Menu screen with four ways to add contacts inside the BaseActivity frame: onCreateCustom
 * inflates the left-to-right or right-to-left layout, sets translated labels and routes clicks on
 * four rows to onClick, which opens the matching activity and, for PIN, Friend Radar and Invite,
 * logs a statistics event.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.TSLProxy;

public class AddContactsActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // The right-to-left layout is chosen when Configs.IsRTL() is true; both must contain the
        // ids looked up below.
        setContentView(Configs.IsRTL() ? R.layout.pg_addcontacts_rtl : R.layout.pg_addcontacts);
        
        ((TextView) findViewById(R.id.sp_pg_addcontacts_phone_number_text)).setText(TSLProxy.trans("Add by Phone Number"));
        ((TextView) findViewById(R.id.sp_pg_addcontacts_pin_text)).setText(TSLProxy.trans("Add by PIN"));
        ((TextView) findViewById(R.id.pg_social_invite_people_text)).setText(TSLProxy.trans("Invite"));
        ((TextView) findViewById(R.id.sp_pg_addcontacts_radar_text)).setText(TSLProxy.trans("Friend Radar"));
        // Each of the four rows sends its clicks to onClick, which matches on the view id.
        findViewById(R.id.sp_pg_addcontacts_phone_number).setOnClickListener(this);
        findViewById(R.id.sp_pg_addcontacts_pin).setOnClickListener(this);
        findViewById(R.id.sp_pg_addcontacts_friend_radar).setOnClickListener(this);
        findViewById(R.id.pg_social_invite_people).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getMainTitle() {
        return  TSLProxy.trans("Add Contacts");
    }

    @Override
    public void onClick(View v) {
        // Adding by phone number opens its search screen without logging a statistic.
        if (v.getId() == R.id.sp_pg_addcontacts_phone_number) {
            Intent mIntent = new Intent(AddContactsActivity.this, SearchPeopleByPhoneNumberActivity.class);
            startActivity(mIntent);
        } else if (v.getId() == R.id.sp_pg_addcontacts_pin) {
            Intent mIntent = new Intent(AddContactsActivity.this, SearchPeopleByPinActivity.class);
            startActivity(mIntent);
            // The statistic is logged after the PIN search screen is started.
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ADD_CONTACTS_ADD_BY_PIN));
        } else if (v.getId() == R.id.sp_pg_addcontacts_friend_radar) {
            Intent mIntent = new Intent(AddContactsActivity.this, AddContactByAirdropActivity.class);
            startActivity(mIntent);
            // The radar screen opens with a fade in place of the default transition, and its
            // statistic is logged afterwards.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_ADD_CONTACTS_AIRDROP));
        } else if (v.getId() == R.id.pg_social_invite_people) {
          Intent mIntent = new Intent(AddContactsActivity.this, InvitePeopleActivity.class);
          startActivity(mIntent);
          // Invite opens InvitePeopleActivity and logs ID_SOCIAL_INVITE.
          StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_INVITE));
      }
    }

    @Override
    protected View getCustomTitle() {
        // No custom title view; the base class gets the text from getMainTitle.
        return null;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true, reporting the long click as consumed.
        return true;
    }
}
