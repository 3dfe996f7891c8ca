/*
 * Fetches a page of the hottest media in one group gallery. It sends the group id, limit and start
 * string as a ReqGetHottestMedia under CMD_GET_HOTTEST_MEDIA through the shared gallery base. On a
 * zero result code, the response's Media entries are converted with
 * MoPublicGroupGalleryData.doParse and delivered as a list together with the response's next
 * string. Other outcomes go to onFailed or onTimeOut on the callback, and nothing is reported when
 * the callback is null.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.gallery.CMD;
import com.fentario.proto.group.gallery.Media;
import com.fentario.proto.group.gallery.ReqGetHottestMedia;
import com.fentario.proto.group.gallery.RespGetHottestMedia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.model.publicgroup.MoPublicGroupGalleryData;

public class TaskGroupGalleryGetHottest extends TaskGroupGalleryBase<ReqGetHottestMedia, RespGetHottestMedia> {
    private static final String TAG = "fentario.mchatcore.net.monet.fun2.TaskGroupGalleryGetHottest";

    private ICallback mCallback;

    private String mStart;

    private Integer mLimit;

    private Integer mGroupId;

    /**
     * Takes the group id, then the limit, then the start string; each value is stored and handed
     * to the request builder unchanged.
     */
    public TaskGroupGalleryGetHottest(ICallback callback, Integer groupId, Integer limit, String start) {
        mStart = start;
        mLimit = limit;
        mGroupId = groupId;
        mCallback = callback;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_GET_HOTTEST_MEDIA.getValue();
    }

    @Override
    protected ReqGetHottestMedia genMoRequestDetail() {
        return new ReqGetHottestMedia.Builder().start(mStart).limit(mLimit).group_id(mGroupId).build();
    }

    @Override
    protected void processResponseDetail(int resultCode, String err_msg, RespGetHottestMedia resp) throws IOException {
        if (mCallback != null) {
            if (resultCode == 0) {
                // A new list is built for each response, so an empty or missing media field gives
                // an empty list, never null.
                List<MoPublicGroupGalleryData> medias = new ArrayList<>();
                if (resp != null) {
                    if (resp.media != null && resp.media.size() > 0) {
                        for (Media media : resp.media) {
                            // Skips null entries and entries for which doParse returns null, so
                            // the list can be shorter than resp.media. For example, three entries
                            // with one unparsable yield two items.
                            if (media != null) {
                                MoPublicGroupGalleryData moPublicGroupGalleryData = MoPublicGroupGalleryData.doParse(media);
                                if (moPublicGroupGalleryData != null) {
                                    medias.add(moPublicGroupGalleryData);
                                }
                            }
                        }
                    }
                    mCallback.onSuccess(this,resultCode, err_msg, medias, resp.next);
                }else {
                    mCallback.onFailed(this,resultCode);
                }
            } else {
                Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onFailed() err_no = " + resultCode + " err_msg " + err_msg + ": getTaskName = " + TaskGroupGalleryGetHottest.TAG);
                mCallback.onFailed(this,resultCode);
            }
        }
    }

    @Override
    protected void onFailed(int timeOut) {
        Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onFailed() err_no = " + timeOut + ": getTaskName = " + TaskGroupGalleryGetHottest.TAG);
        if (mCallback != null) {
            mCallback.onFailed(this,timeOut);
        }
    }

    @Override
    protected void onTimeOut() {
        Log.w("xxxxxxxxxxxxxxxxx","RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + TaskGroupGalleryGetHottest.TAG);
        if (mCallback != null) {
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    public interface ICallback {

        /**
         * next is the response's own next field, passed through without being read or changed.
         */
        void onSuccess(TaskGroupGalleryGetHottest task, int resultCode, String msg, List<MoPublicGroupGalleryData> medias, String next);

        void onFailed(TaskGroupGalleryGetHottest task, int resultCode);

        void onTimeOut(TaskGroupGalleryGetHottest task);
    }
}
