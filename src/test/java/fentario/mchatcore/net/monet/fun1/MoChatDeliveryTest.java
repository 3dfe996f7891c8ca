package fentario.mchatcore.net.monet.fun1;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.net.http.fun.FriendsAddSocialFriendRequest;
import fentario.mchatcore.net.http.fun.FriendsReplyFriendRequestRequest;
import fentario.mchatcore.util.tlv.BytesReader;

import static fentario.mchatcore.ui.activity.ChatUsers.ack;
import static fentario.mchatcore.ui.activity.ChatUsers.as;
import static fentario.mchatcore.ui.activity.ChatUsers.next;
import static fentario.mchatcore.ui.activity.ChatUsers.peer;
import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Two users registered in the backend stand-in chat over MoChat with the app's own request classes
 * and packet builders: a message to someone who wants a friend request first is held back; once
 * they are friends a message sent while the peer is offline reaches them when they start pushing,
 * and their receipt comes back to the sender as delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class MoChatDeliveryTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void textReachesThePeerWhenTheyStartPushingAndComesBackDelivered() throws Throwable {
        JSONObject ann = register("512340001", "Ann");
        JSONObject bob = register("512340002", "Bob");
        int annId = ann.getInt("userId");
        int bobId = bob.getInt("userId");
        int moChat = Configs.getMoChatSvcId();

        try (Socket annSocket = peer(ann)) {
            // Bob takes messages from friends only: held back, flag 1
            send(annSocket, new TaskV1MessageSendText(text(bobId, "hi", 1001L)));
            BytesReader ack = next(annSocket, moChat, 12);
            assertEquals(bobId, ack.readInt());
            assertEquals(1001L, ack.readLong());
            assertEquals(TaskV1MessageSendBase.ACK_SEND_MESSAGE, ack.readByte());
            assertEquals(1, ack.readByte());

            as(ann);
            assertFalse(send(new FriendsAddSocialFriendRequest(null, bobId, "it's Ann", 0)) instanceof Integer);
            as(bob);
            assertFalse(send(new FriendsReplyFriendRequestRequest(null, annId, FriendRequest.TAcceptType.E_ACCEPT)) instanceof Integer);

            send(annSocket, new TaskV1MessageSendText(text(bobId, "hello Bob", 1002L)));
            ack = next(annSocket, moChat, 12);
            assertEquals(bobId, ack.readInt());
            assertEquals(1002L, ack.readLong());
            assertEquals(TaskV1MessageSendBase.ACK_SEND_MESSAGE, ack.readByte());
            assertEquals(0, ack.readByte());

            try (Socket bobSocket = peer(bob)) {
                send(bobSocket, new TaskV1PrivateStartPushing());
                BytesReader message = next(bobSocket, moChat, 1);
                assertEquals(annId, message.readInt());
                long msgId = message.readLong();
                assertEquals(1002L, msgId);
                assertEquals(TaskV1MessageSendText.TYPE_TEXT, message.readByte());
                message.readByte();
                assertEquals(TaskV1MessageSendText.TEXT_TAG_RAW_STRING, message.readByte());
                assertEquals("hello Bob", message.readShortString());
                next(bobSocket, moChat, TaskV1PrivateStartPushing.ACT_START_PUSHING_MSGS);

                ack(bobSocket, annId, msgId);
                BytesReader status = next(annSocket, moChat, 11);
                assertEquals(bobId, status.readInt());
                assertEquals(1002L, status.readLong());
                assertEquals(NotifyV1PrivateUpdateMessageStatus.MSG_STATUS_DELIVERED, status.readByte());
            }
        }
    }

    private static MoChatTextMessage text(int to, String text, long protocolId) {
        return new MoChatTextMessage(new MsgOwnerPrivate(to, false), text, 0, (byte) 0, System.currentTimeMillis(), protocolId);
    }
}
