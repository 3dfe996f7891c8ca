/*
 * Sends an anonymous POST to account/requestVcodeCall with the domain, the full phone number, MCC,
 * MNC, platform and language. The reply is returned as raw bytes without any parsing or logging.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class AccountRequestVcodeCallRequest  extends AARequestWrapper {

	private final static String URL = "account/requestVcodeCall";
	private String mCountryCode = "";
	private String mPhoneNumber = "";
	private String mPostData = null;
	
	public AccountRequestVcodeCallRequest(IRequestHandler handler, String country_code, String phone_number) {
		super(handler, REQ_ACCOUNT_REQUEST_V_CODE_CALL);
		mCountryCode = country_code;
		mPhoneNumber = phone_number;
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
		// MCC and MNC are read only while the body is first built; later calls reuse the stored
		// string.
		if (Util.isNullOrEmpty(mPostData)) {
			
			JSONStringer jo = new JSONStringer();
			String mcc = Util.getMCC();
			String mnc = Util.getMNC();
			
			try {
				JSONStringer js = jo.object();
				js.key("domain").value(Configs.GetDomain());
				// The country code and the number are joined with no separator: for example, "44"
				// and "7700900123" give "447700900123".
				js.key("phoneNumber").value(mCountryCode + mPhoneNumber);
				js.key("mcc").value(mcc);
				js.key("mnc").value(mnc);
				js.key("platform").value(6L);
				js.key("lang").value(Configs.GetLanguage().getLanguage());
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
