/*
 * Holds one phone number's verification state, with a resend wait that grows by resend count: 180,
 * 360, 900, then 3600 seconds. mResentCodeTimes is a 1-based index into that table, capped at its
 * length. toJSONObject writes keys named after the fields, which doParseDataNode reads back.
 */
package fentario.mchatcore.logic.login;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVerifyDataNode {

    private static final int[] gTimeIntervalArray = {180, 360, 900, 3600};//delta time
    public int mLocalId = 0;                //the node data id
    public boolean mIsDefault = false;        //is default phone Number
    public String mPhoneNumber = null;        //the phone number
    public int mVerifyCodeTimes = 0;        //this phone number input verify code times
    public int mResentCodeTimes = 0;        //this phone number sent code times
    public long mResentCodeStartTime = 0;    //the time of send code

    /**
     * Increments and caps at 4, then resets the verify count and restarts the timer. Example:
     * going from 2 to 3 gives a 900-second wait.
     */
    public void addResentTime() {
        mResentCodeTimes++;
        if (mResentCodeTimes >= gTimeIntervalArray.length) {
            mResentCodeTimes = gTimeIntervalArray.length;
        }
        mVerifyCodeTimes = 0;
        mResentCodeStartTime = System.currentTimeMillis();
    }

    /**
     * mResentCodeTimes must be from 1 to 4; the default 0 indexes out of bounds.
     */
    public int getTotalResendSec() {
        return gTimeIntervalArray[mResentCodeTimes - 1];
    }

    public int getLeaveResendSec() {
        // Example: with count 2 and a start 100 s ago, 360 - 100 = 260. The upper clamp applies
        // when the start time lies in the future.
        long deltaSec = (System.currentTimeMillis() - mResentCodeStartTime) / 1000;
        int LeaveSec = (int) (gTimeIntervalArray[mResentCodeTimes - 1] - deltaSec);

        if (LeaveSec < 0)
            LeaveSec = 0;

        if (LeaveSec > getTotalResendSec())
            LeaveSec = getTotalResendSec();

        return LeaveSec;
    }

    /**
     * Returns null if a put fails, and saveData then adds that null to the array.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mPhoneNumber", mPhoneNumber);
            jsonObject.put("mIsDefault", mIsDefault);
            jsonObject.put("mVerifyCodeTimes", mVerifyCodeTimes);
            jsonObject.put("mResentCodeTimes", mResentCodeTimes);
            jsonObject.put("mLocalId", mLocalId);
            jsonObject.put("mResentCodeStartTime", mResentCodeStartTime);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
