/*
 * Forwards activity start and stop, and custom events, to EasyTracker whenever shouldTrack allows,
 * which it does for every context because it returns true. Any Throwable from sending an event is
 * swallowed, so a failing event send does not reach the caller.
 */
package com.selvetor.athenagcl.utils;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

public class AppAnalytics {

    public static final String USAGE = "USAGE";
    public static final String PREMIUM = "PREMIUM";
    public static final String THEME = "THEME";

    public static boolean shouldTrack(Context c) {
        return true;
    }

    public static void start(Activity c) {
        if (shouldTrack(c)) {
            EasyTracker.getInstance().activityStart(c);
        }
    }

    public static void stop(Activity c) {
        if (shouldTrack(c)) {
            EasyTracker.getInstance().activityStop(c);
        }
    }

    public static void sendAnalytics(Context c, String category, String label) {
        if (shouldTrack(c)) {
            try {
                // The label goes into sendEvent's second argument, followed by an empty string and
                // a value of 0.
                EasyTracker.getTracker().sendEvent(category, label, "", 0L);
            } catch (Throwable ignore) {
                /* Analytics failures are ignored */
            }
        }
    }

}
