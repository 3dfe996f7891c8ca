package fentario.mchatcore.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.model.CountryInfo;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.net.http.fun.ProfileGetProfilesRequest;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapterNode;
import fentario.mchatcore.ui.main.MainActivitySP;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a fresh install the launcher leads to Welcome; "Get Started" leads to the phone number screen,
 * where a country is picked; the confirmed number gets a code (printed by the backend stand-in, as an SMS gateway
 * would hand it over); a wrong code shows the app's error, the printed one verifies; the profile is set up (the
 * server has the name and gender), the main screen opens and MonetService's socket login answers status 0.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Steps.watchConsole();
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void registersWithThePrintedCodeSetsUpTheProfileAndLogsIn() throws Exception {
        SplashActivity splash = Steps.launch();
        WelcomeActivity welcome = Steps.open(WelcomeActivity.class, ChatUsers.started(WelcomeActivity.class));
        welcome.findViewById(R.id.welcomeGetStart).performClick();
        RegByPhoneNumActivity reg = Steps.open(RegByPhoneNumActivity.class, ChatUsers.started(RegByPhoneNumActivity.class));

        reg.findViewById(R.id.regCountryCode).performClick();
        Intent pick = ChatUsers.started(SelectCountryActivity.class);
        SelectCountryActivity countries = Steps.open(SelectCountryActivity.class, pick);
        ListView list = countries.findViewById(R.id.single_select_list).findViewById(R.id.pin_yin_list_view);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof BasePinyinAdapterNode
                    && ((BasePinyinAdapterNode<?>) list.getItemAtPosition(i)).getContent() instanceof CountryInfo
                    && "SA".equals(((CountryInfo) ((BasePinyinAdapterNode<?>) list.getItemAtPosition(i)).getContent()).getCountryId())) {
                shadowOf(list).performItemClick(i);
            }
        }
        shadowOf(reg).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("SA +966", ((TextView) reg.findViewById(R.id.regCountryCode)).getText().toString());

        ((EditText) reg.findViewById(R.id.regInputNumber)).setText("512345678");
        reg.findViewById(R.id.regButtonNext).performClick();
        AlertDialog confirm = Steps.dialogAfter(null);
        assertEquals("We will be authorising the phone number: +966 512345678", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent verifyIntent = ChatUsers.started(VerifySmsCodeActivity.class);
        String code = Steps.printedCode("966512345678");

        VerifySmsCodeActivity verify = Steps.open(VerifySmsCodeActivity.class, verifyIntent);
        EditText codeEdit = verify.findViewById(R.id.verifyEditAuthorizationCode);
        codeEdit.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        AlertDialog wrong = Steps.dialogAfter(confirm);
        assertEquals("Authorisation Code is Invalid.", shadowOf(wrong).getTitle().toString());
        wrong.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        codeEdit.setText(code);

        EditProfileInitializeActivity profile = Steps.open(EditProfileInitializeActivity.class,
                ChatUsers.started(EditProfileInitializeActivity.class));
        ((EditText) profile.findViewById(R.id.nameberGenderInputName)).setText("Ann");
        profile.findViewById(R.id.nameberGenderInputGender).performClick();
        shadowOf(Steps.dialogAfter(wrong)).clickOnItem(0);
        profile.findViewById(R.id.nameberGenderButtonNext).performClick();

        Steps.open(MainActivitySP.class, ChatUsers.started(MainActivitySP.class));
        ChatUsers.until("the socket login", CoreApp::HaveLoginedSucceeded);
        List<?> profiles = (List<?>) ChatUsers.send(new ProfileGetProfilesRequest(
                Collections.singletonList(Configs.GetUserId()), Collections.singletonList("0"), null));
        MonetPeer2 me = ((MonetPeerBuild) profiles.get(0)).getMonetPeer2();
        assertEquals("Ann", me.getName());
        assertEquals(TMonetPeerGender.EGENDER_MALE, me.getGender());
    }
}
