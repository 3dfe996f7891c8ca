package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.net.http.fun.AccountGetOverdueInfoRequest;
import fentario.mchatcore.ui.main.MainActivitySP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen of a signed-in user whose bill the server holds overdue gives way to the bill page,
 * which shows the server's text and its pay-by-SMS button; Back does not lead past it. Paying sends the SMS, and
 * the checks that follow report the bill still unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class OverdueBillJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void overdueBillTakesTheMainScreenToTheBillPage() throws Exception {
        ChatUsers.startServices();
        JSONObject ann = ChatUsers.register("500006901", "Ann", TMonetPeerGender.EGENDER_FEMALE);
        Backend.start().markOverdue(ann.getInt("userId"));
        Steps.signedIn(ann);

        // with nothing cached yet, the first start only asks; the answer is kept in the file cache for an hour
        ActivityController<MainActivitySP> main = Robolectric.buildActivity(MainActivitySP.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivitySP.class)).setup();
        ChatUsers.until("the overdue info kept", () -> AccountGetOverdueInfoRequest.GetCache() != null);
        // the user leaves the app and comes back to the main screen
        main.pause().stop().restart().start().resume();
        ChargeActivitySP bill = Steps.open(ChargeActivitySP.class, ChatUsers.started(ChargeActivitySP.class));
        assertEquals("Your bill is overdue. Pay it to go on chatting.", ((TextView) bill.findViewById(R.id.charge_text)).getText().toString());
        assertEquals("Pay by SMS", ((TextView) bill.findViewById(R.id.charge_button)).getText().toString());
        bill.onBackPressed();
        assertFalse(bill.isFinishing());

        // paying sends the SMS, then each check finds the bill unpaid (the stand-in takes no payments)
        bill.findViewById(R.id.charge_button).performClick();
        assertEquals("1700", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        ChatUsers.untilFastClock("the checks done", () -> bill.findViewById(R.id.charge_button).getVisibility() == View.VISIBLE);
        assertEquals("Your bill is still unpaid.", ((TextView) bill.findViewById(R.id.charge_hint)).getText().toString());
        assertFalse(bill.isFinishing());
    }
}
