/*
 * Starts and ends a Flurry analytics session for an Android context, turning off location
 * reporting before each session starts.
 */
package fentario.mchatcore.logic.statistics;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class FlurryAnalytics {

    public static void startSession(Context inContext)
    {
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(inContext, "YOUR_FLURRY_API_KEY");
    }

    public static void stopSession(Context inContext)
    {
        FlurryAgent.onEndSession(inContext);
    }
}
