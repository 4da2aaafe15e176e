// Stand-in for Google Analytics' EasyTracker: nothing is sent, calls are only logged.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

    private static final String TAG = "EasyTracker";

    private static final EasyTracker sInstance = new EasyTracker();

    public static EasyTracker getInstance() {
        return sInstance;
    }

    /**
     * The same instance, which also takes events.
     */
    public static EasyTracker getTracker() {
        return sInstance;
    }

    /**
     * Only logs the activity's simple class name in this stub, whereas Google Analytics'
     * EasyTracker starts tracking the activity and can send hits.
     */
    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop " + activity.getClass().getSimpleName());
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(TAG, "sendEvent " + category + " / " + action + " / " + label + " / " + value);
    }
}
