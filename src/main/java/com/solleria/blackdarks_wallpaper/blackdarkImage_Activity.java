/*
 * Shows the bundled images 0.jpg, 1.jpg and so on in a swipeable pager, and lets the user save,
 * share or set the shown image as wallpaper. onCreate reads the image count from the "assetsize"
 * string resource and builds one id per image. It then sets up the pager adapter and picks a save
 * folder on external storage, or under the data directory when none is mounted. Each action takes
 * the pager's current position, writes it into the static strWallid and opens "<position>.jpg"
 * from assets. Downloads copy the asset in DownloadFileAsync off the main thread, shares go
 * through Picasso and a temporary file, and the wallpaper is streamed straight to WallpaperManager
 * after a confirmation dialog.
 */
package com.solleria.blackdarks_wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class blackdarkImage_Activity extends Activity {

	/**
	 * Static and shared by the page listener, the share handlers and the download task; each
	 * action sets it from viewPager.getCurrentItem() before use instead of trusting an earlier
	 * value.
	 */
	public static String strWallid;
	public ViewPager viewPager;
	CustomViewPagerAdapter customViewPagerAdapter;
	private PhotoView imageView;
	ImageView imgImageItem;
	private Bitmap bitmap;

	private TextView txtdownload;
	private TextView txtshare;
	private ImageButton btnSetAsWallpaper;
	private ImageButton btnDownload;
	private ImageButton btnShare;
	/**
	 * Picks the branch in setWallpaper(String): only "stretch", "fill" and "fit" do anything (case
	 * ignored), and any other value sets no wallpaper.
	 */
	String mMode = "fill";
	private AdView mAdView;
	private Button btn_Ok, btn_Cancel;
	private Dialog EnterSerialDialog;
	private RadioGroup rg;
	private ArrayList<String> WALLID;
	private ViewPager mPager;
	// Picasso holds a Target only weakly, so the share load's target is kept here until it is done.
	private Target shareTarget;
	File directory;

	/**
	 * Cycles 1 → 2 → 3 → reset to 1 in onPageSelected, so Global.showFullAdGoogle runs on the 2nd,
	 * 4th, 6th page change and so on.
	 */
	private int touchcount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blackdark_view_image);

		mAdView = (AdView) findViewById(R.id.adView);
		showBannerAds();
		WALLID = new ArrayList<String>();
		// getIdentifier returns 0 when no string named "assetsize" exists, and getString(0) then
		// throws Resources.NotFoundException.
		int assetSizeId = getResources().getIdentifier("assetsize", "string",
				getPackageName());
		String assetSize = getResources().getString(assetSizeId);
		Log.e("size = ", "=  == " + assetSize);
		// The value must parse as an int or NumberFormatException is thrown; "3" gives ids
		// "0","1","2" for assets 0.jpg to 2.jpg, and 0 or less leaves the pager empty.
		for (int i = 0; i < Integer.parseInt(assetSize); i++) {
			WALLID.add(String.valueOf(i));
		}
		setTitle(getResources().getString(R.string.app_name));

		viewPager = (ViewPager) findViewById(R.id.viewPAger);
		customViewPagerAdapter = new CustomViewPagerAdapter(WALLID);
		viewPager.setAdapter(customViewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Show an interstitial on every second page change
				touchcount++;
				if (touchcount == 3) {
					touchcount = 1;
					// touchcount is reset before the ad call, so the count restarts on every
					// second change whatever that call does.
					Global.showFullAdGoogle();

				}
				strWallid = String.valueOf(position);
				Log.e("current", "### : " + strWallid);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		btnSetAsWallpaper = (ImageButton) findViewById(R.id.btnSetAsWallpaper);
		btnDownload = (ImageButton) findViewById(R.id.btnDownload);
		btnShare = (ImageButton) findViewById(R.id.btnShare);
		txtdownload = (TextView) findViewById(R.id.txtDownload);
		txtshare = (TextView) findViewById(R.id.txtshare);

		// MEDIA_MOUNTED means readable and writable; any other state, such as read-only, falls to
		// the data-directory branch.
		Boolean isSDPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);

		Log.e("sd card present", " " + isSDPresent);

		if (isSDPresent) {
			// Path is "<storage root>/<app_name>/"; mkdirs also creates missing parents, and if it
			// fails, createNewFile in the download throws and the task reports failure.
			directory = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ getResources().getString(R.string.app_name) + "/");

			if (!directory.exists())
				directory.mkdirs();

		} else {
			directory = new File(Environment.getDataDirectory()
					.getAbsolutePath()
					+ "/"
					+ getResources().getString(R.string.app_name) + "/");

			if (!directory.exists())
				directory.mkdirs();
		}

		// Every click starts a new task, because an AsyncTask instance can be executed only once.
		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				new DownloadFileAsync().execute();
			}

		});

		txtdownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				new DownloadFileAsync().execute();
			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Read at click time so the share matches the page on screen.
				strWallid = String.valueOf(viewPager.getCurrentItem());
				Log.e("Current item", strWallid);
				Picasso.with(getApplicationContext())
						.load("file:///android_asset/" + strWallid + ".jpg")
						.into(shareTarget = new Target() {

							// Empty, so a missing or unreadable asset gives no message.
							public void onBitmapFailed(Drawable errorDrawable) {
							}

							public void onBitmapLoaded(Bitmap b,
									Picasso.LoadedFrom from) {
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("image/*");
								// Returns null if writing the temporary file fails, and then
								// nothing is shared.
								Uri imageToShareUri = getLocalBitmapUri(b);
								if (imageToShareUri == null) {
									Toast.makeText(getApplicationContext(), "Share Failed!!",
											Toast.LENGTH_SHORT).show();
									return;
								}
								share.putExtra(Intent.EXTRA_STREAM,
										imageToShareUri);
								// Sends empty text next to the image stream.
								share.putExtra(Intent.EXTRA_TEXT, "");
								startActivity(Intent.createChooser(share,
										"Share Image"));

								Global.showFullAdGoogle();
							}

							public void onPrepareLoad(Drawable placeHolderDrawable) {
							}
						});
			}
		});

		// Same share flow as btnShare, for taps on its label.
		txtshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				strWallid = String.valueOf(viewPager.getCurrentItem());
				Log.e("Current item", strWallid);
				Picasso.with(getApplicationContext())
						.load("file:///android_asset/" + strWallid + ".jpg")
						.into(shareTarget = new Target() {

							public void onBitmapFailed(Drawable errorDrawable) {
							}

							public void onBitmapLoaded(Bitmap b,
									Picasso.LoadedFrom from) {
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("image/*");
								Uri imageToShareUri = getLocalBitmapUri(b);
								if (imageToShareUri == null) {
									Toast.makeText(getApplicationContext(), "Share Failed!!",
											Toast.LENGTH_SHORT).show();
									return;
								}
								share.putExtra(Intent.EXTRA_STREAM,
										imageToShareUri);
								share.putExtra(Intent.EXTRA_TEXT, "");
								startActivity(Intent.createChooser(share,
										"Share Image"));

								Global.showFullAdGoogle();
							}

							public void onPrepareLoad(Drawable placeHolderDrawable) {
							}
						});
			}
		});

		EnterSerialDialog = new Dialog(blackdarkImage_Activity.this,
				R.style.CustomTransparentPageDialog);
		EnterSerialDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		EnterSerialDialog.setContentView(R.layout.popup_layout);

		btn_Ok = (Button) EnterSerialDialog.findViewById(R.id.btn_Ok);
		btn_Cancel = (Button) EnterSerialDialog.findViewById(R.id.btn_cancel);
		rg = (RadioGroup) EnterSerialDialog.findViewById(R.id.rgoption);

		btnSetAsWallpaper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setWallpaper();
			}
		});

	}

	// SAVE IN LOCAL PHONE
	public Uri getLocalBitmapUri(Bitmap bmp) {
		// Starts null and stays null if any step throws, which the share handlers turn into a
		// "Share Failed!!" toast.
		Uri bmpUri = null;
		try {
			// The timestamp in the name gives each share its own file, so an earlier one still
			// being read is not overwritten.
			File file = new File(
					getExternalFilesDir(Environment.DIRECTORY_PICTURES),
					"share_image_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// The bytes are PNG despite the .jpg name; PNG is lossless and ignores the quality
			// value of 90.
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			bmpUri = Uri.fromFile(file);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return bmpUri;
	}

	// ADMOB ADDS SHOW

	public void showBannerAds() {
		// Hidden until onAdLoaded makes it visible, so a banner that never loads takes no space.
		mAdView.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("10320A15A6A126B7BEF2315871DC3224").build();
		mAdView.loadAd(adRequest);

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				mAdView.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Takes the bitmap from imgImageItem, the page that setPrimaryItem marked as shown, and the
	 * drawable must be a BitmapDrawable or the cast throws.
	 */
	public void setWallpaper(final String currentItem) {
		bitmap = ((BitmapDrawable) imgImageItem.getDrawable()).getBitmap();
		// "stretch" and "fit" run the same steps: the image is scaled to exactly the screen size
		// in pixels, so on a 1080×1920 screen a 1200×1200 image becomes 1080×1920 and its aspect
		// ratio changes.
		if (mMode.equalsIgnoreCase("stretch")) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			int height = displayMetrics.heightPixels;
			int width = displayMetrics.widthPixels;
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(getApplicationContext());
			try {
				wallpaperManager.setBitmap(scaledBitmap);
				wallpaperManager.suggestDesiredDimensions(width, height);
				Toast.makeText(getApplicationContext(), "Wallpaper Set", Toast.LENGTH_SHORT)
						.show();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// "fill" passes the bitmap unscaled and only suggests the screen size.
		if (mMode.equalsIgnoreCase("fill")) {
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(getApplicationContext());
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);

			int h = displayMetrics.heightPixels;
			int w = displayMetrics.widthPixels;

			try {
				wallpaperManager.setBitmap(bitmap);
				wallpaperManager.suggestDesiredDimensions(w, h);
				Toast.makeText(getApplicationContext(), "Wallpaper Set", Toast.LENGTH_SHORT)
						.show();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (mMode.equalsIgnoreCase("fit")) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			int height = displayMetrics.heightPixels;
			int width = displayMetrics.widthPixels;
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(getApplicationContext());
			try {
				wallpaperManager.setBitmap(scaledBitmap);
				wallpaperManager.suggestDesiredDimensions(width, height);
				Toast.makeText(getApplicationContext(), "Wallpaper Set", Toast.LENGTH_SHORT)
						.show();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs a confirmation first; the current item is read when OK is pressed, and
	 * try-with-resources closes the asset stream whether setStream succeeds or throws.
	 */
	private void setWallpaper() {
		new AlertDialog.Builder(this)

				.setTitle(
						getResources().getString(R.string.app_name))
				.setMessage(
						getResources().getString(R.string.setWallpager))
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								try (InputStream asset = getAssets().open(
										viewPager.getCurrentItem() + ".jpg")) {
									WallpaperManager.getInstance(
											getApplicationContext()).setStream(asset);
									Toast.makeText(getApplicationContext(),
											"Wallpaper Set Successfully!!",
											Toast.LENGTH_SHORT).show();

								} catch (final IOException e) {
									// Both a missing asset and a failed setStream end here, as
									// both throw IOException.
									Toast.makeText(getApplicationContext(),
											"Setting WallPaper Failed!!",
											Toast.LENGTH_SHORT).show();

								}

							}
						})
				.setNegativeButton(
						getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();

							}
						}).create().show();
	}

	/***** Adapter class extends with PagerAdapter ******/

	class CustomViewPagerAdapter extends PagerAdapter {

		/**
		 * One entry per page; its size is the page count and each entry is the asset's base name.
		 */
		ArrayList<String> wallids;

		LayoutInflater mLayoutInflater;

		public CustomViewPagerAdapter(ArrayList<String> wallids)

		{
			this.wallids = wallids;
			mLayoutInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return wallids.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated view itself as the page key, so identity
			// comparison is enough; the cast requires viewpager_item's root to be a LinearLayout.
			return view == ((LinearLayout) object);
		}

		/**** This method will be invoked when a page is requested to create ****/
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// attachToRoot is false because addView below attaches the page, as instantiateItem
			// must.
			View itemView = mLayoutInflater.inflate(R.layout.viewpager_item,
					container, false);

			// Overwritten for each page built, so it refers to the most recently created page,
			// which can be a neighbour preloaded off screen rather than the shown one.
			imageView = (PhotoView) itemView.findViewById(R.id.imgwallpaperoriginal);
			// fit() waits until the view is measured and scales the image to it; if loading fails,
			// the launcher icon is shown instead.
			Picasso.with(getApplicationContext())
					.load("file:///android_asset/" + wallids.get(position)+ ".jpg")
					.error(R.drawable.ic_launcher)
					.fit().into(imageView);

			container.addView(itemView);

			return itemView;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The shown page's image is the one that setWallpaper(String) sets.
			imgImageItem = (ImageView) ((View) object).findViewById(R.id.imgwallpaperoriginal);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Undoes the addView from instantiateItem, using the view that served as the key.
			container.removeView((LinearLayout) object);
		}
	}

	private int getItem(int i) {
		// Index offset from the current page; for example, on page 4, getItem(1) gives 5 and
		// getItem(-1) gives 3.
		return viewPager.getCurrentItem() + i;
	}

	class DownloadFileAsync extends AsyncTask<String, String, String> {

		/**
		 * Built when the task object is created, on the main thread during the click.
		 */
		ProgressDialog pd = new ProgressDialog(blackdarkImage_Activity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("Download", "Start");
			// Runs on the main thread before doInBackground, fixing which image is copied.
			strWallid = String.valueOf(viewPager.getCurrentItem());
			pd.setMessage("Downloading in progress ...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// The same name serves as asset path, destination file name and success result.
			String name = strWallid + ".jpg";
			AssetManager am = getApplicationContext().getAssets();

			try {
				File imageFile = new File(directory, strWallid + ".jpg");
				Log.e("Image file ", "Create" + strWallid + ".jpg");

				Log.e("File created at", "" + imageFile.getPath());
				// Returns false if the file exists; the FileOutputStream below then truncates it,
				// so an earlier save of the same image is overwritten.
				imageFile.createNewFile();

				try (InputStream is = am.open(name);
						OutputStream os = new FileOutputStream(imageFile)) {
					byte[] data = new byte[8];
					int len;
					// read returns -1 only at end of stream, and only the len bytes it filled are
					// written, so a final short read adds no stale bytes.
					while ((len = is.read(data)) != -1) {
						os.write(data, 0, len);
					}
					os.flush();
				}
				
				String filePath = imageFile.getAbsolutePath();

				// Asks the media scanner to index the new file so gallery apps can list it;
				// nothing is done once the scan completes.
				MediaScannerConnection.scanFile(blackdarkImage_Activity.this, new String[] { filePath }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});
				
			} catch (IOException e) {
				e.printStackTrace();
				// A null result makes onPostExecute show "Download Failed!!" instead of the
				// success dialog.
				return null;
			}

			// The name is returned when the copy succeeded and null when it failed.
			return name;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("Download", "Completed");
			// Dismissed before the branch so the progress dialog closes on success and on failure.
			pd.dismiss();
			if (result == null) {
				Toast.makeText(blackdarkImage_Activity.this, "Download Failed!!",
						Toast.LENGTH_LONG).show();
				return;
			}
			android.support.v7.app.AlertDialog.Builder alertc = new android.support.v7.app.AlertDialog.Builder(blackdarkImage_Activity.this);

			alertc.setTitle("Download Image");
			alertc.setMessage("Download successfull\nFile saved in folder .." + directory);
			alertc.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					Global.showFullAdGoogle();
				}
			});
			// Not cancellable, so OK is the only way out, and that always runs the full-screen ad
			// call.
			alertc.setCancelable(false);
			alertc.show();
			Toast.makeText(blackdarkImage_Activity.this,
					"File saved in folder .." + directory, Toast.LENGTH_LONG).show();
			
		}

	}

}
