/*
 * Stand-in for the ad service's settings, which are not rebuilt here: only the ad unit that the
 * viewers name.
 */
package brasano.purple.eyeshadow.app;

public final class AdSettings {
	private AdSettings() {
	}

	public enum AdUnits {
		CONTENT
	}
}
