package com.solleria.blackdarks_wallpaper;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application. It holds the one interstitial ad that the screens show through
 * showFullAdGoogle(), and loads it when the app starts.
 */
public class Global extends Application {

	private static InterstitialAd mInterstitialAd;

	@Override
	public void onCreate() {
		super.onCreate();
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Shows the interstitial if one has loaded, then loads the next one.
	 */
	public static void showFullAdGoogle() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}
}
