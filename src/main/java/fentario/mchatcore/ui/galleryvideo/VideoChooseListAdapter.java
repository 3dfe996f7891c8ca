/*
 * Backs a three-column grid of videos to choose from. Each cell is sized to a third of the screen
 * width less its margins, and cells in the first and last rows get extra padding. A cell shows a
 * cached thumbnail, or a loading image while GalleryVideoController fetches one. The fetch reports
 * back through a KWeakTask into handlerTask, which finds the cell by its node-id tag in the weakly
 * held GridView, caches the bitmap and sets it. clear empties both the node list and the thumbnail
 * cache.
 */
package fentario.mchatcore.ui.galleryvideo;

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
import fentario.mchatcore.model.gallery.GalleryVideoNode;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.widget.RectImageView;

public class VideoChooseListAdapter extends BaseAdapter implements IClearable, ITaskHandler {
	private static final String TAG = "VideoChooseListAdapter";

	private static final int IMAGE_CACHE_SIZE = 30;

	private static final int COLUMN_COUNTER = 3;

	private Context mContext;
	private WeakReference<GridView> mGridView;
	private ArrayList<GalleryVideoNode> mVideoNodeArray = new ArrayList<GalleryVideoNode>();
	/**
	 * Thumbnails keyed by GalleryVideoNode.mId, with a capacity of IMAGE_CACHE_SIZE (30) entries.
	 */
	private ImgCacheMap<Long, Bitmap> mImageCacheMap = new ImgCacheMap<Long, Bitmap>(IMAGE_CACHE_SIZE);

	/**
	 * The 120 is only a start value; the constructor always overwrites it.
	 */
	private int IMAGE_SIZE = 120;

	public VideoChooseListAdapter(Context context, OnVideoChooseListAdapterListener listener) {
		mContext = context;
		mGridView = new WeakReference<GridView>(listener.getGridView());
		// Screen width less two 10dp margins, split three ways, e.g. width 1080 and density 3 give
		// (1080 - 60) / 3 = 340 px per cell.
		IMAGE_SIZE = (int) ((Configs.GetScreenWidth() - 10 * Configs.GetScreenDensity() * 2) / 3);
	}

	public void addAll(ArrayList<GalleryVideoNode> videoNodes)
	{
		mVideoNodeArray.addAll(videoNodes);
	}

	public int getCount() {
		return mVideoNodeArray.size();
	}

	public Object getItem(int i) {
		return mVideoNodeArray.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			view = CoreApp.Inflate(mContext, R.layout.item_choose_video);
			holder = new ViewHolder();
			holder.contentLayout = view.findViewById(R.id.content_layout);
			holder.ImageLayout = view.findViewById(R.id.image_layout);
			holder.coverImageView = (RectImageView) view.findViewById(R.id.ablumPhotoItem);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.ImageLayout.setBackgroundColor(mContext.getResources().getColor(R.color.no_color));

		// A recycled view may still carry padding from its earlier position, so padding is zeroed
		// before the row rules add any back.
		view.setPadding(0, 0, 0, 0);
		if (i < 3) {
			view.setPadding(view.getPaddingLeft(), (int) (10 * Configs.GetScreenDensity()), view.getPaddingRight(), view.getPaddingBottom());
		}

		// Bottom padding goes on the last row only, e.g. 9 items give (9/3 - 1) * 3 = 6, so items
		// 6 to 8; 10 items give 10/3*3 = 9, so only item 9.
		if (mVideoNodeArray.size() % COLUMN_COUNTER == 0) {
			if (i >= (mVideoNodeArray.size() / COLUMN_COUNTER - 1) * 3) {
				view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), (int) (10 * Configs.GetScreenDensity()));
			}
		} else {
			if (i >= mVideoNodeArray.size() / 3 * 3) {
				view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), (int) (10 * Configs.GetScreenDensity()));
			}
		}

		RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
		contentLayoutParams.width = IMAGE_SIZE;
		contentLayoutParams.height = IMAGE_SIZE;
		holder.contentLayout.setLayoutParams(contentLayoutParams);

		GalleryVideoNode videoNode = mVideoNodeArray.get(i);
		Bitmap cacheImageBitmap = mImageCacheMap.get(videoNode.mId);
		if (cacheImageBitmap != null) {
			// The tag is set on a cache hit too, so a late thumbnail for the id this view held
			// before cannot find it through findViewWithTag.
			holder.coverImageView.setTag(videoNode.mId);
			holder.coverImageView.setImageBitmap(cacheImageBitmap);
		} else {
			holder.coverImageView.setImageResource(R.drawable.ic_loading_images);
			// It's for handlerTask(), utilizing grid view's findViewWithTag()
			holder.coverImageView.setTag(videoNode.mId);
			// The result arrives in handlerTask as an Object[] of node and bitmap.
			GalleryVideoController.getThumbnailAsync(videoNode, new KWeakTask(this));
		}

		return view;
	}

	public void clear() {
		mVideoNodeArray.clear();
		mImageCacheMap.clear();
	}

	private class ViewHolder {

		public RectImageView coverImageView;
		public View ImageLayout;
		public View contentLayout;
	}

	public interface OnVideoChooseListAdapterListener {
		GridView getGridView();
	}

	@Override
	public void handlerTask(int taskId, int arg1, int arg2, Object obj) {
		Object[] taskParams = (Object[]) obj;

		GalleryVideoNode videoNode = (GalleryVideoNode) taskParams[0];
		// taskParams[0] is the node and taskParams[1] the thumbnail; anything not a Bitmap ends
		// the callback with no change.
		if (taskParams[1] == null || !(taskParams[1] instanceof Bitmap)) {
			return;
		}

		GridView gridView = mGridView.get();
		if (gridView == null) {
			return;
		}

		// If the cell has since been recycled to another id, no view has this tag and the bitmap
		// is dropped without being cached.
		ImageView view = (ImageView) gridView.findViewWithTag(videoNode.mId);
		if (view == null) {
			return;
		}

		Bitmap bitmap = (Bitmap) taskParams[1];
		if (bitmap == null) {
			return;
		}

		if (mImageCacheMap != null) {
			mImageCacheMap.put(videoNode.mId, bitmap);
		}

		view.setImageBitmap(bitmap);
	}
}
