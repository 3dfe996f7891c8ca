/*
 * Resolves the media and cache root folders, creating them when absent, and keeps the user id that
 * Init sets for per-user paths.
 */
package fentario.mchatcore.cache;

import java.io.File;

public abstract class Cache {

	public static final String LOG_TAG = "[cache]";

	static int gUser = 0;

	/**
	 * Returns an empty string only when the folder is missing and mkdirs fails; getAppCacheDir
	 * does the same.
	 */
	public static String getAppMediaDir() {
		String dir = StorageChecker.getInstance().getOutFolder();

		File file = new File(dir);
		if (!file.exists()) {
			if (file.mkdirs()) {
				return dir;
			} else {
				return "";
			}
		} else {
			return dir;
		}
	}

	public static String getAppCacheDir() {
		String dir = StorageChecker.getInstance().getOutCacheFolder();

		File file = new File(dir);
		if (!file.exists()) {
			if (file.mkdirs()) {
				return dir;
			} else {
				return "";
			}
		} else {
			return dir;
		}
	}

	public static void Init(int id) {
		gUser = id;
	}

}
