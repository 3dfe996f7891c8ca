/*
 * Writes a throwable's stack trace into a new log file under the media root's crash folder, one
 * file per call.
 */
package fentario.mchatcore.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import fentario.mchatcore.util.FileUtil;

public class CacheCrash {

    private static String getWriteDataFolder() {
        String folder = Cache.getAppMediaDir() + "crash" + File.separatorChar;
        if (new File(folder).mkdirs()) {
            FileUtil.setFolderNoMedia(folder);
        }
        return folder;
    }

    public static void writeException(Throwable exception) {
        // The file name is "crash_" plus the formatted time and the current milliseconds plus the
        // log suffix, so calls within one second still differ unless they share a millisecond.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss_");
        Date curDate = new Date(System.currentTimeMillis());
        String date = sdf.format(curDate);
        String way = getWriteDataFolder() + "crash_" + date + System.currentTimeMillis() + FileUtil.TFileContentType.EFentario_log.toFileSuffixStr();
        try {
            PrintWriter pw = new PrintWriter(way);
            exception.printStackTrace(pw);

            // Each nested cause is printed again as its own trace, walking getCause until null.
            for (Throwable t = exception.getCause(); t != null; t = t.getCause()) {
                t.printStackTrace(pw);
            }

            pw.close();
            pw.flush();
            pw.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
    }
}
