/*
 * Holds the membership setting: a link, a second link kept under the name urlComparation, and an
 * int new flag. These are loaded from JSON or from tag-value entries and written out under tags 1
 * to 3. setNew lets callers change the flag after loading, and copyFrom mirrors another instance.
 */
package fentario.mchatcore.model.systemconfig;

import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

import org.json.JSONObject;

public class ConfigMemberShipObject extends ConfigBaseObject {
    /**
     * Each tag must be unique here and match between getTLVShorts and parseTLVField.
     */
    private static final int TAG_CONFIG_MEMBERSHIP_OBJECT_URL = 1;
    private static final int TAG_CONFIG_MEMBERSHIP_OBJECT_URL_COMPARATION = 2;
    private static final int TAG_CONFIG_MEMBERSHIP_OBJECT_NEW = 3;

    private String mUrl = "";
    private String mUrlComparation = "";
    private int mNew = 0;

    public ConfigMemberShipObject() {
        super(TSystemConfigSettingType.EMembership);
    }

    @Override
    public void parseTLVField(byte tag, byte[] aValue) {
        switch (tag) {
            case TAG_CONFIG_MEMBERSHIP_OBJECT_URL:
                mUrl = Util.FromUTF8(aValue);
                break;
            case TAG_CONFIG_MEMBERSHIP_OBJECT_URL_COMPARATION:
                mUrlComparation = Util.FromUTF8(aValue);
                break;
            case TAG_CONFIG_MEMBERSHIP_OBJECT_NEW:
                mNew = Util.toInt(aValue);
                break;
        }
    }

    @Override
    protected void doParseJSONObject(JSONObject jObjectParam) {
        // Missing link keys become "" and a missing or non-numeric "new" becomes 0, so each parse
        // overwrites all three fields.
        mUrl = jObjectParam.optString("url");
        mUrlComparation = jObjectParam.optString("urlComparation");
        mNew = jObjectParam.optInt("new", 0);
    }

    @Override
    protected void getTLVShorts(ArrayList<ITLVEntry> aEntrys) {
        aEntrys.add(new ITLVEntry() {
            public byte[] GetValue() {
                return Util.toBytes(mUrl);
            }

            public byte GetTag() {
                return TAG_CONFIG_MEMBERSHIP_OBJECT_URL;
            }
        });
        aEntrys.add(new ITLVEntry() {
            public byte[] GetValue() {
                return Util.toBytes(mUrlComparation);
            }

            public byte GetTag() {
                return TAG_CONFIG_MEMBERSHIP_OBJECT_URL_COMPARATION;
            }
        });
        aEntrys.add(new ITLVEntry() {
            public byte[] GetValue() {
                return Util.toBytes(mNew);
            }

            public byte GetTag() {
                return TAG_CONFIG_MEMBERSHIP_OBJECT_NEW;
            }
        });
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUrlComparation() {
        return mUrlComparation;
    }

    public int getNew() {
        return mNew;
    }

    public void setNew(int aiNew) {
        mNew = aiNew;
    }

    public void copyFrom(ConfigMemberShipObject share) {
        mUrl = share.mUrl;
        mUrlComparation = share.mUrlComparation;
        // getNew returns mNew unchanged, so this copies the same value as reading the field
        // directly.
        mNew = share.getNew();

        super.copyFromParament(share);
    }
}
