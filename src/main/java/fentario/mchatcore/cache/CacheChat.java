/*
 * Builds and searches per-user chat media paths. Writes always go to the chh folder under the
 * media root, while reads probe several roots and folders in a fixed order and return the first
 * existing file. All paths include Cache.gUser, so Cache.Init must run before any lookup or the
 * paths fall under user 0. Chat data names pass through FileUtil.strToName, but attachment lookups
 * use the bare file name.
 */
package fentario.mchatcore.cache;

import android.graphics.Bitmap;

import java.io.File;

import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;

public class CacheChat {

    /**
     * Creates the chh folder on demand and marks it no-media only when mkdirs created it in this
     * call, so an existing folder is not touched again.
     */
    private static String getNewWriteDataFolder() {
        String folder = Cache.getAppMediaDir() + Cache.gUser + File.separatorChar + "chh" + File.separatorChar;
        if (new File(folder).mkdirs()) {
            FileUtil.setFolderNoMedia(folder);
        }
        return folder;
    }

    /**
     * Read-folder helpers append the user id and a subfolder to the given root with no separator
     * before the id, so for user 42 the chh form is root + "42" + separator + "chh" + separator.
     */
    private static String getNewReadDataFolder(String rootPath) {
        return rootPath + Cache.gUser + File.separatorChar + "chh" + File.separatorChar;
    }

    /**
     * Same layout with the dot-prefixed .chh subfolder.
     */
    private static String getNewReadDataFolder2(String rootPath) {
        return rootPath + Cache.gUser + File.separatorChar + ".chh" + File.separatorChar;
    }

    /**
     * Same layout with the voices subfolder.
     */
    private static String getNewReadDataFolder3(String rootPath) {
        return rootPath + Cache.gUser + File.separatorChar + "voices" + File.separatorChar;
    }

