package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.stickershop.StickerShopManager;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Operator billing: with the SIM of an operator the stand-in names, buying a paid pack leads to the confirm
 * screen; Pay sends the transaction's SMS to the billing short code, and the status polls, pending until the SMS
 * gateway hands it over, end unpaid: the failure page shows and the pack stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerShopOperatorBillingJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void operatorBillingEndsUnpaid() throws Throwable {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator("42003");
        signIn(register("512345121", "Ann"));
        StickerShopDetailActivity detail = DiscoverSteps.detail("gold");
        // Robolectric logs every start app-wide, also in the for-result queue: drop the shop list's start of this page.
        while (shadowOf(detail).getNextStartedActivityForResult() != null) { }
        detail.findViewById(R.id.sticker_set_operate_button).performClick();
        ShadowActivity.IntentForResult toConfirm = until("the confirm screen", () -> shadowOf(detail).getNextStartedActivityForResult());
        assertEquals(StickerShopDetailActivity.REQ_OPERATOR_PAYMENT_CODE, toConfirm.requestCode);
        StickerShopConfirmToPayActivity confirm = DiscoverSteps.open(StickerShopConfirmToPayActivity.class, toConfirm.intent);
        assertEquals("To pay for Gold with your Mobily balance, an SMS will be sent to 88500.",
                ((TextView) confirm.findViewById(R.id.moHintText)).getText().toString());

        confirm.findViewById(R.id.payButton).performClick();
        ShadowSmsManager.TextSmsParams sms = until("the SMS sent", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals("88500", sms.getDestinationAddress());
        sms.getSentIntent().send(Activity.RESULT_OK);
        sms.getDeliveryIntent().send(Activity.RESULT_OK);
        // the gateway is late: the first poll finds the transaction pending and the screen polls again
        ProgressBar polls = (ProgressBar) confirm.findViewById(R.id.paymentProgressBar);
        until("a second poll", () -> polls.getProgress() >= 30);
        Backend.start().smsReceived("966512345121", sms.getDestinationAddress(), sms.getText());

        until("the purchase ended", confirm::isFinishing);
        shadowOf(detail).receiveResult(toConfirm.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        StickerShopPaymentStatusActivity status = Steps.open(StickerShopPaymentStatusActivity.class,
                ChatUsers.started(StickerShopPaymentStatusActivity.class));
        assertEquals("Transaction Failed", ((TextView) status.findViewById(R.id.statusPageTitle)).getText().toString());
        assertEquals("No payment was made.", ((TextView) status.findViewById(R.id.statusText)).getText().toString());
        assertFalse(StickerShopManager.getIns().getSetObjectByIdFromLocal("gold").getIsPurchased());
        assertFalse(StickerShopManager.getIns().isTransactionInProgress());
    }
}
