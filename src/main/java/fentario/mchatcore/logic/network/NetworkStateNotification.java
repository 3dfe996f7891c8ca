package fentario.mchatcore.logic.network;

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
        notify(this, 62, new Object[]{networkStateObject});
    }

    public void notifyWifiSignalLevelChange(NetworkStateObject networkStateObject) {
        notify(this, 63, new Object[]{networkStateObject});
    }

    public void notifyMobileSignalLevelChange(NetworkStateObject networkStateObject) {
        notify(this, 64, new Object[]{networkStateObject});
    }
}
