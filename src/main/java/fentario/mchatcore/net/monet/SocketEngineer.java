/*
 * Opens a plain or SSL socket to the first reachable endpoint in a list, then reads protocol
 * packets from it on a background thread and reports results to the caller's Handler.
 * connectSocketAsync() stores the endpoints and starts one TcpCreateThread per endpoint in order;
 * a KTask timeout or a posted failure comes back through handlerTask(), which advances
 * mConnectIndex and retries, and once the list is used up CREATE_FAILURE is sent. On success the
 * creator thread, holding the instance lock, installs the socket and its stream wrappers, starts a
 * TcpReadThread and sends CREATE_SUCCESS with the chosen endpoint. The reader posts each packet as
 * RECV_PACKAGE and posts READ_EXCEPTION when reading stops unexpectedly; writePacket() sends on
 * the same socket and netDisconnect() tears everything down.
 */
package fentario.mchatcore.net.monet;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.ClosedByInterruptException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.SocketFactory;

import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.logic.statistics.QualityStatisticsFactory;
import fentario.mchatcore.model.domain.DomainMonetObject;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.statistics.BaseQualityObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.tlv.StreamReader;
import fentario.mchatcore.util.tlv.StreamWriter;

public class SocketEngineer implements ITaskHandler {
    private static final String     LOG_TAG                         = "SocketEngineer";

    /**
     * The four public codes are sent to the Handler passed to connectSocketAsync(); the private
     * codes below are routed through KTask back into handlerTask().
     */
    public static final int         MSG_ON_SOCKET_CREATE_SUCCESS    = 0x6666;
    public static final int         MSG_ON_SOCKET_CREATE_FAILURE    = 0x6667;
    public static final int         MSG_ON_SOCKET_READ_EXCEPTION    = 0x6668;
    public static final int         MSG_ON_SOCKET_RECV_PACKAGE      = 0x6669;

    private static final int         MSG_ON_SOCKET_CONNECT_TIMEOUT   = 0x666A;
    private static final int         MSG_ON_SOCKET_CONNECT_FAILURE   = 0x666B;

    private static final int         MSG_ON_SOCKET_CREATE_READ_THREAD = 0x666C;

    private Handler                  mHandler                        = null;

    /**
     * Socket and stream fields are installed by the creator thread under the instance lock and
     * cleared by closeConnect().
     */
    private Socket                   fSocket                         = null;
    private OutputStream             fSocketOutputStream             = null;
    private InputStream              fSocketInputStream              = null;
    private StreamWriter             fSocketWriter                   = null;
    private StreamReader             fSocketRead                     = null;
    private TcpReadThread            fReadThread                     = null;

    private TcpCreateThread          mTcpCreateThread                = null;
    private DomainMonetObject[]         mConnectionInfors               = null;
    /**
     * Index into mConnectionInfors of the endpoint being tried; reset to 0 for each sequence and
     * advanced by handlerTask() on timeout or failure.
     */
    private int                      mConnectIndex                   = 0;
    private KTask                    mConnectTimeoutTask             = null;
    /**
     * Separate lock for mConnectTimeoutTask, so the creator thread can cancel the timeout from
     * outside the instance lock.
     */
    private final Object             mTaskObject                     = new Object();
    /**
     * Set while a connection sequence runs over the endpoint list; cleared on success, when the
     * list is used up, or by netDisconnect(true).
     */
    private volatile boolean         mIsCreating                     = false;

    public synchronized Socket getSocket() {
        return fSocket;
    }

    /**
     * Returns false for a null or empty list or while a sequence is already running; true only
     * means the first attempt was started, and the outcome arrives later as CREATE_SUCCESS or
     * CREATE_FAILURE on the handler. Any existing connection is closed before the index is reset.
     */
    public synchronized boolean connectSocketAsync(Handler handler, DomainMonetObject[] connectionInforArray,
            int timeoutInMs) {
        mHandler = handler;
        if (connectionInforArray == null || connectionInforArray.length <= 0) {
            return false;
        } else {
            if (mIsCreating) {
                return false;
            }
            mIsCreating = true;
            netDisconnect(false);
            mConnectionInfors = connectionInforArray;
            mConnectIndex = 0;
            doConnectSocket(timeoutInMs);
        }
        return true;
    }

