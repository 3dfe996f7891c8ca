/*
 * Caches the child views of one story item row so an adapter can bind data without repeating
 * findViewById. initUi must run on the inflated row before any field is read. A null view returns
 * at once and leaves every field null, so callers must check before dereferencing.
 */
package fentario.mchatcore.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fentario.mchatcore.R;
import fentario.mchatcore.ui.view.story.StoryContentShowTextView;
import fentario.mchatcore.ui.view.story.StoryLikeTextView;
import fentario.mchatcore.ui.view.story.StoryPhotoShowView;

public class StoryItemViewHolder
{
	/**
	 * Outer containers of the row, filled in by initUi together with the other fields.
	 */
	public LinearLayout mTopLinearLayout;
	public LinearLayout mBottomLinearLayout;
	public LinearLayout mTotalLinearLayout;

	public ImageView mActivitiesAvatar;
	public ImageView mVipIcon;
	public TextView mActivitiesUserName;
	public TextView mActivitiesTimeTxt;
	public StoryContentShowTextView mActivitiesContent;

	public StoryPhotoShowView mActivitiesPhoto;
	public RelativeLayout mOperationRelativeLayout;
	public ImageView mDoDeleteImageView;
	/**
	 * These two are typed as plain View, so anything beyond View methods needs a cast at the call
	 * site.
	 */
	public View mDoCommentAndLikeView;
	public ImageView mDoCommentImageView;
	public ImageView mDoLikeImageView;
	public LinearLayout mStoryLikeLinearLayout;
	public StoryLikeTextView mStoryLikeTextView;
	public TextView mLikeCounterTextView;
	public LinearLayout mStoryCommentsLinearLayout;
	public LinearLayout mStoryCommentContainer;
	public TextView mViewAllCommentsTextView;
	public TextView mCommentCounterTextView;
	public View mStoryCommentsIntervalLine;
	public View mDoResendView;
	public TextView mDoResendTextView;

	/**
	 * Each id must exist in the inflated layout, or findViewById returns null for it. Each cast
	 * assumes the id names a view of the declared type and throws ClassCastException if it
	 * doesn't.
	 */
	public void initUi(View view)
	{
		if (view == null)
		{
			return;
		}
		mTotalLinearLayout = (LinearLayout) view.findViewById(R.id.total_linearlayout);
		mTopLinearLayout = (LinearLayout) view.findViewById(R.id.top_linearlayout);
		mBottomLinearLayout = (LinearLayout) view.findViewById(R.id.bottom_linearlayout);

		mActivitiesAvatar = (ImageView) view.findViewById(R.id.dj_avatar);
		mVipIcon = (ImageView) view.findViewById(R.id.vip_icon);
		mActivitiesUserName = (TextView) view.findViewById(R.id.activities_user_name);
		mActivitiesTimeTxt = (TextView) view.findViewById(R.id.activitiesTimeTxt);
		mActivitiesContent = (StoryContentShowTextView) view.findViewById(R.id.activities_content);
		mActivitiesPhoto = (StoryPhotoShowView) view.findViewById(R.id.activities_picture);
		mOperationRelativeLayout = (RelativeLayout) view.findViewById(R.id.operation_relativelayout);
		mDoDeleteImageView = (ImageView) view.findViewById(R.id.do_delete_operation_imageview);
		mDoCommentAndLikeView = view.findViewById(R.id.do_comments_and_like_layout);
		mDoCommentImageView = (ImageView) view.findViewById(R.id.do_comment_operation_imageview);
		mDoLikeImageView = (ImageView) view.findViewById(R.id.do_like_operation_imageview);
		mCommentCounterTextView = (TextView) view.findViewById(R.id.comment_counter_textview);
		mLikeCounterTextView = (TextView) view.findViewById(R.id.like_counter_textview);
		mDoResendView = view.findViewById(R.id.do_resend_view_layout);
		mDoResendTextView = (TextView) view.findViewById(R.id.do_resend_textview);

		mStoryLikeLinearLayout = (LinearLayout) view.findViewById(R.id.dj_story_like_list_linearlayout);
		mStoryLikeTextView = (StoryLikeTextView) view.findViewById(R.id.story_like_textview);
		mStoryCommentsLinearLayout = (LinearLayout) view.findViewById(R.id.dj_story_comments_linearlayout);
		mStoryCommentContainer = (LinearLayout) view.findViewById(R.id.dj_story_comments_container);
		mViewAllCommentsTextView = (TextView) view.findViewById(R.id.view_all_comments_textview);
		mStoryCommentsIntervalLine = view.findViewById(R.id.story_comment_interval_line);
	}
}
