/*
 * Uploads a local image file to the signed-in user's photo album. It builds a signed URL carrying
 * the user id, passes the file path as file-POST data, and reduces the JSON reply to its "photo"
 * string.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadPhotoRequest extends AARequestWrapper {
	private static final String URL = "photo/uploadPhoto?userId=";

	public PhotoUploadPhotoRequest(IRequestHandler req, String filePath) {
		super(req, REQ_TYPE_UPLOAD_PHOTO_TO_ALBUM);
		mFilePath = filePath;
	}

	@Override
	public byte getType() {
		return TYPE_POST_FILE;
	}

	@Override
	protected String genURL(String host) {
		StringBuilder sb = new StringBuilder(URL);
		sb.append(Configs.GetUserId());

		// the signature covers host + path with user id, without the sig parameter
		String signed = sb.toString();
		sb.append("&sig=");
		sb.append(HttpService.sig(host + signed));

		return sb.toString();
	}

	private String mFilePath = "";

	@Override
	public String getPostData() {
		return mFilePath;
	}

	/**
	 * Returns the "photo" value, or an empty string when the reply lacks that key, since optString
	 * falls back to "". Returns null for empty data or text that is not a JSON object.
	 */
	@Override
	public Object parseData(byte[] data) {
		if(data == null || data.length <= 0) {
			return null;
		}

		try {
			JSONObject rspJSON = new JSONObject(Util.FromUTF8(data));

			return rspJSON.optString("photo");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected TCurrentReadTimeoutType getReadTimeoutType() {
		return TCurrentReadTimeoutType.ETimeOutCommon;
	}


}
