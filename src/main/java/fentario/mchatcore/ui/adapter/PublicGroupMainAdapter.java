/*
 * Backs a list view of public groups, holding each group both in an ordered list that sets row
 * order and in a sparse map keyed by group id for lookup. addAll inserts or replaces groups,
 * update merges fresh data into groups already held, and getView binds one group per row through a
 * cached view holder. A tap on a row's Join button passes that row's group to the callback
 * supplied to the constructor.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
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
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class PublicGroupMainAdapter extends BaseAdapter implements IClearable
{
	private final String TAG = "PublicGroupMainAdapter";
	/**
	 * Both containers hold the same group objects, and addAll keeps them in step. The map gives
	 * lookup by id, while the list gives the order that getView reads by position.
	 */
	private SparseArray<MoPublicGroup> mPublicGroupMap = new SparseArray<MoPublicGroup>();
	private ArrayList<MoPublicGroup> mPublicGroupObjectArray = new ArrayList<MoPublicGroup>();

	private Context mContext = null;
	private IAdapterCallbackFun mCallbackFun = null;

	
	/**
	 * Number of gallery image slots; getView fills indices 0 to 2 of mGalleryPictures from three
	 * layout ids.
	 */
	private static final int GALLERY_SIZE = 3;
	
	/**
	 * Receives Join taps, with the group shown on the tapped row.
	 */
	public interface IAdapterCallbackFun{
		void doJoinGroup(MoPublicGroup data);
	}
	
	public PublicGroupMainAdapter(Context context,IAdapterCallbackFun i_callback){
		this.mContext = context;
		this.mCallbackFun = i_callback;
	}

	/**
	 * A group whose id is already held is removed from both containers and the new object is
	 * appended, so a re-added group moves to the end. For example, with [A(1), B(2)] held, adding
	 * A'(1) gives [B, A']. Null entries are skipped. This method does not notify the list view
	 * itself.
	 */
	public void addAll(ArrayList<MoPublicGroup> publicGroupsArray)
	{		
		for (final MoPublicGroup group : publicGroupsArray)
		{
			if (group == null)
				continue;
			
			MoPublicGroup existedPublicGroupObject = mPublicGroupMap.get(group.getGroupId());
			if (existedPublicGroupObject != null)
			{
				mPublicGroupMap.remove(group.getGroupId());
				mPublicGroupObjectArray.remove(existedPublicGroupObject);
			}
			
			mPublicGroupMap.put(group.getGroupId(), group);
			mPublicGroupObjectArray.add(group);
		}

	}
	
	/**
	 * Matches incoming groups by id and copies each into the object already held; the map and the
	 * list share that object, so both see the change. Incoming groups with no match are ignored.
	 * Returns true if at least one group matched. Each incoming group scans the whole list.
	 */
	public boolean update(ArrayList<MoPublicGroup> publicGroupsArray)
	{
		boolean changed = false; 
		for (final MoPublicGroup group : publicGroupsArray)
		{
			for (final MoPublicGroup objectInArray : mPublicGroupObjectArray)
			{
				if (objectInArray.getGroupId() != group.getGroupId())
					continue;

				objectInArray.copyFrom(group);
				changed = true; 
				break;
			}
		}		
		return changed;

	}

	@Override
	public void clear()
	{
		mPublicGroupObjectArray.clear();
		mPublicGroupMap.clear();
	}

	public MoPublicGroup getMoPublicGroup(int i_groupId)
	{
		return mPublicGroupMap.get(i_groupId);
	}

	/**
	 * Returns the live internal list, not a copy; changes made through it bypass the id map.
	 */
	public ArrayList<MoPublicGroup> getData()
	{
		return mPublicGroupObjectArray;
	}

	@Override
	public int getCount()
	{
		return mPublicGroupObjectArray.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mPublicGroupObjectArray.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Replaces every "__" with "80", so "icon__.png" becomes "icon80.png". Input that
	 * Util.isNullOrEmpty rejects yields an empty string.
	 */
	public String getSmallSquareUrl(String defaultUrl)
	{
		if (Util.isNullOrEmpty(defaultUrl))
			return "";

		String targetSize = "80";
		return defaultUrl.replace("__", targetSize);
	}

	private class ViewHolder
	{
		private ImageView mGroupIconImageView;
		private TextView mJoinTextView;
		private TextView mJoinedTextView;
		private TextView mGroupNameTextView;
		private TextView mGroupSizeTextView;
		private TextView mGroupTopicTextView;
		private TextView mGroupDescriptionTextView;
		private View mGallery;
		private ImageView[] mGalleryPictures = new ImageView[GALLERY_SIZE];
	}

	@Override
	public View getView(int position, View viewConvertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (viewConvertView == null){			
			// The layout is chosen by text direction only when a row is first inflated; recycled
			// rows keep the layout they were built with.
			viewConvertView = CoreApp.Inflate(mContext, 
					Configs.IsRTL() ? R.layout.item_public_group_main_list_rtl : R.layout.item_public_group_main_list);
			viewHolder = new ViewHolder();
			viewHolder.mGroupIconImageView = ((ImageView) viewConvertView.findViewById(R.id.group_icon));
			viewHolder.mJoinTextView = (TextView) viewConvertView.findViewById(R.id.join_button);
			viewHolder.mJoinedTextView = (TextView) viewConvertView.findViewById(R.id.joined_button);
			viewHolder.mGroupNameTextView = (TextView) viewConvertView.findViewById(R.id.group_name);
			viewHolder.mGroupSizeTextView = (TextView) viewConvertView.findViewById(R.id.group_size_text);
			viewHolder.mGroupTopicTextView = (TextView) viewConvertView.findViewById(R.id.group_topic);
			viewHolder.mGroupDescriptionTextView = (TextView) viewConvertView.findViewById(R.id.group_description);
			viewHolder.mGallery = viewConvertView.findViewById(R.id.list_item_gallery);
			viewHolder.mGalleryPictures[0] = (ImageView) viewConvertView.findViewById(R.id.gallery_icon1);
			viewHolder.mGalleryPictures[1] = (ImageView) viewConvertView.findViewById(R.id.gallery_icon2);
			viewHolder.mGalleryPictures[2] = (ImageView) viewConvertView.findViewById(R.id.gallery_icon3);

			// The stored holder is read back in the else branch for recycled rows, so the views
			// are not looked up again on each bind.
			viewConvertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) viewConvertView.getTag();
		}		
		
		final MoPublicGroup publicGroupObject = (MoPublicGroup) this.getItem(position);
		if (publicGroupObject == null)
			return viewConvertView;
		
		// The buttons are made non-focusable because focusable children inside a ListView row
		// would stop the row from receiving item clicks.
		viewHolder.mJoinTextView.setFocusable(false);
		viewHolder.mJoinTextView.setText(TSLProxy.trans("Join"));
		viewHolder.mJoinedTextView.setFocusable(false);
		viewHolder.mJoinedTextView.setText(TSLProxy.trans("Joined"));
		
		// A new listener is set on every bind so that it captures this row's group rather than the
		// group a recycled view showed before.
		viewHolder.mJoinTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (mCallbackFun != null)
                    mCallbackFun.doJoinGroup(publicGroupObject);
			}});	
		// The empty listener makes the Joined label clickable, so taps on it are consumed and do
		// nothing.
		viewHolder.mJoinedTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}});		
		
		// A non-member sees Join, while admin, owner and plain member all see Joined.
		switch (publicGroupObject.getMyRoleInThisGroup()) {
		case E_NOT_IN_GROUP: {
			viewHolder.mJoinTextView.setVisibility(View.VISIBLE);
			viewHolder.mJoinedTextView.setVisibility(View.GONE);
			break;
		}
		case E_ROLE_ADMIN:
		case E_ROLE_OWNER:
		case E_ROLE_NORMAL_MEMBER: {
			viewHolder.mJoinTextView.setVisibility(View.GONE);
			viewHolder.mJoinedTextView.setVisibility(View.VISIBLE);
			break;
		}

		}
		viewHolder.mGroupNameTextView.setText(publicGroupObject.getName());
		// Shows current over maximum members, e.g. 12 of 50 gives "12/50".
		String numText = "" + publicGroupObject.getCurrentMemberNum() + "/" + publicGroupObject.getMaxMemberNumber();
		viewHolder.mGroupSizeTextView.setText(numText);
		// The topic is cleared when absent so a recycled row does not keep the previous group's
		// topic. The name is taken in the variant for the current text direction.
		if (publicGroupObject.getMoPublicGroupTopic() != null) {
			viewHolder.mGroupTopicTextView.setText(publicGroupObject.getMoPublicGroupTopic().getName(Configs.IsRTL()));
		} else {
			viewHolder.mGroupTopicTextView.setText("");
		}
		viewHolder.mGroupDescriptionTextView.setText(publicGroupObject.getDesc());
		// Called after setText, since it receives only the text view and so works on the
		// description just set.
		EmotionUtil.ReplaceEmotion(viewHolder.mGroupDescriptionTextView);
		// Groups without an icon URL get the bundled default image. Otherwise the icon loads from
		// the network, with the same drawable as placeholder.
		if (Util.isNullOrEmpty(publicGroupObject.getIcon())) {
			ImageLoaderProxy.getInstance().displayDrawable(R.drawable.ic_default_profile_publicgroup, viewHolder.mGroupIconImageView);
		} else {
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, publicGroupObject.getIcon(),
					viewHolder.mGroupIconImageView, R.drawable.ic_default_profile_publicgroup, null, Bitmap.Config.ARGB_8888);
		}
		
		return viewConvertView;
	}
	
	private void setGalleryData(ViewHolder viewHolder, MoPublicGroup info)
	{
	}
}
