/*
 * Stores per-user HTTP response bodies under the httpcache subfolder of the app cache root, keyed
 * by strToName(name) with the httpdata suffix. Reads check the external cache path when an SD card
 * is flagged, then the system cache path.
 */
package fentario.mchatcore.cache;

import java.io.File;
import java.io.IOException;

import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;

public class CacheHttpData {
	private static String getNewWriteDataFolder() {
		String folder = Cache.getAppCacheDir() + Cache.gUser + File.separatorChar + "httpcache" + File.separatorChar;
		if (new File(folder).mkdirs()) {
			FileUtil.setFolderNoMedia(folder);
		}
		return folder;
	}

	private static String getNewReadDataFolder(String dir) {
		return dir + Cache.gUser + File.separatorChar + "httpcache" + File.separatorChar;
	}

	public static String GetWriteFileWay(String name) {
		return getNewWriteDataFolder() + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_httpdata.toFileSuffixStr();
	}

	/**
	 * The temp file is created in the JVM default temp directory with a .tmp suffix, not in
	 * httpcache; createTempFile needs a prefix of at least three characters. An IOException yields
	 * an empty string.
	 */
	public static String GetTempWriteFileWay(String name) {
		try {
			File file = File.createTempFile(FileUtil.strToName(name), null);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String GetReadFileWay(String name) {
		String way = "";

		if (StorageChecker.gHasSDCard) {
			way = getNewReadDataFolder(StorageChecker.getInstance().getExternalCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_httpdata.toFileSuffixStr();
		}
		if (!FileUtil.isFileExist(way)) {
			way = getNewReadDataFolder(StorageChecker.getInstance().getSystemCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_httpdata.toFileSuffixStr();
		}

		if (FileUtil.isFileExist(way)) {
			return way;
		}
		else {
			return "";
		}
	}

	public static void writeBinFile(String name, byte[] bin) {
		FileUtil.writeBin(new File(GetWriteFileWay(name)), bin);
	}

	/**
	 * readBinFile and getBinLastModify both resolve the file through GetReadFileWay and treat an
	 * empty result as a miss, returning null or 0.
	 */
	public static byte[] readBinFile(String name) {
		String file = GetReadFileWay(name);
		if (!Util.isNullOrEmpty(file)) {
			return FileUtil.readBin(file);
		}
		else {
			return null;
		}
	}

	public static long getBinLastModify(String name) {
		String file = GetReadFileWay(name);
		if (!Util.isNullOrEmpty(file)) {
			return new File(file).lastModified();
		}
		else {
			return 0;
		}
	}
}
