// Stand-in for Google Mobile Ads' interstitial; not the SDK. A request loads only when a test calls
// fill; showing it and then a test's close reach the app's AdListener as the SDK's would.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public String adUnitId;
    public AdRequest request;
    public int loads;
    public boolean shown;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        loads++;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shown = true;
        }
    }

    /** A test's call: the pending request loads. */
    public void fill() {
        loaded = true;
        listener.onAdLoaded();
    }

    /** A test's call: the user closes the shown ad. */
    public void close() {
        listener.onAdClosed();
    }
}
