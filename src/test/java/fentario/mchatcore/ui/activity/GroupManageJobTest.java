package fentario.mchatcore.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group chat's title opens the group's info; the group is renamed there, then left. */
@RunWith(RobolectricTestRunner.class)
public class GroupManageJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void groupIsRenamedAndLeftFromItsInfo() throws Throwable {
        JSONObject ann = ChatUsers.register("512342401", "Ann");
        JSONObject bob = ChatUsers.register("512342402", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);
        // a group of Ann and Bob, made as the naming screen makes it
        ChatSessionGroup[] made = {null};
        ChatSessionManager.getInst().createChatSessionGroupAsync("Hikers",
                new ArrayList<>(Arrays.asList(bob.getInt("userId"), ann.getInt("userId"))),
                (task, status, request, group) -> made[0] = (ChatSessionGroup) group);
        assertTrue("group not made", ChatUsers.until(() -> made[0] != null));
        long groupId = made[0].getGroupId();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("EXT_CHAT_GROUP_ID", groupId);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        chat.findViewById(R.id.user_info_layout).performClick();
        Intent info = ChatUsers.started(GroupInfoActivity.class);
        assertEquals(groupId, info.getLongExtra("GROUP_HOLDER_ID", 0));
        GroupInfoActivity infoScreen = Robolectric.buildActivity(GroupInfoActivity.class, info).setup().get();

        infoScreen.findViewById(R.id.dj_name).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        editText(rename.getWindow().getDecorView()).setText("Climbers");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView name = (TextView) infoScreen.findViewById(R.id.dj_name).findViewById(R.id.text_sub);
        assertTrue(ChatUsers.until(() -> "Climbers".equals(name.getText().toString())));

        infoScreen.findViewById(R.id.pg_info_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("not left", ChatUsers.until(infoScreen::isFinishing));
        assertTrue(shadowOf(infoScreen).getResultIntent().getBooleanExtra(GroupInfoActivity.EXT_DELETE, false));
        assertNull(ChatSessionManager.getInst().getChatSessionGroup(groupId));
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
