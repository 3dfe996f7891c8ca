package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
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

    static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private GroupSteps() {
    }
}
