/*
 * Tracks registration-SMS quality. Every event gets the single action EVENT_REG_SMS, whatever its
 * outcome. A phone number is gathered for every finished or merged event, and changeParamsToJason
 * writes these under "phoneNumber" next to "autoReceive", the same keys the JSON constructor
 * reads. The mark string is built from baseHashString and "autoReceive" and is cached after it is
 * first computed.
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
 * Quality record for registration SMS with the single action EVENT_REG_SMS. A phone number is
 * collected for every event, not only for failures.
 */
public class RegSmsQualityObject extends BaseQualityObject
{
    private static final long serialVersionUID = 1L;
    
    private List<String> mPhoneNos = Collections.synchronizedList(new ArrayList<String>());
    
    public RegSmsQualityObject()
    {
        super();
        mCategoryID = CATEGORY_DEFAULT;
    }
    
    public RegSmsQualityObject(JSONObject json) {
        super(json);
        if (json != null) {
            JSONArray arr = json.optJSONArray("phoneNumber");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    mPhoneNos.add(arr.optString(i));
                }
            }
            // optString gives an empty string for a missing key, so "autoReceive" is set only when
            // present.
            String value = json.optString("autoReceive");
            if (!Util.isNullOrEmpty(value)) 
                mParams.put("autoReceive", value);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected JSONObject changeParamsToJason() throws JSONException
    {
        JSONObject result = null;
        if (mParams != null && mParams.size() > 0) {
            result = new JSONObject();

            String value  = (String) mParams.get("autoReceive");
            if (!Util.isNullOrEmpty(value)) 
                result.put("autoReceive", value);
            
            // Phone numbers are written for any action. The list is copied first so iteration does
            // not run over the synchronized wrapper.
            if (mPhoneNos.size() > 0) {
                JSONArray jasonarray = new JSONArray();
                List<String> copyList = new ArrayList<String>(mPhoneNos);
                Iterator iter = copyList.iterator();
                while (iter.hasNext()) {
                    String str = (String) iter.next();
                    jasonarray.put(str);
                }
                result.put("phoneNumber", jasonarray);
            }
        }
        return result;
    }
    
    @Override
    public String endObjectAndGetMarkString(boolean success){
        // The success flag is ignored; only a false result from baseEndObject changes the outcome,
        // returning null.
        if (!baseEndObject()){
            return null;
        }
        // registration SMS has a single action
        mActionID = EVENT_REG_SMS;
        
        return getMarkString();
    }
    
    @Override
    public String getMarkString(){
        // Cached once set, so a later change to "autoReceive" leaves the mark unchanged; a missing
        // value appends "null".
        if (Util.isNullOrEmpty(mMarkString)) {
            Object paramString = mParams.get("autoReceive");
            mMarkString = Util.toPlainMD5(baseHashString() + paramString);
        }
        return mMarkString;
    }
    
    @Override
    public void updateFinishtoSend(BaseQualityObject another){
        if (another instanceof RegSmsQualityObject) {
            RegSmsQualityObject e = (RegSmsQualityObject) another;
            mDuration += e.mDuration;
            // A zero or negative count on the other record still adds one, so 5 plus 0 gives 6.
            if (e.mCount > 0)
                mCount += e.mCount;
            else
                mCount += 1;
            mStartTime = mStartTime > e.mStartTime ? e.mStartTime : mStartTime;
            mEndTime = mEndTime > e.mEndTime ? mEndTime : e.mEndTime;

            // Numbers already collected are taken over. Otherwise the other record's "phoneNumber"
            // param is added, which is null if that key is absent.
            if (!e.mPhoneNos.isEmpty()) 
                mPhoneNos.addAll(e.mPhoneNos);
            else {
                if (another.mParams != null && another.mParams.size() > 0)
                    mPhoneNos.add((String) another.mParams.get("phoneNumber"));
            }
        }
    }

    @Override
    public void updateFinishtoSend(){
        // Counts one event and adds its "phoneNumber" param, as a null entry when the key is
        // absent.
        mCount = 1;
        mPhoneNos.add((String) mParams.get("phoneNumber"));
    }
    
}
