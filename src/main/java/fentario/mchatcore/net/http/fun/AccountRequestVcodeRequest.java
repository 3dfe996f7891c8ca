/*
 * Sends an anonymous POST to account/requestVcode with the domain, the full phone number, network
 * codes, platform, language and a resend flag. The built body and the server reply are both
 * written to the login log file. parseData only logs the reply and returns the raw bytes
 * unchanged.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class AccountRequestVcodeRequest extends AARequestWrapper {
	
	private static final String URL = "account/requestVcode";
	private String mCountryCode = "";
	private String mPhoneNumber = "";
	private String mPostData = null;
	/**
	 * Sent as the numeric resend field, 1 when true and 0 otherwise.
	 */
	private boolean mIsResend = false;
	
	public AccountRequestVcodeRequest(IRequestHandler handler, String country_code, String phone_number, boolean isResend) {
		super(handler, REQ_ACCOUNT_REQUEST_V_CODE);
		mCountryCode = country_code;
		mPhoneNumber = phone_number;
		mIsResend = isResend;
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
		FileUtil.writeLog(CacheLog.getLoginLogFile(), "requestVcode responseStr = " + responseStr);
		return data;
	}
	
	@Override
	public String getPostData() {
		// Built once per request object; on a JSONException mPostData stays null and the log line
		// records null.
		if (Util.isNullOrEmpty(mPostData)) {
			String mcc = Util.getMCC();
			String mnc = Util.getMNC();
			
			try {
				// phoneNumber joins the country code and the number with no separator: for
				// example, "1" and "5551234" give "15551234".
				mPostData = new JSONStringer()
							.object()
							.key("domain").value(Configs.GetDomain())
							.key("phoneNumber").value(mCountryCode + mPhoneNumber)
							.key("mcc").value(mcc)
							.key("mnc").value(mnc)
							.key("platform").value(6L)
							.key("lang").value(Configs.GetLanguage().getLanguage())
							.key("resend").value(mIsResend ? 1L : 0L)
							.endObject()
							.toString();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			FileUtil.writeLog(CacheLog.getLoginLogFile(), "requestVcode mPostData = " + mPostData);
		}
		return mPostData;
	}
	
	
}
