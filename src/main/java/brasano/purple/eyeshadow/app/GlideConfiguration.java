package brasano.purple.eyeshadow.app;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {

  @Override public final void a(f_2 builder) {

    // Decodes images in ARGB_8888 rather than the library default, which gives better colour at
    // the cost of memory.
    builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
  }

}
