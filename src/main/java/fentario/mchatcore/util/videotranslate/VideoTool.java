/*
 * Static helpers for video stills. getVideoThumbnail asks Android for a small thumbnail, uses a
 * bundled landscape drawable when none can be made, and rotates a real thumbnail when the angle is
 * non-zero. It then writes the image to the target path, shrinks it, and rewrites the path with
 * the smaller bytes. getRotateDegrees returns 0 for every model and release, including the one
 * pair it checks.
 */
package fentario.mchatcore.util.videotranslate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.util.BitmapUtil;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;

public abstract class VideoTool {
	private static final String TAG = "VideoTool";

	public static void getVideoThumbnail(final Context context, final String videoPath,
			final String targetImageFile, float rotate) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		// A failed thumbnail falls back to the drawable without rotation, so the rotate angle only
		// ever applies to real video frames.
		if (bitmap == null) {
			MoLog.d(TAG, "ThumbnailUtils.createVideoThumbnail == null");
			bitmap = BitmapUtil.loadBitmap(context, R.drawable.bg_videotrack_landscape);
		} else if(rotate != 0) {
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.postRotate(rotate);
			 bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					 bitmap.getHeight(), matrix, true);
		}

		FileUtil.deleteFileOrFolder(targetImageFile);
		FileUtil.writeBitmap(targetImageFile, bitmap);
		// The bitmap must be on disk first because the resize reads the file; the returned bytes
		// then replace it, using the configured send-image width, file size and quality limits.
		byte[] content = BitmapUtil.resizeFileBySizeWithoutMime(targetImageFile, Configs.GetSendImgWidth(),
				Configs.GetSendImgWidth(), Configs.GetMaxSendImgFileSize(), Configs.GetMaxSendImgQuality());

		FileUtil.deleteFileOrFolder(targetImageFile);
		File file = new File(targetImageFile);
		FileUtil.writeBin(file, content);

		bitmap.recycle();
	}

	public static float getRotateDegrees(boolean isFrontCamera) {
		float rotate = 0;
	
		if (Build.MODEL.equals("GT-I9100") && android.os.Build.VERSION.RELEASE.equals("4.0.4")) {
			if (isFrontCamera) {
				rotate = 0;
			} else {
				rotate = 0;
			}
		} 
		return rotate;
	}

	
}
