/*
 * Sends the user's edited profile fields to the server. getPostData serializes the MonetPeerBuild
 * given to the constructor into a cached JSON body, and genURL signs that body text. parseData
 * reports success as Boolean.TRUE without reading the reply.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class ProfileSetProfileRequest extends AARequestWrapper {
	private static final String URL = "profile/setProfile?";
	private static final String TAG = "EditProfileRequest";

	public ProfileSetProfileRequest(IRequestHandler req,  MonetPeerBuild mpb) {
		super(req, REQ_TYPE_SET_PROFILE);
		mMonetPeerBuild = mpb;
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

	private String mPostData = null;
	public MonetPeerBuild mMonetPeerBuild = null;
	
	
	@Override
	public String getPostData() {
		// With a null MonetPeerBuild the body is just an empty JSON object. Otherwise the user id
		// comes from the peer itself, not from Configs.
		if (Util.isNullOrEmpty(mPostData)) {
			JSONStringer js = new JSONStringer();
			try {
				JSONStringer jsObj = js.object();
				if(mMonetPeerBuild != null){
					jsObj.key("userId").value(mMonetPeerBuild.getMonetPeer2().getMonetId());
					// Null or empty names and taglines are sent as "", so these keys are present
					// whenever a peer is given.
					jsObj.key("name").value(!Util.isNullOrEmpty(mMonetPeerBuild.getMonetPeer2().getName())?mMonetPeerBuild.getMonetPeer2().getName():"");
					jsObj.key("gender").value(mMonetPeerBuild.getMonetPeer2().getGender().getIntValue());
					// The stored birthday is divided by 1000 with integer division and sent as a
					// decimal string; for example, 946684800999 becomes "946684800".
					jsObj.key("birthday").value(Long.toString(mMonetPeerBuild.getMonetPeer2().getBirthday()/1000L));
					jsObj.key("tagline").value(!Util.isNullOrEmpty(mMonetPeerBuild.getMonetPeer2().getTagLine())?mMonetPeerBuild.getMonetPeer2().getTagLine():""); 
					// Non-empty interests are parsed into a JSON array, and empty ones send []. If
					// parsing throws, the exception is printed and mPostData is still assigned
					// from the stringer afterward.
					jsObj.key("interests").value(!Util.isNullOrEmpty(mMonetPeerBuild.getMonetPeer2().getInterests())?new JSONArray(mMonetPeerBuild.getMonetPeer2().getInterests()):new JSONArray());
					jsObj.key("occupation").value(mMonetPeerBuild.getMonetPeer2().getOccupation());
				}
				jsObj.endObject();

				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			mPostData = js.toString();
		}
		if (Configs.IsDebug()) {
			MoLog.i(TAG, "_postData = " + mPostData);
		}

		return mPostData;
	}

	/**
	 * Returns Boolean.TRUE for any reply, including null or empty data.
	 */
	@Override
	public Object parseData(byte[] data) {
		return Boolean.TRUE;
	}
	
}
