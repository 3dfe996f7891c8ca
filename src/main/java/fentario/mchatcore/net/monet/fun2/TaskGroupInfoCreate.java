/*
 * Asks the group-info service to create a group with the given name, description, icon and type,
 * and hands the reply's create detail to the caller. The four values are stored at construction
 * and copied into a ReqCreateGroup when the request is built, and the base class slots it into the
 * outer request. Each outcome maps to one ICallback method.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.info.CMD;
import com.fentario.proto.group.info.ReqCreateGroup;
import com.fentario.proto.group.info.RespCreateGroup;

import java.io.IOException;

public class TaskGroupInfoCreate extends TaskGroupInfoBase<ReqCreateGroup, RespCreateGroup> {
	private static final String TAG = "TaskGroupInfoCreate";
	private ICallback mCallback;
	private String mName;
	private String mDesc;
	private String mIcon;
	private int mType;

	public TaskGroupInfoCreate(ICallback callback, String name, String desc, String icon, int type)
	{
		mCallback=callback;
		mName = name;
		mDesc = desc;
		mIcon = icon;
		mType = type;
	}

	@Override
	protected int genServiceFunctionCMD() {
		return CMD.CMD_CREATE_GROUP.getValue();
	}

	@Override
	protected ReqCreateGroup genMoRequestDetail() {
		return new ReqCreateGroup.Builder().name(mName).desc(mDesc).icon(mIcon).type(mType).build();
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
	protected void processResponseDetail(int err_no, String err_msg, RespCreateGroup message) throws IOException {
		if(mCallback != null) {
			// Called for every parsed reply, even with a nonzero err_no. message is the raw detail
			// field, which may be null when the reply carries none.
			mCallback.onSuccess(this, err_no, err_msg, message);
		}
	}

	@Override
	protected String getTaskName() {return TAG;}

	public interface ICallback{
		void onSuccess(TaskGroupInfoCreate task, int errNo, String errMsg, RespCreateGroup message);
		void onFailed(TaskGroupInfoCreate task, int errNo);
		void onTimeOut(TaskGroupInfoCreate task);
	}
}
