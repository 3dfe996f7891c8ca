package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

import fentario.mchatcore.R;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.TRoleInGroup;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.util.Util;

import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the job tests of the DISCOVER screens share. */
final class DiscoverSteps {

    /** The group as the app holds it once Ann is a member. */
    static MoPublicGroup member(int groupId) throws Exception {
        assertTrue(until(() -> {
            MoPublicGroup group = PublicGroupManager.getInst().getPublicGroupByGroupId(groupId);
            return group != null && group.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_NORMAL_MEMBER && !Util.isNullOrEmpty(group.getName());
        }));
        return PublicGroupManager.getInst().getPublicGroupByGroupId(groupId);
    }

    /** Whether the chat's list shows a message with the text. */
    static boolean shows(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AChatMessage2 && text.equals(((AChatMessage2) item).getKeywords())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the screen of the intent as Android would: it gets a copy of the intent, its extras parceled. */
    static <A extends Activity> A open(Class<A> type, Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.setClass(RuntimeEnvironment.getApplication(), type).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(type, copy).setup().get();
    }

    /** From the shop's list, as DISCOVER opens it, to the detail page of the pack. */
    static StickerShopDetailActivity detail(String setId) throws Exception {
        StickerShopMainActivity shop = open(StickerShopMainActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) shop.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Predicate<Object> pack = item -> item instanceof StickerSetObject && setId.equals(((StickerSetObject) item).getSetId());
        assertTrue(until(() -> find(list, pack) >= 0));
        list.performItemClick(null, find(list, pack), 0);
        return open(StickerShopDetailActivity.class, shadowOf(shop).getNextStartedActivity());
    }

    /** The list position (headers counted) of the first item that matches, or -1. */
    static int find(ListView list, Predicate<Object> item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (item.test(list.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    private DiscoverSteps() {
    }
}
