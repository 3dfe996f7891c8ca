/*
 * Sends an anonymous POST to account/pullUserInfo carrying the session id from the caller and the
 * configured domain. The reply is returned to the handler as raw, undecoded bytes.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class AccountPullUserInfoRequest extends AARequestWrapper{

	private final static String URL = "account/pullUserInfo";
	/**
	 * The empty default is replaced by the constructor argument before any body is built.
	 */
	private String mSessionId = "";
	private String mPostData = null;
	
	public AccountPullUserInfoRequest(IRequestHandler handler, String sessionId) {
		super(handler, REQ_ACCOUNT_PULL_USER_INFO);
		mSessionId = sessionId;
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
		return data;
	}
	
	@Override
	public String getPostData() {
		// Built on first use and then reused; the domain is read from Configs only at that moment.
		if (Util.isNullOrEmpty(mPostData)) {
			try {
				mPostData = new JSONStringer()
				.object()
				.key("sessionId").value(mSessionId)
				.key("domain").value(Configs.GetDomain())
				.endObject()
				.toString();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mPostData;
	}
	
	
}
