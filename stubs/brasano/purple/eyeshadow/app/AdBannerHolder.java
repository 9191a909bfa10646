/*
 * Stand-in for the ad service's banner holder, which is not rebuilt here: the viewers only declare
 * a field of this type.
 */
package brasano.purple.eyeshadow.app;

public final class AdBannerHolder {
}
