/*
 * Loads an interstitial ad when created, shows it as soon as it arrives, and finishes when the ad
 * is dismissed, fails to load or sends the user out of the app.
 */
package com.selvetor.athenagcl.activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class FullScreenAdsActivity extends Activity implements AdListener {
    private InterstitialAd interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create interstitial
        interstitial = new InterstitialAd(this, "YOUR_AD_UNIT_ID");
        // Create ad request
        AdRequest adRequest = new AdRequest();

        // Begin loading your interstitial
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(this);
    }

    public void onReceiveAd(Ad ad) {
        // Shows only the ad this activity requested, compared by reference.
        if (ad == interstitial) {
            interstitial.show();
        }
    }

    public void onDismissScreen(Ad ad) {
        finish();
    }

    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        finish();
    }

    public void onLeaveApplication(Ad ad) {
        finish();
    }

    public void onPresentScreen(Ad ad) {
    }
}
