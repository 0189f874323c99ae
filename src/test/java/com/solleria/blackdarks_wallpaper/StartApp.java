package com.solleria.blackdarks_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * The host's part of starting the app under Robolectric (the README's start command): it opens the
 * manifest's launcher activity, lets the splash hand over to the start screen and that to the
 * pager, and prints what each screen shows. The tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		toPager();
	}

	/** Opens the launcher activity, as a phone does, with its external storage mounted. */
	static Activity launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Runs the app from its launcher through the start screen to the pager. */
	static blackdarkImage_Activity toPager() {
		Activity start = open(next(launch()));
		start.findViewById(R.id.btnStart).performClick();
		blackdarkImage_Activity pager = (blackdarkImage_Activity) open(next(start));
		System.out.println("  pages: " + pager.viewPager.getAdapter().getCount());
		return pager;
	}

	static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println(type.getSimpleName() + ": " + activity.getTitle());
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits, up to 20 s, for the activity that {@code from} starts. */
	static Intent next(Activity from) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper, while other threads work, until the condition holds; fails after 20 s. */
	static void await(java.util.function.BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 400) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
