/*
 * Holds one network-state snapshot and derives two answers from it: whether the active network is
 * Wi-Fi, and which socket connect timeout to use. The defaults -1, false and EUnknow mean there is
 * no active network or the value is not yet known. copy() gives an independent snapshot, so the
 * manager can keep updating its own instance after handing one to observers.
 */
package fentario.mchatcore.logic.network;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

public class NetworkStateObject {

    // Socket connect time out 10s in Wi-Fi or faster mobile networks.
    private static final int CONNECT_TIME_OUT = 10000;
    // Socket connect time out 30s in slow mobile networks or when not connected.
    private static final int CONNECT_TIME_OUT_GPRS = 30000;

    // Current network type (Wi-Fi or mobile).
    private int mNetworkType = -1;

    // In the mobile state, mobile network subtype (3G or 2G).
    private int mNetworkSubtype = -1;

    // Is connected.
    private boolean mIsConnected = false;


    // Current Wi-Fi signal (0~4).
    private TMoWifiSignalLevel mMoWifiSignalLevel = TMoWifiSignalLevel.EUnknow;

    // Current GSM signal (0~4).
    private TMoGSMSignalStrength mMoGSMSignalStrength = TMoGSMSignalStrength.EUnknow;


    // Setter and getter.

    public int getNetworkType() {
        return mNetworkType;
    }


    public void setNetworkType(int mNetworkType) {
        this.mNetworkType = mNetworkType;
    }


    public int getNetworkSubtype() {
        return mNetworkSubtype;
    }


    public void setNetworkSubtype(int mNetworkSubtype) {
        this.mNetworkSubtype = mNetworkSubtype;
    }


    public boolean getIsConnected() {
        return mIsConnected;
    }


    public void setIsConnected(boolean mIsConnected) {
        this.mIsConnected = mIsConnected;
    }


    public TMoWifiSignalLevel getMoWifiSignalLevel() {
        return mMoWifiSignalLevel;
    }


    public void setMoWifiSignalLevel(TMoWifiSignalLevel mMoWifiSignalLevel) {
        this.mMoWifiSignalLevel = mMoWifiSignalLevel;
    }


    public TMoGSMSignalStrength getMoGSMSignalStrength() {
        return mMoGSMSignalStrength;
    }


    public void setMoGSMSignalStrength(TMoGSMSignalStrength mMoGSMSignalStrength) {
        this.mMoGSMSignalStrength = mMoGSMSignalStrength;
    }



    /**
     * Checks the type only, not mIsConnected.
     */
    public boolean getIsWifiConnect() {
        return mNetworkType == ConnectivityManager.TYPE_WIFI;
    }


    /**
     * Traces: disconnected gives 30000. Mobile with GPRS, EDGE or CDMA gives 30000, and any other
     * mobile subtype (for example LTE) gives 10000. Wi-Fi gives 10000. Any other connected type
     * falls through to the 30000 initial value.
     */
    public int getSocketConnectTimeOut() {
        int connectTimeOut = CONNECT_TIME_OUT_GPRS;
        if (mIsConnected) {
            if (mNetworkType == ConnectivityManager.TYPE_MOBILE) {
                switch (mNetworkSubtype) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        connectTimeOut = CONNECT_TIME_OUT_GPRS;
                        break;
                    default:
                        connectTimeOut = CONNECT_TIME_OUT;
                }
            } else if (mNetworkType == ConnectivityManager.TYPE_WIFI) {// For wi-fi
                connectTimeOut = CONNECT_TIME_OUT;
            }
        }
        return connectTimeOut;
    }


    /**
     * Copies field by field; the enum fields can share their constants because enum constants are
     * singletons.
     */
    public NetworkStateObject copy() {
        NetworkStateObject newStateObject = new NetworkStateObject();
        newStateObject.mNetworkType = mNetworkType;
        newStateObject.mNetworkSubtype = mNetworkSubtype;
        newStateObject.mIsConnected = mIsConnected;
        newStateObject.mMoWifiSignalLevel = mMoWifiSignalLevel;
        newStateObject.mMoGSMSignalStrength = mMoGSMSignalStrength;
        return newStateObject;
    }


    @Override
    public String toString() {
        // Also includes the derived timeout, so a logged snapshot shows the value sockets would
        // use.
        return "mNetworkType = " + mNetworkType + "; " +
                "mNetworkSubtype = " + mNetworkSubtype + "; " +
                "mIsConnected = " + mIsConnected + "; " +
                "mMoWifiSignalLevel = " + mMoWifiSignalLevel + "; " +
                "mMoGSMSignalStrength = " + mMoGSMSignalStrength + "; " +
                "getSocketConnectTimeOut = " + getSocketConnectTimeOut();
    }
}
