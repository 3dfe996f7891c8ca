package fentario.mchatcore.net.monet.fun1;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.domain.DomainManager;
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.model.domain.DomainMonetObject;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.AccountRequestVcodeRequest;
import fentario.mchatcore.net.http.fun.AccountVerifyPhoneNumberRequest;
import fentario.mchatcore.net.http.fun.FriendsAddSocialFriendRequest;
import fentario.mchatcore.net.http.fun.FriendsReplyFriendRequestRequest;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.StreamReader;
import fentario.mchatcore.util.tlv.StreamWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        for (long end = System.currentTimeMillis() + 20000; !poolsBuilt() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        DomainMonetObject address = DomainManager.getIns().getChargeDomainMonetArray()[0];
        JSONObject ann = register("512340001");
        JSONObject bob = register("512340002");
        int annId = ann.getInt("userId");
        int bobId = bob.getInt("userId");

        try (Socket annSocket = login(address, ann)) {
            StreamWriter annOut = new StreamWriter(annSocket.getOutputStream());
            StreamReader annIn = new StreamReader(annSocket.getInputStream());

            // Bob takes messages from friends only: held back, flag 1
            annOut.writePacket(new TaskV1MessageSendText(text(bobId, "hi", 1001L)).genPacket());
            BytesReader ack = next(annIn, 12);
            assertEquals(bobId, ack.readInt());
            assertEquals(1001L, ack.readLong());
            assertEquals(TaskV1MessageSendBase.ACK_SEND_MESSAGE, ack.readByte());
            assertEquals(1, ack.readByte());

            as(ann);
            assertFalse(send(new FriendsAddSocialFriendRequest(null, bobId, "it's Ann", 0)) instanceof Integer);
            as(bob);
            assertFalse(send(new FriendsReplyFriendRequestRequest(null, annId, FriendRequest.TAcceptType.E_ACCEPT)) instanceof Integer);

            annOut.writePacket(new TaskV1MessageSendText(text(bobId, "hello Bob", 1002L)).genPacket());
            ack = next(annIn, 12);
            assertEquals(bobId, ack.readInt());
            assertEquals(1002L, ack.readLong());
            assertEquals(TaskV1MessageSendBase.ACK_SEND_MESSAGE, ack.readByte());
            assertEquals(0, ack.readByte());

            try (Socket bobSocket = login(address, bob)) {
                StreamWriter bobOut = new StreamWriter(bobSocket.getOutputStream());
                StreamReader bobIn = new StreamReader(bobSocket.getInputStream());
                bobOut.writePacket(new TaskV1PrivateStartPushing().genPacket());
                BytesReader message = next(bobIn, 1);
                assertEquals(annId, message.readInt());
                long msgId = message.readLong();
                assertEquals(1002L, msgId);
                assertEquals(TaskV1MessageSendText.TYPE_TEXT, message.readByte());
                message.readByte();
                assertEquals(TaskV1MessageSendText.TEXT_TAG_RAW_STRING, message.readByte());
                assertEquals("hello Bob", message.readShortString());
                next(bobIn, TaskV1PrivateStartPushing.ACT_START_PUSHING_MSGS);

                bobOut.writePacket(new TaskV1NotifyPrivateAck(annId, msgId, TaskV1NotifyPrivateAck.ACK_SEND_MESSAGE).genPacket());
                BytesReader status = next(annIn, 11);
                assertEquals(bobId, status.readInt());
                assertEquals(1002L, status.readLong());
                assertEquals(NotifyV1PrivateUpdateMessageStatus.MSG_STATUS_DELIVERED, status.readByte());
            }
        }
    }

    private static MoChatTextMessage text(int to, String text, long protocolId) {
        return new MoChatTextMessage(new MsgOwnerPrivate(to, false), text, 0, (byte) 0, System.currentTimeMillis(), protocolId);
    }

    /** Reads MoChat packets until one of the action; the reader stands after its header. */
    private static BytesReader next(StreamReader in, int action) throws Throwable {
        while (true) {
            MonetPacket packet = in.readPacket(null);
            if (packet.msgType == Configs.getMoChatSvcId()) {
                BytesReader reader = new BytesReader(packet.payload);
                reader.readInt();
                int act = reader.readByte();
                reader.readByte();
                if (act == action) {
                    return reader;
                }
            }
        }
    }

    /** Registers the Saudi number with the code the stand-in prints; its credentials. */
    private static JSONObject register(String number) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        JSONObject sent;
        try {
            sent = json(send(new AccountRequestVcodeRequest(null, "966", number, false)));
        } finally {
            System.setOut(stdout);
        }
        Matcher printed = Pattern.compile("\\+966" + number + "\\D*(\\d{4})").matcher(console.toString());
        assertTrue(console.toString(), printed.find());
        Configs.SavePhoneNumber("SA", 966, number);
        Configs.SetVerifySessionId(sent.getString("sessionId"));
        return json(send(new AccountVerifyPhoneNumberRequest(null, printed.group(1))));
    }

    /** Makes the app act as this user. */
    private static void as(JSONObject user) throws Exception {
        Configs.SetUserPsw(user.getInt("userId"), user.getString("pwd"));
        HttpTokenManager.getIns().setTokenByRegister(user.getString("token"));
    }

    private static Socket login(DomainMonetObject address, JSONObject user) throws Throwable {
        Socket socket = new Socket(address.getAddress(), address.getPort());
        socket.setSoTimeout(20000);
        new StreamWriter(socket.getOutputStream()).writePacket(
                MoLoginPayload.genLoginPacket(String.valueOf(user.getInt("userId")), user.getString("pwd")));
        MonetPacket result = new StreamReader(socket.getInputStream()).readPacket(null);
        assertEquals(0, MoLoginAgent.parseLoginResult(result.payload).status);
        return socket;
    }

    private static boolean poolsBuilt() {
        try {
            return DomainManager.getIns().getChargeDomainMonetArray().length > 0 && DomainManager.getIns().getChargeDomainApiArray().size() > 0;
        } catch (NullPointerException notInitYet) {
            return false;
        }
    }

    /** Sends the request; its answer, or the return code it failed with. */
    private static Object send(AARequestWrapper request) throws InterruptedException {
        final BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        request.fHandler = new IRequestHandler() {
            @Override
            public void onFailed(int reqId, int reqType, int responseCode, AARequestWrapper wrapper) {
                answer.add(responseCode);
            }

            @Override
            public void onSucceeded(int reqId, int reqType, Object response, AARequestWrapper wrapper) {
                answer.add(response);
            }
        };
        request.send();
        Object result = answer.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer to " + request.getClass().getSimpleName(), result);
        return result;
    }

    private static JSONObject json(Object body) throws Exception {
        return new JSONObject(new String((byte[]) body, StandardCharsets.UTF_8));
    }
}
