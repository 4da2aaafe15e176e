// Stand-in for the Google ads SDK's full-screen ad: there are no ads here, so every load fails.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private AdListener mListener;

    /**
     * Both arguments are ignored here, whereas the SDK uses them to request ads for that unit.
     */
    public InterstitialAd(Activity activity, String adUnitId) {
    }

    /**
     * Reports a failure to the listener set at that time. The report is posted to the main thread,
     * so it comes after the caller returns and a listener set right after this call still gets it.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * Shows nothing, as no ad is ever loaded.
     */
    public void show() {
    }
}
