// Stand-in for Google Mobile Ads (AdMob): an interstitial that never has an ad, so the app moves on without one.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    // No ad ever loads, so the listener is never called.
    public void setAdListener(AdListener listener) {
    }

    /**
     * Requests nothing, unlike the SDK, which fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
