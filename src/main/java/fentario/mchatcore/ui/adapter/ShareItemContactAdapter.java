/*
 * Draws contact rows for a pinyin-grouped share list. For a new row, getSubView inflates the RTL
 * or LTR contact-select layout and caches its views in a ViewHolder stored on the tag. On every
 * call it sets the name, VIP badge, tag line and avatar from the MoContact. The name and tag line
 * text pass through EmotionUtil.ReplaceEmotion after being set.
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

public class ShareItemContactAdapter extends BasePinyinAdapter<MoContact> {
    
    public ShareItemContactAdapter(Context context) {
        super(context);
    }
    
    class ViewHolder {
        TextView mName;
        ImageView mImage;
        TextView mStatus;
        ImageView mVipIcon;
    }
    
    @Override
    protected View getSubView(int position, View convertView, ViewGroup parent, MoContact item) {
        
        // A null item returns the recycled view as it is.
        if (item == null) {
            return convertView;
        }
        
        View mView = convertView;
        final ViewHolder vh;
        
        // Any non-null convertView is taken to carry this adapter's ViewHolder, so recycled views
        // must come from this adapter.
        if (convertView == null) {
            if (Configs.IsRTL()) {
                mView = CoreApp.Inflate(mContext, R.layout.item_contact_select_rtl);
            } else {
                mView = CoreApp.Inflate(mContext, R.layout.item_contact_select);
            }
            
            vh = new ViewHolder();
            vh.mName = (TextView) mView.findViewById(R.id.contactNameTextView);
            vh.mImage = (ImageView) mView.findViewById(R.id.dj_avatar);
            vh.mVipIcon = (ImageView) mView.findViewById(R.id.vip_icon);
            vh.mStatus = (TextView) mView.findViewById(R.id.contactStatusTextView);
            mView.setTag(vh);
        } else {
            vh = (ViewHolder) mView.getTag();
        }
        
        vh.mName.setText(item.getName());
        EmotionUtil.ReplaceEmotion(vh.mName);
        
        // The badge is visible only for E_DEFAULT_MEMBERSHIP; both outcomes are set, so recycled
        // rows are reset.
        vh.mVipIcon.setVisibility((item.getMonetPeer().getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP) ? View.VISIBLE : View.GONE);
        
        String status = item.getMonetPeer().getTagLine();
        // An empty or null tag line hides the status view; otherwise the text is set before
        // emotion replacement.
        if (Util.isNullOrEmpty(status)) {
            vh.mStatus.setVisibility(View.GONE);
        } else {
            vh.mStatus.setText(status);
            EmotionUtil.ReplaceEmotion(vh.mStatus);
            vh.mStatus.setVisibility(View.VISIBLE);
        }
        
        // An empty URL, or one ending in "unknown.png", shows the bundled default picture through
        // the image loader. Any other URL is loaded from the network with that picture as
        // placeholder. Both paths decode as ARGB_8888.
        if (Util.isNullOrEmpty(item.getAvatarUrl()) || item.getAvatarUrl().endsWith("unknown.png")) {
			ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, vh.mImage, null, Bitmap.Config.ARGB_8888);
		} else {
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, item.getAvatarUrl(), vh.mImage, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
		}
        
        return mView;
    }
}
