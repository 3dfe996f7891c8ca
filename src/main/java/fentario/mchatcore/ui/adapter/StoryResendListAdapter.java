/*
 * Lists the current user's stories that need a manual resend, each wrapped in a StoryObjectUINode,
 * with resend and delete actions on every row. loadActivities fetches those stories from
 * StoryController, and the caller feeds them in through add or addAll. None of add, addAll or
 * delete redraws, so the caller must call notifyDataSetChanged. getView binds a recycled row
 * through setViewHolderData: avatar, name, time, text and first photo. It then calls
 * setViewHolderListener, which forwards resend and delete taps to the listener, opens the author's
 * profile from the avatar, and opens the first photo in the media viewer.
 */
package fentario.mchatcore.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import fentario.mchatcore.Configs;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.CacheImage;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.logic.story.StoryObjectUINode;
import fentario.mchatcore.logic.story.StoryPhotoSizeUtil;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.ui.activity.MediaViewActivity;
import fentario.mchatcore.ui.activity.ProfileAcitivity;
import fentario.mchatcore.ui.view.story.StoryContentShowTextView;
import fentario.mchatcore.ui.view.story.StoryPhotoShowView;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

/**
 * The lint suppression covers the OnTouchListener set on every row in setViewHolderListener.
 */
@SuppressLint("ClickableViewAccessibility") public class StoryResendListAdapter extends BaseAdapter implements IClearable {

    private Context mContext;
    /**
     * Row data in display order. getAllStory unwraps it back to plain story objects.
     */
    private ArrayList<StoryObjectUINode> mStoryObjectUINodeArrayList = new ArrayList<StoryObjectUINode>();
    private OnStoryResendListAdapterListener mOnStoryResendListAdapterListener;

    private static final String TAG = "Story_StoryResendListAdapter";

    /**
     * doResend and doDelete receive the tapped row's position and its story, and the host decides
     * what to do with them.
     */
    public interface OnStoryResendListAdapterListener {
        ListView getListView();

        void doResend(int position, StoryObject aStoryObject);

        void doDelete(int position, StoryObject aStoryObject);
    }

    /**
     * Calls getListView on the listener right away, so a non-null listener is needed at
     * construction.
     */
    public StoryResendListAdapter(Context context, OnStoryResendListAdapterListener listener) {
        mContext = context;
        this.mOnStoryResendListAdapterListener = listener;
        WeakReference<ListView> listViewWeakReference = new WeakReference<ListView>(this.mOnStoryResendListAdapterListener.getListView());
    }

    /**
     * The index must be between 0 and the current size, or ArrayList throws
     * IndexOutOfBoundsException. No redraw is triggered.
     */
    public void add(int index, StoryObject object) {
        mStoryObjectUINodeArrayList.add(index, new StoryObjectUINode(object));
    }

    public void addAll(ArrayList<StoryObject> objectArrayList) {
        // StoryObjectUINode.toDataNodeArray wraps every story, and the wrapped nodes are appended
        // after the existing rows.
        mStoryObjectUINodeArrayList.addAll(StoryObjectUINode.toDataNodeArray(objectArrayList));
    }

    /**
     * Removes only the first row whose story mLocalId matches with ==. It breaks right after the
     * removal, so the iterator is not used on the changed list.
     */
    public void delete(StoryObject aStoryObject) {
        Iterator<StoryObjectUINode> tStoryDataNodeIterator = mStoryObjectUINodeArrayList.iterator();

        while (tStoryDataNodeIterator.hasNext()) {
            StoryObjectUINode tDataNode = tStoryDataNodeIterator.next();
            if (tDataNode.mStoryObject.mLocalId == aStoryObject.mLocalId) {
                mStoryObjectUINodeArrayList.remove(tDataNode);

                break;
            }

        }

    }

