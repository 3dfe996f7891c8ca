/*
 * Maps a Wi-Fi RSSI reading onto levels 0 to 4, with EUnknow as a separate constant.
 */
package fentario.mchatcore.logic.network;

import android.net.wifi.WifiManager;

public enum TMoWifiSignalLevel {
    EUnknow(-1),
    EMoWifiSignalLevel_0(0),
    EMoWifiSignalLevel_1(1),
    EMoWifiSignalLevel_2(2),
    EMoWifiSignalLevel_3(3),
    EMoWifiSignalLevel_4(4);

    private int mIntValue = -1;

    private TMoWifiSignalLevel(int value) {
        mIntValue = value;
    }

    public int getIntValue() {
        return mIntValue;
    }

    /**
     * values().length is 6, so 5 levels are requested, and calculateSignalLevel returns 0 to 4,
     * each matching a constant. Adding or removing constants changes the number of levels
     * requested.
     */
    public static TMoWifiSignalLevel parseInt(int wifiSignalLevel) {
        // Levels 0..4, EUnknow is not a level.
        wifiSignalLevel = WifiManager.calculateSignalLevel(wifiSignalLevel, values().length - 1);
        for (TMoWifiSignalLevel signalLevelEnum : values()) {
            if (signalLevelEnum.mIntValue == wifiSignalLevel) {
                return signalLevelEnum;
            }
        }
        return EUnknow;
    }
}
