/*
 * Parses overdue-notice settings from a JSON object and exposes them through getters, and keeps a
 * static cached instance fed by AccountGetOverdueInfoRequest. GetCache sends a new request when
 * that request's cache has expired, then returns whatever the cache holds at that moment. The
 * shared handler copies the cache into gCached again when a request succeeds.
 */
package fentario.mchatcore.model;

import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.AccountGetOverdueInfoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OverdueInfoSP
{
	/**
	 * Volatile so that a value written by the request handler is visible to other threads reading
	 * it.
	 */
	private static volatile OverdueInfoSP gCached;

	private static IRequestHandler gReqHandler = new IRequestHandler() {
		@Override
		public void onSucceeded(int action, int requestType, Object result, AARequestWrapper param) {
			gCached = AccountGetOverdueInfoRequest.GetCache();
		}

		@Override
		public void onFailed(int action, int requestType, int resultCode, AARequestWrapper param) {
		}
	};
	
    public static final String BUTTON_METHOD_SMS = "SMS"; 
	public static final String BUTTON_METHOD_DC = "DC"; 
	private boolean fBillingPageNeeded = false;
	private String fPageTitle;
	private String fPageText;
	private String fButtonText;
	private String fButtonMethod;
	private String fSMSDestination = ""; 	
	private String fSMSContent = ""; 
	private String fDirectCallUrl; 
	private String fPullURL;
	private int fPullTimes;
	private int fPullInterval;

	/**
	 * "TitleText", "DisplayText", "ButtonText", "ButtonMethod", "PullURL", "PullTimes" and
	 * "PullInterval" are required, and a missing one throws JSONException; the billing flag and
	 * the "SMS" and "DC" objects are optional.
	 */
	public OverdueInfoSP(JSONObject json) throws JSONException {
        fBillingPageNeeded = json.optInt("IsBillingPageNeeded", 0) != 0;
		fPageTitle = json.getString("TitleText");
		fPageText = json.getString("DisplayText");
		fButtonText = json.getString("ButtonText");
       
		fButtonMethod = json.getString("ButtonMethod");
		
		JSONObject jsonSMS = json.optJSONObject("SMS");
		// Without an "SMS" object the destination and content stay empty strings, while a missing
		// "DC" object leaves fDirectCallUrl null.
		if(jsonSMS != null)
		{
			fSMSDestination = jsonSMS.getString("Destination");
			fSMSContent = jsonSMS.getString("Content");
		}
		
		JSONObject jsonDirectCall = json.optJSONObject("DC");
		if(jsonDirectCall != null)
		{
			fDirectCallUrl = jsonDirectCall.getString("CallURL");
		}
		
		fPullURL = json.getString("PullURL");
		fPullTimes = json.getInt("PullTimes");
		fPullInterval = json.getInt("PullInterval");
	}
	public boolean IsBillingPageNeeded()
	{
		return fBillingPageNeeded;
	}
	
	public String GetPageTitle()
	{
		return fPageTitle;
	}

	public String GetPageText()
	{
		return fPageText;
	}

	public String GetButtonText()
	{
		return fButtonText;
	}
	
	public String GetButtonMethod()
	{
		return fButtonMethod;
	}
	
	public String GetSMSDestination()
	{
		return fSMSDestination;
	}
	
	public String GetSMSContent()
	{
		return fSMSContent;
	}

	public String GetDirectCallUrl()
	{
		return fDirectCallUrl;
	}
	
	public String GetPullURL()
	{
		return fPullURL;
	}
	
	public int GetPullTimes()
	{
		return fPullTimes;
	}
	
	public int GetPullInterval()
	{
		return fPullInterval;
	}
	
	public static OverdueInfoSP GetCache()
	{
		if (AccountGetOverdueInfoRequest.IsCacheExpired()) {
			new AccountGetOverdueInfoRequest(gReqHandler).send();
		}
		// The cache is read right after send, so the result is whatever the request cache holds at
		// this point, which is not necessarily the reply to this request.
		gCached = AccountGetOverdueInfoRequest.GetCache();

		return gCached;
	}
	
	public static OverdueInfoSP ReloadCache() {
		// GetCache assigns gCached again, so the value returned is the request's current cache.
		gCached = null;
		GetCache();
			
		return gCached;
	}
	
	
}
