package brasano.purple.eyeshadow.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Finds the device's ways of setting a wallpaper: a "Set as" chooser, or the wallpaper picker.
 */
public final class WallpaperHelper {
	private WallpaperHelper() {
	}

	/**
	 * True when some app takes images through ACTION_ATTACH_DATA.
	 */
	public static boolean isChooserSupported() {
		return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
	}

	/**
	 * True when some app picks wallpapers through ACTION_SET_WALLPAPER.
	 */
	public static boolean canUseWallpaperPicker() {
		return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	/**
	 * Throws ActivityNotFoundException when nothing handles the intent, so callers check
	 * canUseWallpaperPicker first.
	 */
	public static void openWallpaperPicker(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	private static boolean isHandled(Intent intent) {
		// Uses the application's package manager, so no activity is needed; null means no
		// installed activity takes the intent.
		return intent.resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
	}
}
