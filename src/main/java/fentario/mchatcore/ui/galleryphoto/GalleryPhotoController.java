/*
 * Reads the device's external image store through MediaStore to build album lists and per-album
 * photo lists, and produces thumbnails off the UI thread. getAlbumNodeArray groups JPEG, BMP and
 * PNG rows by bucket id, using the newest row of each bucket as its cover and counting the rest.
 * getAlbumChildNodeArray lists one bucket's photos newest first. getThumbnailBitmap tries the
 * MediaStore mini thumbnail, then the EXIF thumbnail, then a subsampled file decode, and rotates
 * the result by the EXIF orientation. The two async methods run it on a background KTask and post
 * an array of the node and the bitmap to the caller's task on the UI thread.
 */
package fentario.mchatcore.ui.galleryphoto;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.model.gallery.GalleryPhotoAlbumNode;
import fentario.mchatcore.model.gallery.GalleryPhotoNode;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.BitmapUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

public abstract class GalleryPhotoController {
    private static final String TAG = "GalleryPhotoController";

    /**
     * Task id used by both async methods; each handler only does work when the incoming task id
     * equals it.
     */
    private static final int MSG_GET_COVER_IN_BG_THREAD                         = 0x1000;

    /**
     * Returns one node per bucket, ordered by each bucket's newest photo. Rows arrive sorted by
     * DATE_TAKEN descending, so the first row met for a bucket becomes its cover and later rows
     * only raise mCounter. Example: rows A(bucket 7), B(bucket 3), C(bucket 7) give [bucket 7 with
     * count 2 and cover A, bucket 3 with count 1 and cover B]. A null cursor or no rows gives an
     * empty list.
     */
    public static ArrayList<GalleryPhotoAlbumNode> getAlbumNodeArray() {

        ArrayList<GalleryPhotoAlbumNode> albumNodeArray = new ArrayList<>();


        ContentResolver contentResolver = CoreApp.getInst().getContentResolver();
        String[] projection = new String[] {
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
        };
        // The four values fill the four MIME_TYPE=? placeholders of the selection in order, so
        // adding a type means adding both a value and a placeholder.
        String[] args = new String[] {
                "image/jpeg",
                "image/bmp",
                "image/png",
                "png"
        };
        Cursor photosCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , projection
                , MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                , args
                , MediaStore.Images.Media.DATE_TAKEN + " DESC");

