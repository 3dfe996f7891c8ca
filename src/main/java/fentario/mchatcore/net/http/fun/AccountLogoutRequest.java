/*
 * Logs the current user out with a signed POST whose body holds only userId. The sig query
 * parameter is computed from that same cached body. parseData ignores the reply and returns a new
 * Object, so the handler only learns that the call completed.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONStringer;

public class AccountLogoutRequest extends AARequestWrapper {

	private final static String URL = "account/logout?";
	private String mPostData;
	
	public AccountLogoutRequest(IRequestHandler handler) {
		super(handler, REQ_TYPE_LOGOUT);
	}

	@Override
	protected String genURL(String api) {
		return URL + "sig=" + HttpService.sig(getPostData());
	}
	
	@Override
	public String getPostData() {
		// Catching Exception instead of only JSONException means any failure leaves mPostData
		// null, and the next call builds the body again.
		if (Util.isNullOrEmpty(mPostData)) {
			JSONStringer jo = new JSONStringer();
			
			try {
				JSONStringer js = jo.object();
				js.key("userId").value(Configs.GetUserId());
				js.endObject();
				
				mPostData = jo.toString();
			}
			catch (Exception e) {
				 e.printStackTrace();
			}
		}
		return mPostData;
	}

	@Override
	public Object parseData(byte[] data) {
		return new Object();
	}

	@Override
	public byte getType() {
		return TYPE_POST_STRING;
	}

}
