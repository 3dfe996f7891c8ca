/*
 * Runs one HTTP exchange and reports it to a task handler. run opens the connection and applies
 * timeouts and headers. It then sends a GET or, when post bytes or an existing post file were
 * given, a POST body. The return code comes from the HttpService return-code header, or else from
 * the HTTP status. Codes 800 to 802 go to HttpService.onTokenInvalid, other codes go to the
 * handler, and thrown exceptions go to it as an HttpException. Each outcome is also logged and
 * recorded as a quality-statistics entry keyed by the marking built at the start.
 */
package fentario.mchatcore.net.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import fentario.mchatcore.Configs;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.logic.statistics.QualityStatisticsFactory;
import fentario.mchatcore.model.domain.DomainApiObject;
import fentario.mchatcore.model.statistics.BaseQualityObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

/**
 * Performs one blocking HTTP exchange on the calling thread. The result goes to mHandler as task
 * HttpService.MSG_ON_HTTP_RESPONSE (HttpResponse) or MSG_ON_HTTP_EXCEPTION (HttpException).
 */
public class HttpRequest implements Runnable {
    private static final String TAG = "HttpRequest";
    private static final String HEADER_CONTENT_LENGTH = "Content-Length";

    public static final String GET = "GET";
    public static final String POST = "POST";

    /**
     * Connect timeout in seconds, applied as 5000 ms; the read timeout comes per request from the
     * constructor.
     */
    public static final int HTTP_CONNECT_TIMEOUT_SEC = 5;

    private int mReqId = 0;
    private IHttpRequestBuilder mBuilder = null;
    private String mUrl = null;
    private String mHost = "";
    /**
     * Read timeout in seconds; run multiplies it by 1000, so 60 becomes 60000 ms, and 0 means
     * waiting without limit per URLConnection.
     */
    private int mReadTimeOutInSec = 60;
    private byte[] mPostData = null;
    private String mPostFile = null;
    private ITaskHandler mHandler = null;
    private DomainApiObject mDomainApiObject = null;

    public HttpRequest(int reqId, DomainApiObject domainApiObject, IHttpRequestBuilder builder, String url, String host, int timeout, ITaskHandler handler) {
        init(reqId, domainApiObject, builder, url, host, timeout, handler);
    }

    private void init(int reqId, DomainApiObject domainApiObject, IHttpRequestBuilder builder, String url, String host, int timeout, ITaskHandler handler) {
        mReqId = reqId;
        mBuilder = builder;

        mUrl = url;
        mHost = host;
        mReadTimeOutInSec = timeout;
        mHandler = handler;
        mDomainApiObject = domainApiObject;
    }

    public DomainApiObject getDomainApiObject() {
        return mDomainApiObject;
    }

    public int getRequestId() {
        return mReqId;
    }

    public IHttpRequestBuilder getHttpRequestBuilder() {
        return mBuilder;
    }

    public ITaskHandler getHandler() {
        return mHandler;
    }

    /**
     * In run, post bytes take precedence over a post file; either call makes the request a POST,
     * and neither means GET.
     */
    public HttpRequest Post(byte[] data) {
        mPostData = data;
        return this;
    }

    /**
     * The file is only looked up when run starts; if it does not exist then, the request goes out
     * as a GET with no body.
     */
    public HttpRequest Post(String fn) {
        mPostFile = fn;
        return this;
    }

