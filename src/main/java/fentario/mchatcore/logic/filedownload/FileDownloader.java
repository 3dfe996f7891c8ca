/*
 * Downloads a URL to a file on disk and shares one HTTP request among all callers asking for the
 * same URL at the same time. download records each caller's listener in the static gTasks map and
 * starts a request only when the URL has no entry yet. handlerTask's first switch turns the HTTP
 * response or error into a result code posted through KTask. Its second switch handles those
 * result codes: it removes the URL's entry and notifies every listener, so a later call for that
 * URL starts a fresh request.
 */
package fentario.mchatcore.logic.filedownload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import fentario.mchatcore.cache.CacheHttpData;
import fentario.mchatcore.net.http.HttpException;
import fentario.mchatcore.net.http.HttpResponse;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;

public class FileDownloader implements ITaskHandler {

    private static final int MSG_ON_DOWNLOADED = 2001;
    private static final int MSG_ON_FAILED = 2002;
    private static final int MSG_ON_PROGRESS = 2003;
    /**
     * Maps a URL to the listeners waiting on it. A key exists from the first download call until a
     * success or failure is handled, and the synchronized wrapper makes each single get, put or
     * remove atomic.
     */
    private static Map<String, ArrayList<IOnFileDownloaded>> gTasks = Collections.synchronizedMap(new HashMap<String, ArrayList<IOnFileDownloaded>>());

    private String mUrl = "";
    /**
     * Destination path that the finished temp file is copied to.
     */
    private String mSaveWay = "";

    private FileDownloader(String url, String saveWay) {
        mUrl = url;
        mSaveWay = saveWay;
    }

    /**
     * Runs under the map's lock so two callers for the same URL can't both see no entry and start
     * two requests; a null listener is accepted and skipped when results are delivered.
     */
    public static void download(String url, String saveWay, IOnFileDownloaded listener) {
        synchronized (gTasks) {
            ArrayList<IOnFileDownloaded> listeners = gTasks.get(url);
            if (listeners == null) {
                listeners = new ArrayList<IOnFileDownloaded>();
                listeners.add(listener);
                gTasks.put(url, listeners);
                // Each request gets its own FileDownloader, so mUrl and mSaveWay come from the
                // first caller and a later caller's saveWay is ignored.
                HttpService.downloadFile(0, url, "", new FileDownloader(url, saveWay));
            } else {
                listeners.add(listener);
            }
        }
    }

    private static boolean isDownloading(String url) {
        ArrayList<IOnFileDownloaded> listeners = gTasks.get(url);

        if (listeners != null && listeners.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void handlerTask(int requestCode, int arg1, int arg2, Object msg) {
        switch (requestCode) {
            // http response received
            case HttpService.MSG_ON_HTTP_RESPONSE:
                HttpResponse response = (HttpResponse) msg;
                // Integer division accepts any 2xx status: 200 and 206 give 2, while 304 gives 3
                // and 404 gives 4, and those post a failure.
                if (response.GetResponseCode() / 100 == 2) {
                    // The body goes to a temp path derived from the URL and is copied to the
                    // destination only if the stream ended without an exception.
                    File tempFile = new File(CacheHttpData.GetTempWriteFileWay(mUrl));
                    int len = 0;
                    boolean failed = false;
                    BufferedInputStream is = null;
                    FileOutputStream os = null;
                    try {
                        is = new BufferedInputStream(response.GetInStream());
                        os = new FileOutputStream(tempFile);
                        byte[] buffer = new byte[2048];
                        // read returns -1 only at end of stream, and a zero-length read writes
                        // nothing and keeps looping.
                        while ((len = is.read(buffer, 0, buffer.length)) >= 0) {
                            if (len > 0)
                                os.write(buffer, 0, len);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        failed = true;
                        // A read or write error posts a failure with the exception message, and
                        // failed then skips the copy step below.
                        new KTask(this, MSG_ON_FAILED).PostToBG(exception.getMessage());
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (os != null) {
                            try {
                                os.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!failed) {
                        File file = new File(mSaveWay);
                        // If the copy fails, listeners still get success but receive the temp
                        // file, which is then kept instead of deleted.
                        if (FileUtil.copyFile(tempFile, file)) {
                            new KTask(this, MSG_ON_DOWNLOADED).PostToBG(file);
                            FileUtil.deleteFileOrFolder(tempFile);
                        } else {
                            MoLog.i("FileDownloader", "failed to rename temp file: " + file.getAbsolutePath() + ", url=" + mUrl);
                            new KTask(this, MSG_ON_DOWNLOADED).PostToBG(tempFile);
                        }
                        return;
                    }
                } else {
                    new KTask(this, MSG_ON_FAILED).PostToBG("abnormal response code");
                }
                break;
            // network error
            case HttpService.MSG_ON_HTTP_EXCEPTION:
                HttpException exception = (HttpException) msg;
                new KTask(this, MSG_ON_FAILED).PostToBG(exception.GetException().getMessage());
                break;
        }

        // Success and failure remove the URL entry before notifying, so a download call made from
        // inside a callback starts a new request rather than joining this one.
        switch (requestCode) {
            case MSG_ON_DOWNLOADED:
                ArrayList<IOnFileDownloaded> listeners1 = gTasks.remove(mUrl);
                if (listeners1 != null) {
                    for(IOnFileDownloaded listener : listeners1) {
                        if (listener != null)
                            listener.OnFileDownloaded(mUrl, true, (File)msg);
                    }
                    listeners1.clear();
                }
                break;
            case MSG_ON_FAILED:
                ArrayList<IOnFileDownloaded> listeners2 = gTasks.remove(mUrl);
                if (listeners2 != null) {
                    for(IOnFileDownloaded listener : listeners2) {
                        if (listener != null)
                            listener.OnFileDownloaded(mUrl, false, null);
                    }
                    listeners2.clear();
                }
                break;
            case MSG_ON_PROGRESS:
                Object[] values1 = (Object[]) msg;
                ArrayList<IOnFileDownloaded> listeners = gTasks.get(mUrl);
                if (listeners != null) {
                    // Null listeners are removed in place, and i-- makes the loop look again at
                    // the index the next listener shifted into: with [a, null, b], removing index
                    // 1 moves b to 1, and b is still called.
                    for (int i = 0; i < listeners.size(); i++) {
                        IOnFileDownloaded listener = listeners.get(i);
                        if (listener != null) {
                            listener.OnDownloadProgress((Integer) values1[0], (Integer) values1[1]);
                        } else {
                            listeners.remove(i);
                            i--;
                        }
                    }
                }
                mLastOnProgress = System.currentTimeMillis();
                break;
        }
    }

    private long mLastOnProgress = 0;
    private void onProgress(int downloadSize, int expectSize) {
        if (System.currentTimeMillis() - mLastOnProgress > 1500) {
            new KTask(this, MSG_ON_PROGRESS).PostToBG(new Object[] {downloadSize, expectSize});
            mLastOnProgress = System.currentTimeMillis();
        }
    }
}
