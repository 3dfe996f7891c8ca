package fentario.mchatcore.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

/**
 * Utility Functions
 */
@SuppressLint("SimpleDateFormat")
public class Util {

    /**
     * Check if the value is null or an empty string
     *
     * @param str String to be checked
     * @return True if the string is null or empty else false
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Check if the value is null or an empty list
     *
     * @param list List to be checked
     * @return True if the list is null or empty, otherwise false
     */
    public static <E> boolean isNullOrEmpty(List<E> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Check if the value is empty bitmap
     *
     * @param bmp Bitmap to be checked
     * @return True if the bitmap is empty otherwise false
     */
    public static boolean isNullOrEmpty(Bitmap bmp) {
        // Identity check against the shared sentinel. Another 1x1 bitmap is not treated as empty.
        return bmp == null || EmptyBitmap == bmp;
    }

    /**
     * Shared sentinel bitmap, compared by reference in isNullOrEmpty(Bitmap).
     */
    public static final Bitmap EmptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    public static final String EmptyStr = "";
    public static final String ZeroStr = "0";
    private static final int EmptyColor = 0x00000000;
    private static final Pattern EMAIL_PATERN = Pattern.compile("\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /**
     * Get String from byte array
     *
     * @param data Byte array data
     * @return An string object
     */
    public static String genString(byte[] data) {
        String str = "";
        try {
            str = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            str = new String(data);
        }
        // Every carriage return is removed, so "a\r\nb" becomes "a\nb" and a lone "\r" vanishes.
        // An unsupported charset falls back to the platform default.
        str = str.replace("\r", "");
        return str;
    }

// URL Analyze
    private static final String HTTP_PREFIX = "http://";

    /**
     * Convert a relative URL to full one
     *
     * @param url         Relative to be turned to full URL
     * @param needLowLine Whether it need lowline "/"
     * @return The full URL
     */
    private static String getRootURL(String url, boolean needLowLine) {
        if (url == null) {
            return null;
        }
        int idx;
        idx = url.indexOf(HTTP_PREFIX);
        if (idx == -1) {
            return url;
        }
        int len = HTTP_PREFIX.length();
        int nextLowLineIdx = url.indexOf('/', (idx + len) + 1);
        if (nextLowLineIdx == -1) {
            return url;
        }
        return url.substring(0, nextLowLineIdx + (needLowLine ? 1 : 0));
    }

    /**
     * Get the relative path of an URL
     *
     * @param url URL to be parsed
     * @return Relative path
     */
    private static String getRelativeURL(String url) {
        if (url == null) {
            return null;
        }
        int idx;
        idx = url.indexOf(HTTP_PREFIX);
        if (idx == -1) {
            return "";
        }
        int nextLowLineIdx = url.lastIndexOf('/');
        if (nextLowLineIdx == -1) {
            return "";
        }
        if (nextLowLineIdx <= idx + HTTP_PREFIX.length() + 1) {
            return url;
        }
        return url.substring(idx, nextLowLineIdx + 1);
    }

    /**
     * Get URL Hash part
     *
     * @param url URL to be parsed
     * @return Hash part of the given
     */
    private static String getUrlHash(String url) {
        if (url == null) {
            return null;
        }
        int idx;
        // Everything after the first '#'. Returns "" when there is none.
        idx = url.indexOf('#');
        if (idx > -1) {
            return url.substring(idx + 1);
        }
        return "";
    }

    /**
     * Turn a string into byte array
     *
     * @param s String to be turned to byte array
     * @return Target byte array
     */
    public static byte[] toBytes(String s) {
        return toBytes(s, "UTF-8");
    }

    /**
     * Change a short to byte array
     *
     * @param number Short to be turned into byte array
     * @return Target byte array
     */
    public static byte[] toBytes(short number) {
        byte[] byteArray = new byte[2];
        // Big-endian: 0x1234 gives {0x12, 0x34}.
        byteArray[0] = (byte) ((number >> 8) & 0xFF);
        byteArray[1] = (byte) (number & 0xFF);
        return byteArray;
    }

    /**
     * Change an integer to byte array
     *
     * @param number Integer to be turned into byte array
     * @return Target byte array
     */
    public static byte[] toBytes(int number) {
        byte[] byteArray = new byte[4];
        // Big-endian: 0x01020304 gives {1, 2, 3, 4}.
        byteArray[0] = (byte) ((number >> 24) & 0xFF);
        byteArray[1] = (byte) ((number >> 16) & 0xFF);
        byteArray[2] = (byte) ((number >> 8) & 0xFF);
        byteArray[3] = (byte) (number & 0xFF);
        return byteArray;
    }

    /**
     * Change a double to byte array.
     *
     * @param number Double to be turned into byte array
     * @return Target byte array
     */
    public static byte[] toBytes(double number) {
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.putDouble(number);
        return buf.array();
    }

    /**
     * Change an long to byte array
     *
     * @param number Long to be turned into byte array
     * @return Target byte array
     */
    public static byte[] toBytes(long number) {
        byte[] byteArray = new byte[8];
        int offset;
        int len;
        offset = 0;
        len = 8;
        for (int i = 0; i < len; i++) {
            // Big-endian: i = 0 takes bits 56..63, and i = 7 takes the lowest byte.
            int moveIns = (len - i - 1) * 8;
            byteArray[i + offset] = (byte) ((number >> moveIns) & 0xFF);
        }
        return byteArray;
    }

    /**
     * Turn a byte array to long object
     *
     * @param byteArray Byte array to be turned into a long
     * @return Target long object
     */
    public static long toLong(byte[] byteArray) {
        long number = 0L;
        int start;
        int offset;
        int len;
        start = 0;
        offset = start;
        len = 8;
        // Reads the first 8 bytes big-endian, which is the inverse of toBytes(long). Extra bytes
        // are ignored, and fewer than 8 throw ArrayIndexOutOfBoundsException instead of returning
        // 0 as toInt does.
        for (int i = start; i < len; i++) {
            int moveIns = (len - i - 1) * 8;
            if (i == start) {
                number = (long) (byteArray[i + offset] & 0xFF) << moveIns;
            } else {
                number |= (long) (byteArray[i + offset] & 0xFF) << moveIns;
            }
        }
        return number;
    }

    /**
     * Turn a byte array to double object
     *
     * @param byteArray Byte array to be turned into a double
     * @return Target long object
     */
    public static double toDouble(byte[] byteArray) {
        // ByteBuffer defaults to big-endian, which matches toBytes(double). Fewer than 8 bytes
        // throw BufferUnderflowException.
        ByteBuffer buf = ByteBuffer.wrap(byteArray);
        return buf.getDouble();
    }

    /**
     * Turn a string to a byte array
     *
     * @param s       String object to be turned into array
     * @param charset Charset format to be encoded
     * @return The target byte array
     */
    public static byte[] toBytes(String s, String charset) {
        // Never returns null: null or "" give a zero-length array. An unknown charset falls back
        // to the platform default.
        if (s == null || s.length() == 0) {
            return new byte[0];
        }
        try {
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    /**
     * Parser data from Stream to TLV keypair object
     *
     * @param reader TLV reader
     * @param parser Entry parser list
     */
    public static void ParseTLVShort(BytesReader reader, ITLVParser parser) throws ParseException {
        if (reader == null || parser == null) {
            return;
        }
        // The fields are read in the order WriteTLVShortGroup writes them: an entry count, then
        // per entry a tag, a length-prefixed value. Entries whose value comes back null are
        // skipped, not passed to the parser.
        int len = reader.read();
        for (int i = 0; i < len; i++) {
            int nType = reader.readByte();
            byte[] value = reader.readShortByte();
            if (value != null) {
                parser.parseTLVField((byte) nType, value);
            }
        }
    }

    /**
     * Write a TLV group data
     *
     * @param writer  Data writer
     * @param entryGP Entry group to be wrote
     * @throws IOException
     */
    public static void WriteTLVShortGroup(BytesWriter writer, ArrayList<ITLVEntry> entryGP) throws IOException {
        if (writer == null || entryGP == null) {
            return;
        }
        // The reader expects this order: count first, then tag, 2-byte length and value per entry.
        // An entry whose GetValue() is null throws a NullPointerException at value.length.
        writer.write(entryGP.size()); // write entry count
        for (ITLVEntry entry : entryGP) {
            byte[] value = entry.GetValue();
            writer.write(entry.GetTag());
            writer.writeShort(value.length);
            writer.write(value);
        }
    }

    /**
     * Write a TLV group data
     *
     * @param writer  Data writer
     * @param entryGP Entry group to be wrote
     * @throws IOException
     */
    public static void WriteTLVShortGroup(BytesWriter writer, ITLVEntry[] entryGP) throws IOException {
        if (writer == null || entryGP == null) {
            return;
        }
        // Same layout as the list overload: count, then tag, 2-byte length and value per entry.
        writer.write(entryGP.length); // write entry count
        for (ITLVEntry entry : entryGP) {
            byte[] value = entry.GetValue();
            writer.write(entry.GetTag());
            writer.writeShort(value.length);
            writer.write(value);
        }
    }

    /**
     * Turn a byte array to integer
     *
     * @param byteArray Byte array to be turned
     * @return Integer object
     */
    public static int toInt(byte[] byteArray) {
        int result = 0;
        // Fewer than 4 bytes give 0, the same as an encoded zero. Bytes past index 3 are ignored.
        if (byteArray == null || byteArray.length < 4) {
            return result;
        }
        result |= (byteArray[0] & 0x000000FF) << 24;
        result |= (byteArray[1] & 0x000000FF) << 16;
        result |= (byteArray[2] & 0x000000FF) << 8;
        result |= (byteArray[3] & 0x000000FF);
        return result;
    }

    /**
     * Turn a byte array to short
     *
     * @param byteArray Byte array
     * @param offset    Start offset of the byte array
     * @return A short object
     */
    public static short toShort(byte[] byteArray, int offset) {
        short number = 0;
        // Both offset and offset + 1 must be inside the array, otherwise 0 is returned.
        if (byteArray == null || offset + 1 >= byteArray.length) {
            return number;
        }
        number = (short) ((byteArray[offset] & 0x00FF) << 8);
        number |= (byteArray[offset + 1] & 0x00FF);
        return number;
    }

    /**
     * Turn a byte array to short
     *
     * @param byteArray Byte array
     * @return A short object
     */
    public static short toShort(byte[] byteArray) {
        return toShort(byteArray, 0);
    }

    /**
     * Turn a byte array to UTF-8 formatted string
     *
     * @param byteArray Byte array to be encoded
     * @return String object
     */
    public static String FromUTF8(byte[] byteArray) {
        if (byteArray == null) {
            return "";
        }
        return FromUTF8(byteArray, 0, byteArray.length);
    }

    /**
     * Turn a byte array to UTF-8 formatted string
     *
     * @param byteArray  Byte array to be encoded
     * @param offset     Start offset of the byte array
     * @param bufferSize Size to be encoded
     * @return String object
     */
    public static String FromUTF8(byte[] byteArray, int offset, int bufferSize) {
        if (byteArray == null) {
            return "";
        }
        String str;
        try {
            str = new String(byteArray, offset, bufferSize, "UTF-8");
        } catch (Exception ex) {
            str = new String(byteArray);
        }
        // Only CRLF pairs become LF. A lone "\r" is kept, unlike genString.
        str = str.replace("\r\n", "\n");
        return str;
    }

    private static int partInt(String number) {
        if (number == null) {
            return 0;
        } else if (number.startsWith("0x") || number.startsWith("0X")) {
            // A "0x" or "0X" prefix means hex: "0x1F" gives 31. Other input is decimal, and
            // malformed text throws NumberFormatException.
            return Integer.parseInt(number.substring(2), 16);
        } else {
            return Integer.parseInt(number);
        }
    }

    /**
     * Turn an integer array to a string
     *
     * @param intArray Integer array to be encoded
     * @return String object
     */
    public static String convertIntArrayToString(List<Integer> intArray) {
        if (intArray == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Joins with '_': [1, 2, 3] gives "1_2_3", and an empty list gives "".
        for (int i = 0; i < intArray.size(); i++) {
            builder.append(intArray.get(i));
            if (i < intArray.size() - 1) {
                builder.append('_');
            }
        }
        return builder.toString();
    }

    /**
     * Turn a string to an integer array
     *
     * @param string String to be parsed
     * @return An integer array
     */
    public static List<Integer> convertStringToIntArray(String string) {
        // Inverse of convertIntArrayToString, but "" gives null, not an empty list. A non-numeric
        // part throws NumberFormatException.
        if (isNullOrEmpty(string)) {
            return null;
        }
        String[] strArray = string.split("_");
        List<Integer> intArray = new ArrayList<Integer>();
        for (String str : strArray) {
            intArray.add(Integer.parseInt(str));
        }
        return intArray;
    }

    /**
     * Turn list of integer to array
     *
     * @param list List integer to be turned
     * @return An integer array
     */
    public static int[] toIntArray(List<Integer> list) {
        if (list != null) {
            int[] rets = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // A null element throws NullPointerException when unboxed. A null list returns
                // null.
                rets[i] = list.get(i);
            }
            return rets;
        }
        return null;
    }

    public static String[] toStringArray(List<String> list) {
        if (list != null) {
            String[] rets = new String[list.size()];
            list.toArray(rets);
            return rets;
        }
        return null;
    }

    /**
     * Turn an object to UTF-8 string
     *
     * @param s Object to be encoded
     * @return A string object
     */
    private static String toUtf8Str(String s) {
        try {
            return new String(s.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

// ID computation Utility
    private static long curId = System.currentTimeMillis();

    /**
     * Synchronized so concurrent callers never get the same value. Values are seeded from the
     * clock at class load and increase by one per call.
     */
    private static synchronized long getNextLId() {
        return curId++;
    }

    /**
     * Return next message session id
     *
     * @return A string object
     */
    public static String getNextSId() {
        return String.valueOf(getNextLId());
    }

    /**
     * Turn a byte array into hex string
     *
     * @param b Byte array to be turned
     * @return Hex string
     */
    public static String bytesToString(byte b[]) {
        if (b == null) {
            return "";
        }
        StringBuilder hs = new StringBuilder("");
        for (int a = 0; a < b.length; a++) {
            // Two lowercase hex digits per byte, high nibble first: {0x0A, 0xFF} gives "0aff".
            // Null gives "".
            hs.append(digital[(b[a] & 0xf0) >> 4]);
            hs.append(digital[b[a] & 0xf]);
        }
        return hs.toString();
    }

    private final static char[] digital = {'0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f'};

    /**
     * MD5 computation algorithm
     *
     * @param str String to be MD5 computed
     * @return MD5 code string
     */
    public static String toPlainMD5(String str) {
        // Null or "" returns "", not the hash of an empty input. Otherwise the result is 32 hex
        // characters from the platform-default encoding of str.
        if (isNullOrEmpty(str)) {
            return Util.EmptyStr;
        }
        byte[] md5Bytes = toMD5(str.getBytes());
        return md5Bytes != null ? bytesToString(md5Bytes) : null;
    }

    /**
     * MD5 computation algorithm
     *
     * @param str Byte array to be MD5 computed
     * @return MD5 code string
     */
    public static byte[] toMD5(byte[] str) {
        byte[] ret = null;
        try {
            // Returns null if no MD5 provider is available.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            ret = md5.digest(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Return current time in long format which is the same as what system returned
     *
     * @return the current time gap
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Return current time seconds
     *
     * @return Current time seconds
     */
    public static int getCurtimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static final String TEMP_ZIP_FILE = "mchat.gzip"; // store the ZIP file
    private static final int GZIP_SEGMENT = 10240;

    /**
     * Unzip data stream
     *
     * @param stream byte stream to be unzipped
     * @param off    Start offset of the byte stream
     * @param len    Length of the array to be unzipped
     * @return Target byte stream
     */
    public static synchronized byte[] unGZip(byte[] stream, int off, int len) {
        // Synchronized because every call writes and then reads back the same private temp file,
        // so two calls at once would overwrite each other's output. The data is decompressed into
        // that file first and read back in one array of exactly totalSizeRead bytes. Returns null
        // on an IOException or when nothing was decompressed.
        int totalSizeRead = 0;
        byte[] data = null;
        GZIPInputStream gzipInputStream = null;
        FileOutputStream gzipCompactedFileOutput = null;
        try {
            ByteArrayInputStream byteArray = new ByteArrayInputStream(stream, off, len);
            gzipInputStream = new GZIPInputStream(byteArray);
            byte[] buffer = new byte[GZIP_SEGMENT];
            int sizeRead;
            gzipCompactedFileOutput = CoreApp.getInst().openFileOutput(TEMP_ZIP_FILE, Context.MODE_PRIVATE);

            while (gzipInputStream.available() > 0) {
                sizeRead = gzipInputStream.read(buffer, 0, buffer.length);
                if (sizeRead == -1) {
                    break;
                }
                gzipCompactedFileOutput.write(buffer, 0, sizeRead);
                totalSizeRead += sizeRead;
            }
            gzipInputStream.close();
            gzipCompactedFileOutput.flush();
            gzipCompactedFileOutput.close();
        } catch (IOException e) {
            MoLog.e("[UNZIP Proxy]", "Unzip stream error", e);
            return null;
        } finally {
            FileUtil.closeQuietly(gzipInputStream);
            FileUtil.closeQuietly(gzipCompactedFileOutput);
        }

        if (totalSizeRead > 0) {
            try {
                FileInputStream unGzipFileInput = CoreApp.getInst().openFileInput(TEMP_ZIP_FILE);
                data = new byte[totalSizeRead];
                unGzipFileInput.read(data, 0, totalSizeRead);
                unGzipFileInput.close();
            } catch (IOException e) {
                MoLog.e("[UNZIP Proxy]", "Open unzipped file error", e);
                data = null;
            }
        }

        System.gc();
        return data;
    }

    private static ColorMatrixColorFilter grayScaleFilter;

    private static ColorMatrixColorFilter GetGrayScaleFilter() {
        synchronized (ColorMatrixColorFilter.class) {
            // Lazily built once and shared. The lock makes concurrent first calls create only one
            // filter. Saturation 0 turns colors into grayscale.
            if (grayScaleFilter == null) {
                ColorMatrix localColorMatrix = new ColorMatrix();
                localColorMatrix.setSaturation(0);
                grayScaleFilter = new ColorMatrixColorFilter(localColorMatrix);
            }
        }

        return grayScaleFilter;
    }

    /**
     * Return Activity Intents which are available with this intent
     *
     * @param context Current context
     * @param intent  Action intended to be performed
     * @return Target activity intent
     */
    public static List<ResolveInfo> queryActivities(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones
        // startActivity would consider for an implicit intent.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Turn byte array to an opaque color (bytes 1 to 3 are red, green and blue)
     *
     * @param bytes Byte array to be turned
     * @return Color value
     */
    public static int toColor(byte[] bytes) {
        int result = 0;
        if (bytes == null || bytes.length < 4) {
            return result;
        }
        // Alpha is set to 0xFF first, so OR-ing byte 0 into the top bits can never lower it.
        // {0x12, 0x34, 0x56, 0x78} gives 0xFF345678. Fewer than 4 bytes gives 0.
        result = 0xFF000000;
        result |= (bytes[0] & 0x000000FF) << 24;
        result |= (bytes[1] & 0x000000FF) << 16;
        result |= (bytes[2] & 0x000000FF) << 8;
        result |= (bytes[3] & 0x000000FF);
        return result;
    }

    private static String getValueForParam(String str, String paramName) {
        int idx;
        // Matches the first "name=" anywhere in str. The value ends at the next tab, else the next
        // newline, else the end: "a=1\tb=2" with "b" gives "2".
        idx = str.indexOf(paramName + "=");
        if (idx == -1) {
            return null;
        }
        int valueIdx = idx + paramName.length() + 1;
        int tabIdx = str.indexOf('\t', valueIdx);
        if (tabIdx == -1) {
            tabIdx = str.indexOf("\n", valueIdx);
        }
        if (tabIdx == -1) {
            return str.substring(valueIdx);
        }
        return str.substring(valueIdx, tabIdx);
    }

    /**
     * Compute Age via current and birthday Date
     *
     * @param bday Birthday of the user.
     * @return Age of the user in years
     */
    public static int GetAge(Date bday) {
        GregorianCalendar now = new GregorianCalendar();
        GregorianCalendar birthday = new GregorianCalendar();
        birthday.setTime(bday);
        int age = now.get(GregorianCalendar.YEAR) - birthday.get(GregorianCalendar.YEAR);
        // Adds the year difference to the birthday. A Feb 29 birthday lands on Feb 28 in a
        // non-leap year, so the age goes up on Feb 28.
        birthday.add(GregorianCalendar.YEAR, age);
        // Born in June of year Y and asked in May of Y+24, the difference is 24, but the
        // anniversary has not passed yet, so the result is 23.
        if (now.before(birthday)) { // birthday not reached yet this year
            age -= 1;
        }
        return age;
    }

    /**
     * Get the maximum date when one will turn age
     *
     * @param age Age
     * @return The maximum date when one user will turn to the age
     */
    public static Date GetMaxBirthday(int age) {
        GregorianCalendar cal = new GregorianCalendar();
        int year = cal.get(GregorianCalendar.YEAR);
        int month = cal.get(GregorianCalendar.MONTH);
        int day = cal.get(GregorianCalendar.DAY_OF_MONTH);
        year = year - age;
        // The day is clamped because a lenient calendar would roll an invalid day forward. Feb 29
        // minus one year would become Mar 1; clamped, it is Feb 28.
        cal.set(year, month, day
                > getMaxDaysOfMonth(year, month)
                ? getMaxDaysOfMonth(year, month) : day);
        return cal.getTime();
    }

    /**
     * Get the minimum date when one will turn age
     *
     * @param age Age
     * @return The minimum date when one user will turn to the age
     */
    public static Date GetMinBirthday(int age) {
        GregorianCalendar cal = new GregorianCalendar();
        int year = cal.get(GregorianCalendar.YEAR);
        int month = cal.get(GregorianCalendar.MONTH);
        int day = cal.get(GregorianCalendar.DAY_OF_MONTH);
        year = year - age - 1;
        // Same clamp as GetMaxBirthday: a day past the month's end is pinned to its last day
        // instead of rolling into the next month.
        cal.set(year, month, day
                > getMaxDaysOfMonth(year, month)
                ? getMaxDaysOfMonth(year, month) : day);
        cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    private static int getMaxDaysOfMonth(int year, int month) {
        // Month is 0-based as in Calendar (0 = January). Values outside 0..11 return -1.
        switch (month) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 11:
                return 31;
            case 1:
                // Gregorian leap rule: 2024 and 2000 give 29, 1900 gives 28.
                if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) {
                    return 29;
                } else {
                    return 28;
                }
            case 3:
            case 5:
            case 8:
            case 10:
                return 30;
        }
        return -1;
    }

    private static String GetHoroscope(Date bday) {
        String horoscope = "";
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(bday);
        // Calendar months are 0-based, so one is added to compare with 1..12. Each branch is
        // reached only after the earlier ones failed, so "month == 1" there means January 21 or
        // later.
        int month = cal.get(GregorianCalendar.MONTH) + 1;
        int day = cal.get(GregorianCalendar.DAY_OF_MONTH);
        if ((month == 1 && day <= 20) || (month == 12 && day >= 22)) {
            horoscope = TSLProxy.trans("Capricorn");
        } else if (month == 1 || (month == 2 && day <= 19)) {
            horoscope = TSLProxy.trans("Aquarius");
        } else if (month == 2 || (month == 3 && day <= 20)) {
            horoscope = TSLProxy.trans("Pisces");
        } else if (month == 3 || (month == 4 && day <= 19)) {
            horoscope = TSLProxy.trans("Aries");
        } else if (month == 4 || (month == 5 && day <= 21)) {
            horoscope = TSLProxy.trans("Taurus");
        } else if (month == 5 || (month == 6 && day <= 21)) {
            horoscope = TSLProxy.trans("Gemini");
        } else if (month == 6 || (month == 7 && day <= 23)) {
            horoscope = TSLProxy.trans("Cancer");
        } else if (month == 7 || (month == 8 && day <= 23)) {
            horoscope = TSLProxy.trans("Leo");
        } else if (month == 8 || (month == 9 && day <= 23)) {
            horoscope = TSLProxy.trans("Virgo");
        } else if (month == 9 || (month == 10 && day <= 23)) {
            horoscope = TSLProxy.trans("Libra");
        } else if (month == 10 || (month == 11 && day <= 22)) {
            horoscope = TSLProxy.trans("Scorpio");
        } else if (month == 11 || month == 12) {
            horoscope = TSLProxy.trans("Sagittarius");
        }
        return horoscope;
    }

    /**
     * Check if an Email address is valid
     *
     * @param address Email address to be checked
     * @return True if the Email is valid, otherwise return false
     */
    private static boolean IsValidEmailAddress(String address) {
        // matches() requires the whole address to fit the pattern, not just a part of it.
        return EMAIL_PATERN.matcher(address).matches();
    }

    /**
     * Check if a phone number is valid
     *
     * @param phoneNumber Phone number to be checked
     * @return True if the phone number is valid
     */
    private static boolean IsValidPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() < 1) {
            return false;
        }
        char firstNumber = phoneNumber.charAt(0);
        // The first character must be a digit or '+'; the rest must be digits or '-'. "+65-1234"
        // passes, "12 34" fails on the space, and null or "" fail.
        if (firstNumber > '9' || (firstNumber < '0' && firstNumber != '+')) {
            return false;
        }
        char ch;
        for (int i = 1; i < phoneNumber.length(); i++) {
            ch = phoneNumber.charAt(i);
            if (ch > '9' || (ch < '0' && ch != '-')) {
                return false;
            }
        }
        return true;
    }

    private static String GetAddress(Address addr) {
        StringBuilder sb = new StringBuilder();
        if (addr.getFeatureName() != null) {
            sb.append(addr.getFeatureName());
            sb.append('\n');
        }
        // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped. Each part
        // ends with a newline except the postal code.
        for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
            sb.append(addr.getAddressLine(i));
            sb.append('\n');
        }
        if (addr.getPostalCode() != null) {
            sb.append(addr.getPostalCode());
        }
        return sb.toString();
    }

    /**
     * Lanuch platform map application to view the location
     *
     * @param context   Current activity context
     * @param cLatitude Center latitude
     * @param cLongdegr Center longtitude
     * @param publicKey Label shown with the location
     */
    public static void viewInMap(Context context, double cLatitude, double cLongdegr, String publicKey) {
        StringBuilder sb = new StringBuilder();
        sb.append("geo:0,0?q=");
        sb.append(cLongdegr);
        sb.append(',');
        sb.append(cLatitude);
        if (!isNullOrEmpty(publicKey)) {
            // The label is added in parentheses after the query coordinates.
            sb.append(" (");
            sb.append(publicKey);
            sb.append(')');
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(sb.toString()));

        // The geo: intent is started only when some activity resolves it. Otherwise a web maps
        // link is opened.
        if (queryActivities(context, intent).size() > 0) {
            context.startActivity(intent);
        } else {
            intent = new Intent(
                    android.content.Intent.ACTION_VIEW,
                    Uri.parse(String
                            .format("http://maps.google.com/maps?f=d&daddr=%s,%s",
                                    cLongdegr, cLatitude)));
            context.startActivity(intent);
        }
    }

    private static AlertDialog.Builder getDarkAlertDialogBuilder(Context context) {
        AlertDialog.Builder ret = null;

        if (Build.VERSION.SDK_INT >= 14) {
            try {
                // Reflection keeps THEME_HOLO_DARK and the (Context, int) constructor out of the
                // compiled references, so this builds against older API levels. Any reflective
                // failure falls back to the default-themed builder below.
                int THEME_HOLO_DARK = AlertDialog.class.getField("THEME_HOLO_DARK").getInt(null);
                Constructor<?> constructor =
                        AlertDialog.Builder.class.getConstructor(new Class[]{Context.class, int.class});
                ret = (AlertDialog.Builder) constructor.newInstance(context, THEME_HOLO_DARK);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (ret == null) {
            ret = new AlertDialog.Builder(context);
        }
        return ret;
    }

    /**
     * Get status bar height
     *
     * @param context Current context
     * @return Status bar height
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        try {
            // Reads the status bar dimension id from the platform's internal R class by
            // reflection. Any failure leaves the height at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            height = context.getResources().getDimensionPixelSize(x);
            return height;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return height;
    }

    /**
     * Show soft keyboard on current window
     *
     * @param activity Current activity
     */
    public static void showSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
        // Toggled even when nothing has focus, in which case the explicit show request above is
        // skipped.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Hide soft keyboard on the current window
     *
     * @param activity Current activity
     */
    public static void hideSoftkeyboard(Activity activity) {

        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMgr = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
                inputMgr
                        .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Also sets the window's soft input mode to hidden, so the keyboard is not reopened when
        // the window regains focus. A null activity does nothing.
        if (activity != null) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }


    }

    /**
     * Return the format new message number
     *
     * @param unreadCount New message count
     * @return New message count string
     */
    public static String getFormatNewMessageNumber(int unreadCount) {
        String str = "";
        // Zero or negative gives "", above 99 gives "99+": 150 shows "99+", 42 shows "42".
        if (unreadCount <= 0) {
            str = "";
        } else if (unreadCount > 99) {
            str = "99+";
        } else {
            str = unreadCount + "";
        }
        return str;
    }

    /**
     * Change current activity view to location settings interface
     *
     * @param context Current activity context
     */
    public static void switchToLocationSetting(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // No try/catch here, so a failing startActivity propagates to the caller, unlike
        // switchToNetWorkSetting.
        context.startActivity(intent);
    }

    /**
     * Change current activity view to network setting interface
     *
     * @param context Current activity context
     */
    public static void switchToNetWorkSetting(Context context) {
        try {
            context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switch to home launcher view
     *
     * @param context Current activity context
     */
    public static void switchToHomeLauncher(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK lets this start from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Transform location object to GeoPoint
     *
     * @param location A location object
     * @return A target GeoPoint object
     */
    public static GeoPoint Location2GeoPoint(Location location) {
        GeoPoint geo = null;
        try {
            if (location != null) {
                // GeoPoint uses microdegrees: 1.3521 becomes 1352100. The int cast truncates
                // toward zero. A null location returns null.
                geo = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return geo;
    }

    /**
     * Transform GeoPinoint Object to Android location
     *
     * @param geo GeoPoint Object
     * @return A target Android Location object
     */
    public static Location transformGeoPoint2Location(GeoPoint geo) {
        Location location = new Location("");
        // Converts microdegrees back to degrees. A null geo throws NullPointerException.
        location.setLatitude((geo.getLatitudeE6()) / 1E6);
        location.setLongitude((geo.getLongitudeE6()) / 1E6);
        return location;
    }

    /**
     * Translate pixels to Map Location
     *
     * @param x       Translated X
     * @param y       Translated Y
     * @param mMapView Mapview object
     */
    public static Location pixels2Location(int x, int y, MapView mMapView) {
        // Converts screen pixels to microdegrees through the map's current projection, then to
        // degrees.
        GeoPoint geo = mMapView.getProjection().fromPixels(x, y);
        Location location = new Location("");
        location.setLatitude((geo.getLatitudeE6()) / 1E6);
        location.setLongitude((geo.getLongitudeE6()) / 1E6);
        return location;
    }

    /**
     * Get MCC via SIM then via Network
     *
     * @return MCC
     */
    public static String getMCC() {
        String mcc = CellProxy.i().GetSIMMCC();
        // The network value is used only when the SIM gives null or "".
        if (mcc == null || mcc.length() == 0) {
            mcc = CellProxy.i().getNetworkMCC();
        }
        return mcc;
    }

    /**
     * Get MNC via SIM then via Network
     *
     * @return MNC
     */
    public static String getMNC() {
        String mnc = CellProxy.i().GetSIMMNC();
        // The network value is used only when the SIM gives null or "".
        if (mnc == null || mnc.length() == 0) {
            mnc = CellProxy.i().getNetworkMNC();
        }
        return mnc;
    }

    private static long ftime = 0;

    /**
     * Store the given time and return the difference to the previously stored one
     *
     * @param curtime Current time
     */
    public static long setTime(long curtime) {
        // The first call returns curtime itself because ftime starts at 0. For example,
        // setTime(1000) and then setTime(1500) returns 500.
        long dur = curtime - ftime;
        ftime = curtime;
        return dur;
    }

    /**
     * Simulate a key press operation
     *
     * @param keyCode Keycode to be simulated a key press
     */
    public static void simulateKeyPress(final int keyCode) {
        // Runs on a new thread because Instrumentation.sendKeyDownUpSync blocks until the event is
        // handled and cannot be called from the main thread.
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Generate empty view with text info
     *
     * @param context     Current context
     * @param resount     Image resource id, 0 for none
     * @param blankString String to be show in the EmptyView
     * @return A view which shows empty content
     */
    public static ViewGroup generateEmptyView(Context context, int resount, String blankString) {
        ViewGroup blankView = (ViewGroup) CoreApp.Inflate(context, R.layout.blank_view);
        // A resource of 0 leaves the layout's own image unchanged.
        if (resount != 0) {
            ImageView imgImageUp = (ImageView) blankView.findViewById(R.id.blank_view_image);
            imgImageUp.setImageResource(resount);
        }

        TextView textTextUp = (TextView) blankView.findViewById(R.id.blank_view_text);
        textTextUp.setText(blankString);
        return blankView;
    }

    /**
     * Reset the hint text in current EmptyView
     *
     * @param resetView Empty View which needs to be reset
     * @param text      Descriptive content which is to be reset
     */
    public static void resetEmptyViewHintText(View resetView, String text) {
        TextView textTextUp = (TextView) resetView.findViewById(R.id.blank_view_text);
        textTextUp.setText(text);
    }

    /**
     * Reset the EmptyView Picture
     *
     * @param resetView Empty View which needs to be reset
     * @param resource  Resource to be set
     */
    public static void resetEmptyViewPicture(View resetView, int resource) {

        // A resource of 0 hides the image view. Any other value shows it again and sets the image.
        if (resource == 0) {
            resetView.findViewById(R.id.blank_view_image).setVisibility(View.GONE);
        } else {
            resetView.findViewById(R.id.blank_view_image).setVisibility(View.VISIBLE);
            ImageView imgImageUp = (ImageView) resetView.findViewById(R.id.blank_view_image);
            imgImageUp.setImageResource(resource);
        }
    }

    /**
     * Reset the EmptyView Information
     *
     * @param resetView       Empty View which needs to be reset
     * @param resount         Image resource id, 0 hides the image
     * @param descriptionInfo Descriptive content which is to be reset
     */
    public static void resetEmptyView(View resetView, int resount, String descriptionInfo) {
        if (resount == 0) {
            resetView.findViewById(R.id.blank_view_image).setVisibility(View.GONE);
        } else {
            resetView.findViewById(R.id.blank_view_image).setVisibility(View.VISIBLE);
            ImageView imgImageUp = (ImageView) resetView.findViewById(R.id.blank_view_image);
            imgImageUp.setImageResource(resount);
        }
        TextView textTextUp = (TextView) resetView.findViewById(R.id.blank_view_text);
        textTextUp.setText(descriptionInfo);
    }

    /**
     * Check whether database exists with file name
     *
     * @param dbName
     * @return whether database exists
     */
    public static boolean isDatabaseExist(String dbName) {
        // Checks only that the database file exists at its path.
        return CoreApp.getInst().getDatabasePath(dbName).exists();
    }

    /**
     * Delete database which is named after dbname
     *
     * @param dbName
     * @return whether database is deleted
     */
    private static boolean deleteDatabaseExist(String dbName) {
        return CoreApp.getInst().deleteDatabase(dbName);
    }

    private static void createShortCutIcon(Context context, int appNameId, int shortCutIconId, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Mirrors a launcher start so the shortcut behaves like the app icon. RESET_TASK_IF_NEEDED
        // brings an existing task to its root state.
        intent.setClassName(context, className);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent shortCutIntent = new Intent();
        // "duplicate" = false asks the launcher not to add a second icon for the same intent.
        shortCutIntent.putExtra("duplicate", false);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(appNameId));

        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(),
                shortCutIconId);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        shortCutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(shortCutIntent);
    }

    private static int stringToInt(String value, int defaultValue) {
        // Null, empty or unparsable input gives defaultValue: "12" gives 12, "1.5" gives the
        // default.
        if (isNullOrEmpty(value)) return defaultValue;

        int result = defaultValue;
        try {
            result = Integer.parseInt(String.valueOf(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static float stringToFloat(String value, float defaultValue) {
        // Null, empty or unparsable input gives defaultValue.
        if (isNullOrEmpty(value)) return defaultValue;

        float result = defaultValue;
        try {
            result = Float.parseFloat(String.valueOf(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static byte[] object2ByteArray(Object obj) {
        // Null input, or a failure while writing such as a non-Serializable object, returns null.
        if (obj == null)
            return null;
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static Object byteArray2Object(byte[] buf) {
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        Object value = null;
        // Any failure while reading returns null, so a stored null and a read failure look the
        // same.
        try {
            bais = new ByteArrayInputStream(buf);
            ois = new ObjectInputStream(bais);
            value = ois.readObject();
            ois.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Check if the screen is locked
     *
     * @param ctx
     * @return whether the sreen is locked
     */
    public static boolean isScreenLocked(Context ctx) {
        KeyguardManager keyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, which is the case while the screen is locked.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /*
     * get the absolute path of image from Uri
     */
    public static String getImagePathFromUrl(Context context, Uri mImageCaptureUri) {
        String imagePath = "";
        if (context == null) {
            return imagePath;
        }
        if (mImageCaptureUri != null) {
            Cursor cursor = context.getContentResolver().query(mImageCaptureUri, null, null,
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

                    if (columnIndex > 0) {
                        imagePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
            // When the query finds no path, the URI's own path is used. A null context returns "".
            if (isNullOrEmpty(imagePath)) {
                imagePath = mImageCaptureUri.getPath();
            }
        }
        return imagePath;
    }

    /*
    * get the absolute path of video from Uri
    */
    public static String getVideoPathFromUrl(Context context, Uri mImageCaptureUri) {


        String imagePath = "";
        if (mImageCaptureUri != null) {
            Cursor cursor = context.getContentResolver().query(mImageCaptureUri, null, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);

                    if (columnIndex > 0) {
                        imagePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
            // When the query finds no path, the URI's own path is used.
            if (isNullOrEmpty(imagePath)) {
                imagePath = mImageCaptureUri.getPath();
            }
        }
        return imagePath;
    }


    private static long lastClickTime;

    /**
     * Determine Time Difference between continuous click to prevent double clicked
     *
     * @return whether this is a fast double click action
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The window is 800 ms, and every call resets the reference time. Taps at 0, 500 and 1400
        // ms return false, true, false, because 1400 - 500 = 900. A difference of 0 ms counts as
        // not fast.
        if (0 < timeD && timeD < 800) {
            lastClickTime = time;
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Check if the given context is in an emulator
     *
     * @param context Current Context
     * @return Whether the context is running in an emulator
     */
    public static boolean isEmulator(Context context) {
        boolean result = false;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (imei != null && imei.equals("000000000000000")) {
                result = true;
            }
            return (Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk")) || result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static HashMap readFileRefMapObj(String file) {
        File localWifiFile = new File(file);
        // Returns null when the file is missing, unreadable, or names an unknown class.
        if (!localWifiFile.exists()) {
            return null;
        }
        HashMap output = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            output = (HashMap) ois.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtil.closeQuietly(ois);
            FileUtil.closeQuietly(fis);
        }
        return output;
    }

    public static void writeFileRefMapObj(Map objMap, String filename) {
        // A null map writes nothing. Otherwise an existing file is overwritten.
        if (objMap == null) {
            return;
        }
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(filename);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(objMap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void viewGame(Context context, String packageName, String url, int isNew) {

        PackageManager manager = context.getPackageManager();
        try {
            Intent launchIntent = null;
            // An installed app with a launch intent is started. Otherwise the url, if present, is
            // opened in a viewer. An isNew of -1 skips logging.
            if (!isNullOrEmpty(packageName)) {
                launchIntent = manager.getLaunchIntentForPackage(packageName);
            }
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//如果是服务里调用，必须加入new task
                context.startActivity(launchIntent);
                if (isNew != -1) {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_GAME_CENTER_PLAY_GAME).putParam("gameid", packageName).putParam("isnew", "" + isNew));
                }
            } else {
                if (!isNullOrEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//如果是服务里调用，必须加入new task
                    context.startActivity(intent);
                }
                if (isNew != -1) {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_GAME_CENTER_DOWNLOAD).putParam("gameid", packageName).putParam("isnew", "" + isNew));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @param context
     * @param packageName
     * @return true if the app is installed, otherwise false
     */
    public static boolean hasApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent launchIntent = null;
            // True only when the package has a launch intent. Installed packages without a
            // launcher activity count as absent.
            if (!isNullOrEmpty(packageName)) {
                launchIntent = manager.getLaunchIntentForPackage(packageName);
            }
            if (launchIntent != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
