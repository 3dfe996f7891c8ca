package fentario.mchatcore.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import backend.Backend;
import fentario.mchatcore.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * With the SIM of a country the service does not serve, "Get Started" says the operator is not supported and
 * "View" lists the supported operators; back on Welcome with the SIM of a listed operator that logs its subscribers in
 * by header enrichment, the operator's gateway adds the number to the login and the profile set-up opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorLoginJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void listsTheSupportedOperatorsThenLogsInByTheOperatorsHeader() throws Exception {
        ShadowTelephonyManager sim = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        sim.setSimOperator("41901");
        Steps.launch();
        WelcomeActivity welcome = Steps.open(WelcomeActivity.class, ChatUsers.started(WelcomeActivity.class));
        welcome.findViewById(R.id.welcomeGetStart).performClick();
        AlertDialog notSupported = Steps.dialogAfter(null);
        assertEquals("Operator not supported", shadowOf(notSupported).getTitle().toString());
        notSupported.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SupportedOperatorsListActivity list = Steps.open(SupportedOperatorsListActivity.class,
                ChatUsers.started(SupportedOperatorsListActivity.class));
        ListView operators = list.findViewById(R.id.sp_pg_supported_operators_listview);
        assertEquals("Etisalat", operators.getItemAtPosition(1));
        list.finish();

        sim.setSimOperator("42402");
        Backend.start().enrichedNumber("971501234567");
        welcome.findViewById(R.id.welcomeGetStart).performClick();
        ChatUsers.started(EditProfileInitializeActivity.class);
    }
}
