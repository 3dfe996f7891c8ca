package fentario.mchatcore.ui.activity;

import android.widget.Button;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.sticker.TStickerDownloadStatus;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a paid pack goes to the store's billing, which (a stand-in) answers unpaid: the
 * pack stays locked, nothing downloads, and the purchase can be tried again.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerShopPurchaseJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void anUnpaidPackStaysLocked() throws Throwable {
        signIn(register("512345111", "Ann"));
        StickerShopDetailActivity detail = DiscoverSteps.detail("gold");
        Button operate = (Button) detail.findViewById(R.id.sticker_set_operate_button);
        assertEquals("Purchase", operate.getText().toString());

        // Robolectric logs every start app-wide, also in the for-result queue: drop the shop list's start of this page.
        while (shadowOf(detail).getNextStartedActivityForResult() != null) { }
        operate.performClick();
        ShadowActivity.IntentForResult billing = ChatUsers.untilFastClock("the billing screen", () -> shadowOf(detail).getNextStartedActivityForResult());
        assertEquals(StickerShopGoogleWalletNoUIActivity.class.getName(), billing.intent.getComponent().getClassName());
        assertEquals(StickerShopDetailActivity.REQ_GW_NO_UI_CODE, billing.requestCode);
        assertTrue(StickerShopManager.getIns().isTransactionInProgress());
        StickerShopGoogleWalletNoUIActivity store = DiscoverSteps.open(StickerShopGoogleWalletNoUIActivity.class, billing.intent);
        assertTrue(until(store::isFinishing));
        shadowOf(detail).receiveResult(billing.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertFalse(StickerShopManager.getIns().getSetObjectByIdFromLocal("gold").getIsPurchased());
        assertEquals(TStickerDownloadStatus.EStopDownload, StickerShopManager.getIns().getSetObjectByIdFromLocal("gold").getDownloadStatus());
        assertEquals("Purchase", operate.getText().toString());
        assertFalse(StickerShopManager.getIns().isTransactionInProgress());
    }
}