    /**
     * Probes up to eighteen candidates in order: chh under the external then system path, .chh
     * under the external then system cache path, then voices under those same two cache paths;
     * within each folder the chat suffix is tried before jpeg and mp4. External roots are skipped
     * when no SD card is flagged. Returns the first existing path, or null when none exists.
     */
    @SuppressWarnings("ReassignedVariable")
    public static String getChatDataFileWay(String name) {
        String way = "";

        if (StorageChecker.gHasSDCard) {
            way = getNewReadDataFolder(StorageChecker.getInstance().getExternalPath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_chat.toFileSuffixStr();
            if (!FileUtil.isFileExist(way)) {
                way = getNewReadDataFolder(StorageChecker.getInstance().getExternalPath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr();
            }
            if (!FileUtil.isFileExist(way)) {
                way = getNewReadDataFolder(StorageChecker.getInstance().getExternalPath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EVideo_mp4.toFileSuffixStr();
            }
        }
        // Each later block runs only while way names no existing file, so the first hit in search
        // order wins.
        if (!FileUtil.isFileExist(way)) {
            way = getNewReadDataFolder(StorageChecker.getInstance().getSystemPath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_chat.toFileSuffixStr();
            if (!FileUtil.isFileExist(way)) {
                way = getNewReadDataFolder(StorageChecker.getInstance().getSystemPath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr();
            }
            if (!FileUtil.isFileExist(way)) {
                way = getNewReadDataFolder(StorageChecker.getInstance().getSystemPath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EVideo_mp4.toFileSuffixStr();
            }
        }
        if (!FileUtil.isFileExist(way)) {
            if (StorageChecker.gHasSDCard) {
                way = getNewReadDataFolder2(StorageChecker.getInstance().getExternalCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_chat.toFileSuffixStr();
                if (!FileUtil.isFileExist(way)) {
                    way = getNewReadDataFolder2(StorageChecker.getInstance().getExternalCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr();
                }
                if (!FileUtil.isFileExist(way)) {
                    way = getNewReadDataFolder2(StorageChecker.getInstance().getExternalCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EVideo_mp4.toFileSuffixStr();
                }
            }
            if (!FileUtil.isFileExist(way)) {
                way = getNewReadDataFolder2(StorageChecker.getInstance().getSystemCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_chat.toFileSuffixStr();
                if (!FileUtil.isFileExist(way)) {
                    way = getNewReadDataFolder2(StorageChecker.getInstance().getSystemCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr();
                }
                if (!FileUtil.isFileExist(way)) {
                    way = getNewReadDataFolder2(StorageChecker.getInstance().getSystemCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EVideo_mp4.toFileSuffixStr();
                }
            }
        }
        if (!FileUtil.isFileExist(way)) {
            if (StorageChecker.gHasSDCard) {
                way = getNewReadDataFolder3(StorageChecker.getInstance().getExternalCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_chat.toFileSuffixStr();
                if (!FileUtil.isFileExist(way)) {
                    way = getNewReadDataFolder3(StorageChecker.getInstance().getExternalCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr();
                }
                if (!FileUtil.isFileExist(way)) {
                    way = getNewReadDataFolder3(StorageChecker.getInstance().getExternalCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EVideo_mp4.toFileSuffixStr();
                }
            }
            if (!FileUtil.isFileExist(way)) {
                way = getNewReadDataFolder3(StorageChecker.getInstance().getSystemCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EFentario_chat.toFileSuffixStr();
                if (!FileUtil.isFileExist(way)) {
                    way = getNewReadDataFolder3(StorageChecker.getInstance().getSystemCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr();
                }
                if (!FileUtil.isFileExist(way)) {
                    way = getNewReadDataFolder3(StorageChecker.getInstance().getSystemCachePath()) + FileUtil.strToName(name) + FileUtil.TFileContentType.EVideo_mp4.toFileSuffixStr();
                }
            }
        }

        if (FileUtil.isFileExist(way)) {
            return way;
        }
        else {
            return null;
        }
    }

    /**
     * Reads the file located by getChatDataFileWay and returns null when that path does not exist.
     */
    public static byte[] ReadChatData(String name) {
        String way = getChatDataFileWay(name);
        if (FileUtil.isFileExist(way)) {
            return FileUtil.readBin(way);
        }
        else {
            return null;
        }
    }

    /**
     * Builds the write path from the media root, user id, chh folder, strToName(name) and the
     * caller's type suffix; the folder is created as a side effect.
     */
    public static String getChatDataWriteFileWay(String name, FileUtil.TFileContentType type) {
        return getNewWriteDataFolder() + FileUtil.strToName(name) + type.toFileSuffixStr();
    }

    /**
     * Names voice recordings by message id through FileUtil.idToName with the amr suffix, in the
     * same chh folder.
     */
    public static String getArmDataWriteFileWay(long msgid) {
        return getNewWriteDataFolder() + FileUtil.idToName(msgid) + FileUtil.TFileContentType.EAudio_amr.toFileSuffixStr();
    }

    /**
     * Returns the target path so the caller can store or show it; the Bitmap overload below does
     * the same through writeBitmap.
     */
    public static String WriteChatData(String name, byte[] data, FileUtil.TFileContentType type) {
        String way = getChatDataWriteFileWay(name, type);
        FileUtil.writeBin(new File(way), data);
        return way;
    }

    public static String WriteChatData(String name, Bitmap bitmap, FileUtil.TFileContentType type) {
        String way = getChatDataWriteFileWay(name, type);
        FileUtil.writeBitmap(way, bitmap);
        return way;
    }

    /**
     * Looks up an attachment by its last path segment only, so "/a/b/photo.jpg" is searched as
     * photo.jpg. Order: chh, .chh and voices under the external then system path, then the gallery
     * app-name folder and the bare root through CacheGallery, and finally the original full name.
     * Unlike getChatDataFileWay it adds no suffix and uses the non-cache roots for .chh and
     * voices. An empty string means nothing was found, and is also returned at once for null or
     * empty input.
     */
    @SuppressWarnings("ReassignedVariable")
    public static String getAttachmentReadFileWay(String name) {
        if (Util.isNullOrEmpty(name)) {
            return "";
        }

        String way = "";
        // orgName keeps the full path for the last fallback, since name is overwritten with the
        // bare file name.
        String orgName = name;
        File filename = new File(name);
        name = filename.getName();

        if (StorageChecker.gHasSDCard) {
            way = getNewReadDataFolder(StorageChecker.getInstance().getExternalPath()) + name;
        }
        if (!FileUtil.isFileExist(way)) {
            way = getNewReadDataFolder(StorageChecker.getInstance().getSystemPath()) + name;
        }
        // The SD-card check guards only the external roots; the system-root probe after each runs
        // regardless.
        if (StorageChecker.gHasSDCard && !FileUtil.isFileExist(way)) {
            way = getNewReadDataFolder2(StorageChecker.getInstance().getExternalPath()) + name;
        }
        if (!FileUtil.isFileExist(way)) {
            way = getNewReadDataFolder2(StorageChecker.getInstance().getSystemPath()) + name;
        }
        if (StorageChecker.gHasSDCard && !FileUtil.isFileExist(way)) {
            way = getNewReadDataFolder3(StorageChecker.getInstance().getExternalPath()) + name;
        }
        if (!FileUtil.isFileExist(way)) {
            way = getNewReadDataFolder3(StorageChecker.getInstance().getSystemPath()) + name;
        }
        if (!FileUtil.isFileExist(way)) {
            if (StorageChecker.gHasSDCard) {
                way = CacheGallery.getNewReadDataFolder(StorageChecker.getInstance().getExternalPath()) + name;
            }
            if (!FileUtil.isFileExist(way)) {
                way = CacheGallery.getNewReadDataFolder(StorageChecker.getInstance().getSystemPath()) + name;
            }
        }
        if (!FileUtil.isFileExist(way)) {
            if (StorageChecker.gHasSDCard) {
                way = CacheGallery.getOldReadDataFolder(StorageChecker.getInstance().getExternalPath()) + name;
            }
            if (!FileUtil.isFileExist(way)) {
                way = CacheGallery.getOldReadDataFolder(StorageChecker.getInstance().getSystemPath()) + name;
            }
        }
        if (FileUtil.isFileExist(way)) {
            return way;
        }

        // Falls back to the caller's path as given, so an attachment stored outside the cache
        // folders is still found.
        if (FileUtil.isFileExist(orgName)) {
            return orgName;
        }

        return "";
    }

    /**
     * True when any probe of getAttachmentReadFileWay, including the original path, names an
     * existing file.
     */
    public static boolean isAttachmentExist(String name) {
        return FileUtil.isFileExist(getAttachmentReadFileWay(name));
    }

    /**
     * Clears only the chh folders under the external and system paths; .chh, voices and gallery
     * folders keep their files.
     */
    public static void clearChatData() {
        if (StorageChecker.gHasSDCard) {
            FileUtil.clearFolder(getNewReadDataFolder(StorageChecker.getInstance().getExternalPath()));
        }
        FileUtil.clearFolder(getNewReadDataFolder(StorageChecker.getInstance().getSystemPath()));
    }
}
