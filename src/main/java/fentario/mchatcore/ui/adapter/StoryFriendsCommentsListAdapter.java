/*
 * Backs a ListView of story comments and likes, loading them page by page from StoryController in
 * one of two modes fixed at construction: unread old comments or mine-related comments.
 * getComments is the entry point. It uses mIsRequesting to refuse a new load while one is running,
 * then calls one of two async fetchers with a cursor timestamp, which is null for a refresh. Each
 * result handler replaces or extends the rows, stores the next cursor in mItemTimestamp, sets
 * mHasMore from the page size, clears mIsRequesting and reports to the listener. getView recycles
 * rows through ViewHolder and fills each one from a StoryCommentObject.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.CacheImage;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.logic.story.StoryPhotoSizeUtil;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.net.http.fun.ActivityGetOldUnreadCommentsRequest;
import fentario.mchatcore.net.http.fun.ActivityGetRelatedCommentsRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.activity.MediaViewActivity;
import fentario.mchatcore.ui.activity.StoryOtherUserActivity;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

public class StoryFriendsCommentsListAdapter extends BaseAdapter implements IClearable
{
	private static final String TAG ="Story_StoryFriendsCommentsAdapter";

	/**
	 * Rows in display order. A refresh replaces them and paging appends to them. add, remove and
	 * clear change the list without calling notifyDataSetChanged, so callers must refresh the view
	 * themselves.
	 */
	private List<StoryCommentObject> mStoryCommentObjectArrayList = new ArrayList<StoryCommentObject>();
	private Context mContext;
	/**
	 * mIsRequesting is set by getComments and cleared by every success or failure handler.
	 * mHasMore starts true so the first get-more is allowed, and each successful page recomputes
	 * it.
	 */
	private boolean mIsRequesting = false, mHasMore = true;
	/**
	 * Cursor taken from the last page's mNewItemTimestamp. A get-more issued before any successful
	 * load passes null here, so its handler also clears the list as a refresh would.
	 */
	private String mItemTimestamp = null;
	/**
	 * Selects the unread-old fetcher instead of the mine-related fetcher, for both refresh and
	 * paging.
	 */
	private boolean mIsShowUnreadComments = false;

	private OnStoryFriendsCommentsAdapterListener mOnStoryFriendsCommentsAdapterListener;
	/**
	 * Refresh starts from a null cursor, while EGetMoreData continues from mItemTimestamp.
	 */
	public enum TStoryMineRelatedCommentsGetWay
	{
		ERefreshData,
		EGetMoreData
	}

	/**
	 * refreshDataCallback receives the refresh id that the controller echoes back in element 0 of
	 * the result data. notifyRequestCompleted also fires, with true, when getComments starts no
	 * request.
	 */
	public interface OnStoryFriendsCommentsAdapterListener
	{
		void refreshDataCallback(int refreshid, boolean isSuccess);
		void notifyRequestCompleted(boolean isSuccess);
		ListView getListView();
	}

	/**
	 * The constructor calls getListView on the listener, so the listener must be non-null even
	 * though the handlers null-check it later.
	 */
	public StoryFriendsCommentsListAdapter(Context context, OnStoryFriendsCommentsAdapterListener onStoryFriendsCommentsAdapterListener, boolean isShowUnreadComments)
	{
		mContext = context;
		mOnStoryFriendsCommentsAdapterListener = onStoryFriendsCommentsAdapterListener;
		mIsShowUnreadComments = isShowUnreadComments;

		WeakReference<ListView> weakListView = new WeakReference<ListView>(mOnStoryFriendsCommentsAdapterListener.getListView());
	}

	/**
	 * List.remove drops only the first element equal to the argument and leaves the view
	 * unrefreshed.
	 */
	public void remove(StoryCommentObject storyCommentObject)
	{
		mStoryCommentObjectArrayList.remove(storyCommentObject);
	}

	public void add(StoryCommentObject storyCommentObject)
	{
		mStoryCommentObjectArrayList.add(storyCommentObject);
	}

	public void add(int index, StoryCommentObject storyCommentObject)
	{
		mStoryCommentObjectArrayList.add(index, storyCommentObject);
	}

	@Override
	public int getCount()
	{
		return mStoryCommentObjectArrayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mStoryCommentObjectArrayList.get(position);
	}

	/**
	 * Ids are positions, so they shift whenever an item is inserted or removed before them.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	/**
	 * A ViewHolder is created only when a new row is inflated and is kept in the view's tag.
	 * Recycled rows reuse its cached lookups.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(null == convertView)
		{
			convertView = CoreApp.Inflate(mContext, R.layout.item_story_minerelated_comment);
			holder = new ViewHolder();
			holder.commentUserAvatar = (ImageView) convertView.findViewById(R.id.comment_user_avatar);
			holder.commentTimeTextview = (TextView) convertView.findViewById(R.id.comment_time_textview);
			holder.commentUserName = (TextView) convertView.findViewById(R.id.comment_user_name);
			holder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
			holder.likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
			holder.storyContent = (TextView) convertView.findViewById(R.id.story_content);
			holder.storyPicture = (ImageView) convertView.findViewById(R.id.story_picture);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		StoryCommentObject storyCommentObject = (StoryCommentObject) getItem(position);
		setViewHolderData(storyCommentObject, holder);
		return convertView;
	}

	private void setViewHolderData(final StoryCommentObject storyCommentObject, ViewHolder holder)
	{
		// Uses the bundled default when the avatar URL is empty or ends with "unknown.png".
		// Otherwise the image loads from the network with the same default as placeholder.
		if(Util.isNullOrEmpty(storyCommentObject.mAvatar) || storyCommentObject.mAvatar.endsWith("unknown.png"))
		{
			ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, holder.commentUserAvatar, null, Bitmap.Config.ARGB_8888);
		}
		else
		{
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, storyCommentObject.mAvatar, holder.commentUserAvatar, R.drawable.dj_default_profile_picture,null, Bitmap.Config.ARGB_8888);
		}

		// Rebuilt on every bind, so a recycled row opens the profile of the comment it currently
		// shows rather than an earlier one.
		holder.commentUserAvatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Intent intent = new Intent(mContext, StoryOtherUserActivity.class);
				intent.putExtra("STORY_OTHER_USER_ID_KEY", storyCommentObject.mUserId);
				intent.putExtra("STORY_OTHER_USER_NAME_KEY", ContactsManager.getIns().getDisplayName(storyCommentObject.mUserId, storyCommentObject.mName));
				mContext.startActivity(intent);
            }
        });

		// mTime is in seconds and is cast to long before the multiply. For example, 3,000,000 s
		// becomes 3,000,000,000 ms, which would overflow int arithmetic.
		holder.commentTimeTextview.setText(TimeUtil.getActivitiesDisplayTime((long)storyCommentObject.mTime*1000L));
		holder.commentUserName.setText(ContactsManager.getIns().getDisplayName(storyCommentObject.mUserId, storyCommentObject.mName));
		// A text comment shows emotion-rendered content and hides the like icon. Every other type
		// shows only the like icon.
		if(StoryCommentObject.TCommentType.EComment == storyCommentObject.mType)
		{
			holder.likeIcon.setVisibility(View.GONE);
			holder.commentContent.setVisibility(View.VISIBLE);
			String content = storyCommentObject.mContent;
			Spannable emotionText = EmotionUtil.ReplaceEmotion(content, (int) holder.commentContent.getTextSize());
			// ReplaceEmotion may return null. In that case the raw text is wrapped so setText
			// still receives a Spannable.
			if(null == emotionText)
			{
				emotionText = new SpannableStringBuilder(content);
			}
			holder.commentContent.setText(emotionText, TextView.BufferType.SPANNABLE);
		}
		else
		{
			holder.likeIcon.setVisibility(View.VISIBLE);
			holder.commentContent.setVisibility(View.GONE);
		}

		// A story with at least one photo shows only its first photo, which can be tapped.
		// Otherwise only its text is shown. Both visibilities are set in each branch so recycled
		// rows don't keep the previous layout.
		if(storyCommentObject.mStoryObject.mStoryContentObject.mPhotos.size() > 0)
		{
			holder.storyContent.setVisibility(View.GONE);
			holder.storyPicture.setVisibility(View.VISIBLE);
			final String storyImageUrl = storyCommentObject.mStoryObject.mStoryContentObject.mPhotos.get(0).getfullImageUrl();
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, storyImageUrl, holder.storyPicture);
			holder.storyPicture.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The viewer source is chosen in this order: the photo's local path, then a
					// cached file looked up by URL and a size derived from the base width and
					// height, then the remote URL.
					String storyImageFilePath = storyCommentObject.mStoryObject.mStoryContentObject.mPhotos.get(0).mLocalWay;
					ArrayList<MediaViewObject> mediaObjectsList = new ArrayList<MediaViewObject>();
					MediaViewObject mediaViewObject = new MediaViewObject();
					mediaViewObject.setMediaType(1);
					if (!Util.isNullOrEmpty(storyImageFilePath))
					{
						mediaViewObject.setOriginalPath(storyImageFilePath);
					}
					else
					{
						StoryPhotoSizeUtil.PictureSize pictureSize = new StoryPhotoSizeUtil.PictureSize(storyCommentObject.mStoryObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseWidth, storyCommentObject.mStoryObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseHeight);
						pictureSize = StoryPhotoSizeUtil.getBitmapSize(pictureSize);
						storyImageFilePath = CacheImage.getReadFileWay(storyImageUrl, pictureSize.toShortArray());
						if (!Util.isNullOrEmpty(storyImageFilePath))
						{
							mediaViewObject.setOriginalPath(storyImageFilePath);
						}
						else
						{
							mediaViewObject.setOriginalUrl(storyImageUrl);
						}
					}
					mediaObjectsList.add(mediaViewObject);
					MediaViewActivity.startMediaViewAcitivity(mContext, 0, mediaObjectsList, 0);
				}
			});
		}
		else
		{
			holder.storyContent.setVisibility(View.VISIBLE);
			holder.storyPicture.setVisibility(View.GONE);
			holder.storyContent.setText(storyCommentObject.mStoryObject.mStoryContentObject.mText);
			EmotionUtil.ReplaceEmotion(holder.storyContent);
		}
	}

	/**
	 * Returns the controller's request id. It returns 0 when no request is started, either because
	 * one is already running or because paging has no more data; in both cases the listener is
	 * told completed(true).
	 */
	public synchronized int getComments(TStoryMineRelatedCommentsGetWay getWay)
	{
		if (mIsRequesting)
		{
			mOnStoryFriendsCommentsAdapterListener.notifyRequestCompleted(true);
			return 0;
		}
		mIsRequesting = true;

		int requestId = 0;
		switch (getWay)
		{
			case ERefreshData:
                if (mIsShowUnreadComments)
                {
                    requestId = GetUnreadOldCommentsAsync(null);
                }
                else requestId = GetMineRelatedCommentsAsync(null);
				break;
			case EGetMoreData:
				if (!mHasMore)
				{
					mOnStoryFriendsCommentsAdapterListener.notifyRequestCompleted(true);
					// No handler will run for this call, so the flag is reset here or later loads
					// would be refused.
					mIsRequesting = false;
					return 0;
				}
                if(mIsShowUnreadComments)
                    requestId = GetUnreadOldCommentsAsync(mItemTimestamp);
                else requestId = GetMineRelatedCommentsAsync(mItemTimestamp);
				break;
			default:
				break;
		}
		return requestId;
	}

	/**
	 * The handler's reqId is a StoryController message code. The data is an Object array holding
	 * the refresh id and then the request result.
	 */
	private int GetMineRelatedCommentsAsync(String itemTimestamp)
	{
		return StoryController.getInstance().doGetMineRelatedCommentsAsync(new ITaskHandler()
		{
			@Override
			public void handlerTask(int reqId, int result, int error, Object data)
			{
				switch (reqId)
				{
					case StoryController.MSG_STORY_GET_MINE_RELATED_COMMENTS_SUCCESS :
					{
						Object[] objects = (Object[])data;
						int refreshid = (Integer) objects[0];
						ActivityGetRelatedCommentsRequest.StoryGetMineRelatedCommentsRequestResult storyGetMineRelatedCommentsRequestResult = (ActivityGetRelatedCommentsRequest.StoryGetMineRelatedCommentsRequestResult) objects[1];
						// A null cursor marks a refresh, so old rows are dropped. Otherwise the
						// page is appended after the existing rows.
						if (null == itemTimestamp)
						{
							mStoryCommentObjectArrayList.clear();
						}
						mStoryCommentObjectArrayList.addAll(storyGetMineRelatedCommentsRequestResult.mStoryCommentObjectArrayList);
						notifyDataSetChanged();
						mItemTimestamp = storyGetMineRelatedCommentsRequestResult.mNewItemTimestamp;
						// A page of 20 or more items means more may exist. For example, 20 items
						// sets mHasMore to true; 13 sets it to false, and later get-more calls
						// return 0 without a request.
						mHasMore = (storyGetMineRelatedCommentsRequestResult.mStoryCommentObjectArrayList.size() >= 20);
						// Cleared before the listener runs, so a load started from within the
						// callbacks is not rejected.
						mIsRequesting = false;
						if (null != mOnStoryFriendsCommentsAdapterListener)
						{
							mOnStoryFriendsCommentsAdapterListener.notifyRequestCompleted(true);
							mOnStoryFriendsCommentsAdapterListener.refreshDataCallback(refreshid, true);
						}
					}
					break;
					case StoryController.MSG_STORY_GET_MINE_RELATED_COMMENTS_FAILED :
					{
						Object[] objects = (Object[])data;
						int refreshid = (Integer) objects[0];
						// On failure the rows, the cursor and mHasMore stay unchanged. Only the
						// flag is cleared and the listener told false.
						notifyDataSetChanged();
						mIsRequesting = false;
						if (null != mOnStoryFriendsCommentsAdapterListener)
						{
							mOnStoryFriendsCommentsAdapterListener.notifyRequestCompleted(false);
							mOnStoryFriendsCommentsAdapterListener.refreshDataCallback(refreshid, false);
						}

					}
					break;
				}
			}
		}, itemTimestamp);
	}

	public void tagCommentsReaded()
	{
		// Fire-and-forget: the handler ignores every result.
		StoryController.getInstance().doTagCommentsAsReadAsync(new ITaskHandler()
		{
			@Override
			public void handlerTask(int reqId, int result, int error, Object data)
			{
			}
		});
	}

    /**
     * Follows the same flow as GetMineRelatedCommentsAsync against the unread-old request and
     * result type. Keep the paging rules of both handlers in step.
     */
    private int GetUnreadOldCommentsAsync(String itemTimestamp)
    {
        return StoryController.getInstance().doGetUnreadOldCommentsAsync(new ITaskHandler()
        {
            @Override
            public void handlerTask(int reqId, int result, int error, Object data)
            {
                switch (reqId)
                {
                    case StoryController.MSG_STORY_GET_UNREAD_OLD_COMMENTS_SUCCESS :
                    {
                        Object[] objects = (Object[])data;
                        int refreshid = (Integer) objects[0];
                        ActivityGetOldUnreadCommentsRequest.StoryGetUnreadOldCommentsRequestResult storyGetUnreadCommentsRequestResult = (ActivityGetOldUnreadCommentsRequest.StoryGetUnreadOldCommentsRequestResult) objects[1];
                        if (null == itemTimestamp)
                        {
                            mStoryCommentObjectArrayList.clear();
                        }
                        mStoryCommentObjectArrayList.addAll(storyGetUnreadCommentsRequestResult.mStoryCommentObjectArrayList);
                        notifyDataSetChanged();
                        mItemTimestamp = storyGetUnreadCommentsRequestResult.mNewItemTimestamp;
                        mHasMore = (storyGetUnreadCommentsRequestResult.mStoryCommentObjectArrayList.size() >= 20);
                        mIsRequesting = false;
                        if (null != mOnStoryFriendsCommentsAdapterListener)
                        {
                            mOnStoryFriendsCommentsAdapterListener.notifyRequestCompleted(true);
                            mOnStoryFriendsCommentsAdapterListener.refreshDataCallback(refreshid, true);
                        }
                    }
                    break;
                    case StoryController.MSG_STORY_GET_UNREAD_OLD_COMMENTS_FAILED :
                    {
                        Object[] objects = (Object[])data;
                        int refreshid = (Integer) objects[0];
                        notifyDataSetChanged();
                        mIsRequesting = false;
                        if (null != mOnStoryFriendsCommentsAdapterListener)
                        {
                            mOnStoryFriendsCommentsAdapterListener.notifyRequestCompleted(false);
                            mOnStoryFriendsCommentsAdapterListener.refreshDataCallback(refreshid, false);
                        }

                    }
                    break;
                }
            }
        }, itemTimestamp);
    }

	private class ViewHolder
	{
		ImageView commentUserAvatar;
		TextView commentTimeTextview;
		TextView commentUserName;
		TextView commentContent;
		ImageView likeIcon;
		TextView storyContent;
		ImageView storyPicture;
	}

	/**
	 * Empties the rows without notifying the view. mItemTimestamp and mHasMore keep their values.
	 */
	@Override
	public void clear()
	{
		mStoryCommentObjectArrayList.clear();
	}

	/**
	 * Swaps the updated story into the first comment whose story matches by isSameDataWith, then
	 * stops. Later comments on the same story keep the old object, and the view is not notified.
	 */
	public void replaceStoryObject(StoryObject storyObject)
	{
		for(StoryCommentObject scao : mStoryCommentObjectArrayList)
		{
			if(scao.mStoryObject.isSameDataWith(storyObject))
			{
				scao.mStoryObject = storyObject;
				break;
			}
		}
	}
}
