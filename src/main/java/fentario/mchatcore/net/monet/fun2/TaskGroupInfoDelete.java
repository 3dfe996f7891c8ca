/*
 * Deletes one group by id through the group-info service. The id is captured at construction and
 * sent as a single-field ReqDeleteGroup. Only err_no and err_msg are passed on, not the reply's
 * detail, and timeouts and failures go to their own callback methods.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.info.CMD;
import com.fentario.proto.group.info.ReqDeleteGroup;
import com.fentario.proto.group.info.RespDeleteGroup;

import java.io.IOException;

class TaskGroupInfoDelete extends TaskGroupInfoBase<ReqDeleteGroup, RespDeleteGroup> {
	private static final String TAG = "TaskGroupInfoDelete";
	private ICallback mCallback;
	private int mGroup_id;

	public TaskGroupInfoDelete(ICallback callback, int groupId)
	{
		mCallback=callback;
		mGroup_id = groupId;
	}

	@Override
	protected int genServiceFunctionCMD() {
		return CMD.CMD_DELETE_GROUP.getValue();
	}

	@Override
	protected ReqDeleteGroup genMoRequestDetail() {
		return new ReqDeleteGroup.Builder().group_id(mGroup_id).build();
	}

	@Override
	protected void onTimeOut() {
		Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());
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
	protected void processResponseDetail(int err_no, String err_msg, RespDeleteGroup message) throws IOException {
		if(mCallback != null) {
			// Reached for every parsed reply, whatever err_no holds, so a refused delete still
			// arrives as onSuccess with a nonzero errNo.
			mCallback.onSuccess(this, err_no, err_msg);
		}
	}

	@Override
	protected String getTaskName() {return TAG;}

	public interface ICallback{
		void onSuccess(TaskGroupInfoDelete task, int errNo, String errMsg);
		void onFailed(TaskGroupInfoDelete task, int errNo);
		void onTimeOut(TaskGroupInfoDelete task);
	}
}