    /**
     * Searches every story's comment list for the first comment with a matching mLocalId and swaps
     * in the new object at the same index. tIsRep then ends the outer loop, so at most one comment
     * in the whole adapter is replaced.
     */
    private void replaceComment(StoryCommentObject aStoryCommentObject) {
        Iterator<StoryObjectUINode> tOnStoryResendListAdapterIterator = mStoryObjectUINodeArrayList.iterator();
        boolean tIsRep = false;
        while (tOnStoryResendListAdapterIterator.hasNext()) {
            StoryObjectUINode tDataNode = tOnStoryResendListAdapterIterator.next();
            Iterator<StoryCommentObject> tStoryCommentObjectIterator = tDataNode.mStoryObject.mComments.iterator();
            while (tStoryCommentObjectIterator.hasNext()) {
                StoryCommentObject tCommentObject = tStoryCommentObjectIterator.next();

                if (tCommentObject.mLocalId == aStoryCommentObject.mLocalId) {
                    tDataNode.mStoryObject.mComments.set(tDataNode.mStoryObject.mComments.indexOf(tCommentObject), aStoryCommentObject);

                    tIsRep = true;
                    break;
                }
            }

            if (tIsRep)
                break;

        }
    }

    /**
     * Builds a new list holding each row's story object, in row order.
     */
    public ArrayList<StoryObject> getAllStory() {
        ArrayList<StoryObject> addStoryArrayList = new ArrayList<StoryObject>();

        for (StoryObjectUINode tNode : mStoryObjectUINodeArrayList) {
            addStoryArrayList.add(tNode.mStoryObject);
        }

        return addStoryArrayList;
    }

