/*
 * Shows a list of stories, one row per StoryObjectUINode in a shared list, each filled from the
 * StoryObject it wraps. getView inflates or reuses a row with its StoryItemViewHolder.
 * setViewHolderData then paints the author, time, text, first photo, like strip and up to 20
 * comments, and setViewHolderListener wires the row's taps. Like taps change state through
 * StoryController; other actions go to OnStoryLocalAdapterListener. The add, remove and replace
 * methods edit the node list without refreshing, while the comment and like helpers edit the
 * matched story's lists and counters and can call notifyDataSetChanged themselves.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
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

/**
 * Implements IClearable so the owner can empty the backing list through clear(); like the other
 * list edits, that does not refresh the ListView.
 */
public class StoryLocalListAdapter extends BaseAdapter implements IClearable {

    private static final String TAG                         = "Story_" + StoryLocalListAdapter.class.getSimpleName();

    private Context             mContext;

    /**
     * Display order of the rows: position in getView indexes straight into this list, and stories
     * are matched against its entries by isSameDataWith.
     */
    private List<StoryObjectUINode>            mStoryObjectUINodeArrayList;
    
    /**
     * Every call site null-checks this listener, but the constructor calls getListView on it at
     * once, so it must be non-null when the adapter is built.
     */
    private OnStoryLocalAdapterListener mOnStoryLocalAdapterListener;

    /**
     * Callbacks the hosting screen implements; the position passed in is the adapter position
     * captured when the row was last bound.
     */
    public interface OnStoryLocalAdapterListener {
        public void viewAllLikeList(StoryObject mStoryObject, int like);

        public void doComment(final int mPosition, final View mView, final StoryObject mStoryObject, final StoryCommentObject mStoryCommentObject, View mSender);

        public void doDelete(final int mPosition, final StoryObject mStoryObject);
        
        public void doResendStory(final int mPosition, final StoryObject mStoryObject);

        public void doDeleteComment(final int mPosition, final StoryObject mStoryObject, final StoryCommentObject mStoryCommentObject);

        public void openStory(StoryObject mostrecentdelstoryobj);

        public ListView getListView();

        public void notifyRequestCompleted(int error);
        
        public void hideCommentsInput();
    }
    
    /**
     * Starts false and is changed only through the private setter; when true, counters are shown
     * on the current user's own stories.
     */
    private boolean mIsShowCommentsCounter;

    /**
     * Held weakly so the adapter does not keep the ListView, and the screen behind it, reachable
     * on its own.
     */
    @SuppressWarnings("unused")
    private WeakReference<ListView> mListView;

    /**
     * Starts with an empty list; rows appear only after add or addAll followed by a refresh from
     * the caller.
     */
    public StoryLocalListAdapter(Context mmContext, OnStoryLocalAdapterListener _OnStoryLocalAdapterListener) {
        mStoryObjectUINodeArrayList = new ArrayList<StoryObjectUINode>();
        mIsShowCommentsCounter = false;
        mContext = mmContext;
        mOnStoryLocalAdapterListener = _OnStoryLocalAdapterListener;
        mListView = new WeakReference<ListView>(mOnStoryLocalAdapterListener.getListView());
    }
    
    private void setIsShowCommentsCounter(boolean _mIsShowCommentsCounter) {
        mIsShowCommentsCounter = _mIsShowCommentsCounter;
    }

    /**
     * Removes at most the first matching node, and does not refresh the list. The break right
     * after removing is what keeps the for-each loop from touching its iterator again, which on an
     * ArrayList would throw ConcurrentModificationException.
     */
    public void remove(StoryObject mStoryObject) {
        for (StoryObjectUINode mStoryObjectUINode : mStoryObjectUINodeArrayList) {
            if (mStoryObjectUINode.mStoryObject.isSameDataWith(mStoryObject)) {
                mStoryObjectUINodeArrayList.remove(mStoryObjectUINode);
                break;
            }
        }
    }
    
    /**
     * Drops any node already holding the same story, then appends a fresh node, so re-adding moves
     * a story to the end instead of duplicating it. For example, with [A, B, C] and a B' that
     * matches B, the result is [A, C, B'].
     */
    public void add( StoryObject mStoryObject){
        for(Object mObject : mStoryObjectUINodeArrayList){
            // The list is typed to StoryObjectUINode, so this check only filters out null entries,
            // which are skipped rather than dereferenced.
            if(mObject instanceof StoryObjectUINode == false){
                continue;
            }
            StoryObjectUINode mStoryObjectUINode = (StoryObjectUINode)mObject;
            if (mStoryObjectUINode.mStoryObject.isSameDataWith(mStoryObject)) {
                mStoryObjectUINodeArrayList.remove(mStoryObjectUINode);
                break;
            }
        }
        
        mStoryObjectUINodeArrayList.add(new StoryObjectUINode(mStoryObject));
    }
    
