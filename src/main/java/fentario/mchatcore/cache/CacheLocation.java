/*
 * Saves and finds per-user location images in the location subfolder of the app cache root. Both
 * writers always use the jpeg suffix, while the reader also accepts png.
 */
package fentario.mchatcore.cache;

import android.graphics.Bitmap;

import java.io.File;

import fentario.mchatcore.util.FileUtil;

public class CacheLocation {
	/**
	 * The no-media marker is added only when this call creates the folder.
	 */
	private static String getNewWriteDataFolder() {
		String folder = Cache.getAppCacheDir() + Cache.gUser + File.separatorChar + "location" + File.separatorChar;
		if (new File(folder).mkdirs()) {
			FileUtil.setFolderNoMedia(folder);
		}
		return folder;
	}

	private static String getNewReadDataFolder(String dir) {
		return dir + Cache.gUser + File.separatorChar + "location" + File.separatorChar;
	}

	/**
	 * Both overloads build the same jpeg path from strToName(name), so bytes and bitmaps saved
	 * under one name share a file path; the path is returned to the caller.
	 */
	public static String WriteImage(String name, byte[] map) {
		String way = getNewWriteDataFolder() + FileUtil.strToName(name) + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr();
		FileUtil.writeBin(way, map);
		return way;
	}

	public static String WriteImage(String name, Bitmap bitmap) {
		String way = getNewWriteDataFolder() + FileUtil.strToName(name) + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr();
		FileUtil.writeBitmap(way, bitmap);
		return way;
	}

	/**
	 * Tries jpeg then png in the external cache path when an SD card is flagged, then both in the
	 * system cache path; an empty string means no image.
	 */
	public static String getReadFileWay(String name) {
		String way = "";

		if (StorageChecker.gHasSDCard) {
			way = getNewReadDataFolder(StorageChecker.getInstance().getExternalCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr();
			if (!FileUtil.isFileExist(way)) {
				way = getNewReadDataFolder(StorageChecker.getInstance().getExternalCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EImage_png.toFileSuffixStr();
			}
		}
		if (!FileUtil.isFileExist(way)) {
			way = getNewReadDataFolder(StorageChecker.getInstance().getSystemCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr();
			if (!FileUtil.isFileExist(way)) {
				way = getNewReadDataFolder(StorageChecker.getInstance().getSystemCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EImage_png.toFileSuffixStr();
			}
		}

		if (FileUtil.isFileExist(way)) {
			return way;
		}
		else {
			return "";
		}
	}
}
