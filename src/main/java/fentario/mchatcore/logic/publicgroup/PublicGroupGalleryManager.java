/*
 * A single shared manager that starts group-gallery network tasks and relays each outcome to the
 * caller's BaseTask. The tasks fetch the hottest media across several groups, page one group's
 * media in latest or hottest order, and like, unlike or delete a media item. Each public method
 * builds a task with an anonymous callback and starts it. The callback maps a timeout to
 * TErrorNo.ETimeOut, other failures to TErrorNo.EUnKnow and a success to a payload, then routes
 * the result through handlerCallBack with a MSG_* id. The caller's flag chooses whether the result
 * is posted to the UI or to the background.
 */
package fentario.mchatcore.logic.publicgroup;

import android.util.Log;

import com.fentario.proto.group.gallery.RespDeleteMedia;
import com.fentario.proto.group.gallery.RespGetHottestMediaBatch;
import com.fentario.proto.group.gallery.RespLikeMedia;
import com.fentario.proto.group.gallery.RespUnlikeMedia;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.model.publicgroup.MoPublicGroupGalleryData;
import fentario.mchatcore.model.publicgroup.TGalleryGetMediaOrder;
import fentario.mchatcore.net.monet.fun2.TaskGroupGalleryDelete;
import fentario.mchatcore.net.monet.fun2.TaskGroupGalleryGetHottest;
import fentario.mchatcore.net.monet.fun2.TaskGroupGalleryGetHottestBatch;
import fentario.mchatcore.net.monet.fun2.TaskGroupGalleryGetLatest;
import fentario.mchatcore.net.monet.fun2.TaskGroupGalleryLike;
import fentario.mchatcore.net.monet.fun2.TaskGroupGalleryUnLike;
import fentario.mchatcore.task.BaseTask;

/**
 * 公组图库
 */
public class PublicGroupGalleryManager {
    static private final String TAG = PublicGroupGalleryManager.class.getName();

    static private PublicGroupGalleryManager gInstance;

    /**
     * Creates the single instance lazily; synchronized so concurrent first calls cannot create
     * two.
     */
    static public synchronized PublicGroupGalleryManager getInst() {
        if (gInstance == null) {
            gInstance = new PublicGroupGalleryManager();
        }
        return gInstance;
    }

    /**
     * Result ids set on the caller's BaseTask, one success/failure pair per operation in the range
     * 22312 to 22321. Receivers tell outcomes apart by them, so they must not collide.
     */
    static public final int MSG_GET_HOTTEST_MEDIAS_BY_GROUPIDS_SUCCESSED = 22312;
    static public final int MSG_GET_HOTTEST_MEDIAS_BY_GROUPIDS_FAILED = 22313;
    static public final int MSG_GET_MEDIAS_SUCCESSED = 22314;
    static public final int MSG_GET_MEDIAS_FAILED = 22315;
    static public final int MSG_LIKE_MEDIA_SUCCESSED = 22316;
    static public final int MSG_LIKE_MEDIA_FAILED = 22317;
    static public final int MSG_UNLIKE_MEDIA_SUCCESSED = 22318;
    static public final int MSG_UNLIKE_MEDIA_FAILED = 22319;
    static public final int MSG_DELETE_MEDIA_SUCCESSED = 22320;
    static public final int MSG_DELETE_MEDIA_FAILED = 22321;


    /**
     *  getHottestMedias to Client one item
     * @param task
     * @param toUI
     * @param groupId
     */
    public void handlerOnGetHottestMediasByGroupId(final BaseTask task, final boolean toUI, Integer groupId) {
        // A null groupId starts no request and posts nothing, so the caller's task never hears
        // back. Otherwise the id is wrapped in a one-element list and sent through the batch path.
        if (groupId != null) {
            ArrayList<Integer> groupIds = new ArrayList<>();
            groupIds.add(groupId);
            handlerOnGetHottestMediasByGroupIds(task, toUI, groupIds);
        }
    }

