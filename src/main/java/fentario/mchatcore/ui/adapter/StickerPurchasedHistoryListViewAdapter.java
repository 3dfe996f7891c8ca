/*
 * Shows purchased sticker sets as list rows, one per StickerSetObject in a private list that
 * setData replaces. getView builds or reuses a row through a ViewHolder, choosing the
 * left-to-right or right-to-left layout. It fills in the title, price and purchase date, and adds
 * a GIF badge on the side that suits the text direction. The cover icon is loaded either as an
 * asset or as a network URL, depending on whether StickerDefaultManager marks the set as default.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.model.sticker.TStickerSetType;

public class StickerPurchasedHistoryListViewAdapter extends BaseAdapter {

    private ArrayList<StickerSetObject> mStickerSetHistoryArray = new ArrayList<>();
    private Context mContext = null;

    public StickerPurchasedHistoryListViewAdapter(Context context) {
        mContext = context;
    }

    //--------------------------------------------------------------------------
    // Methods for updating data
    //--------------------------------------------------------------------------
    public void setData(ArrayList<StickerSetObject> list) {
        // Clears before adding so the rows mirror the argument, then tells the list to redraw.
        mStickerSetHistoryArray.clear();
        mStickerSetHistoryArray.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy; changing it without calling notifyDataSetChanged
     * leaves the rows out of step with the data.
     */
    public ArrayList<StickerSetObject> getData() {
        return mStickerSetHistoryArray;
    }

    //--------------------------------------------------------------------------
    // Methods for getting items
    //--------------------------------------------------------------------------
    public int getCount() {
        return mStickerSetHistoryArray.size();
    }

    public Object getItem(int position) {

        // Out-of-range positions, such as -1 or getCount(), give null instead of throwing.
        if (position >= 0 && position < mStickerSetHistoryArray.size()) {
            return mStickerSetHistoryArray.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view whose tag is not a ViewHolder is treated as no view, and a fresh row is inflated.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            int itemLayout = R.layout.item_stickershop_purchase_history;
            if (Configs.IsRTL()) {
                itemLayout = R.layout.item_stickershop_purchase_history_rtl;
            }

            convertView = CoreApp.Inflate(mContext, itemLayout);
            holder = new ViewHolder();
            holder.mStickerSetIcon = (ImageView) convertView.findViewById(R.id.stickerSetCoverIcon);
            holder.mStickerSetTitle = (TextView) convertView.findViewById(R.id.stickerSetTitle);
            holder.mStickerSetPriceText = (TextView) convertView.findViewById(R.id.stickerSetPriceText);
            holder.mStickerPurchasedDateText = (TextView) convertView.findViewById(R.id.stickerSetPurchaseDate);
            convertView.setTag(holder);

        }

        StickerSetObject StickerSetObject = (StickerSetObject) getItem(position);
        holder.mStickerSetTitle.setText(StickerSetObject.getSetName());
        // In right-to-left mode the GIF badge goes in the left drawable slot, otherwise in the
        // right slot. Non-GIF rows clear all four slots so that a recycled row does not keep a
        // badge from the set it showed before.
        if (StickerSetObject.getStickerSetType() == TStickerSetType.EGIF) {
            if (Configs.IsRTL()) {
                holder.mStickerSetTitle.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.sticker_gif_icon), null, null, null);
            } else {
                holder.mStickerSetTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.sticker_gif_icon), null);
            }
        } else {
            holder.mStickerSetTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        holder.mStickerSetPriceText.setText(StickerSetObject.getDisplayPrice());
        holder.mStickerPurchasedDateText.setText(StickerSetObject.getDisplayPurchaseDate());

        String sURL = StickerSetObject.getListIconDisplayURL();
        // Sets that StickerDefaultManager reports as default have their icon path loaded as an
        // asset; all others are fetched as network URLs.
        ImageLoaderProxy.TUrlType type = StickerDefaultManager.getIns().isDefault(StickerSetObject.getSetId()) ? ImageLoaderProxy.TUrlType.EAssets : ImageLoaderProxy.TUrlType.ENetUrl;
        ImageLoaderProxy.getInstance().displayImage(type, sURL, holder.mStickerSetIcon);
        return convertView;
    }

    /**
     * Holds the four row views looked up once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    private class ViewHolder {

        ImageView mStickerSetIcon;
        TextView mStickerSetTitle;
        TextView mStickerSetPriceText;
        TextView mStickerPurchasedDateText;
    }
}
