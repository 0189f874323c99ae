// Stand-in for Google Mobile Ads' interstitial, which is not served here: a load completes on the
// main thread after the call has returned, and show() writes a line to the log instead of an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				loaded = true;
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		Log.i("InterstitialAd", "Interstitial ad shown");
	}
}
