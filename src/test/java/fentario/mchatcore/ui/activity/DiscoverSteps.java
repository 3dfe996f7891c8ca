package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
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
import fentario.mchatcore.ui.main.MainActivityBase;
import fentario.mchatcore.ui.main.MainActivitySP;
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

    /** The signed-in user's main screen on its DISCOVER tab, then the screen its row opens. */
    static <A extends Activity> A fromDiscover(int row, Class<A> type) throws Exception {
        return tap(Robolectric.buildActivity(MainActivitySP.class, new Intent(RuntimeEnvironment.getApplication(), MainActivitySP.class)
                .putExtra(MainActivityBase.EXT_SHOW_TAB, MainActivitySP.TAB_INDEX_DISCOVER_LTR)).setup().get(), row, type);
    }

    /** Taps the view of the screen once the server's settings show it; the screen it opens. */
    static <A extends Activity> A tap(Activity from, int view, Class<A> type) throws Exception {
        View entry = from.findViewById(view);
        assertTrue(until(entry::isShown));
        entry.performClick();
        Intent next = ChatUsers.started(type);
        while (shadowOf(from).getNextStartedActivity() != null) {
            // what the screen started before (the main screen's walk-through) is passed by
        }
        return open(type, next);
    }

    /** From DISCOVER's Public Groups, the info of the group the list shows under the name. */
    static PublicGroupInfoActivity groupInfo(String name) throws Exception {
        PublicGroupMainActivity groups = fromDiscover(R.id.sp_pg_discover_publicgroups, PublicGroupMainActivity.class);
        ListView list = ((PullToRefreshListView) groups.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Predicate<Object> group = item -> item instanceof MoPublicGroup && name.equals(((MoPublicGroup) item).getName());
        assertTrue(until(() -> find(list, group) >= 0));
        list.performItemClick(null, find(list, group), 0);
        return open(PublicGroupInfoActivity.class, ChatUsers.started(PublicGroupInfoActivity.class));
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
