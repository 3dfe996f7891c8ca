package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.model.SettingData;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.net.http.fun.FriendsSearchPeopleByPhoneNumberRequest;
import fentario.mchatcore.net.http.fun.ProfileGetSettingsRequest;
import fentario.mchatcore.net.http.fun.ProfileSettingsRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Settings -> Privacy; with "Find Me by Phone No." turned off, the server no longer lets another user
 * find this one by phone number.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPrivacyJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void findMeByPhoneNumberOffHidesTheUser() throws Exception {
        ChatUsers.startServices();
        JSONObject bob = ChatUsers.register("500006302", "Bob", TMonetPeerGender.EGENDER_MALE);
        Steps.settings("500006301").findViewById(R.id.pg_settings_privacy_settings).performClick();
        SettingPrivacyActivity privacy = Steps.open(SettingPrivacyActivity.class, ChatUsers.started(SettingPrivacyActivity.class));

        ((ViewGroup) privacy.findViewById(R.id.sp_pg_setting_privacy_find_me_by_phone_number)).getChildAt(0).performClick();
        ChatUsers.until("the setting saved", () -> !((SettingData) ChatUsers.send(new ProfileGetSettingsRequest(null))).mIsFindByPhoneNumber);
        ChatUsers.as(bob);
        assertEquals(840, ChatUsers.send(new FriendsSearchPeopleByPhoneNumberRequest("966500006301", null)));
    }

    /** A hidden name stays hidden when another box is turned; JUnit's default order runs it after the case above, on its app. */
    @Test
    public void theHiddenNameStaysWhenABoxIsTurned() throws Exception {
        Steps.signedIn(ChatUsers.register("500006303", "Ann", TMonetPeerGender.EGENDER_FEMALE));
        SettingData hidden = (SettingData) ChatUsers.send(new ProfileGetSettingsRequest(null));
        hidden.mIsHideName = true;
        ChatUsers.send(new ProfileSettingsRequest(null, hidden));
        SharedPreferencesFactory.setHideNameConfig(CoreApp.getInst(), 1);
        SettingPrivacyActivity privacy = Steps.open(SettingPrivacyActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingPrivacyActivity.class));

        ((ViewGroup) privacy.findViewById(R.id.sp_pg_setting_privacy_find_me_by_pin)).getChildAt(0).performClick();
        ChatUsers.until("the setting saved", () -> !((SettingData) ChatUsers.send(new ProfileGetSettingsRequest(null))).mIsFindByPIN);
        assertTrue(((SettingData) ChatUsers.send(new ProfileGetSettingsRequest(null))).mIsHideName);
    }
}
