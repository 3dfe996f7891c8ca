/*
 * Fetches a page of the most recent media in one group gallery. It sends the start string, limit
 * and group id as a ReqGetLatestMedia under CMD_GET_LATEST_MEDIA through the shared gallery base.
 * A zero result code with a body turns each Media entry into MoPublicGroupGalleryData through
 * doParse and hands the list and the response's next string to onSuccess. Non-zero codes, a
 * missing body, transport failures and timeouts each reach onFailed or onTimeOut, and nothing is
 * reported when the callback is null.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.gallery.CMD;
import com.fentario.proto.group.gallery.Media;
import com.fentario.proto.group.gallery.ReqGetLatestMedia;
import com.fentario.proto.group.gallery.RespGetLatestMedia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.model.publicgroup.MoPublicGroupGalleryData;

public class TaskGroupGalleryGetLatest extends TaskGroupGalleryBase<ReqGetLatestMedia, RespGetLatestMedia> {
    private static final String TAG = "fentario.mchatcore.net.monet.fun2.TaskGroupGalleryGetLatest";

    private ICallback mCallback;

    private Integer mLimit;

    private String mStart;

    private Integer mGroupId;

    /**
     * Takes the group id, then the limit, then the start string, the same order as the
     * hottest-media task.
     */
    public TaskGroupGalleryGetLatest(ICallback callback, Integer groupId, Integer limit, String start) {
        mCallback = callback;
        mGroupId = groupId;
        mLimit = limit;
        mStart = start;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_GET_LATEST_MEDIA.getValue();
    }

    @Override
    protected ReqGetLatestMedia genMoRequestDetail() {
        return new ReqGetLatestMedia.Builder()
                .start(mStart)
                .limit(mLimit)
                .group_id(mGroupId)
                .build();
    }

    @Override
    protected void processResponseDetail(int resultCode, String err_msg, RespGetLatestMedia message) throws IOException {
        if (mCallback != null) {
            if (resultCode == 0) {
                // A new list is built for each response, so an empty or missing media field gives
                // an empty list, never null.
                List<MoPublicGroupGalleryData> medias = new ArrayList<>();
                if (message != null) {
                    if (message.media != null && message.media.size() > 0) {
                        for (Media media : message.media) {
                            // Drops null entries and entries that doParse rejects with null. For
                            // example, five entries with one null and one unparsable give three
                            // items.
                            if (media != null) {
                                MoPublicGroupGalleryData moPublicGroupGalleryData = MoPublicGroupGalleryData.doParse(media);
                                if (moPublicGroupGalleryData != null) {
                                    medias.add(moPublicGroupGalleryData);
                                }
                            }
                        }
                    }
                    mCallback.onSuccess(this,resultCode, err_msg, medias, message.next);
                } else {
                    mCallback.onFailed(this,resultCode);
                }
            } else {
                Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onFailed() err_no = " + resultCode + " err_msg " + err_msg + ": getTaskName = " + TaskGroupGalleryGetLatest.TAG);
                mCallback.onFailed(this,resultCode);
            }
        }
    }

    @Override
    protected void onFailed(int timeOut) {
        Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onFailed() err_no = " + timeOut + ": getTaskName = " + TaskGroupGalleryGetLatest.TAG);
        if (mCallback != null) {
            mCallback.onFailed(this,timeOut);
        }
    }

    @Override
    protected void onTimeOut() {
        Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());
        if (mCallback != null) {
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    public interface ICallback {
        void onSuccess(TaskGroupGalleryGetLatest task, int resultCode, String msg, List<MoPublicGroupGalleryData> medias, String next);

        void onFailed(TaskGroupGalleryGetLatest task,int resultCode);

        void onTimeOut(TaskGroupGalleryGetLatest task);
    }
}
