package fentario.mchatcore.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.model.sticker.EmojiObject;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendStickerNew;
import fentario.mchatcore.ui.widget.HorizontalListView;
import fentario.mchatcore.util.tlv.BytesReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The emoticon panel puts an emoji into the text, and a sticker tapped in it reaches the friend. */
@RunWith(RobolectricTestRunner.class)
public class SendStickerJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void emojiGoesIntoTheTextAndAStickerIsSent() throws Throwable {
        JSONObject ann = ChatUsers.register("512342001", "Ann");
        JSONObject bob = ChatUsers.register("512342002", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);

        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatActivity chat = ChatUsers.openChat(bob, "Bob");
            View panel = chat.findViewById(R.id.chat_inputview);
            chat.findViewById(R.id.inputBarSmeilyBtn).performClick();
            assertTrue(ChatUsers.until(() -> tagged(panel, EmojiObject.class) != null));
            View emoji = tagged(panel, EmojiObject.class);
            emoji.performClick();
            EditText box = (EditText) chat.findViewById(R.id.inputBarInputBox);
            assertEquals(((EmojiObject) emoji.getTag()).getUnicode(), box.getText().toString());

            // the first sticker set's tab, after the recent and emoji tabs
            HorizontalListView tabs = (HorizontalListView) chat.findViewById(R.id.emotionTabListView);
            tabs.performItemClick(tabs.getChildAt(2), 2, tabs.getAdapter().getItemId(2));
            assertTrue(ChatUsers.until(() -> tagged(panel, StickerObject.class) != null));
            View sticker = tagged(panel, StickerObject.class);
            sticker.performClick();

            BytesReader sent = ChatUsers.next(bobSocket, Configs.getMoChatSvcId(), 1);
            assertEquals(ann.getInt("userId"), sent.readInt());
            sent.readLong();
            assertEquals(TaskV1MessageSendStickerNew.TYPE_STICKER_NEW, sent.readByte());
            String rest = new String(sent.readBytes(sent.available()), StandardCharsets.UTF_8);
            assertTrue(rest, rest.contains(((StickerObject) sticker.getTag()).getSetId()));
        }
    }

    /** The first shown view whose tag is of the type. */
    private static View tagged(View view, Class<?> type) {
        if (type.isInstance(view.getTag()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
