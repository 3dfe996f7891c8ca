/*
 * Supplies topic entries to a list view. Topics are appended through addAll and kept in the order
 * received. Each row shows the topic's icon and its name for the current text direction through a
 * cached view holder, and row padding depends on whether the row is first, last or in between.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.publicgroup.MoPublicGroupTopic;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

public class PublicGroupMainListTopicAdapter extends BaseAdapter implements IClearable
{
	private final String TAG = "PublicGroupMainListTopicAdapter";
	private ArrayList<MoPublicGroupTopic> mTopicObjectArray = new ArrayList<MoPublicGroupTopic>();

	private Context mContext = null;
	
	public PublicGroupMainListTopicAdapter(Context context){
		this.mContext = context;
	}

	/**
	 * Appends the given topics after those already held, with no duplicate check.
	 */
	public void addAll(ArrayList<MoPublicGroupTopic> originalArray)
	{
		mTopicObjectArray.addAll(originalArray);
	}

	/**
	 * Returns the live internal list rather than a copy.
	 */
	public ArrayList<MoPublicGroupTopic> getData()
	{
		return mTopicObjectArray;
	}

	@Override
	public int getCount()
	{
		return mTopicObjectArray.size();
	}

	@Override
	public MoPublicGroupTopic getItem(int position)
	{
		return mTopicObjectArray.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public void clear()
	{
		mTopicObjectArray.clear();
	}

	private class ViewHolder
	{
		ImageView topicImage;
		TextView topicName;
		View listItem;
	}

	@Override
	public View getView(int position, View viewConvertView, ViewGroup parent) {
		
		// The holder is built once per inflated view and stored as its tag, so recycled rows skip
		// the findViewById lookups.
		ViewHolder viewHolder;
		if (viewConvertView == null){			
			viewConvertView = CoreApp.Inflate(mContext, R.layout.item_public_group_main_list_topic_list);
			viewHolder = new ViewHolder();
			viewHolder.listItem = viewConvertView.findViewById(R.id.list_item);
			viewHolder.topicImage = ((ImageView) viewConvertView.findViewById(R.id.topic_image));
			viewHolder.topicName = (TextView) viewConvertView.findViewById(R.id.topic_name);

			viewConvertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) viewConvertView.getTag();
		}		
				
		final MoPublicGroupTopic topicObject = this.getItem(position);
		if (topicObject == null)
			return viewConvertView;
		
		// Resets the image to full opacity (255 of 255) on every bind so that a reused row never
		// keeps another alpha.
		viewHolder.topicImage.setAlpha(255);
		if (Util.isNullOrEmpty(topicObject.getIcon())) {
			ImageLoaderProxy.getInstance().displayDrawable(R.drawable.ic_default_profile_publicgroup, viewHolder.topicImage);
		} else {
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, topicObject.getIcon(),
					viewHolder.topicImage, R.drawable.ic_default_profile_publicgroup, null, Bitmap.Config.ARGB_8888);
		}
		viewHolder.topicName.setText(topicObject.getName(Configs.IsRTL()));
		
		// Outer edges get 24dp and inner edges 15dp, multiplied by screen density and truncated to
		// int. At density 2.0 the first row gets 48px left and 30px right. With a single topic the
		// first branch wins, giving 24dp left and 15dp right.
		if (position == 0) {
			viewHolder.listItem.setPadding((int) (24 * Configs.GetScreenDensity()), 0, (int) (15 * Configs.GetScreenDensity()), 0);
		} else if (position == this.getCount() - 1) {
			viewHolder.listItem.setPadding((int) (15 * Configs.GetScreenDensity()), 0, (int) (24 * Configs.GetScreenDensity()), 0);
		} else {
			viewHolder.listItem.setPadding((int) (15 * Configs.GetScreenDensity()), 0, (int) (15 * Configs.GetScreenDensity()), 0);
		}
		MoLog.i(TAG, "get view");
		return viewConvertView;
	}

}
