/*
 * Obtains an HTTP auth token from the account service, keeps it in memory with the time it was
 * obtained, and reports each outcome to MonetService and to HttpTokenNotification observers.
 * auth() posts a background task whose handler blanks the token and sends the token request. That
 * request calls back into onSucceeded or onFailed, each of which clears the in-flight flag. The
 * token and its timestamp are guarded by mTokenLockObject, and hasAuthTokenExpires tells callers
 * when auth() is needed again.
 */
package fentario.mchatcore.logic.token;

import android.os.SystemClock;

import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.AccountRequestTokenRequest;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpTokenManager fetches the token and keeps it in memory.
 *
 */
public class HttpTokenManager implements ITaskHandler, IRequestHandler {

	private static final int MSG_TO_DO_AUTH = 8192;
	private static HttpTokenManager gHttpTokenManager;

	private String fToken = "";
	private long gLastAuthedTime = 0;
	private final Object mTokenLockObject = new Object();
	private boolean mIsRequestingToken = false;
	/**
	 * Token lifetime measured against elapsedRealtime: 2,700,000 ms is 45 minutes.
	 */
	private static final int AUTH_TOKEN_EXPIRETION = 2700000;

	public synchronized static HttpTokenManager getIns() {
		if (gHttpTokenManager == null) {
			gHttpTokenManager = new HttpTokenManager();
		}
		return gHttpTokenManager;
	}

	public void init() {

	}

	/**
	 * auth for getting the new token
	 */
	public void auth() {
		// Only posts work; the token is blanked and requested later, in handlerTask.
		new KTask(this, MSG_TO_DO_AUTH).PostToBG(null);
	}

	@Override
	public void handlerTask(int msg, int arg1, int arg2, Object obj) {
		switch (msg) {
			case MSG_TO_DO_AUTH:
				// Coalesces repeated auth() calls: while a request is outstanding, further ones
				// are dropped until onSucceeded or onFailed clears the flag.
				if (mIsRequestingToken) {
					return;
				}

				mIsRequestingToken = true;
				// Blanking the token first makes hasAuthTokenExpires report true while the new one
				// is being fetched.
				synchronized (mTokenLockObject) {
					fToken = "";
				}
				/**operations for getting new token**/
				new AccountRequestTokenRequest(this).send();
				break;
			default:
				break;
		}
	}

	/**
	 * check token expired time, true if never auth before, if token is empty
	 */
	public boolean hasAuthTokenExpires() {
		// Example: a token obtained at elapsedRealtime 1,000,000 still counts as valid at
		// 3,700,000, where the difference equals the limit, and expires at 3,700,001.
		synchronized (mTokenLockObject) {
			return Util.isNullOrEmpty(fToken)
					|| gLastAuthedTime == 0
					|| SystemClock.elapsedRealtime() - gLastAuthedTime > AUTH_TOKEN_EXPIRETION;
		}
	}

	/**
	 * get token
	 */
	public String getToken() {
		return fToken;
	}

	/**
	 * Installs a token obtained through registration instead of a request, starting its lifetime
	 * now and reporting code 0 to MonetService.
	 */
	public void setTokenByRegister(String token) {

		synchronized (mTokenLockObject) {
			fToken = token;
			gLastAuthedTime = SystemClock.elapsedRealtime();
		}
		MonetService.onAuth(0);

	}

	/**
	 * clear token what ever
	 */
	public void clearToken() {
		synchronized (mTokenLockObject) {
			fToken = "";
			gLastAuthedTime = 0;
		}
	}

	@Override
	public void onSucceeded(int requestCode, int arg1, final Object response, AARequestWrapper reqWrapper) {
		mIsRequestingToken = false;
		byte[] content = (byte[]) response;
		if (content != null && content.length > 0) {
			try {
				JSONObject body = new JSONObject(Util.FromUTF8(content));
				synchronized (mTokenLockObject) {
					// optString returns an empty string when the key is absent, which sends
					// control to the failure branch below.
					fToken = body.optString("token");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!Util.isNullOrEmpty(fToken)) {
				synchronized (mTokenLockObject) {
					gLastAuthedTime = SystemClock.elapsedRealtime();
				}
				HttpService.onTokenRefresh();
				MonetService.onAuth(200);
				HttpTokenNotification.getInstance().notifyUpdateToken(true, fToken);
			} else {
				synchronized (mTokenLockObject) {
					gLastAuthedTime = 0;
				}
				MonetService.onAuth(401);
				HttpTokenNotification.getInstance().notifyUpdateToken(false, fToken);

			}
		} else {
			// A null or empty body is reported as a failed auth. The token stays blank from
			// handlerTask.
			MoLog.e("AUTH", "invalid response");
			synchronized (mTokenLockObject) {
				gLastAuthedTime = 0;
			}
			MonetService.onAuth(401);
			HttpTokenNotification.getInstance().notifyUpdateToken(false, fToken);
		}

	}

	@Override
	public void onFailed(int requestCode, int responseCode, int httpCode, AARequestWrapper wrapper) {
		// Codes 810 and 812 are passed on to MonetService as they are, before the generic 401 that
		// every failure reports.
		if (httpCode == 810 || httpCode == 812) {
			MonetService.onAuth(httpCode);
		}

		mIsRequestingToken = false;
		synchronized (mTokenLockObject) {
			gLastAuthedTime = 0;
		}
		MoLog.e("AUTH", "responseCode = " + httpCode);
		MonetService.onAuth(401);
	}

	public void loadCachedData() {
	}
}
