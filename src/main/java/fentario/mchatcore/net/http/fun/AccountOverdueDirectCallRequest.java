/*
 * Sends a signed POST carrying the user id and the URL the caller passed in. The sig query
 * parameter is derived from the cached body in genURL. parseData never reads the reply and always
 * reports Boolean.TRUE, so the handler hears only that the call completed.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class AccountOverdueDirectCallRequest extends AARequestWrapper {
	private static final String URL = "account/OverdueDirectCall?";
	private String mPostData = null;
	/**
	 * Set once by the constructor and sent as the url field of the body.
	 */
	private String fDCurl;
	
    public AccountOverdueDirectCallRequest(IRequestHandler handler, String DCurl) {
        super(handler, 75);
        fDCurl = DCurl;
    }

    @Override
    protected String genURL(String api) {
        return URL + "sig=" + HttpService.sig(getPostData());
    }

    @Override
    public String getPostData() {
        // The body is built on first use by genURL or the request layer and then reused, which
        // keeps the signature consistent with what is sent.
        if (Util.isNullOrEmpty(mPostData)) {
        	
            try {
                mPostData = new JSONStringer()
                        .object()
                        .key("userId").value(Configs.GetUserId())
                        .key("url").value(fDCurl)
                        .endObject()
                        .toString();
                        
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data) {
        return Boolean.TRUE;
    }

    @Override
    public byte getType() {
        return 1;
    }

    
}
