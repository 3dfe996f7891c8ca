/*
 * Asks the server for several users' profiles in one signed POST. getPostData builds and caches a
 * JSON body with the caller's user id, the requested ids and a timestamp list. genURL signs that
 * same body text. parseData turns each entry of the reply's "profiles" array into a
 * MonetPeerBuild.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ProfileGetProfilesRequest extends AARequestWrapper {
	private static final String URL = "profile/getProfiles?";
	private List<String> mTsList = null;
	private List<Integer> mIds = null;

	public ProfileGetProfilesRequest(List<Integer> ids, List<String> ts,
			IRequestHandler req) {
		super(req, REQ_TYPE_GET_PROFILES);
		mTsList = ts;
		mIds = ids;
	}

	@Override
	public byte getType() {
		return TYPE_POST_STRING;
	}

	@Override
	protected String genURL(String host) {
		StringBuilder sb = new StringBuilder(URL);
		sb.append("sig=");
		// Here the signature covers the post body rather than host and path, so the signed text
		// must be the body that is sent. The cache in getPostData keeps repeated calls identical.
		sb.append(HttpService.sig(getPostData()));

		return sb.toString();
	}

	private String mPostData = null;

	@Override
	public String getPostData() {
		// The body is built once and reused; if building throws a JSONException, mPostData stays
		// null and the next call tries again. Both lists must be non-null, and their lengths are
		// not compared.
		if (Util.isNullOrEmpty(mPostData)) {
			JSONStringer js = new JSONStringer();
			try {
				js.object();
				js.key("userId").value(Configs.GetUserId());

				// For example, ids [5, 7] and timestamps ["a", "b"] produce
				// {"userId":…,"requestIds":[5,7],"timestamps":["a","b"]}.
				JSONStringer jsIds = js.key("requestIds").array();
				for (Integer id : mIds) {
					jsIds.value(id);
				}
				jsIds.endArray();

				JSONStringer jstss = js.key("timestamps").array();
				for (String ts : mTsList) {
					jstss.value(ts);
				}
				jstss.endArray();
				js.endObject();

				mPostData = js.toString();
			} catch (JSONException e) {
				MoLog.e("GetProfiles", e.toString());
			}
		}

		return mPostData;
	}

	@Override
	public Object parseData(byte[] data) {
		// Never returns null. The list is empty for missing data, for a missing or empty
		// "profiles" array, or for a failure before the first entry. An exception midway keeps the
		// profiles already added.
		List<MonetPeerBuild> mpbuilds = new ArrayList<MonetPeerBuild>();
		if (data != null && data.length > 0) {
			try {
				JSONObject rspJSON = new JSONObject(Util.FromUTF8(data));
				if (Configs.IsDebug()) {
					MoLog.i("GetProfiles", rspJSON.toString());
				}
				JSONArray profiles = rspJSON.optJSONArray("profiles");

				if (profiles != null && profiles.length() > 0) {
					for (int i = 0; i < profiles.length(); i++) {
						JSONObject profileInfo = profiles.getJSONObject(i);
						
						MonetPeerBuild mpbuild = MonetPeerBuild.doParseJsonObject(profileInfo);
						mpbuilds.add(mpbuild);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mpbuilds;
	}
}
