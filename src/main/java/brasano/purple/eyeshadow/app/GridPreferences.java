package brasano.purple.eyeshadow.app;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The grid settings kept in the app's preferences.
 */
public final class GridPreferences {
	/**
	 * Key under which the grid style is stored as an int.
	 */
	private static final String GRID_STYLE = "grid_style";

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private GridPreferences() {
	}

	/**
	 * The saved grid style; 1, the grid, when none is saved.
	 */
	public static int getGridStyle(Context context) {
		// A value saved under this key as another type makes getInt throw ClassCastException.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(GRID_STYLE, 1);
	}
}
