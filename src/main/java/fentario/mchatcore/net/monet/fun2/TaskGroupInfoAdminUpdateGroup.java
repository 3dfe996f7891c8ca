/*
 * Pushes an admin edit of one public group's id, name, description and icon to the group-info
 * service. The request is built from the MoPublicGroup only when genMoRequestDetail runs, and the
 * base class places it in the admin-update slot of the outer request. Each reply, timeout or
 * failure goes to one method of the caller's ICallback.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.info.CMD;
import com.fentario.proto.group.info.ReqAdminUpdateGroup;
import com.fentario.proto.group.info.RespAdminUpdateGroup;

import java.io.IOException;

import fentario.mchatcore.model.publicgroup.MoPublicGroup;

public class TaskGroupInfoAdminUpdateGroup extends TaskGroupInfoBase<ReqAdminUpdateGroup, RespAdminUpdateGroup> {
	private static final String TAG = "TaskGroupInfoAdminUpdateGroup";
	private ICallback mCallback;
	private MoPublicGroup mMoPublicGroup = null;

	public TaskGroupInfoAdminUpdateGroup(ICallback callback, MoPublicGroup moPublicGroup)
	{
		mCallback=callback;
		mMoPublicGroup = moPublicGroup;
	}

	@Override
	protected int genServiceFunctionCMD() {
		return CMD.CMD_ADMIN_UPDATE_GROUP.getValue();
	}

	@Override
	protected ReqAdminUpdateGroup genMoRequestDetail() {
		// The getters are read at build time, not in the constructor, so edits made to the group
		// object before then are sent. A null group throws here.
		return new ReqAdminUpdateGroup.Builder().group_id(mMoPublicGroup.getGroupId()).name(mMoPublicGroup.getName()).desc(mMoPublicGroup.getDesc()).icon(mMoPublicGroup.getIcon()).build();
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
	protected void processResponseDetail(int err_no, String err_msg, RespAdminUpdateGroup message) throws IOException {
		if(mCallback != null) {
			// onSuccess is called for every parsed reply, whatever err_no holds, so the callback
			// must check errNo itself.
			mCallback.onSuccess(this, err_no, err_msg);
		}
	}

	@Override
	protected String getTaskName() {return TAG;}

	public interface ICallback{
		void onSuccess(TaskGroupInfoAdminUpdateGroup task, int errNo, String errMsg);
		void onFailed(TaskGroupInfoAdminUpdateGroup task, int errNo);
		void onTimeOut(TaskGroupInfoAdminUpdateGroup task);
	}
}
