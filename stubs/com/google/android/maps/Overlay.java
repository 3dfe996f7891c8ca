/*
 * Stand-in for Overlay of the Google Maps v1 add-on (com.google.android.maps): something a MapView
 * draws over the map and lets handle touches first. The defaults draw nothing and handle nothing.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

    /** Returns true when the overlay wants to be drawn again at once. */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        return false;
    }

    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }
}
