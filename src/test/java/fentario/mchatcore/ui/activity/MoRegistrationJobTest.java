package fentario.mchatcore.ui.activity;

import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;

import backend.Backend;
import fentario.mchatcore.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * With the SIM of an operator whose subscribers register by SMS, "Get Started" leads to the authenticating
 * screen; "Send SMS" sends the session's text to the service's short code, and once the SMS gateway has handed it to
 * the backend stand-in (after the screen's first poll), the screen's polling gets the sender's new account and the profile set-up opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MoRegistrationJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void sendsTheSmsAndIsRegisteredOnceItCame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator("42003");
        Steps.launch();
        WelcomeActivity welcome = Steps.open(WelcomeActivity.class, ChatUsers.started(WelcomeActivity.class));
        welcome.findViewById(R.id.welcomeGetStart).performClick();
        AuthenciatingActivity authenticating = Steps.open(AuthenciatingActivity.class, ChatUsers.started(AuthenciatingActivity.class));

        authenticating.findViewById(R.id.authenticating_send).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("88555", sms.getDestinationAddress());
        // the SMS reaches the gateway late: the screen's first poll finds the session pending and it polls again
        Field polls = AuthenciatingActivity.class.getDeclaredField("mPullCount");
        polls.setAccessible(true);
        ChatUsers.until("a second poll", () -> polls.getInt(authenticating) >= 2);
        Backend.start().smsReceived("966512345678", sms.getDestinationAddress(), sms.getText());

        ChatUsers.started(EditProfileInitializeActivity.class);
    }
}
