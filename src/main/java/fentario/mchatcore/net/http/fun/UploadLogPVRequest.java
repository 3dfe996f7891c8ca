/*
 * Uploads page-view logs from the file at mFilePath. getPostData parses each line as a JSON object
 * into a logs array and wraps it with a user id, user agent and timestamp, caching the result in
 * mPostData. mIsLogin, fixed at construction, decides whether the real user id or 0 is sent.
 * parseData returns the reply bytes unchanged, or a new Object when the reply is null.
 */
package fentario.mchatcore.net.http.fun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogPVRequest extends AARequestWrapper
{
	private static final String TAG = "UploadLogPVRequest";
	private static final String URL = "event/uploadPVLog";

	private String mFilePath = "";
	private String mPostData = null;
	private boolean mIsLogin= false; 

	public UploadLogPVRequest(IRequestHandler handler, String path, boolean isLogin)
	{
		super(handler, REQ_TYPE_UPLOAD_PV_LOG);
		mFilePath = path;
		mIsLogin = isLogin;
	}

	@Override
	public String getPostData()
	{
		if (Util.isNullOrEmpty(mPostData))
		{
			JSONObject object = new JSONObject();
			try
			{
				// When mIsLogin is false, userId is sent as 0 and Configs is not consulted, so the
				// upload works before any user is known.
				int userId = 0;	// Anonymous
				if( mIsLogin )
					userId = Configs.GetUserId();
				
				object.put("userId", userId);
				object.put("userAgent", Configs.GetUserAgent());
				// The timestamp is fixed at first build, because the cached body is reused on
				// later calls.
				object.put("ts", System.currentTimeMillis());
				
				JSONArray array = new JSONArray();
				
				FileInputStream fis = null;
				InputStreamReader isr = null;
				BufferedReader reader = null;
				try
				{
					fis = new FileInputStream(new File(mFilePath));
					isr = new InputStreamReader(fis);
					reader = new BufferedReader(isr);
					String str = null;
					try
					{
						// A blank line ends the read just as end of file does, and later lines are
						// ignored. An unparsable line throws JSONException, which leaves mPostData
						// null, so the whole body is rebuilt on the next call.
						while (!Util.isNullOrEmpty((str = reader.readLine())))
						{
							JSONObject js = new JSONObject(str);
							array.put(js);
						}
						
						// This is skipped on an IOException or a missing file, in which case the
						// cached body has no logs key at all.
						object.put("logs", array);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Each stream is closed separately under its own try, so a failure closing the
					// reader still lets isr and fis be closed.
					if (reader != null)
					{
						try
						{
							reader.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					
					if (isr != null)
					{
						try
						{
							isr.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					
					if (fis != null)
					{
						try
						{
							fis.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				
				mPostData = object.toString();
				if( Configs.IsDebug() )
				{
					MoLog.i(TAG, mPostData);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return mPostData;
	}

	@Override
	public Object parseData(byte[] data)
	{
		if (data == null)
		{
			// A null reply becomes a new Object, so the caller never receives null here.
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
