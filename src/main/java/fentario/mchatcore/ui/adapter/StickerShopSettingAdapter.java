/*
 * Shows sticker sets as rows that can be dragged into order, binding each row by hand from a
 * MatrixCursor that uses the column names declared here. The superclass gets no starting cursor
 * and empty column mappings, so all field binding happens in getView after super.getView supplies
 * the row. resetEditStatus switches every row between an editing mode, which shows the drag handle
 * and remove button, and a plain mode, then redraws. Configs.IsRTL() picks both the row layout and
 * the side where the GIF icon goes.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.sticker.TStickerSetType;
import fentario.mchatcore.ui.widget.dslv.SimpleDragSortCursorAdapter;

public class StickerShopSettingAdapter extends SimpleDragSortCursorAdapter implements IClearable {

	
	/**
	 * Column names the cursor given to this adapter must contain; getView looks each one up by
	 * name, so a missing column makes its read fail.
	 */
	public static final String DATA_ID = "_id";

	public static final String STICKER_SET_ID = "sticker_setid";
	
	public static final String STICKER_SET_NAME = "sticker_setname";

	public static final String STICKER_LOCAL_ID = "sticker_localid";
	
	public static final String STICKER_LIST_URL = "sticker_listurl";

	/**
	 * A value of 1 marks a default set; any other value counts as not default, and its thumbnail
	 * is loaded as a network URL.
	 */
	public static final String STICKER_SET_IS_DEFAULT = "sticker_is_default";
	
	public static final String STICKER_SET_TYPE_STR = "sticker_set_type";

	
	/**
	 * Empty column-to-view mappings for the superclass; getView binds every field itself.
	 */
	private static String[] cols = new String[0];

	private static int[] ids = new int[] {};


	/**
	 * getView reads this on every bind, and only resetEditStatus changes it.
	 */
	private boolean mIsEditing = false;
	
	/**
	 * Kept in each row's tag, so the two lookups by id run once per inflated row rather than on
	 * every bind.
	 */
	private class ViewHolder {
		private TextView mNameTextView = null;
		private ImageView mThumbnailImageView = null;
	};
	
	private Context mContext = null;
	
	private StickerShopSettingAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		mContext = context;
	}

	public StickerShopSettingAdapter(Context context) {
		// The layout is chosen once, here, by the RTL setting, and the adapter starts with no
		// cursor.
		this(context, Configs.IsRTL() ? R.layout.item_sticker_setting_sort_rtl : R.layout.item_sticker_setting_sort, null, cols, ids, 0);
	}

	public void resetEditStatus(boolean isEditing) {
		// Rebinds the visible rows so they pick up the new handle and remove-button visibility.
		mIsEditing = isEditing;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final View mBaseView = super.getView(position, convertView, parent);

		// Both controls are set on every bind because rows are recycled and would otherwise keep
		// the state of the item they last showed.
		if (mIsEditing) {
			mBaseView.findViewById(R.id.drag_handle).setVisibility(View.VISIBLE);
			mBaseView.findViewById(R.id.click_remove).setVisibility(View.VISIBLE);
		} else {
			mBaseView.findViewById(R.id.drag_handle).setVisibility(View.GONE);
			mBaseView.findViewById(R.id.click_remove).setVisibility(View.GONE);
		}

		ViewHolder mViewHolder = null;

		if (mBaseView.getTag() instanceof ViewHolder) {
			mViewHolder = (ViewHolder) mBaseView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			mViewHolder.mNameTextView = (TextView) mBaseView.findViewById(R.id.interest_name);
			mViewHolder.mThumbnailImageView = (ImageView) mBaseView.findViewById(R.id.icon_imageview);
			mBaseView.setTag(mViewHolder);
		}

		// The cast assumes the adapter was given a MatrixCursor, and that getItem returns it moved
		// to this row.
		MatrixCursor mCursor = (MatrixCursor) getItem(position);

		int mStickerSetDBId = mCursor.getInt(mCursor.getColumnIndex(DATA_ID));
		String mStickerSetId = mCursor.getString(mCursor.getColumnIndex(STICKER_SET_ID));
		String mName = mCursor.getString(mCursor.getColumnIndex(STICKER_SET_NAME));
		String mListUrl = mCursor.getString(mCursor.getColumnIndex(STICKER_LIST_URL));
		int mLocalId = mCursor.getInt(mCursor.getColumnIndex(STICKER_LOCAL_ID));
		TStickerSetType mStickerSetType = TStickerSetType.parseStr(mCursor.getString(mCursor.getColumnIndex(STICKER_SET_TYPE_STR)));
		boolean mIsDefault = (mCursor.getInt(mCursor.getColumnIndex(STICKER_SET_IS_DEFAULT)) == 1);
		
		mViewHolder.mNameTextView.setText(mName);
		
		// The GIF marker goes after the name: on the left under RTL, on the right otherwise. Other
		// types clear all compound drawables so a recycled row loses an old icon.
		if (mStickerSetType == TStickerSetType.EGIF) {
			if (Configs.IsRTL()) {
				mViewHolder.mNameTextView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.sticker_gif_icon), null, null, null);
			} else {
				mViewHolder.mNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.sticker_gif_icon), null);
			}
		} else {
			mViewHolder.mNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		
		// default sticker sets ship their thumbnails in the assets
		ImageLoaderProxy.TUrlType mType = mIsDefault ? ImageLoaderProxy.TUrlType.EAssets : ImageLoaderProxy.TUrlType.ENetUrl;
		ImageLoaderProxy.getInstance().displayImage(mType, mListUrl, mViewHolder.mThumbnailImageView);

		return mBaseView;
	}

	@Override
	public void clear() {
	}

}
