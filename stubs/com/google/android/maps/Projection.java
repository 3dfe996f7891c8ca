/*
 * Stand-in for Projection of the Google Maps v1 add-on (com.google.android.maps): converts between
 * a MapView's pixels and GeoPoints.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    GeoPoint fromPixels(int x, int y);

    /** Writes into out when it is given, else into a new Point, and returns it. */
    Point toPixels(GeoPoint in, Point out);
}
