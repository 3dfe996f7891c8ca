package fentario.mchatcore.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import fentario.mchatcore.CoreApp;

/**
 * Root folders of the caches. The external ones are the app's folders on shared storage, the
 * system ones are in internal storage. Every path ends with a separator, so callers append names.
 */
public class StorageChecker {

	/**
	 * Whether shared storage was mounted at the last check; refreshed by getInstance().
	 */
	public static boolean gHasSDCard = hasExternalStorage();

	private static StorageChecker gInstance = null;

	private StorageChecker() {
	}

	public static synchronized StorageChecker getInstance() {
		if (gInstance == null) {
			gInstance = new StorageChecker();
		}
		gHasSDCard = hasExternalStorage();
		return gInstance;
	}

	public static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static Context getContext() {
		return CoreApp.getInst();
	}

	private static String toFolder(File dir) {
		return dir == null ? "" : dir.getAbsolutePath() + File.separatorChar;
	}

	/**
	 * Falls back to the system path when shared storage is not available.
	 */
	public String getExternalPath() {
		File dir = getContext().getExternalFilesDir(null);
		return dir == null ? getSystemPath() : toFolder(dir);
	}

	public String getSystemPath() {
		return toFolder(getContext().getFilesDir());
	}

	public String getExternalCachePath() {
		File dir = getContext().getExternalCacheDir();
		return dir == null ? getSystemCachePath() : toFolder(dir);
	}

	public String getSystemCachePath() {
		return toFolder(getContext().getCacheDir());
	}

	/**
	 * Where new media files are written: shared storage when present, else internal storage.
	 */
	public String getOutFolder() {
		return gHasSDCard ? getExternalPath() : getSystemPath();
	}

	public String getOutCacheFolder() {
		return gHasSDCard ? getExternalCachePath() : getSystemCachePath();
	}
}
