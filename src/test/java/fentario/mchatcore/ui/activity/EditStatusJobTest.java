package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.net.http.fun.ProfileGetProfilesRequest;
import fentario.mchatcore.ui.main.MainActivitySP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ME -> Status -> EditStatusActivity; the saved status is on the server and shown on the ME tab. */
@RunWith(RobolectricTestRunner.class)
public class EditStatusJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void savedStatusIsShownOnMe() throws Exception {
        MainActivitySP main = Steps.meTab("500006001");
        View statusRow = main.findViewById(R.id.sp_pg_me_status_layout);
        statusRow.performClick();
        Intent open = ChatUsers.started(EditStatusActivity.class);
        EditStatusActivity status = Steps.open(EditStatusActivity.class, open);
        ((EditText) status.findViewById(R.id.edit_text)).setText("Out hiking");
        MenuBuilder menu = new MenuBuilder(status);
        status.onCreateOptionsMenu(menu);
        assertTrue(status.onOptionsItemSelected(menu.getItem(0)));
        ChatUsers.until("the status screen closed", status::isFinishing);

        shadowOf(main).receiveResult(open, shadowOf(status).getResultCode(), shadowOf(status).getResultIntent());
        assertEquals("Out hiking", ((TextView) statusRow.findViewById(R.id.text_sub)).getText().toString());
        List<?> profiles = (List<?>) ChatUsers.send(new ProfileGetProfilesRequest(
                Collections.singletonList(Configs.GetUserId()), Collections.singletonList("0"), null));
        assertEquals("Out hiking", ((MonetPeerBuild) profiles.get(0)).getMonetPeer2().getTagLine());
    }
}
