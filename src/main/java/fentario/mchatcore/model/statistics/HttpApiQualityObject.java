/*
 * Records quality data for one HTTP API call. endObjectAndGetMarkString sets success or failure
 * and yields a mark string. The updateFinishtoSend overloads fold events together, and they
 * collect reason strings only while the action is EVENT_HTTP_API_FAILED. changeParamsToJason
 * writes the "api" parameter and, for failures, the reasons under the same "reasonJson" key that
 * the JSON constructor reads.
 */
package fentario.mchatcore.model.statistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quality record for one HTTP API call. Action EVENT_HTTP_API_SUCCESS marks success and
 * EVENT_HTTP_API_FAILED marks failure. Only failures collect reason strings, one per merged event.
 */
public class HttpApiQualityObject extends BaseQualityObject
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Wrapped with Collections.synchronizedList. changeParamsToJason copies it into a plain
     * ArrayList before iterating, because iterating the wrapper itself is not guarded by its lock.
     */
    private List<String> mReasons = Collections.synchronizedList(new ArrayList<String>());
    
    public HttpApiQualityObject()
    {
        super();
        mCategoryID = CATEGORY_DEFAULT;
    }
    
    public HttpApiQualityObject(JSONObject json) {
        super(json);
        // optJSONArray gives null for a missing key and optString gives an empty string, so absent
        // fields leave the list empty and "api" unset.
        if (json != null) {
            JSONArray arr = json.optJSONArray("reasonJson");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    mReasons.add(arr.optString(i));
                }
            }
            String value = json.optString("api");
            if (!Util.isNullOrEmpty(value)) 
                mParams.put("api", value);
        }
    }
    
    @Override
    protected JSONObject changeParamsToJason() throws JSONException
    {
        JSONObject result = null;
        // With no params nothing is written and null is returned, even if reasons were collected.
        if (mParams != null && mParams.size() > 0) {
            result = new JSONObject();
    
            String value = (String) mParams.get("api");
            if (!Util.isNullOrEmpty(value)) 
                result.put("api", value);
            
            // failed request
            if (mActionID == EVENT_HTTP_API_FAILED &&
                mReasons.size() > 0) {
                JSONArray jasonarray = new JSONArray();
                List<String> copyList = new ArrayList<String>(mReasons);
                Iterator<String> iter = copyList.iterator();
                while (iter.hasNext()) {
                    String str = iter.next();
                    jasonarray.put(str);
                }
                result.put("reasonJson", jasonarray);
            }
        }
        return result;
    }
    
    @Override
    public String endObjectAndGetMarkString(boolean success){
        // When baseEndObject reports false, the action stays unchanged and null is returned
        // instead of a mark string.
        if (!baseEndObject()){
            return null;
        }
        if (success) {
            mActionID = EVENT_HTTP_API_SUCCESS;
        }else{
            mActionID = EVENT_HTTP_API_FAILED;
        }
        return getMarkString();
    }
    
    @Override
    public String getMarkString(){
        // The mark is not cached, so it follows the current action. A failure with api "login" and
        // responseCode 500 hashes baseHashString() + "login500". A success appends "null", so
        // successes do not differ by api.
        String paramString = null;
        if (mActionID == EVENT_HTTP_API_FAILED) {
            paramString = ((String) mParams.get("api"));
            paramString += mParams.get("responseCode");
        }
        return Util.toPlainMD5(baseHashString() + paramString);
    }
    
    @Override
    public void updateFinishtoSend(BaseQualityObject another){
        if (another instanceof HttpApiQualityObject) {
            HttpApiQualityObject e = (HttpApiQualityObject) another;
            mDuration += e.mDuration;
            // An incoming count of zero or less still counts as one event: 2 plus 0 gives 3, and 2
            // plus 4 gives 6.
            if (e.mCount > 0)
                mCount += e.mCount;
            else
                mCount += 1;
            // Keeps the earliest start and the latest end, so 100..200 merged with 50..150 gives
            // 50..200.
            mStartTime = mStartTime > e.mStartTime ? e.mStartTime : mStartTime;
            mEndTime = mEndTime > e.mEndTime ? mEndTime : e.mEndTime;

            // add error code to list
            if (mActionID == EVENT_HTTP_API_FAILED) {
                // Reasons the other record already holds are taken over whole; otherwise one
                // reason is derived from its params.
                if (!e.mReasons.isEmpty()) 
                    mReasons.addAll(e.mReasons);
                else {
                    if (another.mParams != null && another.mParams.size() > 0)
                    {
                        String str = e.getReasonString();
                        if (!Util.isNullOrEmpty(str))
                            mReasons.add(str);
                    }
                }
            }
        }
    }

    @Override
    public void updateFinishtoSend(){
        // Resets the count to one finished event; on failure, that event's reason is added.
        mCount = 1;
        if (mActionID == EVENT_HTTP_API_FAILED) {
            if (mParams != null && mParams.size() > 0){
                String str = getReasonString();
                if (!Util.isNullOrEmpty(str))
                    mReasons.add(str);
            }
        }
    }
    
}