    /**
     * The index applies after the old copy is removed, so the valid range is 0 up to the shrunk
     * size. With [A, B, C], add(0, C') gives [C', A, B]. add(3, B') throws, because only 2 nodes
     * remain once B is dropped.
     */
    public void add(int index, StoryObject mStoryObject){
        for(Object mObject : mStoryObjectUINodeArrayList){
            if(mObject instanceof StoryObjectUINode == false){
                continue;
            }
            StoryObjectUINode mStoryObjectUINode = (StoryObjectUINode)mObject;
            if (mStoryObjectUINode.mStoryObject.isSameDataWith(mStoryObject)) {
                mStoryObjectUINodeArrayList.remove(mStoryObjectUINode);
                break;
            }
        }
        
        mStoryObjectUINodeArrayList.add(index, new StoryObjectUINode(mStoryObject));
    }
    
    /**
     * The outer for has no braces, so its body is the whole inner loop: each incoming story
     * removes at most one existing matching node. Then all incoming stories are inserted as one
     * block at index, counted on the shrunk list. Two matching stories inside the incoming list
     * are both kept.
     */
    public void addAll(int index ,ArrayList<StoryObject> mStoryObjectsArrayList){
        for(StoryObject mStoryObject:mStoryObjectsArrayList)
        for(Object mObject : mStoryObjectUINodeArrayList){
            if(mObject instanceof StoryObjectUINode == false){
                continue;
            }
            StoryObjectUINode mStoryObjectUINode = (StoryObjectUINode)mObject;
            if (mStoryObjectUINode.mStoryObject.isSameDataWith(mStoryObject)) {
                mStoryObjectUINodeArrayList.remove(mStoryObjectUINode);
                break;
            }
        }
        
        
        mStoryObjectUINodeArrayList.addAll(index, StoryObjectUINode.toDataNodeArray(mStoryObjectsArrayList));
    }
    
    /**
     * Same de-duplication as the indexed overload, but the new nodes are appended at the end in
     * incoming order.
     */
    public void addAll(ArrayList<StoryObject> mStoryObjectsArrayList){
        for(StoryObject mStoryObject:mStoryObjectsArrayList)
        for(Object mObject : mStoryObjectUINodeArrayList){
            if(mObject instanceof StoryObjectUINode == false){
                continue;
            }
            StoryObjectUINode mStoryObjectUINode = (StoryObjectUINode)mObject;
            if (mStoryObjectUINode.mStoryObject.isSameDataWith(mStoryObject)) {
                mStoryObjectUINodeArrayList.remove(mStoryObjectUINode);
                break;
            }
        }
        
        
        mStoryObjectUINodeArrayList.addAll(StoryObjectUINode.toDataNodeArray(mStoryObjectsArrayList));
    }
    
    @Override
    public int getCount() {
        return mStoryObjectUINodeArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }

        Object tObject = mStoryObjectUINodeArrayList.get(position);

