/*
 * Requests system configuration settings. The constructor copies the caller's ConfigBaseObject
 * list, and getPostData turns it into a cached JSON body of mcc, mnc, an optional userId and one
 * reqSettings entry per object, writing the body to the login log. parseData parses the reply's
 * settings array back into ConfigBaseObjects and also logs the raw reply text. The URL is fixed,
 * with no signature or query string.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.model.systemconfig.ConfigBaseObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoGetSystemConfig extends AARequestWrapper
{
	
	private static final String URL = "SystemInfo/getSystemConfig";
	
	private String mPostData = null;
	private ArrayList<ConfigBaseObject> mConfigBaseObjectArray; 
	private boolean mIsAnonymous = false;
	
	public SystemInfoGetSystemConfig(IRequestHandler handler, ArrayList<ConfigBaseObject> configBaseObjectArray ,boolean isAnonymous) 
	{
		super(handler, REQ_TYPE_SYSTEM_INFO_GET_SYSTEM_CONFIG);
        // The list is copied, so later changes to the caller's list do not alter the request; a
        // null argument throws NullPointerException at addAll.
        this.mConfigBaseObjectArray = new ArrayList<ConfigBaseObject>();
		this.mConfigBaseObjectArray.clear();
        this.mConfigBaseObjectArray.addAll(configBaseObjectArray);
        this.mIsAnonymous = isAnonymous;
	}

	@Override
	public String getPostData() 
	{
		if(Util.isNullOrEmpty(mPostData))
		{
			JSONObject object = new JSONObject();
			String mcc = Util.getMCC();
			String mnc = Util.getMNC();
			try
			{
				object.put("mcc", mcc);
				object.put("mnc", mnc);
				// Anonymous requests leave out the userId key entirely instead of sending a
				// placeholder value.
				if (!mIsAnonymous)
				{
					object.put("userId", Configs.GetUserId());
				}
				JSONArray array = new JSONArray();
				for(ConfigBaseObject object2 : mConfigBaseObjectArray)
				{
					// Each entry is serialized with that object's own force flag, so forced and
					// unforced settings can be mixed in one request.
					array.put(object2.toReqSettingObject(object2.getIsForce()).toJSONObject());
				}
				object.put("reqSettings", array);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			mPostData = object.toString();
			// This logging sits inside the cache check, so it happens only on the call that builds
			// the body, not on every send.
			FileUtil.writeLog(CacheLog.getLoginLogFile(), "system config request url = "+URL+"; mPostData = "+mPostData);
		}
		return mPostData;
	}

	@Override
	public Object parseData(byte[] data) 
	{
		ArrayList<ConfigBaseObject> list = new ArrayList<ConfigBaseObject>();
		try
		{
			String returnStr = Util.FromUTF8(data);
			FileUtil.writeLog(CacheLog.getLoginLogFile(), "system config request url = "+URL+"; returnStr = "+returnStr);
            
            JSONObject obj = new JSONObject(returnStr);
            
            // If "settings" is missing or not an array, getJSONArray throws, and the method
            // returns the still-empty list rather than null.
            JSONArray settingArray = obj.getJSONArray("settings");
            if(settingArray.length()>0)
            {
            	for (int i = 0; i < settingArray.length(); i++)
            	{
            		// Entries for which parseJSONObject returns null are dropped, so the returned
            		// list can be shorter than the settings array.
            		ConfigBaseObject configBaseObject = ConfigBaseObject.parseJSONObject(settingArray.optJSONObject(i));
            		if (configBaseObject != null)
            		{
            			list.add(configBaseObject);
            		}
            	}
            }
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected String genURL(String subPro)
	{
		return URL;
	}
	
	@Override
	public byte getType()
	{
		return TYPE_POST_STRING_ANONYMOUS_FOR_GET_SYSTEM_CONFIG;
	}

}
