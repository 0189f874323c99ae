/*
 * Robolectric tests that run the app from its launcher to the wallpaper pager through StartApp,
 * then check each feature against the bundled assets: the splash handover, page images, the
 * missing-asset fallback, banner and interstitial ads, download, share and set-as-wallpaper.
 * Images are compared by their top-left pixel, because the shown pages are scaled copies of the
 * assets. Toasts, dialogs, the wallpaper and the media scanner are read back through Robolectric
 * shadows. Interstitials are counted as log lines with the tag InterstitialAd, which
 * InterstitialAd.show() writes. click and select run the main looper after acting, so work the app
 * has posted is done before any assertion.
 */
package com.solleria.blackdarks_wallpaper;

import static com.solleria.blackdarks_wallpaper.StartApp.await;
import static com.solleria.blackdarks_wallpaper.StartApp.launch;
import static com.solleria.blackdarks_wallpaper.StartApp.next;
import static com.solleria.blackdarks_wallpaper.StartApp.toPager;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

// Native graphics, so that Picasso's scaled pages have real pixels.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class WallpaperAppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void splashFillsItsBarThenOpensStartScreenAndFinishesUnlessLeftByBack() throws Exception {
		Activity splash = launch();
		ProgressBar bar = (ProgressBar) splash.findViewById(R.id.splash_screen_progress_bar);
		// next waits up to 20 s for the splash to start an activity, and await does the same for
		// it to finish. Only then is the bar expected to be full.
		assertEquals(blackdarkstart.class.getName(), next(splash).getComponent().getClassName());
		await(splash::isFinishing);
		assertEquals(bar.getMax(), bar.getProgress());

		// A second splash that is left by Back must start nothing. After six seconds of real time
		// and a drained main looper, any start it had queued would already be recorded.
		Activity left = launch();
		left.onBackPressed();
		Thread.sleep(6000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(left).getNextStartedActivity());
	}

	@Test
	public void startScreenOpensPagerShowingAssetIOnPageI() throws Exception {
		blackdarkImage_Activity pager = toPager();
		// The string resource holds the page count as decimal text, so parseInt throws if it holds
		// anything else.
		int size = Integer.parseInt(app.getString(R.string.assetsize));
		assertEquals(size, pager.viewPager.getAdapter().getCount());
		for (int i = size - 1; i >= 0; i--) {
			select(pager, i);
			assertEquals(assetColour(i), shownImage(pager).getPixel(0, 0));
		}
	}

	@Test
	public void missingAssetShowsLauncherIconAndFailsToBeSetOrDownloaded() {
		blackdarkImage_Activity pager = toPager();
		// Appends the id 4 to the adapter's list and notifies the pager, so that the pager gains a
		// page backed by that id.
		pager.customViewPagerAdapter.wallids.add("4");
		pager.customViewPagerAdapter.notifyDataSetChanged();
		select(pager, 4);
		// The page for the missing asset falls back to the launcher icon, which is matched by its
		// top-left pixel.
		assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher).getPixel(0, 0),
				shownImage(pager).getPixel(0, 0));
		click(pager.findViewById(R.id.btnSetAsWallpaper));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Setting WallPaper Failed!!", ShadowToast.getTextOfLatestToast());

		click(pager.findViewById(R.id.btnDownload));
		// The latest dialog after the click is the download progress dialog. Once it closes, the
		// latest dialog must still be the same one, because a failed download opens no success
		// alert.
		Dialog progress = ShadowDialog.getLatestDialog();
		await(() -> !progress.isShowing());
		assertEquals("Download Failed!!", ShadowToast.getTextOfLatestToast());
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void bannerIsHiddenUntilItsAdHasLoaded() {
		blackdarkImage_Activity pager = toPager();
		View banner = pager.findViewById(R.id.adView);
		// The banner is visible in the layout. showBannerAds hides it until the AdView posts
		// onAdLoaded to the main looper, and running that looper shows the banner again.
		assertEquals(View.VISIBLE, banner.getVisibility());
		pager.showBannerAds();
		assertEquals(View.GONE, banner.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void interstitialShowsOnEverySecondPageChange() {
		blackdarkImage_Activity pager = toPager();
		// Starting from page 0, the moves to 1, 2, 3 and 2 are the first to fourth page changes.
		// The count rises only on the second and fourth.
		select(pager, 1);
		assertEquals(0, interstitialsShown());
		select(pager, 2);
		assertEquals(1, interstitialsShown());
		select(pager, 3);
		assertEquals(1, interstitialsShown());
		select(pager, 2);
		assertEquals(2, interstitialsShown());
	}

	@Test
	public void downloadCopiesShownAssetIntoAppFolderAndReportsIt() throws Exception {
		blackdarkImage_Activity pager = toPager();
		select(pager, 2);
		File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
		File saved = new File(folder, "2.jpg");
		int[] views = { R.id.btnDownload, R.id.txtDownload };
		for (int i = 0; i < views.length; i++) {
			// The file is deleted before each round, so the byte comparison below checks this
			// round's copy and not the previous one.
			saved.delete();
			Dialog before = ShadowDialog.getLatestDialog();
			click(pager.findViewById(views[i]));
			// Download finishes with a support-library AlertDialog that is newer than any dialog
			// seen before the click. The dialog shown just before it is the progress dialog, which
			// must already be dismissed.
			await(() -> ShadowDialog.getLatestDialog() != before
					&& ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			Dialog progress = shown.get(shown.size() - 2);
			assertTrue(progress instanceof ProgressDialog && !progress.isShowing());

			// The relative path resolves from the test's working directory to the asset in the
			// source tree, so the saved file must match it byte for byte.
			assertArrayEquals(Files.readAllBytes(new File("src/main/assets/2.jpg").toPath()), Files.readAllBytes(saved.toPath()));
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
			android.support.v7.app.AlertDialog alert =
					(android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Download successfull\nFile saved in folder .." + folder,
					((TextView) alert.findViewById(android.R.id.message)).getText().toString());
			assertEquals("File saved in folder .." + folder, ShadowToast.getTextOfLatestToast());
			click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
			// Each confirmed download adds one interstitial. The second one needs the reload that
			// Global queues after showing, which await's looper runs let complete.
			assertEquals(i + 1, interstitialsShown());
		}
	}

	@Test
	public void shareSendsShownImageThroughChooser() throws Exception {
		blackdarkImage_Activity pager = toPager();
		select(pager, 3);
		int[] views = { R.id.btnShare, R.id.txtshare };
		for (int i = 0; i < views.length; i++) {
			click(pager.findViewById(views[i]));
			Intent chooser = next(pager);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("image/*", send.getType());
			Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
			// The shared stream is a file URI, and it is decoded from its path to compare the
			// pixel with asset 3.
			assertEquals(assetColour(3), BitmapFactory.decodeStream(new FileInputStream(stream.getPath())).getPixel(0, 0));
			assertEquals(i + 1, interstitialsShown());
		}
	}

	@Test
	public void setAsWallpaperAsksThenSetsShownAssetOnOkOnly() throws Exception {
		blackdarkImage_Activity pager = toPager();
		select(pager, 1);
		click(pager.findViewById(R.id.btnSetAsWallpaper));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.setWallpager), shadowOf(ask).getMessage());
		click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(ask.isShowing());
		// Cancelling leaves the shadow WallpaperManager with no system bitmap, so wallpaper()
		// returns null.
		assertNull(wallpaper());

		click(pager.findViewById(R.id.btnSetAsWallpaper));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Wallpaper Set Successfully!!", ShadowToast.getTextOfLatestToast());
		assertEquals(assetColour(1), wallpaper().getPixel(0, 0));
	}

	@Test
	public void setWallpaperSetsShownImageAsIsOrStretchedToDisplay() throws Exception {
		blackdarkImage_Activity pager = toPager();
		select(pager, 1);
		Bitmap shown = shownImage(pager);
		// Calling setWallpaper directly skips the dialog. In the default mode the wallpaper keeps
		// the shown image's height, while "stretch" sizes it to the display metrics.
		pager.setWallpaper("1");
		assertEquals(assetColour(1), wallpaper().getPixel(0, 0));
		assertEquals(shown.getHeight(), wallpaper().getHeight());

		pager.mMode = "stretch";
		pager.setWallpaper("1");
		DisplayMetrics display = new DisplayMetrics();
		pager.getWindowManager().getDefaultDisplay().getMetrics(display);
		assertEquals(display.widthPixels, wallpaper().getWidth());
		assertEquals(display.heightPixels, wallpaper().getHeight());
	}

	private static void click(View view) {
		view.performClick();
		// Idling the main looper runs what the click posted, such as dialogs, toasts and ad loads,
		// before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows page i and waits for its image to load. */
	private static void select(blackdarkImage_Activity pager, int i) {
		pager.viewPager.setCurrentItem(i);
		// Only the page index is set here. Picasso loads the image later, so the test waits up to
		// 20 s until the image view holds a BitmapDrawable.
		await(() -> pager.imgImageItem.getDrawable() instanceof BitmapDrawable);
	}

	private static Bitmap shownImage(blackdarkImage_Activity pager) {
		return ((BitmapDrawable) pager.imgImageItem.getDrawable()).getBitmap();
	}

	private int assetColour(int i) throws Exception {
		// Decodes asset i.jpg and returns its top-left pixel. For example, i = 3 reads 3.jpg.
		return BitmapFactory.decodeStream(app.getAssets().open(i + ".jpg")).getPixel(0, 0);
	}

	private Bitmap wallpaper() {
		// Reads the bitmap that the shadow recorded for the system wallpaper flag. It is null
		// until a wallpaper has been set.
		return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	private static int interstitialsShown() {
		return ShadowLog.getLogsForTag("InterstitialAd").size();
	}
}
