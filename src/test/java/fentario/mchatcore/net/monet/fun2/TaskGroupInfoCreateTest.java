package fentario.mchatcore.net.monet.fun2;

import android.app.Application;

import com.fentario.proto.group.info.CMD;
import com.fentario.proto.group.info.ReqCreateGroup;
import com.fentario.proto.group.info.ReqGroupInfo;
import com.fentario.proto.group.info.RespCreateGroup;
import com.fentario.proto.group.info.RespGroupInfo;
import com.fentario.proto.head.MoHead;
import com.squareup.wire.Wire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A create-group task's request and the server's reply go through Wire: the request the task
 * builds decodes back to the same create-group request, and the reply the task parses reaches its
 * callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskGroupInfoCreateTest {

    @Test
    public void createGroupRequestAndReplyRoundTripThroughWire() throws Exception {
        final List<Object> heard = new ArrayList<Object>();
        TaskGroupInfoCreate task = new TaskGroupInfoCreate(new TaskGroupInfoCreate.ICallback() {
            @Override
            public void onSuccess(TaskGroupInfoCreate t, int errNo, String errMsg, RespCreateGroup message) {
                heard.add(errNo);
                heard.add(message);
            }

            @Override
            public void onFailed(TaskGroupInfoCreate t, int errNo) {
                heard.add("failed " + errNo);
            }

            @Override
            public void onTimeOut(TaskGroupInfoCreate t) {
                heard.add("timeout");
            }
        }, "Hikers", "Weekend walks", "icons/7.png", 3);

        byte[] request = task.genMoRequestDesc().toByteArray();
        ReqGroupInfo sent = new Wire().parseFrom(request, ReqGroupInfo.class);
        assertEquals(new ReqCreateGroup("Hikers", "Weekend walks", "icons/7.png", 3), sent.req_create_group);
        assertNull(sent.req_update_group);

        byte[] reply = new RespGroupInfo.Builder().err_no(0).err_msg("")
                .resp_create_group(new RespCreateGroup.Builder().group_id(42).build()).build().toByteArray();
        MoHead head = new MoHead.Builder().seq(task.getRequestId()).cmd(CMD.CMD_CREATE_GROUP.getValue()).errno(0).build();
        task.processResponseDesc(head, reply);

        assertEquals(2, heard.size());
        assertEquals(0, heard.get(0));
        assertEquals(Integer.valueOf(42), ((RespCreateGroup) heard.get(1)).group_id);
    }
}
