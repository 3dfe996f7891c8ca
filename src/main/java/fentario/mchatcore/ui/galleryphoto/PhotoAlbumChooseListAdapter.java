/*
 * Backs the album list: each row shows an album cover and "name(count)", with the name in black
 * and the count in gray. Covers come from a cache keyed by bucket id. On a miss, the row shows a
 * loading image, tags its ImageView with the bucket id and asks GalleryPhotoController to load the
 * cover, passing a KWeakTask that wraps this adapter. handlerTask takes an Object[] of album node
 * and bitmap, finds the row by that tag in the weakly held ListView, caches the bitmap and shows
 * it. The owning activity fills the adapter with addAll and calls clear when it is destroyed.
 */
package fentario.mchatcore.ui.galleryphoto;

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
import fentario.mchatcore.model.gallery.GalleryPhotoAlbumNode;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.util.MoLog;

public class PhotoAlbumChooseListAdapter extends BaseAdapter implements IClearable, ITaskHandler {
    private static final String TAG = "PhotoAlbumChooseListAdapter";
    /**
     * Keyed by the album's mBucketId, with a capacity of IMAGE_CACHE_SIZE (30).
     */
    private ImgCacheMap<Long, Bitmap> mImageCacheMap = new ImgCacheMap<Long, Bitmap>(IMAGE_CACHE_SIZE);
    private Context mContext = null;
    private ArrayList<GalleryPhotoAlbumNode> mAlbumNodeArray = new ArrayList<GalleryPhotoAlbumNode>();
    private static final int IMAGE_CACHE_SIZE = 30;
    /**
     * Held weakly so the adapter does not keep the list alive; handlerTask checks for null before
     * use.
     */
    private WeakReference<ListView> mListView;

    public PhotoAlbumChooseListAdapter(Context context, OnAlbumChooseListAdapterListener listener) {
        mContext = context;
        // The listener is used only here, so the ListView must already exist when the adapter is
        // built.
        mListView = new WeakReference<ListView>(listener.getListView());
    }

    private class ViewHolder {
        ImageView coverImageView;
        TextView nameTextView;
    }

    /**
     * Appends without calling notifyDataSetChanged; it works here because the activity attaches
     * the adapter only after filling it.
     */
    public void addAll(ArrayList<GalleryPhotoAlbumNode> albumNodeArray) {
        mAlbumNodeArray.addAll(albumNodeArray);
    }

    @Override
    public int getCount() {
        return mAlbumNodeArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mAlbumNodeArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers identify rows by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The RTL choice is made only when a row is first inflated; recycled rows keep the
            // layout chosen then.
            if (Configs.IsRTL()) {
                convertView = CoreApp.Inflate(mContext, R.layout.item_choose_album_rtl);
            } else {
                convertView = CoreApp.Inflate(mContext, R.layout.item_choose_album);
            }
            holder = new ViewHolder();
            holder.coverImageView = (ImageView) convertView.findViewById(R.id.cover_image_view);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GalleryPhotoAlbumNode albumNode = (GalleryPhotoAlbumNode) getItem(position);

        Bitmap bitmap = mImageCacheMap.get(albumNode.mBucketId);
        if (bitmap != null) {
            holder.coverImageView.setImageBitmap(bitmap);
            // The tag is set on both paths so a recycled row stops matching the bucket id of the
            // album it showed before, and a late cover for that album cannot land on it.
            holder.coverImageView.setTag(albumNode.mBucketId);
        } else {
            holder.coverImageView.setImageResource(R.drawable.ic_loading_images);
            // Tag lets handlerTask find this view once the cover is loaded
            holder.coverImageView.setTag(albumNode.mBucketId);
            // Each bind that misses the cache starts a load; the bitmap is placed later by
            // handlerTask.
            GalleryPhotoController.getAlbumCoverImageAsync(albumNode, new KWeakTask(this));
        }

        // For "Camera" with 12 photos, the text is "Camera(12)": characters 0 to 6 are black and
        // characters 6 to 10 are gray.
        String text = albumNode.mBucketDisplayName + "(" + albumNode.mCounter + ")";
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.Black)), 0,
                albumNode.mBucketDisplayName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.text_color_gray)),
                albumNode.mBucketDisplayName.length(), text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.nameTextView.setText(builder, TextView.BufferType.SPANNABLE);
        return convertView;
    }

    @Override
    public void clear() {
        // Called from the activity's onDestroy; it empties the albums and the cache without
        // notifying the list.
        mAlbumNodeArray.clear();
        mImageCacheMap.clear();
    }

    @Override
    public void handlerTask(int whatCode, int arg1, int extra, Object obj) {
        // obj is an Object[] holding the album node at index 0 and the cover at index 1; anything
        // other than a Bitmap at index 1 is only logged.
        Object[] objectArray = (Object[]) obj;

        GalleryPhotoAlbumNode albumNode = (GalleryPhotoAlbumNode) objectArray[0];
        if (objectArray[1] != null && objectArray[1] instanceof Bitmap) {
            ListView listView = mListView.get();
            if (listView != null) {
                // Looks up the row by the bucket-id tag set in getView; if that row has since been
                // rebound to another album, nothing matches and the bitmap is neither cached nor
                // shown.
                ImageView imageView = (ImageView) listView.findViewWithTag(albumNode.mBucketId);
                if (imageView != null) {
                    Bitmap bitmap = (Bitmap) objectArray[1];
                    if (bitmap == null) {
                        MoLog.d(TAG, "bitmap is null   albumNode3 ============ " + albumNode.toString());
                        return;
                    }
                    if (mImageCacheMap != null) {
                        // A cover is cached only after it has been placed on a visible row.
                        mImageCacheMap.put(albumNode.mBucketId, bitmap);
                    }
                    imageView.setImageBitmap(bitmap);

                    MoLog.d(TAG, "set bitmap success  albumNode3 ============ " + albumNode.toString());
                } else {
                    MoLog.d(TAG, "find imageview failured  albumNode3 ============ " + albumNode.toString());
                }
            } else {
                MoLog.d(TAG, "listView isnull");
            }
        } else {
            MoLog.d(TAG, "object[1] data format wrong");
        }
    }

    public interface OnAlbumChooseListAdapterListener {
        public ListView getListView();
    }
};
