package android.app.wallpaper;

/**
 * An Android 16 class that Robolectric 4.18.1's WallpaperManager shadow names in a method
 * signature; SDK 35 lacks it, so without this name no WallpaperManager call works in tests.
 */
public final class WallpaperDescription {
}