    public void run() {

        BaseQualityObject qualityObject = null;
        String markingSeftObject;
        // The same marking string starts and ends the quality entry, so it must stay unchanged for
        // the whole of run.
        markingSeftObject = QualityStatisticsFactory.GetAutoSeftMarking() + " " + mUrl;
        qualityObject = QualityStatisticsFactory.getIns().startAQualityObject(markingSeftObject, QualityStatisticsFactory.QUALITY_TYPE_HTTP_API);
        MoLog.d(TAG, "start request " + mUrl + "; mHost = " + mHost +
                "; ConnectTimeout = " + HTTP_CONNECT_TIMEOUT_SEC + "; ReadTimeout = " + mReadTimeOutInSec);
        FileUtil.writeLog(CacheLog.getLoginLogFile(), "start request " + mUrl + "; mHost = " + mHost +
                "; ConnectTimeout = " + HTTP_CONNECT_TIMEOUT_SEC + "; ReadTimeout = " + mReadTimeOutInSec);
        HttpURLConnection _conn = null;
        InputStream _inStream = null;
        int _contentLen = 0;

        try {
            URL url = new URL(mUrl);
            URLConnection connection = url.openConnection();

            // HTTPS connections get the socket factory and hostname verifier shared through
            // HttpService; plain HTTP uses the connection as opened.
            if (connection instanceof HttpsURLConnection) {
                _conn = (HttpsURLConnection) connection;
                ((HttpsURLConnection) _conn).setSSLSocketFactory(HttpService.gSSLSocketFac);
                ((HttpsURLConnection) _conn).setHostnameVerifier(HttpService.gHostVarifier);
            } else {
                _conn = (HttpURLConnection) connection;
            }

            // Timeouts, headers and method must all be set here, before getOutputStream or the
            // header read below opens the connection, because URLConnection refuses request
            // properties once connected.
            _conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT_SEC * 1000);
            _conn.setReadTimeout(mReadTimeOutInSec * 1000);
            _conn.setRequestProperty("Cache-Control", "no-cache");

            if (!Util.isNullOrEmpty(mHost)) {
                _conn.setRequestProperty("Host", mHost);
            }
            setHeaders(_conn);
            // Content-Length is taken from the array size, e.g. 300 bytes gives "300", and the
            // body is written in one call.
            if (mPostData != null) {
                _conn.setRequestMethod(POST);
                _conn.setDoOutput(true);
                _conn.setRequestProperty(HEADER_CONTENT_LENGTH, String.valueOf(mPostData.length));
                OutputStream out = _conn.getOutputStream();
                MoLog.d(TAG, "getOutputStream " + mUrl + ": _conn.getOutputStream() success");
                FileUtil.writeLog(CacheLog.getLoginLogFile(), "getOutputStream " + mUrl + ": _conn.getOutputStream() success");
                out.write(mPostData);
                out.close();
            } else {
                if (mPostFile != null) {
                    File file = new File(mPostFile);
                    if (!file.exists()) {
                        _conn.setRequestMethod(GET);
                        _conn.setDoOutput(false);
                    } else {
                        // The length is read once before streaming; the loop below sends at most
                        // this many bytes.
                        int len = (int) file.length();
                        _conn.setRequestMethod(POST);
                        _conn.setDoOutput(true);
                        _conn.setRequestProperty(HEADER_CONTENT_LENGTH, String.valueOf(len));
                        OutputStream out = _conn.getOutputStream();
                        MoLog.d(TAG, "getOutputStream " + mUrl + ": _conn.getOutputStream() success");
                        FileUtil.writeLog(CacheLog.getLoginLogFile(), "getOutputStream " + mUrl + ": _conn.getOutputStream() success");
                        InputStream inStream = null;
                        try {
                            int nTotal = 0;
                            inStream = new FileInputStream(file);
                            byte[] buffer = new byte[2048];

                            // Reads in chunks of at most 2048 bytes, capped by the bytes still
                            // owed. A 5000-byte file goes as 2048, 2048 and 904, then nTotal
                            // reaches len and the loop breaks; an empty file reads 0 and breaks at
                            // once.
                            int n = inStream.read(buffer, 0, Math.min(len, buffer.length));
                            while (n > -1) {
                                out.write(buffer, 0, n);
                                nTotal += n;
                                if (nTotal >= len)
                                    break;

                                n = inStream.read(buffer, 0, Math.min((len - nTotal), buffer.length));
                            }//while
                        } catch (IOException e) {
                            // Rethrown so the outer catch reports it as MSG_ON_HTTP_EXCEPTION; the
                            // finally still closes both the file and the connection's output
                            // stream.
                            throw e;
                        } finally {
                            if (inStream != null)
                                inStream.close();
                            out.close();
                        }//finally
                    }//else
                } else {
                    _conn.setRequestMethod(GET);
                    _conn.setDoOutput(false);
                }//else
            }//else

            // Reading a header sends the request and waits for the reply, which is what fires a
            // GET. A missing or non-numeric return-code header yields 0, and only then is the HTTP
            // status used, so a 200 reply carrying 801 in the header is handled as 801.
            int _resCode = _conn.getHeaderFieldInt(HttpService.HEADER_RETURN_CODE, 0);
            if (_resCode == 0) {
                _resCode = _conn.getResponseCode();
            }
            if (Configs.IsDebug()) {
                MoLog.i(TAG, "url = " + mUrl);
                MoLog.i(TAG, "response/return code = " + _resCode);
            }
            // Anything from 200 to 299 gives 2 here and counts as success; 302, for example, gives
            // 3 and takes this branch.
            if (2 != _resCode / 100) {
                // codes 800-802 mean the token was rejected
                if (_resCode == 800 ||
                        _resCode == 801 ||
                        _resCode == 802) {
                    if (qualityObject != null) {
                        qualityObject.putParam("api", mUrl)
                                .putParam("responseCode", _resCode + "")
                                .putParam("x-shabikplus-return", _resCode + "");
                        QualityStatisticsFactory.getIns().endAQualityObject(markingSeftObject, false);
                    }
                    // Token rejection is handed to HttpService instead of mHandler, so neither
                    // MSG_ON_HTTP_RESPONSE nor MSG_ON_HTTP_EXCEPTION is sent.
                    HttpService.onTokenInvalid(this);
                    // Returning here skips the clearing of mPostData and mHandler at the end of
                    // run, though the finally still disconnects.
                    return;
                }
                // Other non-2xx codes still reach mHandler as MSG_ON_HTTP_RESPONSE, with a null
                // stream and content length 0.
                MoLog.e(TAG, "return abnormal status code - " + _resCode);
                if (qualityObject != null) {
                    qualityObject.putParam("api", mUrl)
                            .putParam("responseCode", _resCode + "")
                            .putParam("x-shabikplus-return", _resCode + "");
                    QualityStatisticsFactory.getIns().endAQualityObject(markingSeftObject, false);
                }
            } else {
                // The stream stays open when handed to the handler, and getContentLength is -1
                // when the server sent no length.
                _inStream = _conn.getInputStream();
                MoLog.d(TAG, "getInputStream " + mUrl + ": _conn.getInputStream() success");
                FileUtil.writeLog(CacheLog.getLoginLogFile(), "getInputStream " + mUrl + ": _conn.getInputStream() success");
                _contentLen = _conn.getContentLength();
                if (Configs.IsDebug()) {
                    MoLog.i(TAG, "CL:" + _contentLen);
                }
                if (qualityObject != null) {
                    QualityStatisticsFactory.getIns().endAQualityObject(markingSeftObject, true);
                }
            }
            MoLog.d(TAG, "end request " + mUrl + "; _resCode = " + _resCode);
            FileUtil.writeLog(CacheLog.getLoginLogFile(), "end request " + mUrl + "; _resCode = " + _resCode);
            // The handler is called synchronously while the stream is still open; the finally
            // below closes it, so the body must be read inside handlerTask.
            if (mHandler != null)
                mHandler.handlerTask(HttpService.MSG_ON_HTTP_RESPONSE, 0, 0,
                        new HttpResponse(mReqId, mUrl, _resCode, _contentLen, _inStream));
        } catch (MalformedURLException e) {
            MoLog.e(TAG, "MalformedURLException fUrl = " + mUrl + "; err = " + e.getMessage());
            e.printStackTrace();
            if (qualityObject != null) {
                qualityObject.putParam("api", mUrl)
                        .putParam("responseCode", "Exception")
                        .putParam("exception", e.toString());
                QualityStatisticsFactory.getIns().endAQualityObject(markingSeftObject, false);
            }
            FileUtil.writeLog(CacheLog.getLoginLogFile(), "failed request " + mUrl + "; err = " + e.getMessage());
            FileUtil.writeLog(CacheLog.getLoginLogFile(), "failed request " + mUrl + "; StackTrace = " + FileUtil.stackTraceToString(e.getStackTrace()));
            if (mHandler != null)
                mHandler.handlerTask(HttpService.MSG_ON_HTTP_EXCEPTION, 0, 0,
                        new HttpException(mReqId, mUrl, e));
        } catch (Exception e) {
            MoLog.e(TAG, "Exception fUrl = " + mUrl + "; err = " + e.getMessage());
            e.printStackTrace();
            if (qualityObject != null) {
                qualityObject.putParam("api", mUrl)
                        .putParam("responseCode", "Exception")
                        .putParam("exception", e.toString());
                QualityStatisticsFactory.getIns().endAQualityObject(markingSeftObject, false);
            }
            FileUtil.writeLog(CacheLog.getLoginLogFile(), "failed request " + mUrl + "; err = " + e.getMessage());
            FileUtil.writeLog(CacheLog.getLoginLogFile(), "failed request " + mUrl + "; StackTrace = " + FileUtil.stackTraceToString(e.getStackTrace()));
            if (mHandler != null)
                mHandler.handlerTask(HttpService.MSG_ON_HTTP_EXCEPTION, 0, 0,
                        new HttpException(mReqId, mUrl, e));
        } finally {
            // Runs after the handler has returned, on every path including the token-rejection
            // return; failures while closing are only printed.
            if (_inStream != null) {
                try {
                    _inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (_conn != null)
                _conn.disconnect();
        }
        MoLog.d(TAG, "end request " + mUrl);
        if (qualityObject != null) {
            QualityStatisticsFactory.getIns().endAQualityObject(markingSeftObject, true);
        }
        // Dropping the body and the handler means a second run of this object sends no post bytes
        // and reports to no handler; a post file, if set, is kept.
        mPostData = null;
        mHandler = null;
    }//run

    private void setHeaders(HttpURLConnection conn) {
        // Called before the method is chosen, so this user-agent header goes on GET and POST
        // alike.
        conn.addRequestProperty("x-shabikplus-ua", Configs.GetUserAgent());
    }
}//HttpRequest
