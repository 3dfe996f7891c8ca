/*
 * Base for quality statistics records, each holding a category, action id, signal type and value,
 * a count, a duration, a start and end time and a map of extra parameters. The no-arg constructor
 * starts the clock; callers then add parameters, and a subclass's endObjectAndGetMarkString calls
 * baseEndObject to close the time window and decide whether the record counts. Subclasses supply
 * the mark string, the merge step in updateFinishtoSend and the parameter JSON. toJsonObject and
 * the JSON constructor convert the base fields to and from the same keys.
 */
package fentario.mchatcore.model.statistics;

import java.io.Serializable;
import java.util.HashMap;

import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseQualityObject implements Serializable {

    /**
     * Category used when a JSON record has no categoryID key; HoteventQualityObject also sets it
     * in its no-arg constructor.
     */
    public static final int CATEGORY_DEFAULT = 3;

    /**
     * Action ids come in success and failure pairs per feature; getMsgType folds each pair into
     * one small type number.
     */
    public static final int EVENT_MSG_SUCCESS = 1001;
    public static final int EVENT_MSG_FAILED = 1002;

    public static final int EVENT_STORY_IMAGE_SUCCESS = 2001;
    public static final int EVENT_STORY_IMAGE_FAILED = 2002;
    public static final int EVENT_STICKER_DOWNLOAD_SUCCESS = 2003;
    public static final int EVENT_STICKER_DOWNLOAD_FAILED = 2004;


    public static final int EVENT_HOTEVENT_SUCCESS = 3001;
    public static final int EVENT_HOTEVENT_FAILED = 3002;

    public static final int EVENT_REG_SMS = 4001;

    public static final int EVENT_HTTP_API_SUCCESS = 5002;
    public static final int EVENT_HTTP_API_FAILED = 5003;

    public static final int EVENT_SOCKET_CONNECT_SUCCESS = 5004;
    public static final int EVENT_SOCKET_CONNECT_FAILED = 5006;
    private static final long serialVersionUID = 1L;
    //Json Key
    protected static final String CATEGORY_ID = "categoryID";
    protected static final String ACTION_ID = "actionID";
    protected static final String SIGNAL_TYPE = "signalType";
    protected static final String SIGNAL_VALUE = "signalValue";
    protected static final String COUNT_TIMES = "count";
    protected static final String LOG_DURATION = "duration";
    protected static final String START_LOG_TIME = "startLogTime";
    protected static final String END_LOG_TIME = "endLogTime";

    public static final String IMAGE_URL = "imgUrl";
    public static final String IMAGE_RESOLUATION = "imgResolution";
    public static final String RETRY_TIMES = "retryTimes";
    public static final String AUTO_RECEIVE = "autoReceive";
    public static final String STICKER_NAME = "stickerName";
    public static final String HTTP_API = "api";
    public static final String PHOME_NUMBER = "phoneNumber";
    public static final String SOCKET_ADDRESS = "socketAddress";
    public static final String MSG_ID = "MsgId";
    public static final String MSG_TYPE = "MsgType";

    public static final String REASON_CODE = "responseCode";//返回的code码
    public static final String REASON_EXCEPTION = "exception";//请求异常
    public static final String REASON_HTTP_RET = "x-shabikplus-return";//http error code
    public static final String REASON_TIME_OUT = "timeout";//请求超时
    /**
     * 采集时长上限 30 min
     */
    private static final int DURATION_MAX = 30 * 60 * 1000;
    public static final String REASON_JSON = "reasonJson";
    //Java Vars
    protected int mCategoryID;
    protected int mActionID;
    protected int mSignalType;
    protected int mSignalValue;

    protected int mCount = 0;
    protected long mDuration = 0;

    protected long mStartTime = 0;
    protected long mEndTime = 0;
    /**
     * getReasonString casts the reason entries of this map to String, so those keys must be stored
     * through the String overload of putParam.
     */
    protected HashMap<String, Object> mParams = new HashMap<>();//可存储的类型 String int long double


    /**
     * Cache for a subclass's getMarkString; null until first computed, and no setter here resets
     * it.
     */
    protected String mMarkString = null;

    /**
     * Stamping the start time here makes the measured duration run from object creation until
     * baseEndObject.
     */
    public BaseQualityObject() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Missing keys read as 0, except the category, which defaults to CATEGORY_DEFAULT. The
     * parameter map starts empty because "parameter" is not read here. A null json leaves every
     * field at its default without stamping a start time.
     */
    public BaseQualityObject(JSONObject json) {
        if (null != json) {
            mCategoryID = json.optInt(CATEGORY_ID, CATEGORY_DEFAULT);
            mActionID = json.optInt(ACTION_ID);
            mSignalType = json.optInt(SIGNAL_TYPE);
            mSignalValue = json.optInt(SIGNAL_VALUE);

            mCount = json.optInt(COUNT_TIMES);
            mDuration = json.optLong(LOG_DURATION);

            mStartTime = json.optLong(START_LOG_TIME);
            mEndTime = json.optLong(END_LOG_TIME);
        }
    }


    /**
     * Joins the four ids with no separator, so category 3, action 3002 and signal type and value 0
     * give "3300200".
     */
    protected String baseHashString() {
        return mCategoryID + "" + mActionID + "" + mSignalType + "" + mSignalValue;
    }

    /**
     * For example, 5003 returns 5; any action id not listed, including 0 before an action is set,
     * returns 0.
     */
    public int getMsgType() {
        switch (mActionID) {
            case EVENT_MSG_SUCCESS:
            case EVENT_MSG_FAILED:
                return 1;
            case EVENT_STORY_IMAGE_SUCCESS:
            case EVENT_STORY_IMAGE_FAILED:
                return 2;
            case EVENT_STICKER_DOWNLOAD_SUCCESS:
            case EVENT_STICKER_DOWNLOAD_FAILED:
                return 7;
            case EVENT_HOTEVENT_SUCCESS:
            case EVENT_HOTEVENT_FAILED:
                return 3;
            case EVENT_REG_SMS:
                return 4;
            case EVENT_HTTP_API_SUCCESS:
            case EVENT_HTTP_API_FAILED:
                return 5;
            case EVENT_SOCKET_CONNECT_SUCCESS:
            case EVENT_SOCKET_CONNECT_FAILED:
                return 6;
            default:
                return 0;
        }
    }


    /**
     * Ends the record only once: it must have been started and not yet ended. End time and
     * duration are recorded even when the result is false. The result is true only for a duration
     * strictly between 0 and DURATION_MAX, so exactly 1,800,000 ms is rejected. A start of 1000
     * and an end of 61000 give 60000 ms and true. A second call, or a record read from JSON that
     * already has an end time, returns false and changes nothing.
     */
    protected boolean baseEndObject() {
        if (mStartTime > 0 && mEndTime == 0) {
            mEndTime = System.currentTimeMillis();
            mDuration = mEndTime - mStartTime;
            if (mDuration < DURATION_MAX && mDuration > 0) {
                return true;
            }
        }
        return false;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getCount() {
        return mCount;
    }

    public void setSignalStatus(int result, int errCode) {
        mSignalType = result;
        mSignalValue = errCode;
    }


    public int getActionID() {
        return mActionID;
    }

    /**
     * Returns the live map itself, so a caller's changes affect later reason strings and parameter
     * output.
     */
    public HashMap<String, Object> getParams() {
        return mParams;
    }

    /**
     * Each overload returns this so calls can be chained; a repeated key overwrites the earlier
     * value whatever its type.
     */
    public BaseQualityObject putParam(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public BaseQualityObject putParam(String key, int value) {
        mParams.put(key, value);
        return this;
    }

    public BaseQualityObject putParam(String key, long value) {
        mParams.put(key, value);
        return this;
    }

    public BaseQualityObject putParam(String key, double value) {
        mParams.put(key, value);
        return this;
    }

    public abstract void updateFinishtoSend();

    public abstract void updateFinishtoSend(BaseQualityObject object);

    public abstract String endObjectAndGetMarkString(boolean result);

    public abstract String getMarkString();

    public void setCategoryID(int mCategoryID) {
        this.mCategoryID = mCategoryID;
    }

    public void setActionID(int mActionID) {
        this.mActionID = mActionID;
    }

    public void setSingalType(int mSingalType) {
        this.mSignalType = mSingalType;
    }

    public void setSingalValue(int mSingalValue) {
        this.mSignalValue = mSingalValue;
    }

    public void setCount(int mCount) {
        this.mCount = mCount;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public void setStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public void setEndTime(long mEndTime) {
        this.mEndTime = mEndTime;
    }

    public void setParams(HashMap<String, Object> mParams) {
        this.mParams = mParams;
    }

    public String toJsonString() {
        return toJsonObject().toString();
    }


    /**
     * The "parameter" key is added only when changeParamsToJason returns an object. If a put
     * throws, the exception is printed and the object built so far is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(CATEGORY_ID, mCategoryID);
            json.put(ACTION_ID, mActionID);
            json.put(SIGNAL_TYPE, mSignalType);
            json.put(SIGNAL_VALUE, mSignalValue);

            json.put(COUNT_TIMES, mCount);
            json.put(LOG_DURATION, mDuration);
            json.put(START_LOG_TIME, mStartTime);
            json.put(END_LOG_TIME, mEndTime);
            JSONObject paramsJson = changeParamsToJason();
            if (paramsJson != null) {
                json.put("parameter", paramsJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    protected abstract JSONObject changeParamsToJason() throws JSONException;

    /**
     * Returns null unless REASON_CODE holds a non-empty string. Otherwise it returns a JSON string
     * with that code plus whichever HTTP return, timeout and exception entries are present and
     * non-empty. For params responseCode "500" and timeout "10000", the result holds exactly those
     * two keys.
     */
    protected String getReasonString() {
        String reasonString = null;
        String jsonCode = (String) mParams.get(REASON_CODE);
        if (!Util.isNullOrEmpty(jsonCode)) {
            JSONObject json = new JSONObject();
            try {
                json.put(REASON_CODE, jsonCode);
                String httpRet = (String) mParams.get(REASON_HTTP_RET);
                if (!Util.isNullOrEmpty(httpRet)) {
                    json.put(REASON_HTTP_RET, httpRet);
                }
                String timeout = (String) mParams.get(REASON_TIME_OUT);
                if (!Util.isNullOrEmpty(timeout)) {
                    json.put(REASON_TIME_OUT, timeout);
                }
                String exception = (String) mParams.get(REASON_EXCEPTION);
                if (!Util.isNullOrEmpty(exception)) {
                    json.put(REASON_EXCEPTION, exception);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reasonString = json.toString();
        }
        return reasonString;
    }


}
