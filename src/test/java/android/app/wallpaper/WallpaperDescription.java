package android.app.wallpaper;

/**
 * Stand-in: Robolectric 4.18.1's WallpaperManager shadow names this class, which SDK 35 lacks.
 * Without it any use of WallpaperManager dies with NoClassDefFoundError.
 */
public class WallpaperDescription {
}
