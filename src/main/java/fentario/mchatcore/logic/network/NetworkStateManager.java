/*
 * Keeps one live NetworkStateObject with connection type, subtype, connected flag, Wi-Fi signal
 * level and GSM signal level, and caches the local IP address. init() must run on the singleton
 * before use. It fills the snapshot, then registers a connectivity receiver, an RSSI receiver and
 * a telephony signal-strength listener; destroy() removes all three. Each event refreshes only its
 * own fields and passes a copy of the snapshot to NetworkStateNotification, so observers never
 * hold the live object. The static getters read mInstance directly and throw NullPointerException
 * if getInstance() has not yet been called.
 */
package fentario.mchatcore.logic.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import fentario.mchatcore.CoreApp;

public class NetworkStateManager {

    // Singleton of the manager.
    private static NetworkStateManager mInstance;

    // Network state object.
    private NetworkStateObject mNetworkStateObject = new NetworkStateObject();

    // Store local ip address.
    private String mCurrentIpAddress = "";

    // get a singleton instance
    public static synchronized NetworkStateManager getInstance() {
        // The instance is created lazily under the class lock. init() is not called here, so
        // callers must call it themselves.
        if (mInstance == null) {
            mInstance = new NetworkStateManager();
        }
        return mInstance;
    }


    /**
     * Should call the methon before using the class.
     */
    public void init() {
        // The snapshot is filled before the receivers are registered, so reads that happen between
        // registration and the first broadcast already see current values.
        refreshConnectivityStatus();
        refreshMoWifiSignalLevel();
        refreshMoWifiSignalLevel();
        // The IP address is computed here and afterwards only on connectivity broadcasts; RSSI and
        // signal events do not update it.
        mCurrentIpAddress = genLocalIpAddress();

        IntentFilter connectivityActionFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        CoreApp.getInst().registerReceiver(mConnectivityActionChangedReceiver, connectivityActionFilter);

        IntentFilter rssiFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        CoreApp.getInst().registerReceiver(mWifiRSSIChangedReceiver, rssiFilter);

        // Listen to GSM signal strength
        TelephonyManager telephonyManager = ((TelephonyManager)(CoreApp.getInst().getSystemService(Context.TELEPHONY_SERVICE)));
        // Until the first onSignalStrengthsChanged callback arrives, the GSM level stays at its
        // default EUnknow.
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Must pair with init(). Android's unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, so calling this without a prior init() fails.
     */
    public void destroy() {
        CoreApp.getInst().unregisterReceiver(mConnectivityActionChangedReceiver);
        CoreApp.getInst().unregisterReceiver(mWifiRSSIChangedReceiver);

        TelephonyManager telephonyManager = ((TelephonyManager)(CoreApp.getInst().getSystemService(Context.TELEPHONY_SERVICE)));
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    // Monitoring network connectivity changes.
    private BroadcastReceiver mConnectivityActionChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Drops any intent that is not a connectivity change.
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                return ;
            }

            refreshConnectivityStatus();
            mCurrentIpAddress = genLocalIpAddress();

            // Observers are notified on every connectivity broadcast, even when nothing changed.
            // The signal handlers below notify only when the level bucket actually moves.
            NetworkStateNotification.getInstance().notifyNetworkStateChange(mNetworkStateObject.copy());
        }

    };

    private void refreshConnectivityStatus() {
        ConnectivityManager connectivityManager = CoreApp.GetConnectivityMgr();
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network, -1, -1 and false are stored, matching the
        // NetworkStateObject defaults.
        int networkType = -1;
        int networkSubtype = -1;
        boolean connectStatus = false;
        if (networkInfo != null) {
            networkType = networkInfo.getType();
            networkSubtype = networkInfo.getSubtype();
            connectStatus = networkInfo.isConnected();
        }
        mNetworkStateObject.setNetworkType(networkType);
        mNetworkStateObject.setNetworkSubtype(networkSubtype);
        mNetworkStateObject.setIsConnected(connectStatus);
    }


    /**
     * Returns true only when the mapped level differs from the stored one. The very first call
     * always reports a change, because the stored default is EUnknow and the result is never
     * EUnknow.
     */
    private boolean refreshMoWifiSignalLevel() {
        boolean isChanged = false;

        // Wifi level.
        WifiManager wifiManager = (WifiManager) CoreApp.getInst().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        TMoWifiSignalLevel wifiSignalLevel = TMoWifiSignalLevel.EMoWifiSignalLevel_0;
        // A null BSSID means the device is not associated with an access point, so the level is
        // set to 0 instead of mapping the RSSI.
        if (wifiInfo.getBSSID() != null) {
            int strength = wifiInfo.getRssi();
            wifiSignalLevel = TMoWifiSignalLevel.parseInt(strength);
        }
        if (mNetworkStateObject.getMoWifiSignalLevel() != wifiSignalLevel) {
            mNetworkStateObject.setMoWifiSignalLevel(wifiSignalLevel);
            isChanged = true;
        }

        return isChanged;
    }

    /**
     *  Wi-Fi Signal strength monitoring broadcast.
     */
    private BroadcastReceiver mWifiRSSIChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                return ;
            }

            // Update wifi signal level.
            if (refreshMoWifiSignalLevel()) {
                NetworkStateNotification.getInstance().notifyWifiSignalLevelChange(mNetworkStateObject.copy());
            }
        }
    };

    private boolean refreshGSMSignalStrength(SignalStrength signalStrength) {
        boolean isChanged = false;

        // getGsmSignalStrength gives a 0 to 31 value, or 99 when the value is unknown, which
        // parseInt buckets into levels.
        TMoGSMSignalStrength moGSMSignalStrength = TMoGSMSignalStrength.parseInt(signalStrength.getGsmSignalStrength());
        if (moGSMSignalStrength != mNetworkStateObject.getMoGSMSignalStrength()) {
            mNetworkStateObject.setMoGSMSignalStrength(moGSMSignalStrength);
            isChanged = true;
        }

        return isChanged;
    }

    /**
     *  GSM Signal strength monitoring listener.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            if (refreshGSMSignalStrength(signalStrength)) {
                NetworkStateNotification.getInstance().notifyMobileSignalLevelChange(mNetworkStateObject.copy());
            }
        }
    };

    // -------------------------Getting network state info-------------------------
    public static boolean isConnected() {
        return mInstance.mNetworkStateObject.getIsConnected();
    }


    /**
     * Based only on the network type. A Wi-Fi type recorded while mIsConnected is false still
     * returns true.
     */
    public static boolean getIsWifiConnect() {
        return mInstance.mNetworkStateObject.getIsWifiConnect();
    }


    public static int getNetworkType() {
        return mInstance.mNetworkStateObject.getNetworkType();
    }


    public static int getNetworkSubtype() {
        return mInstance.mNetworkStateObject.getNetworkSubtype();
    }


    /**
     * The value is derived on each call from the current type, subtype and connected flag; see
     * NetworkStateObject.getSocketConnectTimeOut.
     */
    public static int getSocketConnectTimeOut() {
        return mInstance.mNetworkStateObject.getSocketConnectTimeOut();
    }

    /**
     * Walks the interfaces in enumeration order and keeps the first non-loopback address, which
     * may be IPv4 or IPv6. The inner break only leaves the address loop; the find flag stops the
     * interface loop. Returns "" if nothing is found or a SocketException occurs.
     */
    private String genLocalIpAddress() {
        String localIpAddress = "";
        try {
            boolean find = false;
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements() && !find;) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // Get ip only once and return it.
                        localIpAddress = inetAddress.getHostAddress();
                        find = true;
                        break;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return localIpAddress;
    }

    /**
     * Returns the cached value from the last init() or connectivity broadcast without querying the
     * interfaces again.
     */
    public String getLocalIpAddress() {
        return mCurrentIpAddress;
    }
}
