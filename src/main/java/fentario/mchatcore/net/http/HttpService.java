/*
 * Sends the app's HTTP API calls on a shared pool of three threads, holding them back while the
 * auth token is being renewed. Callers go through post(), getAnonymous() or postAnonymous(), which
 * reach dealWithTask(). That method picks a domain list from the builder type and membership,
 * starts with the override or first domain, and on an exception retries the next domain in the
 * list. gPendingRequests and the pool's pause state are shared by post(), onTokenInvalid() and
 * onTokenRefresh(). A logout or kick clears the token and the queue, cancels HttpAgent's requests
 * and resumes the pool. init() must run before any other method, because the pool is created by
 * the constructor.
 */
package fentario.mchatcore.net.http;

import android.annotation.SuppressLint;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.domain.DomainManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.model.domain.DomainApiObject;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.util.PlausibleThreadPoolExecutor;
import fentario.mchatcore.util.Util;

public class HttpService {

	/**
	 * Shared by all pooled requests; onTokenInvalid() pauses it, and onTokenRefresh() or a logout
	 * resumes it.
	 */
	private static PlausibleThreadPoolExecutor gAPIThreadPool;
	private static HttpService gInstance;
	/**
	 * Requests waiting for a new token; every access synchronizes on the list itself.
	 */
	private static final ArrayList<PendingRequest> gPendingRequests = new ArrayList<PendingRequest>();
    final private static int MAX_API_THREADS = 3;
    public final static int MSG_ON_HTTP_RESPONSE = 150;
    public static final int MSG_ON_HTTP_EXCEPTION = 151;
    protected static final String HEADER_RETURN_CODE = "x-shabikplus-ret";
    /**
     * Both filled once by the constructor; the socket factory stays null if the TLS context cannot
     * be created.
     */
    protected static SSLSocketFactory gSSLSocketFac;
    protected static HostnameVerifier gHostVarifier;

