package android.app.wallpaper;

/**
 * Empty shim: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which the SDK 35
 * jar lacks, so no WallpaperManager call works without it.
 */
public class WallpaperDescription {
}
