/*
 * Wraps one stored quality record as a mark string, a numeric type and a JSON string. It converts
 * the record either to a database row or to the BaseQualityObject subclass chosen by the type. Two
 * records with the same mark and type can be merged by decoding both and folding the other one
 * into this one's JSON.
 */
package fentario.mchatcore.model;

import android.content.ContentValues;

import fentario.mchatcore.model.statistics.BaseQualityObject;
import fentario.mchatcore.model.statistics.HoteventQualityObject;
import fentario.mchatcore.model.statistics.HttpApiQualityObject;
import fentario.mchatcore.model.statistics.MsgQualityObject;
import fentario.mchatcore.model.statistics.RegSmsQualityObject;
import fentario.mchatcore.model.statistics.SocketConnectQualityObject;
import fentario.mchatcore.model.statistics.StickerDownLoadQualityObject;
import fentario.mchatcore.model.statistics.StoryImageLoadQualityObject;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class QualityDBObject {
	private String mMarkString;
	private String mJsonString;
	private int mType;
	
	/**
	 * The mark string is written to the "primary_id" column.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("primary_id", mMarkString);
		values.put("qulity_type", mType);
		values.put("qulity_string", mJsonString);
		return values;
	}
	
	/**
	 * mMarkString must not be null, because equals is called on it. Returns true only when both
	 * records share the mark and type and both JSON strings decode; updateFinishtoSend then folds
	 * the other record in, and mJsonString is rewritten. In every other case nothing changes.
	 */
	public boolean mergeQualityDBObject(QualityDBObject qualityDBObject) {
		if (qualityDBObject != null 
				&& mMarkString.equals(qualityDBObject.getMarkString()) 
				&& mType == qualityDBObject.getType()) {
			BaseQualityObject currentQuality = this.getQualityObjectFromQualityDBObject();
			BaseQualityObject newQuality = qualityDBObject.getQualityObjectFromQualityDBObject();
			if (currentQuality != null && newQuality != null) {
				currentQuality.updateFinishtoSend(newQuality);
				this.mJsonString = currentQuality.toJsonString();
				return true;
			}
		} 
		return false;
	}
	
	public BaseQualityObject getQualityObjectFromQualityDBObject() {
		BaseQualityObject result = null;
		// A null or empty string, invalid JSON, or a type outside 1 to 7 all give null.
		if (!Util.isNullOrEmpty(mJsonString)) {
			try {
				JSONObject json = new JSONObject(mJsonString);
				switch (mType) {
					case 1:
						result = new MsgQualityObject(json);
						break;
					case 2:
						result = new StoryImageLoadQualityObject(json);
						break;
					case 3:
						result = new HoteventQualityObject(json);
						break;
					case 4:
						result = new RegSmsQualityObject(json);
						break;
					case 5:
						result = new HttpApiQualityObject(json);
						break;
					case 6:
						result = new SocketConnectQualityObject(json);
						break;
					case 7:
						result = new StickerDownLoadQualityObject(json);
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public String getMarkString() {
		return mMarkString;
	}
	public void setMarkString(String mMarkString) {
		this.mMarkString = mMarkString;
	}
	private String getJsonString() {
		return mJsonString;
	}
	public void setJsonString(String mJsonString) {
		this.mJsonString = mJsonString;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}
	
	
}
