/*
 * Sends an anonymous POST carrying the platform and the configured domain to a complete URL
 * supplied by the caller, not to a path built from the API host. The reply is passed to the
 * handler as raw bytes with no decoding.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.domain.DomainApiObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class AccountHeaderEnrichmentRequest  extends AARequestWrapper {

	/**
	 * The empty default is always replaced by the constructor argument, which getFullUrl then
	 * returns as is.
	 */
	private String mFullUrl = "";
	private String mPostData = null;

	public AccountHeaderEnrichmentRequest(IRequestHandler handler, String fullUrl) {
		super(handler, REQ_ACCOUNT_HEADER_ENRICHMENT);
		mFullUrl = fullUrl;
	}

	@Override
	public byte getType() {
		return TYPE_POST_STRING_ANONYMOUS;
	}

	@Override
	protected String genURL(String api) {
		return null;
	}

	@Override
	public Object parseData(byte[] data) {
		return data;
	}

	// The request goes to the full URL given by the caller instead of a generated one
	@Override
	public String getFullUrl(DomainApiObject api) {
		return mFullUrl;
	}

	
	
	@Override
	public String getPostData() {
		// The body is built once and then reused; a JSONException leaves it null so that a later
		// call rebuilds it.
		if (Util.isNullOrEmpty(mPostData)) {
			try {
				mPostData = new JSONStringer()
				.object()
				.key("platform").value(6L)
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
