/*
 * Builds per-user sticker file paths. Writes always go to a folder under the app media directory,
 * created on demand. Reads try the external storage path first when an SD card is flagged, then
 * the system path, and return an empty string when neither copy exists.
 */
package fentario.mchatcore.cache;

import java.io.File;

import fentario.mchatcore.util.FileUtil;

public class CacheSticker {
    private static String getNewWriteDataFolder() {
        String sticker_folder = Cache.getAppMediaDir() + Cache.gUser + File.separatorChar + "sticker" + File.separatorChar;
        // mkdirs returns true only when it created the folder, so the no-media marker is set once,
        // on first creation.
        if (new File(sticker_folder).mkdirs()) {
            FileUtil.setFolderNoMedia(sticker_folder);
        }
        return sticker_folder;
    }

    private static String getNewReadDataFolder(String path) {
        return path + Cache.gUser + File.separatorChar + "sticker" + File.separatorChar;
    }

    public static String getReadFileWay(String name) {
        String sticker_file = "";
        // prefer sdcard, if exist.
        if (StorageChecker.gHasSDCard) {
            sticker_file = getNewReadDataFolder(StorageChecker.getInstance().getExternalPath()) + FileUtil.strToName(name);
        }

        // The system path is tried whenever the first candidate is not found, including when no SD
        // card was flagged.
        if (!FileUtil.isFileExist(sticker_file)) {
            sticker_file = getNewReadDataFolder(StorageChecker.getInstance().getSystemPath()) + FileUtil.strToName(name);
            if (!FileUtil.isFileExist(sticker_file)) {
                sticker_file = "";
            }
        }
        return sticker_file;
    }

    public static String getWriteFileWay(String name) {
        return getNewWriteDataFolder() + FileUtil.strToName(name);
    }
}
