/*
 * Adapter for the video album list: each row shows the album's cover thumbnail and its name
 * followed by a video count. Covers load through GalleryVideoController in the background and come
 * back through handlerTask. Each cover view is tagged with its bucket id, so a late result is
 * drawn only into the view that is still bound to that album. Loaded covers go into a small cache
 * keyed by bucket id, so rows that scroll back into view do not reload them.
 */
package fentario.mchatcore.ui.galleryvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.ImgCacheMap;
import fentario.mchatcore.R;
import fentario.mchatcore.model.gallery.GalleryVideoAlbumNode;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KWeakTask;

public class VideoAlbumChooseListAdapter extends BaseAdapter implements IClearable, ITaskHandler
{

	private static final String         TAG                     = "VideoAlbumChooseListAdapter";
	private static final int            IMAGE_CACHE_SIZE        = 30;
	/**
	 * Holds up to IMAGE_CACHE_SIZE cover bitmaps, keyed by album bucket id.
	 */
	private ImgCacheMap<Long, Bitmap>   mImageCacheMap          = new ImgCacheMap<Long, Bitmap>(IMAGE_CACHE_SIZE);
	private Context                     mContext                = null;
	private ArrayList<GalleryVideoAlbumNode> mAlbumNodeArray         = new ArrayList<GalleryVideoAlbumNode>();
	/**
	 * Only a weak reference to the list view is kept, so the adapter does not keep the activity's
	 * views alive.
	 */
	private WeakReference<ListView>     mListView;

	public interface OnVideoAlbumChooseListAdapterListener
	{
		public ListView getListView();
	}

	public VideoAlbumChooseListAdapter(final Context context, final OnVideoAlbumChooseListAdapterListener callback)
	{
		mContext = context;
		// The callback is asked for the list view only once, here, so the list view must already
		// exist when the adapter is built.
		mListView = new WeakReference<ListView>(callback.getListView());
	}

	public void addAll(final ArrayList<GalleryVideoAlbumNode> array)
	{
		this.mAlbumNodeArray.addAll(array);
	}

	@Override
	public int getCount()
	{
		return mAlbumNodeArray.size();
	}

	@Override
	public Object getItem(final int position)
	{
		return mAlbumNodeArray.get(position);
	}

	@Override
	public long getItemId(final int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final ViewHolder holder;
		View ret = convertView;
		if (ret == null)
		{
			// The RTL or LTR layout is chosen only when a row is inflated, and recycled rows keep
			// the layout they were created with.
			if (Configs.IsRTL())
			{
				ret = CoreApp.Inflate(mContext, R.layout.item_choose_video_album_rtl);
			}
			else
			{
				ret = CoreApp.Inflate(mContext, R.layout.item_choose_video_album);
			}
			holder = new ViewHolder();
			holder.coverImageView = (ImageView) ret.findViewById(R.id.cover_image_view);
			holder.nameTextView = (TextView) ret.findViewById(R.id.name);
			ret.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) ret.getTag();
		}
		final GalleryVideoAlbumNode albumNode = (GalleryVideoAlbumNode) this.getItem(position);
		final Bitmap bitmap = mImageCacheMap.get(albumNode.mBucketId);
		if (bitmap != null)
		{
			holder.coverImageView.setImageBitmap(bitmap);
			// The tag is set again on every bind because row views are recycled, and handlerTask
			// finds the view by looking up this tag.
			holder.coverImageView.setTag(albumNode.mBucketId);
		}
		else
		{
			holder.coverImageView.setImageResource(R.drawable.ic_loading_images);
			holder.coverImageView.setTag(albumNode.mBucketId);
			// The adapter is passed as the handler that receives the posted result, and the
			// placeholder image stays until that result arrives.
			GalleryVideoController.getAlbumCoverImageAsync(albumNode, new KWeakTask(this));
		}
		// For example, "Camera(12)" gets a black span over 0–6 and a gray span over 6–10, so only
		// the count is gray.
		String str = albumNode.mBucketDisplayName + "(" + albumNode.mCounter + ")";
		Spannable spannable = new SpannableStringBuilder(str);
		spannable.setSpan(new ForegroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.Black)), 0, albumNode.mBucketDisplayName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// Black video album name
		spannable.setSpan(new ForegroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.text_color_gray)), albumNode.mBucketDisplayName.length(), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// Gray album size
		holder.nameTextView.setText(spannable, TextView.BufferType.SPANNABLE);
		return ret;
	}

	@Override
	public void clear()
	{
		mAlbumNodeArray.clear();
		mImageCacheMap.clear();
	}

	/**
	 * Receives {albumNode, bitmap} from GalleryVideoController. A null bitmap leaves the
	 * placeholder showing.
	 */
	@Override
	public void handlerTask(final int task_code, final int arg1, final int arg2, final Object object)
	{
		final Object[] objs = (Object[]) object;
		final GalleryVideoAlbumNode albumNode = (GalleryVideoAlbumNode) objs[0];
		if (objs[1] != null && objs[1] instanceof Bitmap)
		{
			final ListView listView = mListView.get();
			if (listView != null)
			{
				// If the row was scrolled away or rebound to another album, no view carries this
				// tag any more and the result is dropped.
				final ImageView coverImageView = (ImageView) listView.findViewWithTag(albumNode.mBucketId);
				if (coverImageView != null)
				{
					final Bitmap bitmap = (Bitmap) objs[1];
					if (bitmap == null)
					{
						return;
					}
					if (mImageCacheMap != null)
					{
						// A bitmap is cached only when its view is still on screen, so a dropped
						// result is fetched again on the next bind.
						mImageCacheMap.put(albumNode.mBucketId, bitmap);
					}
					coverImageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	private class ViewHolder
	{
		public ImageView coverImageView;
		public TextView  nameTextView;
	}
}
