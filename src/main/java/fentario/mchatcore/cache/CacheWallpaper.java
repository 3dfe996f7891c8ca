/*
 * Resolves per-user wallpaper file paths, always with the JPEG suffix. Writes target a folder
 * under the app media directory, created on demand. Reads check the external path first when an SD
 * card is flagged, otherwise only the system path, and return an empty string when the chosen file
 * is missing.
 */
package fentario.mchatcore.cache;

import java.io.File;

import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.FileUtil.TFileContentType;

public class CacheWallpaper {
    private static String getNewWriteDataFolder() {
        String w_folder = Cache.getAppMediaDir() + Cache.gUser + File.separatorChar + "wallpaper" + File.separatorChar;
        // The no-media marker is set only when mkdirs actually created the folder.
        if (new File(w_folder).mkdirs()) {
            FileUtil.setFolderNoMedia(w_folder);
        }
        return w_folder;
    }

    private static String getNewReadDataFolder(String path) {
        return path + Cache.gUser + File.separatorChar + "wallpaper" + File.separatorChar;
    }

    public static String GetWriteFileWay(String name) {
        return getNewWriteDataFolder() + FileUtil.strToName(name) + TFileContentType.EImage_jpeg.toFileSuffixStr();
    }

    public static String GetReadFileWay(String name) {
        String w_file = "";
        // prefer sdcard, if exist.
        if (StorageChecker.gHasSDCard) {
            // The external copy wins; the system path is used only when it does not exist.
            w_file = getNewReadDataFolder(StorageChecker.getInstance().getExternalPath()) + FileUtil.strToName(name) + TFileContentType.EImage_jpeg.toFileSuffixStr();
            if (!FileUtil.isFileExist(w_file)) {
                w_file = getNewReadDataFolder(StorageChecker.getInstance().getSystemPath()) + FileUtil.strToName(name)  + TFileContentType.EImage_jpeg.toFileSuffixStr();
            }
        } else {
            w_file = getNewReadDataFolder(StorageChecker.getInstance().getSystemPath()) + FileUtil.strToName(name)  + TFileContentType.EImage_jpeg.toFileSuffixStr();
        }

        // A final existence check covers both branches, so a missing system-path file gives an
        // empty string.
        if (FileUtil.isFileExist(w_file)) {
            return w_file;
        } else {
            return "";
        }
    }
}
