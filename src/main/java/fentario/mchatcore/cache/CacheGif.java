/*
 * Keeps per-user gif files in the mozatgif subfolder: writes go under the app cache root, reads
 * look in the external cache path when an SD card is flagged and then in the system cache path.
 */
package fentario.mchatcore.cache;

import java.io.File;

import fentario.mchatcore.util.FileUtil;

public class CacheGif {
	/**
	 * The no-media marker is set only when mkdirs creates the folder in this call, so an existing
	 * folder is left alone.
	 */
	private static String getNewWriteDataFolder() {
		String folder = Cache.getAppCacheDir() + Cache.gUser + File.separatorChar + "mozatgif" + File.separatorChar;
		if (new File(folder).mkdirs()) {
			FileUtil.setFolderNoMedia(folder);
		}
		return folder;
	}

	private static String getNewReadDataFolder(String dir) {
		return dir + Cache.gUser + File.separatorChar + "mozatgif" + File.separatorChar;
	}

	public static String getWriteFileWay(String name) {
		return getNewWriteDataFolder() + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_gif.toFileSuffixStr();
	}

	/**
	 * Each root is probed with the same strToName(name) plus gif suffix; the first existing path
	 * wins, and an empty string, not null, means no copy.
	 */
	public static String getReadFileWay(String name) {
		String way = "";

		if (StorageChecker.gHasSDCard) {
			way = getNewReadDataFolder(StorageChecker.getInstance().getExternalCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_gif.toFileSuffixStr();
			if (!FileUtil.isFileExist(way)) {
				way = getNewReadDataFolder(StorageChecker.getInstance().getExternalCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_gif.toFileSuffixStr();
			}
		}
		if (!FileUtil.isFileExist(way)) {
			way = getNewReadDataFolder(StorageChecker.getInstance().getSystemCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_gif.toFileSuffixStr();
			if (!FileUtil.isFileExist(way)) {
				way = getNewReadDataFolder(StorageChecker.getInstance().getSystemCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_gif.toFileSuffixStr();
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