        return tObject;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever stories are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StoryItemViewHolder mViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(Configs.IsRTL() ? R.layout.item_story_local_rtl : R.layout.item_story_local, null);
			mViewHolder = new StoryItemViewHolder();
			mViewHolder.initUi(convertView);
			mViewHolder.mStoryCommentsIntervalLine = convertView.findViewById(R.id.story_comment_interval_line);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (StoryItemViewHolder) convertView.getTag();
		}

        final Object o = getItem(position);
        final StoryObjectUINode mStoryObjectUINode= (StoryObjectUINode)o; 

        // Data is bound before listeners. Both run on every bind because a recycled row still
        // carries the previous story's state and callbacks, which capture the old position and
        // story.
        setViewHolderData(position, convertView, mStoryObjectUINode, mViewHolder);
        setViewHolderListener(position, convertView, mStoryObjectUINode, mViewHolder);

        return convertView;
    }

    /**
     * Rebinds the row's click handlers for this story and position. The photo handler is set only
     * when the story has a photo; when it has none, setViewHolderData hides the photo view.
     */
    private void setViewHolderListener(final int position, final View convertView, StoryObjectUINode mStoryObjectUINode, final StoryItemViewHolder mViewHolder) {
        final StoryObject mStoryObject = mStoryObjectUINode.mStoryObject;
        // Any touch on the row hides the comment input. Returning false leaves the event
        // unconsumed, so clicks and list scrolling still happen.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if(mOnStoryLocalAdapterListener != null){
                    mOnStoryLocalAdapterListener.hideCommentsInput();
                }
                
                return false;
            }
        });
        
        mViewHolder.mDoLikeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int tViewId = v.getId();
                if (tViewId == R.id.do_like_operation_imageview) {
                    // Likes are ignored until the story has a server activity id and its send has
                    // succeeded; an unsent or failed story cannot be liked.
                    if (mStoryObject.isHasActivityId() == false || mStoryObject.mSendStatus != StoryNetNode.TSendStatus.ESendSuccess) {
                        return;
                    }

                    // The flag is flipped first, then StoryController builds the like record and
                    // addLikeIntoUi puts it at the head of mLikes, bumps mTotalLikesCounter and
                    // refreshes. If the like is already present, addLikeIntoUi returns without
                    // refreshing.
                    if (mStoryObject.mLiked == 0) {
                        // Like up
                        mStoryObject.mLiked = 1;
                        StoryCommentObject mStoryCommentObject = StoryController.getInstance().doAddLike(mStoryObject);
                        addLikeIntoUi(mStoryCommentObject, true);
                    } else {
                        mStoryObject.mLiked = 0;
                        // Unliking is keyed by the story's activity id and the current user's id.
                        // The returned record is matched against mLikes by isSameDataWith in
                        // removeLikeFromUi, which clears mLiked and decrements the total only if
                        // it finds it.
                        StoryCommentObject mStoryCommentObject = StoryController.getInstance().doDeleteLike(mStoryObject.mActivityId, Configs.GetUserId());
                        removeLikeFromUi(mStoryCommentObject, true);
                    }
                }

            }
        });

        mViewHolder.mDoCommentImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same gate as liking: commenting needs an activity id and a successful send. The
                // null comment and sender mean a top-level comment rather than a reply.
                if (mStoryObject.isHasActivityId() == false || mStoryObject.mSendStatus != StoryNetNode.TSendStatus.ESendSuccess) {
                    return;
                }
                
                if(mOnStoryLocalAdapterListener != null){
                    mOnStoryLocalAdapterListener.doComment(position, convertView, mStoryObject, null, null);
                }
            }
        });

        mViewHolder.mDoDeleteImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete has no send-status gate, so unsent and failed stories can also be deleted
                // through the listener.
                if(mOnStoryLocalAdapterListener != null){
                    mOnStoryLocalAdapterListener.doDelete(position, mStoryObject);
                }
            }
        });
        
        mViewHolder.mDoResendTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mOnStoryLocalAdapterListener != null){
                    mOnStoryLocalAdapterListener.doResendStory(position, mStoryObject);
                }
            }
        });

        mViewHolder.mActivitiesAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the author's profile screen, passing the user id and the name resolved by
                // ContactsManager from the id and the stored name.
                Intent ti = new Intent(mContext, StoryOtherUserActivity.class);
                ti.putExtra("STORY_OTHER_USER_ID_KEY", mStoryObject.mUserId);
                ti.putExtra("STORY_OTHER_USER_NAME_KEY", ContactsManager.getIns().getDisplayName(mStoryObject.mUserId, mStoryObject.mName));
                mContext.startActivity(ti);
            }
        });

        if (mStoryObject.mStoryContentObject.mPhotos.size() > 0) {
        	// The network URL is fixed when the row is bound, but the local path is read again at
        	// tap time, so a path set later still takes precedence.
        	final String imgUrl = mStoryObject.mStoryContentObject.mPhotos.get(0).getfullImageUrl();
			mViewHolder.mActivitiesPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The viewer source is chosen in three steps: the story photo's own local
					// path; otherwise a cached file found by CacheImage for the URL and the size
					// getBitmapSize derives from the photo's base dimensions; otherwise the
					// network URL itself.
					String _curStoryImgLocalWay = mStoryObject.mStoryContentObject.mPhotos.get(0).mLocalWay;
					ArrayList<MediaViewObject> group = new ArrayList<>();
					
					MediaViewObject mediaObj = new MediaViewObject();
	                mediaObj.setMediaType(1);
	                
	                if(Util.isNullOrEmpty(_curStoryImgLocalWay) == false){
	                	mediaObj.setOriginalPath(_curStoryImgLocalWay);
	                }else{
	                	StoryPhotoSizeUtil.PictureSize originalPicturePixelSize = new StoryPhotoSizeUtil.PictureSize(mStoryObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseWidth, mStoryObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseHeight);
	                	StoryPhotoSizeUtil.PictureSize fullPicturePixelSize = StoryPhotoSizeUtil.getBitmapSize(originalPicturePixelSize);
	                	String fileWay = CacheImage.getReadFileWay(imgUrl, fullPicturePixelSize.toShortArray());
	                	if(Util.isNullOrEmpty(fileWay) == false){
		                	mediaObj.setOriginalPath(fileWay);
	                	}else{
	                		mediaObj.setOriginalUrl(imgUrl);
	                	}
	                }
	                group.add(mediaObj);
	                
	                // Opens the viewer on a group holding only this one photo, starting at index
	                // 0.
	                MediaViewActivity.startMediaViewAcitivity(mContext, 0, group, 0);
				}
				
			});
        }
        mViewHolder.mStoryLikeTextView.setListener(new StoryLikeTextView.OnStoryLikeTextViewListener() {
            
            @Override
            public void onClick(StoryCommentObject mStoryCommentObject) {
                Intent ti = new Intent(mContext, StoryOtherUserActivity.class);
                ti.putExtra("STORY_OTHER_USER_ID_KEY", mStoryCommentObject.mUserId);
                ti.putExtra("STORY_OTHER_USER_NAME_KEY", ContactsManager.getIns().getDisplayName(mStoryCommentObject.mUserId, mStoryCommentObject.mName));
                mContext.startActivity(ti);
            }
            
            @Override
            public void viewAllLike() {
                // Viewing all likes needs only an activity id, not a successful send, unlike the
                // like and comment buttons.
                if (mStoryObject.isHasActivityId() == false) {
                    return;
                }
                if(mOnStoryLocalAdapterListener != null){
                    mOnStoryLocalAdapterListener.viewAllLikeList(mStoryObject, 0);
                }
            }
            
            @Override
            public void focusItem(boolean _mIsLongClick) {
            }
            
        });

        // Opens the full story view, which is where comments beyond the first 20 can be seen.
        mViewHolder.mViewAllCommentsTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mStoryObject.isHasActivityId() == false) {
                    return;
                }

                if(mOnStoryLocalAdapterListener != null){
                    mOnStoryLocalAdapterListener.openStory(mStoryObject);
                }
            }
        });

    }

    /**
     * Every visibility set here has an opposite branch, so a recycled row cannot keep a view shown
     * or hidden for the previous story. The exception is a send status outside the three handled
     * values, which leaves the action views as they were.
     */
    private void setViewHolderData(final int position, final View convertView, StoryObjectUINode mStoryObjectUINode, final StoryItemViewHolder mViewHolder) {
        final StoryObject mStoryObject = mStoryObjectUINode.mStoryObject;
        // With likes or comments, the box is split into separately backed top and bottom halves
        // and the outer layout has no background; otherwise one box sits on the outer layout.
        // Padding is in dp times density: at density 3, 10dp is 30px and 16dp is 48px.
        if(mStoryObject.mLikes.size() > 0 || mStoryObject.mComments.size() > 0){
            mViewHolder.mTotalLinearLayout.setBackgroundResource(0);
            mViewHolder.mTopLinearLayout.setBackgroundResource(R.drawable.bg_box_top);
            mViewHolder.mBottomLinearLayout.setBackgroundResource(R.drawable.bg_box_bottm);
            
            mViewHolder.mTotalLinearLayout.setPadding(0, 0, 0, 0);
            mViewHolder.mTopLinearLayout.setPadding(0, (int)(Configs.GetScreenDensity() * 10), 0, 0);
            // With likes but no comments, the bottom half gets only 4dp of bottom padding; with
            // comments it gets 16dp.
            if (mStoryObject.mComments.size() <= 0) {
				mViewHolder.mBottomLinearLayout.setPadding((int) (Configs.GetScreenDensity() * 16),
						0,
						(int) (Configs.GetScreenDensity() * 16),
						(int) (Configs.GetScreenDensity() * 4));
			} else {
				mViewHolder.mBottomLinearLayout.setPadding((int) (Configs.GetScreenDensity() * 16),
						0,
						(int) (Configs.GetScreenDensity() * 16),
						(int) (Configs.GetScreenDensity() * 16));
			}
        }else{
            mViewHolder.mTotalLinearLayout.setBackgroundResource(R.drawable.bg_box);
            mViewHolder.mTopLinearLayout.setBackgroundResource(0);
            mViewHolder.mBottomLinearLayout.setBackgroundResource(0);
            
            mViewHolder.mTotalLinearLayout.setPadding(0, (int)(Configs.GetScreenDensity() * 10), 0, (int)(Configs.GetScreenDensity() * 0));
            mViewHolder.mTopLinearLayout.setPadding(0, 0, 0, 0);
            mViewHolder.mBottomLinearLayout.setPadding(0, 0, 0, 0);
        }

        // A failed send swaps the like and comment bar for a Resend button, a waiting send shows
        // disabled icons, and a successful send shows the normal ones.
        if (mStoryObject.mSendStatus == StoryNetNode.TSendStatus.ESendFailed) {
            mViewHolder.mDoCommentAndLikeView.setVisibility(View.GONE);
            mViewHolder.mDoResendView.setVisibility(View.VISIBLE);
            mViewHolder.mDoResendTextView.setText(TSLProxy.trans("Resend"));
        } else if (mStoryObject.mSendStatus == StoryNetNode.TSendStatus.EWaitingForSend) {
            mViewHolder.mDoCommentAndLikeView.setVisibility(View.VISIBLE);
            mViewHolder.mDoResendView.setVisibility(View.GONE);
            
            mViewHolder.mDoCommentImageView.setImageResource(R.drawable.ic_comment_disabled);
            mViewHolder.mDoLikeImageView.setImageResource(R.drawable.ic_like_disabled);
        } else if(mStoryObject.mSendStatus == StoryNetNode.TSendStatus.ESendSuccess){
            mViewHolder.mDoCommentAndLikeView.setVisibility(View.VISIBLE);
            mViewHolder.mDoResendView.setVisibility(View.GONE);
            
            mViewHolder.mDoCommentImageView.setImageResource(R.drawable.ic_comment_normal);
            mViewHolder.mDoLikeImageView.setImageResource(R.drawable.ic_like_normal);
        }

        // Counters appear only on the current user's own stories, and only when the flag is on.
        // Negative totals are written back to the story as 0, so a counter at -1 is stored and
        // shown as 0.
        if (mIsShowCommentsCounter && mStoryObject.mUserId == Configs.GetUserId()) {
            mViewHolder.mCommentCounterTextView.setVisibility(View.VISIBLE);
            mViewHolder.mLikeCounterTextView.setVisibility(View.VISIBLE);
            if (mStoryObject.mTotalCommentsCounter < 0) {
                mStoryObject.mTotalCommentsCounter = 0;
            }
            if (mStoryObject.mTotalLikesCounter < 0) {
                mStoryObject.mTotalLikesCounter = 0;
            }
            mViewHolder.mCommentCounterTextView.setText("" + mStoryObject.mTotalCommentsCounter);
            mViewHolder.mLikeCounterTextView.setText("" + mStoryObject.mTotalLikesCounter);
        } else {
            mViewHolder.mCommentCounterTextView.setVisibility(View.GONE);
            mViewHolder.mLikeCounterTextView.setVisibility(View.GONE);
        }

        // This runs after the status block and overrides its like icon: a liked story always shows
        // the focused icon, and a waiting story that is not liked shows the disabled one.
        if (mStoryObject.mLiked == 1) {
            mViewHolder.mDoLikeImageView.setImageResource(R.drawable.ic_like_focus);
        } else if(mStoryObject.mSendStatus != StoryNetNode.TSendStatus.EWaitingForSend){
            mViewHolder.mDoLikeImageView.setImageResource(R.drawable.ic_like_normal);
        }else{
            mViewHolder.mDoLikeImageView.setImageResource(R.drawable.ic_like_disabled);
        }

        // Only the author sees the delete button.
        if (mStoryObject.mUserId == Configs.GetUserId()) {
            mViewHolder.mDoDeleteImageView.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mDoDeleteImageView.setVisibility(View.GONE);
        }

        // The strip is cleared before refilling because a recycled row may still hold another
        // story's likes.
        if (mStoryObject.mLikes.size() > 0) {
            mViewHolder.mStoryLikeLinearLayout.setVisibility(View.VISIBLE);
            mViewHolder.mStoryLikeTextView.clear();
            mViewHolder.mStoryLikeTextView.addAll(mStoryObject.mLikes);
        } else {
            mViewHolder.mStoryLikeLinearLayout.setVisibility(View.GONE);
        }

        // The container is emptied and refilled with at most the first 20 comments.
        if (mStoryObject.mComments.size() > 0) {
            mViewHolder.mStoryCommentsLinearLayout.setVisibility(View.VISIBLE);
            mViewHolder.mStoryCommentContainer.removeAllViews();

            // Caps the rows at 20: 35 comments give 20 rows, 7 give 7.
            int tCount = 20 < mStoryObject.mComments.size() ? 20 : mStoryObject.mComments.size();
            for (int i = 0; i < tCount; ++i) {
                final StoryCommentObject mStoryCommentObject = mStoryObject.mComments.get(i);
                
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i < tCount - 1) {
                    params.setMargins(0, 0, 0, (int) (Configs.GetScreenDensity() * 0));
                }else{
                    params.setMargins(0, 0, 0, 0);
                }

                // Each comment row gets its own callback object that captures this bind's
                // position, row view and story.
                StoryLocalCommentItem mStoryLocalCommentItem = new StoryLocalCommentItem(mContext, mStoryObject, mStoryCommentObject, new StoryLocalCommentItem.StoryLocalCommentItemInterface() {
                    @Override
                    public void doDelete(StoryCommentObject mStoryCommentObject) {
                        if (mOnStoryLocalAdapterListener != null) {
                            mOnStoryLocalAdapterListener.doDeleteComment(position, mStoryObject, mStoryCommentObject);
                        }
                    }

                    @Override
                    public void doReply(StoryCommentObject mBingoCB, View anchor) {
                        // Replies are ignored when there is no target comment or when the comment
                        // is the current user's own, so users cannot reply to themselves.
                        if(mOnStoryLocalAdapterListener != null && mBingoCB != null && mBingoCB.mUserId != Configs.GetUserId()){
                            mOnStoryLocalAdapterListener.doComment(position, convertView, mStoryObject, mBingoCB, anchor);
                        }
                    }
                    @Override
                    public void viewUser1(StoryCommentObject sc) {
                        Intent ti = new Intent(mContext, StoryOtherUserActivity.class);
                        ti.putExtra("STORY_OTHER_USER_ID_KEY", sc.mUserId);
                        ti.putExtra("STORY_OTHER_USER_NAME_KEY", ContactsManager.getIns().getDisplayName(sc.mUserId, sc.mName));
                        mContext.startActivity(ti);
                    }

                    @Override
                    public void viewUser2(StoryCommentObject sc) {
                        Intent ti = new Intent(mContext, StoryOtherUserActivity.class);
                        ti.putExtra("STORY_OTHER_USER_ID_KEY", sc.mReplyToUserId);
                        ti.putExtra("STORY_OTHER_USER_NAME_KEY", ContactsManager.getIns().getDisplayName(sc.mReplyToUserId, sc.mReplyToName));
                        mContext.startActivity(ti);
                    }
                });
                mViewHolder.mStoryCommentContainer.addView(mStoryLocalCommentItem.getView(), params);

            }

            mViewHolder.mViewAllCommentsTextView.setText(TSLProxy.trans("View all comments"));
            // The link shows at 20 or more comments, so exactly 20 comments, all shown, still get
            // it; 19 do not.
            mViewHolder.mViewAllCommentsTextView.setVisibility((mStoryObject.mComments.size() >= 20) ? View.VISIBLE : View.GONE);
            // The separator shows only when both the like strip and the comments are visible.
            mViewHolder.mStoryCommentsIntervalLine.setVisibility((mStoryObject.mLikes.size() >0) ? View.VISIBLE : View.GONE);
        } else {
            mViewHolder.mStoryCommentsLinearLayout.setVisibility(View.GONE);
            mViewHolder.mStoryCommentsIntervalLine.setVisibility(View.GONE);
        }
        
        // An empty avatar or one ending in "unknown.png" shows the bundled default picture. Any
        // other value is loaded as a network URL, with the default picture also passed to the
        // loader.
        if (Util.isNullOrEmpty(mStoryObject.mAvatar) || mStoryObject.mAvatar.endsWith("unknown.png")) {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, mViewHolder.mActivitiesAvatar, null, Bitmap.Config.ARGB_8888);
        } else {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mStoryObject.mAvatar, mViewHolder.mActivitiesAvatar, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
        }
        mViewHolder.mActivitiesUserName.setText(ContactsManager.getIns().getDisplayName(mStoryObject.mUserId, mStoryObject.mName));
        MonetPeer2 monetPeer = ContactsManager.getIns().getMonetPeer(mStoryObject.mUserId);
        // The icon shows only for a known peer whose membership mark equals E_DEFAULT_MEMBERSHIP;
        // an unknown peer or any other mark hides it.
        if(monetPeer != null && monetPeer.getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP){
            mViewHolder.mVipIcon.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.mVipIcon.setVisibility(View.GONE);
        }
        // mTime is treated as seconds and scaled to milliseconds. The 1000L keeps the product in
        // long arithmetic, where an int multiply would overflow for any value above 2,147,483.
        mViewHolder.mActivitiesTimeTxt.setText(TimeUtil.getActivitiesDisplayTime(mStoryObject.mTime * 1000L));

        if (mStoryObject.mStoryContentObject.mText != null && mStoryObject.mStoryContentObject.mText.length() > 0) {
            // The text view is given the whole node, not just the string.
            mViewHolder.mActivitiesContent.setText(mStoryObjectUINode, true);
            mViewHolder.mActivitiesContent.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mActivitiesContent.setVisibility(View.GONE);
        }
        
        // The image view is sized from the photo's base dimensions before loading starts, so the
        // row has its final height before the bitmap arrives.
        if (mStoryObject.mStoryContentObject.mPhotos.size() > 0) {
			mViewHolder.mActivitiesPhoto.setVisibility(View.VISIBLE);
			final StoryPhotoSizeUtil.PictureSize fullPictureSize = new StoryPhotoSizeUtil.PictureSize(mStoryObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseWidth, mStoryObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseHeight);
			mViewHolder.mActivitiesPhoto.setSize(StoryPhotoSizeUtil.getImageViewSize(fullPictureSize));

			// A local file path is preferred; only when it is empty is the full-size network URL
			// loaded, with the URL type switched to match.
			String tempLocalWay = mStoryObject.mStoryContentObject.mPhotos.get(0).mLocalWay;
			ImageLoaderProxy.TUrlType mUrlType = ImageLoaderProxy.TUrlType.EFile;
			if (Util.isNullOrEmpty(tempLocalWay)) {
				tempLocalWay = mStoryObject.mStoryContentObject.mPhotos.get(0).getfullImageUrl();
				mUrlType = ImageLoaderProxy.TUrlType.ENetUrl;
			}
			final String tempUrl = tempLocalWay;
			
            // Load-quality reporting: onLoadingStarted stores a StoryImageLoadQualityObject in the
            // image view's tag, and each end callback reads it back to report the outcome. The tag
            // of this image view therefore has to stay free for that object.
            ImageLoaderProxy.getInstance().displayImage(mUrlType, tempUrl, mViewHolder.mActivitiesPhoto.getImageView(), 0, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    StoryImageLoadQualityObject obj = new StoryImageLoadQualityObject();
                    // The resolution is written height first: a photo 1080 high and 720 wide is
                    // recorded as "1080*720".
                    obj.putParam("imgResolution", "" + fullPictureSize.height + "*" + fullPictureSize.width);
                    view.setTag(obj);
                    
                    super.onLoadingStarted(imageUri, view);
                    mViewHolder.mActivitiesPhoto.setLoadingStatus(true);
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, convertView);
        			Object obj = view.getTag();
        			// A cancelled load is reported as unsuccessful, with the URL and a fixed
        			// cancel code as the response.
        			if (obj != null && obj instanceof StoryImageLoadQualityObject) {
        				StoryImageLoadQualityObject retobj = (StoryImageLoadQualityObject)obj;
        				retobj.putParam("imgUrl", tempUrl)
        						.putParam("responseCode", "LoadingCancell");
        				QualityStatisticsFactory.getIns().extraEndAQualityObject(retobj, false);
        			}
                }
                
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, convertView, loadedImage);
                    
        			Object obj = view.getTag();
        			// On success the object is reported as successful, and the loading indicator
        			// is turned off.
        			if (obj != null && obj instanceof StoryImageLoadQualityObject) {
        				StoryImageLoadQualityObject retobj = (StoryImageLoadQualityObject)obj;
        				QualityStatisticsFactory.getIns().extraEndAQualityObject(retobj, true);
        			}
        			
                    mViewHolder.mActivitiesPhoto.setLoadingStatus(false);
                }
                
                @Override
                public void onLoadingFailed(String imageUri, View view,
                        FailReason failReason) {
                	super.onLoadingFailed(imageUri, convertView, failReason);
        			Object obj = view.getTag();
        			// On failure the FailReason type name is recorded as the response code, the
        			// object is reported as unsuccessful, and the indicator is turned off.
        			if (obj != null && obj instanceof StoryImageLoadQualityObject) {
        				StoryImageLoadQualityObject retobj = (StoryImageLoadQualityObject)obj;
        				retobj.putParam("imgUrl", tempUrl)
        						.putParam("responseCode", failReason.getType().name());
        				QualityStatisticsFactory.getIns().extraEndAQualityObject(retobj, false);
        			}
                    mViewHolder.mActivitiesPhoto.setLoadingStatus(false);
                }
            });
        } else {
            mViewHolder.mActivitiesPhoto.setVisibility(View.GONE);
        }
    }

    @Override
    public void clear() {
        mStoryObjectUINodeArrayList.clear();
    }

    /**
     * Same as remove: at most the first matching node is dropped, with no refresh.
     */
    public void deleteStoryObject(StoryObject mStoryObject) {
        for (StoryObjectUINode mStoryObjectUINode : mStoryObjectUINodeArrayList) {
            if (mStoryObjectUINode.mStoryObject.isSameDataWith(mStoryObject)) {
                mStoryObjectUINodeArrayList.remove(mStoryObjectUINode);
                break;
            }
        }
    }

    /**
     * Swaps the story inside the matching node, so the row keeps its position. Nothing is added
     * when no node matches.
     */
    public void replaceStoryObject(StoryObject mStoryObject) {
        for (StoryObjectUINode mStoryObjectUINode : mStoryObjectUINodeArrayList) {
            if (mStoryObjectUINode.mStoryObject.isSameDataWith(mStoryObject)) {
                mStoryObjectUINode.mStoryObject = mStoryObject;
                break;
            }
        }
    }

    /**
     * The first story with the comment's activity id takes it, and the comment's own activity id
     * must be non-null because equals is called on it. A matching comment is replaced in place and
     * the total stays the same. A new comment goes to the head of mComments and the total goes up,
     * for example from 5 to 6.
     */
    public void addOrUpdateCommentIntoUi(StoryCommentObject mStoryCommentObject, boolean isCallNotifyDataSetChanged) {
        for (StoryObjectUINode mStoryObjectUINode : mStoryObjectUINodeArrayList) {
            if (mStoryCommentObject.mActivityId.equals(mStoryObjectUINode.mStoryObject.mActivityId)) {
                boolean isExist = false;
                for (StoryCommentObject mStoryCommentObjectTmp : mStoryObjectUINode.mStoryObject.mComments) {
                    if (mStoryCommentObjectTmp.isSameDataWith(mStoryCommentObject)) {
                        mStoryObjectUINode.mStoryObject.mComments.set(mStoryObjectUINode.mStoryObject.mComments.indexOf(mStoryCommentObjectTmp), mStoryCommentObject);
                        isExist = true;
                        break;
                    }
                }
                if (isExist == false) {
                    mStoryObjectUINode.mStoryObject.mComments.add(0, mStoryCommentObject);
                    mStoryObjectUINode.mStoryObject.mTotalCommentsCounter++;
                }
                break;
            }
        }

        if (isCallNotifyDataSetChanged == true) {
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the story by activity id and removes the first comment equal by isSameDataWith. The
     * total drops only when one was found, so removing the same comment twice lowers it once.
     */
    public void removeCommentFromUi(StoryCommentObject mStoryCommentObject, boolean isCallNotifyDataSetChanged) {
        for (StoryObjectUINode mStoryObjectUINode : mStoryObjectUINodeArrayList) {
            if (mStoryObjectUINode.mStoryObject.mActivityId.equals(mStoryCommentObject.mActivityId)) {
                boolean isExist = false;
                for (StoryCommentObject mStoryCommentObjectTmp : mStoryObjectUINode.mStoryObject.mComments) {
                    if (mStoryCommentObjectTmp.isSameDataWith(mStoryCommentObject)) {
                        mStoryObjectUINode.mStoryObject.mComments.remove(mStoryCommentObjectTmp);
                        isExist = true;
                        break;
                    }
                }
                if (isExist == true) {
                    mStoryObjectUINode.mStoryObject.mTotalCommentsCounter--;
                }
                break;
            }
        }

        if (isCallNotifyDataSetChanged == true) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the like at the head of the first story with the same activity id and bumps its total.
     * The current user's own like also sets mLiked, which keeps the like icon in sync when the
     * like arrives from elsewhere.
     */
    public void addLikeIntoUi(StoryCommentObject mStoryCommentObject, boolean isCallNotifyDataSetChanged) {
        for (StoryObjectUINode mStoryObjectUINode : mStoryObjectUINodeArrayList) {
            if (mStoryObjectUINode.mStoryObject.mActivityId.equals(mStoryCommentObject.mActivityId)) {
                for (StoryCommentObject mStoryCommentObjectTmp : mStoryObjectUINode.mStoryObject.mLikes) {
                    if (mStoryCommentObjectTmp.isSameDataWith(mStoryCommentObject)) {
                        // Already liked: nothing changes, no refresh needed
                        return;
                    }
                }
                mStoryObjectUINode.mStoryObject.mLikes.add(0, mStoryCommentObject);
                if (mStoryCommentObject.mUserId == Configs.GetUserId()) {
                    mStoryObjectUINode.mStoryObject.mLiked = 1;
                }
                mStoryObjectUINode.mStoryObject.mTotalLikesCounter++;
                break;
            }
        }

        if (isCallNotifyDataSetChanged == true) {
            notifyDataSetChanged();
        }
    }

    /**
     * Counterpart of addLikeIntoUi. mLiked is cleared and the total lowered only when the like was
     * actually found, so a repeated remove leaves the counter unchanged.
     */
    public void removeLikeFromUi(StoryCommentObject mStoryCommentObject, boolean isCallNotifyDataSetChanged) {
        for (StoryObjectUINode mStoryObjectUINode : mStoryObjectUINodeArrayList) {
            if (mStoryObjectUINode.mStoryObject.mActivityId.equals(mStoryCommentObject.mActivityId)) {
                boolean isExist = false;
                for (StoryCommentObject mStoryCommentObjectTmp : mStoryObjectUINode.mStoryObject.mLikes) {
                    if (mStoryCommentObjectTmp.isSameDataWith(mStoryCommentObject)) {
                        mStoryObjectUINode.mStoryObject.mLikes.remove(mStoryCommentObjectTmp);
                        isExist = true;
                        break;
                    }
                }
                if (isExist == true) {
                    if (mStoryCommentObject.mUserId == Configs.GetUserId()) {
                        mStoryObjectUINode.mStoryObject.mLiked = 0;
                    }
                    mStoryObjectUINode.mStoryObject.mTotalLikesCounter--;
                }
                break;
            }
        }

        if (isCallNotifyDataSetChanged == true) {
            notifyDataSetChanged();
        }
    }
}
