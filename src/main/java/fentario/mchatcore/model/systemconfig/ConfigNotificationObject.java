/*
 * Holds one notification entry: a page name, a display name, an icon link and an int show flag. It
 * is loaded from JSON or from tag-value entries and written out under tags 1 to 4, and setShow
 * lets callers change the flag afterwards. copyFrom copies the four fields and then the base-class
 * part.
 */
package fentario.mchatcore.model.systemconfig;

import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;

import org.json.JSONObject;

/**
 * The class names ITLVParser directly, and parseTLVField below is the method that reads each tag.
 */
public class ConfigNotificationObject extends ConfigBaseObject implements ITLVParser {
	/**
	 * These tag numbers are shared by getTLVShorts and parseTLVField, so each must stay unique and
	 * fit in a byte.
	 */
	private static final int TAG_CONFIG_NOTIFICATION_OBJECT_ACTION_PAGE_NAME = 1;
	private static final int TAG_CONFIG_NOTIFICATION_OBJECT_NAME = 2;
	private static final int TAG_CONFIG_NOTIFICATION_OBJECT_ICON_URL = 3;
	private static final int TAG_CONFIG_NOTIFICATION_OBJECT_SHOW = 4;
	
	private String mActionPageName = "";
	private String mName = "";
	private String mIconUrl = "";
	private int mShow = 0;

	public String getActionPageName() {
		return mActionPageName;
	}

	public String getName() {
		return mName;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public int getShow() {
		return mShow;
	}

	public void setShow(int aiShow) {
		mShow = aiShow;
	}

	public ConfigNotificationObject() {
		super(TSystemConfigSettingType.ENotification);
	}

	@Override
	protected void doParseJSONObject(JSONObject jObjectParam) {
		// Absent keys give "" for the texts and 0 for show, so every parse sets all four fields.
		mActionPageName = jObjectParam.optString("actionPageName");
        mName = jObjectParam.optString("name");
        mIconUrl = jObjectParam.optString("iconUrl");
        mShow = jObjectParam.optInt("show");
	}

	@Override
	protected void getTLVShorts(ArrayList<ITLVEntry> aEntrys) {
		aEntrys.add(new ITLVEntry() {
			public byte[] GetValue() {
				return Util.toBytes(mActionPageName);
			}
			public byte GetTag() {
				return TAG_CONFIG_NOTIFICATION_OBJECT_ACTION_PAGE_NAME;
			}
		});
		aEntrys.add(new ITLVEntry() {
			public byte[] GetValue() {
				return Util.toBytes(mName);
			}
			public byte GetTag() {
				return TAG_CONFIG_NOTIFICATION_OBJECT_NAME;
			}
		});
		aEntrys.add(new ITLVEntry() {
			public byte[] GetValue() {
				return Util.toBytes(mIconUrl);
			}
			public byte GetTag() {
				return TAG_CONFIG_NOTIFICATION_OBJECT_ICON_URL;
			}
		});
		aEntrys.add(new ITLVEntry() {
			public byte[] GetValue() {
				return Util.toBytes(mShow);
			}
			public byte GetTag() {
				return TAG_CONFIG_NOTIFICATION_OBJECT_SHOW;
			}
		});
	}	

	@Override
	public void parseTLVField(byte tag, byte[] aValue) {
		// Tags other than 1 to 4 match no case and are ignored.
		switch (tag) {
			case TAG_CONFIG_NOTIFICATION_OBJECT_ACTION_PAGE_NAME:
				mActionPageName = Util.FromUTF8(aValue);
				break;
			case TAG_CONFIG_NOTIFICATION_OBJECT_NAME:
				mName = Util.FromUTF8(aValue);
				break;
			case TAG_CONFIG_NOTIFICATION_OBJECT_ICON_URL:
				mIconUrl = Util.FromUTF8(aValue);
				break;
			case TAG_CONFIG_NOTIFICATION_OBJECT_SHOW:
				mShow = Util.toInt(aValue);
				break;
		}				
	}

	public void copyFrom(ConfigNotificationObject aCopyFrom)
	{
		// Copies the four fields straight from the source, then lets copyFromParament handle the
		// base-class part.
		mActionPageName = aCopyFrom.mActionPageName;
		mName = aCopyFrom.mName;
		mIconUrl = aCopyFrom.mIconUrl;
		mShow = aCopyFrom.mShow;
		
		super.copyFromParament(aCopyFrom);
	}
}