    public void handlerOnGetHottestMediasByGroupIds(final BaseTask baseTask, final boolean isToUI, List<Integer> groupIds) {
        // A null or empty list likewise starts no request and posts no result.
        if (groupIds != null && groupIds.size() > 0) {

            new TaskGroupGalleryGetHottestBatch(new TaskGroupGalleryGetHottestBatch.ICallback() {

                @Override
                public void onTimeOut(TaskGroupGalleryGetHottestBatch task) {
                    Log.w(TAG, "GetHottestMedias timeout = ");
                    handlerCallBack(baseTask, isToUI, MSG_GET_HOTTEST_MEDIAS_BY_GROUPIDS_FAILED, TErrorNo.ETimeOut);
                }

                @Override
                public void onFailed(TaskGroupGalleryGetHottestBatch task, int errorCode) {
                    Log.w(TAG, "GetHottestMedias err_no = " + errorCode);
                    handlerCallBack(baseTask, isToUI, MSG_GET_HOTTEST_MEDIAS_BY_GROUPIDS_FAILED, TErrorNo.EUnKnow);
                }

                @Override
                public void onSuccess(TaskGroupGalleryGetHottestBatch task, int errNo,
                                      String errMsg, RespGetHottestMediaBatch user) {

                    // Success needs errNo 0 and a non-empty home_media. A reply with zero media
                    // for the requested groups is therefore reported as
                    // MSG_GET_HOTTEST_MEDIAS_BY_GROUPIDS_FAILED with EUnKnow, the same as a server
                    // error.
                    if (0 == errNo && user != null && user.home_media != null && user.home_media.size() > 0) {
                        // The payload is the home_media list itself, not the two-element array
                        // used by handlerOnGetMediasbyOrder.
                        handlerCallBack(baseTask, isToUI, MSG_GET_HOTTEST_MEDIAS_BY_GROUPIDS_SUCCESSED, user.home_media);
                    } else {
                        Log.w(TAG, "GetHottestMedias err_no = " + errNo + " err_msg " + errMsg);
                        handlerCallBack(baseTask, isToUI, MSG_GET_HOTTEST_MEDIAS_BY_GROUPIDS_FAILED, TErrorNo.EUnKnow);
                    }
                }
            }, groupIds).start();
        }
    }

    /**
     * groupId, takenCount and mediaId are passed straight to whichever task the order selects. A
     * null order makes the switch throw NullPointerException before any task starts.
     */
    public void handlerOnGetMediasbyOrder(final BaseTask baseTask, final boolean isToUI, int groupId, String mediaId, int takenCount, TGalleryGetMediaOrder eTGalleryGetMediaOrder) {
        switch (eTGalleryGetMediaOrder) {
            case ELATEST:
                new TaskGroupGalleryGetLatest(new TaskGroupGalleryGetLatest.ICallback() {
                    @Override
                    public void onTimeOut(TaskGroupGalleryGetLatest task) {
                        handlerCallBack(baseTask, isToUI, MSG_GET_MEDIAS_FAILED, TErrorNo.ETimeOut);
                    }

                    @Override
                    public void onFailed(TaskGroupGalleryGetLatest task, int errorCode) {
                        handlerCallBack(baseTask, isToUI, MSG_GET_MEDIAS_FAILED, TErrorNo.EUnKnow);
                    }

                    @Override
                    public void onSuccess(TaskGroupGalleryGetLatest task, int err_no, String err_msg, List<MoPublicGroupGalleryData> galleryDataList, String next) {

                        // Posted as success without checking err_no. The payload is a two-element
                        // Object[] holding the media list and then the next string, and receivers
                        // must unpack it in that order.
                        handlerCallBack(baseTask, isToUI, MSG_GET_MEDIAS_SUCCESSED, new Object[]{galleryDataList, next});
                    }
                }, groupId, takenCount, mediaId).start();
                break;
            case EHOTTEST:
                new TaskGroupGalleryGetHottest(new TaskGroupGalleryGetHottest.ICallback() {
                    @Override
                    public void onTimeOut(TaskGroupGalleryGetHottest task) {
                        handlerCallBack(baseTask, isToUI, MSG_GET_MEDIAS_FAILED, TErrorNo.ETimeOut);
                    }

                    @Override
                    public void onFailed(TaskGroupGalleryGetHottest task, int errorCode) {
                        handlerCallBack(baseTask, isToUI, MSG_GET_MEDIAS_FAILED, TErrorNo.EUnKnow);
                    }

                    @Override
                    public void onSuccess(TaskGroupGalleryGetHottest task, int err_no, String err_msg, List<MoPublicGroupGalleryData> galleryDataList, String next) {
                        // Uses the same payload shape as the latest branch, so a receiver handles
                        // MSG_GET_MEDIAS_SUCCESSED the same way for either order.
                        handlerCallBack(baseTask, isToUI, MSG_GET_MEDIAS_SUCCESSED, new Object[]{galleryDataList, next});
                    }
                }, groupId, takenCount, mediaId).start();
                break;
            // Any other order value starts no task and posts nothing.
            default:
                break;
        }
    }

