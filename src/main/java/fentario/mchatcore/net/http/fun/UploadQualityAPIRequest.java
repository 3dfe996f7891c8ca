/*
 * Uploads quality statistics. getPostData serializes each non-null BaseQualityObject from the list
 * given at construction into a logs array next to userId and a timestamp, caching the body after
 * the first build. parseData passes the reply bytes through, or returns a new Object when there
 * are none.
 */
package fentario.mchatcore.net.http.fun;

import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.statistics.BaseQualityObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadQualityAPIRequest extends AARequestWrapper
{

	private static final String TAG = "UploadQualityAPIRequest";
	private static final String URL = "event/uploadQualityStats";

	List<BaseQualityObject> mQualityObjects;
	private String mPostData = null;

	public UploadQualityAPIRequest(IRequestHandler handler, List<BaseQualityObject> qualityObjects)
	{
		super(handler, REQ_TYPE_UPLOAD_QUALITY_LOG);
		// The list is kept by reference, not copied, so changes made before the first getPostData
		// call appear in the body; after that the cached string is sent.
		this.mQualityObjects = qualityObjects;
	}

	@Override
	public String getPostData()
	{
		if (Util.isNullOrEmpty(mPostData))
		{
			JSONObject object = new JSONObject();
			try
			{

				object.put("userId", Configs.GetUserId());
				object.put("ts", System.currentTimeMillis());
				JSONArray array = new JSONArray();

				// A null or empty list still produces a "logs" key holding an empty array.
				if (mQualityObjects != null && mQualityObjects.size() > 0)
				{
					for (BaseQualityObject qualityObject : mQualityObjects)
					{
						if (qualityObject != null)
						{
							// Null entries are skipped, so the logs array can be shorter than the
							// list.
							array.put(qualityObject.toJsonObject());
						}
					}
				}

				object.put("logs", array);

				mPostData = object.toString();
				if (Configs.IsDebug())
				{
					MoLog.i(TAG, mPostData);
				}
			}
			catch (JSONException e)
			{
				// On a JSONException, mPostData stays null, so getPostData returns null and the
				// next call builds the body again.
				e.printStackTrace();
			}
		}
		return mPostData;
	}

	@Override
	public Object parseData(byte[] data)
	{
		// A null reply becomes a new Object, keeping the result non-null.
		if (data == null)
		{
			return new Object();
		}

		return data;
	}

	@Override
	protected String genURL(String subPro)
	{
		return URL;
	}

	@Override
	public byte getType()
	{
		return TYPE_POST_STRING_ANONYMOUS;
	}

	@Override
	protected TCurrentReadTimeoutType getReadTimeoutType()
	{
		return TCurrentReadTimeoutType.ETimeOutCommon;
	}

}
