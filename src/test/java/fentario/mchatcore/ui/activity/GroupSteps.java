package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.TRoleInGroup;

import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertTrue;

/** Steps the public group job tests share. */
final class GroupSteps {

    /** The group as the app holds it once Ann is a member. */
    static MoPublicGroup member(int groupId) throws Exception {
        assertTrue(until(() -> {
            MoPublicGroup group = PublicGroupManager.getInst().getPublicGroupByGroupId(groupId);
            return group != null && group.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_NORMAL_MEMBER && group.getName() != null;
        }));
        return PublicGroupManager.getInst().getPublicGroupByGroupId(groupId);
    }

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

    private GroupSteps() {
    }
}
