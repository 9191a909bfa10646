/*
 * Configures Glide through its module hook: images are decoded preferring 32-bit ARGB_8888
 * bitmaps, which keep alpha and full colour depth, and no extra components are registered.
 */
package brasano.purple.eyeshadow.app;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

  @Override public final void applyOptions(Context context, GlideBuilder builder) {

    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
  }

  @Override public final void registerComponents(Context context, Glide glide) {
  }

}
