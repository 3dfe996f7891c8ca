/*
 * Holds one hot-events entry from the system configuration: show and new flags, a link, a
 * position, English and Arabic titles, a share-button flag and an icon link. doParseJSONObject
 * fills it from JSON, and getTLVShorts and parseTLVField turn the same fields into tag-value
 * entries and back, keyed by the TAG constants. getTitle chooses a title from the current
 * language, and copyFrom copies every field from another instance before handing it to the base
 * class.
 */
package fentario.mchatcore.model.systemconfig;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

import org.json.JSONObject;

public class ConfigHotEventsObject extends ConfigBaseObject {
    /**
     * These values are the one-byte keys that getTLVShorts writes and parseTLVField matches, so
     * each must stay unique in this class and fit in a byte. Renumbering one makes data encoded
     * with the old number land in the wrong field or be skipped.
     */
    private static final int TAG_CONFIG_HOT_EVENTS_OBJECT_SHOW = 1;
    private static final int TAG_CONFIG_HOT_EVENTS_OBJECT_NEW = 2;
    private static final int TAG_CONFIG_HOT_EVENTS_OBJECT_URL = 3;
    private static final int TAG_CONFIG_HOT_EVENTS_OBJECT_POSITION = 4;

    private static final int TAG_CONFIG_HOT_EVENTS_OBJECT_TITLE_EN = 5;
    private static final int TAG_CONFIG_HOT_EVENTS_OBJECT_TITLE_AR = 6;

    private static final int TAG_CONFIG_HOT_EVENTS_OBJECT_SHOW_SHARE = 7;
    private static final int TAG_CONFIG_HOT_EVENTS_OBJECT_ICON_URL = 8;

    private int mShow = 0;
    private int mNew = 0;
    private String mUrl = "";
    private int mPosition = 0;

    private String mTitle_en = "";
    private String mTitle_ar = "";

    private int mIsShowShareButton = 0;
    private String mIconUrl = "";


    public int getShow() {
        return mShow;
    }

    public int getNew() {
        return mNew;
    }