    @SuppressLint("TrulyRandom")
    private HttpService() {
        // Set first, so a repeated init() sees a non-null instance and does not build a second
        // pool.
        gInstance = this;

        try {
            SSLContext sc = SSLContext.getInstance("TLS"); //$NON-NLS-1$
            // 使用系统默认的证书校验
            sc.init(null, null, new java.security.SecureRandom());
            gSSLSocketFac = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        gHostVarifier = HttpsURLConnection.getDefaultHostnameVerifier();

		// Core and maximum size are both three, and the queue is unbounded, so extra requests wait
		// rather than being rejected; keep-alive is the configured timeout plus 15 seconds, e.g.
		// 30 gives 45.
		gAPIThreadPool = new PlausibleThreadPoolExecutor(MAX_API_THREADS, MAX_API_THREADS,
				SystemConfigManager.getIns().getConfigGeneralObject().getHttpTimeoutInterval() + 5 + 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

		AutoEventRegistration.registerEvent(new FentarioObserver() {

			@Override
			public void onNotify(Object sender, int eventID, Object... args) {
				// 用户登出或被强制登出
				if (eventID == 2) {
					// args[0] is read as a bit set of disconnect flags; either the logout bit or
					// the kicked bit alone is enough to trigger the cleanup.
					int userLoginState = (Integer)args[0];
					if ((userLoginState & MonetService.DIS_CONNECT_LOGOUT) == MonetService.DIS_CONNECT_LOGOUT || (userLoginState & MonetService.DIS_CONNECT_BEEN_KICKED) == MonetService.DIS_CONNECT_BEEN_KICKED) {
						HttpTokenManager.getIns().clearToken();
						synchronized (HttpService.gPendingRequests) {
							HttpService.gPendingRequests.clear();
						}
						HttpAgent.cancelAll();
						// Resumed so that a pause left by onTokenInvalid() cannot stall requests
						// sent after the next login.
						gAPIThreadPool.resume();
					}
				}
			}

			@Override
			public ArrayList<Integer> getEventArrayList() {
				ArrayList<Integer> events = new ArrayList<Integer>();
				events.add(EventType.ID_ON_DISCONNECT);
				return events;
			}
		});
	}

	/**
	 * The class lock makes concurrent first calls create only one instance.
	 */
	public static void init() {
        synchronized (HttpService.class) {
            if (gInstance == null) {
                new HttpService();
            }
        }
	}

	public static void clear() {
		gAPIThreadPool.shutdown();
		gAPIThreadPool.shutdownNow();
	}

	/**
	 * MD5 of the string followed by the current token, so the same input signs differently after a
	 * token refresh.
	 */
	public static String sig(String str) {
		return Util.toPlainMD5(str + HttpTokenManager.getIns().getToken());
	}

    /**
     * 增加到http请求线程队列
     */
	static boolean post(int reqType, DomainApiObject overrideDomain, IHttpRequestBuilder builder, ITaskHandler handler) {
        // Returns true only when the request was parked for a token refresh; onTokenRefresh()
        // relies on this to stop replaying. The lock is held across auth() and dealWithTask().
        synchronized (gPendingRequests) {
            boolean added = false;
            if (HttpTokenManager.getIns().hasAuthTokenExpires()) {
                gPendingRequests.add(new PendingRequest(reqType, overrideDomain, builder, handler));
                added = true;
                HttpTokenManager.getIns().auth();
            } else {
                dealWithTask(reqType, overrideDomain, builder, handler);
            }
            return added;
        }
    }

	/**
	 * Skips the token expiry check and goes straight to domain selection.
	 */
	static void getAnonymous(int reqType, DomainApiObject overrideDomain, IHttpRequestBuilder builder, ITaskHandler handler) {
        dealWithTask(reqType, overrideDomain, builder, handler);
    }

    /**
     * Bypasses domain selection and the token check and uses the general timeout; the builder and
     * domain are null.
     */
    public static void downloadFile(int reqType, String downloadUrl, String dest, ITaskHandler handler){
        gAPIThreadPool.submit(new HttpRequest(reqType, null, null,
                downloadUrl, dest,
                SystemConfigManager.getIns().getConfigGeneralObject().getHttpTimeoutInterval(), handler));
    }

	static void postAnonymous(int reqType, DomainApiObject overrideDomain, IHttpRequestBuilder builder, ITaskHandler handler) {
        dealWithTask(reqType, overrideDomain, builder, handler);
    }

    /**
     * Entry point for each request and for each domain retry: it selects a list, builds a wrapped
     * handler and submits the request by type.
     */
    private static void dealWithTask(int reqType, DomainApiObject overrideDomain, IHttpRequestBuilder builder, ITaskHandler handler){
		ArrayList<DomainApiObject> domainApiObjectArrayTmp;
		// The system-config request always uses its own list; membership 1 with a string or token
		// POST uses the free list; every other case uses the charge list.
		if (builder.getType() == IHttpRequestBuilder.TYPE_POST_STRING_ANONYMOUS_FOR_GET_SYSTEM_CONFIG) {
			domainApiObjectArrayTmp = DomainManager.getIns().getRequestSystemConfigDomains();
		} else if ((Configs.getMyMemberShip() == 1)
				&& ((builder.getType() == IHttpRequestBuilder.TYPE_POST_STRING) || (builder.getType() == IHttpRequestBuilder.TYPE_POST_STRING_FOR_REQUEST_TOKEN))) {
			domainApiObjectArrayTmp = DomainManager.getIns().getFreeDomainApiArray();
		} else {
			domainApiObjectArrayTmp = DomainManager.getIns().getChargeDomainApiArray();
		}
		final ArrayList<DomainApiObject> domainApiObjectArrayFinal = domainApiObjectArrayTmp;
		DomainApiObject domainObjectTmp = overrideDomain;
		// An override domain wins, including on retries, where it carries the next domain to try.
		if (domainObjectTmp == null && domainApiObjectArrayFinal !=null && domainApiObjectArrayFinal.size() > 0 ){
			domainObjectTmp = domainApiObjectArrayFinal.get(0);
		}
		// With no domain available the method returns and the handler is never called.
		if(domainObjectTmp == null){
			return ;
		}
		final DomainApiObject domainApiObjectFinal = domainObjectTmp;
		
		HttpRequest request = new HttpRequest(reqType, domainObjectTmp, builder, builder.getFullUrl(domainObjectTmp), domainObjectTmp.getHost(),
				builder.getReadTimeoutInSec(), new ITaskHandler() {
			@Override
			public void handlerTask(int what, int arg1, int arg2, Object obj) {
				if (handler != null) {
					switch (what) {
						case MSG_ON_HTTP_RESPONSE:
							handler.handlerTask(what, arg1, arg2, obj);
							// Remembers the domain that answered, after the caller has been given
							// the response.
							DomainManager.getIns().setDomainApiObject(domainApiObjectFinal);
							break;
						case MSG_ON_HTTP_EXCEPTION:
							// With list [A, B, C], a failure on A (index 0) retries B, and a
							// failure on C (index 2 = size - 1) reports the exception. A domain
							// missing from the list (index -1) reports at once.
							int currentIndex = domainApiObjectArrayFinal.indexOf(domainApiObjectFinal);
							if (currentIndex < 0 || currentIndex >= (domainApiObjectArrayFinal.size() - 1)) {
								handler.handlerTask(what, arg1, arg2, obj);
							} else {
								// The retry re-enters dealWithTask with the caller's own handler,
								// so each attempt gets a fresh wrapper bound to the new domain.
								dealWithTask(reqType, domainApiObjectArrayFinal.get(currentIndex + 1), builder, handler);
							}
							break;
						default:
							break;
					}
				}
			}
		});
		if (builder.getType() == IHttpRequestBuilder.TYPE_POST_STRING
				|| builder.getType() == IHttpRequestBuilder.TYPE_POST_STRING_ANONYMOUS
				|| builder.getType() == IHttpRequestBuilder.TYPE_POST_STRING_ANONYMOUS_FOR_GET_SYSTEM_CONFIG) {
			// The string body is converted to bytes before posting.
			gAPIThreadPool.submit(request.Post(Util.toBytes(builder.getPostData())));
		} 
		else if (builder.getType() == IHttpRequestBuilder.TYPE_POST_FILE) {
			gAPIThreadPool.submit(request.Post(builder.getPostData()));		
		}
		else if (builder.getType() == IHttpRequestBuilder.TYPE_POST_BYTES) {
			gAPIThreadPool.submit(request.Post(builder.getPostBytes()));	
		}
		else if (builder.getType() == IHttpRequestBuilder.TYPE_GET_ANONYMOUS) {
			// The GET request is submitted as built, without a body.
			gAPIThreadPool.submit(request);
		}
		else if (builder.getType() == IHttpRequestBuilder.TYPE_POST_STRING_FOR_REQUEST_TOKEN) {
			// Runs on its own thread rather than the pool, so a token request can proceed while
			// onTokenInvalid() has the pool paused. Types that match no branch submit nothing.
			byte[] postData = Util.toBytes(builder.getPostData());
			HttpRequest httpRequest = request.Post(postData);
			Thread thread = new Thread(httpRequest);
			thread.start();
		}
	}

	/**
	 * Replays parked requests after a new token. The pool is resumed first so the replayed
	 * requests can run; the list is copied and then cleared so post() can add to it again.
	 */
	public static void onTokenRefresh() {
        gAPIThreadPool.resume();
        synchronized (gPendingRequests) {
            boolean need_auth = false;
            ArrayList<PendingRequest> requests = new ArrayList<PendingRequest>(gPendingRequests);
            gPendingRequests.clear();
            for (int i = 0; i < requests.size(); i++) {
                PendingRequest request = requests.get(i);
                need_auth = post(request.fReqId, request.fDomainApiObject, request.fBuilder, request.fHandler);
                // A true result means post() queued this request again. The loop must stop here,
                // and the requests not yet sent are kept for the next refresh.
                if (need_auth) {
                    gPendingRequests.addAll(requests.subList(i + 1, requests.size()));
                    break;
                }
            }
            if (!need_auth) {
                gPendingRequests.clear();
            }
        }
	}
	
	/**
	 * Called with a request whose token was rejected. Pausing the pool holds back queued calls.
	 * The request is re-queued with its original id, domain, builder and handler, and then the
	 * token manager is asked to authenticate.
	 */
	public static void onTokenInvalid(HttpRequest request) {
		gAPIThreadPool.pause();
		synchronized (gPendingRequests) {
			gPendingRequests.add(new PendingRequest(request.getRequestId(),request.getDomainApiObject()
					, request.getHttpRequestBuilder(), request.getHandler()));
		}
		HttpTokenManager.getIns().auth();
	}
}
