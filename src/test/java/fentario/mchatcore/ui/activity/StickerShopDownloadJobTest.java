package fentario.mchatcore.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.Socket;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.model.sticker.TStickerDownloadStatus;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendStickerNew;
import fentario.mchatcore.util.tlv.BytesReader;

import static fentario.mchatcore.ui.activity.ChatUsers.befriend;
import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sticker shop lists the packs; a free one downloads from its detail page, and its
 * stickers are then sent in a chat from the emoticon panel.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerShopDownloadJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aFreePackIsDownloadedAndSentInAChat() throws Throwable {
        JSONObject ann = register("512345101", "Ann");
        JSONObject bob = register("512345102", "Bob");
        befriend(bob, ann);
        signIn(ann);
        StickerShopDetailActivity detail = DiscoverSteps.detail("smiles");
        Button operate = (Button) detail.findViewById(R.id.sticker_set_operate_button);
        assertEquals("Download", operate.getText().toString());

        operate.performClick();
        assertTrue(until(() -> "Recommend to Friends".equals(operate.getText().toString())));
        StickerSetObject smiles = StickerShopManager.getIns().getSetObjectByIdFromLocal("smiles");
        assertEquals(TStickerDownloadStatus.EDownloadSuccess, smiles.getDownloadStatus());

        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatActivity chat = DiscoverSteps.open(ChatActivity.class, new Intent()
                    .putExtra("EXT_SESSION_NAME", "Bob").putExtra("EXT_CHAT_MONET_ID", bob.getInt("userId")));
            chat.findViewById(R.id.inputBarSmeilyBtn).performClick();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the panel opens after the keyboard closes
            AdapterView<?> tabs = (AdapterView<?>) chat.findViewById(R.id.emotionTabListView);
            for (int i = 0; i < tabs.getAdapter().getCount(); i++) { // the pack's tab
                tabs.performItemClick(tabs.getAdapter().getView(i, null, tabs), i, 0);
                ShadowLooper.idleMainLooper();
                View sticker = sticker(chat.getWindow().getDecorView(), "smiles");
                if (sticker != null) {
                    sticker.performClick();
                    break;
                }
            }
            BytesReader message = ChatUsers.next(bobSocket, Configs.getMoChatSvcId(), 1);
            assertEquals(ann.getInt("userId"), message.readInt());
            message.readLong();
            assertEquals(TaskV1MessageSendStickerNew.TYPE_STICKER_NEW, message.readByte());
            message.readByte();
            message.readByte();
            assertEquals("smiles", message.readShortString());
        }
    }

    /** A shown sticker of the pack, in the emoticon panel under the view. */
    private static View sticker(View view, String setId) {
        if (view.isShown() && view.getTag() instanceof StickerObject && setId.equals(((StickerObject) view.getTag()).getSetId())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = sticker(((ViewGroup) view).getChildAt(i), setId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A pack's long description, stored with its details, is read back. */
    @Test
    public void aPacksLongDescriptionIsReadBack() throws Exception {
        ContentValues row = StickerSetObject.toContentValues(StickerSetObject.doParse(new JSONObject().put("setId", "smiles")
                .put("shortDescription", "Smiles").put("longDescription", "Eight happy faces")));
        MatrixCursor stored = new MatrixCursor(new String[]{"_detail_setid", "_detail_blob"});
        stored.addRow(new Object[]{row.getAsString("_detail_setid"), row.getAsByteArray("_detail_blob")});
        stored.moveToFirst();
        StickerSetObject smiles = StickerSetObject.cursor2SetDetailObject(stored);
        assertEquals("Smiles", smiles.getShortDescription());
        assertEquals("Eight happy faces", smiles.getLongDescription());
    }
}
