/*
 * Builds paths inside a per-user "tmp" folder under the app cache directory. It also copies
 * existing media files there under timestamp-based names, returning the copy's absolute path or an
 * empty string on failure.
 */
package fentario.mchatcore.cache;

import java.io.File;
import java.io.IOException;

import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.FileUtil.TFileContentType;

public class CacheTemp {
    public static String getNewWriteDataFolder() {
        String cache_folder = Cache.getAppCacheDir() + Cache.gUser + File.separatorChar + "tmp" + File.separatorChar;
        // Only a fresh creation gets the no-media marker; an existing folder is returned as is.
        if (new File(cache_folder).mkdirs()) {
            FileUtil.setFolderNoMedia(cache_folder);
        }
        return cache_folder;
    }

    /**
     * The caller's name is passed through strToName, and the content type's suffix is appended.
     */
    public static String getChatDataWriteFileWay(String fileName, TFileContentType contentType) {
        return getNewWriteDataFolder() + FileUtil.strToName(fileName) + contentType.toFileSuffixStr();
    }

    // copies a media file into the temp cache; unknown formats are saved as png.
    public static String saveMediaToCache(String path) {
        // A missing source yields an empty string, so callers must check for it before using the
        // result.
        if (!FileUtil.isFileExist(path)) {
            return "";
        }
        TFileContentType type = FileUtil.getFileContentType(path);
        if (type == TFileContentType.EUnknow) {
            type = TFileContentType.EImage_png;
        }

        long currentTime = System.currentTimeMillis();
        // The name is the current time in milliseconds followed by the type's suffix, for example
        // "<millis>.png" for an unknown type.
        String file_path = getNewWriteDataFolder() + String.format("%d%s", currentTime, type.toFileSuffixStr());
        File file  = new File(file_path);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        FileUtil.copyFile(new File(path), file);
        return file.getAbsolutePath();
    }
}
