/*
 * Shows the head of a story's detail list: the author's avatar, name and time, the text, the first
 * photo, like and comment counters, the like strip and a delete button, and it handles liking in
 * place. The constructors inflate the LTR or RTL layout into this LinearLayout, and
 * initUI(StoryObject, listener) must be called next to look up the views, settle the counters and
 * attach the listeners. Every like change goes through addLikeIntoUi or removeLikeFromUi. These
 * update the StoryObject's list and counter and this view's own like list, then redraw everything
 * through setStoryHeadViewHolderData. Commenting, deleting, opening the full like list and hiding
 * the keyboard are passed to the listener, while avatar and photo taps start activities directly.
 */
package fentario.mchatcore.ui.view.story;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.CacheImage;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.statistics.QualityStatisticsFactory;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.logic.story.StoryObjectUINode;
import fentario.mchatcore.logic.story.StoryPhotoSizeUtil;
import fentario.mchatcore.model.statistics.StoryImageLoadQualityObject;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.ui.activity.MediaViewActivity;
import fentario.mchatcore.ui.activity.StoryOtherUserActivity;
import fentario.mchatcore.ui.adapter.MediaViewObject;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

/**
 * Header view of the story detail list: author, content, photo, likes and operations.
 */
public class StoryDetailListHeadView extends LinearLayout {
    private final static String TAG = "Story_StoryDetailListHeadView";

    /**
     * Holds the child views found in initUI. Its baseView is set by the constructors, and the
     * other fields stay null until initUI(StoryObject, listener) runs, so
     * setStoryHeadViewHolderData must not be called before it.
     */
    private StoryHeadViewHolder mStoryHeadViewHolder = new StoryHeadViewHolder();

    private Context mContext = null;
    private StoryObject mStoryObject = null;

    /**
     * This view's own copy of the loaded likes. It decides which of the four background layouts is
     * used and feeds the like strip, and addLikeIntoUi and removeLikeFromUi keep it in step with
     * mStoryObject.mLikes.
     */
    private ArrayList<StoryCommentObject> mStoryLikeArray = new ArrayList<StoryCommentObject>();

    /**
     * May stay null: every call through it is guarded, so a missing listener only disables
     * commenting, deleting, the full like list and keyboard hiding.
     */
    private OnStoryDetailListHeadViewListener mOnStoryDetailListHeadViewListener = null;

    public StoryDetailListHeadView(Context context) {
        super(context);
        initUI(context);
    }

    public StoryDetailListHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    /**
     * Only inflates and attaches the layout. The views are looked up later, in initUI(StoryObject,
     * listener).
     */
    private void initUI(Context context) {
        this.mContext = context;

        // Configs.IsRTL chooses between the right-to-left layout and the normal one. Inflating
        // with a null root ignores the layout's own root params, which is why explicit params are
        // passed to addView below.
        mStoryHeadViewHolder.baseView = LayoutInflater.from(mContext).inflate(Configs.IsRTL() ? R.layout.item_story_detail_head_rtl : R.layout.item_story_detail_head, null);

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(mStoryHeadViewHolder.baseView, mLayoutParams);
    }

