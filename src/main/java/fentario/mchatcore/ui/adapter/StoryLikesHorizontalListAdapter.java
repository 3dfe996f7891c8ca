/*
 * Feeds a horizontal list of avatars, one per StoryCommentObject, drawing each from its avatar
 * URL. When the URL is empty or ends with "unknown.png", the default picture is shown instead.
 * Add, remove and clear change the list without notifying the view, so callers must refresh it
 * afterwards.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.util.Util;

class StoryLikesHorizontalListAdapter extends BaseAdapter implements IClearable
{
	private static final String TAG = "Story_StoryLikesHorizontalListAdapter";

	private List<StoryCommentObject> mStoryCommentObjectArrayList = new ArrayList<StoryCommentObject>();
	private Context mContext = null;


	public StoryLikesHorizontalListAdapter(Context context)
	{
		mContext = context;
	}

	public void Add(StoryCommentObject storyCommentObject)
	{
		mStoryCommentObjectArrayList.add(storyCommentObject);
	}

	public void Add(int index, StoryCommentObject storyCommentObject)
	{
		mStoryCommentObjectArrayList.add(index, storyCommentObject);
	}

	/**
	 * Throws IndexOutOfBoundsException when the index is outside the list.
	 */
	public void remove(int index)
	{
		mStoryCommentObjectArrayList.remove(index);
	}

	public void remove(StoryCommentObject storyCommentObject)
	{
		// Removes every entry with the same mUserId, not just the first. The scan runs backwards
		// so each removal shifts only indices already checked.
		for(int i = mStoryCommentObjectArrayList.size()-1; i >= 0; --i)
		{
			if(mStoryCommentObjectArrayList.get(i).mUserId == storyCommentObject.mUserId)
			{
				mStoryCommentObjectArrayList.remove(i);
			}
		}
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
	 * Inflates a row only when no recycled view is given and keeps its ViewHolder in the tag for
	 * reuse.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(null == convertView)
		{
			convertView = CoreApp.Inflate(mContext, R.layout.item_story_like_horizontal_list_item);
			holder = new ViewHolder();
			holder.activitiesAvatar = (ImageView) convertView.findViewById(R.id.activitiesAvatar);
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

	private void setViewHolderData(StoryCommentObject storyCommentObject, ViewHolder holder)
	{
		// Writes the avatar on every bind, so a recycled row never keeps the previous user's
		// picture.
		if(Util.isNullOrEmpty(storyCommentObject.mAvatar) || storyCommentObject.mAvatar.endsWith("unknown.png"))
		{
			ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, holder.activitiesAvatar, null, Bitmap.Config.ARGB_8888);
		}
		else
		{
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, storyCommentObject.mAvatar, holder.activitiesAvatar, R.drawable.dj_default_profile_picture,null, Bitmap.Config.ARGB_8888);
		}
	}

	@Override
	public void clear()
	{
		mStoryCommentObjectArrayList.clear();
	}

	private class ViewHolder
	{
		ImageView activitiesAvatar;
	}
}
