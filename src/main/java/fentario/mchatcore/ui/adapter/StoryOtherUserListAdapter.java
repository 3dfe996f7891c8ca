/*
 * Backs a list of stories, each with its likes, comments and an optional first photo, and ends the
 * list with one empty-tip row that shows only while no story is present. The backing list mixes
 * StoryObjectUINode entries with a single EmptyTipData item kept at the end; the add methods first
 * drop any node holding the same story data, then insert before that item. getView picks the row
 * kind by item class, reuses a row only when its tag holds the matching holder, then binds data
 * through setViewHolderData and wires taps through setViewHolderListener. Taps are passed to the
 * OnStoryOtherListAdapterListener, to StoryController, or open another activity, while the like
 * and comment methods change the story models in place and can refresh the list.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.CacheImage;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.statistics.QualityStatisticsFactory;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.logic.story.StoryObjectUINode;
import fentario.mchatcore.logic.story.StoryPhotoSizeUtil;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.TMonetMemberShip;
import fentario.mchatcore.model.statistics.StoryImageLoadQualityObject;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryNetNode;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.ui.activity.MediaViewActivity;
import fentario.mchatcore.ui.activity.StoryOtherUserActivity;
import fentario.mchatcore.ui.view.story.StoryLikeTextView;
import fentario.mchatcore.ui.view.story.StoryLocalCommentItem;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

public class StoryOtherUserListAdapter extends BaseAdapter implements IClearable{
	
	private Context mContext;
	private static final String TAG = "Story_StoryLocalListAdapter";
	/**
	 * Receives row actions; the constructor calls getListView on it at once, so it must be
	 * non-null when the adapter is built, although the click handlers still check it for null.
	 */
	private OnStoryOtherListAdapterListener mOnStoryOtherListAdapterListener;
	/**
	 * Holds StoryObjectUINode entries followed by the EmptyTipData item; most insert positions use
	 * size()-1 so stories stay ahead of that item.
	 */
	private List<Object> mDataArrayList = new ArrayList<Object>();
	/**
	 * When true, the comment and like counters are shown, but only on stories whose author is the
	 * current user.
	 */
	private boolean mIsShowCommentsCounter = false;
	
	private EmptyTipData mEmptyTipData = new EmptyTipData();
	/**
	 * Id that tapped avatars and names are compared with; a tap on a user with this id opens
	 * nothing.
	 */
	private int mMonetId = 0;
	
	/**
	 * listener must be non-null here because getListView is called on it before anything else.
	 */
	public StoryOtherUserListAdapter(Context context, int monetId, OnStoryOtherListAdapterListener onStoryOtherListAdapterListener) {
		mContext = context;
		mMonetId = monetId;
		mOnStoryOtherListAdapterListener = onStoryOtherListAdapterListener;
		new WeakReference<ListView>(mOnStoryOtherListAdapterListener.getListView());
		
		// the empty tip item always stays at the end of the list
		mDataArrayList.add(mEmptyTipData);
	}
	
	/**
	 * The tip row reads these two fields on every bind, so changing them and notifying updates the
	 * shown tip; a resId of 0 hides its image.
	 */
	public void resetEmptyView(int resId, String tip) {
		mEmptyTipData.mDrawableId = resId;
		mEmptyTipData.mHintText = tip;
		notifyDataSetChanged();
	}
	/**
	 * Takes effect on the next bind of each row; no refresh is triggered here.
	 */
	public void setIsShowCommentsCounter(boolean isShow) {
		mIsShowCommentsCounter = isShow;
	}
	
	/**
	 * Removes at most the first node whose story matches; breaking right after the removal keeps
	 * the for-each from going on over a list it has just changed. The list is not refreshed here.
	 */
	public void remove(StoryObject storyObject) {
		for (Object iterableElement : mDataArrayList) {
			if (iterableElement instanceof StoryObjectUINode) {
				StoryObjectUINode it = (StoryObjectUINode) iterableElement;
				if (it.mStoryObject.isSameDataWith(storyObject)) {
					mDataArrayList.remove(it);
					break;
				}
			}
		}
	}
	/**
	 * Re-adding a known story moves it to the end of the stories. Example: [A, B, tip] with A'
	 * matching A becomes [B, tip], then inserts at size()-1 = 1, giving [B, A', tip]. No refresh
	 * is triggered.
	 */
	public void add(StoryObject s) {
		for (Object iterableElement : mDataArrayList) {
			if (iterableElement instanceof StoryObjectUINode) {
				StoryObjectUINode it = (StoryObjectUINode) iterableElement;
				if (it.mStoryObject.isSameDataWith(s)) {
					mDataArrayList.remove(it);
					break;
				}
			}
		}
		// size()-1 is the tip's index, so the new node goes just before it; clear() and the
		// constructor make sure the tip is always there, so the index is never negative.
		mDataArrayList.add(mDataArrayList.size()-1, new StoryObjectUINode(s));
	}
	/**
	 * index is used as given after any match is removed, so it counts positions in the shortened
	 * list; an index past the tip would place the story after the tip row.
	 */
	public void add(int index, StoryObject s) {
		for (Object iterableElement : mDataArrayList) {
			if (iterableElement instanceof StoryObjectUINode) {
				StoryObjectUINode it = (StoryObjectUINode) iterableElement;
				if (it.mStoryObject.isSameDataWith(s)) {
					mDataArrayList.remove(it);
					break;
				}
			}
		}
		mDataArrayList.add(index,new StoryObjectUINode(s));
	}
	/**
	 * Removes every stored node matching any incoming story, then inserts all incoming stories as
	 * a block at index. Two matching stories inside the incoming list itself are both inserted.
	 */
	public void addAll(int index, ArrayList<StoryObject> stories) {
		for (StoryObject s : stories) {
			for (Object iterableElement : mDataArrayList) {
				if (iterableElement instanceof StoryObjectUINode) {
					StoryObjectUINode it = (StoryObjectUINode) iterableElement;
					if (it.mStoryObject.isSameDataWith(s)) {
						mDataArrayList.remove(it);
						break;
					}
				}
			}
		}
		mDataArrayList.addAll(index,StoryObjectUINode.toDataNodeArray(stories));
	}
	
	/**
	 * Same removal pass as the indexed version, then appends the block just ahead of the tip row.
	 */
	public void addAll(ArrayList<StoryObject> stories) {
		for (StoryObject s : stories) {
			for (Object iterableElement : mDataArrayList) {
				if (iterableElement instanceof StoryObjectUINode) {
					StoryObjectUINode it = (StoryObjectUINode) iterableElement;
					if (it.mStoryObject.isSameDataWith(s)) {
						mDataArrayList.remove(it);
						break;
					}
				}
			}
		}
		mDataArrayList.addAll(mDataArrayList.size()-1,StoryObjectUINode.toDataNodeArray(stories));
	}
	/**
	 * Includes the tip row, so an empty list of stories still reports 1.
	 */
	@Override
	public int getCount() {
		return mDataArrayList.size();
	}
	
	/**
	 * Data for the tip row; a mDrawableId of 0 means no image and a null mHintText leaves the text
	 * empty.
	 */
	private class EmptyTipData{
		public int mDrawableId = 0;
		public String mHintText = null;
	}
	
	/**
	 * Views of the tip row, cached in the row's tag so a reused row skips findViewById.
	 */
	private class EmptyViewHolder{
		ImageView mTipImage;
		TextView mTipTextView;
		View mTotalView;
	}
	
	/**
	 * Out-of-range positions give null instead of throwing.
	 */
	@Override
	public Object getItem(int i) {
		if (i >= 0 && i < getCount()){
			return mDataArrayList.get(i);
		}else{
			return null;
		}
		
	}
	@Override
	public long getItemId(int i) {
		return i;
	}
	/**
	 * Two row kinds exist (tip and story), but every position reports type 0, so the ListView may
	 * hand either kind of row back as convertView; getView handles that by checking the tag's
	 * holder class.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	/**
	 * For a null item (position out of range) neither branch runs and convertView is returned as
	 * passed.
	 */
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		Object itemObject = getItem(position);
		if(itemObject instanceof EmptyTipData){
			EmptyTipData emptyTipData = (EmptyTipData) itemObject;
			EmptyViewHolder viewHolder;
			// A recycled story row has a StoryItemViewHolder tag, so it fails this check and a
			// fresh tip row is inflated instead.
			if (convertView != null && convertView.getTag() instanceof EmptyViewHolder) {
				viewHolder = (EmptyViewHolder) convertView.getTag();
			} else {
				convertView = CoreApp.Inflate(mContext, R.layout.item_story_other_empty_tip);
				viewHolder = new EmptyViewHolder();
				viewHolder.mTotalView = convertView.findViewById(R.id.total_container_view);
				viewHolder.mTipImage = (ImageView)convertView.findViewById(R.id.blank_view_image);
				viewHolder.mTipTextView = (TextView)convertView.findViewById(R.id.blank_view_text);
				convertView.setTag(viewHolder);
			}
			setEmptyViewHolderData(emptyTipData, viewHolder);
		}else if(itemObject instanceof StoryObjectUINode){
			StoryObjectUINode storyObjectNode = (StoryObjectUINode) itemObject;
			StoryItemViewHolder viewHolder;
			// Same tag check as the tip branch; a recycled tip row is replaced by a newly inflated
			// story row.
			if (convertView != null && convertView.getTag() instanceof StoryItemViewHolder) {
				viewHolder = (StoryItemViewHolder) convertView.getTag();
			} else {
				// The right-to-left layout is chosen when Configs reports RTL; the holder's initUi
				// binds views from whichever layout was inflated.
				convertView = LayoutInflater.from(mContext).inflate(Configs.IsRTL() ? R.layout.item_story_local_rtl : R.layout.item_story_local, null);
				viewHolder = new StoryItemViewHolder();
				viewHolder.initUi(convertView);
				convertView.setTag(viewHolder);
			}
			// Data is bound before the listeners so both use the same story node for this
			// position.
			setViewHolderData(position, convertView, storyObjectNode, viewHolder);
			setViewHolderListener(position, convertView, storyObjectNode, viewHolder);
		}
		return convertView;
	}
	
	/**
	 * The image is hidden when the drawable id is 0, otherwise that resource is shown.
	 */
	private void setEmptyViewHolderData(EmptyTipData emptyTipData, EmptyViewHolder viewHolder){
		if (mEmptyTipData.mDrawableId == 0) {
			viewHolder.mTipImage.setVisibility(View.GONE);
		} else {
			viewHolder.mTipImage.setVisibility(View.VISIBLE);
			viewHolder.mTipImage.setImageResource(emptyTipData.mDrawableId);
		}
		viewHolder.mTipTextView.setText(emptyTipData.mHintText);
		// the tip is only shown when no story is in the list
    	if(this.getCount() > 1){
    		viewHolder.mTotalView.setVisibility(View.GONE);
    	}else{
    		viewHolder.mTotalView.setVisibility(View.VISIBLE);
    	}
	}
	
    /**
     * Every listener captures this position's story, so it must run on each bind of a reused row
     * to replace the handlers left from the row's previous story.
     */
    private void setViewHolderListener(final int position, final View convertView, StoryObjectUINode storyObjectUINode, final StoryItemViewHolder viewHolder){
		final StoryObject storyObject = storyObjectUINode.mStoryObject;
		
		// Returning false lets the touch continue to the child views' own click handling; the row
		// only uses the touch to hide the comment input.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mOnStoryOtherListAdapterListener != null){
					mOnStoryOtherListAdapterListener.hideCommentsInput();
				}
				return false;
			}
		});
		
		viewHolder.mDoLikeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.do_like_operation_imageview) {
					// Likes are ignored until the story has an activity id and was sent
					// successfully.
					if (!storyObject.isHasActivityId() || storyObject.mSendStatus != StoryNetNode.TSendStatus.ESendSuccess) {
						return;
					}
					// mLiked is flipped before the controller call so the bind triggered by
					// addLikeIntoUi or removeLikeFromUi already shows the new icon. Example:
					// mLiked 0 becomes 1, doAddLike returns the like, addLikeIntoUi prepends it
					// and notifies.
					if (storyObject.mLiked == 0) {
						storyObject.mLiked = 1;
						StoryCommentObject likeComment = StoryController.getInstance().doAddLike(storyObject);
						addLikeIntoUi(likeComment, true);
					} else {
						storyObject.mLiked = 0;
						StoryCommentObject unlikeComment = StoryController.getInstance().doDeleteLike(storyObject.mActivityId, Configs.GetUserId());
						removeLikeFromUi(unlikeComment, true);
					}
				}
			}
		});
		
		viewHolder.mDoCommentImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same id and send-status check as for likes; passing null for the comment and
				// anchor asks for a comment on the story itself instead of a reply.
				if (!storyObject.isHasActivityId() || storyObject.mSendStatus != StoryNetNode.TSendStatus.ESendSuccess) {
					return;
				}
				
				if(mOnStoryOtherListAdapterListener != null){
					mOnStoryOtherListAdapterListener.doComment(position,convertView,storyObject,null, null);
				}
			}
		});
		
		viewHolder.mDoDeleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnStoryOtherListAdapterListener != null){
					mOnStoryOtherListAdapterListener.doDelete(position,storyObject);
				}
			}
		});
		
		viewHolder.mDoResendTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnStoryOtherListAdapterListener != null){
					mOnStoryOtherListAdapterListener.doResendStory(position, storyObject);
				}
			}
		});
		
		viewHolder.mActivitiesAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the tapped author's story page with id and display name as extras, unless
				// the author is the user this list already shows.
				if(mMonetId != storyObject.mUserId){
					Intent intent = new Intent(mContext,StoryOtherUserActivity.class);
					intent.putExtra("STORY_OTHER_USER_ID_KEY", storyObject.mUserId);
					intent.putExtra("STORY_OTHER_USER_NAME_KEY", 
							ContactsManager.getIns().getDisplayName(storyObject.mUserId, storyObject.mName));
					mContext.startActivity(intent);
				}
			}		
		});

        // The photo listener is only set when a photo exists; a reused row that had a photo before
        // keeps its earlier listener, but the photo view is hidden by setViewHolderData in that
        // case.
        if (storyObject.mStoryContentObject.mPhotos.size() > 0) {
			// Read once per bind; the URL of the first photo is the only one used.
			final String imgUrl = storyObject.mStoryContentObject.mPhotos.get(0).getfullImageUrl();
            viewHolder.mActivitiesPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String localWay = storyObject.mStoryContentObject.mPhotos.get(0).mLocalWay;
				ArrayList<MediaViewObject> mMediaArrayList = new ArrayList<MediaViewObject>();
				
				MediaViewObject mediaObject = new MediaViewObject();
				mediaObject.setMediaType(1);
				// Source order for the viewer: the local file first, then a cached file at the
				// list display size, then the network URL.
				if(!Util.isNullOrEmpty(localWay)){
					mediaObject.setOriginalPath(localWay);
				}else{
                    // look for a cached copy at the size shown in the story list
                   StoryPhotoSizeUtil.PictureSize showPic = StoryPhotoSizeUtil.getBitmapSize(new StoryPhotoSizeUtil.PictureSize(
                            storyObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseWidth, 
                            storyObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseHeight));
                    // The cache is keyed by URL plus the display size, so the size must be
                    // computed exactly as the list computes it for the cached copy to be found.
                    String readFileWay = CacheImage.getReadFileWay(imgUrl, showPic.toShortArray());
                    if(!Util.isNullOrEmpty(readFileWay)){
                        mediaObject.setOriginalPath(readFileWay);
                    }else{
                        mediaObject.setOriginalUrl(imgUrl);
                    }
				}
				
				mMediaArrayList.add(mediaObject);
				// A single photo is passed and the viewer starts at index 0.
				MediaViewActivity.startMediaViewAcitivity(mContext, 0, mMediaArrayList,0);
			}		
		});
        }

		viewHolder.mStoryLikeTextView.setListener(new StoryLikeTextView.OnStoryLikeTextViewListener() {

			@Override
			public void onClick(StoryCommentObject storyCommentObject) {
				// Same profile rule as the avatar tap, applied to the user named in a like.
				if(mMonetId != storyCommentObject.mUserId){
					Intent intent = new Intent(mContext,StoryOtherUserActivity.class);
					intent.putExtra("STORY_OTHER_USER_ID_KEY", storyCommentObject.mUserId);
					intent.putExtra("STORY_OTHER_USER_NAME_KEY", 
							ContactsManager.getIns().getDisplayName(storyCommentObject.mUserId, storyCommentObject.mName));
					mContext.startActivity(intent);
				}
				
			}

			@Override
			public void focusItem(boolean isFocus) {

			}

			@Override
			public void viewAllLike() {
				// Only stories with an activity id can list likes; the list is opened from index
				// 0.
				if (!storyObject.isHasActivityId()) {
					return;
				}
				if (mOnStoryOtherListAdapterListener != null) {
					mOnStoryOtherListAdapterListener.viewAllLikeList(storyObject, 0);
				}
			}
		});
		
		viewHolder.mViewAllCommentsTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The full-comments view is only opened for stories that already have an activity
				// id.
				if (!storyObject.isHasActivityId()) {
					return;
				}
				if (mOnStoryOtherListAdapterListener != null) {
					mOnStoryOtherListAdapterListener.openStory(storyObject);
				}
			}
		});
    }
    
    /**
     * Every property is set in both branches of each condition, since a reused row may still show
     * values from another story.
     */
    private void setViewHolderData(final int position, final View convertView, final StoryObjectUINode storyObjectUINode, final StoryItemViewHolder viewHolder){
		final StoryObject storyObject = storyObjectUINode.mStoryObject;
		// With no likes and no comments the whole item sits in one box; otherwise the top and
		// bottom parts get separate box halves. Paddings are dp scaled by screen density, e.g. 10
		// dp at density 2.0 is 20 px.
		if (storyObject.mLikes.size() <= 0 && storyObject.mComments.size() <= 0) {
			viewHolder.mTotalLinearLayout.setBackgroundResource(R.drawable.bg_box);
			viewHolder.mTopLinearLayout.setBackgroundResource(0);
			viewHolder.mBottomLinearLayout.setBackgroundResource(0);
			viewHolder.mTotalLinearLayout.setPadding(0, (int) (Configs.GetScreenDensity() * 10), 0,
					(int) (Configs.GetScreenDensity() * 0));
			viewHolder.mTopLinearLayout.setPadding(0, 0, 0, 0);
			viewHolder.mBottomLinearLayout.setPadding(0, 0, 0, 0);
		} else {
			viewHolder.mTotalLinearLayout.setBackgroundResource(0);
			viewHolder.mTopLinearLayout.setBackgroundResource(R.drawable.bg_box_top);
			viewHolder.mBottomLinearLayout.setBackgroundResource(R.drawable.bg_box_bottm);
			viewHolder.mTotalLinearLayout.setPadding(0, 0, 0, 0);
			viewHolder.mTopLinearLayout.setPadding(0, (int) (Configs.GetScreenDensity() * 10), 0, 0);
			// The bottom box gets 4 dp of bottom padding when it holds only likes and 16 dp when
			// comments follow.
			if (storyObject.mComments.size() <= 0) {
				viewHolder.mBottomLinearLayout.setPadding((int) (Configs.GetScreenDensity() * 16), 0,
						(int) (Configs.GetScreenDensity() * 16), (int) (Configs.GetScreenDensity() * 4));
			} else {
				viewHolder.mBottomLinearLayout.setPadding((int) (Configs.GetScreenDensity() * 16), 0,
						(int) (Configs.GetScreenDensity() * 16), (int) (Configs.GetScreenDensity() * 16));
			}
		}
		
		// A failed send swaps the like and comment buttons for a resend button; a waiting send
		// shows them with disabled icons. For any other status these views are left as set before.
		if (storyObject.mSendStatus == StoryNetNode.TSendStatus.ESendFailed) {
			viewHolder.mDoCommentAndLikeView.setVisibility(View.GONE);
			viewHolder.mDoResendView.setVisibility(View.VISIBLE);
			viewHolder.mDoResendTextView.setText(TSLProxy.trans("Resend"));
		} else if (storyObject.mSendStatus == StoryNetNode.TSendStatus.EWaitingForSend) {
			viewHolder.mDoCommentAndLikeView.setVisibility(View.VISIBLE);
			viewHolder.mDoResendView.setVisibility(View.GONE);
			viewHolder.mDoCommentImageView.setImageResource(R.drawable.ic_comment_disabled);
			viewHolder.mDoLikeImageView.setImageResource(R.drawable.ic_like_disabled);
		} else if (storyObject.mSendStatus == StoryNetNode.TSendStatus.ESendSuccess) {
			viewHolder.mDoCommentAndLikeView.setVisibility(View.VISIBLE);
			viewHolder.mDoResendView.setVisibility(View.GONE);
			viewHolder.mDoCommentImageView.setImageResource(R.drawable.ic_comment_normal);
			viewHolder.mDoLikeImageView.setImageResource(R.drawable.ic_like_normal);
		}

		// Counters are clamped to 0 and written back into the model, so a negative value never
		// reaches the screen. Example: mTotalLikesCounter -1 shows and stays 0.
		if(mIsShowCommentsCounter && storyObject.mUserId == Configs.GetUserId()){
			viewHolder.mCommentCounterTextView.setVisibility(View.VISIBLE);
			viewHolder.mLikeCounterTextView.setVisibility(View.VISIBLE);

			if(storyObject.mTotalCommentsCounter < 0){
				storyObject.mTotalCommentsCounter = 0;
			}
			if(storyObject.mTotalLikesCounter < 0){
				storyObject.mTotalLikesCounter = 0;
			}
			
			viewHolder.mCommentCounterTextView.setText(storyObject.mTotalCommentsCounter + "");
			viewHolder.mLikeCounterTextView.setText(storyObject.mTotalLikesCounter + "");
		}else{
			viewHolder.mCommentCounterTextView.setVisibility(View.GONE);
			viewHolder.mLikeCounterTextView.setVisibility(View.GONE);
		}

		// Runs after the send-status block so a liked story shows the focused icon even while it
		// waits to send; the waiting check only applies to stories not liked.
		if (storyObject.mLiked == 1) {
			viewHolder.mDoLikeImageView.setImageResource(R.drawable.ic_like_focus);

		} else if (storyObject.mSendStatus == StoryNetNode.TSendStatus.EWaitingForSend) {
			viewHolder.mDoLikeImageView.setImageResource(R.drawable.ic_like_disabled);
		} else {
			viewHolder.mDoLikeImageView.setImageResource(R.drawable.ic_like_normal);
		}

		if (storyObject.mUserId == Configs.GetUserId()) {
			viewHolder.mDoDeleteImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mDoDeleteImageView.setVisibility(View.GONE);
		}
		
		// The like view is cleared before refilling because a reused row may still hold another
		// story's likes.
		if (storyObject.mLikes.size() > 0) {
			viewHolder.mStoryLikeLinearLayout.setVisibility(View.VISIBLE);
			viewHolder.mStoryLikeTextView.clear();
			viewHolder.mStoryLikeTextView.addAll(storyObject.mLikes);
		} else {
			viewHolder.mStoryLikeLinearLayout.setVisibility(View.GONE);
		}

		if (storyObject.mComments.size() > 0) {
			viewHolder.mStoryCommentsLinearLayout.setVisibility(View.VISIBLE);
			// Comment rows are rebuilt from scratch on every bind, creating a new
			// StoryLocalCommentItem for each shown comment.
			viewHolder.mStoryCommentContainer.removeAllViews();
			// show at most 20 comments
			int count = 0;
			// Example: 25 comments show 20 rows, 7 comments show 7.
			if (20 < storyObject.mComments.size()) {
				count = 20;
			} else {
				count = storyObject.mComments.size();
			}

			for (int i = 0; i < count; i++) {
				final StoryCommentObject nextStoryObject = storyObject.mComments.get(i);
				LinearLayout.LayoutParams storyLocalCommentItemLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Both branches give a bottom margin of 0 px, so every comment row is laid out the
				// same.
				if (i < count - 1) {
					storyLocalCommentItemLayoutParams.setMargins(
							0,
							0,
							0,
							(int) (Configs.GetScreenDensity() * 0));
				} else {
					storyLocalCommentItemLayoutParams.setMargins(
							0,
							0,
							0,
							0);
				}

				StoryLocalCommentItem rv = new StoryLocalCommentItem(mContext, storyObject,nextStoryObject, 
						new StoryLocalCommentItem.StoryLocalCommentItemInterface() {                                                                             
							@Override
							public void doReply(StoryCommentObject storyCommentObject, View anchor) {
								if(mOnStoryOtherListAdapterListener != null){
									// A reply is offered only for other users' comments; tapping
									// one's own comment does nothing here.
									if(storyCommentObject != null && storyCommentObject.mUserId != Configs.GetUserId()){
										mOnStoryOtherListAdapterListener.doComment(position,convertView,storyObject,storyCommentObject, anchor);
									}
								}
							}

							@Override
							public void doDelete(StoryCommentObject storyCommentObject) {
								if(mOnStoryOtherListAdapterListener != null){
									mOnStoryOtherListAdapterListener.doDeleteComment(position,storyObject, storyCommentObject);
								}
							}
						
							@Override
							public void viewUser1(StoryCommentObject likeCommentObject) {
								// Opens the commenter's page unless it is the user this list
								// shows.
								if(mMonetId != likeCommentObject.mUserId){
									Intent intent = new Intent(mContext,StoryOtherUserActivity.class);
									intent.putExtra("STORY_OTHER_USER_ID_KEY", likeCommentObject.mUserId);
									intent.putExtra("STORY_OTHER_USER_NAME_KEY", 
											ContactsManager.getIns().getDisplayName(likeCommentObject.mUserId, likeCommentObject.mName));
									mContext.startActivity(intent);
								}
							}

							@Override
							public void viewUser2(StoryCommentObject likeCommentObject) {
								// Opens the page of the user being replied to, using the reply-to
								// id and name, with the same exception.
								if(mMonetId != likeCommentObject.mReplyToUserId){
									Intent intent = new Intent(mContext,StoryOtherUserActivity.class);
									intent.putExtra("STORY_OTHER_USER_ID_KEY", likeCommentObject.mReplyToUserId);
									intent.putExtra("STORY_OTHER_USER_NAME_KEY", 
											ContactsManager.getIns().getDisplayName(likeCommentObject.mReplyToUserId, likeCommentObject.mReplyToName));
									mContext.startActivity(intent);
								}
							}
				});

				viewHolder.mStoryCommentContainer.addView(rv.getView(), storyLocalCommentItemLayoutParams);
			}
			viewHolder.mViewAllCommentsTextView.setText(TSLProxy.trans("View all comments"));
			// The link shows at 20 comments or more, so exactly 20 comments still show it while 19
			// do not.
			viewHolder.mViewAllCommentsTextView.setVisibility(storyObject.mComments.size() >= 20?View.VISIBLE:View.GONE);

			// The divider between likes and comments shows only when both are present; with no
			// comments it is hidden in the else branch.
			viewHolder.mStoryCommentsIntervalLine.setVisibility(
					storyObject.mLikes.size() > 0? View.VISIBLE :View.GONE);
		} else {
			viewHolder.mStoryCommentsLinearLayout.setVisibility(View.GONE);
			viewHolder.mStoryCommentsIntervalLine.setVisibility(View.GONE);
		}

		// A missing avatar or one ending in unknown.png shows the default profile picture instead
		// of loading from the network.
		if(!Util.isNullOrEmpty(storyObject.mAvatar) && !storyObject.mAvatar.endsWith("unknown.png")){
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, storyObject.mAvatar, viewHolder.mActivitiesAvatar,
					R.drawable.dj_default_profile_picture, null,Bitmap.Config.ARGB_8888);
		}else{
			ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, viewHolder.mActivitiesAvatar,null
					,Bitmap.Config.ARGB_8888);
		}
        MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(storyObject.mUserId);
        // The badge is shown only when the contact's membership mark equals E_DEFAULT_MEMBERSHIP;
        // a peer that ContactsManager doesn't know hides it.
        if(peer != null && peer.getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP){
            viewHolder.mVipIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mVipIcon.setVisibility(View.GONE);
        }
		viewHolder.mActivitiesUserName.setText(ContactsManager.getIns().getDisplayName(storyObject.mUserId, storyObject.mName));
		// mTime is scaled by 1000 into milliseconds; the long literal makes the multiplication
		// long.
		viewHolder.mActivitiesTimeTxt.setText(TimeUtil.getActivitiesDisplayTime(storyObject.mTime * 1000L));

		// The text view gets the whole node, not just the text, plus a true flag.
		if (storyObject.mStoryContentObject.mText != null && storyObject.mStoryContentObject.mText.length() > 0) {
			viewHolder.mActivitiesContent.setText(storyObjectUINode, true);
			viewHolder.mActivitiesContent.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mActivitiesContent.setVisibility(View.GONE);
		}

        if (storyObject.mStoryContentObject.mPhotos.size() > 0) {
            viewHolder.mActivitiesPhoto.setVisibility(View.VISIBLE);
			final StoryPhotoSizeUtil.PictureSize fullPictureSize = new StoryPhotoSizeUtil.PictureSize(
					storyObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseWidth,
					storyObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseHeight);
			// The display size is derived from the photo's base size by StoryPhotoSizeUtil and set
			// on the view before loading, so the row height is fixed before the bitmap arrives.
			StoryPhotoSizeUtil.PictureSize size = StoryPhotoSizeUtil.getImageViewSize(fullPictureSize);
			viewHolder.mActivitiesPhoto.setSize(size);
			
			// prefer the local file, fall back to the network url
			ImageLoaderProxy.TUrlType url_type = ImageLoaderProxy.TUrlType.EFile;
			String localWay = storyObject.mStoryContentObject.mPhotos.get(0).mLocalWay;
			if(Util.isNullOrEmpty(localWay)){
				url_type = ImageLoaderProxy.TUrlType.ENetUrl;
				localWay = storyObject.mStoryContentObject.mPhotos.get(0).getfullImageUrl();
			}
			final String tempUrl = localWay;

			// A placeholder of 0 is passed to the loader for the photo, unlike the avatar which
			// has the default picture.
			ImageLoaderProxy.getInstance().displayImage(url_type,tempUrl,viewHolder.mActivitiesPhoto.getImageView(),
					0,
					new SimpleImageLoadingListener(){
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// A quality record is started per load and stored in the image view's
							// tag, which is how the end callbacks find it; resolution is written
							// as height*width.
							final StoryImageLoadQualityObject qualityObject = new StoryImageLoadQualityObject();
							qualityObject.putParam("imgResolution", fullPictureSize.height+"*"+fullPictureSize.width);
							view.setTag(qualityObject);
							super.onLoadingStarted(imageUri, view);
							viewHolder.mActivitiesPhoto.setLoadingStatus(true);
						}
					
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							Object tag = view.getTag();
							// Cancelled loads are reported as failures with the URL and a fixed
							// cancel code; nothing is reported if the tag no longer holds the
							// record.
							if(tag != null && tag instanceof StoryImageLoadQualityObject){
								StoryImageLoadQualityObject qualityObject = (StoryImageLoadQualityObject) tag;
								qualityObject.putParam("imgUrl", tempUrl).putParam("responseCode", "LoadingCancell");
								QualityStatisticsFactory.getIns().extraEndAQualityObject(qualityObject, false);
							}
							super.onLoadingCancelled(imageUri, view);
						}
					
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// Successful loads end the record as a success without adding the URL.
							super.onLoadingComplete(imageUri, view, loadedImage);
							Object tag = view.getTag();
							if(tag != null && tag instanceof StoryImageLoadQualityObject){
								StoryImageLoadQualityObject qualityObject = (StoryImageLoadQualityObject) tag;
								QualityStatisticsFactory.getIns().extraEndAQualityObject(qualityObject, true);
							}
							viewHolder.mActivitiesPhoto.setLoadingStatus(false);
						}
					
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// Failures record the URL and the loader's fail type name, then end
							// the record as a failure and stop the loading state.
							super.onLoadingFailed(imageUri, view, failReason);
							Object tag = view.getTag();
							if(tag != null && tag instanceof StoryImageLoadQualityObject){
								StoryImageLoadQualityObject qualityObject = (StoryImageLoadQualityObject) tag;
								qualityObject.putParam("imgUrl", tempUrl).putParam("responseCode", failReason.getType().name());
								QualityStatisticsFactory.getIns().extraEndAQualityObject(qualityObject, false);
							}
							viewHolder.mActivitiesPhoto.setLoadingStatus(false);
						}
			});
        }else{
            viewHolder.mActivitiesPhoto.setVisibility(View.GONE);
        }
    }


	/**
	 * Restores the tip item right after clearing so insertion at size()-1 stays valid; the list is
	 * not refreshed.
	 */
	@Override
	public void clear() {
		mDataArrayList.clear();
		mDataArrayList.add(mEmptyTipData);
	}

	/**
	 * Same match-and-remove pass as remove: at most the first matching node is taken out and
	 * nothing is refreshed.
	 */
	private void deleteStoryObject(StoryObject storyObject) {
		for (Object iterableElement : mDataArrayList) {
			if (iterableElement instanceof StoryObjectUINode) {
				StoryObjectUINode it = (StoryObjectUINode) iterableElement;
				if (it.mStoryObject.isSameDataWith(storyObject)) {
					mDataArrayList.remove(it);
					break;
				}
			}
		}
	}

    /**
     * Keeps the node and its position and only swaps the story model it points to; stories with no
     * match are ignored and nothing is refreshed.
     */
    public void replaceStoryObject(StoryObject storyObject){
		for (Object iterableElement : mDataArrayList) {
			if (iterableElement instanceof StoryObjectUINode) {
				StoryObjectUINode it = (StoryObjectUINode) iterableElement;
				if (it.mStoryObject.isSameDataWith(storyObject)) {
					it.mStoryObject = storyObject;
					break;
				}
			}
		}
    }
    
	/**
	 * Finds the first story whose activity id equals the comment's (which must be non-null). A
	 * comment already there is replaced at its index without touching the counter; a new one goes
	 * to the front and raises mTotalCommentsCounter by 1.
	 */
	public void addOrUpdateCommentIntoUi(StoryCommentObject commentObject, boolean autoUpdateUi) {
		for (Object iterableElement : mDataArrayList) {
			if (iterableElement instanceof StoryObjectUINode) {
				boolean isFind = false;
				StoryObjectUINode objectUINode = (StoryObjectUINode) iterableElement;
				if (commentObject.mActivityId.equals(objectUINode.mStoryObject.mActivityId)) {
					for (StoryCommentObject storyObject : objectUINode.mStoryObject.mComments) {
						if (storyObject.isSameDataWith(commentObject)) {
							objectUINode.mStoryObject.mComments.set(objectUINode.mStoryObject.mComments.indexOf(storyObject), commentObject);
							isFind = true;
							break;
						}
					}
					if (!isFind) {
						// Inserting at 0 keeps the newest comment first, so it falls within the
						// first 20 that are shown.
						objectUINode.mStoryObject.mComments.add(0, commentObject);
						objectUINode.mStoryObject.mTotalCommentsCounter++;
					}
					// Stops at the first story with a matching id, found or not.
					break;
				}
			}
		}
		if(autoUpdateUi){
			notifyDataSetChanged();
		}
	}
	

	/**
	 * Matches on the story's activity id, so every story's id must be non-null. The counter drops
	 * only when a matching comment was actually removed.
	 */
	public void removeCommentFromUi(StoryCommentObject commentObject, boolean autoUpdateUi) {
		for (Object iterableElement : mDataArrayList) {
			if (iterableElement instanceof StoryObjectUINode) {
				boolean isFind = false;
				StoryObjectUINode objectUINode = (StoryObjectUINode) iterableElement;
				if (objectUINode.mStoryObject.mActivityId.equals(commentObject.mActivityId)) {
					for (StoryCommentObject storyObject : objectUINode.mStoryObject.mComments) {
						if (storyObject.isSameDataWith(commentObject)) {
							// Removing inside the for-each is followed by break, so the loop never
							// continues over the changed list.
							objectUINode.mStoryObject.mComments.remove(storyObject);
							isFind = true;
							break;
						}
					}
					if (isFind) {
						objectUINode.mStoryObject.mTotalCommentsCounter--;
					}
					break;
				}
			}
		}
		if(autoUpdateUi){
			notifyDataSetChanged();
		}
	}

	/**
	 * A like already present by isSameDataWith makes the method return straight away, skipping the
	 * refresh too. A new like goes to the front, raises the total by 1 and marks the story liked
	 * only when it belongs to the current user.
	 */
	public void addLikeIntoUi(StoryCommentObject likeObject, boolean autoUpdateUi) {
		for (Object iterableElement : mDataArrayList) {
			if (iterableElement instanceof StoryObjectUINode) {
				StoryObjectUINode objectUINode = (StoryObjectUINode) iterableElement;
				if (objectUINode.mStoryObject.mActivityId.equals(likeObject.mActivityId)) {
					for (StoryCommentObject storyObject : objectUINode.mStoryObject.mLikes) {
						if (storyObject.isSameDataWith(likeObject)) {
							// already liked, nothing changes
							return;
						}
					}
					objectUINode.mStoryObject.mLikes.add(0, likeObject);
					if (likeObject.mUserId == Configs.GetUserId()) {
						objectUINode.mStoryObject.mLiked = 1;
					}
					objectUINode.mStoryObject.mTotalLikesCounter++;
					break;
				}
			}
		}
		if(autoUpdateUi){
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes the first matching like, lowers the total by 1, and clears mLiked only when the like
	 * belongs to the current user; with no match nothing changes except the optional refresh.
	 */
	public void removeLikeFromUi(StoryCommentObject likeObject, boolean autoUpdateUi) {
		for (Object iterableElement : mDataArrayList) {
			if (iterableElement instanceof StoryObjectUINode) {
				StoryObjectUINode objectUINode = (StoryObjectUINode) iterableElement;
				if (objectUINode.mStoryObject.mActivityId.equals(likeObject.mActivityId)) {
					for (StoryCommentObject storyObject : objectUINode.mStoryObject.mLikes) {
						if (storyObject.isSameDataWith(likeObject)) {
							objectUINode.mStoryObject.mLikes.remove(storyObject);

							if (likeObject.mUserId == Configs.GetUserId()) {
								objectUINode.mStoryObject.mLiked = 0;
							}

							objectUINode.mStoryObject.mTotalLikesCounter--;
							break;
						}
					}
					break;
				}
			}
		}
		if(autoUpdateUi){
			notifyDataSetChanged();
		}
	}

	/**
	 * Callbacks that the rows use for actions the adapter does not carry out itself; position is
	 * the row position at bind time.
	 */
	public static interface OnStoryOtherListAdapterListener {
		void doComment(int position,View view,StoryObject nextStoryObject, StoryCommentObject storyCommentObject, View anchor);
		void doDeleteComment(int position,StoryObject nextStoryObject, StoryCommentObject storyCommentObject);
		void doResendStory(int position,StoryObject nextStoryObject);
		void doDelete(int position,StoryObject nextStoryObject);
		void viewAllLikeList(StoryObject storyObject,int index);
		/**
		 * Part of the callback contract; no row in this adapter calls it.
		 */
		void notifyRequestCompleted(int index);
		void openStory(StoryObject storyObject);
		void hideCommentsInput();
		/**
		 * Called once in the constructor; the returned list is not kept.
		 */
		ListView getListView();
	}
}
