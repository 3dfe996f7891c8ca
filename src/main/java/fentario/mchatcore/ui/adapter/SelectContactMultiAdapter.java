/*
 * Multi-select contact list built on BasePinyinSelectorAdapter. The base class calls getSubView to
 * draw each contact row, and deSelectItemByMonetId maps a monet id back to a position so that
 * OnItemSelect can clear that row's selection. Each row shows the contact's name, tagline and
 * avatar.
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
import fentario.mchatcore.ui.adapter.base.BasePinyinSelectorAdapter;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.Util;

public class SelectContactMultiAdapter extends BasePinyinSelectorAdapter<MoContact> {

    public SelectContactMultiAdapter(Context context) {
        super(context);
    }

    /**
     * Deselects the first contact with the given monet id.
     *
     * @param monetId monetID
     */
    public void deSelectItemByMonetId(int monetId) {
        // Scans every position in order and skips null items. Only the first contact whose id
        // equals monetId is deselected, even if later rows carry the same id; if none matches,
        // nothing changes.
        for (int i = 0; i < getCount(); i++) {
            MoContact contact = getItemData(i);
            if (contact == null) {
                continue;
            }
            if ((contact.getMonetId() == monetId)) {
                OnItemSelect(i, false);
                break;
            }
        }
    }

    @Override
    public View getSubView(int position, View view, ViewGroup viewgroup, MoContact data) {
        HoldView holdView = null;
        // A recycled view is reused only if its tag is a HoldView. With no view, or a view
        // carrying some other tag, a fresh row is inflated, so a foreign tag is never cast.
        if (view != null && (view.getTag() instanceof HoldView)) {
            holdView = (HoldView) view.getTag();
        }
        if (holdView == null) {
            if (Configs.IsRTL()) {
                view = CoreApp.Inflate(mContext, R.layout.item_select_multi_contact_rtl);
            } else {
                view = CoreApp.Inflate(mContext, R.layout.item_select_multi_contact);
            }

            holdView = new HoldView();
            holdView.nameTextView = (TextView) view.findViewById(R.id.name_textview);
            holdView.tagLineTagView = (TextView) view.findViewById(R.id.tagline_textview);
            holdView.portraitImageView = (ImageView) view.findViewById(R.id.portrait_imageview);
            view.setTag(holdView);
        }
        // EmotionUtil.ReplaceEmotion takes the view rather than a string, so it must run after
        // setText to act on the text just set.
        holdView.nameTextView.setText(data.getName());
        EmotionUtil.ReplaceEmotion(holdView.nameTextView);
        holdView.tagLineTagView.setText(data.getTagLine());
        EmotionUtil.ReplaceEmotion(holdView.tagLineTagView);

        // An empty avatar URL and a URL ending in unknown.png both show the default profile
        // picture; any other URL is loaded from the network with that picture as the placeholder.
        if (Util.isNullOrEmpty(data.getAvatarUrl())
                || data.getAvatarUrl().endsWith("unknown.png")) {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, holdView.portraitImageView, null, Bitmap.Config.ARGB_8888);
        } else {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, data.getAvatarUrl(), holdView.portraitImageView, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
        }
        return view;
    }

    class HoldView {
        TextView nameTextView;
        TextView tagLineTagView;
        ImageView portraitImageView;
    }
}
