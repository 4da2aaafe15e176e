// Stand-in for the Google Play in-app billing helper: there is no billing service here, so it
// never connects and always answers unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingHelper {

    public static final String PREMIUM_SKU = "premium";

    /**
     * Whether the user is premium. False unless a test sets it: no app code writes it.
     */
    public static boolean awesomeForTest = false;

    public BillingHelper(Activity activity) {
    }

    /**
     * There is no billing service to connect to, so the helper stays unconnected.
     */
    public void connect() {
    }

    public boolean isConnected() {
        return false;
    }

    public void release() {
    }

    /**
     * Completes no purchase and returns no result.
     */
    public void buy(String sku, Activity activity, int requestCode) {
    }

    /**
     * No purchase is ever accepted, unless a test has set {@link #awesomeForTest}.
     */
    public boolean processPurchaseResult(Intent data) {
        return awesomeForTest;
    }

    /**
     * Unpaid, unless a test has set {@link #awesomeForTest}.
     */
    public static boolean isAwesome(Context context) {
        return awesomeForTest;
    }
}
