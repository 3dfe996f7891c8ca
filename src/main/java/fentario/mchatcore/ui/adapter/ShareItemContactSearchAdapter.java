/*
 * Contact list with search for sharing. Each MoContact is wrapped in a node that holds
 * name-highlight offsets. The filter listener keeps contacts whose name contains the key, ignoring
 * case, and records the match span. getView draws the same contact-select row as the plain share
 * list, with that span highlighted in the name.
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
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapter;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapterNode;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.Util;

public class ShareItemContactSearchAdapter extends BaseFilterAdapter<MoContact> {

	private class FilterAdapterNode extends BaseFilterAdapterNode<MoContact>{
		/**
		 * -1 means no match. onFilter sets the start on every pass but sets the end only when
		 * there is a match.
		 */
		int mNameHighlightStart = -1;
		int mNameHighlightEnd = -1;

		public FilterAdapterNode(MoContact obj) {
			super(obj);
		}
	}
	@Override
	protected BaseFilterAdapterNode<MoContact> createFilterNode(MoContact obj) {
		return new FilterAdapterNode(obj);
	}

	public ShareItemContactSearchAdapter(Context context) {
		super(context, new OnFilterListener<MoContact>(){

			@Override
			public boolean onFilter(BaseFilterAdapterNode<MoContact> node, String keyStr) {
				FilterAdapterNode mNode = (FilterAdapterNode)node;
				// Example: name "Alice" with key "LI" gives start 1 and end 3. Lower-casing both
				// sides makes the match case-insensitive.
				mNode.mNameHighlightStart = mNode.getContent().getName().toLowerCase().indexOf(keyStr.toLowerCase());
				if(mNode.mNameHighlightStart >= 0){
					mNode.mNameHighlightEnd = mNode.mNameHighlightStart+keyStr.length();
				}
				return mNode.mNameHighlightStart >= 0;
			}

		});
	}

	class ViewHolder {
		TextView mName;
		ImageView mImage;
		TextView mStatus;
		ImageView mVipIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The cast relies on createFilterNode, which builds every node as this adapter's
		// FilterAdapterNode.
		FilterAdapterNode mNode = (FilterAdapterNode) getItem(position);
		MoContact item = mNode.getContent();
		// A null contact returns convertView unchanged.
		if (item == null) {
			return convertView;
		}

		ViewHolder vh;
		// A non-null convertView is assumed to hold this adapter's ViewHolder in its tag.
		if (convertView == null) {
			if (Configs.IsRTL()) {
                convertView = CoreApp.Inflate(mContext, R.layout.item_contact_select_rtl);
            } else {
                convertView = CoreApp.Inflate(mContext, R.layout.item_contact_select);
            }
			vh = new ViewHolder();
			vh.mName = (TextView) convertView.findViewById(R.id.contactNameTextView);
			vh.mImage = (ImageView) convertView.findViewById(R.id.dj_avatar);
			vh.mVipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
			vh.mStatus = (TextView) convertView.findViewById(R.id.contactStatusTextView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.mName.setText(item.getName());
		EmotionUtil.ReplaceEmotion(vh.mName);
		// The highlight is applied after emotion replacement, using offsets computed on the
		// lower-cased plain name.
		EmotionUtil.setHighLight(vh.mName,mNode.mNameHighlightStart,mNode.mNameHighlightEnd);

		// An empty URL or one ending in "unknown.png" shows the default picture; otherwise the URL
		// loads with that picture as placeholder.
		if (Util.isNullOrEmpty(item.getAvatarUrl()) || item.getAvatarUrl().endsWith("unknown.png")) {
			ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, vh.mImage, null, Bitmap.Config.ARGB_8888);
		} else {
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, item.getAvatarUrl(), vh.mImage, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
		}

		// The badge shows only for E_DEFAULT_MEMBERSHIP and is reset on every bind.
		vh.mVipIcon.setVisibility((item.getMonetPeer().getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP) ? View.VISIBLE : View.GONE);

		String status = item.getMonetPeer().getTagLine();
		// The status line is hidden for an empty tag line and shown with emotion replacement
		// otherwise.
		if (Util.isNullOrEmpty(status)) {
			vh.mStatus.setVisibility(View.GONE);
		} else {
			vh.mStatus.setText(status);
			EmotionUtil.ReplaceEmotion(vh.mStatus);
			vh.mStatus.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