    public void setNew(int aiNew) {
        mNew = aiNew;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Picks the title from the current language code, compared ignoring case: "EN" or "us" gives
     * mTitle_en and "ar" gives mTitle_ar. Any other code, such as "fr", or a null code gives the
     * translated generic text. An empty title for a matching language is still returned as it is.
     */
    public String getTitle() {
        String lgCode = Configs.GetLanguage().getLanguage();
        if(lgCode != null && (lgCode.equalsIgnoreCase("en") || lgCode.equalsIgnoreCase("us"))) {
            return mTitle_en;
        } else if(lgCode != null && (lgCode.equalsIgnoreCase("ar"))) {
            return mTitle_ar;
        }
        return TSLProxy.trans("Hot Events");
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public ConfigHotEventsObject() {
        super(TSystemConfigSettingType.EHotEvent);
    }

    @Override
    protected void doParseJSONObject(JSONObject jObjectParam)
    {
        // optInt and optString without a fallback give 0 and "" when a key is missing, so a parse
        // resets those fields rather than keeping earlier values.
        mShow = jObjectParam.optInt("show");
        mNew = jObjectParam.optInt("new");
        mUrl = jObjectParam.optString("url");
        mPosition = jObjectParam.optInt("position", 0);
        mTitle_en = jObjectParam.optString("title_en");
        mTitle_ar = jObjectParam.optString("title_ar");
        // Unlike the other fields, the icon link keeps its current value when "iconUrl" is absent,
        // because the current value is passed as the fallback.
        mIconUrl = jObjectParam.optString("iconUrl", mIconUrl);
        mIsShowShareButton = jObjectParam.optInt("isShowShareButton", 0);
    }

    @Override
    protected void getTLVShorts(ArrayList<ITLVEntry> aEntrys) {
        aEntrys.add(new ITLVEntry(){
            public byte[] GetValue() { return Util.toBytes(mShow); }
            public byte GetTag() { return TAG_CONFIG_HOT_EVENTS_OBJECT_SHOW; }
        });
        aEntrys.add(new ITLVEntry(){
            public byte[] GetValue() { return Util.toBytes(mNew); }
            public byte GetTag() { return TAG_CONFIG_HOT_EVENTS_OBJECT_NEW; }
        });
        aEntrys.add(new ITLVEntry(){
            public byte[] GetValue() { return Util.toBytes(mUrl); }
            public byte GetTag() { return TAG_CONFIG_HOT_EVENTS_OBJECT_URL; }
        });

        aEntrys.add(new ITLVEntry(){
            public byte[] GetValue() { return Util.toBytes(mPosition); }
            public byte GetTag() { return TAG_CONFIG_HOT_EVENTS_OBJECT_POSITION; }
        });
        aEntrys.add(new ITLVEntry(){
            public byte[] GetValue() { return Util.toBytes(mTitle_en); }
            public byte GetTag() { return TAG_CONFIG_HOT_EVENTS_OBJECT_TITLE_EN; }
        });
        aEntrys.add(new ITLVEntry(){
            public byte[] GetValue() { return Util.toBytes(mTitle_ar); }
            public byte GetTag() { return TAG_CONFIG_HOT_EVENTS_OBJECT_TITLE_AR; }
        });
        aEntrys.add(new ITLVEntry(){
            public byte[] GetValue() { return Util.toBytes(mIsShowShareButton); }
            public byte GetTag() { return TAG_CONFIG_HOT_EVENTS_OBJECT_SHOW_SHARE; }
        });
        aEntrys.add(new ITLVEntry(){
            public byte[] GetValue() { return Util.toBytes(mIconUrl); }
            public byte GetTag() { return TAG_CONFIG_HOT_EVENTS_OBJECT_ICON_URL; }
        });
    }

    @Override
    public void parseTLVField(byte tag, byte[] aValue) {
        switch (tag) {
			case TAG_CONFIG_HOT_EVENTS_OBJECT_SHOW:
				mShow = Util.toInt(aValue);
				break;
            case TAG_CONFIG_HOT_EVENTS_OBJECT_NEW:
                mNew = Util.toInt(aValue);
                break;
            case TAG_CONFIG_HOT_EVENTS_OBJECT_URL:
                mUrl = Util.FromUTF8(aValue);
                break;
            case TAG_CONFIG_HOT_EVENTS_OBJECT_POSITION:
                mPosition = Util.toInt(aValue);
                break;
            case TAG_CONFIG_HOT_EVENTS_OBJECT_TITLE_EN:
                mTitle_en = Util.FromUTF8(aValue);
                break;
            case TAG_CONFIG_HOT_EVENTS_OBJECT_TITLE_AR:
                mTitle_ar = Util.FromUTF8(aValue);
                break;
            case TAG_CONFIG_HOT_EVENTS_OBJECT_ICON_URL:
                mIconUrl = Util.FromUTF8(aValue);
                break;
            case TAG_CONFIG_HOT_EVENTS_OBJECT_SHOW_SHARE:
                mIsShowShareButton = Util.toInt(aValue);
				break;
			default:
				break;
		}				
	}

    public void copyFrom(ConfigHotEventsObject aCopyFrom)
    {
        mShow = aCopyFrom.mShow;
        mNew = aCopyFrom.mNew;
        mUrl = aCopyFrom.mUrl;
        mPosition = aCopyFrom.mPosition;
        mTitle_en = aCopyFrom.mTitle_en;
        mTitle_ar = aCopyFrom.mTitle_ar;
        mIconUrl = aCopyFrom.mIconUrl;
        mIsShowShareButton = aCopyFrom.mIsShowShareButton;

        super.copyFromParament(aCopyFrom);
    }

    /**
     * Returns the share-button flag as an int, read from JSON key "isShowShareButton" or from tag
     * 7.
     */
    public int getShowShareButton() {
        return mIsShowShareButton;
    }

    private void setShowShareButton(int showShareButton) {
        mIsShowShareButton = showShareButton;
    }
}
