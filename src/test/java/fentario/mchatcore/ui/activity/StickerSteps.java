package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fentario.mchatcore.R;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.sticker.StickerSetObject;

import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the sticker shop job tests share. */
final class StickerSteps {

    /** From the shop's list, as DISCOVER opens it, to the detail page of the pack. */
    static StickerShopDetailActivity detail(String setId) throws Exception {
        StickerShopMainActivity shop = GroupSteps.open(StickerShopMainActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) shop.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertTrue(until(() -> position(list, setId) >= 0));
        list.performItemClick(null, position(list, setId), 0);
        return GroupSteps.open(StickerShopDetailActivity.class, shadowOf(shop).getNextStartedActivity());
    }

    /** Whether the pack is among the user's packs (the sticker tabs of the chats). */
    static boolean mine(String setId) {
        for (StickerSetObject set : StickerShopManager.getIns().getAllMySetObjectsFromLocal()) {
            if (setId.equals(set.getSetId())) {
                return true;
            }
        }
        return false;
    }

    private static int position(ListView list, String setId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof StickerSetObject && setId.equals(((StickerSetObject) item).getSetId())) {
                return i;
            }
        }
        return -1;
    }

    private StickerSteps() {
    }
}