        // The map finds an existing album by bucket id while albumNodeArray keeps the order in
        // which buckets were first seen.
        HashMap<Long, GalleryPhotoAlbumNode> mapAlbumNode = new HashMap<>();
        if (photosCursor != null) {
            while (photosCursor.moveToNext()) {
                long batchId = photosCursor.getLong(photosCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                if (!mapAlbumNode.containsKey(batchId)) {
                    long id = photosCursor.getLong(photosCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String path = photosCursor.getString(photosCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String batchName = photosCursor.getString(photosCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    long dateTaken = photosCursor.getLong(photosCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));

                    // The counter starts at 1 for this first row of the bucket.
                    GalleryPhotoAlbumNode albumNode = new GalleryPhotoAlbumNode(batchId, batchName, 1);

                    GalleryPhotoNode photoNode = new GalleryPhotoNode(albumNode, id, path, dateTaken);
                    albumNode.mCoverGalleryPhotoNode = photoNode;

                    mapAlbumNode.put(batchId, albumNode);
                    albumNodeArray.add(albumNode);
                }
                else {
                    GalleryPhotoAlbumNode albumNode = mapAlbumNode.get(batchId);
                    // Every matching row is counted here, including rows with an empty path, which
                    // getAlbumChildNodeArray drops.
                    ++albumNode.mCounter;
                }
            }
            photosCursor.close();
        }

        return albumNodeArray;
    }

    /**
     * Lists the photos of one bucket, newest first, each pointing back to albumNode as its parent.
     * albumNode must not be null, since its mBucketId is read to build the query.
     */
    public static ArrayList<GalleryPhotoNode> getAlbumChildNodeArray(GalleryPhotoAlbumNode albumNode) {

        ArrayList<GalleryPhotoNode> photoNodeArray = new ArrayList<>();

        ContentResolver contentResolver = CoreApp.getInst().getContentResolver();
        String[] projection = new String[] {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
        };
        // The bucket id comes first because BUCKET_ID=? is the first placeholder; the four MIME
        // values follow in the order of the remaining placeholders.
        String[] args = new String[] {
                albumNode.mBucketId + "",
                "image/jpeg",
                "image/bmp",
                "image/png",
                "png"
        };
        // The parentheses keep the OR of MIME types inside the AND with the bucket id; without
        // them any row of a matching type from another bucket would pass.
        Cursor photosCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , projection
                , MediaStore.Images.Media.BUCKET_ID + "=? AND ( " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? )"
                , args
                , MediaStore.Images.Media.DATE_TAKEN + " DESC");

        if (photosCursor != null) {
            while (photosCursor.moveToNext()) {
                long id = photosCursor.getLong(photosCursor.getColumnIndex(MediaStore.Images.Media._ID));
                String path = photosCursor.getString(photosCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long dateTaken = photosCursor.getLong(photosCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                // Rows without a file path are skipped, so this list can be shorter than the
                // album's mCounter.
                if(Util.isNullOrEmpty(path))
                    continue;
                GalleryPhotoNode photoNode = new GalleryPhotoNode(albumNode, id, path, dateTaken);
                photoNodeArray.add(photoNode);
            }
            photosCursor.close();
        }

        return photoNodeArray;
    }

    /**
     * Returns a thumbnail for the photo or null when every source fails, rotated upright by its
     * EXIF angle. photoNode must not be null, because it is logged and read before any lookup.
     */
    private static Bitmap getThumbnailBitmap(GalleryPhotoNode photoNode) {
        MoLog.d(TAG, "photoNode = " + photoNode.toString());

        ContentResolver contentResolver = CoreApp.getInst().getContentResolver();

        ExifInterface exif = null;
        // A failed EXIF read leaves exif null; that null is still passed to
        // exifOrientationToDegree, and it skips the EXIF thumbnail step below.
        try {
            exif = new ExifInterface(photoNode.mDataPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int angle = BitmapUtil.exifOrientationToDegree(exif);

        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes the mini thumbnail at half its width and half its height.
        options.inSampleSize = 2;
        // The MediaStore thumbnail is looked up by the photo's _ID, not by its path.
        bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, photoNode.mId, MediaStore.Images.Thumbnails.MINI_KIND, options);

        if (bitmap == null) {
            if (exif != null) {
                // Second source: the small preview stored inside the file's EXIF block, decoded
                // with the screen width passed to BitmapUtil.loadBitmap.
                byte[] thumbnailBuffer = exif.getThumbnail();
                if(thumbnailBuffer != null) {
                    bitmap = BitmapUtil.loadBitmap(thumbnailBuffer, Configs.GetScreenWidth());
                    if (bitmap != null) {
                        MoLog.d(TAG, "get thumbnail success by exif; width = " + bitmap.getWidth() + "; height = " + bitmap.getHeight());
                    }
                }
            }

            if(bitmap == null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, so
                // the sample size can be chosen before the real decode.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoNode.mDataPath, opts);// 此时返回的bitmap为null
                MoLog.d(TAG, "get thumbnail by 3; picture width = " + opts.outWidth + "; height = " + opts.outHeight);
                if(opts.outWidth > 0 && opts.outHeight > 0) {
                    opts.inJustDecodeBounds = false;
                    // Targets a height of about 120 px. For example, an outHeight of 4000 gives
                    // 33; BitmapFactory rounds that down to 32, which yields a height of 125.
                    // Images shorter than 120 px give 0, which is replaced by 1 so they decode at
                    // full size.
                    int h = (int)(opts.outHeight / 120f);
                    opts.inSampleSize = h > 0 ? h : 1;
                    bitmap = BitmapFactory.decodeFile(photoNode.mDataPath, opts);
                    if (bitmap != null) {
                        MoLog.d(TAG, "get thumbnail success by decode; width = " + bitmap.getWidth() + "; height = " + bitmap.getHeight());
                    }
                }
            }
        }

        if(bitmap == null) {
            MoLog.d(TAG, "get thumbnail failure: path = " + photoNode.mDataPath);
        }

        // The rotation is applied whichever source produced the bitmap; createBitmap with the
        // rotate matrix and filtering returns a new bitmap.
        if((bitmap != null) && (angle != 0)) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    /**
     * Decodes the album's cover thumbnail on a background thread and posts {albumNode, bitmap} to
     * callbackTask on the UI thread; the bitmap may be null. The album's mCoverGalleryPhotoNode
     * must be set, as getAlbumNodeArray does, because getThumbnailBitmap dereferences it. With a
     * null callbackTask nothing is decoded.
     */
    public static void getAlbumCoverImageAsync(GalleryPhotoAlbumNode albumNode, BaseTask callbackTask) {
        new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int taskid, int arg0, int arg1, Object param) {
                // The inputs come back from the Object[] given to PostToBG, index 0 being the node
                // and index 1 the callback, in the same order in which they were packed.
                Object[] paramArray = (Object[]) param;
                GalleryPhotoAlbumNode albumNode = (GalleryPhotoAlbumNode) paramArray[0];
                BaseTask callbackTask = (BaseTask) paramArray[1];
                switch (taskid) {
                    case MSG_GET_COVER_IN_BG_THREAD: {
                        GalleryPhotoNode photoNode = albumNode.mCoverGalleryPhotoNode;
                        MoLog.d(TAG,"albumNode111  ================ "+albumNode.toString());
                        if(null!=callbackTask) {
                            callbackTask.PostToUI(new Object[]{albumNode,getThumbnailBitmap(photoNode)});
                        }
                        break;
                    }
                }
            }
        }, MSG_GET_COVER_IN_BG_THREAD).PostToBG(new Object[]{albumNode,callbackTask});
    }

    /**
     * Same flow as getAlbumCoverImageAsync but for one photo: it posts {photoNode, bitmap}, so the
     * UI side can match the bitmap to its list item.
     */
    public static void getThumbnailAsync(GalleryPhotoNode photoNode, BaseTask callbackTask) {
        new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int taskid, int arg0, int arg1, Object param) {
                Object[] paramArray = (Object[]) param;
                GalleryPhotoNode photoNode = (GalleryPhotoNode) paramArray[0];
                BaseTask callbackTask = (BaseTask) paramArray[1];
                switch (taskid) {
                    case MSG_GET_COVER_IN_BG_THREAD: {
                        if(null!=callbackTask) {
                            callbackTask.PostToUI(new Object[]{photoNode,getThumbnailBitmap(photoNode)});
                        }
                        break;
                    }
                }
            }
        }, MSG_GET_COVER_IN_BG_THREAD).PostToBG(new Object[]{photoNode,callbackTask});
    }

}