    @Override
    public int getCount() {
        return mStoryObjectUINodeArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0 to getCount() minus 1 yield null instead of an exception.
        if (position >= 0 && position < getCount()) {
            return mStoryObjectUINodeArrayList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 0, so all recycled views come from the same layout.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private class ViewHolder {
        LinearLayout totalLinearLayout;
        LinearLayout topLinearLayout;
        ImageView activitiesAvatar;
        TextView activitiesUserName;
        TextView activitiesTimeTxt;
        StoryContentShowTextView activitiesContent;
        StoryPhotoShowView activitiesPhoto;
        RelativeLayout operationRelativeLayout;
        ImageView doDeleteImageView;
        View doResendView;
        TextView doResendTextView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            // Inflated with no parent, and the RTL variant is used when Configs reports
            // right-to-left.
            convertView = LayoutInflater.from(mContext).inflate(
                    Configs.IsRTL() ? R.layout.item_story_resend_rtl : R.layout.item_story_resend, null);

            viewHolder = new ViewHolder();

            viewHolder.totalLinearLayout = (LinearLayout) convertView.findViewById(R.id.total_linearlayout);
            viewHolder.topLinearLayout = (LinearLayout) convertView.findViewById(R.id.top_linearlayout);
            viewHolder.activitiesAvatar = (ImageView) convertView.findViewById(R.id.activitiesAvatar);
            viewHolder.activitiesUserName = (TextView) convertView.findViewById(R.id.activities_user_name);
            viewHolder.activitiesTimeTxt = (TextView) convertView.findViewById(R.id.activitiesTimeTxt);
            viewHolder.activitiesContent = (StoryContentShowTextView) convertView.findViewById(R.id.activities_content);
            viewHolder.activitiesPhoto = (StoryPhotoShowView) convertView.findViewById(R.id.activities_picture);
            viewHolder.operationRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.operation_relativelayout);
            viewHolder.doDeleteImageView = (ImageView) convertView.findViewById(R.id.do_delete_operation_imageview);
            viewHolder.doResendView = convertView.findViewById(R.id.do_resend_view);
            viewHolder.doResendTextView = (TextView) convertView.findViewById(R.id.do_resend_textview);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StoryObjectUINode tStoryObjectUINode = (StoryObjectUINode) getItem(position);

        setViewHolderData(tStoryObjectUINode, viewHolder);
        // Listeners are set again on each bind because a recycled view still holds the previous
        // row's handlers. This way the position and story captured here belong to the current row.
        // When the story has no photo, the old photo handler stays on the view, but
        // setViewHolderData has already hidden that view.
        setViewHolderListener(position, convertView, tStoryObjectUINode, viewHolder);

        return convertView;
    }

    private void setViewHolderListener(final int position, View convertView, StoryObjectUINode aStoryObjectUINode, final ViewHolder viewHolder) {
        final StoryObject storyObject = aStoryObjectUINode.mStoryObject;
        // Returning false leaves every touch unconsumed, so the click handlers on the child views
        // still get their events.
        View.OnTouchListener listener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        };

        convertView.setOnTouchListener(listener);

        viewHolder.doResendView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored when no listener is set.
                if (mOnStoryResendListAdapterListener != null) {
                    mOnStoryResendListAdapterListener.doResend(position, storyObject);
                }

            }
        });

        viewHolder.doDeleteImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnStoryResendListAdapterListener != null) {
                    mOnStoryResendListAdapterListener.doDelete(position, storyObject);
                }

            }
        });

        viewHolder.activitiesAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProfileAcitivity.class);

                // A known contact is opened by peer id with action type 1. For anyone else, a
                // MonetPeer2 is built from the story's user id, name and avatar and passed whole
                // with action type 2.
                MonetPeer2 tMonetPeer = ContactsManager.getIns().getMonetPeer(storyObject.mUserId);
                if (tMonetPeer == null) {
                    MonetPeerBuild tMonetPeerBuild = new MonetPeerBuild(storyObject.mUserId);
                    tMonetPeerBuild.setName(storyObject.mName);
                    tMonetPeerBuild.setAvatarUrl(storyObject.mAvatar);

                    MonetPeer2 monetPeer2 = tMonetPeerBuild.getMonetPeer2();

                    intent.putExtra("EXT_FROM", "story");
                    intent.putExtra("EXT_PEER_OBJECT", monetPeer2);
                    intent.putExtra("EXT_ACTION_TYPE", 2);
                } else {
                    intent.putExtra("EXT_FROM", "story");
                    intent.putExtra("EXT_ACTION_TYPE", 1);
                    intent.putExtra("EXT_PEER_ID", storyObject.mUserId);
                }

                // The profile view is logged with the target id and source "story" before the
                // profile screen starts.
                StatisticsFactory.getLoginStatIns()
                            .addLogObject(new LogObject(IStatisticsConstant.ID_PROFILE_VIEW).putParam("target_id", storyObject.mUserId).putParam("from", "story"));
                mContext.startActivity(intent);
            }
        });

        // A photo tap is wired only when the story has at least one photo, and only the first
        // photo is opened.
        if (storyObject.mStoryContentObject.mPhotos.size() > 0) {
            // The network URL is read when the row is bound, while the local path is read again at
            // tap time.
            final String imgUrl = storyObject.mStoryContentObject.mPhotos.get(0).getfullImageUrl();
            viewHolder.activitiesPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The viewer's source is chosen in order: the local file path, then a cached
                    // file found from the image URL and the size given by getBitmapSize, then the
                    // network URL.
                    String localPath = storyObject.mStoryContentObject.mPhotos.get(0).mLocalWay;
                    ArrayList<MediaViewObject> tMediaViewObjectArray = new ArrayList<MediaViewObject>();
                    MediaViewObject media = new MediaViewObject();
                    media.setMediaType(1);
                    if (!Util.isNullOrEmpty(localPath)) {
                        media.setOriginalPath(localPath);
                    } else {
                        // Prefer a cached copy of the image before falling back to the network URL
                        StoryPhotoSizeUtil.PictureSize tPictureSize = StoryPhotoSizeUtil.getBitmapSize(new StoryPhotoSizeUtil.PictureSize(
                                storyObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseWidth,
                                storyObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseHeight));
                        String url = CacheImage.getReadFileWay(imgUrl, tPictureSize.toShortArray());

                        if (!Util.isNullOrEmpty(url)) {
                            media.setOriginalPath(url);
                        } else {
                            media.setOriginalUrl(imgUrl);
                        }

                    }
                    tMediaViewObjectArray.add(media);
                    MediaViewActivity.startMediaViewAcitivity(mContext, 0, tMediaViewObjectArray, 0);
                }
            });
        }
    }

    private void setViewHolderData(StoryObjectUINode aStoryObjectUINode, final ViewHolder viewHolder) {
        StoryObject mStoryObject = aStoryObjectUINode.mStoryObject;

        // Top padding of 10 density-independent pixels, converted to pixels; at density 2.0 that
        // is 20 px. The bottom padding is 0.
        viewHolder.totalLinearLayout.setPadding(0, (int) (Configs.GetScreenDensity() * 10), 0, (int) (Configs.GetScreenDensity() * 0));
        viewHolder.doResendTextView.setText(TSLProxy.trans("Resend"));
        // The delete icon appears only on stories whose author id equals the signed-in user's id.
        if (mStoryObject.mUserId == Configs.GetUserId()) {
            viewHolder.doDeleteImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.doDeleteImageView.setVisibility(View.GONE);
        }

        // Same avatar rule as the other adapters: a network image unless the URL is empty or ends
        // in "unknown.png".
        if (!Util.isNullOrEmpty(mStoryObject.mAvatar) && !mStoryObject.mAvatar.endsWith("unknown.png")) {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mStoryObject.mAvatar, viewHolder.activitiesAvatar,
                    R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
        } else {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, viewHolder.activitiesAvatar, null,
                    Bitmap.Config.ARGB_8888);
        }

        viewHolder.activitiesUserName.setText(ContactsManager.getIns().getDisplayName(mStoryObject.mUserId, mStoryObject.mName));

        // mTime is in seconds and is cast to long before being multiplied by 1000 for
        // milliseconds. Without the cast, any value above about 2,147,483 seconds would overflow
        // an int.
        viewHolder.activitiesTimeTxt.setText(TimeUtil.getActivitiesDisplayTime((long) mStoryObject.mTime * 1000l));

        // The text view is shown only for non-null, non-empty text. The whole node goes to setText
        // rather than just the string.
        if (mStoryObject.mStoryContentObject.mText != null && mStoryObject.mStoryContentObject.mText.length() > 0) {
            viewHolder.activitiesContent.setText(aStoryObjectUINode, true);
            viewHolder.activitiesContent.setVisibility(View.VISIBLE);
        } else {
            viewHolder.activitiesContent.setVisibility(View.GONE);
        }

        if (mStoryObject.mStoryContentObject.mPhotos.size() > 0) {
            viewHolder.activitiesPhoto.setVisibility(View.VISIBLE);

            // The on-screen size comes from the first photo's base width and height through
            // getImageViewSize, so the row is sized before the bitmap arrives.
            StoryPhotoSizeUtil.PictureSize tPictureSizeBase = new StoryPhotoSizeUtil.PictureSize(mStoryObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseWidth,
                    mStoryObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseHeight);
            viewHolder.activitiesPhoto.setSize(StoryPhotoSizeUtil.getImageViewSize(tPictureSizeBase));

            String url = mStoryObject.mStoryContentObject.mPhotos.get(0).mLocalWay;

            // Show the local file if there is one, otherwise load from the network
            ImageLoaderProxy.TUrlType tType = ImageLoaderProxy.TUrlType.EFile;
            // With no local file, the first photo's full image URL is loaded from the network
            // instead.
            if (Util.isNullOrEmpty(url)) {
                url = mStoryObject.mStoryContentObject.mPhotos.get(0).getfullImageUrl();
                tType = ImageLoaderProxy.TUrlType.ENetUrl;
            }

            ImageLoaderProxy.getInstance().displayImage(tType, url, viewHolder.activitiesPhoto.getImageView(), 0,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            // The indicator is switched on at start and off once loading
                            // completes or fails.
                            viewHolder.activitiesPhoto.setLoadingStatus(true);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            viewHolder.activitiesPhoto.setLoadingStatus(false);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            viewHolder.activitiesPhoto.setLoadingStatus(false);
                        }
                    });
        } else {
            viewHolder.activitiesPhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Only fetches the stories that need a manual resend. The result is not added here, so the
     * caller passes it to addAll and then redraws.
     */
    public synchronized ArrayList<StoryObject> loadActivities() {
        ArrayList<StoryObject> tStoryObjectArrayList = null;

        tStoryObjectArrayList = StoryController.getInstance().loadNeedManuallyResendStoryData();

        return tStoryObjectArrayList;
    }

    @Override
    public void clear() {
        // Empties the rows without redrawing, so the caller must call notifyDataSetChanged
        // afterwards.
        mStoryObjectUINodeArrayList.clear();
    }
}
