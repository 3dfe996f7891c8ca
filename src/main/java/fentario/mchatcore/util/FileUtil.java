package fentario.mchatcore.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import fentario.mchatcore.CoreApp;

/**
 * File helpers for the caches and logs. None of them throws: a failed read gives null, a failed
 * write is only logged.
 */
public class FileUtil {
    private static final String LOG_TAG = "[FileUtil]";
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Kinds of cached files; toFileSuffixStr is the suffix their names end with.
     */
    public enum TFileContentType {
        EUnknow(""),
        EImage_jpeg(".jpg"),
        EImage_png(".png"),
        EVideo_mp4(".mp4"),
        EVideo_3gp(".3gp"),
        EAudio_amr(".amr"),
        EFentario_chat(".chat"),
        EFentario_gif(".gif"),
        EFentario_httpdata(".dat"),
        EFentario_log(".log");

        private final String mSuffix;

        TFileContentType(String suffix) {
            mSuffix = suffix;
        }

        public String toFileSuffixStr() {
            return mSuffix;
        }
    }

    /**
     * By the name's suffix, or when that is unknown, by the first bytes of the file.
     */
    public static TFileContentType getFileContentType(String path) {
        if (Util.isNullOrEmpty(path)) {
            return TFileContentType.EUnknow;
        }
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return TFileContentType.EImage_jpeg;
        }
        for (TFileContentType type : TFileContentType.values()) {
            if (type != TFileContentType.EUnknow && lower.endsWith(type.toFileSuffixStr())) {
                return type;
            }
        }
        return sniffContentType(path);
    }

    private static TFileContentType sniffContentType(String path) {
        byte[] head = new byte[12];
        int read = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            read = in.read(head);
        } catch (IOException e) {
            return TFileContentType.EUnknow;
        } finally {
            closeQuietly(in);
        }
        if (read >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return TFileContentType.EImage_jpeg;
        }
        if (read >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return TFileContentType.EImage_png;
        }
        if (read >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return TFileContentType.EFentario_gif;
        }
        if (read >= 5 && head[0] == '#' && head[1] == '!' && head[2] == 'A' && head[3] == 'M' && head[4] == 'R') {
            return TFileContentType.EAudio_amr;
        }
        if (read >= 11 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
            // The ISO media brand tells 3GPP apart from MP4.
            return (head[8] == '3' && head[9] == 'g') ? TFileContentType.EVideo_3gp : TFileContentType.EVideo_mp4;
        }
        return TFileContentType.EUnknow;
    }

    public static boolean isFileExist(String path) {
        return !Util.isNullOrEmpty(path) && new File(path).exists();
    }

    /**
     * 0 when the file does not exist.
     */
    public static long getFileLength(String path) {
        if (Util.isNullOrEmpty(path)) {
            return 0;
        }
        return new File(path).length();
    }

    public static String getFileLengthStr(String path) {
        return toFileLengthStr(getFileLength(path));
    }

    /**
     * For example 512 gives "512 B", 1536 gives "1.5 KB" and 3145728 gives "3.0 MB".
     */
    public static String toFileLengthStr(long length) {
        if (length < 1024) {
            return length + " B";
        } else if (length < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", length / 1024.0);
        } else if (length < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", length / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1f GB", length / (1024.0 * 1024 * 1024));
    }

    /**
     * "/a/b/clip.mp4" gives "clip".
     */
    public static String getFileNameWithoutSuffix(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getFileRandomName() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A name that is safe in any folder: short names of letters, digits, '_' and '-' stay as they
     * are, anything else (urls, paths) becomes the hex MD5 of its UTF-8 bytes.
     */
    public static String strToName(String str) {
        if (str == null) {
            str = "";
        }
        if (str.length() > 0 && str.length() <= 64 && str.matches("[A-Za-z0-9_\\-]+")) {
            return str;
        }
        byte[] md5 = Util.toMD5(Util.toBytes(str));
        StringBuilder sb = new StringBuilder();
        for (byte b : md5) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String idToName(long id) {
        return Long.toString(id);
    }

    /**
     * Creates the target's folder if needed. Returns false when the source is missing or the copy
     * fails.
     */
    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            MoLog.e(LOG_TAG, "copyFile " + src + " -> " + dst + ": " + e.toString());
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean copyFile(String src, String dst) {
        if (Util.isNullOrEmpty(src) || Util.isNullOrEmpty(dst)) {
            return false;
        }
        return copyFile(new File(src), new File(dst));
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFileOrFolder(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileOrFolder(child);
                }
            }
        }
        file.delete();
    }

    public static void deleteFileOrFolder(String path) {
        if (Util.isNullOrEmpty(path)) {
            return;
        }
        deleteFileOrFolder(new File(path));
    }

    /**
     * Empties the folder and keeps it.
     */
    public static void clearFolder(String path) {
        if (Util.isNullOrEmpty(path)) {
            return;
        }
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrFolder(child);
            }
        }
    }

    /**
     * Asks the media scanner to index the file, or every file in the folder.
     */
    public static void scanFileOrFolder(String path) {
        if (!isFileExist(path)) {
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        collectFiles(new File(path), paths);
        if (paths.size() > 0) {
            MediaScannerConnection.scanFile(CoreApp.getInst(), paths.toArray(new String[paths.size()]), null, null);
        }
    }

    private static void collectFiles(File file, ArrayList<String> paths) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collectFiles(child, paths);
                }
            }
        } else {
            paths.add(file.getAbsolutePath());
        }
    }

    /**
     * Puts a ".nomedia" file in the folder so the gallery does not list its pictures.
     */
    public static void setFolderNoMedia(String folder) {
        if (Util.isNullOrEmpty(folder)) {
            return;
        }
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                MoLog.e(LOG_TAG, "setFolderNoMedia " + folder + ": " + e.toString());
            }
        }
    }

    /**
     * The whole file, or null when it is missing or cannot be read.
     */
    public static byte[] readBin(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int len;
            while (offset < data.length && (len = in.read(data, offset, data.length - offset)) > 0) {
                offset += len;
            }
            if (offset != data.length) {
                return null;
            }
            return data;
        } catch (IOException e) {
            MoLog.e(LOG_TAG, "readBin " + file + ": " + e.toString());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static byte[] readBin(String path) {
        if (Util.isNullOrEmpty(path)) {
            return null;
        }
        return readBin(new File(path));
    }

    /**
     * Replaces the file's content, creating its folder if needed. Null data writes nothing.
     */
    public static void writeBin(File file, byte[] data) {
        if (file == null || data == null) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            MoLog.e(LOG_TAG, "writeBin " + file + ": " + e.toString());
        } finally {
            closeQuietly(out);
        }
    }

    public static void writeBin(String path, byte[] data) {
        if (Util.isNullOrEmpty(path)) {
            return;
        }
        writeBin(new File(path), data);
    }

    /**
     * PNG when the path ends with the png suffix, JPEG otherwise.
     */
    public static void writeBitmap(String path, Bitmap bitmap) {
        if (Util.isNullOrEmpty(path) || bitmap == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(TFileContentType.EImage_png.toFileSuffixStr())
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, 90, out);
            out.flush();
        } catch (IOException e) {
            MoLog.e(LOG_TAG, "writeBitmap " + path + ": " + e.toString());
        } finally {
            closeQuietly(out);
        }
    }

    public static void writeString(String path, String str) {
        writeBin(path, Util.toBytes(str));
    }

    /**
     * Appends one time-stamped line. An empty file name means that log is switched off.
     */
    @SuppressLint("SimpleDateFormat")
    public static synchronized void writeLog(String logFile, String msg) {
        if (Util.isNullOrEmpty(logFile)) {
            return;
        }
        File file = new File(logFile);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + msg + "\n";
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write(Util.toBytes(line));
        } catch (IOException e) {
            MoLog.e(LOG_TAG, "writeLog " + logFile + ": " + e.toString());
        } finally {
            closeQuietly(out);
        }
    }

    public static String stackTraceToString(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                sb.append("\n\tat ").append(element);
            }
        }
        return sb.toString();
    }

    /**
     * The highest id in the gallery's image table, 0 when it is empty or cannot be read.
     */
    public static int getLastGalleryImageId(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media._ID + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            MoLog.e(LOG_TAG, "getLastGalleryImageId: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Removes the gallery entry that the camera added for this file after lastImageId was read.
     */
    public static void deleteGalleryPhoto(Context context, int lastImageId, String path) {
        if (Util.isNullOrEmpty(path)) {
            return;
        }
        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + ">? AND " + MediaStore.Images.Media.DATA + "=?",
                    new String[]{String.valueOf(lastImageId), path});
        } catch (Exception e) {
            MoLog.e(LOG_TAG, "deleteGalleryPhoto: " + e.toString());
        }
    }

    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
