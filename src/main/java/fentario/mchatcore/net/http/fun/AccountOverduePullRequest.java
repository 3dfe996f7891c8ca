/*
 * Sends a signed POST with the user id and a caller-given URL, then turns the JSON reply into a
 * PullResult that holds a final-result flag and a hint string. Any reply that is not valid JSON,
 * or that lacks either field, produces null instead of a result.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AccountOverduePullRequest extends AARequestWrapper {
	private static final String URL = "account/OverduePull?";
	private String mPostData = null;
	private String fPullUrl;

	public AccountOverduePullRequest(IRequestHandler handler, String url) {
		super(handler, 76);
		fPullUrl = url;
	}

	@Override
	protected String genURL(String api) {
		// getPostData builds and caches the body here, so the signature matches the body that is
		// later sent.
		return URL + "sig=" + HttpService.sig(getPostData());
	}

	@Override
	public String getPostData() {
		if (Util.isNullOrEmpty(mPostData)) {

			try {
				mPostData = new JSONStringer().object().key("userId")
						.value(Configs.GetUserId()).key("url").value(fPullUrl)
						.endObject().toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mPostData;
	}

	@Override
	public Object parseData(byte[] data) {
		try {
			JSONObject jo = new JSONObject(Util.FromUTF8(data));
			PullResult result = new PullResult(jo);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException from parsing or from the PullResult constructor.
		return null;
	}

	@Override
	public byte getType() {
		return 1;
	}

	public class PullResult {
		private boolean fIsFinalResult = false;
		private String fHint;

		PullResult(JSONObject jo) throws JSONException {
			// Any nonzero value counts as final: 0 gives false, and 1 or 2 give true. A missing
			// IsFinalResult or Hint throws JSONException, which parseData turns into null.
			int i = jo.getInt("IsFinalResult");
			fIsFinalResult = (i == 0 ? false : true);
			fHint = jo.getString("Hint");
		}

		public boolean IsFinalResult() {
			return fIsFinalResult;
		}

		public String GetHint() {
			return fHint;
		}
	}
}
