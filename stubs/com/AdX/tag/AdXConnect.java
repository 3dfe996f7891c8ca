/*
 * Stand-in for AdXConnect of the AdX ad-tracking SDK (com.AdX.tag): the app only reports its
 * install and launch to it. This stand-in reports nothing and sends nothing.
 */
package com.AdX.tag;

import android.content.Context;

public class AdXConnect {

    public static void getAdXConnectInstance(Context context, boolean updateTracking, int logLevel) {
    }

    public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
    }
}
