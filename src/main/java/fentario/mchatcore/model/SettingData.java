/*
 * Turns a server settings JSON object into boolean flags, using a default for each missing key.
 */
package fentario.mchatcore.model;

import org.json.JSONObject;

public class SettingData {
    public boolean mIsHideName;
    public boolean mIsHideRecommend;
    public boolean mIsFindByPhoneNumber;
    public boolean mIsFindByPIN;
    public boolean mIsHideLastSeen;
    public boolean mIsfriendRequestSettingOn;
    public boolean mIsfriendRequestFromPublicGroupSettingOn;
    public boolean mIsSupportMembership;
    public static SettingData doParse(JSONObject object) {
        SettingData settingData = new SettingData();
        settingData.mIsHideName = (object.optInt("hideName",0) == 1)?true:false;
        settingData.mIsHideRecommend = (object.optInt("hideRecommend",0) == 1)?true:false;
        // The phone-number and PIN flags are inverted: a "hidePhoneNumber" value of 1 gives false,
        // while 0 or a missing key gives true.
        settingData.mIsFindByPhoneNumber = (object.optInt("hidePhoneNumber",0) == 1)?false:true;
        settingData.mIsFindByPIN = (object.optInt("hidePin",0) == 1)?false:true;
        settingData.mIsHideLastSeen = (object.optInt("hideLastSeen",0) == 1)?true:false;
        // This key defaults to 1, so a missing value turns the setting on.
        settingData.mIsfriendRequestSettingOn = (object.optInt("friendRequestSetting",
                1) == 1)?true:false;
        // Here 0 means on, so a missing key also gives true, and only a nonzero value turns it
        // off.
        settingData.mIsfriendRequestFromPublicGroupSettingOn = (object.optInt("friendRequestInPublicGroup", 0) == 0);
        settingData.mIsSupportMembership = (object.optInt("isSupportMembership",0) == 1)?true:false;
        return settingData;
    }
}
