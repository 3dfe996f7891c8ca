/*
 * Feeds a three-column grid of gallery photos: each cell is a square sized from the screen width.
 * In multi-select mode it adds one trailing filler cell. getView binds a photo from the caller's
 * list and shows either its cached thumbnail or a loading image. It also tags the image view with
 * the photo id and asks GalleryPhotoController for the thumbnail, passing this adapter inside a
 * KWeakTask. handlerTask takes the result, finds the view with that id in the weakly held grid,
 * then caches and shows the bitmap. clear empties both the photo list and the cache.
 */
package fentario.mchatcore.ui.galleryphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.ImgCacheMap;
import fentario.mchatcore.R;
import fentario.mchatcore.model.gallery.GalleryPhotoNode;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.widget.RectImageView;

public class PhotoChooseListAdapter extends BaseAdapter implements IClearable, ITaskHandler {
	
	private static final String TAG = "PhotoChooseListAdapter";
	
	private static  final int COLUMN_COUNTER = 3;
	private static  final int IMAGE_CACHE_SIZE = 30;

	
	private Context mContext = null;
	private WeakReference<GridView> mGridView = null;
	private ArrayList<GalleryPhotoNode> mPhotoNodeArray = new ArrayList<GalleryPhotoNode>();
	
	private ImgCacheMap<Long, Bitmap> mImageCacheMap = new ImgCacheMap<Long, Bitmap>(IMAGE_CACHE_SIZE);
	
	private boolean mIsSupportMultiSelect = false;

	/**
	 * Holds only a placeholder until the constructor replaces it with the computed cell size.
	 */
	private int IMAGE_SIZE = 120;
	
	
	
	public interface OnPhotoChooseListAdapterListener{
		GridView getGridView();
	}
	
	public PhotoChooseListAdapter(Context context,boolean isSupportMultiSelect,ArrayList<GalleryPhotoNode> photoNodeArray,OnPhotoChooseListAdapterListener photoChooseListAdapterListener){
		mContext = context;
		mIsSupportMultiSelect = isSupportMultiSelect;
		mPhotoNodeArray = photoNodeArray;
		// The grid is taken once, here, and held weakly, so the adapter does not stop it from
		// being garbage collected.
		mGridView = new WeakReference<GridView>(photoChooseListAdapterListener.getGridView());
		// Screen width minus 10 density units on each side, split into three columns; for example,
		// width 1080 and density 3 give (1080 - 60) / 3 = 340 pixels.
		IMAGE_SIZE = (int)((Configs.GetScreenWidth() - Configs.GetScreenDensity()*10*2)/COLUMN_COUNTER);
	}

	@Override
	public int getCount() {
		// The extra position exists only in multi-select mode; getItem returns null for it, and
		// getView draws the bottom filler for null.
		return mPhotoNodeArray.size() + (mIsSupportMultiSelect?1:0);
	}

