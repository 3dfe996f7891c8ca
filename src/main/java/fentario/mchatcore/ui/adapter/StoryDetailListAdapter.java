/*
 * Backs a story's detail list: one row per comment, followed by a single footer row whose tip
 * shows only when the story has no comments and no likes. The constructor copies the story's
 * comments into a separate item list and appends the footer. addCommentsData and ClearComments
 * edit only that list. addOrUpdateCommentToUi and RemoveCommentFromUi also keep the story's own
 * comment list and comment counter in step. getView picks a layout by item class and binds through
 * view holders kept in view tags, and a row's place relative to the footer picks its background
 * and padding. Touches and taps in rows hide the keyboard, reply or long-press through the
 * listener, or open StoryOtherUserActivity for a tapped user.
 */
package fentario.mchatcore.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.ui.activity.StoryOtherUserActivity;
import fentario.mchatcore.ui.view.story.StoryDetailCommentItem;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

public class StoryDetailListAdapter extends BaseAdapter implements IClearable {

	private static final String TAG = "Story_StoryDetailListAdapter";

	public interface OnStoryDetailListAdapterListener {

		public void hideCommentsInputKeyboard();

		public ListView getListView();

		public void doComment(int position, StoryObject storyObject);
		
		public void OnLongClickListener(int position, StoryCommentObject comment);
	}

	/**
	 * Must be non-null when the constructor runs, since it is asked for the ListView there; later
	 * uses still null-check it.
	 */
	private OnStoryDetailListAdapterListener mOnStoryDetailListAdapterListener;

	private Context mContext;
	private StoryObject mStoryObject = null;

	/**
	 * Holds StoryCommentObject rows followed by exactly one EmptyTipData footer as the last
	 * element; addCommentsData and the position maths in setStoryCommentViewHolderData depend on
	 * the footer being last.
	 */
	private ArrayList<Object> mItemDataArrayList;

	private class EmptyTipData {
	}

	/**
	 * Held weakly so the adapter does not keep the ListView alive; focusItem only changes colours
	 * while it still exists.
	 */
	private WeakReference<ListView> mListView;

	private class StoryCommentViewHolder {
		View mContainerLayout;
		View mBaseView;
		View mTotalLayout;
		ImageView mAvatarImageView;
		TextView mTextViewCommentTime;
		LinearLayout mContentContainer;
	}

	private class EmptyViewHolder {
		TextView mTipTextView;
	}

