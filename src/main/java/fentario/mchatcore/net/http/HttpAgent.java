/*
 * Tracks in-flight HTTP requests as AARequestWrapper objects in one shared list and turns
 * transport results into handler callbacks. send queues a wrapper and hands it to HttpService with
 * the singleton as handler. Results come back through handlerTask, which removes the wrapper by
 * id, parses the body and calls onSucceeded or onFailed. Every read or write of the list and of
 * the id counter is done while holding the lock on gReqs. A wrapper that is no longer in the list
 * when its result arrives is silently dropped, which is how cancellation works.
 */
package fentario.mchatcore.net.http;

import java.util.ArrayList;

import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.task.ITaskHandler;

public class HttpAgent implements ITaskHandler {
    /**
     * Next id handed out by getNextId; it starts at 65535 and only grows, guarded by the gReqs
     * lock rather than a lock of its own.
     */
    private static int gReqId = 65535;
    private static final ArrayList<AARequestWrapper> gReqs;
    /**
     * The single handler passed to every HttpService call, so all results for queued requests
     * arrive at its handlerTask.
     */
    private static final HttpAgent gInstance = new HttpAgent();

    static {
        gReqs = new ArrayList<>();
    }

    private HttpAgent() {
    }

    public static HttpAgent getInst() {
        return gInstance;
    }

    /**
     * Returns the current value and then increments it, so two calls from a fresh start give 65535
     * and then 65536.
     */
    public static int getNextId() {
        synchronized (gReqs) {
            int ri = gReqId;
            gReqId++;
            return ri;
        }
    }

    /**
     * Searches the list in queue order; when several wrappers share an id only the first is
     * removed. Null means the id was never queued, was already answered or was cancelled.
     */
    private static AARequestWrapper removeWrapperBy(int rid) {
        synchronized (gReqs) {
            int i, n = gReqs.size();
            for (i = 0; i < n; i++) {
                if (gReqs.get(i).fReqId == rid)
                    return gReqs.remove(i);
            }//for
            return null;
        }//synchronized
    }

    /**
     * TYPE_POST_STRING, TYPE_POST_FILE and TYPE_POST_BYTES are posted;
     * TYPE_POST_STRING_ANONYMOUS, TYPE_POST_STRING_FOR_REQUEST_TOKEN and
     * TYPE_POST_STRING_ANONYMOUS_FOR_GET_SYSTEM_CONFIG are posted anonymously; and
     * TYPE_GET_ANONYMOUS is fetched anonymously. Any other type is neither queued nor sent, so no
     * callback ever comes.
     */
    public static void send(AARequestWrapper req) {
        switch (req.getType()) {
            case IHttpRequestBuilder.TYPE_POST_STRING:
            case IHttpRequestBuilder.TYPE_POST_FILE:
            case IHttpRequestBuilder.TYPE_POST_BYTES:
                // Adding the wrapper and starting the call under one lock means a result handled
                // on another thread waits in removeWrapperBy until the wrapper is in the list.
                synchronized (gReqs) {
                    gReqs.add(req);
                    HttpService.post(req.fReqId, null, req, gInstance);
                }//synchronized
                break;
            case IHttpRequestBuilder.TYPE_POST_STRING_ANONYMOUS:
            case IHttpRequestBuilder.TYPE_POST_STRING_FOR_REQUEST_TOKEN:
            case IHttpRequestBuilder.TYPE_POST_STRING_ANONYMOUS_FOR_GET_SYSTEM_CONFIG:
                synchronized (gReqs) {
                    gReqs.add(req);
                    HttpService.postAnonymous(req.fReqId, null, req, gInstance);
                }//synchronized
                break;
            case IHttpRequestBuilder.TYPE_GET_ANONYMOUS:
                synchronized (gReqs) {
                    gReqs.add(req);
                    HttpService.getAnonymous(req.fReqId, null, req, gInstance);
                }//synchronized
                break;
        }//switch
    }

    /**
     * Only forgets the queued wrappers: requests already sent still finish, but their results find
     * no wrapper and get no callback.
     */
    public static void cancelAll() {
        synchronized (gReqs) {
            gReqs.clear();
        }//synchronized
    }

    public static void cancelBy(int reqId) {
        removeWrapperBy(reqId);
    }

    @Override
    public void handlerTask(int what, int arg1, int arg2, Object data) {
        // MSG_ON_HTTP_RESPONSE carries an HttpResponse and MSG_ON_HTTP_EXCEPTION an
        // HttpException. Removing the wrapper first means each request gets at most one callback.
        switch (what) {
            case HttpService.MSG_ON_HTTP_RESPONSE: {
                HttpResponse resp = (HttpResponse) data;
                AARequestWrapper req = removeWrapperBy(resp.GetReqId());
                if (null != req) {
                    req.onResponse();
                    // Integer division makes this true only for 200 and 201, since 201 / 2 is 100,
                    // while 204 gives 102 and goes to onFailed.
                    if (100 == resp.GetResponseCode() / 2) {
                        Object rs = null;
                        try {
                            // A parser that throws is handled like one that returns null: the
                            // request is reported as failed with the HTTP code.
                            rs = req.parseData(resp.ReadResponse());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null == rs) {
                            if (null != req.fHandler) {
                                req.fHandler.onFailed(req.fReqId, req.fReqType, resp.GetResponseCode(), req);
                            }
                        } else {
                            if (null != req.fHandler) {
                                req.fHandler.onSucceeded(req.fReqId, req.fReqType, rs, req);
                            }
                        }
                    } else {
                        if (null != req.fHandler) {
                            req.fHandler.onFailed(req.fReqId, req.fReqType, resp.GetResponseCode(), req);
                        }
                    }
                }
            }//case
            break;
            case HttpService.MSG_ON_HTTP_EXCEPTION: {
                HttpException exp = (HttpException) data;
                AARequestWrapper req = removeWrapperBy(exp.GetReqId());
                if (null != req) {
                    req.onResponse();
                    if (null != req.fHandler)
                        req.fHandler.onFailed(req.fReqId, req.fReqType, -1, req);
                }
            }
            break;
        }
    }
}
