package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a
 * method signature, and on SDK 35 (whose android-all lacks it) reflecting over the shadow fails with
 * NoClassDefFoundError as soon as the app touches WallpaperManager. Nothing calls it.
 */
public final class WallpaperDescription {
}
