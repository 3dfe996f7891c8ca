package fentario.mchatcore.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.Socket;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendStickerShare;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapterNode;
import fentario.mchatcore.util.tlv.BytesReader;

import static fentario.mchatcore.ui.activity.ChatUsers.befriend;
import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A downloaded pack is recommended to a friend, who gets it as a message. */
@RunWith(RobolectricTestRunner.class)
public class StickerShopRecommendJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aPackIsRecommendedToAFriend() throws Throwable {
        JSONObject ann = register("512345121", "Ann");
        JSONObject bob = register("512345122", "Bob");
        befriend(bob, ann);
        signIn(ann);
        StickerShopDetailActivity detail = DiscoverSteps.detail("pets");
        Button operate = (Button) detail.findViewById(R.id.sticker_set_operate_button);
        operate.performClick();
        assertTrue(until(() -> "Recommend to Friends".equals(operate.getText().toString())));

        operate.performClick();
        Intent recommend = shadowOf(detail).getNextStartedActivity();
        assertEquals("pets", ((StickerSetObject) recommend.getSerializableExtra(ShareTargetActivity.SHARE_STICKER_RECOMMEND_CONTENT)).getSetId());
        ShareTargetActivity share = DiscoverSteps.open(ShareTargetActivity.class, recommend);
        ((ViewPager) share.findViewById(R.id.main_pager)).setCurrentItem(1); // Contacts
        ShadowLooper.idleMainLooper();
        ListView contacts = (ListView) share.findViewById(R.id.single_select_listview).findViewById(R.id.pin_yin_list_view);
        assertTrue(until(() -> row(contacts, bob.getInt("userId")) >= 0));
        try (Socket bobSocket = ChatUsers.peer(bob)) {
            contacts.performItemClick(null, row(contacts, bob.getInt("userId")), 0);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Recommend to [Bob]", String.valueOf(shadowOf(confirm).getMessage()));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            BytesReader message = ChatUsers.next(bobSocket, Configs.getMoChatSvcId(), 1);
            assertEquals(ann.getInt("userId"), message.readInt());
            message.readLong();
            assertEquals(TaskV1MessageSendStickerShare.TYPE_STICKER_SHARE, message.readByte());
            message.readByte();
            message.readByte();
            assertEquals("pets", message.readShortString());
        }
    }

    private static int row(ListView list, int userId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof BasePinyinAdapterNode && ((BasePinyinAdapterNode<?>) item).getContent() instanceof MoContact
                    && ((MoContact) ((BasePinyinAdapterNode<?>) item).getContent()).getMonetId() == userId) {
                return i;
            }
        }
        return -1;
    }
}
