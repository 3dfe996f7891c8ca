/*
 * Shared plumbing for the group-info tasks: it fixes the service name, wraps each subclass's
 * request detail into one ReqGroupInfo, and unwraps the reply into the matching detail. A subclass
 * supplies the command number, the detail object and the detail handler. The command chooses both
 * the builder slot that gets the detail and the reply field that is handed back. TReqDetail and
 * TRespDetail must match the classes used for that command, since both directions rely on casts
 * the compiler cannot check.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.info.CMD;
import com.fentario.proto.group.info.ReqAdminRebuildIndex;
import com.fentario.proto.group.info.ReqAdminSearchGroup;
import com.fentario.proto.group.info.ReqAdminUpdateGroup;
import com.fentario.proto.group.info.ReqCreateGroup;
import com.fentario.proto.group.info.ReqDeleteGroup;
import com.fentario.proto.group.info.ReqGetGroupList;
import com.fentario.proto.group.info.ReqGetGroupMulti;
import com.fentario.proto.group.info.ReqGetGroupTypes;
import com.fentario.proto.group.info.ReqGetTypeCount;
import com.fentario.proto.group.info.ReqGroupInfo;
import com.fentario.proto.group.info.ReqSearchGroup;
import com.fentario.proto.group.info.ReqUpdateGroup;
import com.fentario.proto.group.info.RespGroupInfo;
import com.fentario.proto.head.MoHead;
import com.squareup.wire.Message;

import java.io.IOException;

abstract class TaskGroupInfoBase<TReqDetail, TRespDetail> extends BaseMoTaskV2<TReqDetail, TRespDetail>  {
	@Override
	protected final TMonetServiceName genServiceName() {
		return TMonetServiceName.SERVICE_GROUP_INFO;
	}

	/**
	 * Maps a numeric command to its CMD constant by a linear scan of CMD.values(). A number that
	 * no constant carries falls back to CMD_CREATE_GROUP instead of failing, so the create branch
	 * is then taken in both switches.
	 */
	private CMD parseCMDValue(int value) {
		CMD type = CMD.CMD_CREATE_GROUP;
		for(CMD _type : CMD.values()) {
			if(_type.getValue() == value) {
				type = _type;
				break;
			}
		}
		return type;
	}

	@Override
	protected final Message genMoRequestDesc() {
		ReqGroupInfo.Builder builder = new ReqGroupInfo.Builder();
		// The slot follows the subclass's own command. A detail object of a type other than the
		// one that slot expects throws ClassCastException here.
		CMD type = parseCMDValue(genServiceFunctionCMD());
		switch (type) {
			case CMD_CREATE_GROUP:
				builder = builder.req_create_group((ReqCreateGroup) genMoRequestDetail());
				break;
			case CMD_DELETE_GROUP:
				builder = builder.req_delete_group((ReqDeleteGroup) genMoRequestDetail());
				break;
			case CMD_GET_GROUP_LIST:
				builder = builder.req_get_group_list((ReqGetGroupList) genMoRequestDetail());
				break;
			case CMD_GET_GROUP_MULTI:
				builder = builder.req_get_group_multi((ReqGetGroupMulti) genMoRequestDetail());
				break;
			case CMD_GET_GROUP_TYPES:
				builder = builder.req_get_group_types((ReqGetGroupTypes) genMoRequestDetail());
				break;
			case CMD_UPDATE_GROUP:
				builder = builder.req_update_group((ReqUpdateGroup) genMoRequestDetail());
				break;
			case CMD_SEARCH_GROUP:
				builder = builder.req_search_group((ReqSearchGroup) genMoRequestDetail());
				break;
			case CMD_GET_TYPT_COUNT:
				builder = builder.req_get_type_count((ReqGetTypeCount) genMoRequestDetail());
				break;
			case CMD_ADMIN_REBUILD_INDEX:
				builder = builder.req_admin_rebuild_index((ReqAdminRebuildIndex) genMoRequestDetail());
				break;
			case CMD_ADMIN_SEARCH_GROUP:
				builder = builder.req_admin_search_group((ReqAdminSearchGroup) genMoRequestDetail());
				break;
			case CMD_ADMIN_UPDATE_GROUP:
				builder = builder.req_admin_update_group((ReqAdminUpdateGroup) genMoRequestDetail());
				break;
			// A CMD constant not listed leaves every slot empty, and the outer request is built
			// with no detail.
			default:
				break;
		}
		return builder.build();
	}

	@Override
	protected final void processResponseDesc(MoHead head, byte[] moResponseByteArray) throws IOException {
		// The branch follows the command carried in the reply header, not the task's own command,
		// so the two must agree for the value passed as TRespDetail to be of the expected type.
		CMD type = parseCMDValue(head.cmd);
		// Wire parses the whole outer reply. err_no and err_msg live on it rather than on the
		// detail, and are passed along beside the detail.
		RespGroupInfo message = WireInstance.getInstance().getWire().parseFrom(moResponseByteArray, RespGroupInfo.class);
		Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; processResponseDesc : getTaskName = " + getTaskName() + "; message.err_no = " + message.err_no + "; message.err_msg = " + message.err_msg + "; message = " + message.toString());
		switch (type) {
			case CMD_CREATE_GROUP:
				// The cast is unchecked, so a mismatch shows only when the subclass uses the
				// value. A reply without this field passes null.
				processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_create_group);
				break;
			case CMD_DELETE_GROUP:
				processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_delete_group);
				break;
			case CMD_GET_GROUP_LIST:
				processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_get_group_list);
				break;
			case CMD_GET_GROUP_MULTI:
				processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_get_group_multi);
				break;
			case CMD_GET_GROUP_TYPES:
				processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_get_group_types);
				break;
			case CMD_UPDATE_GROUP:
				processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_update_group);
				break;
			case CMD_SEARCH_GROUP:
				processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_search_group);
				break;
			case CMD_GET_TYPT_COUNT:
				processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_get_type_count);
				break;
			case CMD_ADMIN_REBUILD_INDEX:
				processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_admin_rebuild_index);
				break;
			case CMD_ADMIN_SEARCH_GROUP:
				processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_admin_search_group);
				break;
			case CMD_ADMIN_UPDATE_GROUP:
				processResponseDetail(message.err_no, message.err_msg, (TRespDetail) message.resp_admin_update_group);
				break;
			// An unlisted command gets no call, so the subclass's callback hears nothing for this
			// reply.
			default:
				break;
		}
	}
}
