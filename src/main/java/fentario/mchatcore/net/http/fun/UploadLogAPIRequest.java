/*
 * Uploads API statistics logs. getPostData reads the file at mFilePath line by line, parses each
 * line as a JSON object into a logs array, and wraps it with the user id, user agent and a
 * timestamp. The body is cached after the first successful build. parseData hands back the raw
 * reply bytes, or a new Object when there are none, so its result is never null.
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

public class UploadLogAPIRequest extends AARequestWrapper
{

	private static final String TAG = "UploadLogAPIRequest";
	private static final String URL = "event/uploadAPIStats";

	private String mFilePath = "";
	private String mPostData = null;

	public UploadLogAPIRequest(IRequestHandler handler, String path)
	{
		super(handler, REQ_TYPE_UPLOAD_API_LOG);
		mFilePath = path;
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
				object.put("userAgent", Configs.GetUserAgent());
				// The timestamp is taken when the body is first built, not when it is sent, so
				// every resend of this request carries the same ts.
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
						// Reading stops at the first empty line or at end of file, so any lines
						// after a blank line are not uploaded. A line that is not valid JSON
						// throws to the outer catch; the streams still close in finally, but
						// mPostData stays unset and the next call rereads the file.
						while (!Util.isNullOrEmpty((str = reader.readLine())))
						{
							JSONObject js = new JSONObject(str);
							array.put(js);
						}

						// The logs key is added only when reading finishes without an IOException.
						// If the file is missing, the body is still built and cached with only
						// userId, userAgent and ts.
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
					// Streams close from outermost to innermost, each in its own try, so one
					// failed close does not skip the others.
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
				if (Configs.IsDebug())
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
			// A missing reply becomes a fresh Object, so callers always get a non-null result.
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
