package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.group.info.ReqSearchGroup;
import com.fentario.proto.group.info.RespCreateGroup;
import com.fentario.proto.group.info.RespSearchGroup;
import com.fentario.proto.head.MoHead;
import com.squareup.wire.Wire;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.net.monet.fun1.MoLoginAgent;
import fentario.mchatcore.net.monet.fun1.MoLoginPayload;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.StreamReader;
import fentario.mchatcore.util.tlv.StreamWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A public group one user creates through the app's create task is found by a second user
 * through the app's search task, both over the V2 socket service of the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicGroupSearchTest {
    /** The body of the last answer call() read. */
    private byte[] reply;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aGroupOneUserCreatesIsFoundBySearchByAnother() throws Throwable {
        final List<Object> heard = new ArrayList<>();
        try (Socket ann = login("966512340071"); Socket bob = login("966512340072")) {
            TaskGroupInfoCreate create = new TaskGroupInfoCreate(new TaskGroupInfoCreate.ICallback() {
                public void onSuccess(TaskGroupInfoCreate task, int errNo, String errMsg, RespCreateGroup message) {
                    heard.add(errNo);
                    heard.add(message.group_id);
                }

                public void onFailed(TaskGroupInfoCreate task, int errNo) {
                }

                public void onTimeOut(TaskGroupInfoCreate task) {
                }
            }, "Desert Hikers", "Weekend walks", "", 5);
            MoHead head = call(ann, create);
            create.processResponseDesc(head, reply);
            assertEquals(0, heard.get(0));
            int groupId = (Integer) heard.get(1);

            ReqSearchGroup query = new ReqSearchGroup.Builder().text("hikers").start(0).limit(10).build();
            TaskGroupInfoSearchGroup search = new TaskGroupInfoSearchGroup(new TaskGroupInfoSearchGroup.ICallback() {
                public void onSuccess(TaskGroupInfoSearchGroup task, int errCode, String errMsg, RespSearchGroup obj) {
                    heard.add(obj);
                }

                public void onFailed(TaskGroupInfoSearchGroup task, int errCode) {
                }

                public void onTimeOut(TaskGroupInfoSearchGroup task) {
                }
            }, query);
            head = call(bob, search);
            search.processResponseDesc(head, reply);
            RespSearchGroup found = (RespSearchGroup) heard.get(2);
            assertEquals(Collections.singletonList(groupId), found.group_ids);
            assertEquals(1, (int) found.end);
        }
    }

    /** Sends the task's packet and reads the V2 answer echoing its request id; keeps its body. */
    private MoHead call(Socket socket, BaseMoTaskV2<?, ?> task) throws Throwable {
        new StreamWriter(socket.getOutputStream()).writePacket(task.genPacket());
        StreamReader in = new StreamReader(socket.getInputStream());
        while (true) {
            MonetPacket packet = in.readPacket(null);
            if (packet.msgType != Configs.GetV2SvcID()) {
                continue;
            }
            BytesReader body = new BytesReader(packet.payload);
            int headLength = body.readInt();
            int bodyLength = body.readInt();
            MoHead head = new Wire().parseFrom(body.readBytes(headLength), MoHead.class);
            if (head.seq == task.getRequestId()) {
                assertEquals(0, (int) head.errno);
                reply = body.readBytes(bodyLength);
                return head;
            }
        }
    }

    /** Registers the number with the code the stand-in prints, and logs the new user in. */
    private static Socket login(String phone) throws Throwable {
        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        JSONObject session;
        try {
            session = post("account/requestVcode", new JSONObject().put("phoneNumber", phone));
        } finally {
            System.setOut(stdout);
        }
        Matcher code = Pattern.compile("\\+" + phone + "\\D*(\\d+)").matcher(console.toString());
        assertTrue(console.toString(), code.find());
        JSONObject user = post("account/verifyPhoneNumber", new JSONObject().put("sessionId", session.getString("sessionId"))
                .put("phoneNumber", phone).put("vcode", code.group(1)));

        Socket socket = new Socket("127.0.0.1", Backend.MONET_PORT);
        new StreamWriter(socket.getOutputStream())
                .writePacket(MoLoginPayload.genLoginPacket(user.getString("userId"), user.getString("pwd")));
        assertEquals(0, MoLoginAgent.parseLoginResult(new StreamReader(socket.getInputStream()).readPacket(null).payload).status);
        return socket;
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.HTTP_PORT + "/" + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
