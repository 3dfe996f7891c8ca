/*
 * Stand-in for MapActivity of the Google Maps v1 add-on (com.google.android.maps): the activity a
 * MapView lives in. It adds nothing to Activity but the question subclasses must answer.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
