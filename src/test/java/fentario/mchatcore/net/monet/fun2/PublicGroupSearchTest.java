package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.group.info.ReqSearchGroup;
import com.fentario.proto.group.info.RespCreateGroup;
import com.fentario.proto.group.info.RespSearchGroup;
import com.fentario.proto.head.MoHead;
import com.squareup.wire.Wire;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.ui.activity.ChatUsers;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.StreamReader;
import fentario.mchatcore.util.tlv.StreamWriter;

import static org.junit.Assert.assertEquals;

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
        try (Socket ann = ChatUsers.peer(ChatUsers.register("512340071", "Ann")); Socket bob = ChatUsers.peer(ChatUsers.register("512340072", "Bob"))) {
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
}
