package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.model.sticker.TStickerDownloadStatus;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Stickers lists the downloaded packs; Edit, a tap on a pack's remove button and Done
 * take it off the chats' sticker tabs. Its Purchase History lists the packs got.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerShopMyStickersJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aPackIsRemovedFromMyStickersAndStaysInTheHistory() throws Throwable {
        signIn(register("512345131", "Ann"));
        download("smiles");
        download("pets");

        // as the settings tab of the emoticon panel opens it
        StickerShopSettingActivity mine = DiscoverSteps.open(StickerShopSettingActivity.class, new Intent());
        ListView list = (ListView) mine.findViewById(R.id.listview);
        assertTrue(until(() -> row(list, "Pets") != null && row(list, "Smiles") != null));
        shadowOf(mine).clickMenuItem(R.id.dj_menu_save); // Edit
        ShadowLooper.idleMainLooper();
        tap(list, row(list, "Pets").findViewById(R.id.click_remove));
        assertEquals(null, row(list, "Pets"));
        shadowOf(mine).clickMenuItem(R.id.dj_menu_save); // Done
        assertTrue(until(() -> !tab("pets") && StickerShopManager.getIns().getSetObjectByIdFromLocal("pets").getDownloadStatus() == TStickerDownloadStatus.EStopDownload));
        assertTrue(tab("smiles"));

        ShadowLooper.idleMainLooper();
        mine.findViewById(R.id.footer_textview).performClick();
        StickerShopPurchaseHistoryActivity history = DiscoverSteps.open(StickerShopPurchaseHistoryActivity.class, shadowOf(mine).getNextStartedActivity());
        ListView got = (ListView) history.findViewById(R.id.purchased_items_listview);
        assertTrue(until(() -> got.getAdapter() != null && got.getAdapter().getCount() == 2 + 1)); // and the footer
    }

    private static void download(String setId) throws Exception {
        StickerShopDetailActivity detail = DiscoverSteps.detail(setId);
        Button operate = (Button) detail.findViewById(R.id.sticker_set_operate_button);
        operate.performClick();
        assertTrue(until(() -> "Recommend to Friends".equals(operate.getText().toString())));
    }

    /** Whether the pack is on the sticker tabs of the chats. */
    private static boolean tab(String setId) {
        for (StickerSetObject set : StickerShopManager.getIns().getAllMySetObjectsFromLocal()) {
            if (setId.equals(set.getSetId())) {
                return true;
            }
        }
        return false;
    }

    /** The shown row of the pack of this name. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.interest_name);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger's tap on the view, given to the list that holds it. */
    private static void tap(ListView list, View view) {
        int[] at = new int[2];
        int[] listAt = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        float x = at[0] - listAt[0] + view.getWidth() / 2f;
        float y = at[1] - listAt[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
