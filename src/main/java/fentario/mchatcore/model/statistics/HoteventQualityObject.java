/*
 * Quality record whose action ends as EVENT_HOTEVENT_SUCCESS or EVENT_HOTEVENT_FAILED.
 * updateFinishtoSend(other) folds another record into this one: it sums counts and durations,
 * widens the time window and, for failures, gathers reason JSON strings into mReasons.
 * changeParamsToJason writes those reasons under "parameter", and the JSON constructor reads them
 * back.
 */
package fentario.mchatcore.model.statistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoteventQualityObject extends BaseQualityObject {


    private static final long serialVersionUID = 1L;
    /**
     * Each call on the list is synchronized but iteration is not, which is why changeParamsToJason
     * iterates over a copy.
     */
    private List<String> mReasons = Collections.synchronizedList(new ArrayList<String>());


    /**
     * The base no-arg constructor has already stamped the start time.
     */
    public HoteventQualityObject() {
        mCategoryID = CATEGORY_DEFAULT;
    }

    /**
     * Reasons are restored from the REASON_JSON array inside "parameter", where
     * changeParamsToJason writes it, if present.
     */
    public HoteventQualityObject(JSONObject json) {
        super(json);
        if (null != json) {
            JSONObject params = json.optJSONObject("parameter");
            JSONArray array = null != params ? params.optJSONArray(REASON_JSON) : null;
            if (null != array) {
                for (int i = 0; i < array.length(); i++) {
                    mReasons.add(array.optString(i));
                }
            }
        }
    }

    @Override
    public String endObjectAndGetMarkString(boolean result) {
        // If baseEndObject rejects the record, because it was already ended or its duration is out
        // of range, the action id is left unchanged and null is returned.
        if (baseEndObject()) {
            if (result) {
                mActionID = EVENT_HOTEVENT_SUCCESS;
            } else {
                mActionID = EVENT_HOTEVENT_FAILED;
            }
            return getMarkString();
        }
        return null;
    }

    @Override
    public String getMarkString() {
        // Computed once and then cached; for a failed event the REASON_CODE value goes into the
        // hashed text, so failures with different codes get different marks.
        if (Util.isNullOrEmpty(mMarkString)) {
            String paramString = null;
            if (mActionID == EVENT_HOTEVENT_FAILED) {
                paramString += mParams.get(REASON_CODE);
            }
            mMarkString = Util.toPlainMD5(baseHashString() + paramString);
        }
        return mMarkString;
    }

    /**
     * Example: a record with count 2 and window 100..500, merged with one of count 0 and window
     * 50..300, ends with count 3 and window 50..500. Reasons are gathered only when this record's
     * action is the failed one: the other's list if non-empty, else one reason built from its
     * params.
     */
    @Override
    public void updateFinishtoSend(BaseQualityObject object) {
        if (object instanceof HoteventQualityObject) {
            HoteventQualityObject hotevent = (HoteventQualityObject) object;
            mDuration += hotevent.mDuration;
            if (hotevent.mCount > 0) {
                mCount += hotevent.mCount;
            } else {
                mCount++;
            }
            mStartTime = mStartTime > hotevent.mStartTime ? hotevent.mStartTime : mStartTime;
            mEndTime = mEndTime > hotevent.mEndTime ? mEndTime : hotevent.mEndTime;
            if (mActionID == EVENT_HOTEVENT_FAILED) {
                if (!hotevent.mReasons.isEmpty()) {
                    mReasons.addAll(hotevent.mReasons);
                } else if (null != object.mParams && object.mParams.size() > 0) {
                    String reason = hotevent.getReasonString();
                    if (!Util.isNullOrEmpty(reason)) {
                        mReasons.add(reason);
                    }
                }
            }
        }
    }

    /**
     * Resets the count to 1 whatever it was before; for a failure, each call appends this record's
     * own reason string again.
     */
    @Override
    public void updateFinishtoSend() {
        mCount = 1;
        if (mActionID == EVENT_HOTEVENT_FAILED) {
            if (null != mParams && mParams.size() > 0) {
                String reason = getReasonString();
                if (!Util.isNullOrEmpty(reason)) {
                    mReasons.add(reason);
                }
            }
        }
    }

    @Override
    protected JSONObject changeParamsToJason() throws JSONException {
        JSONObject json = null;
        // Written when params is non-empty or reasons were collected; a record rebuilt from JSON
        // has no params but keeps its reasons.
        if ((null != mParams && mParams.size() > 0) || mReasons.size() > 0) {
            json = new JSONObject();
            // When params exist but the event succeeded or has no reasons, an empty object is
            // returned, so "parameter" is still written as {}.
            if (mActionID == EVENT_HOTEVENT_FAILED && mReasons.size() > 0) {
                JSONArray array = new JSONArray();
                List<String> temp = new ArrayList<>(mReasons);
                for (String reason : temp) {
                    array.put(reason);
                }
                json.put(REASON_JSON, array);
            }
        }
        return json;
    }


}
