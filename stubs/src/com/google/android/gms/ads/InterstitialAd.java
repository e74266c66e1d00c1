// Stand-in for the AdMob SDK (com.google.android.gms.ads), which is not served here.
// No interstitial ever loads: loadAd reports no fill, isLoaded is false and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener = new AdListener();

    public InterstitialAd(Context context) {
    }

    /**
     * The unit id is ignored here; AdMob's loadAd throws when none was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        listener.onAdFailedToLoad(3); // no fill
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
