/*
 * Holds the general system settings as one configuration record, starting from values in the app's
 * resource tables. Those values are then replaced either from a tagged binary (TLV) stream through
 * parseTLVField or from a JSON object through doParseJSONObject. getTLVShorts writes the same
 * fields back out as TLV entries under the same byte tags, so each field sent there comes back
 * through the matching case in parseTLVField. copyFrom moves the current values from another
 * instance. Callers read the settings through the getters, and GetLoginHelpWebviewUrl adds
 * screen-size query parameters to the stored help URL.
 */
package fentario.mchatcore.model.systemconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.util.URLCombineUtil;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with the base class as the EGeneral setting type. Every field below is read and
 * written only through the TLV, JSON and copy paths in this class.
 */
public class ConfigGeneralObject extends ConfigBaseObject {
    /**
     * The TAB_ constants are the one-byte TLV tags, 1 through 21. Each one must stay the same in
     * parseTLVField and getTLVShorts, or a value written under one tag would be read back into a
     * different field or dropped.
     */
    private static final int TAB_CHAT_BROADCAST_UPPER_LIMIT = 1;

    private static final int TAB_GROUP_MEMBER_UPPER_LIMIT = 2;

    private static final int TAB_HTTP_TIMEOUT_INTERVAL = 3;

    private static final int TAB_LOGIN_HELP_WEBVIEW_URL = 4;

    private static final int TAB_MAX_NAME_LENGTH = 5;

    private static final int TAB_MAX_STATUS_LENGTH = 6;

    private static final int TAB_MAX_UPLOAD_PHOTO_SIZE = 7;

    private static final int TAB_MODULO_OPERATOR = 8;

    private static final int TAB_MODULO_RESULT_SETS = 9;

    private static final int TAB_PHOTO_DOMAIN_NAME_MULTIPLE = 10;

    private static final int TAB_WRITE_READ_API_INTERVAL = 11;

    private static final int TAB_MONET_DOMAIN_NAME_FREE_MULTIPLESSL = 12;

    private static final int TAB_API_DOMAIN_NAME_FREE_MULTIPLESSL = 13;

    private static final int TAB_MONET_DOMAIN_NAME_CHARGE_MULTIPLESSL = 14;

    private static final int TAB_API_DOMAIN_NAME_CHARGE_MULTIPLESSL = 15;

    private static final int TAB_API_DOMAIN_NAME_SYSTEM_CONFIG = 16;

    private static final int TAB_API_IP_DOMAIN_NAME_SYSTEM_CONFIG = 17;

    private static final int TAB_MONET_IP_DOMAIN_NAME_FREE_MULTIPLESSL = 18;

    private static final int TAB_API_IP_DOMAIN_NAME_FREE_MULTIPLESSL = 19;

    private static final int TAB_MONET_IP_DOMAIN_NAME_CHARGE_MULTIPLESSL = 20;

    private static final int TAB_API_IP_DOMAIN_NAME_CHARGE_MULTIPLESSL = 21;

    /**
     * Each field below takes its first value from an app resource when the object is created. So
     * CoreApp.getInst() must already return a live instance before any ConfigGeneralObject is
     * built.
     */
    private int mChatBroadcastUpperLimit = CoreApp.getInst().getResources().getInteger(
            R.integer.chatBroadcastUpperLimit);

    private int mGroupMemberUpperLimit = CoreApp.getInst().getResources().getInteger(R.integer.groupMemberUpperLimit);

    private int mHttpTimeoutInterval = CoreApp.getInst().getResources().getInteger(R.integer.httpTimeoutInterval);

    private String mLoginHelpWebviewUrl = CoreApp.getInst().getResources().getString(R.string.loginHelpWebviewUrl);

    private int mMaxNameLength = CoreApp.getInst().getResources().getInteger(R.integer.maxNameLength);

    private int mMaxStatusLength = CoreApp.getInst().getResources().getInteger(R.integer.maxStatusLength);

    private int mMaxUploadPhotoSize = CoreApp.getInst().getResources().getInteger(R.integer.maxUploadPhotoSize);

    private int mModuloOperator = CoreApp.getInst().getResources().getInteger(R.integer.moduloOperator);

    /**
     * The resource string is turned into an integer list here. However, the constructor body runs
     * after this and replaces the list.
     */
    private List<Integer> mModuloResultSets = Util.convertStringToIntArray(CoreApp.getInst().getResources().getString(R.string.moduloResultSets));

