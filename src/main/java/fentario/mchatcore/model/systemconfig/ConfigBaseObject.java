/*
 * Base for typed system-config settings, holding the setting type, a version and a force flag, and
 * acting as the factory and storage bridge for the concrete subclasses. JSON goes through
 * parseJSONObject, which picks a subclass by setting type, sets the version and lets the subclass
 * read its own fields through doParseJSONObject. toContentValues turns an object into a row with
 * setting_type, version and a _blob built from the subclass's getTLVShorts entries, and
 * cursor2ConfigBaseObject reverses this by creating the subclass for the stored type and feeding
 * the blob to it as an ITLVParser. Only type and version get their own columns; mIsForce is not
 * stored at all.
 */
package fentario.mchatcore.model.systemconfig;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

import org.json.JSONObject;

public abstract class ConfigBaseObject implements ITLVParser {

    private TSystemConfigSettingType mSystemConfigSettingType = TSystemConfigSettingType.EUnknown;
    private int mVersion = 0;
    /**
     * Set only through setIsForce; it is neither written by toContentValues nor restored by
     * cursor2ConfigBaseObject.
     */
    private int mIsForce = 0;

    protected ConfigBaseObject(TSystemConfigSettingType type) {
        mSystemConfigSettingType = type;
    }

    public TSystemConfigSettingType getSystemConfigSettingType() {
        return mSystemConfigSettingType;
    }

    public int getIsForce() {
        return mIsForce;
    }

