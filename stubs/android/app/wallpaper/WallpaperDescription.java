/*
 * Stand-in for an Android 16 class that android-all 35 lacks: Robolectric's wallpaper shadow loads
 * it, so WallpaperManager works on the sdk 35 host only with this empty class on the classpath.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
