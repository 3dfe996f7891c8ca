/*
 * Backs a horizontal strip of chosen photos that ends in one "add more" cell. Each photo cell
 * shows a cached thumbnail or a loading image and requests the thumbnail from
 * GalleryPhotoController. The cell is tagged with the photo id, so handlerTask can find it in the
 * weakly held list, cache the bitmap and show it. setSelection marks one position whose container
 * is drawn in the selection color. getItemWidth and getItemCenterWidth give the pixel sizes that
 * match the padding applied in getView.
 */
package fentario.mchatcore.ui.galleryphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.ImgCacheMap;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.gallery.GalleryPhotoNode;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.widget.HorizontalListView;

public class PhotoMultiListViewAdapter extends BaseAdapter implements IClearable ,ITaskHandler{
	private static final String TAG = "PhotoMultiListViewAdapter";
	private static final int IMAGE_CACHE_SIZE = 30;
	private ImgCacheMap<Long, Bitmap> mImageCacheMap = new ImgCacheMap<Long, Bitmap>(IMAGE_CACHE_SIZE);
	
	private Context mContext = null;
	/**
	 * The list reference from the caller is stored as is, so clear empties the caller's list too.
	 */
	ArrayList<PhotoData> mPhotoDataArray = null;
	/**
	 * The value -1 matches no position, so no cell is highlighted.
	 */
	private int mCurrentSelectIndex = -1;
	private WeakReference<HorizontalListView> mListView;
	
	public PhotoMultiListViewAdapter(Context context,ArrayList<PhotoData> photoDataArray,HorizontalListView listView){
		mContext = context;
		mPhotoDataArray = photoDataArray;
		mListView = new WeakReference<HorizontalListView>(listView);
	}

	@Override
	public int getCount() {
		// The extra last position is the "add more" cell; getItem returns null for it.
		return mPhotoDataArray.size() + 1;
	}
	
	@Override
	public Object getItem(int location) {
		if (location>=0 && location< mPhotoDataArray.size()) {
			return mPhotoDataArray.get(location);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSelection(int position){
		// Only stores the index; the highlight appears when getView next runs for the affected
		// cells.
		mCurrentSelectIndex = position;
	}
	
	private class ViewHolder {
		ImageView imageView;
		View imageViewContainer;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = CoreApp.Inflate(mContext, R.layout.item_photo_multi_listview);
			holder = new ViewHolder();
			holder.imageViewContainer = view.findViewById(R.id.imageview_container);
			holder.imageView = (ImageView)view.findViewById(R.id.imageview);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		// The tag is cleared so the "add more" cell, when it reuses a photo cell's view, cannot be
		// matched by a late thumbnail result.
		holder.imageView.setTag(null);

		PhotoData item = (PhotoData)getItem(position);
		if (item !=null) {
			// Stops any ImageLoaderProxy load on this view, such as the "add more" drawable from
			// an earlier use, so it cannot overwrite the thumbnail.
			ImageLoaderProxy.getInstance().cancelImageLoad(holder.imageView);
			
			holder.imageView.setTag(item.mGalleryPhotoNode.mId);
			Bitmap bitmap = mImageCacheMap.get(item.mGalleryPhotoNode.mId);
			if (bitmap != null) {
				holder.imageView.setImageBitmap(bitmap);
			}  else {
				holder.imageView.setImageResource(R.drawable.ic_loading_images);
				GalleryPhotoController.getThumbnailAsync(item.mGalleryPhotoNode,new KWeakTask(this));
			}
			if (position == mCurrentSelectIndex) {
				holder.imageViewContainer.setBackgroundColor(mContext.getResources().getColor(
						R.color.dj_photo_select_color));
			} else {
				holder.imageViewContainer.setBackgroundColor(mContext.getResources().getColor(
						R.color.no_color));
			}
		} else {
			ImageLoaderProxy.getInstance().cancelImageLoad(holder.imageView);
			
			ImageLoaderProxy.getInstance().displayDrawable(R.drawable.ic_addmorephoto, holder.imageView);
			holder.imageViewContainer.setBackgroundColor(mContext.getResources().getColor(
					R.color.no_color));

		}
		// Every cell after the first gets a 6-unit left gap, which the width methods below account
		// for.
		if (position > 0) {
			view.setPadding((int) (6 * Configs.GetScreenDensity()), 0, 0, 0);
		} else {
			view.setPadding(0, 0, 0, 0);
		}
		return view;
	}

	public int getItemWidth(int position) {
		// Positions outside 0 to getCount() - 1 yield 0.
		if(position < 0 || position >= getCount())
			return 0;
		if (position > 0) {
			// The cell is 60 units plus the 6-unit gap; at density 2 that is 132 pixels, or 120
			// for the first cell.
			return (int) (66 * Configs.GetScreenDensity());
		}else{
			return (int) (60 * Configs.GetScreenDensity());
		}
	}

	public int getItemCenterWidth(int position) {
		if(position < 0 || position >= getCount())
			return 0;
		if (position > 0) {
			// The center is the 6-unit gap plus half of 60 units, so 36 units, or 30 units for the
			// first cell, which has no gap.
			return (int) (36 * Configs.GetScreenDensity());
		}else{
			return (int) (30 * Configs.GetScreenDensity());
		}
	}

	@Override
	public void clear() {
		mPhotoDataArray.clear();
		mImageCacheMap.clear();
	}

	@Override
	public void handlerTask(int taskId, int retCode, int percent, Object data) {
		Object[] result = (Object[])data;
		GalleryPhotoNode node = (GalleryPhotoNode)result[0];
		if ( result[1] != null && result[1] instanceof Bitmap) {
			HorizontalListView listView = mListView.get();
			if (listView == null) {
				return;
			}
			// If the list is gone or no view carries this id, the bitmap is dropped without
			// caching.
			ImageView imageView = (ImageView)listView.findViewWithTag(node.mId);
			if (imageView != null) {
				
				Bitmap bmp = (Bitmap)result[1];
				if (bmp == null) {
					return;
				}
				if (mImageCacheMap != null) {
					mImageCacheMap.put(node.mId, bmp);
				}
				imageView.setImageBitmap(bmp);
			}
		}
	}

}
