/*
 * Requests a map image for a latitude and longitude pair at a given pixel size. getPostData caches
 * a JSON body with the user id, the coordinates and the size. genURL appends a signature of that
 * body to an endpoint that already ends in "sig=". parseData hands back the reply bytes unchanged.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGetLocationMapRequest extends AARequestWrapper {
	private final static String TAG = "GetLocationMapRequest";

	/**
	 * Ends with "sig=", so both URL builders only append the signature value.
	 */
	private final static String URL = "search/getLocationMap?sig=";

	private String mLongitude = "";
	private String mLatitude = "";
	private int mWidth = 0;
	private int mHeight = 0;

	public String getLongitude() {
		return mLongitude;
	}

	public String getLatitude() {
		return mLatitude;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public SearchGetLocationMapRequest(IRequestHandler req, String longitude, String latitude,
			int width, int height) {
		super(req, REQ_GET_LOCATION_MAP);
		mLongitude = longitude;
		mLatitude = latitude;
		mWidth = width;
		mHeight = height;
	}

	@Override
	protected String genURL(String host) {
		StringBuilder sb = new StringBuilder(URL);

		sb.append(HttpService.sig(getPostData()));

		String url = sb.toString();

		if (Configs.IsDebug()) {
			MoLog.i(TAG, "url = " + url);
		}

		return url;
	}

	/**
	 * Builds a request with a null handler only to reuse getPostData. It then appends the plain
	 * MD5 of that body instead of HttpService.sig.
	 */
	private static String GenStaticURL(String longitude, String latitude,
			int width, int height) {
		StringBuilder sb = new StringBuilder(URL);

		SearchGetLocationMapRequest request = new SearchGetLocationMapRequest(
				null, longitude, latitude, width, height);

		String postData = request.getPostData();

		String md5 = Util.toPlainMD5(postData);

		sb.append(md5);

		String url = sb.toString();

		if (Configs.IsDebug()) {
			MoLog.i(TAG, "GenStaticURL = " + url);
		}

		return url;
	}

	@Override
	public byte getType() {
		return TYPE_POST_STRING;
	}

	private String mPostData = null;
    
	@Override
	public String getPostData() {
		// JSONObject does not promise key order, so the body is built once and cached, and later
		// calls return the exact text that was signed. Coordinates are sent as the given strings,
		// and width and height as numbers.
		if (Util.isNullOrEmpty(mPostData)) {
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("userId", Configs.GetUserId());
				jsonObject.put("lat", mLatitude);
				jsonObject.put("lon", mLongitude);
				jsonObject.put("width", mWidth);
				jsonObject.put("height", mHeight);

				if (Configs.IsDebug()) {
					MoLog.i(TAG, "object = " + jsonObject.toString());
				}

				mPostData = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();

				MoLog.i(TAG, "exception = " + e.toString());
			}
		}

		return mPostData;
	}

	@Override
	public Object parseData(byte[] data) {
		// Returns the raw response bytes as received, null or empty included.
		return data;
	}

}
