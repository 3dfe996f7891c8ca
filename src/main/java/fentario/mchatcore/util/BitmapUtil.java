/*
 * Decodes images from bytes, streams, files, resources or existing bitmaps and shrinks them to a
 * requested width or box in two stages. A bounds-only decode picks a coarse inSampleSize, then
 * createScaledBitmap trims the result to the exact size. resizeFileBySizeWithoutMime also applies
 * EXIF rotation and lowers JPEG quality through compressBitmap until the output fits a byte
 * budget. Whenever a scaled copy replaces an intermediate bitmap, the intermediate is recycled.
 * Callers that pass in a Bitmap must therefore use only the returned one. Smaller helpers compute
 * chat display sizes, sample average color, snapshot a View and read image dimensions.
 */
package fentario.mchatcore.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import fentario.mchatcore.util.FileUtil.TFileContentType;
import fentario.mchatcore.util.tlv.BytesWriter;

public class BitmapUtil {

	/***************************************/
	// NINE PATCH
	/***************************************/

	public static NinePatchDrawable getNinePatchDrawable(final Context context, final Bitmap bitmapBubble) {
		// Returns null whenever NinePatchMaker.Make yields no patch, so callers must handle a
		// missing drawable.
		final NinePatch ninepatch = NinePatchMaker.Make(bitmapBubble);
		if (ninepatch != null) {
			return new NinePatchDrawable(context.getResources(), ninepatch);
		}
		else {
			return null;
		}
	}

	/***************************************/
	// COMPRESS
	/***************************************/

	public static byte[] compressBitmap(Bitmap bitmap, int quality) {
		return compressBitmap(bitmap, quality, TFileContentType.EImage_jpeg);
	}

