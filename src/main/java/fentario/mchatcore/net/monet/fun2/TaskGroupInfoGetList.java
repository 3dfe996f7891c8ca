/*
 * Fetches one page of group ids from the group-info service, ordered by the given OrderType and
 * optionally limited to one group type. start and limit pass through untouched to the request. The
 * reply's end, total and id list go to the callback's onSuccess.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.info.CMD;
import com.fentario.proto.group.info.OrderType;
import com.fentario.proto.group.info.ReqGetGroupList;
import com.fentario.proto.group.info.RespGetGroupList;

import java.io.IOException;
import java.util.List;

public class TaskGroupInfoGetList extends TaskGroupInfoBase<ReqGetGroupList, RespGetGroupList> {
	private static final String TAG = "TaskGroupInfoGetList";
	private ICallback mCallback;
	/**
	 * -1 marks no type filter, and only the five-argument constructor changes it.
	 */
	private int mType = -1;
	private OrderType mOrderType;
	private int mStart;
	private int mLimit;

	public TaskGroupInfoGetList(ICallback callback, int start, int limit, OrderType orderType)
	{
		mCallback=callback;
		mOrderType = orderType;
		mStart = start;
		mLimit = limit;
	}

	public TaskGroupInfoGetList(ICallback callback, int start, int limit, OrderType orderType, int type)
	{
		mCallback=callback;
		mOrderType = orderType;
		mType = type;
		mStart = start;
		mLimit = limit;
	}

	@Override
	protected int genServiceFunctionCMD() {
		return CMD.CMD_GET_GROUP_LIST.getValue();
	}

	@Override
	protected ReqGetGroupList genMoRequestDetail() {
		ReqGetGroupList.Builder builder = new ReqGetGroupList.Builder();
		// A negative type leaves the field unset, so the request carries no type: type 0 is sent,
		// while -1 is left out.
		if (mType >= 0) {
			builder = builder.type(mType);
		}
		// mOrderType is dereferenced here, so a null order type throws when the request is built.
		return builder.order_type(mOrderType.getValue()).start(mStart).limit(mLimit).build();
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
	protected void processResponseDetail(int err_no, String err_msg, RespGetGroupList message) throws IOException {
		if(mCallback != null) {
			// Called whatever err_no holds. message is read directly, so a reply without this
			// detail throws NullPointerException here.
			mCallback.onSuccess(this, err_no, err_msg, message.end, message.total, message.group_ids);
		}
	}

	@Override
	protected String getTaskName() {return TAG;}

	public interface ICallback{
		void onSuccess(TaskGroupInfoGetList task, int errNo, String errMsg, int end, int total, List<Integer> group_ids);
		void onFailed(TaskGroupInfoGetList task, int errNo);
		void onTimeOut(TaskGroupInfoGetList task);
	}
}
