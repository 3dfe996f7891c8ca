/*
 * Builds the anonymous POST body for the account/getNewRegMethod call and writes both that body
 * and the server's reply to the login log file. The request layer takes the request type, the path
 * and the body from these overrides. parseData only logs the reply and hands the raw bytes back
 * unchanged, so the handler must decode them itself.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class AccountGetNewRegMethod  extends AARequestWrapper {

	private final static String URL = "account/getNewRegMethod";
	/**
	 * Set once by the constructor and sent as the lastFailedMethod field.
	 */
	private int mLastFailedMethod = 0;
	private String mPostData = null;
	
	public AccountGetNewRegMethod(IRequestHandler handler, int lastFailedMethod) {
		super(handler, REQ_ACCOUNT_GET_NEW_REG_METHOD);
		mLastFailedMethod = lastFailedMethod;
	}

	@Override
	public byte getType() {
		return TYPE_POST_STRING_ANONYMOUS;
	}

	@Override
	protected String genURL(String api) {
		return URL;
	}

	@Override
	public Object parseData(byte[] data) {
		String responseStr = Util.FromUTF8(data);
		FileUtil.writeLog(CacheLog.getLoginLogFile(), "getNewRegMethod responseStr = " + responseStr);
		return data;
	}
	
	@Override
	public String getPostData() {
		// The body is built on the first call and reused afterwards, so MCC, MNC and language are
		// read only once per request object. A JSONException leaves the body null, so the next
		// call tries again.
		if (Util.isNullOrEmpty(mPostData)) {
			String mcc = Util.getMCC();
			String mnc = Util.getMNC();
			
			try {
				mPostData = new JSONStringer()
							.object()
							.key("mcc").value(mcc)
							.key("mnc").value(mnc)
							.key("platform").value(6L)
							.key("lastFailedMethod").value(mLastFailedMethod)
							.key("lang").value(Configs.GetLanguage().getLanguage())
							.endObject()
							.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			FileUtil.writeLog(CacheLog.getLoginLogFile(), "getNewRegMethod mPostData = " + mPostData);
		}
		return mPostData;
	}
}
