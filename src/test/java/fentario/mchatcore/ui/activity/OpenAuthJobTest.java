package fentario.mchatcore.ui.activity;

import android.app.Activity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import fentario.mchatcore.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another app asks for authorisation (extras clientid and scope); the screen shows the app and the
 * scopes the server describes, and OK hands back a ClientCode. Asked while signed out, the app has the user register and
 * set up the profile first; the profile's Next brings back the authorise screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAuthJobTest {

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
    public void okHandsBackAClientCodeAlsoToAUserWhoRegistersFirst() throws Exception {
        ChatUsers.startServices();
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), DejaOpenAuthActivity.class)
                .putExtra("clientid", "testclient1").putExtra("scope", "basic,post");
        ActivityController<DejaOpenAuthActivity> asked = Robolectric.buildActivity(DejaOpenAuthActivity.class, ask).setup();
        RegByPhoneNumActivity reg = Steps.open(RegByPhoneNumActivity.class, ChatUsers.started(RegByPhoneNumActivity.class));
        ((EditText) reg.findViewById(R.id.regInputNumber)).setText("2025550110");
        AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog(); // the authorise screen's progress
        reg.findViewById(R.id.regButtonNext).performClick();
        AlertDialog confirm = Steps.dialogAfter(waiting);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VerifySmsCodeActivity verify = Steps.open(VerifySmsCodeActivity.class, ChatUsers.started(VerifySmsCodeActivity.class));
        ((EditText) verify.findViewById(R.id.verifyEditAuthorizationCode)).setText(Steps.printedCode("12025550110"));
        EditProfileInitializeActivity profile = Steps.open(EditProfileInitializeActivity.class,
                ChatUsers.started(EditProfileInitializeActivity.class));
        ((EditText) profile.findViewById(R.id.nameberGenderInputName)).setText("Ann");
        profile.findViewById(R.id.nameberGenderInputGender).performClick();
        shadowOf(Steps.dialogAfter(confirm)).clickOnItem(0);
        profile.findViewById(R.id.nameberGenderButtonNext).performClick();
        asked.newIntent(ChatUsers.started(DejaOpenAuthActivity.class));
        okHandsBackAClientCode(asked.get());

        // signed in now, the next request opens the authorise screen at once
        okHandsBackAClientCode(Steps.open(DejaOpenAuthActivity.class, ask));
    }

    /** The screen shows the app and its scopes; OK hands back a ClientCode. */
    private static void okHandsBackAClientCode(DejaOpenAuthActivity auth) throws Exception {
        TextView app = ChatUsers.until("the app's title", () -> auth.findViewById(R.id.app_title));
        assertEquals("Test client", app.getText().toString());
        assertEquals(2, ((ListView) auth.findViewById(R.id.scope_info_list)).getAdapter().getCount());

        auth.findViewById(R.id.verify_ok).performClick();
        ChatUsers.until("the auth screen closed", auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(shadowOf(auth).getResultIntent().getStringExtra("ClientCode").matches("[0-9a-f]{24}"));
    }
}