	/**
	 * Encodes as PNG only when contentType is EImage_png; any other value, null included, produces
	 * JPEG. A null bitmap gives null rather than an empty array.
	 */
	public static byte[] compressBitmap(Bitmap bitmap, int quality, TFileContentType contentType) {
		if (bitmap == null) {
			return null;
		}

		BytesWriter bytesWriter = new BytesWriter();
		if (contentType == TFileContentType.EImage_png) {
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, bytesWriter);
		} else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytesWriter);
		}
		// The bytes are copied out before close, so a failing close is only logged and the encoded
		// array is still returned.
		byte[] bytes = bytesWriter.toByteArray();
		try {
			bytesWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/***************************************/
	// LOAD BITMAP
	/***************************************/

	public static Bitmap loadBitmap(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		options.inJustDecodeBounds = false;
		// A sample size of 1 decodes at full resolution, so the bounds pass ahead of it does not
		// change the result.
		options.inSampleSize = 1;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * Decodes with a whole-number sample factor first, then scales to exactly expectWidth if the
	 * image is still wider. Example: 1000 px wide with expectWidth 300 gives scaleX 1000/300 = 3,
	 * a decode about 333 wide, then a scale to 300 with the height kept proportional. Narrower
	 * images are returned as decoded and are never enlarged.
	 */
	public static Bitmap loadBitmap(byte[] bytes, int expectWidth) {
		if (bytes == null) {
			return null;
		}

		if (expectWidth < 1) {
			return null;
		}

		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		// Integer division rounds down, so sampling never makes the image narrower than
		// expectWidth. Sources already narrower give 0, which is clamped to 1.
		int scaleX = options.outWidth / expectWidth;
		if (scaleX < 1) {
			scaleX = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scaleX;
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if (bitmap == null || bitmap.getWidth() <= expectWidth) {
			return bitmap;
		}
		else {
			Bitmap aBitmap = BitmapUtil.createScaledBitmap(bitmap, expectWidth, false);
			if (bitmap != null) {
				// Only the scaled copy is returned, so the oversized intermediate is freed here.
				bitmap.recycle();
			}
			return aBitmap;
		}
	}

	/**
	 * Fits the image inside expectWidth by expectHeight with its aspect ratio kept, returning null
	 * for an empty box or undecodable data.
	 */
	public static Bitmap loadBitmap(byte[] bytes, int expectWidth, int expectHeight) {
		if (bytes == null) {
			return null;
		}

		if (expectWidth < 1 || expectHeight < 1) {
			return null;
		}

		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		int scaleX = options.outWidth / expectWidth;
		if (scaleX < 1) {
			scaleX = 1;
		}
		int scaleY = options.outHeight / expectHeight;
		if (scaleY < 1) {
			scaleY = 1;
		}
		options.inJustDecodeBounds = false;
		// Taking the smaller factor keeps both sides at or above the box after sampling, so the
		// exact fit below loses no resolution. Example: 4000x3000 into 800x800 gives scaleX 5 and
		// scaleY 3, so scale 3 decodes about 1333x1000.
		int scale = scaleX < scaleY ? scaleX : scaleY;
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if (bitmap == null) {
			return null;
		}
		else if (bitmap.getWidth() <= expectWidth && bitmap.getHeight() <= expectHeight) {
			return bitmap;
		}
		else {
			double scaleWidth = (double) bitmap.getWidth() / (double) expectWidth;
			double scaleHeight = (double) bitmap.getHeight() / (double) expectHeight;
			// Dividing both sides by the larger ratio fits the image inside the box. Continuing
			// the example, 1333/800 ≈ 1.67 beats 1000/800 = 1.25, so the result is about 800x600.
			double realScale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
			double w = (double) bitmap.getWidth() / realScale;
			double h = (double) bitmap.getHeight() / realScale;
			Bitmap aBitmap = BitmapUtil.createScaledBitmap(bitmap, (int) w, (int) h, false);
			bitmap.recycle();

			return aBitmap;
		}
	}

	public static Bitmap loadBitmap(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}

		// A single decode pass consumes the stream.
		return BitmapFactory.decodeStream(inputStream);

	}

	public static Bitmap loadBitmap(InputStream inputStream, int expectWidth) {
		if (inputStream == null) {
			return null;
		}

		if (expectWidth < 1) {
			return null;
		}

		// The stream can be read only once but two decodes are needed, so it is buffered in memory
		// first. Each pass then reads a fresh ByteArrayInputStream over the same bytes. A read
		// failure returns null.
		byte[] bytes = readStreamBytes(inputStream);
		if (bytes == null) {
			return null;
		}

		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options);
		int scaleX = options.outWidth / expectWidth;
		if (scaleX < 1) {
			scaleX = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scaleX;
		Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options);
		if (bitmap == null || bitmap.getWidth() <= expectWidth) {
			return bitmap;
		}
		else {
			Bitmap aBitmap = BitmapUtil.createScaledBitmap(bitmap, expectWidth, false);
			if (bitmap != null) {
				bitmap.recycle();
			}
			return aBitmap;
		}
	}

	/**
	 * Same box fit as the byte-array variant, after buffering the stream for its two decode
	 * passes.
	 */
	public static Bitmap loadBitmap(InputStream inputStream, int expectWidth, int expectHeight) {
		if (inputStream == null) {
			return null;
		}

		if (expectWidth < 1 || expectHeight < 1) {
			return null;
		}

		byte[] bytes = readStreamBytes(inputStream);
		if (bytes == null) {
			return null;
		}

		Options options = new Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass; it fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options);
		int scaleX = options.outWidth / expectWidth;
		if (scaleX < 1) {
			scaleX = 1;
		}
		int scaleY = options.outHeight / expectHeight;
		if (scaleY < 1) {
			scaleY = 1;
		}
		options.inJustDecodeBounds = false;
		int scale = scaleX < scaleY ? scaleX : scaleY;
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options);
		if (bitmap == null) {
			return null;
		}
		else if (bitmap.getWidth() <= expectWidth && bitmap.getHeight() <= expectHeight) {
			return bitmap;
		}
		else {
			double scaleWidth = (double) bitmap.getWidth() / (double) expectWidth;
			double scaleHeight = (double) bitmap.getHeight() / (double) expectHeight;
			double realScale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
			double w = (double) bitmap.getWidth() / realScale;
			double h = (double) bitmap.getHeight() / realScale;
			Bitmap aBitmap = BitmapUtil.createScaledBitmap(bitmap, (int) w, (int) h, false);
			bitmap.recycle();

			return aBitmap;
		}
	}

	/**
	 * Reads in 16 KB chunks until end of stream and leaves the stream open for the caller. Any
	 * IOException discards the partial data and yields null.
	 */
	private static byte[] readStreamBytes(InputStream inputStream) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[16 * 1024];
		try {
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return out.toByteArray();
	}

	public static Bitmap loadBitmap(String filePath) {
		// Returns null without decoding when FileUtil reports no file at the path.
		if (!FileUtil.isFileExist(filePath)) {
			return null;
		}

		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * Same two-stage width fit as the byte-array variant, with the file read once for bounds and
	 * once for pixels.
	 */
	public static Bitmap loadBitmap(String filePath, int expectWidth) {
		if (!FileUtil.isFileExist(filePath)) {
			return null;
		}

		if (expectWidth < 1) {
			return null;
		}

		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int scaleX = options.outWidth / expectWidth;
		if (scaleX < 1) {
			scaleX = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scaleX;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null || bitmap.getWidth() <= expectWidth) {
			return bitmap;
		}
		else {
			Bitmap aBitmap = BitmapUtil.createScaledBitmap(bitmap, expectWidth, false);
			if (bitmap != null) {
				bitmap.recycle();
			}
			return aBitmap;
		}
	}

	/**
	 * Same two-stage box fit as the byte-array variant, with the file read twice.
	 */
	public static Bitmap loadBitmap(String filePath, int expectWidth, int expectHeight) {
		if (!FileUtil.isFileExist(filePath)) {
			return null;
		}

		if (expectWidth < 1 || expectHeight < 1) {
			return null;
		}

		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int scaleX = options.outWidth / expectWidth;
		if (scaleX < 1) {
			scaleX = 1;
		}
		int scaleY = options.outHeight / expectHeight;
		if (scaleY < 1) {
			scaleY = 1;
		}
		options.inJustDecodeBounds = false;
		int scale = scaleX < scaleY ? scaleX : scaleY;
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

		if (bitmap == null) {
			return null;
		}
		else if (bitmap.getWidth() <= expectWidth && bitmap.getHeight() <= expectHeight) {
			return bitmap;
		}
		else {
			double scaleWidth = (double) bitmap.getWidth() / (double) expectWidth;
			double scaleHeight = (double) bitmap.getHeight() / (double) expectHeight;
			double realScale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
			double w = (double) bitmap.getWidth() / realScale;
			double h = (double) bitmap.getHeight() / realScale;
			Bitmap aBitmap = BitmapUtil.createScaledBitmap(bitmap, (int) w, (int) h, false);
			bitmap.recycle();

			return aBitmap;
		}
	}

	public static Bitmap loadBitmap(Context context, int resId) {
		if (context == null) {
			return null;
		}

		// Null context gives null; the resource is decoded at its full size.
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * Same two-stage width fit as the byte-array variant, reading the resource twice through the
	 * same Resources.
	 */
	public static Bitmap loadBitmap(Context context, int resId, int expectWidth) {
		if (context == null) {
			return null;
		}

		Resources resources = context.getResources();

		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		int scaleX = options.outWidth / expectWidth;
		if (scaleX < 1) {
			scaleX = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scaleX;
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
		if (bitmap == null || bitmap.getWidth() <= expectWidth) {
			return bitmap;
		}
		else {
			Bitmap aBitmap = BitmapUtil.createScaledBitmap(bitmap, expectWidth, false);
			if (bitmap != null) {
				bitmap.recycle();
			}
			return aBitmap;
		}
	}

	/**
	 * Only scales down. When a scaled copy is made, the passed bitmap is recycled, so the caller
	 * must switch to the return value. Returns the same instance when it is already narrow enough.
	 */
	public static Bitmap loadBitmap(Bitmap bitmap, int expectWidth) {
		if (bitmap == null) {
			return null;
		}

		if (expectWidth < 1) {
			return null;
		}

		if (bitmap.getWidth() <= expectWidth) {
			return bitmap;
		}
		else {
			Bitmap aBitmap = BitmapUtil.createScaledBitmap(bitmap, expectWidth, false);
			bitmap.recycle();

			return aBitmap;
		}
	}

	/**
	 * Same rule as the width variant: the input is recycled whenever a box-fitted copy is
	 * returned.
	 */
	public static Bitmap loadBitmap(Bitmap bitmap, int expectWidth, int expectHeight) {
		if (bitmap == null) {
			return null;
		}

		if (expectWidth < 1 || expectHeight < 1) {
			return null;
		}

		if (bitmap.getWidth() <= expectWidth && bitmap.getHeight() <= expectHeight) {
			return bitmap;
		}
		else {
			double scaleWidth = (double) bitmap.getWidth() / (double) expectWidth;
			double scaleHeight = (double) bitmap.getHeight() / (double) expectHeight;
			double realScale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
			double w = (double) bitmap.getWidth() / realScale;
			double h = (double) bitmap.getHeight() / realScale;
			Bitmap aBitmap = BitmapUtil.createScaledBitmap(bitmap, (int) w, (int) h, false);
			bitmap.recycle();

			return aBitmap;
		}
	}

	/***************************************/
	// LOAD BITMAP COMPRESSED
	/***************************************/

	public static byte[] resizeFileBySizeWithoutMime(String srcPath, int outRectWidth, int outRectHeight, int maxBytes, int quality) {
		// Produces JPEG bytes of the file scaled to fit outRectWidth by outRectHeight and turned
		// upright per EXIF. The bytes are re-encoded at falling quality until they are at most
		// maxBytes. Returns null for a missing file, an empty box or an undecodable image.
		if (!FileUtil.isFileExist(srcPath)) {
			MoLog.i("resizeFileBySize2", "file not exist ; outRectWidth = " + outRectWidth + "; outRectHeight = " + outRectHeight);
			return null;
		}

		if (outRectWidth < 1 || outRectHeight < 1) {
			MoLog.i("resizeFileBySize2", "file not exist ; outRectWidth = " + outRectWidth + "; outRectHeight = " + outRectHeight);
			return null;
		}

		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);

		int degree = 0;
		// EXIF is read only when the decoder's MIME type contains "jp", so other formats stay at 0
		// degrees. An unreadable EXIF block is logged and also treated as 0.
		if (opts.outMimeType != null && opts.outMimeType.toLowerCase().contains("jp")) {
			try {
				ExifInterface exifInterface = new ExifInterface(srcPath);
				degree = exifOrientationToDegree(exifInterface);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		int inSampleSize = 1;

		// For 90 or 270 degrees, the stored dimensions are compared crosswise with the box. The
		// image is rotated after scaling, so its stored height becomes the displayed width.
		if (degree == 90 || degree == 270) {
			double widthRatio = (double) (opts.outHeight) / (double) outRectWidth;
			double heightRatio = (double) (opts.outWidth) / (double) outRectHeight;
			if (widthRatio >= heightRatio && widthRatio > 1) {
				// Only the dominant axis is reduced, and the loop stops at the first factor that
				// brings it within the box. Example: 4000 wide into a 1000 box gives 4000/4 =
				// 1000, so inSampleSize is 4.
				while (opts.outHeight / inSampleSize > outRectWidth) {
					inSampleSize++;
				}
			}
			else if (heightRatio >= widthRatio && heightRatio > 1) {
				while (opts.outWidth / inSampleSize > outRectHeight) {
					inSampleSize++;
				}
			}
		}
		else {

			double widthRatio = (double) (opts.outWidth) / (double) outRectWidth;
			double heightRatio = (double) (opts.outHeight) / (double) outRectHeight;
			if (widthRatio >= heightRatio && widthRatio > 1) {
				while (opts.outWidth / inSampleSize > outRectWidth) {
					inSampleSize++;
				}
			}
			else if (heightRatio >= widthRatio && heightRatio > 1) {
				while (opts.outHeight / inSampleSize > outRectHeight) {
					inSampleSize++;
				}
			}
		}

		MoLog.i("resizeFileBySize2", "insampleSize : " + inSampleSize);

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = inSampleSize;
		opts.inPurgeable = true;
		opts.inTempStorage = new byte[16 * 1024];
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return null;
		}

		// The sampled bitmap can still exceed the box, so the dominant ratio is recomputed on the
		// actual pixels. The width is divided by it, and the one-argument createScaledBitmap keeps
		// the aspect ratio with filtering on.
		if (degree == 90 || degree == 270) {
			double widthRatio = (double) bitmap.getHeight() / (double) outRectWidth;
			double heightRatio = (double) bitmap.getWidth() / (double) outRectHeight;
			if (widthRatio >= heightRatio && widthRatio > 1) {
				double newWidth = bitmap.getWidth();
				Bitmap aBitmap = BitmapUtil.createScaledBitmap(bitmap, (int) (newWidth / widthRatio), true);
				bitmap.recycle();
				bitmap = aBitmap;
			}
			else if (heightRatio >= widthRatio && heightRatio > 1) {
				double newWidth = bitmap.getWidth();
				Bitmap aBitmap = BitmapUtil.createScaledBitmap(bitmap, (int) (newWidth / heightRatio), true);
				bitmap.recycle();
				bitmap = aBitmap;
			}
		}
		else {
			double widthRatio = (double) bitmap.getWidth() / (double) outRectWidth;
			double heightRatio = (double) bitmap.getHeight() / (double) outRectHeight;
			if (widthRatio >= heightRatio && widthRatio > 1) {
				double newWidth = bitmap.getWidth();
				Bitmap aBitmap = BitmapUtil.createScaledBitmap(bitmap, (int) (newWidth / widthRatio), true);
				bitmap.recycle();
				bitmap = aBitmap;
			}
			else if (heightRatio >= widthRatio && heightRatio > 1) {
				double newWidth = bitmap.getWidth();
				Bitmap aBitmap = BitmapUtil.createScaledBitmap(bitmap, (int) (newWidth / heightRatio), true);
				bitmap.recycle();
				bitmap = aBitmap;
			}
		}

		MoLog.i("resizeFileBySize2", "decodeFile");

		Bitmap bitmapRotated = bitmap;
		// Rotation is applied last, to the already reduced bitmap, and the unrotated one is
		// recycled.
		if (degree != 0) {
			Matrix deg = new Matrix();
			deg.preRotate(degree);
			bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), deg, true);
			bitmap.recycle();
		}

		MoLog.i("resizeFileBySize2", "_rotate");

		byte[] resultBytes = BitmapUtil.compressBitmap(bitmapRotated, quality);

		MoLog.i("resizeFileBySize2", "compressBitmap : " + quality);
		// Quality drops by 10 while above 10, then by 1: 85, 75, … 15, 5, 4, … 0. The loop also
		// ends at quality 0 and returns that encoding even if it still exceeds maxBytes.
		while (resultBytes != null && resultBytes.length > maxBytes && quality > 0) {
			if (quality > 10) {
				quality -= 10;
			}
			else {
				quality--;
			}
			MoLog.i("resizeFileBySize2", "compressBitmap : " + quality);
			resultBytes = BitmapUtil.compressBitmap(bitmapRotated, quality);
		}

		// The working bitmap is recycled because only the encoded bytes leave this method.
		if (bitmapRotated != null) {
			bitmapRotated.recycle();
		}

		return resultBytes;
	}

	/***************************************/
	// GET CHAT IMAGE SIZE
	/***************************************/

	public static int[] getChatImageSize(int origWidth, int origHeight, int outMaxSide, int longRatio, int outShortSide) {
		// Returns {width, height} for showing an image in chat. A zero dimension is treated as 500
		// px.
		if (origWidth == 0) {
			origWidth = 500;
		}

		if (origHeight == 0) {
			origHeight = 500;
		}

		boolean isHorizontal = origWidth > origHeight;

		// long, thin images are sized by their short side instead
		boolean needRotate = false;
		if (isHorizontal) {
			// Uses an integer ratio: 1000x400 gives 2, so with longRatio 3 that image counts as
			// ordinary.
			int ratio = origWidth / origHeight;
			if (ratio >= longRatio) {
				needRotate = true;
			}
			else {
				needRotate = false;
			}
		}
		else {
			int ratio = origHeight / origWidth;
			if (ratio >= longRatio) {
				needRotate = true;
			}
			else {
				needRotate = false;
			}
		}

		// The coarse scale divides by the governing side's limit, rounded down and at least 1.
		// This leaves the scaled size at or above that limit before the exact step.
		int scale = 1;
		if (isHorizontal) {
			if (needRotate) {
				scale = origHeight / outShortSide;
			}
			else {
				scale = origWidth / outMaxSide;
			}
		}
		else {
			if (needRotate) {
				scale = origWidth / outShortSide;
			}
			else {
				scale = origHeight / outMaxSide;
			}
		}

		if (scale < 1) {
			scale = 1;
		}

		int scaledWidth = origWidth / scale;
		int scaledHeight = origHeight / scale;

		// When nonzero, finalScale is the target width; 0 means the scaled size already fits.
		int finalScale = 0;

		if (isHorizontal) {
			if (needRotate) {
				if (scaledHeight > outShortSide) {
					finalScale = outShortSide * scaledWidth / scaledHeight;
				}
				else {
					finalScale = 0;
				}
			}
			else {
				if (scaledWidth > outMaxSide) {
					finalScale = outMaxSide;
				}
				else {
					finalScale = 0;
				}
			}
		}
		else {
			if (needRotate) {
				if (scaledWidth > outShortSide) {
					finalScale = outShortSide;
				}
				else {
					finalScale = 0;
				}
			}
			else {
				if (scaledHeight > outMaxSide) {
					finalScale = scaledWidth * outMaxSide / scaledHeight;
				}
				else {
					finalScale = 0;
				}
			}
		}

		int finalWidth = scaledWidth;
		int finalHeight = scaledHeight;

		if (finalScale != 0) {
			finalWidth = finalScale;
			finalHeight = (int) ((double) scaledHeight * (double) finalScale / (double) scaledWidth);
		}

		// Long images get outMaxSide on their long axis. Example: 3000x500 with outMaxSide 600,
		// longRatio 3 and outShortSide 200 gives scale 2 and a scaled size of 1500x250. finalScale
		// is then 1200 and the height 200, returned as {600, 200}.
		if (needRotate) {
			if (isHorizontal) {
				return new int[] { outMaxSide, finalHeight };
			}
			else {
				return new int[] { finalWidth, outMaxSide };
			}
		}
		else {
			// Example: 2000x1000 with outMaxSide 600 has ratio 2, below longRatio 3. Scale 3 gives
			// 666x333, the width is capped at 600, and the height becomes 333*600/666 = 300, so
			// the result is {600, 300}.
			return new int[] { finalWidth, finalHeight };
		}
	}

	/***************************************/
	// CREATE SCALED BITMAP
	/***************************************/

	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, boolean filter) {
		if (src == null) {
			return null;
		}

		if (dstWidth < 1) {
			return null;
		}

		// The height follows the source aspect and is truncated: 1000x750 scaled to width 400
		// gives 300. A height that truncates to 0 makes the four-argument overload return null.
		double dstHeight = (double) src.getHeight() * dstWidth / (double) src.getWidth();

		return createScaledBitmap(src, dstWidth, (int) dstHeight, filter);
	}

	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
		if (src == null) {
			return null;
		}

		// Returns null instead of asking Bitmap.createScaledBitmap for a size below 1 pixel.
		if (dstWidth < 1 || dstHeight < 1) {
			return null;
		}

		return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
	}

	/***************************************/
	// EXIF
	/***************************************/

	public static int exifOrientationToDegree(ExifInterface exifInterface) {
		if (exifInterface == null) {
			return 0;
		}
		else {
			// Maps only the three pure rotation tags. Missing, normal, flipped and transposed
			// orientations all give 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			int degree = 0;
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
			return degree;
		}
	}

	/***************************************/
	// IMAGE PROCESSING
	/***************************************/

	public static float[] computeBitmapAverageHSV(Bitmap bitmap) {
		// Samples every 10th pixel along both axes. weight is ceil(width/10)*ceil(height/10), the
		// exact sample count: a 25x15 bitmap samples x 0, 10, 20 and y 0, 10, so 6 pixels.
		// Saturation and value are summed and then averaged, and a null bitmap returns zeros.
		float[] bitmapHSV = new float[3];
		float[] pixelHSV = new float[3];
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			for (int w = 0; w < width; w += 10) {
				for (int h = 0; h < height; h += 10) {
					int color = bitmap.getPixel(w, h);
					Color.colorToHSV(color, pixelHSV);
					bitmapHSV[1] += pixelHSV[1];
					bitmapHSV[2] += pixelHSV[2];
				}
			}
			float weight = ((width + 9) / 10) * ((height + 9) / 10);
			bitmapHSV[0] /= weight;
			bitmapHSV[1] /= weight;
			bitmapHSV[2] /= weight;
		}
		return bitmapHSV;
	}
	
	public static Bitmap convertViewToDrawable(View view) {
	    // Needs a view with nonzero width and height, since createBitmap rejects a zero size.
	    Bitmap mutableBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(mutableBitmap);
	    c.translate(-view.getScrollX(), -view.getScrollY());
	    
	    view.draw(c);
	    
	    view.setDrawingCacheEnabled(true);
	    Bitmap cacheBmp = view.getDrawingCache();
	    // Copies the drawing cache into a mutable ARGB_8888 bitmap before the cache is destroyed,
	    // so the returned bitmap stays valid afterwards.
	    Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
	    view.destroyDrawingCache();

	    return viewBmp;

	}
	
	/**
	 * Reads only the header. Returns true whenever the arguments are valid, even if the bytes did
	 * not decode, so callers should check the dimensions written to outSize.
	 */
	public static boolean getBitmapSize(byte[] bytes, int[] outSize) {
		if (bytes == null || outSize == null || outSize.length != 2) {
			return false;
		}

		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		outSize[0] = options.outWidth;
		outSize[1] = options.outHeight;
		return true;
	}

	public static boolean getBitmapSize(String filePath, int[] outSize) {
		// Returns false for a missing file or an outSize that is not exactly two long; otherwise
		// behaves like the byte-array variant.
		if (!FileUtil.isFileExist(filePath) || outSize == null || outSize.length != 2) {
			return false;
		}

		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		outSize[0] = options.outWidth;
		outSize[1] = options.outHeight;
		return true;
	}

}
