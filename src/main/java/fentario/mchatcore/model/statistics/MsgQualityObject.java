/*
 * Tracks message-delivery quality. Each event is a record, and updateFinishtoSend merges records
 * into a running total while keeping failed message ids in a synchronized list. Unlike the other
 * quality records, changeParamsToJason returns nothing; toJsonString and toJsonObject build the
 * output themselves, writing the same fields and the same "parameter" object. The class is also
 * Parcelable, and writeToParcel and CREATOR must write and read the fields in the same order.
 */
package fentario.mchatcore.model.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Quality record for message delivery. Action EVENT_MSG_SUCCESS marks success and EVENT_MSG_FAILED
 * marks failure. Failed message ids are collected, and the object can be passed through a Parcel.
 */
public class MsgQualityObject extends BaseQualityObject implements Parcelable
{
    private static final long serialVersionUID = 1L;

    private List<Long> mMsgIds = Collections.synchronizedList(new ArrayList<Long>());
    
    public MsgQualityObject()
    {
        super();
        mCategoryID = CATEGORY_DEFAULT;
    }
    
    public MsgQualityObject(JSONObject json) {
        super(json);
        if (json != null) {
            // Failed message ids come back from the "MsgId" array; optLong turns an entry it
            // cannot read as a number into 0.
            JSONArray arr = json.optJSONArray("MsgId");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    long msgid = arr.optLong(i);
                    mMsgIds.add(msgid);
                }
            }
            String value = json.optString("MsgType");
            if (!Util.isNullOrEmpty(value)) 
                mParams.put("MsgType", value);
        }
    }

    /**
     * Always returns null; the "parameter" object is written by toJsonString and toJsonObject
     * instead.
     */
    @Override
    protected JSONObject changeParamsToJason() {
        return null;
    }
    
    @Override
    public String endObjectAndGetMarkString(boolean success) {
        if (!baseEndObject()){
            return null;
        }
        if (success) {
            mActionID = EVENT_MSG_SUCCESS;
        }else{
            mActionID = EVENT_MSG_FAILED;
        }
        return getMarkString();
    }
    
    @Override
    public String getMarkString()
    {
        // Computed once and cached in mMarkString, so later changes to MsgType leave it unchanged.
        // Only MsgType is added to baseHashString here, and a missing MsgType appends "null".
        if (Util.isNullOrEmpty(mMarkString)) {
            String paramString = (String) mParams.get("MsgType");
            mMarkString = Util.toPlainMD5(baseHashString() + paramString);
        }
        return mMarkString;
    }

    @Override
    public void updateFinishtoSend(BaseQualityObject another){
        if (another instanceof MsgQualityObject) {
            MsgQualityObject e = (MsgQualityObject) another;
            mDuration += e.mDuration;
            // A count of zero or less on the other record still adds one event, so 3 plus 0 gives
            // 4.
            if (e.mCount > 0)
                mCount += e.mCount;
            else
                mCount += 1;
            // The time range widens to the earliest start and the latest end of both records.
            mStartTime = mStartTime > e.mStartTime ? e.mStartTime : mStartTime;
            mEndTime = mEndTime > e.mEndTime ? mEndTime : e.mEndTime;

            // add error msgId to list
            if (mActionID == EVENT_MSG_FAILED) {
                // Ids already collected are taken over whole. Otherwise the other record's single
                // "MsgId" param is parsed, which requires a decimal string, because Long.parseLong
                // throws NumberFormatException for null or non-numeric text.
                if (!e.mMsgIds.isEmpty()) 
                    mMsgIds.addAll(e.mMsgIds);
                else {
                    if (another.mParams != null && another.mParams.size() > 0)
                        mMsgIds.add(Long.parseLong((String) another.mParams.get("MsgId")));
                }
            }
        }
    }
    
    @Override
    public void updateFinishtoSend(){
        // Marks this record as one event. On failure, its "MsgId" param must be a numeric string
        // for Long.parseLong; for example, "42" adds 42.
        mCount = 1;
        if (mActionID == EVENT_MSG_FAILED) {
            mMsgIds.add(Long.parseLong((String) mParams.get("MsgId")));
        }
    }

    @Override
    public String toJsonString(){
        JSONStringer js = new JSONStringer();
        try {
            js.object();

            js.key("categoryID").value(mCategoryID);
            js.key("actionID").value(mActionID);
            js.key("signalType").value(mSignalType);
            js.key("signalValue").value(mSignalValue);
            js.key("count").value(mCount);
            js.key("duration").value(mDuration);
            js.key("startLogTime").value(mStartTime);
            js.key("endLogTime").value(mEndTime);
            // The "parameter" object is written only when params exist, and ids appear in it only
            // for failures, taken from a snapshot of the synchronized list.
            if (mParams != null && mParams.size() > 0){
                JSONObject json = new JSONObject();

                String value = (String) mParams.get("MsgType");
                if (!Util.isNullOrEmpty(value)) 
                    json.put("MsgType", value);

                if (mActionID == EVENT_MSG_FAILED &&
                    mMsgIds.size() > 0) {
                    JSONArray jasonarray = new JSONArray();
                    for (Long str : new ArrayList<Long>(mMsgIds)){
                        jasonarray.put(str);
                    }
                    json.put("MsgId", jasonarray);
                }
                js.key("parameter").value(json);
            }
            js.endObject();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return js.toString();
    }
    
    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("categoryID", mCategoryID);
            json.put("actionID", mActionID);
        
            json.put("signalType", mSignalType);
            json.put("signalValue", mSignalValue);
        
            json.put("count", mCount);
            json.put("duration", mDuration);
            json.put("startLogTime", mStartTime);
            json.put("endLogTime", mEndTime);
            
            if (mParams != null && mParams.size() > 0) {
                JSONObject result = new JSONObject();
                
                String value = (String) mParams.get("MsgType");
                if (!Util.isNullOrEmpty(value)) 
                    result.put("MsgType", value);
                
                if (mActionID == EVENT_MSG_FAILED &&
                    mMsgIds.size() > 0) {
                    JSONArray jsonarray = new JSONArray();
                    List<Long> copyList = new ArrayList<Long>(mMsgIds);
                    Iterator<Long> iter = copyList.iterator();
                    while (iter.hasNext()) {
                        Long msgid = iter.next();
                        jsonarray.put(msgid);
                    }
                    result.put("MsgId", jsonarray);
                }
                json.put("parameter", result);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Replaces the list outright, so the given list is used as it is, without the synchronized
     * wrapper the field starts with.
     */
    public void setList(List<Long> list) {
        mMsgIds = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This field order is the parcel layout. createFromParcel reads the same ints, longs, list
        // and map in exactly this order, so both must change together.
        dest.writeInt(mCategoryID);
        dest.writeInt(mActionID);   

        dest.writeInt(mSignalType);
        dest.writeInt(mSignalValue);   
 
        dest.writeInt(mCount);    
        dest.writeLong(mDuration);
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);    
 
        dest.writeList(mMsgIds);   
        dest.writeMap(mParams);
    }
    
    public static final Parcelable.Creator<MsgQualityObject> CREATOR = new Creator<MsgQualityObject>() {

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public MsgQualityObject createFromParcel(Parcel source)
        {
            // Starts from the default constructor, then each setter takes the next value in
            // writeToParcel's order.
            MsgQualityObject msgQuality = new MsgQualityObject();
            msgQuality.setCategoryID(source.readInt());
            msgQuality.setActionID(source.readInt());
            
            msgQuality.setSingalType(source.readInt());
            msgQuality.setSingalValue(source.readInt());
 
            msgQuality.setCount(source.readInt());
            msgQuality.setDuration(source.readLong());
            msgQuality.setStartTime(source.readLong());
            msgQuality.setEndTime(source.readLong());

            // The id list comes back as the ArrayList that readArrayList builds, and setList puts
            // it in place of the synchronized list.
            msgQuality.setList(source.readArrayList(List.class.getClassLoader()));
            msgQuality.setParams(source.readHashMap(HashMap.class.getClassLoader()));
            return msgQuality;
        }

        @Override
        public MsgQualityObject[] newArray(int size)
        {
            return new MsgQualityObject[size];
        }
    };
}
