/*
 * Shows the users who liked one story as a paged list that is filled by asynchronous requests
 * through StoryController. getLikes starts a request either from the first page (null timestamp)
 * or from the saved mItemTimestamp, and mIsRequesting keeps a second request from starting while
 * one is pending. StoryLikesListRequestCallBack gets the result. On a refresh it empties the list,
 * then appends the page, stores the next timestamp and whether more pages may exist, redraws and
 * reports to the listener. getView binds each entry's avatar and display name through a recycled
 * view holder.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.net.http.fun.ActivityGetLikeListRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.util.Util;

public class StoryLikesListAdapter extends BaseAdapter implements IClearable {

    Context mContext = null;
    private static final String TAG = "Story_StoryLikesListAdapter";
    OnStoryLikesListAdapterListener mOnStoryLikesListAdapterListener = null;
    /**
     * Backing list for the rows, one StoryCommentObject per like, in the order the pages arrived.
     */
    ArrayList<StoryCommentObject> mStoryCommentObjectArray = new ArrayList<StoryCommentObject>();

    /**
     * ERefreshGet reloads from the first page and replaces the list, while EGetMore continues
     * after mItemTimestamp and appends to it.
     */
    public enum TGetWay {
        ERefreshGet, EGetMore
    }

    public interface OnStoryLikesListAdapterListener {
        ListView getListView();

        void notifyRequestCompleted(boolean aSuccess);

        void refreshDataCallback(int reqId, boolean success);

        void updateTotalCounter(int totalCounter);
    }

    /**
     * Removes only the first entry whose mCommentId equals the given one. The list is changed
     * directly and the loop breaks at once, so the iterator is never advanced after the change.
     * Passing false for aNotifyDataChanged lets a caller remove several entries and redraw once.
     */
    public void remove(StoryCommentObject aStoryDeleteLikeObject, boolean aNotifyDataChanged) {
        Iterator<StoryCommentObject> tStoryCommentObjectIterator = mStoryCommentObjectArray.iterator();

        while (tStoryCommentObjectIterator.hasNext()) {
            StoryCommentObject tStoryCommentObject = tStoryCommentObjectIterator.next();
            if (tStoryCommentObject.mCommentId.equals(aStoryDeleteLikeObject.mCommentId)) {
                mStoryCommentObjectArray.remove(tStoryCommentObject);
                break;
            }
        }

        if (aNotifyDataChanged) {
            notifyDataSetChanged();
        }
    }

    public StoryLikesListAdapter(Context context, StoryObject aStoryObject, OnStoryLikesListAdapterListener listener) {
        mContext = context;
        mStoryObject = aStoryObject;
        mOnStoryLikesListAdapterListener = listener;
    }

    @Override
    public int getCount() {
        return mStoryCommentObjectArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mStoryCommentObjectArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflates only when there is no recycled view, and picks the mirrored layout when
            // Configs reports right-to-left.
            convertView = CoreApp.Inflate(mContext, Configs.IsRTL() ? R.layout.item_story_like_item_rtl : R.layout.item_story_like_item);

            viewHolder.activitiesAvatar = (ImageView) convertView.findViewById(R.id.portrait_imageview);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_textview);

            // Keeps the holder on the view, so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StoryCommentObject tCommentObject = (StoryCommentObject) this.getItem(position);
        setViewHolderData(tCommentObject, viewHolder);
        return convertView;
    }

    private class ViewHolder {
        ImageView activitiesAvatar;
        TextView nameTextView;
    }

    private void setViewHolderData(StoryCommentObject object, ViewHolder viewHolder) {
        // Loads from the network only for a non-empty URL that does not end in "unknown.png".
        // Otherwise the default picture is shown, and it is also the placeholder while the image
        // loads.
        if (!Util.isNullOrEmpty(object.mAvatar) && !object.mAvatar.endsWith("unknown.png")) {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, object.mAvatar, viewHolder.activitiesAvatar,
                    R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
        } else {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, viewHolder.activitiesAvatar, null,
                    Bitmap.Config.ARGB_8888);
        }

        viewHolder.nameTextView.setText(ContactsManager.getIns().getDisplayName(object.mUserId, object.mName));
    }

    /**
     * Set by getLikes and cleared by the callback on success or failure. While it is true,
     * getLikes returns 0 without sending anything.
     */
    boolean mIsRequesting = false;

    /**
     * Each callback keeps the timestamp it was created with, so a success can tell whether it
     * answers a refresh (null) or a next-page request.
     */
    private class StoryLikesListRequestCallBack implements ITaskHandler {
        @Override
        public void handlerTask(int type, int arg1, int arg2, Object obj) {
            switch (type) {
                case StoryController.MSG_STORY_GET_LIKES_SUCCESS: {
                    // The payload is an Object array with the request id at index 0 and, on
                    // success, the result at index 1.
                    Object[] tObjects = (Object[]) obj;
                    int reqId = (Integer) tObjects[0];

                    mIsRequesting = false;
                    ActivityGetLikeListRequest.StoryGetLikesRequestResult result = (ActivityGetLikeListRequest.StoryGetLikesRequestResult) tObjects[1];
                    // A null timestamp means a refresh from the start, so the old list is dropped
                    if (this.itemTimestamp == null) {
                        mStoryCommentObjectArray.clear();
                    }
                    mItemTimestamp = result.mNewItemTimestamp;
                    // Pages are requested 20 at a time, so a full page means more may follow. A
                    // page of 13 sets mHasMore false and the next EGetMore stops without a
                    // request. A page of exactly 20 leads to one more request that may come back
                    // empty.
                    mHasMore = result.mStoryCommentObjectArrayList.size() >= 20;

                    // The list is updated and redrawn before the completion callbacks, so the
                    // listener sees the new data when it is told.
                    mOnStoryLikesListAdapterListener.updateTotalCounter(result.mTotalCount);
                    mStoryCommentObjectArray.addAll(result.mStoryCommentObjectArrayList);
                    notifyDataSetChanged();
                    mOnStoryLikesListAdapterListener.notifyRequestCompleted(true);
                    mOnStoryLikesListAdapterListener.refreshDataCallback(reqId, true);

                    break;
                }

                // On failure the list, mItemTimestamp and mHasMore stay as they were, so another
                // EGetMore resumes from the same point.
                case StoryController.MSG_STORY_GET_LIKES_FAILED: {
                    Object[] tObjects = (Object[]) obj;
                    int reqId = (Integer) tObjects[0];

                    mIsRequesting = false;
                    mOnStoryLikesListAdapterListener.notifyRequestCompleted(false);
                    mOnStoryLikesListAdapterListener.refreshDataCallback(reqId, false);
                    break;
                }
            }

        }

        private String itemTimestamp;

        private StoryLikesListRequestCallBack(String aItemTimeStamp) {
            super();
            itemTimestamp = aItemTimeStamp;
        }
    }

    /**
     * Replaced by the server's next-page timestamp after each successful page. A refresh passes
     * null instead of this value.
     */
    String mItemTimestamp = "";
    boolean mHasMore = true;

    StoryObject mStoryObject = null;

    /**
     * Returns the request id from doGetLikesAsync, or 0 when no request was started.
     */
    public synchronized int getLikes(TGetWay type) {
        int version = 0;
        if (mIsRequesting) {
            // The listener still receives a completion for this call, even though nothing is
            // fetched.
            mOnStoryLikesListAdapterListener.notifyRequestCompleted(true);
            return version;
        }

        mIsRequesting = true;
        switch (type) {
            case ERefreshGet:
                version = StoryController.getInstance().doGetLikesAsync(new StoryLikesListRequestCallBack(null), mStoryObject.mActivityId,
                        null, 20);
                break;
            case EGetMore:
                // When the last page had fewer than 20 entries, the flag is released and
                // completion is reported without a request.
                if (!this.mHasMore) {
                    mOnStoryLikesListAdapterListener.notifyRequestCompleted(true);
                    mIsRequesting = false;
                    return version;
                }
                version = StoryController.getInstance().doGetLikesAsync(new StoryLikesListRequestCallBack(mItemTimestamp), mStoryObject.mActivityId,
                        mItemTimestamp, 20);
                break;

            default:
                break;
        }

        return version;
    }

    @Override
    public void clear() {
        mStoryCommentObjectArray.clear();
    }
}
