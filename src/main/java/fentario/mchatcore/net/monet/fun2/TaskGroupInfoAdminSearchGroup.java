/*
 * Sends an admin group search through the group-info service and reports the outcome to one
 * callback. The caller builds the whole ReqAdminSearchGroup. The base class wraps it into the
 * outer request, and the reply's admin-search part comes back through processResponseDetail, which
 * picks onSuccess or onFailed. Timeouts and transport failures go straight to the matching
 * callback method.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.info.CMD;
import com.fentario.proto.group.info.ReqAdminSearchGroup;
import com.fentario.proto.group.info.RespAdminSearchGroup;

import java.io.IOException;
import java.util.List;

class TaskGroupInfoAdminSearchGroup extends TaskGroupInfoBase<ReqAdminSearchGroup, RespAdminSearchGroup> {
	private static final String TAG = "TaskGroupInfoAdminSearchGroup";
	private ICallback mCallback;
	/**
	 * Held as given, and genMoRequestDetail hands back this same object every time, with no copy
	 * or check.
	 */
	private ReqAdminSearchGroup mReqAdminSearchGroup = null;

	public TaskGroupInfoAdminSearchGroup(ICallback callback, ReqAdminSearchGroup req)
	{
		mCallback=callback;
		mReqAdminSearchGroup = req;
	}

	@Override
	protected int genServiceFunctionCMD() {
		return CMD.CMD_ADMIN_SEARCH_GROUP.getValue();
	}

	@Override
	protected ReqAdminSearchGroup genMoRequestDetail() {
		return mReqAdminSearchGroup;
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

	/**
	 * A nonzero err_no, or a reply without the inner response, goes to onFailed with err_no;
	 * otherwise end, total and group_ids go to onSuccess.
	 */
	@Override
	protected void processResponseDetail(int err_no, String err_msg, RespAdminSearchGroup message) throws IOException {
		if(mCallback != null) {
			// Unlike the other group-info tasks here, an error reply never reaches onSuccess, so
			// callers can read end, total and group_ids without checking errNo first.
			if (err_no == 0 && message != null) {
				mCallback.onSuccess(this, err_no, err_msg, message.end, message.total, message.group_ids);
			} else {
				mCallback.onFailed(this, err_no);
			}
		}
	}

	@Override
	protected String getTaskName() {return TAG;}

	public interface ICallback{
		void onSuccess(TaskGroupInfoAdminSearchGroup task, int errNo, String errMsg, int end, int total, List<Integer> group_ids);
		void onFailed(TaskGroupInfoAdminSearchGroup task, int errNo);
		void onTimeOut(TaskGroupInfoAdminSearchGroup task);
	}
}
