/*
 * Wraps one AdColony interstitial zone. onCreate configures the SDK and starts a request, and the
 * listener keeps the latest filled ad in adColonyInterstitial. Unfilled requests are retried
 * through a Handler after 3000 ms, and a new request starts as soon as an ad opens or expires, so
 * a replacement is loading while the old one is in use. The first filled ad is shown
 * automatically; later ones wait for show(). onCreate must run before the other methods, because
 * it creates the listener that onResume and the retry runnable pass to the SDK.
 */
package com.bravalia.laser.cat;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

public class AdColonyInterstitialWrapper {

    private final String TAG = "AdColony";
    private final String ADCOLONY_APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ADCOLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    private Activity mActivity = null;
    private AdColonyInterstitial adColonyInterstitial;
    private AdColonyInterstitialListener adColonyInterstitialListener;
    /**
     * Cleared by the first fill or by any show() call, so automatic display happens at most once
     * per onCreate.
     */
    private boolean mFirstTime = true;

    public AdColonyInterstitialWrapper() {

    }

    public void onCreate(Activity activity) {
        mActivity = activity;
        mFirstTime = true;
        AdColony.configure(mActivity, ADCOLONY_APP_ID, ADCOLONY_ZONE_ID);

        adColonyInterstitialListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // A fill cancels any pending retry, so a delayed request does not replace the ad
                // just received.
                adcolonyReRequestHdl.removeCallbacks(adcolonyReRequestRunnable);
                adColonyInterstitial = ad;
                if(mFirstTime) {
                    mFirstTime = false;
                    show();
                }
                Log.d(TAG, "onRequestFilled");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Log.d(TAG, "AdColony interstitial failed to load");
                // Removing before posting keeps at most one retry queued, however many failures
                // arrive.
                adcolonyReRequestHdl.removeCallbacks(adcolonyReRequestRunnable);
                adcolonyReRequestHdl.postDelayed(adcolonyReRequestRunnable, 3000);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d(TAG, "onOpened");
                adcolonyReRequestHdl.removeCallbacks(adcolonyReRequestRunnable);
                // Starts loading the next ad while this one is on screen.
                AdColony.requestInterstitial(ADCOLONY_ZONE_ID, adColonyInterstitialListener);
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                AdColony.requestInterstitial(ADCOLONY_ZONE_ID, this);
                adcolonyReRequestHdl.removeCallbacks(adcolonyReRequestRunnable);
                Log.d(TAG, "onExpiring");
            }


        };
        AdColony.requestInterstitial(ADCOLONY_ZONE_ID, adColonyInterstitialListener);
    }

    public void onResume() {
        if (adColonyInterstitial == null || adColonyInterstitial.isExpired()) {
            AdColony.requestInterstitial(ADCOLONY_ZONE_ID, adColonyInterstitialListener);
        }
    }

    public boolean isLoaded() {
        return !(adColonyInterstitial == null || adColonyInterstitial.isExpired());
    }

    public void show() {
        mFirstTime = false;
        adColonyInterstitial.show();
    }

	private Handler adcolonyReRequestHdl = new Handler();
	private Runnable adcolonyReRequestRunnable = new Runnable() {

        @Override
        public void run() {
            AdColony.requestInterstitial(ADCOLONY_ZONE_ID, adColonyInterstitialListener);
        }
    };
}
