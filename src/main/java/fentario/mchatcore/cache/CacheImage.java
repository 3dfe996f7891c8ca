/*
 * Locates per-user cached images in the images2.2.2 subfolder, keyed by name and requested size,
 * and exposes the write folder, which gets a no-media marker when first created.
 */
package fentario.mchatcore.cache;

import java.io.File;

import fentario.mchatcore.util.FileUtil;

public class CacheImage {
	public static String getNewWriteDataFolder() {
		String folder = Cache.getAppMediaDir() + Cache.gUser + File.separatorChar + "images2.2.2" + File.separatorChar;
		if (new File(folder).mkdirs()) {
			FileUtil.setFolderNoMedia(folder);
		}
		return folder;
	}

	private static String getNewReadDataFolder(String dir) {
		return dir + Cache.gUser + File.separatorChar + "images2.2.2" + File.separatorChar;
	}

	/**
	 * size needs at least two entries; both are appended as plain decimal digits, so strToName
	 * result abc with size {120, 80} looks for abc12080 with the jpeg then png suffix, first under
	 * the external path and then the system path. Returns an empty string when none exists.
	 */
	public static String getReadFileWay(String name, short[] size) {
		String way = "";

		if (StorageChecker.gHasSDCard) {
			way = getNewReadDataFolder(StorageChecker.getInstance().getExternalPath()) + FileUtil.strToName(name) + size[0] + size[1] + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr();
			if (!FileUtil.isFileExist(way)) {
				way = getNewReadDataFolder(StorageChecker.getInstance().getExternalPath()) + FileUtil.strToName(name) + size[0] + size[1] + FileUtil.TFileContentType.EImage_png.toFileSuffixStr();
			}
		}
		if (!FileUtil.isFileExist(way)) {
			way = getNewReadDataFolder(StorageChecker.getInstance().getSystemPath()) + FileUtil.strToName(name) + size[0] + size[1] + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr();
			if (!FileUtil.isFileExist(way)) {
				way = getNewReadDataFolder(StorageChecker.getInstance().getSystemPath()) + FileUtil.strToName(name) + size[0] + size[1] + FileUtil.TFileContentType.EImage_png.toFileSuffixStr();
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