    public void setIsForce(int isForce) {
        mIsForce = isForce;
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * The request carries the caller's isForceLeast rather than mIsForce, together with this
     * object's type and version.
     */
    public SystemConfigReqSettingObject toReqSettingObject(int isForceLeast) {
        return new SystemConfigReqSettingObject(mSystemConfigSettingType, mVersion, isForceLeast);
    }

    public static ConfigBaseObject parseJSONObject(JSONObject jsonObject) {

        // Without a settingId the type cannot be determined, so the result is null.
        if (!jsonObject.has("settingId")) {
            return null;
        } else {
            final String settingIdStr = jsonObject.optString("settingId");
            final TSystemConfigSettingType tSystemConfigSettingType = TSystemConfigSettingType.parseStr(settingIdStr);
            return parseJSONObject(tSystemConfigSettingType, jsonObject);
        }
    }

    public static ConfigBaseObject parseJSONObject(TSystemConfigSettingType type, JSONObject jsonObject) {

        // optInt yields 0 when "version" is missing or not numeric.
        final int version = jsonObject.optInt("version");
        // Each case builds the subclass, sets mVersion through a cast to ConfigBaseObject because
        // the private field is not reachable through a subclass-typed reference, then lets the
        // subclass parse the rest; the version is set before doParseJSONObject runs.
        switch (type) {
            case EAbuseObject:
                ConfigAbuseObject configAbuseObject = new ConfigAbuseObject();
                ((ConfigBaseObject) configAbuseObject).mVersion = version;
                configAbuseObject.doParseJSONObject(jsonObject);
                return configAbuseObject;
            case ECheckVersionObject:
                ConfigCheckVersionObject configCheckVersionObject = new ConfigCheckVersionObject();
                ((ConfigBaseObject) configCheckVersionObject).mVersion = version;
                configCheckVersionObject.doParseJSONObject(jsonObject);
                return configCheckVersionObject;
            case EGeneral:
                ConfigGeneralObject configGeneralObject = new ConfigGeneralObject();
                ((ConfigBaseObject) configGeneralObject).mVersion = version;
                configGeneralObject.doParseJSONObject(jsonObject);
                return configGeneralObject;
            case EHotEvent:
                ConfigHotEventsObject configHotEventsObject = new ConfigHotEventsObject();
                ((ConfigBaseObject) configHotEventsObject).mVersion = version;
                configHotEventsObject.doParseJSONObject(jsonObject);
                return configHotEventsObject;
            case EInvitationObject:
                ConfigInvitationObject configInvitationObject = new ConfigInvitationObject();
                ((ConfigBaseObject) configInvitationObject).mVersion = version;
                configInvitationObject.doParseJSONObject(jsonObject);
                return configInvitationObject;
            case EMembership:
                ConfigMemberShipObject configMemberShipObject = new ConfigMemberShipObject();
                ((ConfigBaseObject) configMemberShipObject).mVersion = version;
                configMemberShipObject.doParseJSONObject(jsonObject);
                return configMemberShipObject;
            case ENearbyObject:
                ConfigNearbyObject configNearbyObject = new ConfigNearbyObject();
                ((ConfigBaseObject) configNearbyObject).mVersion = version;
                configNearbyObject.doParseJSONObject(jsonObject);
                return configNearbyObject;
            case ENotification:
                ConfigNotificationObject configNotificationObject = new ConfigNotificationObject();
                ((ConfigBaseObject) configNotificationObject).mVersion = version;
                configNotificationObject.doParseJSONObject(jsonObject);
                return configNotificationObject;
            case EPublicGroupObject:
                ConfigPublicGroupObject configPublicGroupObject = new ConfigPublicGroupObject();
                ((ConfigBaseObject) configPublicGroupObject).mVersion = version;
                configPublicGroupObject.doParseJSONObject(jsonObject);
                return configPublicGroupObject;
            case ERandomChatObject:
                ConfigRandomChatObject configRandomChatObject = new ConfigRandomChatObject();
                ((ConfigBaseObject) configRandomChatObject).mVersion = version;
                configRandomChatObject.doParseJSONObject(jsonObject);
                return configRandomChatObject;
            case EStickerShop:
                ConfigStickerShopObject configStickerShopObject = new ConfigStickerShopObject();
                ((ConfigBaseObject) configStickerShopObject).mVersion = version;
                configStickerShopObject.doParseJSONObject(jsonObject);
                return configStickerShopObject;
            case ETempPublicGroupObject:
                ConfigTempPublicGroupObject configTempPublicGroupObject = new ConfigTempPublicGroupObject();
                ((ConfigBaseObject) configTempPublicGroupObject).mVersion = version;
                configTempPublicGroupObject.doParseJSONObject(jsonObject);
                return configTempPublicGroupObject;
            // Types without a case here, including EUnknown, give null.
            default:
                return null;
        }

    }

    /**
     * Subclasses read their own fields from the setting JSON; the version has already been
     * assigned by the factory in this class.
     */
    protected abstract void doParseJSONObject(JSONObject jsonObject);


    /**
     * Builds a row with three columns; the blob is the subclass's TLV entries written as one
     * group.
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("setting_type", mSystemConfigSettingType.getIntValue());
        values.put("version", mVersion);

        byte[] dataBuff = null;
        final ArrayList<ITLVEntry> result = new ArrayList<>();
        getTLVShorts(result);
        final BytesWriter writer = new BytesWriter();
        try {
            // If writing fails the exception is printed and dataBuff stays null, so the row is
            // still returned with a null _blob.
            Util.WriteTLVShortGroup(writer, result);
            dataBuff = writer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // finish runs on both success and failure, after toByteArray has already taken the
            // bytes.
            writer.finish();
        }
        values.put("_blob", dataBuff);

        return values;
    }

    /**
     * Subclasses append one entry per persisted field; the tags must match what their
     * parseTLVField accepts or that field is lost on reload.
     */
    protected abstract void getTLVShorts(ArrayList<ITLVEntry> result);

    /**
     * Reads the row at the cursor's current position, so the cursor must already be positioned on
     * a row.
     */
    public static ConfigBaseObject cursor2ConfigBaseObject(Cursor cursor) {

        ConfigBaseObject configBaseObject = null;
        final int configSettingType = cursor.getInt(cursor.getColumnIndex("setting_type"));
        final TSystemConfigSettingType tSystemConfigSettingType = TSystemConfigSettingType.parseInt(configSettingType);
        final int version = cursor.getInt(cursor.getColumnIndex("version"));

        // Only the stored type chooses the subclass; a type with no case returns null before the
        // blob is read.
        switch (tSystemConfigSettingType) {
            case EAbuseObject:
                configBaseObject = new ConfigAbuseObject();
                break;
            case ECheckVersionObject:
                configBaseObject = new ConfigCheckVersionObject();
                break;
            case EGeneral:
                configBaseObject = new ConfigGeneralObject();
                break;
            case EHotEvent:
                configBaseObject = new ConfigHotEventsObject();
                break;
            case EInvitationObject:
                configBaseObject = new ConfigInvitationObject();
                break;
            case EMembership:
                configBaseObject = new ConfigMemberShipObject();
                break;
            case ENearbyObject:
                configBaseObject = new ConfigNearbyObject();
                break;
            case ENotification:
                configBaseObject = new ConfigNotificationObject();
                break;
            case EPublicGroupObject:
                configBaseObject = new ConfigPublicGroupObject();
                break;
            case ERandomChatObject:
                configBaseObject = new ConfigRandomChatObject();
                break;
            case ETempPublicGroupObject:
                configBaseObject = new ConfigTempPublicGroupObject();
                break;
            case EStickerShop:
                configBaseObject = new ConfigStickerShopObject();
                break;
            default:
                return null;
        }

        if (configBaseObject == null) return null;

        // The version comes from its own column, not from the blob.
        configBaseObject.mVersion = version;
        final byte[] blob = cursor.getBlob(cursor.getColumnIndex("_blob"));
        // A null or empty blob leaves the new object with its field defaults.
        if (blob != null && blob.length > 0) {
            final BytesReader reader = new BytesReader(blob);
            try {
                Util.ParseTLVShort(reader, configBaseObject);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                reader.finish();
            }
        }

        return configBaseObject;
    }

    /**
     * Copies type and version only; mIsForce stays as it was.
     */
    protected void copyFromParament(ConfigBaseObject configBaseObject) {
        this.mSystemConfigSettingType = configBaseObject.mSystemConfigSettingType;
        this.mVersion = configBaseObject.mVersion;
    }
}
