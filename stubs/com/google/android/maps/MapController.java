/*
 * Stand-in for MapController of the Google Maps v1 add-on (com.google.android.maps): moves and
 * zooms its MapView. animateTo moves at once, without an animation.
 */
package com.google.android.maps;

public final class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mMapView.setCenter(point);
    }

    /** Returns the zoom level in force afterwards, clamped to 1..21. */
    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }
}
