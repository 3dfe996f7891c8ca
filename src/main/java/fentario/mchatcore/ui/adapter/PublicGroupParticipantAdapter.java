/*
 * Feeds group members to a list view, pinning one group owner at the top and ordering the other
 * members with PublicGroupContactComparator. Each row shows the member's name, avatar, a VIP icon,
 * an owner label and a divider whose inset depends on whether the row is last. Rows are bound
 * through a cached view holder, and a blocked member's row shows the default avatar.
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
import java.util.Collections;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.TMonetMemberShip;
import fentario.mchatcore.model.publicgroup.MoPublicGroupContact;
import fentario.mchatcore.model.publicgroup.TRoleInGroup;
import fentario.mchatcore.ui.UIUtil;
import fentario.mchatcore.ui.adapter.base.PublicGroupContactComparator;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class PublicGroupParticipantAdapter extends BaseAdapter implements IClearable
{
	private final String TAG = "PublicGroupParticipantAdapter";
	private ArrayList<MoPublicGroupContact> mGroupContactObjectArray = new ArrayList<MoPublicGroupContact>();

	private Context mContext = null;
	
	public PublicGroupParticipantAdapter(Context context){
		this.mContext = context;
	}

	/**
	 * New members are appended, then the whole list is reordered. The first owner found anywhere
	 * in the combined list is taken out, the rest are sorted, and that owner is put back at index
	 * 0. Only one owner is pinned, and any further owners are sorted with everyone else. On a
	 * second call the same owner is found again and re-pinned.
	 */
	public void addAll(ArrayList<MoPublicGroupContact> publicGroupContactsArray)
	{
		mGroupContactObjectArray.addAll(publicGroupContactsArray);
		MoPublicGroupContact moPublicGroupContact = null;
		for(MoPublicGroupContact member : mGroupContactObjectArray){
			// Breaking right after remove stops the for-each iterator from advancing over the
			// changed list, which would throw ConcurrentModificationException.
			if(member.getRoleInGroup() == TRoleInGroup.E_ROLE_OWNER){
				mGroupContactObjectArray.remove(member);
				moPublicGroupContact = member;
				break;
			}
		}		
		PublicGroupContactComparator comp = new PublicGroupContactComparator();
		Collections.sort(mGroupContactObjectArray, comp);
		// the group owner always stays on top
		if (moPublicGroupContact != null)
		mGroupContactObjectArray.add(0, moPublicGroupContact);
		
	}

	public ArrayList<MoPublicGroupContact> getData()
	{
		return mGroupContactObjectArray;
	}

	@Override
	public int getCount()
	{
		return mGroupContactObjectArray.size();
	}

	@Override
	public MoPublicGroupContact getItem(int position)
	{
		return mGroupContactObjectArray.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public void clear()
	{
		mGroupContactObjectArray.clear();
	}

	private class ViewHolder
	{
		private ImageView mParticipantIconImageView;
		private TextView mGroupOwnerTextView;
		private TextView mParticipantNameTextView;
		private ImageView mVipIcon;
	}


	@Override
	public View getView(int position, View viewConvertView, ViewGroup parent) {
		
		// The holder is created with the inflated view and kept as its tag, and recycled rows read
		// it back instead of looking up their children again.
		ViewHolder viewHolder;
		if (viewConvertView == null){			
			viewConvertView = CoreApp.Inflate(mContext, 
					Configs.IsRTL() ? R.layout.item_public_group_participant_list_rtl : R.layout.item_public_group_participant_list);
			viewHolder = new ViewHolder();
			viewHolder.mParticipantIconImageView = (ImageView) viewConvertView.findViewById(R.id.dj_avatar);
			viewHolder.mVipIcon = (ImageView)viewConvertView.findViewById(R.id.vip_icon);
			viewHolder.mGroupOwnerTextView = (TextView) viewConvertView.findViewById(R.id.group_owner);
			viewHolder.mParticipantNameTextView = (TextView) viewConvertView.findViewById(R.id.participant_name);

			viewConvertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) viewConvertView.getTag();
		}		
				
		final MoPublicGroupContact publicGroupContactObject = this.getItem(position);
		// A row whose contact or peer is missing is returned without binding.
		if (publicGroupContactObject == null || publicGroupContactObject.getMonetPeer() == null)
			return viewConvertView;
		final MonetPeer2 publicGroupMonetPeer = publicGroupContactObject.getMonetPeer();
		UIUtil.setTextViewWithNameAndGender(viewHolder.mParticipantNameTextView, publicGroupMonetPeer);
		String avatarUrl = publicGroupMonetPeer.getAvatarUrl();
		
		// An empty URL, a URL ending in "unknown.png" or a blocked member gets the default
		// picture. The pending load is cancelled first so that a request made for a recycled view
		// cannot replace the default later.
		if(Util.isNullOrEmpty(avatarUrl)||avatarUrl.endsWith("unknown.png") || BlockManager.getIns().isBlocked(publicGroupMonetPeer.getMonetId())){
			ImageLoaderProxy.getInstance().cancelImageLoad(viewHolder.mParticipantIconImageView);			
			viewHolder.mParticipantIconImageView.setImageResource(R.drawable.dj_default_profile_picture);
		}else {
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, avatarUrl,
					viewHolder.mParticipantIconImageView, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
		}
		if (publicGroupMonetPeer.getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP) {
			viewHolder.mVipIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mVipIcon.setVisibility(View.GONE);
		} 
		// The owner label is translated on each bind and hidden for every other role.
		if (publicGroupContactObject.getRoleInGroup() == TRoleInGroup.E_ROLE_OWNER) {
			viewHolder.mGroupOwnerTextView.setVisibility(View.VISIBLE);
			viewHolder.mGroupOwnerTextView.setText(TSLProxy.trans("Group Owner"));
		} else {
			viewHolder.mGroupOwnerTextView.setVisibility(View.GONE);
		}
		if (Util.isNullOrEmpty(avatarUrl)||avatarUrl.endsWith("unknown.png") || BlockManager.getIns().isBlocked(publicGroupMonetPeer.getMonetId())) {
			ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, viewHolder.mParticipantIconImageView);
		} else {
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, publicGroupContactObject.getMonetPeer().getAvatarUrl(),
					viewHolder.mParticipantIconImageView, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
		}
		// The last row's divider runs the full width, and other rows inset it by 10dp on each
		// side, rounded: at density 1.5, 15 + 0.5 = 15.5 is truncated to 15px.
		if (position == this.getCount() - 1) {
			viewConvertView.findViewById(R.id.divider).setPadding(0, 0, 0, 0);
		} else {
			int padding  = (int) (10 * Configs.GetScreenDensity() + 0.5F);
			viewConvertView.findViewById(R.id.divider).setPadding(padding, 0, padding, 0);
		}
		return viewConvertView;
	}

}
