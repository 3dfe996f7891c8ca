/*
 * Copies files out to a public gallery folder named after the app under the media root, and
 * exposes the read folders that CacheChat searches for attachments.
 */
package fentario.mchatcore.cache;

import java.io.File;
import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.util.FileUtil;

public class CacheGallery {
    public static String getOldReadDataFolder(String rootPath) {
        return rootPath + File.separatorChar;
    }

    /**
     * This folder gets no no-media marker, unlike the other cache folders.
     */
    private static String getNewWriteDataFolder() {
        String folder = Cache.getAppMediaDir() + Configs.GetAppName() + File.separatorChar;
        new File(folder).mkdirs();
        return folder;
    }

    public static String getNewReadDataFolder(String rootPath) {
        return rootPath + Configs.GetAppName() + File.separatorChar;
    }

    public static void deleteRootNoMediaFile() {
        String path = Cache.getAppMediaDir() + ".nomedia";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns the absolute path of a copy named by the current milliseconds and the detected
     * type's suffix, e.g. 12345 plus the png suffix when the type is unknown, then asks FileUtil
     * to scan it; returns an empty string when the source is missing or the new file cannot be
     * created.
     */
    public static String saveToMedia(String orgName) {
        if (!FileUtil.isFileExist(orgName)) {
            return "";
        }

        FileUtil.TFileContentType type = FileUtil.getFileContentType(orgName);

        if (type == FileUtil.TFileContentType.EUnknow) {
            type = FileUtil.TFileContentType.EImage_png;
        }

        long time = System.currentTimeMillis();
        String newName = getNewWriteDataFolder() + String.format("%d%s", time, type.toFileSuffixStr());
        File newFile = new File(newName);

        try {
            newFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        FileUtil.copyFile(new File(orgName), newFile);

        FileUtil.scanFileOrFolder(newName);

        return newFile.getAbsolutePath();
    }
}
