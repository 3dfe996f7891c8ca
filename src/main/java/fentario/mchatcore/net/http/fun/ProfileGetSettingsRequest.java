/*
 * Fetches the signed-in user's privacy settings and copies them into local storage. The body holds
 * only the user id and is cached, and genURL signs that body. parseData hands the reply object to
 * SettingData.doParse. doSettingGet sends the request with a handler that writes out each flag.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.model.SettingData;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ProfileGetSettingsRequest extends AARequestWrapper {
	private static final String URL = "profile/getSettings?";

	public ProfileGetSettingsRequest(IRequestHandler req) {
		super(req, REQ_TYPE_SETTINGS_GET);
	}

	@Override
	public byte getType() {
		return TYPE_POST_STRING;
	}

	@Override
	protected String genURL(String host) {
		StringBuilder sb = new StringBuilder(URL);
		sb.append("sig=");
		// The signature is computed over the cached body text, so the URL and the sent body carry
		// the same string.
		sb.append(HttpService.sig(getPostData()));

		return sb.toString();
	}

	private String mPostData = null;

	@Override
	public String getPostData() {
		if (Util.isNullOrEmpty(mPostData)) {
			JSONStringer js = new JSONStringer();
			try {
				js.object();
				js.key("userId").value(Configs.GetUserId());
				js.endObject();

				mPostData = js.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return mPostData;
	}

	/**
	 * Any exception while decoding or parsing is swallowed and null is returned. The success
	 * handler's instanceof check then skips every write.
	 */
	@Override
	public Object parseData(byte[] data) {
		try {
			JSONObject rspJSON = new JSONObject(Util.FromUTF8(data));
			return SettingData.doParse(rspJSON);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Sends the request at once and returns nothing. A failure is ignored, which leaves the stored
	 * settings unchanged.
	 */
	public static void doSettingGet() {
		ProfileGetSettingsRequest req = new ProfileGetSettingsRequest(
				new IRequestHandler() {

					@Override
					public void onSucceeded(int reqId, int statusCode, Object result,
							AARequestWrapper wrapper) {

						if (result instanceof SettingData) {
							SettingData settingData = (SettingData) result;
							// Each boolean is stored as 1 for true and 0 for false; for example,
							// mIsHideName true writes 1 to the hide-name setting. Membership
							// support goes to Configs instead of shared preferences.
							SharedPreferencesFactory.setPrivacyFriendRequestConfig(CoreApp.getInst(), settingData.mIsfriendRequestSettingOn ? 1 : 0);
							SharedPreferencesFactory.setPrivacyFriendRequestFromPublicGroupConfig(CoreApp.getInst(), settingData.mIsfriendRequestFromPublicGroupSettingOn ? 1 : 0);
							SharedPreferencesFactory.setHideNameConfig(CoreApp.getInst(), settingData.mIsHideName ? 1 : 0);
							SharedPreferencesFactory.setHideFromRecommendationConfig(CoreApp.getInst(), settingData.mIsHideRecommend ? 1 : 0);
							SharedPreferencesFactory.setFindMeByPhoneNumberConfig(CoreApp.getInst(), settingData.mIsFindByPhoneNumber ? 1 : 0);
							SharedPreferencesFactory.setFindMeByPINConfig(CoreApp.getInst(), settingData.mIsFindByPIN ? 1 : 0);
							SharedPreferencesFactory.setHideLastSeenConfig(CoreApp.getInst(), settingData.mIsHideLastSeen ? 1 : 0);
							Configs.setSupportMemberShip(settingData.mIsSupportMembership ? 1 : 0);
						}
					}

					@Override
					public void onFailed(int reqId, int statusCode, int failtype,
							AARequestWrapper wrapper) {
					}
				});
		req.send();
	}
}
