/*
 * Binds one public group gallery entry to its row views. initUi looks up the child views once, and
 * setData then fills the avatar, VIP badge, display name, post time, optional photo and like state
 * from a MoPublicGroupGalleryData. Images go through ImageLoaderProxy, and the photo's loading
 * indicator follows the image loader callbacks. initUi must run on a non-null view before setData,
 * since setData uses the cached fields without null checks.
 */
package fentario.mchatcore.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.story.StoryPhotoSizeUtil;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.TMonetMemberShip;
import fentario.mchatcore.model.publicgroup.MoPublicGroupGalleryData;
import fentario.mchatcore.ui.view.story.StoryPhotoShowView;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

// Public group gallery item
public class GalleryItemViewHolder {

    public ImageView mActivitiesAvatar;
    public ImageView mVipIcon;
    public TextView mActivitiesUserName;
    public TextView mActivitiesTimeTxt;
    public ImageView mMenuOperationView;
    public StoryPhotoShowView mActivitiesPhoto;
    public RelativeLayout mOperationRelativeLayout;

    public View mDoCommentAndLikeView;
    public ImageView mDoLikeImageView;
    public TextView mLikeCounterTextView;

    /**
     * A null view returns early and leaves every field null.
     */
    public void initUi(View view) {
        if (view == null) {
            return;
        }
        mActivitiesAvatar = (ImageView) view.findViewById(R.id.dj_avatar);
        mVipIcon = (ImageView) view.findViewById(R.id.vip_icon);
        mActivitiesUserName = (TextView) view.findViewById(R.id.activities_user_name);
        mActivitiesTimeTxt = (TextView) view.findViewById(R.id.activitiesTimeTxt);
        mMenuOperationView = (ImageView) view.findViewById(R.id.do_menu_operation_imageview);
        mActivitiesPhoto = (StoryPhotoShowView) view.findViewById(R.id.activities_picture);
        mOperationRelativeLayout = (RelativeLayout) view.findViewById(R.id.operation_relativelayout);
        mDoCommentAndLikeView = view.findViewById(R.id.do_comments_and_like_layout);
        mDoLikeImageView = (ImageView) view.findViewById(R.id.do_like_operation_imageview);
        mLikeCounterTextView = (TextView) view.findViewById(R.id.like_counter_textview);
    }

    /**
     * galleryData must be non-null and must carry a non-null user id, because the id is unboxed
     * with intValue(). The name shown is whatever ContactsManager returns for that id and the
     * post's user name, and emotion codes in it are then replaced.
     */
    public void setData(MoPublicGroupGalleryData galleryData) {
        // avatar
        setAvatarData(galleryData);
        mActivitiesUserName.setText(ContactsManager.getIns().getDisplayName(galleryData.getUserId().intValue(), galleryData.getUserName()));
        EmotionUtil.ReplaceEmotion(mActivitiesUserName);
        mActivitiesTimeTxt.setText(TimeUtil.getActivitiesDisplayTime(galleryData.getCreateTime()));

        // photo
        setMediaData(galleryData);

        // Like
        setLikeData(galleryData);
    }

    private void setLikeData(final MoPublicGroupGalleryData galleryData) {
        if (galleryData.isIsLiked()) {
            mDoLikeImageView.setImageResource(R.drawable.public_groupl_liked);
        } else {
            mDoLikeImageView.setImageResource(R.drawable.public_groupl_unliked);
        }
        // Appending to an empty string turns the count into a CharSequence. Passing the int
        // directly would pick the setText overload that treats it as a string resource id.
        mLikeCounterTextView.setText(galleryData.getLikeCount() + "");
    }

    private void setMediaData(final MoPublicGroupGalleryData galleryData) {
        // Only entries with a media id show the photo. The view is sized from the stored width and
        // height through StoryPhotoSizeUtil before the load starts, and 0 is passed where the
        // other loads pass a placeholder drawable.
        if (!Util.isNullOrEmpty(galleryData.getMediaId())) {
            mActivitiesPhoto.setVisibility(View.VISIBLE);
            StoryPhotoSizeUtil.PictureSize size = new StoryPhotoSizeUtil.PictureSize(galleryData.getWidth(), galleryData.getHeight());
            mActivitiesPhoto.setSize(StoryPhotoSizeUtil.getImageViewSize(size));
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, galleryData.getMediaId(), mActivitiesPhoto.getImageView(), 0, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    // The loading indicator is switched on here and switched off when loading
                    // completes, fails or is cancelled.
                    mActivitiesPhoto.setLoadingStatus(true);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    mActivitiesPhoto.setLoadingStatus(false);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    mActivitiesPhoto.setLoadingStatus(false);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    mActivitiesPhoto.setLoadingStatus(false);
                }

            });
        } else {
            // Hidden with GONE so that rows without media take up no photo space.
            mActivitiesPhoto.setVisibility(View.GONE);
        }
    }

    private void setAvatarData(MoPublicGroupGalleryData data) {
        String url = data.getUserAvatar();
        // Empty URLs and URLs ending in unknown.png get the bundled default picture instead of a
        // network load; any other URL is loaded with that picture as the placeholder.
        if (Util.isNullOrEmpty(url) || url.endsWith("unknown.png")) {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture,
                    mActivitiesAvatar, null, Bitmap.Config.ARGB_8888);
        } else {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, url,
                    mActivitiesAvatar, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
        }

        // The raw membership value is first mapped through MonetPeer2.getMemberShipMark, and the
        // badge shows only when the result equals E_DEFAULT_MEMBERSHIP.
        if (MonetPeer2.getMemberShipMark(data.getUserMemberShip()) == TMonetMemberShip.E_DEFAULT_MEMBERSHIP) {
            mVipIcon.setVisibility(View.VISIBLE);
        } else {
            mVipIcon.setVisibility(View.GONE);
        }
    }
}
