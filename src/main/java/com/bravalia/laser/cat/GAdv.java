/*
 * Drives three ad sources and the splash overlay that stays up while they load: Wazz, AdColony
 * through AdColonyInterstitialWrapper, and an AdMob interstitial plus banner. The constructor
 * starts every load at once. The overlay is dismissed by the first AdMob interstitial load or
 * after AD_WAITING ms, whichever comes first. showAD picks whichever source is ready, in a fixed
 * priority order. The Context passed in must be an Activity whose content view already holds adVi,
 * loading, menu_start and menu_more.
 */
package com.bravalia.laser.cat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.wazzapps.sdk.WazzAdvertising;

public class GAdv {

	Activity activity;
	public WazzAdvertising wazzAd;
	public InterstitialAd interstitial;
	private AdColonyInterstitialWrapper adColony;
	private static String TAG = "GAdv";
	final private int AD_WAITING = 5000;
	private Context myActivity;
	private boolean startApp = true;

	@SuppressWarnings("deprecation")
	public GAdv(Context activity) {
		myActivity = activity;
		this.activity = (Activity) activity;
		wazzAd = new WazzAdvertising(this.activity);
		wazzAd.loadAd();
		adColony = new AdColonyInterstitialWrapper();
		adColony.onCreate(this.activity);
		interstitial = new InterstitialAd(myActivity);
		interstitial.setAdUnitId(myActivity.getString(R.string.banner_inter));
	    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		final String[] testers = myActivity.getResources().getStringArray(R.array.testersId);
	    for(int i=0; i<testers.length;i++) {
            adRequestBuilder.addTestDevice(testers[i]);
	    }
	    final AdRequest adRequest = adRequestBuilder.build();
		// Reloading on close keeps a new interstitial ready for the next showAD call.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				interstitial.loadAd(adRequest);
			}
			
			@Override
			public void onAdLoaded() {
				hideLoad();
			}
		});
		interstitial.loadAd(adRequest);
		AdView adView = (AdView) this.activity.findViewById(R.id.adVi);
		AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
	    for(int i=0; i<testers.length;i++) {
            adRequestBannerBuilder.addTestDevice(testers[i]);
	    }
	    AdRequest adRequestBanner = adRequestBannerBuilder.build();
		adView.loadAd(adRequestBanner);
        Handler adHdl = new Handler();
        adHdl.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				hideLoad();
			}
		}, AD_WAITING);
	}

	/**
	 * Checks Wazz first, then AdColony, then AdMob; if none is ready, nothing is shown.
	 */
	public void showAD() {	
		if(wazzAd.isAdReady()) {
			wazzAd.showAd();
		}
		else if(adColony != null && adColony.isLoaded()) {
			adColony.show();
		}
		else if(interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	
	public void hideLoad() {
		View loading = activity.findViewById(R.id.loading);
		if(loading != null) {
			loading.setVisibility(View.INVISIBLE);
			// Both the load callback and the timeout can call hideLoad. startApp makes the menu
			// reveal and its flip-in animation run only on the first call.
			if(startApp) {
    			activity.findViewById(R.id.menu_start).setVisibility(View.VISIBLE);
    			activity.findViewById(R.id.menu_more).setVisibility(View.VISIBLE);
    				
    			startApp = false; 
    			YoYo.with(Techniques.FlipInX).duration(500).playOn(activity.findViewById(R.id.menu_start));
    			YoYo.with(Techniques.FlipInX).duration(500).playOn(activity.findViewById(R.id.menu_more));
			}
		}
	}
	
	public void onResume() {
		if(adColony != null){
			adColony.onResume();
		}
	}
}
