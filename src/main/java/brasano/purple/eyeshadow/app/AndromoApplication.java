package brasano.purple.eyeshadow.app;

import android.app.Application;

/**
 * The application object, reachable from code that has no context of its own.
 */
public class AndromoApplication extends Application {
	private static AndromoApplication instance;

	/**
	 * This is null until the application's onCreate has run. It is set once per process.
	 */
	public static AndromoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
