/*
 * Fetches details for a batch of groups from the group-info service. The caller gives the field
 * flags to request and a list of group id and seq pairs. Both are turned into wire values when the
 * request is built, and the reply's list of GroupInfo goes to onSuccess. Timeouts are logged at
 * warning level before the callback runs.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.info.CMD;
import com.fentario.proto.group.info.FieldFlag;
import com.fentario.proto.group.info.GroupInfo;
import com.fentario.proto.group.info.IdInfo;
import com.fentario.proto.group.info.ReqGetGroupMulti;
import com.fentario.proto.group.info.RespGetGroupMulti;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskGroupInfoGetMulti extends TaskGroupInfoBase<ReqGetGroupMulti, RespGetGroupMulti> {
	private static final String TAG = "TaskGroupInfoGetMulti";
	private ICallback mCallback;
	private ArrayList<FieldFlag> mFieldFlagArray;
	private ArrayList<PublicGroupIdInfo> mPublicGroupIdInfoArray;

	/**
	 * Pairs a group id with a seq number. The outer class reads both private fields directly, and
	 * the only constructor always overwrites the field defaults.
	 */
	public static class PublicGroupIdInfo {
		private int group_id = 1;
		private int seq = 2;

		public PublicGroupIdInfo(int groupId, int Seq)
		{
			group_id = groupId;
			seq = Seq;
		}

		public int getGroupId() {
			return group_id;
		}
	}

	public TaskGroupInfoGetMulti(ICallback callback, ArrayList<FieldFlag> fieldFlagArray, ArrayList<PublicGroupIdInfo> publicGroupIdInfoArray)
	{
		mCallback=callback;
		mFieldFlagArray = fieldFlagArray;
		mPublicGroupIdInfoArray = publicGroupIdInfoArray;
	}

	@Override
	protected int genServiceFunctionCMD() {
		return CMD.CMD_GET_GROUP_MULTI.getValue();
	}

	@Override
	protected ReqGetGroupMulti genMoRequestDetail() {
		// Stays null when no flags are given, so an empty list and a null list both send no
		// field_flag values. Flags [A, B] become their two numeric values in that order.
		List<Integer> field_flag = null;
		if(mFieldFlagArray!=null && mFieldFlagArray.size()>0) {
			field_flag = new ArrayList<Integer>();
			for(FieldFlag flag : mFieldFlagArray) {
				field_flag.add(flag.getValue());
			}
		}
		// Never null: a null or empty input sends an empty group_ids.
		List<IdInfo> group_ids = new ArrayList<IdInfo>();
		if(mPublicGroupIdInfoArray!=null) {
			for(PublicGroupIdInfo groupNdSeq : mPublicGroupIdInfoArray) {
				group_ids.add(new IdInfo.Builder().group_id(groupNdSeq.group_id).seq(groupNdSeq.seq).build());
			}
		}
		return new ReqGetGroupMulti.Builder().field_flag(field_flag).group_ids(group_ids).build();
	}

	@Override
	protected void onTimeOut() {
		Log.w("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());
		if(mCallback != null) {
			mCallback.onTimeOut(this);
		}
	}

	@Override
	protected void onFailed(int error) {
		if(mCallback != null) {
			mCallback.onFailed(this, error);
		}
	}

	@Override
	protected void processResponseDetail(int err_no, String err_msg, RespGetGroupMulti message) throws IOException {
		for(GroupInfo groupInfo : message.group_info) {
		}

		if(mCallback != null) {
			// Reached whatever err_no holds. message must be non-null, since its group_info is
			// read above.
			mCallback.onSuccess(this, err_no, err_msg, message.group_info);
		}
	}

	@Override
	protected String getTaskName() {return TAG;}

	public interface ICallback{
		void onSuccess(TaskGroupInfoGetMulti task, int errNo, String errMsg, List<GroupInfo> groupinfo);
		void onFailed(TaskGroupInfoGetMulti task, int errNo);
		void onTimeOut(TaskGroupInfoGetMulti task);
	}
}
