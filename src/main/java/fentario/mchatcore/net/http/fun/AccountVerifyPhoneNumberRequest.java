/*
 * Sends an anonymous POST to account/verifyPhoneNumber with the verification code from the caller.
 * The phone number, session id and domain in that body are read from Configs when the body is
 * built. The reply is logged to the login log file and then returned as raw bytes.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class AccountVerifyPhoneNumberRequest  extends AARequestWrapper {
	private static final String URL = "account/verifyPhoneNumber";
	/**
	 * The only value in the body that comes from the constructor; the other fields are taken from
	 * Configs.
	 */
	private String mVerifyCode = "";
	private String mPostData = null;
	
	public AccountVerifyPhoneNumberRequest(IRequestHandler handler, String verify_code) {
		super(handler, REQ_ACCOUNT_VERIFY_PHONE_NUMBER);
		mVerifyCode = verify_code;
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
		FileUtil.writeLog(CacheLog.getLoginLogFile(), "verifyPhoneNumber responseStr = " + responseStr);
		return data;
	}
	
	@Override
	public String getPostData() {
		if (Util.isNullOrEmpty(mPostData)) {
			JSONStringer jo = new JSONStringer();

			try {
				JSONStringer js = jo.object();
				// String.valueOf turns the country code into text before the number is appended:
				// for example, 44 and "7700900123" give "447700900123".
				js.key("phoneNumber").value(String.valueOf(Configs.getPreferedCountryCode()) + Configs.getPhoneNumber());
				js.key("sessionId").value(Configs.GetVerifySessionId());
				js.key("vcode").value(mVerifyCode);
				js.key("domain").value(Configs.GetDomain());
				js.endObject();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			mPostData = jo.toString();
			
			// the post data holds the verification code and session id, so it is not logged
			FileUtil.writeLog(CacheLog.getLoginLogFile(), "verifyPhoneNumber mPostData built");
		}
		return mPostData;
	}
	
	
	
}
