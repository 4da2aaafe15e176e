/*
 * Each call adds a new AdView as the container's last child, so calling it twice for one container
 * shows two banners.
 */
package com.selvetor.athenagcl.utils;

import android.app.Activity;
import android.widget.FrameLayout;

import com.android.vending.billing.BillingHelper;
import com.google.ads.AdView;

public class AdHelper {

    /**
     * Puts a banner into the container. Premium users get none.
     */
    public static void setupAds(Activity activity, FrameLayout container) {
        if (BillingHelper.isAwesome(activity)) {
            return;
        }
        container.addView(new AdView(activity));
    }
}
