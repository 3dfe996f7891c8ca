/*
 * Sends a POST to account/requestToken whose body carries the configured user id and the plain
 * password from Configs. getType returns the literal 3 for this request. The reply goes back to
 * the handler as raw bytes.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class AccountRequestTokenRequest extends AARequestWrapper {
	
	private static final String URL = "account/requestToken";
	private String mPostData = null;
	
	public AccountRequestTokenRequest(IRequestHandler handler) {
		super(handler, 58);
	}

	@Override
	public byte getType() {
		return 3;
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
		// Built once per request object, so a password changed in Configs afterwards is not
		// reflected in this request.
		if (Util.isNullOrEmpty(mPostData)) {
			JSONStringer jo = new JSONStringer();

			try {
				JSONStringer js = jo.object();
				js.key("userId").value(Configs.GetUserId());
				js.key("pwd").value(Configs.GetPlainPsw());
				js.endObject();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			mPostData = jo.toString();
		}
		return mPostData;
	}
	
	
}
