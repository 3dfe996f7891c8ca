/*
 * Stores, for the current day only, the phone numbers entered for login verification together with
 * their resend and verify counters, as one JSON string in shared preferences. Each public method
 * reads the whole record through readData, changes it and writes it back through saveData. Nothing
 * is cached in memory, so every call sees the stored state. readData drops all nodes when the
 * stored date is not today, which resets the daily limit of MAX_PHONE_NUMBER_INPUT numbers. The
 * most recently added number becomes the only default.
 */
package fentario.mchatcore.logic.login;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginVerifyDataEngine {

    public static final int MAX_VERIFY_CODE_INPUT_COUNTER = 5;
    /**
     * Limit on phone numbers stored per day; addDataNode and isMaxTimeRegister both compare
     * against it.
     */
    private static final int MAX_PHONE_NUMBER_INPUT = 5;

    private static LoginVerifyDataEngine _gInstance = null;

    public static synchronized LoginVerifyDataEngine getInstance() {
        if (_gInstance == null) {
            _gInstance = new LoginVerifyDataEngine();
        }
        return _gInstance;
    }

    /**
     * Returns null once 5 numbers are stored today. The new node starts with resend count 1, so
     * its first wait is the first interval in LoginVerifyDataNode.
     */
    public LoginVerifyDataNode addDataNode(Context context, String phoneNumber) {
        Data mData = readData(context);

        if (mData.mDataNodeArray.size() >= MAX_PHONE_NUMBER_INPUT) {
            return null;
        }

        LoginVerifyDataNode dataNode = new LoginVerifyDataNode();
        dataNode.mLocalId = getDataNodeLocalId();
        dataNode.mPhoneNumber = phoneNumber;
        dataNode.mResentCodeTimes = 1;
        dataNode.mResentCodeStartTime = System.currentTimeMillis();
        dataNode.mIsDefault = true;

        for (LoginVerifyDataNode node : mData.mDataNodeArray) {
            node.mIsDefault = false;
        }

        mData.mDataNodeArray.add(dataNode);
        saveData(context, mData);
        return dataNode;
    }

    public boolean isMaxTimeRegister(Context context) {
        Data mData = readData(context);
        return (mData.mDataNodeArray.size() >= MAX_PHONE_NUMBER_INPUT);
    }

    /**
     * Never returns null: when no node is default, it returns a fresh node with id 0, a null phone
     * number and resend count 0.
     */
    public LoginVerifyDataNode getDefaultDataNode(Context context) {
        Data mData = readData(context);
        for (LoginVerifyDataNode dataNode : mData.mDataNodeArray) {
            if (dataNode.mIsDefault) {
                return dataNode;
            }
        }
        return new LoginVerifyDataNode();
    }

    /**
     * The node is matched by mLocalId and replaced whole; if no id matches, nothing is saved.
     */
    public void updateData(Context context, LoginVerifyDataNode dataNode) {
        Data mData = readData(context);
        for (int i = 0; i < mData.mDataNodeArray.size(); i++) {
            if (mData.mDataNodeArray.get(i).mLocalId == dataNode.mLocalId) {
                mData.mDataNodeArray.set(i, dataNode);
                saveData(context, mData);
                break;
            }
        }
    }

    private class Data {
        String mDataDateYMD = null;
        ArrayList<LoginVerifyDataNode> mDataNodeArray = new ArrayList<LoginVerifyDataNode>();
    }

    /**
     * Missing keys fall back to org.json defaults: "" for the string, false, 0 and 0L.
     */
    private LoginVerifyDataNode doParseDataNode(JSONObject jsonObject) {
        LoginVerifyDataNode mDataNode = new LoginVerifyDataNode();

        mDataNode.mPhoneNumber = jsonObject.optString("mPhoneNumber");
        mDataNode.mIsDefault = jsonObject.optBoolean("mIsDefault");
        mDataNode.mVerifyCodeTimes = jsonObject.optInt("mVerifyCodeTimes");
        mDataNode.mResentCodeTimes = jsonObject.optInt("mResentCodeTimes");
        mDataNode.mLocalId = jsonObject.optInt("mLocalId");
        mDataNode.mResentCodeStartTime = jsonObject.optLong("mResentCodeStartTime");
        return mDataNode;
    }

    /**
     * The low 16 bits of the current millisecond time are shifted into the high half and then OR'd
     * with a full random int. Example: time bits 0x1234 give 0x12340000 before the OR.
     */
    private static int getDataNodeLocalId() {
        Random mRandom = new Random();
        int nodeId = (int) (((System.currentTimeMillis() & 0xFFFF)) << 16);
        nodeId |= mRandom.nextInt();
        return nodeId;
    }

    /**
     * If a JSONException occurs, the partly filled object is still written.
     */
    private static void saveData(Context context, Data data) {
        if (data == null) {
            return;
        }

        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("date", data.mDataDateYMD);
            JSONArray mArray = new JSONArray();
            for (LoginVerifyDataNode dataNode : data.mDataNodeArray) {
                mArray.put(dataNode.toJSONObject());
            }
            mJsonObject.put("dataArray", mArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferencesFactory.setNumberCodeLimitJson(context, mJsonObject.toString());
    }

    private Data readData(Context context) {
        Data mData = new Data();
        try {
            String jsonData = SharedPreferencesFactory.getNumberCodeLimitJson(context, "");
            // With no stored data the record starts dated today; it is written only when a later
            // saveData runs.
            if (Util.isNullOrEmpty(jsonData)) {
                mData.mDataDateYMD = TimeUtil.toYMD(System.currentTimeMillis());
            } else {
                JSONObject mJsonObject = new JSONObject(jsonData);
                mData.mDataDateYMD = mJsonObject.optString("date");
                String currentYMDDate = TimeUtil.toYMD(System.currentTimeMillis());

                // stored data of another day is dropped
                if (mData.mDataDateYMD != null
                        && !mData.mDataDateYMD.equals(currentYMDDate)) {
                    mData.mDataDateYMD = currentYMDDate;
                    saveData(context, mData);
                } else {
                    // getJSONArray throws when "dataArray" is missing; the catch below keeps any
                    // nodes parsed before the error.
                    JSONArray mArray = mJsonObject.getJSONArray("dataArray");
                    for (int i = 0; i < mArray.length(); i++) {
                        LoginVerifyDataNode dataNode = doParseDataNode(mArray.getJSONObject(i));
                        if (dataNode != null) {
                            mData.mDataNodeArray.add(dataNode);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Ensures that a record saved later always carries a date, even after a parse error.
        if (mData.mDataDateYMD == null) {
            mData.mDataDateYMD = TimeUtil.toYMD(System.currentTimeMillis());
        }
        return mData;
    }
}
