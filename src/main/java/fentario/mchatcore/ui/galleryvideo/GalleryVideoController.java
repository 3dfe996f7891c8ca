/*
 * Reads the device's external video store, keeping only MP4 and 3GPP files, and turns the rows
 * into album and video nodes. getAlbumNodeArray groups videos by bucket for the album list.
 * getAlbumChildNodeArray lists one album's videos for the grid. The two async methods load a
 * MediaStore thumbnail off the UI thread. They hand back an Object[] of {node, bitmap} through the
 * caller's BaseTask, and the bitmap is null when no thumbnail could be read.
 */
package fentario.mchatcore.ui.galleryvideo;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.model.gallery.GalleryVideoAlbumNode;
import fentario.mchatcore.model.gallery.GalleryVideoNode;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

public class GalleryVideoController
{
	private static final String TAG = "GalleryVideoController";
	/**
	 * One task code is shared by both async loaders, and each handler ignores any other code.
	 */
	private static final int MSG_GET_COVER_IN_BG_THREAD = 0x1000;

	// Get all albums
	public static ArrayList<GalleryVideoAlbumNode> getAlbumNodeArray()
	{
		final ArrayList<GalleryVideoAlbumNode> array = new ArrayList<>();
		final ContentResolver cr = CoreApp.getInst().getContentResolver();
		// No sort order is given, so albums appear in the order the provider first returns a row
		// from each bucket.
		final Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]
				{ MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN }, MediaStore.MediaColumns.MIME_TYPE + "=? or " + MediaStore.MediaColumns.MIME_TYPE + "=?", new String[] { "video/mp4", "video/3gpp" }, null);
		final HashMap<Long, GalleryVideoAlbumNode> map = new HashMap<>();
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				final long bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
				// The first row seen for a bucket creates the album, uses that video as its cover
				// and starts the count at 1. Each later row only adds to the count, so a bucket
				// with three matching videos ends with mCounter 3.
				if (!map.containsKey(bucketId))
				{
					final String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
					final long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
					final String videoDataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
					final long video_dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));

					final GalleryVideoAlbumNode albumNode = new GalleryVideoAlbumNode(bucketId, bucketName, 1);

					final GalleryVideoNode coverVideoNode = new GalleryVideoNode(albumNode, videoId, videoDataPath, video_dateTaken);
					albumNode.mCoverGalleryVideoNode = coverVideoNode;
					map.put(bucketId, albumNode);
					array.add(albumNode);
				}
				else
				{
					// Unlike getAlbumChildNodeArray, rows are counted here whether or not their
					// data path is empty.
					map.get(bucketId).mCounter++;
				}
			}
			// When the query returns a null cursor, the method returns an empty list.
			cursor.close();
		}
		return array;
	}

	// Get all video files in an album
	public static ArrayList<GalleryVideoNode> getAlbumChildNodeArray(final GalleryVideoAlbumNode parentAlbumNode)
	{
		final ArrayList<GalleryVideoNode> array = new ArrayList<>();

		final ContentResolver cr = CoreApp.getInst().getContentResolver();
		// The bucket id is passed as a string selection argument, and the MIME filter is wrapped
		// in parentheses so the OR stays inside the bucket match. Rows are sorted by DATE_TAKEN
		// DESC, so the newest video comes first.
		final Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN }, MediaStore.Video.Media.BUCKET_ID + "=? AND ( " + MediaStore.MediaColumns.MIME_TYPE + "=? or " + MediaStore.MediaColumns.MIME_TYPE + "=? )", new String[] { "" + parentAlbumNode.mBucketId, "video/mp4", "video/3gpp" }, MediaStore.Video.Media.DATE_TAKEN + " DESC");

		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				final long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				final String videoDataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				final long video_dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
				// Rows with a null or empty file path are skipped, so the list can be shorter than
				// the album's mCounter.
				if ((!Util.isNullOrEmpty(videoDataPath)))
				{
					final GalleryVideoNode videoNode = new GalleryVideoNode(parentAlbumNode, videoId, videoDataPath, video_dateTaken);
					array.add(videoNode);
				}
			}
			cursor.close();
		}
		return array;
	}

	// Get the thumbnail of a video from the system database
	private static Bitmap getThumbnailBitmap(final GalleryVideoNode videoNode)
	{
		MoLog.d(TAG, "photoNode = " + videoNode.toString());
		final ContentResolver cr = CoreApp.getInst().getContentResolver();
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// An inSampleSize of 2 asks BitmapFactory to decode at half width and half height.
		opts.inSampleSize = 2;
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoNode.mId, MediaStore.Video.Thumbnails.MINI_KIND, opts);
		if (bitmap != null)
			MoLog.d(TAG, "get thumbnail success by system db; width = " + bitmap.getWidth() + "; height = " + bitmap.getHeight());
		if (bitmap == null)
			MoLog.d(TAG, "get thumbnail failure: path = " + videoNode.mDataPath);
		// Returns null when the provider has no thumbnail, and callers pass that null on to the UI
		// unchanged.
		return bitmap;
	}

	// Get the thumbnail of an album
	public static void getAlbumCoverImageAsync(final GalleryVideoAlbumNode albumNode, final BaseTask baseTask)
	{
		// The argument array given to PostToBG is read back in handlerTask with the layout
		// {albumNode, baseTask}.
		new KTask(new ITaskHandler()
		{
			@Override
			public void handlerTask(final int task_code, final int arg1, final int arg2, final Object object)
			{
				final Object[] objs = (Object[]) object;
				final GalleryVideoAlbumNode albumNode = (GalleryVideoAlbumNode) objs[0];
				final BaseTask baseTask = (BaseTask) objs[1];
				if (task_code == MSG_GET_COVER_IN_BG_THREAD)
				{
					final GalleryVideoNode coverVideoNode = albumNode.mCoverGalleryVideoNode;
					// With no BaseTask, no thumbnail is read at all.
					if (baseTask != null)
					{
						baseTask.PostToUI(new Object[] { albumNode, getThumbnailBitmap(coverVideoNode) });
					}
				}
			}
		}, MSG_GET_COVER_IN_BG_THREAD).PostToBG(new Object[] { albumNode, baseTask });
	}

	// Get the thumbnail of the video
	public static void getThumbnailAsync(final GalleryVideoNode videoNode, final BaseTask baseTask)
	{
		// Works like getAlbumCoverImageAsync, but it takes the thumbnail of the given video
		// instead of an album's cover video.
		new KTask(new ITaskHandler()
		{
			@Override
			public void handlerTask(final int task_code, final int arg1, final int arg2, final Object object)
			{
				final Object[] objs = (Object[]) object;
				final GalleryVideoNode videoNode = (GalleryVideoNode) objs[0];
				final BaseTask baseTask = (BaseTask) objs[1];
				if (task_code == MSG_GET_COVER_IN_BG_THREAD)
				{
					if (baseTask != null)
					{
						baseTask.PostToUI(new Object[] { videoNode, getThumbnailBitmap(videoNode) });
					}
				}
			}
		}, MSG_GET_COVER_IN_BG_THREAD).PostToBG(new Object[] { videoNode, baseTask });

	}
}