	@Override
	public Object getItem(int location) {
		if (location>=0 && location< mPhotoNodeArray.size()) {
			return mPhotoNodeArray.get(location);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder {
		
		View contentLayout;
		View ImageLayout;		
		RectImageView coverImageView;
		ImageView selectStatusImage;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GalleryPhotoNode item = (GalleryPhotoNode)getItem(position);
		if (item != null) {
			ViewHolder holder;
			// A recycled view is reused only if it carries a ViewHolder; the filler view is never
			// given one here, so it is inflated again instead of being bound as a photo.
			if(view != null && view.getTag() instanceof ViewHolder){
				holder = (ViewHolder) view.getTag();
			}else{
				view = CoreApp.Inflate(mContext, R.layout.item_choose_photo);
				holder = new ViewHolder();
				
				holder.contentLayout = view.findViewById(R.id.content_layout);
				holder.ImageLayout = view.findViewById(R.id.image_layout);
				holder.coverImageView = (RectImageView) view.findViewById(R.id.ablumPhotoItem);
				holder.selectStatusImage = (ImageView) view.findViewById(R.id.select_status);
				view.setTag(holder);
			}
			// Padding is reset first because a recycled view may still carry the top or bottom
			// padding of its previous position.
			view.setPadding(0, 0, 0, 0);
			
			// Only the first row (positions 0 to 2) gets the top gap.
			if (position < COLUMN_COUNTER) {
				view.setPadding(view.getPaddingLeft(), (int)(Configs.GetScreenDensity()*10), view.getPaddingRight(), view.getPaddingBottom());
				}
			// Finds where the last photo row starts; 9 photos give (3 - 1) * 3 = 6, so positions 6
			// to 8 get the bottom gap, while 10 photos give 3 * 3 = 9, so only position 9 gets it.
			if(mPhotoNodeArray.size()%COLUMN_COUNTER == 0){
	            if(position >= ((mPhotoNodeArray.size()/COLUMN_COUNTER)-1)*COLUMN_COUNTER){
	            	view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), (int)(Configs.GetScreenDensity()*10));
	            }
			}else{
				if(position >= (mPhotoNodeArray.size()/COLUMN_COUNTER)*COLUMN_COUNTER){
					view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), (int)(Configs.GetScreenDensity()*10));
	            }
			}
			
			
			if(mIsSupportMultiSelect){
				holder.selectStatusImage.setVisibility(View.VISIBLE);
				if(item.mIsSelected){
					holder.selectStatusImage.setImageResource(R.drawable.ic_photoselected);
					holder.ImageLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dj_photo_select_color));
				}else{
					holder.selectStatusImage.setImageResource(R.drawable.ic_photonotselected);
					holder.ImageLayout.setBackgroundColor(mContext.getResources().getColor(R.color.no_color));
				}
			}else{
				holder.selectStatusImage.setVisibility(View.GONE);
				holder.ImageLayout.setBackgroundColor(mContext.getResources().getColor(R.color.no_color));
			}
	
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
			layoutParams.width = IMAGE_SIZE;
			layoutParams.height = IMAGE_SIZE;
			holder.contentLayout.setLayoutParams(layoutParams);
			
			// Thumbnails are cached by photo id, in at most 30 entries as given to ImgCacheMap.
			Bitmap bitmap = mImageCacheMap.get(item.mId);
			if (bitmap != null) {
				holder.coverImageView.setTag(item.mId);
				holder.coverImageView.setImageBitmap(bitmap);
			}  else {
				holder.coverImageView.setImageResource(R.drawable.ic_loading_images);
				// The tag is set before the request so that handlerTask can find this view by id;
				// a recycled view takes the new id, so a late result for its old photo no longer
				// matches it.
				holder.coverImageView.setTag(item.mId);
				GalleryPhotoController.getThumbnailAsync(item,new KWeakTask(this));

			}
			
		
			
			return view;
		}else{
			// Bottom filler item shown after the photos
			View emptyView = CoreApp.Inflate(mContext, R.layout.item_choose_photo_bottom_empty);
			View contentLayout = emptyView.findViewById(R.id.empty_textview);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
			layoutParams.width = IMAGE_SIZE;
			if(mPhotoNodeArray.size()%COLUMN_COUNTER != 0){
				// The filler is 49 density units, rounded, plus the 10-unit gap, plus one cell
				// height when the last row is partial; density 3 and size 340 give 147 + 340 + 30
				// = 517.
				layoutParams.height = (int)(((int)(49*Configs.GetScreenDensity() + 0.5f)) + IMAGE_SIZE + Configs.GetScreenDensity()*10);
			}else{
				layoutParams.height = (int)(((int)(49*Configs.GetScreenDensity() + 0.5f)) + Configs.GetScreenDensity()*10);
			}
			contentLayout.setLayoutParams(layoutParams);
			
			return emptyView;
		} 
	}
	
	@Override
	public void clear() {
		mPhotoNodeArray.clear();
		mImageCacheMap.clear();
	}

	@Override
	public void handlerTask(int taskId, int retCode, int percent, Object data) {
		// The result is expected as an array with the photo node at index 0 and the bitmap at
		// index 1.
		Object[] result = (Object[])data;
		GalleryPhotoNode node = (GalleryPhotoNode)result[0];
		if ( result[1] != null && result[1] instanceof Bitmap) {
			GridView gridView = mGridView.get();
			if (gridView == null) {
				return;
			}
			// The lookup compares the boxed Long id tag; if the grid is gone or no view carries
			// this id, the bitmap is neither cached nor shown.
			ImageView imageView = (ImageView)gridView.findViewWithTag(node.mId);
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
