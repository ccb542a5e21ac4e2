// Stand-in for Unity Ads 1.x; not the SDK. It has no video until a test calls fetchCompleted, and a
// shown video ends only when a test calls videoCompleted, through the app's listener.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {

    public static Activity activity;
    private static String rewardItemKey;
    private static IUnityAdsListener listener;
    private static boolean ready, showing;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.activity = activity;
        UnityAds.listener = listener;
        ready = showing = false;
    }

    public static void changeActivity(Activity activity) {
        UnityAds.activity = activity;
    }

    public static void setTestMode(boolean testMode) {
    }

    public static boolean setZone(String zoneId, String rewardItemKey) {
        UnityAds.rewardItemKey = rewardItemKey;
        return true;
    }

    public static boolean canShow() {
        return ready && !showing;
    }

    public static boolean show() {
        if (!canShow()) {
            return false;
        }
        showing = true;
        ready = false;
        listener.onShow();
        listener.onVideoStarted();
        return true;
    }

    /** A test's call: a video is fetched and can show. */
    public static void fetchCompleted() {
        ready = true;
        listener.onFetchCompleted();
    }

    /** A test's call: the shown video ends, watched through or skipped. */
    public static void videoCompleted(boolean skipped) {
        showing = false;
        listener.onVideoCompleted(rewardItemKey, skipped);
        listener.onHide();
    }
}
