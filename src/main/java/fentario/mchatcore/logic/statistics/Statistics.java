/*
 * Buffers statistics records as text lines in a cache-directory file and hands batches to an
 * upload request built by the injected worker. Records are queued onto a single-thread executor,
 * which writes each one, counts lines and may start an upload, so appends and reports queued there
 * run one at a time. An upload first renames the live file to a file ending in .sub, so new
 * records go to a fresh live file while that batch is sent. The mIsUploading flag, guarded by the
 * instance lock, allows one upload in flight; the request handler clears it and deletes the .sub
 * file on success.
 */
package fentario.mchatcore.logic.statistics;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.util.FileUtil;

/**
 * Appends log lines to a file in the app cache dir and uploads them in batches, once
 * LOG_UPLOAD_THRESHOLD lines build up or when ID_ON_APP_SWITCH_BACKGROUND arrives while the user
 * id is 0.
 */
public class Statistics implements FentarioObserver {

    private String mFileName = null;

    /**
     * Line count at which AddLog starts an upload; for example, the 100th line counted starts
     * reportLogs.
     */
    private static final int LOG_UPLOAD_THRESHOLD = 100;

    private ExecutorService mExecutorService = null;
    /**
     * Set under the instance lock by reportLogs, and cleared by OnUploadResult or when there is
     * nothing to send, so a second upload cannot start while one is pending.
     */
    private boolean mIsUploading = false;
    /**
     * Passed to the worker with each upload; the PV worker forwards it and the API worker does not
     * use it.
     */
    private boolean mIsLogin = true;

    /**
     * Lines in the live file since the last rename, so lines left from an earlier run still count
     * toward the threshold.
     */
    private int mNumOfLogs;

    public Statistics(String fileName, boolean isLogin, ILogUploadWorker worker) {
        // One thread, so queued AddLog and report tasks run in submission order.
        mExecutorService = Executors.newFixedThreadPool(1);
        mFileName = fileName;
        mIsLogin = isLogin;
        // Must follow the mFileName assignment, since getStatisticsFile builds the path from it.
        mNumOfLogs = getLinesOfLogs(getStatisticsFile());
        mWorker = worker;
    }

    private ILogUploadWorker mWorker = null;

    /**
     * Reads to the end to count lines: 0 when the file is absent, and on a read error the count
     * reached so far.
     */
    private int getLinesOfLogs(String filename) {
        int lines = 0;
        if (!FileUtil.isFileExist(filename)) {
            return lines;
        }

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(filename));
            String str = reader.readLine();
            while (str != null) {
                lines++;
                str = reader.readLine();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lines;
    }

    /**
     * Returns at once; the write and the threshold check happen later on the executor thread.
     */
    public void addLogObject(LogObject obj) {
        mExecutorService.execute(new AddLog(obj));
    }

    /**
     * Same path as the live file with .sub appended; this file holds the batch being uploaded.
     */
    public String getStatisticsSupplementFile() {
        return CoreApp.getInst().getCacheDir().getAbsolutePath() + File.separator + mFileName + ".sub";
    }

    public String getStatisticsFile() {
        return CoreApp.getInst().getCacheDir().getAbsolutePath() + File.separator + mFileName;
    }

    public void reportLogs() {
        synchronized (this) {
            if (mIsUploading)
                return;
            else
                mIsUploading = true;
        }

        String logFileName = getStatisticsFile();
        String subLogFileName = getStatisticsSupplementFile();

        // rename the running logs.
        File logFile = new File(logFileName);
        File subLogFile = new File(subLogFileName);

        // A .sub file left by a failed upload is resent as is, and the live file keeps growing;
        // otherwise the live file becomes the batch and the count restarts at 0.
        if (!subLogFile.exists()) {
            logFile.renameTo(subLogFile);
            mNumOfLogs = 0;
        }

        // A missing or empty batch has length 0, so the flag is cleared at once instead of waiting
        // for a handler.
        if (subLogFile.length() > 0) {
            if (mWorker != null) {
                // OnUploadResult receives the outcome and is what releases the flag.
                mWorker.getWorker(OnUploadResult, subLogFileName, mIsLogin).send();
            }
        }
        else {
            synchronized (this) {
                mIsUploading = false;
            }
        }
    }

    private class AddLog implements Runnable {
        LogObject obj = null;

        AddLog(LogObject obj) {
            this.obj = obj;
        }

        @Override
        public void run() {
            // The record's id is also logged as a Flurry event before the line is written.
            FlurryAgent.logEvent(String.valueOf(obj.id));
            try {
                // Append mode, one open per record, so each record ends up as one
                // newline-terminated line.
                final FileWriter fileWriter = new FileWriter(getStatisticsFile(), true);
                try {
                    fileWriter.write(obj.toString());
                    fileWriter.write('\n');
                }
                finally {
                    fileWriter.close();
                }

                // Counted only after the write succeeds; an IOException skips both the count and
                // the threshold check.
                mNumOfLogs++;
                if (mNumOfLogs >= LOG_UPLOAD_THRESHOLD)
                    reportLogs();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(EventType.ID_ON_APP_SWITCH_BACKGROUND);
        return list;
    }

    @Override
    public void onNotify(Object sender, int eventID, Object... params) {
        // Reports on a background switch only when Configs gives user id 0; the task queues behind
        // pending writes.
        if (Configs.GetUserId() == 0) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    reportLogs();
                }
            });
        }
    }

    private IRequestHandler OnUploadResult = new IRequestHandler() {
        @Override
        public void onFailed(int Context, int subClassID, int errid,
                AARequestWrapper rawRequest) {
            // On failure the .sub file is kept, so the next reportLogs sends it again.
            synchronized (Statistics.this) {
                mIsUploading = false;
            }
        }

        @Override
        public void onSucceeded(int Context, int subClassID, Object result,
                AARequestWrapper rawRequest) {
            // Removing the batch lets the next reportLogs rename the live file again.
            File file = new File(getStatisticsSupplementFile());
            if (file.exists()) {
                file.delete();
            }

            synchronized (Statistics.this) {
                mIsUploading = false;
            }

        }
    };
}