    /**
     * Must run once after construction and before any other public method. It expects mLikes,
     * mComments and mStoryContentObject on the story to be non-null, because their sizes and
     * contents are read here and in setStoryHeadViewHolderData. findViewById works here because
     * the inflated layout was already added as a child.
     */
    public void initUI(StoryObject mStoryObject, OnStoryDetailListHeadViewListener onStoryDetailListHeadViewListener) {
        this.mStoryObject = mStoryObject;

        // A negative counter falls back to the number of loaded items. For example, a comment
        // counter of -1 with 5 loaded comments becomes 5.
        if (this.mStoryObject.mTotalLikesCounter < 0) {
            this.mStoryObject.mTotalLikesCounter = this.mStoryObject.mLikes.size();
        }

        if (this.mStoryObject.mTotalCommentsCounter < 0) {
            this.mStoryObject.mTotalCommentsCounter = this.mStoryObject.mComments.size();
        }

        this.mOnStoryDetailListHeadViewListener = onStoryDetailListHeadViewListener;

        // The like counter is never lower than the number of loaded likes. The count shown and
        // passed to viewAllLikeList keeps the larger total. For example, 3 loaded likes with a
        // counter of 40 display 40.
        this.mStoryObject.mTotalLikesCounter = Math.max(this.mStoryObject.mTotalLikesCounter, this.mStoryObject.mLikes.size());

        // Copies the loaded likes into the view's own list before the first draw, so the layout
        // choice and the like strip see them.
        mStoryLikeArray.addAll(mStoryObject.mLikes);

        mStoryHeadViewHolder.totalLinearLayout = (LinearLayout) findViewById(R.id.total_linearlayout);
        mStoryHeadViewHolder.topLinearLayout = (LinearLayout) findViewById(R.id.top_linearlayout);
        mStoryHeadViewHolder.bottomLinearLayout = (LinearLayout) findViewById(R.id.bottom_linearlayout);

        mStoryHeadViewHolder.activitiesAvatar = (ImageView) findViewById(R.id.activitiesAvatar);
        mStoryHeadViewHolder.activitiesUserName = (TextView) findViewById(R.id.activities_user_name);
        mStoryHeadViewHolder.activitiesTimeTxt = (TextView) findViewById(R.id.activitiesTimeTxt);
        mStoryHeadViewHolder.activitiesContent = (StoryContentShowTextView) findViewById(R.id.activities_content);
        mStoryHeadViewHolder.activitiesPhoto = (StoryPhotoShowView) findViewById(R.id.activities_picture);

        mStoryHeadViewHolder.operationRelativeLayout = (RelativeLayout) findViewById(R.id.operation_relativelayout);
        mStoryHeadViewHolder.doDeleteImageView = (ImageView) findViewById(R.id.do_delete_operation_imageview);
        mStoryHeadViewHolder.doCommentImageView = (ImageView) findViewById(R.id.do_comment_operation_imageview);
        mStoryHeadViewHolder.doLikeImageView = (ImageView) findViewById(R.id.do_like_operation_imageview);
        mStoryHeadViewHolder.commentCounterTextView = (TextView) findViewById(R.id.comment_counter_textview);
        mStoryHeadViewHolder.likeCounterTextView = (TextView) findViewById(R.id.like_counter_textview);

        mStoryHeadViewHolder.storyLikeLinearLayout = (LinearLayout) findViewById(R.id.dj_story_like_list_linearlayout);
        mStoryHeadViewHolder.storyLikeTextView = (StoryLikeTextView) findViewById(R.id.story_like_textview);

        mStoryHeadViewHolder.intervalLine = findViewById(R.id.story_comment_interval_line);

        // Data is drawn before the listeners are set. The photo click listener below is attached
        // only if the story has a photo at this point.
        setStoryHeadViewHolderData();

        setStoryHeadViewHolderListener();
    }

