/*
 * Splash screen: a background thread advances the progress bar in steps of 5 every 500 ms, then
 * opens blackdarkstart and closes itself, unless the activity is already finishing.
 */
package com.solleria.blackdarks_wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

public class blackdarksplash extends Activity {

	private ProgressBar mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blackdarksplash);

		mProgress = (ProgressBar) findViewById(R.id.splash_screen_progress_bar);

		// Start lengthy operation in a background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				doWork();
				// Back or finish() during the splash leaves it, so no start screen follows.
				if (isFinishing())
					return;
				startApp();
				finish();
			}
		}).start();
	}

	private void doWork() {

		// Ten steps, 0 to 45, take about five seconds; the loop stops early once the activity is
		// finishing.
		for (int progress = 0; progress < 50 && !isFinishing(); progress += 5) {
			try {
				Thread.sleep(500);
				mProgress.setProgress(progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void startApp() {
		Intent intent = new Intent(blackdarksplash.this,blackdarkstart.class);
		startActivity(intent);
	}

}
