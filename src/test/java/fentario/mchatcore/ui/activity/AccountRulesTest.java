package fentario.mchatcore.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

import backend.Backend;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.login.LoginVerifyDataEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules registration rests on: the number check, the daily limit, the code retry limit and the name rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Steps.watchConsole();
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** A number of the wrong length for the country is refused on the screen; a fifth wrong code locks the input. */
    @Test
    public void wrongNumberIsRefusedAndFiveWrongCodesLockTheInput() throws Exception {
        ChatUsers.serverAddresses();
        RegByPhoneNumActivity reg = Steps.open(RegByPhoneNumActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegByPhoneNumActivity.class)
                .putExtra(RegByPhoneNumActivity.EXT_SELECTED_COUNTRY_CODE, 1));
        EditText number = reg.findViewById(R.id.regInputNumber);
        number.setText("202555");
        reg.findViewById(R.id.regButtonNext).performClick();
        AlertDialog refused = Steps.dialogAfter(null);
        assertEquals("Please enter a valid phone number", shadowOf(refused).getMessage().toString());

        number.setText("2025550177");
        reg.findViewById(R.id.regButtonNext).performClick();
        AlertDialog shown = Steps.dialogAfter(refused);
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VerifySmsCodeActivity verify = Steps.open(VerifySmsCodeActivity.class, ChatUsers.started(VerifySmsCodeActivity.class));
        String wrong = String.format("%04d", (Integer.parseInt(Steps.printedCode("12025550177")) + 1) % 10000);
        EditText code = verify.findViewById(R.id.verifyEditAuthorizationCode);
        for (int i = 1; i <= 5; i++) {
            code.setText(wrong);
            shown = Steps.dialogAfter(shown);
            assertEquals(i < 5 ? "Authorisation Code is Invalid." : "Retry Limit Exceeded", shadowOf(shown).getTitle().toString());
            shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertFalse(code.isEnabled());
        assertFalse(verify.findViewById(R.id.verifyResend).isEnabled());
    }

    /** After five numbers have been given codes today, Next refuses a sixth. */
    @Test
    public void dailyRegistrationLimit() throws Exception {
        for (int i = 0; i < 5; i++) {
            LoginVerifyDataEngine.getInstance().addDataNode(RuntimeEnvironment.getApplication(), "120255501" + i);
        }
        RegByPhoneNumActivity reg = Steps.open(RegByPhoneNumActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegByPhoneNumActivity.class)
                .putExtra(RegByPhoneNumActivity.EXT_SELECTED_COUNTRY_CODE, 1));
        ((EditText) reg.findViewById(R.id.regInputNumber)).setText("2025550188");
        reg.findViewById(R.id.regButtonNext).performClick();
        assertEquals("Daily registration limit exceeded.", shadowOf(Steps.dialogAfter(null)).getMessage().toString());
        assertNull(LoginVerifyDataEngine.getInstance().addDataNode(RuntimeEnvironment.getApplication(), "12025550188"));
    }

    /** A name starts with a letter, has at most 5 digits and at most the configured length. */
    @Test
    public void nameRules() {
        CoreApp app = CoreApp.getInst();
        assertTrue(app.ValidateUsername(app, "Ann 12345"));
        assertFalse(app.ValidateUsername(app, "1Ann"));
        assertFalse(app.ValidateUsername(app, "_Ann"));
        assertFalse(app.ValidateUsername(app, "Ann 123456"));
        assertFalse(app.ValidateUsername(app, ""));
        assertFalse(app.ValidateUsername(app, new String(new char[100]).replace('\0', 'a')));
    }

    /** The code's SMS comes in two parts, the code split between them: the screen reads it from both and verifies it. */
    @Test
    public void codeSplitOverTwoSmsPartsIsVerified() throws Exception {
        ChatUsers.serverAddresses();
        RegByPhoneNumActivity reg = Steps.open(RegByPhoneNumActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegByPhoneNumActivity.class)
                .putExtra(RegByPhoneNumActivity.EXT_SELECTED_COUNTRY_CODE, 1));
        ((EditText) reg.findViewById(R.id.regInputNumber)).setText("2025550166");
        reg.findViewById(R.id.regButtonNext).performClick();
        Steps.dialogAfter(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VerifySmsCodeActivity verify = Steps.open(VerifySmsCodeActivity.class, ChatUsers.started(VerifySmsCodeActivity.class));
        String code = Steps.printedCode("12025550166");

        verify.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{
                pdu("Your verification code: " + code.substring(0, 2)), pdu(code.substring(2))}), null);
        ShadowLooper.idleMainLooper();
        ChatUsers.started(EditProfileInitializeActivity.class);
    }

    /** One SMS-DELIVER part as the radio hands it over: no service centre, sender +100, GSM 7-bit text. */
    private static byte[] pdu(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 4, 3, (byte) 0x91, 0x01, (byte) 0xF0, 0, 0, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length()}, 0, 16);
        int bits = 0, septets = 0;
        for (char c : text.toCharArray()) {
            septets |= (c & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8, septets >>>= 8) {
                out.write(septets & 0xFF);
            }
        }
        if (bits > 0) {
            out.write(septets);
        }
        return out.toByteArray();
    }
}
