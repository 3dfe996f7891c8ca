/*
 * Saves the user's privacy settings to the server. getPostData maps the fields of the given
 * SettingData to numeric flags in a cached JSON body, and genURL signs that body text. parseData
 * returns a new non-null object without reading the reply.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.SettingData;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class ProfileSettingsRequest extends AARequestWrapper {
	private static final String URL = "profile/settings?";

	private SettingData mSettingData;

	public ProfileSettingsRequest(IRequestHandler req, SettingData data) {
		super(req, REQ_TYPE_SETTINGS_SET);
		mSettingData = data;
	}

	@Override
	public byte getType() {
		return TYPE_POST_STRING;
	}

	@Override
	protected String genURL(String host) {
		StringBuilder sb = new StringBuilder(URL);
		sb.append("sig=");
		sb.append(HttpService.sig(getPostData()));

		return sb.toString();
	}

	private String mPostData;

	@Override
	public String getPostData() {
		// mSettingData must be non-null; the body is built once and then reused.
		if (Util.isNullOrEmpty(mPostData)) {
			JSONStringer js = new JSONStringer();
			try {
				js.object();
				js.key("userId").value(Configs.GetUserId());
				js.key("hideName").value(
						mSettingData.mIsHideName ? 1L : 0L);
				js.key("hideRecommend").value(
						mSettingData.mIsHideRecommend ? 1L : 0L);
				// Three flags are inverted relative to their fields. mIsFindByPIN true sends
				// hidePin 0, and mIsFindByPhoneNumber false sends hidePhoneNumber 1.
				// mIsfriendRequestFromPublicGroupSettingOn true sends friendRequestInPublicGroup
				// 0.
				js.key("hidePin").value(
						mSettingData.mIsFindByPIN ? 0L : 1L);
				js.key("hidePhoneNumber").value(
						mSettingData.mIsFindByPhoneNumber ? 0L : 1L);
				js.key("hideLastSeen").value(
						mSettingData.mIsHideLastSeen ? 1L : 0L);
				js.key("friendRequestSetting").value(
						mSettingData.mIsfriendRequestSettingOn ? 1L : 0L);
				js.key("friendRequestInPublicGroup").value(
						!mSettingData.mIsfriendRequestFromPublicGroupSettingOn ? 1L : 0L);
				js.endObject();

				mPostData = js.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return mPostData;
	}

	@Override
	public Object parseData(byte[] data) {
		return new Object();
	}
}
