/*
 * Tracks socket-connect quality. endObjectAndGetMarkString sets the success or failure action, and
 * updateFinishtoSend folds events into one record. changeParamsToJason writes the "socketAddress"
 * parameter and, for failures, the gathered retry counts. Retry counts are kept as strings in a
 * synchronized list and are read back from the "retryTimes" array by the JSON constructor.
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
 * Quality record for socket connects. Action EVENT_SOCKET_CONNECT_SUCCESS marks success and
 * EVENT_SOCKET_CONNECT_FAILED marks failure. Failures collect retry counts as strings.
 */
public class SocketConnectQualityObject extends BaseQualityObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Entries are the strings taken from the "retryTimes" param, not parsed numbers.
     */
    private List<String> mRetryTimes = Collections.synchronizedList(new ArrayList<String>());

    public SocketConnectQualityObject()
    {
        super();
        mCategoryID = CATEGORY_DEFAULT;
    }
    
    public SocketConnectQualityObject(JSONObject json) {
        super(json);
        if (json != null) {
            JSONArray arr = json.optJSONArray("retryTimes");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    mRetryTimes.add(arr.optString(i));
                }
            }
            String value = json.optString("socketAddress");
            if (!Util.isNullOrEmpty(value)) 
                mParams.put("socketAddress", value);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected JSONObject changeParamsToJason() throws JSONException
    {
        JSONObject result = null;
        // Returns null when there are no params, even if retry counts exist.
        if (mParams != null && mParams.size() > 0) {
            result = new JSONObject();

            String value = (String) mParams.get("socketAddress");
            if (!Util.isNullOrEmpty(value)) 
                result.put("socketAddress", value);
            
            // failed connection
            if (mActionID == EVENT_SOCKET_CONNECT_FAILED &&
                mRetryTimes.size() > 0) {
                JSONArray jasonarray = new JSONArray();
                // The snapshot avoids iterating the synchronized wrapper without holding its lock.
                List<String> copyList = new ArrayList<String>(mRetryTimes);
                Iterator iter = copyList.iterator();
                while (iter.hasNext()) {
                    String str = (String) iter.next();
                    jasonarray.put(str);
                }
                result.put("retryTimes", jasonarray);
            }
        }
        return result;
    }
    
    @Override
    public String endObjectAndGetMarkString(boolean success){
        if (!baseEndObject()){
            return null;
        }
        if (success) {
            mActionID = EVENT_SOCKET_CONNECT_SUCCESS;
        }else{
            mActionID = EVENT_SOCKET_CONNECT_FAILED;
        }
        return getMarkString();
    }
    
    @Override
    public String getMarkString(){
        // Computed once from baseHashString and the socket address, then cached; a missing address
        // appends "null".
        if (Util.isNullOrEmpty(mMarkString)) {
            Object paramString = mParams.get("socketAddress");
            mMarkString = Util.toPlainMD5(baseHashString() + paramString);
        }
        return mMarkString;
    }
    
    @Override
    public void updateFinishtoSend(BaseQualityObject another){
        if (another instanceof SocketConnectQualityObject) {
            // The counters, the time range and the other record's retry times are merged.
            SocketConnectQualityObject e = (SocketConnectQualityObject) another;
            mDuration += e.mDuration;
            // An incoming count of zero or less still adds one, so 1 plus 0 gives 2.
            if (e.mCount > 0)
                mCount += e.mCount;
            else
                mCount += 1;
            // The earliest start and the latest end are kept, so 300..400 merged with 250..350
            // gives 250..400.
            mStartTime = mStartTime > e.mStartTime ? e.mStartTime : mStartTime;
            mEndTime = mEndTime > e.mEndTime ? mEndTime : e.mEndTime;
            // Unlike the other records, retry counts are merged whatever the action, and nothing
            // is derived from the other record's params when its list is empty.
            synchronized (e.mRetryTimes) {
                mRetryTimes.addAll(e.mRetryTimes);
            }

        }
    }

    @Override
    public void updateFinishtoSend(){
        // Resets the count to one event. Only a failure adds the "retryTimes" param, and it adds
        // null if that param is absent.
        mCount = 1;
        if (mActionID == EVENT_SOCKET_CONNECT_FAILED) {
            mRetryTimes.add((String) mParams.get("retryTimes"));
        }
    }
    
}
