/*
 * Builds log file paths in the log folder of the media root; only the folder is created here,
 * never the files.
 */
package fentario.mchatcore.cache;

import android.annotation.SuppressLint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import fentario.mchatcore.Configs;
import fentario.mchatcore.util.FileUtil;

public class CacheLog {

	private static String getWriteDataFolder() {
		String folder = Cache.getAppMediaDir() + "log" + File.separatorChar;
		if (new File(folder).mkdirs()) {
			FileUtil.setFolderNoMedia(folder);
		}
		return folder;
	}

	/**
	 * Time-based names join the product name or a formatted date with the current milliseconds, so
	 * each call gives a fresh path.
	 */
	public static String getLogFileByTime() {
		return getWriteDataFolder() + Configs.GetProductName() + System.currentTimeMillis() + FileUtil.TFileContentType.EFentario_log.toFileSuffixStr();
	}

	@SuppressLint("SimpleDateFormat")
	public static String getErrorFileByTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss_");
		Date curDate = new Date(System.currentTimeMillis());
		String date = sdf.format(curDate);
		return getWriteDataFolder() + date + System.currentTimeMillis() + FileUtil.TFileContentType.EFentario_log.toFileSuffixStr();
	}

	/**
	 * The message log uses one fixed name, so every call returns the same path.
	 */
	public static String getMessageLogFile() {
		return getWriteDataFolder() + "getmessage11" + FileUtil.TFileContentType.EFentario_log.toFileSuffixStr();
	}

	/**
	 * These three return an empty string and touch no folder.
	 */
	public static String getFriendLogFile() {
		return "";
	}

	public static String getLoginLogFile() {
		return "";
	}

	public static String getNavigationLogFile() {
		return "";
	}
}
