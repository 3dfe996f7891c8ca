/*
 * Asks the server for the current user's overdue info through a signed POST: the path carries the
 * sig value that HttpService.sig gives for the post body. A reply that parses is returned as an
 * OverdueInfoSP, and its raw bytes are also written to a cache file keyed by the path constant.
 * The static GetCache reads that file back without any network call. IsCacheExpired tells callers
 * from the file's modify time whether to request again.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.cache.CacheHttpData;
import fentario.mchatcore.model.OverdueInfoSP;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AccountGetOverdueInfoRequest extends AARequestWrapper {
	private static final String URL = "account/getOverdueInfo?";
	private String mPostData = null;

	public AccountGetOverdueInfoRequest(IRequestHandler handler) {
		super(handler, 74);
	}

	@Override
	public byte getType() {
		return 1;
	}

	@Override
	protected String genURL(String api) {
		// genURL calls getPostData, so the body is built here if it does not exist yet. Because
		// the body is cached, the signed string and the body that is sent stay the same.
		return URL + "sig=" + HttpService.sig(getPostData());
	}

	@Override
	public OverdueInfoSP parseData(byte[] data) {
		OverdueInfoSP sp = null;
		try {
			JSONObject jo = new JSONObject(Util.FromUTF8(data));

			sp = new OverdueInfoSP(jo);
			
			// Runs only after OverdueInfoSP has been built, so a reply that fails to parse is
			// never cached. In that case the JSONException makes the method return null.
			CacheHttpData.writeBinFile(URL, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sp;
	}
	
	@Override
	public String getPostData() {
		if (Util.isNullOrEmpty(mPostData)) {
			String mcc = Util.getMCC();
			String mnc = Util.getMNC();
			
			try {
				mPostData = new JSONStringer()
							.object()
							.key("userId").value(Configs.GetUserId())
							.key("platform").value(6L)
							.key("mcc").value(mcc)
							.key("mnc").value(mnc)
							.key("lang").value(Configs.GetLanguage().getLanguage())
							.endObject()
							.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mPostData;
	}
	
	
	public static OverdueInfoSP GetCache()
    {
        byte[] data = CacheHttpData.readBinFile(URL);
        // A missing or empty cache file yields null without any parsing.
        if ((data != null) && (data.length != 0))
        {
        	OverdueInfoSP sp = null;
        	try {
    			JSONObject jo = new JSONObject(Util.FromUTF8(data));
    			
    			sp = new OverdueInfoSP(jo);
    		} catch (JSONException e) {
    			sp = null;
    			e.printStackTrace();
    		}
    		
    		return sp;
        }
        return null;
    }
	
	public static boolean IsCacheExpired()
    {
        final long AGETHRESHOLD = 1000 * 60 * 60; // one hour
        // The threshold is 3,600,000 ms. For example, a file modified 90 minutes ago gives
        // 5,400,000 and counts as expired. Because of Math.abs, a modify time more than an hour in
        // the future also counts as expired.
        return Math.abs(System.currentTimeMillis() - CacheHttpData.getBinLastModify(URL)) > AGETHRESHOLD;
    }
}
