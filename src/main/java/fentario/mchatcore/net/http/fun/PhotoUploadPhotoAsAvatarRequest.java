/*
 * Uploads a local image file as the signed-in user's avatar and keeps the new avatar values from
 * the reply. The request is a file POST whose body comes from the path given to the constructor.
 * genURL adds the user id and a signature to the endpoint. parseData stores the returned "avatar"
 * and "fullavatar" strings in public fields for the handler to read.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONObject;

public class PhotoUploadPhotoAsAvatarRequest extends AARequestWrapper {
	private static final String URL = "photo/uploadPhotoAsAvatar?userId=";

	public PhotoUploadPhotoAsAvatarRequest(IRequestHandler req, String filePath) {
		super(req, REQ_TYPE_UPLOAD_PHOTO_AND_SET_AVATAR);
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
		// For example, user id 42 gives "photo/uploadPhotoAsAvatar?userId=42", and the sig is
		// computed over host followed by that exact text.
		sb.append("&sig=");
		sb.append(HttpService.sig(host + signed));

		return sb.toString();
	}

	private String mFilePath = "";

	@Override
	public String getPostData() {
		// The file path is returned as the post data because getType reports TYPE_POST_FILE.
		return mFilePath;
	}

	public String mAvatar;
	public String mFullAvatar;

	@Override
	public Object parseData(byte[] data) {
		// Returns null for empty data or a parse failure. The two fields are written only after
		// the text parses, and optString leaves a field as an empty string when its key is absent.
		JSONObject rspJSON = null;
		if (data != null && data.length > 0) {
			try {
				JSONObject parsed = new JSONObject(Util.FromUTF8(data));
				if (Configs.IsDebug()) {
					MoLog.i("UploadPhotoAndSetAvatar", parsed.toString());
				}
				mAvatar = parsed.optString("avatar");
				mFullAvatar = parsed.optString("fullavatar");
				rspJSON = parsed;
			} catch (Exception e) {
				MoLog.i("UploadPhotoAndSetAvatar", "response parse error: " + e);
			}
		}
		return rspJSON;
	}

	@Override
	protected TCurrentReadTimeoutType getReadTimeoutType() {
		return TCurrentReadTimeoutType.ETimeOutCommon;
	}
}
