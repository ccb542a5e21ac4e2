// Stand-in for the AdColony SDK, which can't be had here; not the SDK. It keeps what the app hands it
// and fills no request until a test calls answer.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {

    public static int requests;
    static AdColonyInterstitialListener listener;

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        AdColony.listener = listener;
        requests++;
        return true;
    }

    /** A test's call: answers the latest request with an ad, or with no fill when filled is false. */
    public static AdColonyInterstitial answer(boolean filled) {
        if (!filled) {
            listener.onRequestNotFilled(new AdColonyZone());
            return null;
        }
        AdColonyInterstitial ad = new AdColonyInterstitial(listener);
        listener.onRequestFilled(ad);
        return ad;
    }
}
