/*
 * Tracks sticker-download quality. The success flag picks the action in endObjectAndGetMarkString.
 * updateFinishtoSend folds events into one record and gathers reason strings only while the action
 * is EVENT_STICKER_DOWNLOAD_FAILED. changeParamsToJason writes "stickerName" and the failure
 * reasons under the "reasonJson" key that the JSON constructor reads.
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
 * Quality record for sticker downloads. Action EVENT_STICKER_DOWNLOAD_SUCCESS marks success and
 * EVENT_STICKER_DOWNLOAD_FAILED marks failure. Only failures collect reason strings.
 */
public class StickerDownLoadQualityObject extends BaseQualityObject
{
    private static final long serialVersionUID = 1L;
    
    /**
     * A synchronized list; readers copy it before iterating.
     */
    private List<String> mReasons = Collections.synchronizedList(new ArrayList<String>());

    public StickerDownLoadQualityObject()
    {
        super();
        mCategoryID = CATEGORY_DEFAULT;
    }

    public StickerDownLoadQualityObject(JSONObject json) {
        super(json);
        if (json != null) {
            // A missing "reasonJson" array or "stickerName" key leaves the record unchanged.
            JSONArray arr = json.optJSONArray("reasonJson");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    mReasons.add(arr.optString(i));
                }
            }
            String value = json.optString("stickerName");
            if (!Util.isNullOrEmpty(value)) 
                mParams.put("stickerName", value);
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected JSONObject changeParamsToJason() throws JSONException
    {
        JSONObject result = null;
        // Nothing is written without params, so reasons alone still give a null result.
        if (mParams != null && mParams.size() > 0) {
            result = new JSONObject();

            String value = (String) mParams.get("stickerName");
            if (!Util.isNullOrEmpty(value)) 
                result.put("stickerName", value);
            
            // failed download
            if (mActionID == EVENT_STICKER_DOWNLOAD_FAILED &&
               mReasons.size() > 0) {
                JSONArray jasonarray = new JSONArray();
                List<String> copyList = new ArrayList<String>(mReasons);
                Iterator iter = copyList.iterator();
                while (iter.hasNext()) {
                    String str = (String) iter.next();
                    jasonarray.put(str);
                }
                result.put("reasonJson", jasonarray);
            }
        }
        return result;
    }
    
    @Override
    public String endObjectAndGetMarkString(boolean success){
        // If baseEndObject reports false, the action is kept and null is returned.
        if (!baseEndObject()){
            return null;
        }
        if (success) {
            mActionID = EVENT_STICKER_DOWNLOAD_SUCCESS;
        }else{
            mActionID = EVENT_STICKER_DOWNLOAD_FAILED;
        }
        return getMarkString();
    }
        
    @Override
    public String getMarkString(){
        // Recomputed on every call, so it follows the current action. A failure for sticker "cat"
        // hashes baseHashString() + "cat". A success appends "null", so successes do not differ by
        // sticker name.
        String paramString = null;
        if (mActionID == EVENT_STICKER_DOWNLOAD_FAILED){
            paramString = (String) mParams.get("stickerName");
        }
        return Util.toPlainMD5(baseHashString() + paramString);
    }
    
    @Override
    public void updateFinishtoSend(BaseQualityObject another){
        if (another instanceof StickerDownLoadQualityObject) {
            StickerDownLoadQualityObject e = (StickerDownLoadQualityObject) another;
            mDuration += e.mDuration;
            // A zero or negative incoming count still adds one event, so 2 plus 0 gives 3.
            if (e.mCount > 0)
                mCount += e.mCount;
            else
                mCount += 1;
            // Keeps the earliest start and the latest end of both records.
            mStartTime = mStartTime > e.mStartTime ? e.mStartTime : mStartTime;
            mEndTime = mEndTime > e.mEndTime ? mEndTime : e.mEndTime;

            // add error code to list
            if (mActionID == EVENT_STICKER_DOWNLOAD_FAILED) {
                // Only a failed record collects reasons. The other record's list is taken over
                // whole; if it is empty, one reason from getReasonString is added, but only when
                // the other record has params and the string is non-empty.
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
        // Resets the count to one; a failure with params adds its own reason string.
        mCount = 1;
        if (mActionID == EVENT_STICKER_DOWNLOAD_FAILED) {
            if (mParams != null && mParams.size() > 0){
                String str  = getReasonString();
                if (!Util.isNullOrEmpty(str)) 
                    mReasons.add(str);
            }
        }
    }
    
}
