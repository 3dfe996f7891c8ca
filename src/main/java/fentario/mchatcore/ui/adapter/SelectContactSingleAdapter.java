/*
 * Shows one row per contact in a pinyin-grouped list used to pick a single contact. The base
 * adapter hands each MoContact to getSubView. getSubView reuses a recycled row when its tag is
 * this adapter's ViewHolder, and otherwise inflates the RTL or LTR layout. It then fills in the
 * name, VIP badge, avatar and tag line. Both text fields go through EmotionUtil.ReplaceEmotion
 * after their text is set.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.contact.TMonetMemberShip;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapter;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.Util;

public class SelectContactSingleAdapter extends BasePinyinAdapter<MoContact> {
	
	public SelectContactSingleAdapter(Context context) {
		super(context);
	}

	class ViewHolder {
		TextView mName;
		ImageView mAvatar;
		TextView mStatus;
		ImageView mVipIcon;
	}
	
	@Override
	public View getSubView(int position, View convertView, ViewGroup parent, MoContact item) {
		// A null item returns convertView unchanged, which may itself be null.
		if (item == null) {
			return convertView;
		}

		ViewHolder vh = null;
		View v = convertView;
		// Only a view tagged with this adapter's ViewHolder is reused; any other recycled view is
		// replaced by a freshly inflated one.
		if ((convertView != null) && (convertView.getTag() instanceof ViewHolder)) {
			vh = (ViewHolder)convertView.getTag();
		}
		if (vh == null) {
			v = CoreApp.Inflate(mContext, (Configs.IsRTL())? R.layout.item_contact_select_rtl:R.layout.item_contact_select);
			vh = new ViewHolder();
			vh.mVipIcon = (ImageView)v.findViewById(R.id.vip_icon);
			vh.mName = (TextView) v.findViewById(R.id.contactNameTextView);
			vh.mAvatar = (ImageView)v.findViewById(R.id.dj_avatar);
			vh.mStatus = (TextView) v.findViewById(R.id.contactStatusTextView);
			v.setTag(vh);
		}
		vh.mName.setText(item.getName());
		EmotionUtil.ReplaceEmotion(vh.mName);
		// The badge is shown when the mark equals E_DEFAULT_MEMBERSHIP and hidden for every other
		// mark; both branches set visibility, so a recycled row never keeps the previous contact's
		// badge.
		if (item.getMonetPeer().getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP) {
			vh.mVipIcon.setVisibility(View.VISIBLE);
		}else{
			vh.mVipIcon.setVisibility(View.GONE);
		}

		String url = item.getAvatarUrl();
		// An empty URL, or one ending in "unknown.png", cancels any pending load on this recycled
		// ImageView and then sets the default picture directly; every other URL is loaded from the
		// network with that picture as placeholder.
		if (!Util.isNullOrEmpty(url) && !url.endsWith("unknown.png")) {
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, url, vh.mAvatar, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
		} else {
			ImageLoaderProxy.getInstance().cancelImageLoad(vh.mAvatar);
			vh.mAvatar.setImageResource(R.drawable.dj_default_profile_picture);
		}

		String tagLine = item.getMonetPeer().getTagLine();
		// An empty tag line hides the status view; otherwise the text is set first so emotion
		// replacement works on the new text.
		if (Util.isNullOrEmpty(tagLine)) {
			vh.mStatus.setVisibility(View.GONE);
		} else {
			vh.mStatus.setText(tagLine);
			EmotionUtil.ReplaceEmotion(vh.mStatus);
			vh.mStatus.setVisibility(View.VISIBLE);
		}
		return v;
	}
}
