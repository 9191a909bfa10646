package brasano.purple.eyeshadow.app;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Whether this device lets the app set wallpapers at all.
 */
public final class WallpaperSupport {
	private WallpaperSupport() {
	}

	/**
	 * True when the device has no wallpaper, or a policy forbids the user to change it.
	 */
	public static boolean isDisabled() {
		WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
		// isWallpaperSupported exists from API 23 and isSetWallpaperAllowed from 24; the version
		// checks keep older devices from calling them.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported())
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed());
	}
}
