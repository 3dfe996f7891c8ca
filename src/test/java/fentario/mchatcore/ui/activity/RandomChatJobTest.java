package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fentario.proto.rchat_session_notify.RChatSessionNotification;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.net.http.fun.ProfileSetProfileRequest;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;

import static fentario.mchatcore.ui.activity.ChatUsers.as;
import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.send;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Chat Cafe (DISCOVER) matches Ann, who runs the app, with Bob, who waits on his own socket, and they talk. */
@RunWith(RobolectricTestRunner.class)
public class RandomChatJobTest {
    /** The app's R.integer.RandomchatServiceID and its message action. */
    private static final int RANDOM_CHAT = 31;
    private static final int MESSAGE = 1;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void twoUsersAreMatchedAndTalk() throws Throwable {
        JSONObject ann = register("512344101", "Ann");
        JSONObject bob = register("512344102", "Bob");
        as(ann);
        MonetPeerBuild interests = new MonetPeerBuild(ann.getInt("userId"));
        interests.setName("Ann");
        interests.setInterests("[1,4]");
        send(new ProfileSetProfileRequest(null, interests));
        signIn(ann);
        try (V2Peer stranger = new V2Peer(bob)) {
            stranger.findPartner(1);

            RandomChatMatchActivity match = DiscoverSteps.fromDiscover(R.id.sp_pg_discover_randomchat, RandomChatMatchActivity.class);
            // the first time a tip is shown
            ShadowDialog.getLatestDialog().findViewById(R.id.tip_button).performClick();
            // matched: the stranger is shown, and after the countdown the chat opens
            Intent chat = ChatUsers.untilFastClock("the chat opens", () -> shadowOf(match).getNextStartedActivity());
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(bob.getInt("userId"), chat.getIntExtra("EXT_CHAT_RANDOM_USER_ID", 0));
            long sessionId = stranger.push("RCHAT_SESSION_NOTIFY", com.fentario.proto.rchat_session_notify.CMD.NOTIFY_SESSION_CREATED.getValue(),
                    RChatSessionNotification.class).notifySessionCreated.sessionId;
            assertEquals(sessionId, chat.getLongExtra("EXT_CHAT_RANDOM_SESSION_ID", 0));

            ChatActivity talk = DiscoverSteps.open(ChatActivity.class, chat);
            ((EditText) talk.findViewById(R.id.inputBarInputBox)).setText("Hi stranger");
            talk.findViewById(R.id.inputBarSend).performClick();
            BytesReader heard = stranger.next(RANDOM_CHAT, MESSAGE);
            assertEquals(ann.getInt("userId"), heard.readInt());
            heard.readLong();
            int type = heard.readByte();
            int fields = heard.readByte();
            int tag = heard.readByte();
            assertEquals("Hi stranger", heard.readShortString());
            int flags = heard.readByte();

            // Bob answers in the same form: to Ann, a new message id, the text, its flags, the session last
            BytesWriter answer = new BytesWriter();
            answer.writeInt(ann.getInt("userId"));
            answer.writeLong(System.currentTimeMillis());
            answer.writeByte(type);
            answer.writeByte(fields);
            answer.writeByte(tag);
            answer.writeShortString("Hi Ann");
            answer.writeByte(flags);
            answer.writeLong(sessionId);
            stranger.send(RANDOM_CHAT, MESSAGE, answer.toByteArray());
            ListView list = ((PullToRefreshListView) talk.findViewById(R.id.pg_chat_page_pull_refresh_list)).getRefreshableView();
            ChatUsers.untilFastClock("Hi Ann listed", () -> DiscoverSteps.shows(list, "Hi Ann"));
        }
    }
}

