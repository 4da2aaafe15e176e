// Stand-in for the Google ads SDK: receives the outcome of an ad load.
package com.google.ads;

/**
 * The SDK interface also declares onReceiveAd and the screen callbacks; only the failure callback
 * exists here.
 */
public interface AdListener {

    /**
     * Called on the main thread when an ad could not be loaded.
     */
    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
}
