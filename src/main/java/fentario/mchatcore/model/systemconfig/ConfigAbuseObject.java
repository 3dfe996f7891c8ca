/*
 * Keeps the abuse report reasons from a system-config JSON object as two index-aligned lists of
 * keys and values, plus the whole JSON text. The JSON text is the only thing written to
 * tag-length-value form; reading it back reparses it through doParseJSONObject, which rebuilds the
 * lists.
 */
package fentario.mchatcore.model.systemconfig;

import java.util.ArrayList;
import java.util.Iterator;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigAbuseObject extends ConfigBaseObject {

    private static final int TAG_CONFIG_ABUSE_OBJECT_JSON_STR = 1;

    /**
     * Entry i of mAbuseValueList belongs to entry i of mAbuseKeyList; both are filled together.
     */
    private ArrayList<String> mAbuseValueList = new ArrayList<>();
    private ArrayList<String> mAbuseKeyList = new ArrayList<>();
    private String mJsonStr = "";


    public ConfigAbuseObject() {
        super(TSystemConfigSettingType.EAbuseObject);
    }

    @Override
    protected void doParseJSONObject(JSONObject jsonObject) {
        JSONObject abuseReportReason = jsonObject.optJSONObject("abuseReportReason");
        if (abuseReportReason != null) {

            // Pairs are appended to whatever the lists already hold, in the order the JSONObject
            // iterator gives its keys.
            Iterator<String> iterator = abuseReportReason.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                mAbuseKeyList.add(key);

                final String value = abuseReportReason.optString(key);
                mAbuseValueList.add(value);
            }

        }

        // Stored as the object's own re-serialization, so the text is kept even when
        // abuseReportReason is absent.
        mJsonStr = jsonObject.toString();
    }

    @Override
    protected void getTLVShorts(ArrayList<ITLVEntry> result) {
        result.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mJsonStr);
            }

            @Override
            public byte GetTag() {
                return TAG_CONFIG_ABUSE_OBJECT_JSON_STR;
            }
        });
    }

    @Override
    public void parseTLVField(byte tlv, byte[] value) {
        switch (tlv) {
            case TAG_CONFIG_ABUSE_OBJECT_JSON_STR:
                mJsonStr = Util.FromUTF8(value);
                try {
                    final JSONObject jsonObject = new JSONObject(mJsonStr);
                    // On success this also overwrites mJsonStr with the reparsed text; on a
                    // JSONException the raw string is kept and the lists are not touched.
                    doParseJSONObject(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public ArrayList<String> getAbuseValueList() {
        return mAbuseValueList;
    }

    public ArrayList<String> getAbuseKeyList() {
        return mAbuseKeyList;
    }

    /**
     * List contents are copied into this object's own lists, so later changes to the source lists
     * do not affect it; the base part copies setting type and version but not mIsForce.
     */
    public void copyFrom(ConfigAbuseObject configAbuseObject) {
        this.mAbuseValueList.clear();
        this.mAbuseValueList.addAll(configAbuseObject.mAbuseValueList);
        this.mAbuseKeyList.clear();
        this.mAbuseKeyList.addAll(configAbuseObject.mAbuseKeyList);
        this.mJsonStr = configAbuseObject.mJsonStr;

        super.copyFromParament(configAbuseObject);
    }
}