	public StoryDetailListAdapter(Context context, StoryObject mStoryObject, OnStoryDetailListAdapterListener mOnStoryDetailListAdapterListener) {
		super();
		mItemDataArrayList = new ArrayList<Object>();
		mContext = context;
		this.mStoryObject = mStoryObject;
		this.mOnStoryDetailListAdapterListener = mOnStoryDetailListAdapterListener;
		mListView = new WeakReference<ListView>(this.mOnStoryDetailListAdapterListener.getListView());
		// Copies the references into a separate list, so later changes to mStoryObject.mComments
		// do not show up here unless they go through this adapter's methods.
		mItemDataArrayList.addAll(mStoryObject.mComments);
		mItemDataArrayList.add(new EmptyTipData());

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return mItemDataArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < mItemDataArrayList.size()) {
			return mItemDataArrayList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View mBaseView, ViewGroup mParent) {

		Object mListItem = getItem(position);
		// Every item reports view type 0, so a recycled view can come from either layout; each
		// branch checks the tag's holder type to decide whether it can reuse the view or must
		// inflate a new one.
		if (mListItem instanceof EmptyTipData) {

			EmptyViewHolder mViewHolder = null;

			if (mBaseView == null || !(mBaseView.getTag() instanceof EmptyViewHolder)) {

				mBaseView = CoreApp.Inflate(mContext, R.layout.item_story_detail_foot);

				mViewHolder = new EmptyViewHolder();
				mViewHolder.mTipTextView = (TextView) mBaseView.findViewById(R.id.tip_textview);
			} else {
				mViewHolder = (EmptyViewHolder) mBaseView.getTag();
			}

			setEmptyViewHolderData(mViewHolder);
			setEmptyViewHolderListener(mBaseView);
			return mBaseView;

		} else {
			if (mListItem instanceof StoryCommentObject) {

				final StoryCommentObject storyCommentObject = (StoryCommentObject) mListItem;
				if (storyCommentObject.mType == StoryCommentObject.TCommentType.EComment) {

					StoryCommentViewHolder mStoryCommentViewHolder = null;

					if (mBaseView == null || !(mBaseView.getTag() instanceof StoryCommentViewHolder)) {

						mBaseView = CoreApp.Inflate(mContext, Configs.IsRTL() ? R.layout.item_story_detail_comment_rtl : R.layout.item_story_detail_comment);

						mStoryCommentViewHolder = new StoryCommentViewHolder();
						mStoryCommentViewHolder.mBaseView = mBaseView;
						mStoryCommentViewHolder.mTotalLayout = mBaseView.findViewById(R.id.total_linearlayout);
						mStoryCommentViewHolder.mContainerLayout = mBaseView.findViewById(R.id.contain_layout);
						mStoryCommentViewHolder.mAvatarImageView = (ImageView) mBaseView.findViewById(R.id.activitiesAvatar);
						mStoryCommentViewHolder.mTextViewCommentTime = (TextView) mBaseView.findViewById(R.id.comment_time);
						mStoryCommentViewHolder.mContentContainer = (LinearLayout) mBaseView.findViewById(R.id.comment_content_container);

						mBaseView.setTag(mStoryCommentViewHolder);
					} else {
						mStoryCommentViewHolder = (StoryCommentViewHolder) mBaseView.getTag();
					}

					setStoryCommentViewHolderData(storyCommentObject, position, mStoryCommentViewHolder);
					setStoryCommentViewHolderListener(storyCommentObject, mBaseView, mStoryCommentViewHolder);
					return mBaseView;
				}
			}
		}

		return null;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setEmptyViewHolderListener(View mBaseView) {
		mBaseView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mOnStoryDetailListAdapterListener != null) {
					mOnStoryDetailListAdapterListener.hideCommentsInputKeyboard();
				}
				// Returning false leaves the touch unconsumed, so normal list handling still runs
				// after the keyboard is hidden.
				return false;
			}
		});
	}

	private void setEmptyViewHolderData(EmptyViewHolder mViewHolder) {
		mViewHolder.mTipTextView.setText(TSLProxy.trans("No comments or likes"));
		
		// The tip is visible only when both counters are zero or below; for example, 0 comments
		// and 3 likes hides it.
		if(mStoryObject.mTotalCommentsCounter <= 0  && mStoryObject.mTotalLikesCounter<=0){
			mViewHolder.mTipTextView.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.mTipTextView.setVisibility(View.GONE);
		}
	}

	private void setStoryCommentViewHolderListener(final StoryCommentObject storyCommentObject, View mBaseView, final StoryCommentViewHolder mStoryCommentViewHolder) {

		mBaseView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mOnStoryDetailListAdapterListener != null) {
					mOnStoryDetailListAdapterListener.hideCommentsInputKeyboard();
				}
				return false;
			}
		});

		mStoryCommentViewHolder.mAvatarImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, StoryOtherUserActivity.class);
				mIntent.putExtra("STORY_OTHER_USER_ID_KEY", storyCommentObject.mUserId);
				mIntent.putExtra("STORY_OTHER_USER_NAME_KEY", ContactsManager.getIns().getDisplayName(storyCommentObject.mUserId, storyCommentObject.mName));
				mContext.startActivity(mIntent);

			}
		});
	}

	/**
	 * Leaves the footer in place so later inserts still land in front of it. It zeroes the counter
	 * but does not call notifyDataSetChanged and does not change mStoryObject.mComments.
	 */
	public void ClearComments() {
		mItemDataArrayList.clear();
		mItemDataArrayList.add(new EmptyTipData());
		mStoryObject.mTotalCommentsCounter = 0;
	}

	
	public void addCommentsData(List<StoryCommentObject> arrayList) {

		// Inserts in front of the footer at index size - 1; with 2 comments plus the footer (size
		// 3), the new comments start at index 2. Needs the footer to be present.
		mItemDataArrayList.addAll(mItemDataArrayList.size() - 1, arrayList);
	}

	private void setStoryCommentViewHolderData(final StoryCommentObject storyCommentObject, final int position, final StoryCommentViewHolder mStoryCommentViewHolder) {

		// With the footer at getCount() - 1, index getCount() - 2 is the last comment. For 3
		// comments, count is 4: position 0 is first, 1 is middle, 2 is last. A lone comment is
		// both first and last, so it gets the bottom box plus the 11dp top padding.
		if (position == this.getCount() - 2) {
			// Sizes are in dp, scaled by screen density and truncated to pixels; at density 2, 8dp
			// becomes 16px.
			mStoryCommentViewHolder.mBaseView.setPadding((int) (8 * Configs.GetScreenDensity()), 0, (int) (8 * Configs.GetScreenDensity()), (int) (5 * Configs.GetScreenDensity()));
			mStoryCommentViewHolder.mTotalLayout.setBackgroundResource(R.drawable.bg_box_bot);
			if (position == 0) {
				mStoryCommentViewHolder.mTotalLayout.setPadding((int) (16 * Configs.GetScreenDensity()), (int) (11 * Configs.GetScreenDensity()), (int) (16 * Configs.GetScreenDensity()),
						(int) (16 * Configs.GetScreenDensity()));
			} else {
				mStoryCommentViewHolder.mTotalLayout.setPadding((int) (16 * Configs.GetScreenDensity()), (int) (5 * Configs.GetScreenDensity()), (int) (16 * Configs.GetScreenDensity()), (int) (16 * Configs.GetScreenDensity()));
			}
		} else if (position == 0) {
			mStoryCommentViewHolder.mBaseView.setPadding((int) (8 * Configs.GetScreenDensity()), 0, (int) (8 * Configs.GetScreenDensity()), 0);
			mStoryCommentViewHolder.mTotalLayout.setBackgroundResource(R.drawable.bg_box_mid);
			mStoryCommentViewHolder.mTotalLayout.setPadding((int) (16 * Configs.GetScreenDensity()), (int) (11 * Configs.GetScreenDensity()), (int) (16 * Configs.GetScreenDensity()), (int) (5 * Configs.GetScreenDensity()));
		} else if (position > 0 && position < this.getCount() - 2) {
			mStoryCommentViewHolder.mBaseView.setPadding((int) (8 * Configs.GetScreenDensity()), 0, (int) (8 * Configs.GetScreenDensity()), 0);
			mStoryCommentViewHolder.mTotalLayout.setBackgroundResource(R.drawable.bg_box_mid);
			mStoryCommentViewHolder.mTotalLayout.setPadding((int) (16 * Configs.GetScreenDensity()), (int) (5 * Configs.GetScreenDensity()), (int) (16 * Configs.GetScreenDensity()), (int) (5 * Configs.GetScreenDensity()));
		}

		final String mAvatar = storyCommentObject.mAvatar;
		// An empty avatar or one ending in unknown.png falls back to the default profile picture
		// without a network load.
		if (Util.isNullOrEmpty(mAvatar) || mAvatar.endsWith("unknown.png")) {
			ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, mStoryCommentViewHolder.mAvatarImageView, null, Bitmap.Config.ARGB_8888);
		} else {
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, storyCommentObject.mAvatar, mStoryCommentViewHolder.mAvatarImageView, R.drawable.dj_default_profile_picture, null,Bitmap.Config.ARGB_8888);
		}
		
		// mTime is in seconds; multiplying by the long literal 1000L gives milliseconds without
		// overflowing int, since a seconds count near 1.7e9 times 1000 is past the int range.
		mStoryCommentViewHolder.mTextViewCommentTime.setText(TimeUtil.getActivitiesDisplayTime(storyCommentObject.mTime * 1000L));

		// Cleared before each bind so a recycled row holds only the comment view built for this
		// item.
		mStoryCommentViewHolder.mContentContainer.removeAllViews();
		final StoryDetailCommentItem mView = new StoryDetailCommentItem(mContext, storyCommentObject, new StoryDetailCommentItem.StoryDetailCommentItemInterface() {
			@Override
			public void doReply(final StoryCommentObject commentObject) {

				// Replying to a comment by the current user is ignored; any other reply goes to
				// the listener with this row's position.
				if (commentObject.mUserId == Configs.GetUserId()) {
					// replying to one's own comment does nothing
				} else {
					if (mOnStoryDetailListAdapterListener != null) {
						mOnStoryDetailListAdapterListener.doComment(position, mStoryObject);
					}
				}
			}

			@Override
			public void viewUser1(StoryCommentObject storyCommentObject) {
				
				Intent mIntent = new Intent(mContext, StoryOtherUserActivity.class);
				mIntent.putExtra("STORY_OTHER_USER_ID_KEY", storyCommentObject.mUserId);
				mIntent.putExtra("STORY_OTHER_USER_NAME_KEY", ContactsManager.getIns().getDisplayName(storyCommentObject.mUserId, storyCommentObject.mName));
				mContext.startActivity(mIntent);
			}

			@Override
			public void viewUser2(StoryCommentObject storyCommentObject) {

				Intent mIntent = new Intent(mContext, StoryOtherUserActivity.class);
				// Opens the profile of the user being replied to, unlike viewUser1, which opens
				// the comment's author.
				mIntent.putExtra("STORY_OTHER_USER_ID_KEY", storyCommentObject.mReplyToUserId);
				mIntent.putExtra("STORY_OTHER_USER_NAME_KEY", ContactsManager.getIns().getDisplayName(storyCommentObject.mReplyToUserId, storyCommentObject.mReplyToName));
				mContext.startActivity(mIntent);

			}

			@Override
			public void focusItem(boolean focus) {

				if (mListView != null) {
					if (mListView.get() != null) {
						if (focus) {
							mStoryCommentViewHolder.mContainerLayout.setBackgroundColor(CoreApp.getInst().getResources().getColor(R.color.bg_focused));
						} else {
							mStoryCommentViewHolder.mContainerLayout.setBackgroundResource(R.drawable.drawable_list_item_null_blue_selector);
						}
					}
				}
			}

			@Override
			public void OnLongClickListener() {
				if (mOnStoryDetailListAdapterListener != null) {
					mOnStoryDetailListAdapterListener.OnLongClickListener(position, storyCommentObject);
				}
			}
		});
		mStoryCommentViewHolder.mContentContainer.addView(mView.getView());
	}

	@Override
	public void clear() {
		
		// Removes the footer as well, leaving the list empty.
		mItemDataArrayList.clear();
	}

	public void addOrUpdateCommentToUi(StoryCommentObject comment, boolean isRefresh) {

		// Comments for another story are ignored.
		if (!comment.mActivityId.equals(mStoryObject.mActivityId)) {
			return;
		}

		boolean isExisting = false;

		// set does not change the list's structure, so replacing during the for-each loop does not
		// break iteration; the loop stops at the first match.
		for (Object object : mItemDataArrayList) {

			if (object instanceof StoryCommentObject) {
				StoryCommentObject objectComment = (StoryCommentObject) object;
				if (objectComment.isSameDataWith(comment)) {
					isExisting = true;
					mItemDataArrayList.set(mItemDataArrayList.indexOf(objectComment), comment);
					break;
				}
			}
		}

		// The story's own comment list is searched separately. A match in either list counts as
		// existing, so a comment found in only one of them is replaced there and not added to the
		// other.
		for (StoryCommentObject objectComment : mStoryObject.mComments) {
			
			if (objectComment.isSameDataWith(comment)) {
				isExisting = true;
				mStoryObject.mComments.set(mStoryObject.mComments.indexOf(objectComment), comment);
				break;
			}
		}

		// New comments go to index 0 of both lists, at the top and ahead of the footer, and raise
		// the total counter by one.
		if (!isExisting) {
			mItemDataArrayList.add(0, comment);
			mStoryObject.mComments.add(0, comment);
			mStoryObject.mTotalCommentsCounter++;
		}
		
		// Passing false lets a caller apply several changes and refresh once.
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}

	public void RemoveCommentFromUi(StoryCommentObject comment, boolean isRefresh) {
		if (!comment.mActivityId.equals(mStoryObject.mActivityId)) {
			return;
		}
		
		for (Object object : mItemDataArrayList) {

			if (object instanceof StoryCommentObject) {
				StoryCommentObject objectComment = (StoryCommentObject) object;
				// Only the first match is removed. The break right after the removal ends the loop
				// before the iterator can notice the change.
				if (objectComment.isSameDataWith(comment)) {
					mStoryObject.mComments.remove(objectComment);
					mItemDataArrayList.remove(objectComment);
					mStoryObject.mTotalCommentsCounter--;
					break;
				}
			}
		}
		if (isRefresh) {
			notifyDataSetChanged();
		}
		
	}

}
