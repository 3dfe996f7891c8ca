/*
 * Stand-in for FlurryAgent of the Flurry analytics SDK (com.flurry.android), in the older form this
 * app calls (onStartSession with the API key). It records and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }
}
