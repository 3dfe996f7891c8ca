/*
 * Stand-in for MyLocationOverlay of the Google Maps v1 add-on (com.google.android.maps): follows
 * the device's location through the platform LocationManager and runs the queued first-fix tasks
 * on the main thread once a location arrives. It draws nothing.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay {
    private final LocationManager mLocationManager;
    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> mFirstFixTasks = new ArrayList<Runnable>();
    private GeoPoint mMyLocation;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mMyLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
            for (Runnable task : mFirstFixTasks) {
                mHandler.post(task);
            }
            mFirstFixTasks.clear();
            mMapView.postInvalidate();
        }
    };

    public MyLocationOverlay(Context context, MapView mapView) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mMapView = mapView;
    }

    /** Returns whether any enabled location provider could be listened to. */
    public boolean enableMyLocation() {
        boolean enabled = false;
        if (mLocationManager == null) return false;
        for (String provider : mLocationManager.getProviders(true)) {
            try {
                mLocationManager.requestLocationUpdates(provider, 1000L, 0f, mListener, Looper.getMainLooper());
                enabled = true;
            } catch (SecurityException e) {
                // no location permission: this provider stays silent
            } catch (IllegalArgumentException e) {
                // provider unknown to this device
            }
        }
        return enabled;
    }

    public void disableMyLocation() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mListener);
        }
    }

    /** The last location heard, or null before the first fix. */
    public GeoPoint getMyLocation() {
        return mMyLocation;
    }

    /** Runs the task now (posted) if a fix is known and returns true, else queues it and returns false. */
    public boolean runOnFirstFix(Runnable runnable) {
        if (mMyLocation != null) {
            mHandler.post(runnable);
            return true;
        }
        mFirstFixTasks.add(runnable);
        return false;
    }
}