    private String mPhotoDomainNameMultiple = CoreApp.getInst().getResources().getString(R.string.photoDomainNameMultiple);

    private int mWriteReadApiInterval = CoreApp.getInst().getResources().getInteger(R.integer.writeReadApiInterval);

    private String mApiDomainNameFreeMultipleSSL = CoreApp.getInst().getResources().getString(R.string.apiDomainNameFreeMultipleSSL);

    private String mApiDomainNameChargeMultipleSSL = CoreApp.getInst().getResources().getString(R.string.apiDomainNameChargeMultipleSSL);

    private String mMonetDomainNameFreeMultipleSSL = CoreApp.getInst().getResources().getString(R.string.monetDomainNameFreeMultipleSSL);

    private String mMonetDomainNameChargeMultipleSSL = CoreApp.getInst().getResources().getString(R.string.monetDomainNameChargeMultipleSSL);

    private String mApiDomainNameSystemConfig = CoreApp.getInst().getResources().getString(R.string.systemConfigDomain);

    private String mApiIPDomainNameFreeMultipleSSL = CoreApp.getInst().getResources().getString(R.string.apiFreeIps);

    private String mApiIPDomainNameChargeMultipleSSL = CoreApp.getInst().getResources().getString(R.string.apiChargeIps);

    private String mMonetIPDomainNameFreeMultipleSSL = CoreApp.getInst().getResources().getString(R.string.monetFreeIps);

    private String mMonetIPDomainNameChargeMultipleSSL = CoreApp.getInst().getResources().getString(R.string.monetChargeIps);

    private String mApiIPDomainNameSystemConfig = CoreApp.getInst().getResources().getString(R.string.systemConfigIps);

    /**
     * The four protected fields from here on keep their fixed values. No TLV tag, JSON key or
     * copyFrom line sets them, so only code in this class or a subclass can change them.
     */
    protected int mRwInterval = 2000;

    /**
     * Stored as an int but handed out as a long by getActivityRefreshInterval.
     */
    protected int activityRefreshInterval = 120;

    protected int mWalkThroughVersion = 2;

    protected int mNearbyTimeOut = 30;

    public ConfigGeneralObject() {
        super(TSystemConfigSettingType.EGeneral);
        // The modulo list therefore starts empty whatever the resource holds, and stays empty
        // until TLV, JSON or copyFrom fills it. It must be a mutable list because
        // doParseJSONObject calls clear() on it in place.
        mModuloResultSets = new ArrayList<Integer>();
    }

    /**
     * The Integer getters box the int field, so they never return null. copyFrom unboxes them
     * straight back into ints.
     */
    public Integer getChatBroadcastUpperLimit() {
        return mChatBroadcastUpperLimit;
    }

    public Integer getGroupMemberUpperLimit() {
        return mGroupMemberUpperLimit;
    }

    public Integer getHttpTimeoutInterval() {
        return mHttpTimeoutInterval;
    }

