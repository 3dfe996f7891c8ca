/*
 * List adapter for nearby peers. setData turns MonetPeerBuild items into MonetPeer2 entries and
 * appends them. getView shows each peer's name, VIP icon, tagline with emotions, distance and
 * avatar. Rows are inflated from an RTL or LTR layout and reused through a ViewHoder stored as the
 * view tag.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetMemberShip;
import fentario.mchatcore.ui.UIUtil;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.Util;

public class NearbyAdapter extends BaseAdapter{
	private List<MonetPeer2> mMonetPeers;
	private Context mContext;
	/**
	 * Formats kilometre distances with one decimal, so 12.34 becomes 12.3.
	 */
	DecimalFormat  mDistanceFormat = new DecimalFormat("##0.0");
	
	public NearbyAdapter(Context context){
		mContext = context;
		mMonetPeers = new ArrayList<MonetPeer2>();
	}
	
	/**
	 * Appends to the current list rather than replacing it, so call clear first to reload. A null
	 * list is ignored and sends no refresh.
	 */
	public void setData(List<MonetPeerBuild> aMonetPeerBuilds){
		if(aMonetPeerBuilds == null){
			return;
		}
		for(MonetPeerBuild item:aMonetPeerBuilds){
			mMonetPeers.add(item.getMonetPeer2());
		}
		notifyDataSetChanged();
	}
	
	public void clear(){
		mMonetPeers.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
	
		return mMonetPeers.size();
	}

	@Override
	public Object getItem(int arg0) {
	
		return mMonetPeers.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
	
		return 0;
	}
	class ViewHoder{
		ImageView mAvatar;
		TextView mNick;
		TextView mTagline;
		TextView mDistance;
		ImageView mVipIcon;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// The list is never null after construction; a null entry yields a null row view.
		if(mMonetPeers == null || mMonetPeers.get(position) == null){
			return null;
		}
		MonetPeer2 monetPeer = mMonetPeers.get(position);
		
		ViewHoder hoder = null;
		if(convertView == null){
			// The layout direction is chosen only when a row is inflated; a reused row keeps the
			// layout it was built with.
			if(Configs.IsRTL()){
				convertView = CoreApp.Inflate(mContext,R.layout.item_nearby_rtl);
			}else{
				convertView = CoreApp.Inflate(mContext,R.layout.item_nearby);
			}
			hoder = new ViewHoder();
			hoder.mNick = (TextView)convertView.findViewById(R.id.li_nearby_nick_name);
			hoder.mTagline = (TextView)convertView.findViewById(R.id.li_nearby_tagline);
			hoder.mDistance = (TextView)convertView.findViewById(R.id.li_nearby_distance);
			hoder.mAvatar = (ImageView)convertView.findViewById(R.id.dj_avatar);
			hoder.mVipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
			convertView.setTag(hoder);
		}else{
			hoder = (ViewHoder)convertView.getTag();
		}
		
		UIUtil.setTextViewWithNameAndGender(hoder.mNick, monetPeer);
		// The icon shows only when the membership mark equals E_DEFAULT_MEMBERSHIP.
		hoder.mVipIcon.setVisibility(monetPeer.getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP ? View.VISIBLE : View.GONE);
		hoder.mTagline.setText(monetPeer.getTagLine());
		// Runs after setText so that emotion codes in the tagline just set are replaced.
		EmotionUtil.ReplaceEmotion(hoder.mTagline);
		String distanceStr = "";
		double distance = monetPeer.getDistance();
		// Values under 1000 are shown as they are with "m". Larger values are divided by 1000 and
		// formatted, so 1500 shows as 1.5km.
		if(distance <1000){
			distanceStr = monetPeer.getDistance()+"m";
		}else{
			distance = distance/1000.0;
			distanceStr = mDistanceFormat.format(distance)+"km";
		}
		hoder.mDistance.setText(distanceStr);
		// Empty avatar URLs, and ones ending in unknown.png, get the default profile picture
		// without a network load.
		if(Util.isNullOrEmpty(monetPeer.getAvatarUrl())||monetPeer.getAvatarUrl().endsWith("unknown.png")){
			ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, hoder.mAvatar, null, Bitmap.Config.ARGB_8888);
		}else {
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, monetPeer.getAvatarUrl(), hoder.mAvatar, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
		}
		
		return convertView;
	}

}
