/*
 * Searchable contact list built on BaseFilterAdapter. The listener passed to the base class
 * decides, node by node, whether a contact's name contains the search text and records where the
 * match lies; getView then highlights that range. createFilterNode wraps each contact in a
 * FilterAdapterNode, the type that both the listener and getView cast back to.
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
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapter;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapterNode;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.Util;

public class SelectContactSearchAdapter extends BaseFilterAdapter<MoContact> {

    public SelectContactSearchAdapter(Context context) {
        super(context, new OnFilterListener<MoContact>() {
            @Override
            public boolean onFilter(BaseFilterAdapterNode<MoContact> node, String constraint) {
                FilterAdapterNode data = (FilterAdapterNode) node;
                MoContact contact = data.getContent();
                // The match is a case-insensitive substring search in the name. For the name Alice
                // and the constraint LI, indexOf gives 1, so the highlight covers 1 to 3. With no
                // match the start is -1, the end is not set, and the node is rejected.
                data.setHighlightStart(contact.getName().toLowerCase().indexOf(constraint.toLowerCase()));
                if (data.getHighlightStart() >= 0) {
                    data.setHighlightEnd(data.getHighlightStart() + constraint.length());
                }
                return (data.getHighlightStart() >= 0);
            }
        });
    }

    @Override
    protected BaseFilterAdapterNode<MoContact> createFilterNode(MoContact obj) {
        return new FilterAdapterNode(obj);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // There is no view holder here: the layout is inflated only when no view is recycled, and
        // the three child views are looked up again on every bind.
        if (view == null) {
            if (Configs.IsRTL()) {
                view = CoreApp.Inflate(mContext, R.layout.item_select_single_contact_rtl);
            } else {
                view = CoreApp.Inflate(mContext, R.layout.item_select_single_contact);
            }
        }

        TextView nameTextView = (TextView) view.findViewById(R.id.name_textview);
        TextView tagLineTagView = (TextView) view.findViewById(R.id.tagline_textview);
        ImageView portraitImageView = (ImageView) view.findViewById(R.id.portrait_imageview);

        FilterAdapterNode data = (FilterAdapterNode) getItem(position);

        MoContact contact = data.getContent();
        nameTextView.setText(contact.getName());
        EmotionUtil.ReplaceEmotion(nameTextView);
        // The highlight is applied after the emotion pass, using the range the filter stored on
        // this node.
        EmotionUtil.setHighLight(nameTextView, data.getHighlightStart(), data.getHighlightEnd());
        tagLineTagView.setText(contact.getTagLine());
        EmotionUtil.ReplaceEmotion(tagLineTagView);

        // An empty avatar URL or one ending in unknown.png gives the default picture; any other
        // URL is loaded with that picture as the placeholder.
        if (Util.isNullOrEmpty(contact.getAvatarUrl())
                || contact.getAvatarUrl().endsWith("unknown.png")) {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, portraitImageView, null, Bitmap.Config.ARGB_8888);
        } else {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, contact.getAvatarUrl(), portraitImageView, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
        }
        return view;
    }

    /**
     * Adds no members of its own; createFilterNode builds these, so the casts in the filter and
     * getView succeed.
     */
    private class FilterAdapterNode extends BaseFilterAdapterNode<MoContact> {
        public FilterAdapterNode(MoContact obj) {
            super(obj);
        }
    }
}