    /**
     * Builds the help page URL for one phone number from the stored base URL, which may have been
     * replaced by TLV tag 4 or the loginHelpWebviewUrl JSON key.
     */
    public String GetLoginHelpWebviewUrl(String pNumber) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phonenumber", pNumber);
        // The width is the screen width in pixels divided by density, truncated toward zero by the
        // int cast. For example, 1080 px at density 3.0 gives 360. Appending "" turns the number
        // into the string the parameter map needs.
        params.put("width", ((int) (Configs.GetScreenWidth() / Configs.GetScreenDensity())) + "");
        int statusBarHeight = Util.getStatusBarHeight(CoreApp.getInst());
        // The height takes away the status bar in pixels, divides by density, then subtracts 48
        // before the int cast truncates. For example, 1920 px with a 72 px status bar at density
        // 3.0 gives (1920 − 72) / 3 = 616, then 616 − 48 = 568. The status bar is measured on
        // every call.
        params.put("height", ((int) ((Configs.GetScreenHeight() - statusBarHeight)
                / Configs.GetScreenDensity() - 48.0F)) + "");
        // The three boolean flags and the parameter map go unchanged to URLCombineUtil. The map
        // holds exactly three keys: phonenumber, width and height.
        return URLCombineUtil.appendURLWithParams(mLoginHelpWebviewUrl, false, true, false, params);
    }

    public Integer getMaxNameLength() {
        return mMaxNameLength;
    }

    public Integer getMaxStatusLength() {
        return mMaxStatusLength;
    }

    public int getMaxUploadPhotoSize() {
        return mMaxUploadPhotoSize;
    }

    public Integer getModuloOperator() {
        return mModuloOperator;
    }

    /**
     * Hands back the stored list itself, not a copy. Anything the caller does to it changes this
     * object's state, and copyFrom relies on this same reference.
     */
    public List<Integer> getModuloResultSets() {
        return mModuloResultSets;
    }

    public String getPhotoDomainNameMultiple() {
        return mPhotoDomainNameMultiple;
    }

    public Integer getWriteReadApiInterval() {
        return mWriteReadApiInterval;
    }

    public String getMonetDomainNameFreeMultipleSSL() {
        return mMonetDomainNameFreeMultipleSSL;
    }

    public String getMonetIPDomainNameFreeMultipleSSL() {
        return mMonetIPDomainNameFreeMultipleSSL;
    }


    public String getApiDomainNameFreeMultipleSSL() {
        return mApiDomainNameFreeMultipleSSL;
    }


    public String getApiIPDomainNameFreeMultipleSSL() {
        return mApiIPDomainNameFreeMultipleSSL;
    }

    public String getMonetDomainNameChargeMultipleSSL() {
        return mMonetDomainNameChargeMultipleSSL;
    }

    public String getMonetIPDomainNameChargeMultipleSSL() {
        return mMonetIPDomainNameChargeMultipleSSL;
    }


    public String getApiDomainNameChargeMultipleSSL() {
        return mApiDomainNameChargeMultipleSSL;
    }


    public String getApiIPDomainNameChargeMultipleSSL() {
        return mApiIPDomainNameChargeMultipleSSL;
    }

    public String getApiDomainNameSystemConfig() {
        return mApiDomainNameSystemConfig;
    }

    public String getApiIPDomainNameSystemConfig() {
        return mApiIPDomainNameSystemConfig;
    }

    public int getRwInterval() {
        return mRwInterval;
    }

    public int getWalkThroughVersion() {
        return mWalkThroughVersion;
    }

    public int getNearbyTimeOut() {
        return mNearbyTimeOut;
    }

    /**
     * activityRefreshInterval is an int field, so the value is widened to long on return.
     */
    public long getActivityRefreshInterval() {
        return activityRefreshInterval;
    }

    /**
     * Takes one decoded TLV record at a time and stores it in the field for that tag. Integer tags
     * go through Util.toInt, and text tags go through Util.FromUTF8. A tag outside 1 to 21 matches
     * no case and is ignored. Fields whose tags never arrive keep their current values.
     */
    @Override
    public void parseTLVField(byte aTag, byte[] aValue) {
        switch (aTag) {
            case TAB_CHAT_BROADCAST_UPPER_LIMIT:
                mChatBroadcastUpperLimit = Util.toInt(aValue);
                break;
            case TAB_GROUP_MEMBER_UPPER_LIMIT:
                mGroupMemberUpperLimit = Util.toInt(aValue);
                break;
            case TAB_HTTP_TIMEOUT_INTERVAL:
                mHttpTimeoutInterval = Util.toInt(aValue);
                break;
            case TAB_LOGIN_HELP_WEBVIEW_URL:
                mLoginHelpWebviewUrl = Util.FromUTF8(aValue);
                break;
            case TAB_MAX_NAME_LENGTH:
                mMaxNameLength = Util.toInt(aValue);
                break;
            case TAB_MAX_STATUS_LENGTH:
                mMaxStatusLength = Util.toInt(aValue);
                break;
            case TAB_MAX_UPLOAD_PHOTO_SIZE:
                mMaxUploadPhotoSize = Util.toInt(aValue);
                break;
            case TAB_MODULO_OPERATOR:
                mModuloOperator = Util.toInt(aValue);
                break;
            case TAB_MODULO_RESULT_SETS:
                // The list travels as UTF-8 text. It is rebuilt with convertStringToIntArray,
                // which replaces the list reference rather than changing the old list. This is the
                // reverse of convertIntArrayToString in getTLVShorts.
                mModuloResultSets = Util.convertStringToIntArray(Util.FromUTF8(aValue));
                break;
            case TAB_PHOTO_DOMAIN_NAME_MULTIPLE:
                mPhotoDomainNameMultiple = Util.FromUTF8(aValue);
                break;
            case TAB_WRITE_READ_API_INTERVAL:
                mWriteReadApiInterval = Util.toInt(aValue);
                break;
            case TAB_MONET_DOMAIN_NAME_FREE_MULTIPLESSL:
                mMonetDomainNameFreeMultipleSSL = Util.FromUTF8(aValue);
                break;
            case TAB_API_DOMAIN_NAME_FREE_MULTIPLESSL:
                mApiDomainNameFreeMultipleSSL = Util.FromUTF8(aValue);
                break;
            case TAB_MONET_DOMAIN_NAME_CHARGE_MULTIPLESSL:
                mMonetDomainNameChargeMultipleSSL = Util.FromUTF8(aValue);
                break;
            case TAB_API_DOMAIN_NAME_CHARGE_MULTIPLESSL:
                mApiDomainNameChargeMultipleSSL = Util.FromUTF8(aValue);
                break;
            case TAB_API_DOMAIN_NAME_SYSTEM_CONFIG:
                mApiDomainNameSystemConfig = Util.FromUTF8(aValue);
                break;
            case TAB_API_IP_DOMAIN_NAME_SYSTEM_CONFIG:
                mApiIPDomainNameSystemConfig = Util.FromUTF8(aValue);
                break;
            case TAB_MONET_IP_DOMAIN_NAME_FREE_MULTIPLESSL:
                mMonetIPDomainNameFreeMultipleSSL = Util.FromUTF8(aValue);
                break;
            case TAB_API_IP_DOMAIN_NAME_FREE_MULTIPLESSL:
                mApiIPDomainNameFreeMultipleSSL = Util.FromUTF8(aValue);
                break;
            case TAB_MONET_IP_DOMAIN_NAME_CHARGE_MULTIPLESSL:
                mMonetIPDomainNameChargeMultipleSSL = Util.FromUTF8(aValue);
                break;
            case TAB_API_IP_DOMAIN_NAME_CHARGE_MULTIPLESSL:
                mApiIPDomainNameChargeMultipleSSL = Util.FromUTF8(aValue);
                break;
        }
    }

    /**
     * Reads every setting from a JSON object by key. The plain optInt and optString calls give 0
     * or "" when a key is missing, so a missing key erases the resource default instead of keeping
     * it. Only the five IP entries near the end pass the current value as the fallback.
     * mApiDomainNameSystemConfig is never read here, so its value stays as it was.
     */
    @Override
    protected void doParseJSONObject(JSONObject aJSONObject) {
        mChatBroadcastUpperLimit = aJSONObject.optInt("chatBroadcastUpperLimit");
        mGroupMemberUpperLimit = aJSONObject.optInt("groupMemberUpperLimit");
        mHttpTimeoutInterval = aJSONObject.optInt("httpTimeoutInterval");
        mLoginHelpWebviewUrl = aJSONObject.optString("loginHelpWebviewUrl");
        mMaxNameLength = aJSONObject.optInt("maxNameLength");
        mMaxStatusLength = aJSONObject.optInt("maxStatusLength");
        mMaxUploadPhotoSize = aJSONObject.optInt("maxUploadPhotoSize");
        mModuloOperator = aJSONObject.optInt("moduloOperator");
        // optJSONArray gives null when the key is missing or is not an array.
        JSONArray jsonModuloResultSets = aJSONObject.optJSONArray("moduloResultSets");
        // Clearing happens even when the array is missing, so the list ends up empty in that case.
        // The clear works on the existing list, so any object that shares this list through
        // copyFrom sees the change too.
        mModuloResultSets.clear();
        if (jsonModuloResultSets != null && jsonModuloResultSets.length() > 0) {
            for (int i = 0; i < jsonModuloResultSets.length(); i++) {
                // optInt(i) gives 0 for an element that is not a number. For example, [3, "x", 5]
                // becomes [3, 0, 5].
                mModuloResultSets.add(jsonModuloResultSets.optInt(i));
            }
        }

        mPhotoDomainNameMultiple = aJSONObject.optString("photoDomainNameMultiple");
        mWriteReadApiInterval = aJSONObject.optInt("writeReadApiInterval");

        // The four domain-name keys fall back to "" when missing, unlike the IP keys below.
        mApiDomainNameFreeMultipleSSL = aJSONObject.optString("apiDomainNameFreeMultipleSSL");
        mApiDomainNameChargeMultipleSSL = aJSONObject.optString("apiDomainNameChargeMultipleSSL");
        mMonetDomainNameFreeMultipleSSL = aJSONObject.optString("monetDomainNameFreeMultipleSSL");
        mMonetDomainNameChargeMultipleSSL = aJSONObject.optString("monetDomainNameChargeMultipleSSL");

        // Each IP key falls back to the field's current value. If the key is missing, the resource
        // value or an earlier TLV or JSON value is kept.
        mApiIPDomainNameFreeMultipleSSL = aJSONObject.optString("apiFreeIps",mApiIPDomainNameFreeMultipleSSL);
        mApiIPDomainNameChargeMultipleSSL = aJSONObject.optString("apiChargeIps",mApiIPDomainNameChargeMultipleSSL);
        mMonetIPDomainNameFreeMultipleSSL = aJSONObject.optString("monetFreeIps",mMonetIPDomainNameFreeMultipleSSL);
        mMonetIPDomainNameChargeMultipleSSL = aJSONObject.optString("monetChargeIps",mMonetIPDomainNameChargeMultipleSSL);
        mApiIPDomainNameSystemConfig = aJSONObject.optString("systemConfigIps",mApiIPDomainNameSystemConfig);

    }

    /**
     * Takes every field that TLV and JSON carry from another instance. The four fixed protected
     * fields are left alone. aObject must not be null, since its getters are called at once.
     */
    public void copyFrom(ConfigGeneralObject aObject) {
        mChatBroadcastUpperLimit = aObject.getChatBroadcastUpperLimit();
        mGroupMemberUpperLimit = aObject.getGroupMemberUpperLimit();
        mHttpTimeoutInterval = aObject.getHttpTimeoutInterval();
        // This reads the raw field directly, because the only getter for it,
        // GetLoginHelpWebviewUrl, returns a built URL and not the stored base URL.
        mLoginHelpWebviewUrl = aObject.mLoginHelpWebviewUrl;
        mMaxNameLength = aObject.getMaxNameLength();
        mMaxStatusLength = aObject.getMaxStatusLength();
        mMaxUploadPhotoSize = aObject.getMaxUploadPhotoSize();
        mModuloOperator = aObject.getModuloOperator();
        // Only the reference is taken, so afterwards both objects share one list. Any change to
        // it, such as the clear() in doParseJSONObject on either object, shows in both. A TLV
        // parse instead gives the parsed object a new list.
        mModuloResultSets = aObject.getModuloResultSets();
        mPhotoDomainNameMultiple = aObject.getPhotoDomainNameMultiple();
        mWriteReadApiInterval = aObject.getWriteReadApiInterval();
        mApiDomainNameFreeMultipleSSL = aObject.getApiDomainNameFreeMultipleSSL();
        mApiDomainNameChargeMultipleSSL = aObject.getApiDomainNameChargeMultipleSSL();
        mMonetDomainNameFreeMultipleSSL = aObject.getMonetDomainNameFreeMultipleSSL();
        mMonetDomainNameChargeMultipleSSL = aObject.getMonetDomainNameChargeMultipleSSL();
        mApiDomainNameSystemConfig = aObject.getApiDomainNameSystemConfig();
        mApiIPDomainNameFreeMultipleSSL = aObject.getApiIPDomainNameFreeMultipleSSL();
        mApiIPDomainNameChargeMultipleSSL = aObject.getApiIPDomainNameChargeMultipleSSL();
        mMonetIPDomainNameFreeMultipleSSL = aObject.getMonetIPDomainNameFreeMultipleSSL();
        mMonetIPDomainNameChargeMultipleSSL = aObject.getMonetIPDomainNameChargeMultipleSSL();
        mApiIPDomainNameSystemConfig = aObject.getApiIPDomainNameSystemConfig();

        // Runs after this class's fields are copied, so that the base class can copy its own state
        // from the same source.
        super.copyFromParament(aObject);
    }

    /**
     * Appends one entry for each of the 21 tags, in ascending tag order. Each anonymous entry
     * reads its field when GetValue is called, not when the entry is added. A change made between
     * building the list and encoding it is therefore what gets written.
     */
    @Override
    protected void getTLVShorts(ArrayList<ITLVEntry> aList) {
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // Integer fields are encoded with Util.toBytes(int), which parseTLVField decodes
                // with Util.toInt. Both sides must keep to the same byte layout.
                return Util.toBytes(mChatBroadcastUpperLimit);
            }

            @Override
            public byte GetTag() {
                return TAB_CHAT_BROADCAST_UPPER_LIMIT;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mGroupMemberUpperLimit);
            }

            @Override
            public byte GetTag() {
                return TAB_GROUP_MEMBER_UPPER_LIMIT;
            }
        });

        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mHttpTimeoutInterval);
            }

            @Override
            public byte GetTag() {
                return TAB_HTTP_TIMEOUT_INTERVAL;
            }
        });

        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // String fields use the String overload of Util.toBytes, and parseTLVField decodes
                // them with Util.FromUTF8.
                return Util.toBytes(mLoginHelpWebviewUrl);
            }

            @Override
            public byte GetTag() {
                return TAB_LOGIN_HELP_WEBVIEW_URL;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mMaxNameLength);
            }

            @Override
            public byte GetTag() {
                return TAB_MAX_NAME_LENGTH;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mMaxStatusLength);
            }

            @Override
            public byte GetTag() {
                return TAB_MAX_STATUS_LENGTH;
            }
        });

        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mMaxUploadPhotoSize);
            }

            @Override
            public byte GetTag() {
                return TAB_MAX_UPLOAD_PHOTO_SIZE;
            }
        });

        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mModuloOperator);
            }

            @Override
            public byte GetTag() {
                return TAB_MODULO_OPERATOR;
            }
        });

        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // The integer list is written as one string, so it goes out as one TLV value and
                // not one per element. convertStringToIntArray in parseTLVField must accept
                // whatever convertIntArrayToString produces.
                return Util.toBytes(Util.convertIntArrayToString(mModuloResultSets));
            }

            @Override
            public byte GetTag() {
                return TAB_MODULO_RESULT_SETS;
            }
        });

        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mPhotoDomainNameMultiple);
            }

            @Override
            public byte GetTag() {
                return TAB_PHOTO_DOMAIN_NAME_MULTIPLE;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mWriteReadApiInterval);
            }

            @Override
            public byte GetTag() {
                return TAB_WRITE_READ_API_INTERVAL;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mMonetDomainNameFreeMultipleSSL);
            }

            @Override
            public byte GetTag() {
                return TAB_MONET_DOMAIN_NAME_FREE_MULTIPLESSL;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mApiDomainNameFreeMultipleSSL);
            }

            @Override
            public byte GetTag() {
                return TAB_API_DOMAIN_NAME_FREE_MULTIPLESSL;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mMonetDomainNameChargeMultipleSSL);
            }

            @Override
            public byte GetTag() {
                return TAB_MONET_DOMAIN_NAME_CHARGE_MULTIPLESSL;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mApiDomainNameChargeMultipleSSL);
            }

            @Override
            public byte GetTag() {
                return TAB_API_DOMAIN_NAME_CHARGE_MULTIPLESSL;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // mApiDomainNameSystemConfig goes out under tag 16 even though JSON never sets it.
                // Its value here comes from the resource, a TLV tag 16, or copyFrom.
                return Util.toBytes(mApiDomainNameSystemConfig);
            }

            @Override
            public byte GetTag() {
                return TAB_API_DOMAIN_NAME_SYSTEM_CONFIG;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mApiIPDomainNameSystemConfig);
            }

            @Override
            public byte GetTag() {
                return TAB_API_IP_DOMAIN_NAME_SYSTEM_CONFIG;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mMonetIPDomainNameFreeMultipleSSL);
            }

            @Override
            public byte GetTag() {
                return TAB_MONET_IP_DOMAIN_NAME_FREE_MULTIPLESSL;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mApiIPDomainNameFreeMultipleSSL);
            }

            @Override
            public byte GetTag() {
                return TAB_API_IP_DOMAIN_NAME_FREE_MULTIPLESSL;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mMonetIPDomainNameChargeMultipleSSL);
            }

            @Override
            public byte GetTag() {
                return TAB_MONET_IP_DOMAIN_NAME_CHARGE_MULTIPLESSL;
            }
        });
        aList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // This is the last entry, tag 21. A new tag needs a constant, a case in
                // parseTLVField and an entry here, all using the same number.
                return Util.toBytes(mApiIPDomainNameChargeMultipleSSL);
            }

            @Override
            public byte GetTag() {
                return TAB_API_IP_DOMAIN_NAME_CHARGE_MULTIPLESSL;
            }
        });
    }

}