    /**
     * Cancels the pending timeout, stops the creator thread and closes the current connection. The
     * creator's flag is cleared under this lock, and the creator checks it under the same lock
     * before installing its socket, so a late connection is closed instead of installed. The join
     * waits at most 500 ms. mIsCreating is cleared only when the argument is true; internal
     * retries pass false so the sequence stays marked as running.
     */
    public synchronized void netDisconnect(boolean isNeedInternetConnect) {
        stopConnectTimeoutTask();
        if (mTcpCreateThread != null) {
            mTcpCreateThread.setIsRunning(false);
            if (mTcpCreateThread.isAlive()) {
                mTcpCreateThread.interrupt();
                try {
                    mTcpCreateThread.join(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        mTcpCreateThread = null;
        closeConnect();
        if (isNeedInternetConnect) {
            mIsCreating = false;
        }
    }

    public boolean isSocketAvailable() {
        // A reader thread that was never created does not count against availability; only one
        // that was started and has died does. Not synchronized, so the fields are read without the
        // instance lock.
        if (null == fSocket || fSocket.isOutputShutdown() || fSocket.isInputShutdown()
                || (null != fReadThread && !fReadThread.isAlive())) {
            return false;
        }
        return true;
    }

    /**
     * Holds the instance lock so the write cannot overlap closeConnect(); any exception from the
     * writer is printed and reported as false.
     */
    public synchronized boolean writePacket(MonetPacket packet) {
        if (!isSocketAvailable()) {
            return false;
        }
        try {
            fSocketWriter.writePacket(packet);
            return true;
        } catch (Throwable val) {
            val.printStackTrace();
        }
        return false;
    }

    @Override
    public void handlerTask(int msgType, int arg1, final int arg2, Object arg3) {
        switch (msgType) {
            case MSG_ON_SOCKET_CONNECT_TIMEOUT:
                Log.d("new_shabik", "MSG_ON_SOCKET_CONNECT_TIMEOUT");
                // Moves to the next endpoint and retries with the same timeout, carried in arg3.
                // Example with three endpoints and 5000: index 0 times out, index 1 is tried, then
                // 2; when 2 also fails, the index becomes 3, equal to the length, and
                // doConnectSocket() sends CREATE_FAILURE.
                mConnectIndex++;
                int timeout = (Integer) arg3;

                FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreate  " + "MSG_ON_SOCKET_CONNECT_TIMEOUT");

                doConnectSocket(timeout);
                break;
            case MSG_ON_SOCKET_CONNECT_FAILURE:
                // Posted by the creator thread on a connect or stream error; handled like a
                // timeout by moving to the next endpoint.
                mConnectIndex++;
                doConnectSocket((Integer) arg3);
                break;
            case MSG_ON_SOCKET_CREATE_READ_THREAD:
                // Replaces fReadThread with a new reader on the current socket and starts it.
                fReadThread = new TcpReadThread(true);
                fReadThread.start();
                break;
        }
    }

    private void startConnectTimeoutTask(int timeoutInMs) {
        // Cancels any earlier timeout first so only one pending timeout can advance mConnectIndex.
        stopConnectTimeoutTask();
        synchronized (mTaskObject) {
            mConnectTimeoutTask = new KTask(this, MSG_ON_SOCKET_CONNECT_TIMEOUT);
            // The timeout is passed as the payload, which handlerTask() reads back as arg3 for the
            // next attempt, and also as the second PostToBG argument.
            mConnectTimeoutTask.PostToBG(Integer.valueOf(timeoutInMs), timeoutInMs);
        }
    }

    private void stopConnectTimeoutTask() {
        synchronized (mTaskObject) {
            if (mConnectTimeoutTask != null) {
                mConnectTimeoutTask.RemoveFromBG();
                mConnectTimeoutTask = null;
            }
        }
    }

    private void doConnectSocket(int timeoutInMs) {

        // Tears down the previous attempt, including its creator thread and any installed socket,
        // before the next endpoint is tried.
        netDisconnect(false);
        Log.d("new_shabik", "" + mConnectionInfors.length);
        Log.d("new_shabik", "mConnectionInfors 0:" + mConnectionInfors[0]);
        if (mConnectIndex < mConnectionInfors.length) {
            Log.d("new_shabik", mConnectionInfors[mConnectIndex].toString());
            // The timeout is started before the thread, so a connect that hangs still moves the
            // sequence to the next endpoint.
            startConnectTimeoutTask(timeoutInMs);
            mTcpCreateThread = new TcpCreateThread(mConnectIndex, timeoutInMs);
            mTcpCreateThread.start();
        } else {
            mIsCreating = false;
            mHandler.obtainMessage(MSG_ON_SOCKET_CREATE_FAILURE, 0, 0, null).sendToTarget();
        }
    }

    /**
     * Synchronized and reentered from netDisconnect(); does nothing when no socket is installed.
     */
    private synchronized void closeConnect() {
        if (fSocket != null) {
            // stop the reader before tearing down the streams
            if (fReadThread != null) {
                fReadThread.setIsRunning(false);
                if (fReadThread.isAlive()) {
                    fReadThread.interrupt();
                    try {
                        fReadThread.join(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            fReadThread = null;
            // Stream wrappers are closed before the raw streams they wrap, and the socket last;
            // each close error is only printed so the rest of the teardown still runs.
            if (fSocketWriter != null) {
                fSocketWriter.close();
                fSocketWriter = null;
            }
            if (fSocketRead != null) {
                fSocketRead.close();
                fSocketRead = null;
            }
            if (fSocketOutputStream != null) {
                try {
                    fSocketOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fSocketOutputStream = null;
            }
            if (fSocketInputStream != null) {
                try {
                    fSocketInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fSocketInputStream = null;
            }
            try {
                fSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Nulled in finally so isSocketAvailable() reports false even if close() threw.
                fSocket = null;
            }
        }
    }

    /**
     * Attempts one endpoint. The index and timeout are copied at construction, so later changes to
     * mConnectIndex do not affect this attempt. Each failure path in run() ends its quality
     * statistic with false, and the success path ends it with true.
     */
    private class TcpCreateThread extends Thread {
        private int     mCurrentConnectIndex = 0;
        private int     mTimeOut             = 10000;
        /**
         * Cleared by netDisconnect() under the instance lock and read under that lock in run(),
         * which makes the change visible without volatile.
         */
        private boolean mIsRunning           = true;

        TcpCreateThread(int theConnectIndex, int theTimeOutInMs) {
            mCurrentConnectIndex = theConnectIndex;
            mTimeOut = theTimeOutInMs;
        }

        public void setIsRunning(boolean isRunning) {
            mIsRunning = isRunning;
        }

        public void run() {
            MoLog.i(LOG_TAG, "TcpCreateThread run()");
            DomainMonetObject _info = mConnectionInfors[mCurrentConnectIndex];
            if (_info == null) {
                FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + "failed " +
                        "if (_info == null) {");
                // A null entry is treated as a failed connect, so handlerTask() moves on to the
                // next endpoint.
                new KTask(SocketEngineer.this, MSG_ON_SOCKET_CONNECT_FAILURE).PostToBG(Integer.valueOf(mTimeOut));
                return;
            }
            FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + "start " + "_info = " + _info);

            String _marking = QualityStatisticsFactory.GetAutoSeftMarking() + " " + _info.getAddress();
            BaseQualityObject _statobj = QualityStatisticsFactory.getIns().startAQualityObject(_marking, QualityStatisticsFactory.QUALITY_TYPE_SOCKET_CONNECT);
            if (_statobj != null) {
                _statobj.putParam("socketAddress", _info.toString());
            }
            Socket socket = null;
            try {
                FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + "createSocket start " + "_info = "
                        + _info);
                MoLog.i(LOG_TAG, "TcpCreateThread " + "createSocket start " + "_info = " + _info);

                Log.d("new_shabik", "real connect:" + _info.toString());
                switch (_info.getConnectType()) {
                    case ESOCKET:
                        socket = SocketFactory.getDefault().createSocket(_info.getAddress(), _info.getPort());
                        break;
                    case ESOCKET_SSL:
                        try {
                            // If the SSL factory cannot be set up the error is only printed and
                            // socket stays null; that case is handled further down, where both
                            // stream wrappers end up null and a failure is posted.
                            socket = FentarioSSLSocketFactory.getDefault().createSocket(_info.getAddress(),
                                    _info.getPort());
                        } catch (KeyManagementException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // Any other connect type is unsupported and counts as a failed attempt.
                        if (_statobj != null) {
                            QualityStatisticsFactory.getIns().endAQualityObject(_marking, false);
                        }
                        FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + "failed " +
                                "\tif (socketFactory == null) {");
                        new KTask(SocketEngineer.this, MSG_ON_SOCKET_CONNECT_FAILURE).PostToBG(Integer.valueOf(mTimeOut));
                        return;
                }
                FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + "createSocket stop " + "_info = "
                        + _info);
                MoLog.i(LOG_TAG, "TcpCreateThread " + "createSocket stop " + "_info = " + _info);

            } catch (ClosedByInterruptException e) {

                // ClosedByInterruptException is an IOException, so it has to be caught before the
                // general case. No failure is posted here: the interrupt comes from
                // netDisconnect(), whose caller is already stopping or moving to the next step.
                FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + "createSocket failed " + "_info = "
                        + _info + "; ClosedByInterruptException: " + e.getMessage());
                FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + "createSocket failed " + "_info = "
                        + _info + "; ClosedByInterruptException: " + "StackTrace = " +
                        FileUtil.stackTraceToString(e.getStackTrace()));
                e.printStackTrace();
                if (_statobj != null) {
                    QualityStatisticsFactory.getIns().endAQualityObject(_marking, false);
                }
                return;
            } catch (UnknownHostException e) {

                FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + "createSocket failed " + "_info = "
                        + _info + "; UnknownHostException: " + e.getMessage());
                FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + "createSocket failed " + "_info = "
                        + _info + "; UnknownHostException: " + "StackTrace = " +
                        FileUtil.stackTraceToString(e.getStackTrace()));
                e.printStackTrace();
                if (_statobj != null) {
                    QualityStatisticsFactory.getIns().endAQualityObject(_marking, false);
                }
                // Cancels the timeout so this failure and a timeout cannot both advance the index.
                stopConnectTimeoutTask();
                new KTask(SocketEngineer.this, MSG_ON_SOCKET_CONNECT_FAILURE).PostToBG(Integer.valueOf(mTimeOut));
                return;
            } catch (IOException e) {
                FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + "createSocket failed " + "_info = "
                        + _info + "; IOException: " + e.getMessage());
                FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + "createSocket failed " + "_info = "
                        + _info + "; IOException: " + "StackTrace = " +
                        FileUtil.stackTraceToString(e.getStackTrace()));
                e.printStackTrace();
                if (_statobj != null) {
                    QualityStatisticsFactory.getIns().endAQualityObject(_marking, false);
                }
                stopConnectTimeoutTask();
                new KTask(SocketEngineer.this, MSG_ON_SOCKET_CONNECT_FAILURE).PostToBG(Integer.valueOf(mTimeOut));
                return;
            }
            // The lock is taken before checking mIsRunning, so netDisconnect() cannot clear it
            // between the check and the install of the socket.
            synchronized (SocketEngineer.this) {
            if (!mIsRunning) {
                FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + "failed " +
                        "\tif (!mIsRunning) {");
                try {
                    if (socket != null) {
                        try {
                            // Cancelled attempt: the freshly opened socket is closed here because
                            // it was never installed in fSocket.
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    if (_statobj != null) {
                        QualityStatisticsFactory.getIns().endAQualityObject(_marking, false);
                    }
                }
                return;
            }

            // Installed before the streams are fetched; if fetching a stream fails below, fSocket
            // stays set and is closed by the netDisconnect() that the next retry runs.
            fSocket = socket;

            if (fSocket != null) {
                try {
                    FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " +
                            "fSocket.getOutputStream() start " + "_info = " + _info);
                    fSocketOutputStream = fSocket.getOutputStream();
                    FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " +
                            "fSocket.getOutputStream() stop " + "_info = " + _info);
                } catch (IOException e) {

                    FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " +
                            "fSocket.getOutputStream() failed " + "_info = " + _info + "; IOException: " + e.getMessage());
                    FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " +
                            "fSocket.getOutputStream() failed " + "_info = " + _info + "; IOException: " + "StackTrace = " +
                            FileUtil.stackTraceToString(e.getStackTrace()));
                    e.printStackTrace();
                    if (_statobj != null) {
                        QualityStatisticsFactory.getIns().endAQualityObject(_marking, false);
                    }
                    stopConnectTimeoutTask();
                    new KTask(SocketEngineer.this, MSG_ON_SOCKET_CONNECT_FAILURE).PostToBG(Integer.valueOf(mTimeOut));
                    return;
                }

                // The writer is created as soon as the output stream exists, before the input
                // stream is fetched.
                fSocketWriter = new StreamWriter(fSocketOutputStream);
                try {
                    FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " +
                            "fSocket.getInputStream() start " + "_info = " + _info);
                    fSocketInputStream = fSocket.getInputStream();
                    FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " +
                            "fSocket.getInputStream() stop " + "_info = " + _info);
                } catch (IOException e) {

                    FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " +
                            "fSocket.getInputStream() failed " + "_info = " + _info + "; IOException: " + e.getMessage());
                    FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " +
                            "fSocket.getInputStream() failed " + "_info = " + _info + "; IOException: " + "StackTrace = " +
                            FileUtil.stackTraceToString(e.getStackTrace()));
                    e.printStackTrace();
                    if (_statobj != null) {
                        QualityStatisticsFactory.getIns().endAQualityObject(_marking, false);
                    }
                    stopConnectTimeoutTask();
                    new KTask(SocketEngineer.this, MSG_ON_SOCKET_CONNECT_FAILURE).PostToBG(Integer.valueOf(mTimeOut));
                    return;
                } catch (NullPointerException e) {

                    FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " +
                            "fSocket.getInputStream() failed " + "_info = " + _info + "; NullPointerException: " +
                            e.getMessage());
                    FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " +
                            "fSocket.getInputStream() failed " + "_info = " + _info + "; NullPointerException: " +
                            "StackTrace = " + FileUtil.stackTraceToString(e.getStackTrace()));
                    e.printStackTrace();
                    if (_statobj != null) {
                        QualityStatisticsFactory.getIns().endAQualityObject(_marking, false);
                    }
                    new KTask(SocketEngineer.this, MSG_ON_SOCKET_CONNECT_FAILURE).PostToBG(Integer.valueOf(mTimeOut));
                    return;
                }
                fSocketRead = new StreamReader(fSocketInputStream);
            } else {
                fSocketWriter = null;
                fSocketRead = null;
            }

            // Both wrappers are null only when socket was null, for example after an SSL setup
            // error.
            if (fSocketWriter == null && fSocketRead == null) {
                FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + " " + "failed " + "_info = " +
                        _info + "; if (fSocketWriter == null && fSocketRead == null) {");
                stopConnectTimeoutTask();
                new KTask(SocketEngineer.this, MSG_ON_SOCKET_CONNECT_FAILURE).PostToBG(Integer.valueOf(mTimeOut));
                if (_statobj != null) {
                    QualityStatisticsFactory.getIns().endAQualityObject(_marking, false);
                }

            } else {
                if (fSocketWriter == null) {
                    if (_statobj != null) {
                        QualityStatisticsFactory.getIns().endAQualityObject(_marking, false);
                    }
                } else {
                    // Success: the timeout is cancelled first so it cannot start another attempt,
                    // then the reader is started, mIsCreating is cleared and the endpoint is sent
                    // with CREATE_SUCCESS.
                    stopConnectTimeoutTask();
                    fReadThread = new TcpReadThread(true);
                    fReadThread.start();
                    mIsCreating = false;
                    FileUtil.writeLog(CacheLog.getLoginLogFile(), "TcpCreateThread " + " success " + "_info = " + _info);
                    mHandler.obtainMessage(MSG_ON_SOCKET_CREATE_SUCCESS, 0, 0, _info).sendToTarget();
                    QualityStatisticsFactory.getIns().endAQualityObject(_marking, true);
                }
            }
            }

        }
    }

    /**
     * Reads packets until the flag is cleared, the thread is interrupted, or available() reports
     * -1. Each packet is posted as Object[]{packet, hasMore}. If the loop ends or throws while the
     * flag is still set, READ_EXCEPTION is posted to mHandler.
     */
    private class TcpReadThread extends Thread {
        private boolean mIsRunning = false;

        public TcpReadThread(boolean theIsRunning) {
            mIsRunning = theIsRunning;
        }

        public void setIsRunning(boolean isRunning) {
            mIsRunning = isRunning;
        }

        public void run() {
            Looper.prepare();
            // fReadThread is this live thread at this point, so the check depends only on the
            // socket state.
            if (!isSocketAvailable()) {
                mHandler.obtainMessage(MSG_ON_SOCKET_READ_EXCEPTION, 0, 0, null).sendToTarget();
                return;
            }
            MonetPacket _packet = null;
            try {
                // available() is re-evaluated on each pass; a value of -1 ends the loop and leads
                // to READ_EXCEPTION if the flag is still set.
                while (mIsRunning && fSocketRead != null && fSocketRead.available() > -1 && isAlive()
                        && !isInterrupted()) {

                    _packet = fSocketRead.readPacket(null);
                    // Uses the same available() test as the loop condition, taken right after the
                    // read, and is sent together with the packet.
                    boolean _isHaveMorePackage = fSocketRead.available() > -1;

                    // Re-checked after the blocking read so a packet read while closeConnect() is
                    // stopping this reader is not delivered.
                    if (!mIsRunning) {
                        return;
                    }
                    mHandler.obtainMessage(MSG_ON_SOCKET_RECV_PACKAGE, 0, 0, new Object[] { _packet, _isHaveMorePackage }).sendToTarget();
                }
            } catch (ClosedByInterruptException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable val) {
                val.printStackTrace();
            }
            // closeConnect() clears the flag before interrupting, so a deliberate shutdown does
            // not report READ_EXCEPTION.
            if (mIsRunning) {
                mHandler.obtainMessage(MSG_ON_SOCKET_READ_EXCEPTION, 0, 0, null).sendToTarget();
            }
        }
    }

}
