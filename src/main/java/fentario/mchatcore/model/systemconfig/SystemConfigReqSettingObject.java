/*
 * Describes one setting to request from the server: its type, the version the client holds and a
 * force flag. toJSONObject turns these into a JSON entry.
 */
package fentario.mchatcore.model.systemconfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemConfigReqSettingObject
{
	private TSystemConfigSettingType mSystemConfigSettingType = TSystemConfigSettingType.EUnknown;
	private int mVersion = 0;
	private int mIsForce = 0;

	public SystemConfigReqSettingObject(TSystemConfigSettingType settingType, int version, int isForce)
	{
		this.mSystemConfigSettingType = settingType;
		this.mVersion = version;
		this.mIsForce = isForce;
    }

	public TSystemConfigSettingType getSystemConfigSettingType()
	{
		return mSystemConfigSettingType;
	}
	public int getVersion() {
		return mVersion;
	}

	public int getIsForce() {
		return mIsForce;
	}

	public JSONObject toJSONObject()
	{
		JSONObject jObj = new JSONObject();
		try {
			// settingId uses the enum's toString, which gives the type string; for example,
			// EStickerShop becomes "stickershop", not the constant name.
			jObj.put ("settingId", getSystemConfigSettingType().toString());
			jObj.put("isForce", getIsForce());
			jObj.put("version", getVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
}
