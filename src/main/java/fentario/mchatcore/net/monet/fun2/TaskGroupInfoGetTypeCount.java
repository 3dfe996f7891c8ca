/*
 * Asks the group-info service for counts per group type. The caller's list of type numbers is
 * handed to the request builder when the request is built, and the base class slots it into the
 * outer request. The whole count detail comes back through onSuccess.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.info.CMD;
import com.fentario.proto.group.info.ReqGetTypeCount;
import com.fentario.proto.group.info.RespGetTypeCount;

import java.io.IOException;
import java.util.ArrayList;

public class TaskGroupInfoGetTypeCount extends TaskGroupInfoBase<ReqGetTypeCount, RespGetTypeCount> {
	private static final String TAG = "TaskGroupInfoGetTypeCount";
	private ICallback mCallback;
	/**
	 * Stored as given, with no copy, so changes made to the list before the request is built are
	 * sent.
	 */
	private ArrayList<Integer> mTypeArray;

	public TaskGroupInfoGetTypeCount(ICallback callback, ArrayList<Integer> typeArray)
	{
		mCallback=callback;
		mTypeArray = typeArray;
	}

	@Override
	protected int genServiceFunctionCMD() {
		return CMD.CMD_GET_TYPT_COUNT.getValue();
	}

	@Override
	protected ReqGetTypeCount genMoRequestDetail() {
		return new ReqGetTypeCount.Builder().type(mTypeArray).build();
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
	protected void processResponseDetail(int err_no, String err_msg, RespGetTypeCount message) throws IOException {
		if(mCallback != null) {
			// Called for every parsed reply regardless of err_no, so the callback must check errNo
			// before using message.
			mCallback.onSuccess(this, err_no, err_msg, message);
		}
	}

	@Override
	protected String getTaskName() {return TAG;}

	public interface ICallback{
		void onSuccess(TaskGroupInfoGetTypeCount task, int errNo, String errMsg, RespGetTypeCount message);
		void onFailed(TaskGroupInfoGetTypeCount task, int errNo);
		void onTimeOut(TaskGroupInfoGetTypeCount task);
	}
}
