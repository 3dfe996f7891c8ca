/*
 * Singleton observable that publishes network snapshots. Each method wraps the given snapshot in a
 * one-element Object array and passes it to the inherited notify, together with this instance and
 * an event ID. The ID separates connectivity changes, Wi-Fi level changes and cellular level
 * changes. NetworkStateManager always passes a copy, so observers can keep the object.
 */
package fentario.mchatcore.logic.network;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.observer.FentarioObservable;

public class NetworkStateNotification extends FentarioObservable {
    // Singleton instance.
    private static NetworkStateNotification mInstance;

    // get a singleton instance of NetworkStateNotification
    public static synchronized NetworkStateNotification getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkStateNotification();
        }
        return mInstance;
    }

    public void notifyNetworkStateChange(NetworkStateObject networkStateObject) {
        notify(this, EventType.ID_ON_NETWORK_STATE_CHANGE, new Object[]{networkStateObject});
    }

    public void notifyWifiSignalLevelChange(NetworkStateObject networkStateObject) {
        notify(this, EventType.ID_ON_NETWORK_WIFI_SIGNAL_LEVEL_CHANGE, new Object[]{networkStateObject});
    }

    public void notifyMobileSignalLevelChange(NetworkStateObject networkStateObject) {
        notify(this, EventType.ID_ON_NETWORK_CELLULAR_SIGNAL_LEVEL_CHANGE, new Object[]{networkStateObject});
    }
}