    public void handlerOnMediaLike(final BaseTask baseTask, final boolean isToUI, int groupId, String mediaId) {
        // The task constructor takes mediaId before groupId, the reverse of this method's
        // parameter order; unlike and delete do the same.
        new TaskGroupGalleryLike(new TaskGroupGalleryLike.ICallback() {
            @Override
            public void onTimeOut(TaskGroupGalleryLike task) {
                handlerCallBack(baseTask, isToUI, MSG_LIKE_MEDIA_FAILED, TErrorNo.ETimeOut);
            }

            @Override
            public void onFailed(TaskGroupGalleryLike task, int errorCode) {
                handlerCallBack(baseTask, isToUI, MSG_LIKE_MEDIA_FAILED, TErrorNo.EUnKnow);
            }

            @Override
            public void onSuccess(TaskGroupGalleryLike task, int err_no, String err_msg, RespLikeMedia media) {
                // Only ESuccess is posted. The RespLikeMedia body is dropped and err_no is not
                // examined.
                handlerCallBack(baseTask, isToUI, MSG_LIKE_MEDIA_SUCCESSED, TErrorNo.ESuccess);
            }
        }, mediaId, groupId).start();
    }

    public void handlerOnMediaUnLike(final BaseTask baseTask, final boolean isToUI, int groupId, String mediaId) {
        new TaskGroupGalleryUnLike(new TaskGroupGalleryUnLike.ICallback() {
            @Override
            public void onTimeOut(TaskGroupGalleryUnLike task) {
                handlerCallBack(baseTask, isToUI, MSG_UNLIKE_MEDIA_FAILED, TErrorNo.ETimeOut);

            }

            @Override
            public void onFailed(TaskGroupGalleryUnLike task, int errorCode) {
                handlerCallBack(baseTask, isToUI, MSG_UNLIKE_MEDIA_FAILED, TErrorNo.EUnKnow);

            }

            @Override
            public void onSuccess(TaskGroupGalleryUnLike task, int err_no, String err_msg, RespUnlikeMedia media) {

                handlerCallBack(baseTask, isToUI, MSG_UNLIKE_MEDIA_SUCCESSED, TErrorNo.ESuccess);
            }
        }, mediaId, groupId).start();
    }

    public void handlerOnMediaDelete(final BaseTask baseTask, final boolean isToUI, int groupId, String mediaId) {
        new TaskGroupGalleryDelete(new TaskGroupGalleryDelete.ICallback() {
            @Override
            public void onTimeOut(TaskGroupGalleryDelete task) {
                handlerCallBack(baseTask, isToUI, MSG_DELETE_MEDIA_FAILED, TErrorNo.ETimeOut);
            }

            @Override
            public void onFailed(TaskGroupGalleryDelete task, int errno) {
                handlerCallBack(baseTask, isToUI, MSG_DELETE_MEDIA_FAILED, TErrorNo.EUnKnow);
            }

            @Override
            public void onSuccess(TaskGroupGalleryDelete task, int err_no, String err_msg, RespDeleteMedia media) {
                handlerCallBack(baseTask, isToUI, MSG_DELETE_MEDIA_SUCCESSED, TErrorNo.ESuccess);
            }
        }, mediaId, groupId).start();
    }

    /**
     * Common exit for every callback. A null task drops the result silently. Otherwise the message
     * id is written onto the task itself, so a BaseTask reused across calls carries whichever id
     * was set last. The payload then goes to the UI or the background according to toUI.
     */
    private void handlerCallBack(BaseTask task, boolean toUI, int msgId, Object obj) {
        if (task != null) {
            if (toUI) {
                task.setMsg(msgId).PostToUI(obj);
            } else {
                task.setMsg(msgId).PostToBG(obj);
            }
        }
    }

}
