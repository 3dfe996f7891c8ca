/*
 * Holds four values of the ECheckVersionObject setting: a status code, a latest version string, a
 * URL and a description. doParseJSONObject fills them from the "status", "latestVersion", "url"
 * and "description" JSON keys, getTLVShorts writes all four under tags 1 to 4 in that order, and
 * parseTLVField restores each from its tag, so a stored row round-trips to the same field values.
 */
package fentario.mchatcore.model.systemconfig;

import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

import org.json.JSONObject;

public class ConfigCheckVersionObject extends ConfigBaseObject {

    /**
     * Tag numbers pair each field between getTLVShorts and parseTLVField; changing one orphans
     * that field in rows already written.
     */
    private static final int TAG_CONFIG_CHECK_VERSION_OBJECT_STATUS = 1;
    private static final int TAG_CONFIG_CHECK_VERSION_OBJECT_LATEST_VERSION = 2;
    private static final int TAG_CONFIG_CHECK_VERSION_OBJECT_URL = 3;
    private static final int TAG_CONFIG_CHECK_VERSION_OBJECT_DESCRIPTION = 4;


    /**
     * Defaults apply until JSON or TLV parsing assigns a value; a TLV blob missing a tag leaves
     * that field at its default.
     */
    private int mStatus = 0;
    private String mLatestVersion = "";
    private String mUrl = "";
    private String mDescription = "";


    public ConfigCheckVersionObject() {
        super(TSystemConfigSettingType.ECheckVersionObject);
    }

    public int getStatus() {
        return mStatus;
    }

    public String getLatestVersion() {
        return mLatestVersion;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    protected void doParseJSONObject(JSONObject jsonObject) {
        // optInt falls back to 0 and optString to an empty string when a key is missing, so absent
        // keys reset fields to the defaults rather than leaving earlier values.
        this.mStatus = jsonObject.optInt("status");
        this.mLatestVersion = jsonObject.optString("latestVersion");
        this.mUrl = jsonObject.optString("url");
        this.mDescription = jsonObject.optString("description");
    }

    @Override
    protected void getTLVShorts(ArrayList<ITLVEntry> result) {
        // Values are read when each entry's GetValue is called, so the blob reflects the fields at
        // write time.
        result.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mStatus);
            }

            @Override
            public byte GetTag() {
                return TAG_CONFIG_CHECK_VERSION_OBJECT_STATUS;
            }
        });
        result.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mLatestVersion);
            }

            @Override
            public byte GetTag() {
                return TAG_CONFIG_CHECK_VERSION_OBJECT_LATEST_VERSION;
            }
        });
        result.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mUrl);
            }

            @Override
            public byte GetTag() {
                return TAG_CONFIG_CHECK_VERSION_OBJECT_URL;
            }
        });
        result.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mDescription);
            }

            @Override
            public byte GetTag() {
                return TAG_CONFIG_CHECK_VERSION_OBJECT_DESCRIPTION;
            }
        });
    }

    @Override
    public void parseTLVField(byte tlv, byte[] value) {
        // Tags other than 1 to 4 are ignored.
        switch (tlv) {
            case TAG_CONFIG_CHECK_VERSION_OBJECT_STATUS:
                mStatus = Util.toInt(value);
                break;
            case TAG_CONFIG_CHECK_VERSION_OBJECT_LATEST_VERSION:
                mLatestVersion = Util.FromUTF8(value);
                break;
            case TAG_CONFIG_CHECK_VERSION_OBJECT_URL:
                mUrl = Util.FromUTF8(value);
                break;
            case TAG_CONFIG_CHECK_VERSION_OBJECT_DESCRIPTION:
                mDescription = Util.FromUTF8(value);
                break;
        }

    }

    /**
     * Copies the four fields, then the base type and version; mIsForce is not copied.
     */
    public void copyFrom(ConfigCheckVersionObject configCheckVersionObject) {
        this.mStatus = configCheckVersionObject.mStatus;
        this.mLatestVersion = configCheckVersionObject.mLatestVersion;
        this.mUrl = configCheckVersionObject.mUrl;
        this.mDescription = configCheckVersionObject.mDescription;

        super.copyFromParament(configCheckVersionObject);
    }
}
