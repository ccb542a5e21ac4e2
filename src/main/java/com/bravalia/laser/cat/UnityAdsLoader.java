/*
 * Wraps the Unity Ads SDK to show a rewarded video and report when it is watched to the end. The
 * constructor starts the SDK with this object as its listener. ShowVideoForItem stores the
 * requested item, and onVideoCompleted later hands that stored item to the caller's callback.
 */
package com.bravalia.laser.cat;

import android.app.Activity;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAdsLoader implements IUnityAdsListener {
    /**
     * Holds the item from the latest ShowVideoForItem call; a newer request replaces it before an
     * earlier video finishes.
     */
    private String item = null;
    private Activity mContext;
    private UnityAdsLoaderCallback callback;
    public interface UnityAdsLoaderCallback {
        public void OnVideoWatched(String item);
    }

    public UnityAdsLoader(Activity context, boolean debugMode, String gameId, UnityAdsLoaderCallback unityAdsListener) {
        mContext = context;
        callback = unityAdsListener;
        UnityAds.init(context, gameId, this);
        UnityAds.changeActivity(mContext);
        UnityAds.setTestMode(debugMode);
    }

    public void ShowVideoForItem(String item) {
        // Stored even when no ad can be shown, so it stays pending until a later completion.
        this.item = item;
        try {
            UnityAds.setZone("rewardedVideo", "video");
            if (UnityAds.canShow())
                UnityAds.show();
        } catch (Exception e) {

        }
    }

    public boolean canShow() {
        return UnityAds.canShow();
    }

    public void onResume() {
        UnityAds.changeActivity(mContext);
    }

    public void onVideoStarted() {
    }

    /**
     * The SDK's rewardItemKey is ignored; the reward uses the stored item instead.
     */
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        // Only reward the item when the video was watched to the end
        if (!skipped) {
            if(callback != null) {
                callback.OnVideoWatched(item);
            }
        }
    }

    public void onFetchCompleted() {
    }

    public void onFetchFailed() {
    }

    public void onHide() {
    }

    public void onShow() {
    }
}
