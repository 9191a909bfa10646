/*
 * Stand-in for the ad service's banner loader, which is not rebuilt here: it leaves the ad
 * container empty, so no ad is shown.
 */
package brasano.purple.eyeshadow.app;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {
	private AdLoader() {
	}

	public static void load(Activity activity, LinearLayout container) {
		load(activity, container, AdSettings.AdUnits.CONTENT);
	}

	public static void load(Activity activity, LinearLayout container, AdSettings.AdUnits unit) {
	}
}
