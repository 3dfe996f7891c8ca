/*
 * Pages through the chosen photos, inflating a fresh page for each position. Each image view is
 * sized to fit the available area, minus 48 density units per axis, while keeping the photo's
 * aspect ratio, and is loaded from its file path through ImageLoaderProxy. Every page's delete
 * button reports that page's position to the listener set with setOnDeleteCallbackListener.
 * Because getItemPosition returns POSITION_NONE, a data-set change recreates all pages, so each
 * delete handler captures the position it now has.
 */
package fentario.mchatcore.ui.galleryphoto;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.gallery.PhotoData;

public class PhotoMultiViewPageAdapter extends PagerAdapter implements IClearable {
	private static final String TAG = "PhotoMultiViewPageAdapter";
	
	private Context mContext = null;
	private ArrayList<PhotoData> mPhotoDataArray = null;
	private int mCanShowWidth = 0;
	private int mCanShowHeight = 0;
	private OnDeleteCallbackListener mOnDeleteCallbackListener = null;
	
	public interface OnDeleteCallbackListener {
		void onDeleteCallback(int position);
	}
	public PhotoMultiViewPageAdapter(Context context,int canShowWidth,int canShowHeight,ArrayList<PhotoData> photoDataArray ){
		mContext = context;
		
		// The 48-unit margin is taken from both axes before any fitting is done.
		mCanShowWidth = (int)(canShowWidth - 48*Configs.GetScreenDensity());
		mCanShowHeight = (int)(canShowHeight - 48*Configs.GetScreenDensity());
		mPhotoDataArray = photoDataArray;
	}
	
	public PhotoData getItemData(int position){
		// There is no bounds check; an index outside the list throws IndexOutOfBoundsException.
		return mPhotoDataArray.get(position);
	}
	
	@Override
	public void clear() {
	}

	@Override
	public int getCount() {
		return mPhotoDataArray.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own view, as returned by instantiateItem.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View detailView = CoreApp.Inflate(mContext, R.layout.item_photo_multi_view_page);
		updateCurrentPage(detailView, position);	
		container.addView(detailView);
		return detailView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (position<0 || object == null) {
			return;
		}
		View dataView = (View)object;
		container.removeView(dataView);
		
		ImageView imageView = (ImageView) dataView.findViewById(R.id.imageview);
		// Drops the bitmap from the removed page's image view.
		imageView.setImageBitmap(null);
	}

	public void setOnDeleteCallbackListener(OnDeleteCallbackListener deleteCallbackListener){
		mOnDeleteCallbackListener = deleteCallbackListener;
	}
	
	private void updateCurrentPage(View detailView,final int position){
		if (detailView == null) {
			return;
		}
		ImageView mImageView = (ImageView) detailView.findViewById(R.id.imageview);
		ImageView deleteImageView = (ImageView) detailView.findViewById(R.id.delete_imageview);
		// A position outside the list leaves the image unsized and unloaded, but the delete
		// listener is still attached.
		if(position >= 0 && position < mPhotoDataArray.size()) {
			PhotoData photoItem = mPhotoDataArray.get(position);
			detailView.setTag(photoItem);
			// Fit the image inside the visible area, keeping its aspect ratio
			int width;
			int height;
			// The axis with the larger image-to-area ratio is filled; for example, an area of
			// 1000x800 and an image of 4000x2000 give 4.0 > 2.5, so width 1000 and height 500.
			if((double)photoItem.mImageWidth/mCanShowWidth > (double)photoItem.mImageHeight/mCanShowHeight){
				width = mCanShowWidth;
				height = (int)(((double)width/photoItem.mImageWidth)*photoItem.mImageHeight);
			}else{
				height = mCanShowHeight;
				width = (int)(((double)height/photoItem.mImageHeight)*photoItem.mImageWidth);
			}

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
	        layoutParams.width = width;
	        layoutParams.height = height;
	        mImageView.setLayoutParams(layoutParams);
	        ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, photoItem.mPhotoPath, mImageView);
	
	
	
		}
		deleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnDeleteCallbackListener != null){
					// The position captured when the page was created is the one passed to the
					// listener.
					mOnDeleteCallbackListener.onDeleteCallback(position);
				}
			}
		});
	}
}
