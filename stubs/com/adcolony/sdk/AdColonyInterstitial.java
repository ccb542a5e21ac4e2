// Stand-in for the AdColony SDK's interstitial; not the SDK. Showing it tells its listener onOpened, and
// a shown ad is spent: it counts as expired.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    private final AdColonyInterstitialListener listener;
    private boolean expired;
    public boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return expired || shown;
    }

    public boolean show() {
        shown = true;
        listener.onOpened(this);
        return true;
    }

    /** A test's call: the ad expires, as the SDK reports through onExpiring. */
    public void expire() {
        expired = true;
        listener.onExpiring(this);
    }
}
