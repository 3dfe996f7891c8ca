/*
 * Wraps every group-member request in a ReqGroupMember envelope and unwraps the matching field of
 * a RespGroupMember reply, so subclasses supply only a command, a detail message and the handling
 * of the detail. genMoRequestDesc maps the subclass's command value to a CMD and stores
 * genMoRequestDetail's result in that command's field. processResponseDesc takes the command from
 * the reply header instead, parses and logs the body, and passes err_no, err_msg and the matching
 * field to processResponseDetail. The service name and both envelope methods are final, so every
 * subclass takes this same path.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.member.CMD;
import com.fentario.proto.group.member.ReqAddMember;
import com.fentario.proto.group.member.ReqExitGroup;
import com.fentario.proto.group.member.ReqGetGroupUserFlag;
import com.fentario.proto.group.member.ReqGetGroups;
import com.fentario.proto.group.member.ReqGetMembers;
import com.fentario.proto.group.member.ReqGetOwner;
import com.fentario.proto.group.member.ReqGroupMember;
import com.fentario.proto.group.member.ReqKickMember;
import com.fentario.proto.group.member.ReqSetMemberFlag;
import com.fentario.proto.group.member.ReqSetOwner;
import com.fentario.proto.group.member.RespGroupMember;
import com.fentario.proto.head.MoHead;
import com.squareup.wire.Message;

import java.io.IOException;

/**
 * TReqDetail and TRespDetail must be the request and response types that the subclass's command
 * selects below, because the envelope code casts to and from them by command alone.
 */
abstract class TaskGroupMemberBase<TReqDetail,TRespDetail>  extends BaseMoTaskV2<TReqDetail,TRespDetail> {
    @Override
    protected final TMonetServiceName genServiceName() {
        return TMonetServiceName.SERVICE_GROUP_MEMBER;
    }

    // Unknown values fall back to CMD_ADD_MEMBER
    private CMD parseCMDValue(int value) {
        CMD cmd = CMD.CMD_ADD_MEMBER;

        CMD[] cmdArray = CMD.values();

        // Scans every constant in declaration order and stops at the first whose getValue equals
        // value, so with duplicate values the earlier-declared constant wins.
        for (CMD cur : cmdArray) {
            if (cur.getValue() == value) {
                cmd = cur;
                break;
            }
        }

        return cmd;

    }

    @Override
    protected final Message genMoRequestDesc() {
        ReqGroupMember.Builder builder = new ReqGroupMember.Builder();

        // An unlisted command value falls to the add-member branch, where genMoRequestDetail's
        // result is cast to ReqAddMember and any other detail type throws ClassCastException.
        int cmdValue = genServiceFunctionCMD();

        CMD cmd = parseCMDValue(cmdValue);

        // Only the field for the chosen command is set; for example TaskGroupMemberExitGroup
        // returns CMD_EXIT_GROUP's value, reaches the second case and is stored with
        // req_exit_group.
        switch (cmd) {
            case CMD_ADD_MEMBER: {
                builder = builder.req_add_member((ReqAddMember)genMoRequestDetail());
                break;
            }

            case CMD_EXIT_GROUP: {
                builder = builder.req_exit_group((ReqExitGroup)genMoRequestDetail());
                break;
            }

            case CMD_GET_GROUPS: {
                builder = builder.req_get_groups((ReqGetGroups)genMoRequestDetail());
                break;
            }

            case CMD_GET_MEMBERS: {
                builder = builder.req_get_members((ReqGetMembers)genMoRequestDetail());
                break;
            }

            case CMD_GET_OWNER: {
                builder = builder.req_get_owner((ReqGetOwner)genMoRequestDetail());
                break;
            }

            case CMD_KICK_MEMBER: {
                builder = builder.req_kick_member((ReqKickMember)genMoRequestDetail());
                break;
            }

            case CMD_SET_OWNER: {
                builder = builder.req_set_owner((ReqSetOwner)genMoRequestDetail());
                break;
            }

            case CMD_GET_GROUP_USER_FLAG: {
                builder = builder.req_get_group_user_flag((ReqGetGroupUserFlag)genMoRequestDetail());
                break;
            }

            case CMD_SET_MEMBER_FLAG: {
                builder = builder.req_set_member_flag((ReqSetMemberFlag)genMoRequestDetail());
                break;
            }
        }

        return builder.build();
    }

    @Override
    protected final void processResponseDesc(MoHead head, byte[] body) throws IOException {
        // Dispatch follows the command in the reply header, not genServiceFunctionCMD, so the
        // field read below is whichever one the header names.
        int cmdValue = head.cmd;

        CMD cmd = parseCMDValue(cmdValue);

        // An IOException from parsing leaves this method before processResponseDetail runs, so no
        // callback is reached on that path.
        RespGroupMember message = WireInstance.getInstance().getWire().parseFrom(body, RespGroupMember.class);

        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; processResponseDesc : getTaskName = " + getTaskName()
                + "; message.err_no = " + message.err_no
                + "; message.err_msg = " + message.err_msg
                + "; message = " + message.toString());

        // The casts to TRespDetail are unchecked because of erasure, so a header command that does
        // not match the subclass's response type fails with ClassCastException only when the
        // subclass uses the value as its own type.
        switch (cmd) {
            case CMD_ADD_MEMBER: {
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_add_member);
                break;
            }

            case CMD_EXIT_GROUP: {
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_exit_group);
                break;
            }

            case CMD_GET_GROUPS: {
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_get_groups);
                break;
            }

            case CMD_GET_MEMBERS: {
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_get_members);
                break;
            }

            case CMD_GET_OWNER: {
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_get_owner);
                break;
            }

            case CMD_KICK_MEMBER: {
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_kick_member);
                break;
            }

            case CMD_SET_OWNER: {
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_set_owner);
                break;
            }

            case CMD_GET_GROUP_USER_FLAG: {
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_get_group_user_flag);
                break;
            }

            case CMD_SET_MEMBER_FLAG: {
                processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_set_member_flag);
                break;
            }
        }

    }
}
