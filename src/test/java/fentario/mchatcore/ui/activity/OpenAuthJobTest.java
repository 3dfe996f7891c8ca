package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import fentario.mchatcore.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: another app asks for authorisation (extras clientid and scope); the screen shows the app and the
 * scopes the server describes, and OK hands back a ClientCode.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAuthJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void okHandsBackAClientCode() throws Exception {
        Steps.signedIn("500001001");
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), DejaOpenAuthActivity.class)
                .putExtra("clientid", "testclient1").putExtra("scope", "basic,post");
        DejaOpenAuthActivity auth = Steps.open(DejaOpenAuthActivity.class, ask);
        TextView app = ChatUsers.until("the app's title", () -> auth.findViewById(R.id.app_title));
        assertEquals("Test client", app.getText().toString());
        assertEquals(2, ((ListView) auth.findViewById(R.id.scope_info_list)).getAdapter().getCount());

        auth.findViewById(R.id.verify_ok).performClick();
        ChatUsers.until("the auth screen closed", auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(shadowOf(auth).getResultIntent().getStringExtra("ClientCode").matches("[0-9a-f]{24}"));
    }
}
