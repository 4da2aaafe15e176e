/*
 * Holds two stateless helpers: one starts a viewer for a link, the other reads the default
 * display's size into a new Point.
 */
package com.selvetor.athenagcl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.WindowManager;

public class DeviceUtils {

    /**
     * Opens the url in a viewer. NEW_TASK is added when the context is not an Activity.
     */
    public static void launchURL(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Without NEW_TASK, starting an activity from a context that is not an Activity makes
            // the platform throw an AndroidRuntimeException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The size of the default display in pixels.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }
}