    /**
     * Empties both like lists and sets the counter to 0 but does not redraw. The views keep their
     * old state until setStoryHeadViewHolderData runs again.
     */
    public void ClearLikes() {
        mStoryLikeArray.clear();
        mStoryObject.mLikes.clear();
        mStoryObject.mTotalLikesCounter = 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setStoryHeadViewHolderListener() {
        // Any touch on the head asks the listener to hide the comment keyboard. Returning false
        // leaves the event unconsumed, so clicks on the child views still work.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mOnStoryDetailListHeadViewListener != null) {
                    mOnStoryDetailListHeadViewListener.hideCommentsInputKeyboard();
                }
                return false;
            }
        });

        mStoryHeadViewHolder.doLikeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.do_like_operation_imageview) {
                    // Toggles on mLiked. The flag is set before the controller call, and the
                    // returned like object is then matched in the local lists. addLikeIntoUi
                    // ignores an object from another activity or one already present.
                    if (mStoryObject.mLiked == 0) {
                        mStoryObject.mLiked = 1;
                        StoryCommentObject commentInAddObject = StoryController.getInstance().doAddLike(mStoryObject);
                        addLikeIntoUi(commentInAddObject);
                        setStoryHeadViewHolderData();
                    } else {
                        mStoryObject.mLiked = 0;
                        // The like to remove is found by activity id and the current user's id,
                        // and removeLikeFromUi then finds the matching entry with isSameDataWith.
                        // If nothing matches, the counter stays as it is.
                        StoryCommentObject commentInAddObject = StoryController.getInstance().doDeleteLike(mStoryObject.mActivityId, Configs.GetUserId());
                        removeLikeFromUi(commentInAddObject);
                        setStoryHeadViewHolderData();
                    }
                }
            }
        });

        mStoryHeadViewHolder.doCommentImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnStoryDetailListHeadViewListener != null) {
                    mOnStoryDetailListHeadViewListener.doCommentOperation(mStoryObject);
                }
            }
        });

        mStoryHeadViewHolder.doDeleteImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnStoryDetailListHeadViewListener != null) {
                    mOnStoryDetailListHeadViewListener.deleteStory(mStoryObject);
                }
            }
        });

        mStoryHeadViewHolder.activitiesAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's page, passing the user id and the name from
                // ContactsManager.getDisplayName, which also gets the story's own name.
                Intent mIntent = new Intent(mContext, StoryOtherUserActivity.class);
                mIntent.putExtra("STORY_OTHER_USER_ID_KEY", mStoryObject.mUserId);
                mIntent.putExtra("STORY_OTHER_USER_NAME_KEY", ContactsManager.getIns().getDisplayName(mStoryObject.mUserId, mStoryObject.mName));
                mContext.startActivity(mIntent);
            }
        });

        if (mStoryObject.mStoryContentObject.mPhotos.size()>0) {
            // The full image URL is captured once here, but the local path is read again at each
            // click, so a local file set later is still used.
            final String imgUrl = mStoryObject.mStoryContentObject.mPhotos.get(0).getfullImageUrl();
            mStoryHeadViewHolder.activitiesPhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String path = mStoryObject.mStoryContentObject.mPhotos.get(0).mLocalWay;
                    ArrayList<MediaViewObject> dataArray = new ArrayList<>();
                    MediaViewObject mDto = new MediaViewObject();
                    mDto.setMediaType(1);
                    // Chooses the source in order: the photo's local path, then a cached file
                    // found by URL and display size, then the network URL.
                    if (!Util.isNullOrEmpty(path)) {
                        mDto.setOriginalPath(path);
                    } else {
                        // prefer the cached file of the photo over downloading it again
                        StoryPhotoSizeUtil.PictureSize pictureSize = new StoryPhotoSizeUtil.PictureSize(mStoryObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseWidth,mStoryObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseHeight);
                        // The cache lookup key combines the URL with the size from getBitmapSize.
                        // It must be computed the same way as when the image was cached, or the
                        // lookup finds nothing and the URL is used.
                        pictureSize = StoryPhotoSizeUtil.getBitmapSize(pictureSize);
                        String mLocalWay = CacheImage.getReadFileWay(imgUrl, pictureSize.toShortArray());
                        if (!Util.isNullOrEmpty(mLocalWay)) {
                            mDto.setOriginalPath(mLocalWay);
                        } else {
                            mDto.setOriginalUrl(imgUrl);
                        }
                    }
                    dataArray.add(mDto);
                    // Opens the media viewer on a one-item list, starting at index 0.
                    MediaViewActivity.startMediaViewAcitivity(mContext, 0, dataArray, 0);
                }
            });
        }

        mStoryHeadViewHolder.storyLikeTextView.setListener(new StoryLikeTextView.OnStoryLikeTextViewListener() {
            @Override
            public void viewAllLike() {
                // A story without an activity id does nothing here. Otherwise the listener gets
                // the normalised total, which may exceed the number of likes loaded.
                if (!mStoryObject.isHasActivityId()) {
                    return;
                }

                if (mOnStoryDetailListHeadViewListener != null) {
                    mOnStoryDetailListHeadViewListener.viewAllLikeList(mStoryObject, mStoryObject.mTotalLikesCounter);
                }
            }

            @Override
            public void focusItem(boolean focus) {

            }

            @Override
            public void onClick(StoryCommentObject object) {
                // Opens the page of the user who gave the tapped like, as the avatar click does
                // for the author.
                Intent mIntent = new Intent(mContext, StoryOtherUserActivity.class);
                mIntent.putExtra("STORY_OTHER_USER_ID_KEY", object.mUserId);
                mIntent.putExtra("STORY_OTHER_USER_NAME_KEY", ContactsManager.getIns().getDisplayName(object.mUserId, object.mName));
                mContext.startActivity(mIntent);
            }
        });
    }

    /**
     * Redraws the whole head from mStoryObject and mStoryLikeArray and is called after every like
     * change. The four branches choose backgrounds and paddings from two facts: are there likes,
     * and are there comments. The divider line is shown only when both hold. For example, 2 likes
     * and 0 comments take the second branch, which closes the box with bg_box_bottm and a 10 dp
     * bottom padding; at a density of 2.0 that is 20 px.
     */
    public void setStoryHeadViewHolderData() {

        // Likes and comments: the box stays open at the bottom (bg_box_mid, no bottom padding) so
        // the comment list below continues it.
        if (mStoryLikeArray.size() > 0 && mStoryObject.mTotalCommentsCounter > 0) {
            mStoryHeadViewHolder.baseView.setPadding((int) (8 * Configs.GetScreenDensity()),
                    (int) (5 * Configs.GetScreenDensity()), (int) (8 * Configs.GetScreenDensity()),
                    (int) (0 * Configs.GetScreenDensity()));
            mStoryHeadViewHolder.totalLinearLayout.setBackgroundResource(0);
            mStoryHeadViewHolder.topLinearLayout.setBackgroundResource(R.drawable.bg_box_top);
            mStoryHeadViewHolder.bottomLinearLayout.setBackgroundResource(R.drawable.bg_box_mid);

            mStoryHeadViewHolder.totalLinearLayout.setPadding(0, 0, 0, 0);
            mStoryHeadViewHolder.topLinearLayout.setPadding(0, (int) (10 * Configs.GetScreenDensity()), 0, 0);
            mStoryHeadViewHolder.bottomLinearLayout.setPadding((int) (16 * Configs.GetScreenDensity()), (int) (5 * Configs.GetScreenDensity()), (int) (16 * Configs.GetScreenDensity()), 0);

            mStoryHeadViewHolder.intervalLine.setVisibility(View.VISIBLE);
        } else if (mStoryLikeArray.size() > 0) {
            mStoryHeadViewHolder.baseView.setPadding((int) (8 * Configs.GetScreenDensity()),
                    (int) (5 * Configs.GetScreenDensity()), (int) (8 * Configs.GetScreenDensity()),
                    (int) (5 * Configs.GetScreenDensity()));
            mStoryHeadViewHolder.totalLinearLayout.setBackgroundResource(0);
            mStoryHeadViewHolder.topLinearLayout.setBackgroundResource(R.drawable.bg_box_top);
            mStoryHeadViewHolder.bottomLinearLayout.setBackgroundResource(R.drawable.bg_box_bottm);

            mStoryHeadViewHolder.totalLinearLayout.setPadding(0, 0, 0, 0);
            mStoryHeadViewHolder.topLinearLayout.setPadding(0, (int) (10 * Configs.GetScreenDensity()), 0, 0);
            mStoryHeadViewHolder.bottomLinearLayout.setPadding((int) (16 * Configs.GetScreenDensity()), (int) (5 * Configs.GetScreenDensity()), (int) (16 * Configs.GetScreenDensity()), (int) (10 * Configs.GetScreenDensity()));

            mStoryHeadViewHolder.intervalLine.setVisibility(View.GONE);
        } else if (mStoryObject.mTotalCommentsCounter > 0) {
            mStoryHeadViewHolder.baseView.setPadding((int) (8 * Configs.GetScreenDensity()),
                    (int) (5 * Configs.GetScreenDensity()), (int) (8 * Configs.GetScreenDensity()),
                    (int) (0 * Configs.GetScreenDensity()));
            mStoryHeadViewHolder.totalLinearLayout.setBackgroundResource(0);
            mStoryHeadViewHolder.topLinearLayout.setBackgroundResource(R.drawable.bg_box_top);
            mStoryHeadViewHolder.bottomLinearLayout.setBackgroundResource(R.drawable.bg_box_mid);

            mStoryHeadViewHolder.totalLinearLayout.setPadding(0, 0, 0, 0);
            mStoryHeadViewHolder.topLinearLayout.setPadding(0, (int) (10 * Configs.GetScreenDensity()), 0, 0);
            mStoryHeadViewHolder.bottomLinearLayout.setPadding((int) (16 * Configs.GetScreenDensity()), 0, (int) (16 * Configs.GetScreenDensity()), 0);

            mStoryHeadViewHolder.intervalLine.setVisibility(View.GONE);
        } else {
            // No likes and no comments: one closed box (bg_box) wraps the whole head, and the top
            // and bottom sections have no background of their own.
            mStoryHeadViewHolder.baseView.setPadding((int) (8 * Configs.GetScreenDensity()),
                    (int) (5 * Configs.GetScreenDensity()), (int) (8 * Configs.GetScreenDensity()),
                    (int) (5 * Configs.GetScreenDensity()));
            mStoryHeadViewHolder.totalLinearLayout.setBackgroundResource(R.drawable.bg_box);
            mStoryHeadViewHolder.topLinearLayout.setBackgroundResource(0);
            mStoryHeadViewHolder.bottomLinearLayout.setBackgroundResource(0);

            mStoryHeadViewHolder.totalLinearLayout.setPadding(0, 0, 0, 0);
            mStoryHeadViewHolder.topLinearLayout.setPadding(0, (int) (10 * Configs.GetScreenDensity()), 0, 0);
            mStoryHeadViewHolder.bottomLinearLayout.setPadding((int) (16 * Configs.GetScreenDensity()), 0, (int) (16 * Configs.GetScreenDensity()), 0);

            mStoryHeadViewHolder.intervalLine.setVisibility(View.GONE);
        }

        // Concatenating with "" turns the int into text. setText(int) would instead be read as a
        // string resource id.
        mStoryHeadViewHolder.likeCounterTextView.setText("" + mStoryObject.mTotalLikesCounter);
        mStoryHeadViewHolder.commentCounterTextView.setText("" + mStoryObject.mTotalCommentsCounter);

        if (mStoryObject.mLiked==1) {
            mStoryHeadViewHolder.doLikeImageView.setImageResource(R.drawable.ic_like_focus);
        } else {
            mStoryHeadViewHolder.doLikeImageView.setImageResource(R.drawable.ic_like_normal);
        }

        // The delete button shows only on the current user's own stories.
        if (mStoryObject.mUserId==Configs.GetUserId()) {
            mStoryHeadViewHolder.doDeleteImageView.setVisibility(View.VISIBLE);
        } else {
            mStoryHeadViewHolder.doDeleteImageView.setVisibility(View.GONE);
        }

        if (mStoryLikeArray.size() > 0) {
            mStoryHeadViewHolder.storyLikeLinearLayout.setVisibility(View.VISIBLE);
            // The strip is cleared before it is refilled, so each redraw shows the list once and
            // does not add to it.
            mStoryHeadViewHolder.storyLikeTextView.clear();
            mStoryHeadViewHolder.storyLikeTextView.addAll(mStoryLikeArray);
        } else {
            mStoryHeadViewHolder.storyLikeLinearLayout.setVisibility(View.GONE);
        }

        // An avatar URL that is empty or ends with "unknown.png" gets the default profile picture
        // instead of a network load.
        if (!Util.isNullOrEmpty(mStoryObject.mAvatar) && !mStoryObject.mAvatar.endsWith("unknown.png")) {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mStoryObject.mAvatar, mStoryHeadViewHolder.activitiesAvatar, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
        } else {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, mStoryHeadViewHolder.activitiesAvatar, null, Bitmap.Config.ARGB_8888);
        }

        mStoryHeadViewHolder.activitiesUserName.setText(ContactsManager.getIns().getDisplayName(mStoryObject.mUserId, mStoryObject.mName));

        // The time is multiplied by 1000L as a long. For example, 3,000,000 gives 3,000,000,000,
        // which would overflow an int because that is above 2,147,483,647.
        mStoryHeadViewHolder.activitiesTimeTxt.setText(TimeUtil.getActivitiesDisplayTime(mStoryObject.mTime * 1000L));

        // A null or empty text hides the content view, so no empty gap is left.
        if (mStoryObject.mStoryContentObject.mText != null && mStoryObject.mStoryContentObject.mText.length() > 0) {
            mStoryHeadViewHolder.activitiesContent.setText(new StoryObjectUINode(mStoryObject), false);
            mStoryHeadViewHolder.activitiesContent.setVisibility(VISIBLE);
        } else {
            mStoryHeadViewHolder.activitiesContent.setVisibility(GONE);
        }


        if (mStoryObject.mStoryContentObject.mPhotos.size() > 0) {
            mStoryHeadViewHolder.activitiesPhoto.setVisibility(VISIBLE);

            StoryPhotoSizeUtil.PictureSize fullPictureSize = new StoryPhotoSizeUtil.PictureSize(mStoryObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseWidth,mStoryObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseHeight);

            // The view is sized from the photo's base width and height before loading starts, so
            // its size does not depend on when the bitmap arrives.
            mStoryHeadViewHolder.activitiesPhoto.setSize(StoryPhotoSizeUtil.getImageViewSize(fullPictureSize));

            String mLocalWay = mStoryObject.mStoryContentObject.mPhotos.get(0).mLocalWay;
            // A local file is preferred. If the photo has no local path, the full image URL is
            // loaded from the network instead.
            ImageLoaderProxy.TUrlType type = ImageLoaderProxy.TUrlType.EFile;
            if (Util.isNullOrEmpty(mLocalWay)) {
                mLocalWay = mStoryObject.mStoryContentObject.mPhotos.get(0).getfullImageUrl();
                type = ImageLoaderProxy.TUrlType.ENetUrl;
            }
            // tempUrl exists because mLocalWay may be reassigned above and so cannot be captured
            // by the anonymous listener. tempUrl is effectively final.
            String tempUrl = mLocalWay;
            ImageLoaderProxy.getInstance().displayImage(
                    type,
                    tempUrl,
                    mStoryHeadViewHolder.activitiesPhoto.getImageView(),
                    0,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // A quality record is created when loading starts and stored in the
                            // image view's tag. The cancel, complete and fail callbacks read it
                            // back from the tag. The resolution is recorded as height*width, so a
                            // photo 1080 high and 720 wide gives "1080*720".
                            StoryImageLoadQualityObject tempQualityObject = new StoryImageLoadQualityObject();
                            tempQualityObject.putParam("imgResolution", fullPictureSize.height+"*"+fullPictureSize.width);
                            view.setTag(tempQualityObject);
                            super.onLoadingStarted(imageUri, view);
                            mStoryHeadViewHolder.activitiesPhoto.setLoadingStatus(true);
                        }


                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            Object tag = view.getTag();
                            if (tag != null && tag instanceof StoryImageLoadQualityObject) {
                                final StoryImageLoadQualityObject tempQualityObject = (StoryImageLoadQualityObject) tag;
                                // A cancelled load records the URL and a fixed response code, then
                                // ends the record with false.
                                tempQualityObject.putParam("imgUrl", tempUrl).putParam("responseCode", "LoadingCancell");
                                QualityStatisticsFactory.getIns().extraEndAQualityObject(tempQualityObject, false);
                            }
                            super.onLoadingCancelled(imageUri, view);

                        }

                        @Override
                        public void onLoadingComplete(
                                String imageUri,
                                View view,
                                Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            Object tag = view.getTag();
                            if (tag != null && tag instanceof StoryImageLoadQualityObject) {
                                final StoryImageLoadQualityObject tempQualityObject = (StoryImageLoadQualityObject) tag;
                                // A completed load ends the record with true and adds no URL or
                                // response code.
                                QualityStatisticsFactory.getIns().extraEndAQualityObject(tempQualityObject, true);
                            }
                            mStoryHeadViewHolder.activitiesPhoto.setLoadingStatus(false);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            Object tag = view.getTag();
                            if (tag != null && tag instanceof StoryImageLoadQualityObject) {
                                StoryImageLoadQualityObject tempQualityObject = (StoryImageLoadQualityObject) tag;
                                // A failed load records the URL and the name of the FailReason
                                // type, such as IO_ERROR, then ends the record with false.
                                tempQualityObject.putParam("imgUrl", tempUrl).putParam("responseCode", failReason.getType().name());
                                QualityStatisticsFactory.getIns().extraEndAQualityObject(tempQualityObject, false);
                            }
                            mStoryHeadViewHolder.activitiesPhoto.setLoadingStatus(false);
                        }
                    }
                    );
        } else {
            mStoryHeadViewHolder.activitiesPhoto.setVisibility(GONE);
        }
    }

    /**
     * Adds a like to the front of both lists, keeping the newest first, and only if it belongs to
     * this story and no entry matches it by isSameDataWith. A like from the current user also sets
     * mLiked. For example, 3 loaded likes with a counter of 40 become 4 likes and a counter of 41.
     */
    public void addLikeIntoUi(StoryCommentObject mCommentObject) {
        if (!mCommentObject.mActivityId.equals(mStoryObject.mActivityId)) {
            return;
        }

        for (int i=mStoryObject.mLikes.size()-1; i>=0; i--) {
            if (mStoryObject.mLikes.get(i).isSameDataWith(mCommentObject)) {
                return;
            }
        }

        mStoryObject.mLikes.add(0, mCommentObject);
        mStoryLikeArray.add(0, mCommentObject);

        if (mCommentObject.mUserId==Configs.GetUserId()) {
            mStoryObject.mLiked = 1;
        }

        mStoryObject.mTotalLikesCounter++;

        setStoryHeadViewHolderData();
    }

    /**
     * Removes the first matching like from each list separately. Only a match in
     * mStoryObject.mLikes decrements the counter and clears mLiked for the current user. Without
     * that match the counter is unchanged, though the view still redraws.
     */
    public void removeLikeFromUi(StoryCommentObject mCommentObject) {
        if (!mCommentObject.mActivityId.equals(mStoryObject.mActivityId)) {
            return;
        }

        boolean isSuccessRemove = false;

        for (int i=mStoryObject.mLikes.size()-1; i>=0; i--) {
            StoryCommentObject tempObject = mStoryObject.mLikes.get(i);
            if (tempObject.isSameDataWith(mCommentObject)) {
                mStoryObject.mLikes.remove(tempObject);
                isSuccessRemove = true;
                break;
            }
        }

        for (int i=mStoryLikeArray.size()-1; i>=0; i--) {
            StoryCommentObject tempObject = mStoryLikeArray.get(i);
            if (tempObject.isSameDataWith(mCommentObject)) {
                mStoryLikeArray.remove(tempObject);
                break;
            }
        }

        if (isSuccessRemove) {
            if (mCommentObject.mUserId==Configs.GetUserId()) {
                mStoryObject.mLiked = 0;
            }

            mStoryObject.mTotalLikesCounter--;
        }

        setStoryHeadViewHolderData();
    }

    /**
     * Lets the host react to actions this view does not handle itself. viewAllLikeList gets the
     * total like count, not the number loaded.
     */
    public interface OnStoryDetailListHeadViewListener {
        void doCommentOperation(StoryObject mStoryObject);
        void viewAllLikeList(StoryObject mStoryObject, int likeCounter);
        void deleteStory(StoryObject mStoryObject);
        void hideCommentsInputKeyboard();
    }

    /**
     * Holds references to the inflated child views so that each redraw reuses them and does not
     * look them up again.
     */
    private class StoryHeadViewHolder {
        View baseView;
        LinearLayout totalLinearLayout;
        LinearLayout topLinearLayout;
        LinearLayout bottomLinearLayout;

        ImageView activitiesAvatar;
        TextView activitiesUserName;
        TextView activitiesTimeTxt;
        StoryContentShowTextView activitiesContent;
        StoryPhotoShowView activitiesPhoto;
        RelativeLayout operationRelativeLayout;
        ImageView doDeleteImageView;
        ImageView doCommentImageView;
        ImageView doLikeImageView;
        TextView commentCounterTextView;
        TextView likeCounterTextView;

        LinearLayout storyLikeLinearLayout;
        StoryLikeTextView storyLikeTextView;

        View intervalLine;
    }
}
