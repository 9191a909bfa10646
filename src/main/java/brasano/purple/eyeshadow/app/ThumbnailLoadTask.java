/*
 * Runs on the pool that ImageCache.loadBitmap starts it on. doInBackground reads the asset's
 * bounds, picks a power-of-two sample size from the target side, decodes and puts the drawable in
 * the shared cache. onPostExecute then sets it only on a view that is still alive and whose tag
 * still names this asset.
 */
package brasano.purple.eyeshadow.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes one asset scaled down to its thumbnail's size, caches it and shows it in the view, unless
 * the view has been rebound to another path meanwhile.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
	private final WeakReference<ImageView> viewReference;
	private final String assetPath;
	private final Resources resources;
	private final ImageCache cache;
	private final int size;

	public ThumbnailLoadTask(ImageView view, String assetPath) {
		this.viewReference = new WeakReference<ImageView>(view);
		this.assetPath = assetPath;
		this.resources = view.getResources();
		this.cache = ImageCache.getInstance(view.getContext());
		// The target side comes from the layout width, so the view needs layout params when the
		// task is built; MATCH_PARENT, WRAP_CONTENT or zero all give 1.
		this.size = Math.max(1, view.getLayoutParams().width);
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(options);

			// The largest power of two that keeps both sides at least the thumbnail's size.
			options.inSampleSize = 1;
			// For a 1000x800 asset and a side of 80 the sample size goes 2, 4, 8 and stops there,
			// since 1000/16 is 62, which leaves a decode of about 125x100.
			while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decode(options);
			if (bitmap == null) {
				return null;
			}

			BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
			cache.putBitmap(assetPath, drawable);
			return drawable;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Opens the asset afresh on each call, because the bounds pass has already read the previous
	 * stream.
	 */
	private Bitmap decode(BitmapFactory.Options options) throws IOException {
		InputStream in = resources.getAssets().open(assetPath);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		ImageView view = viewReference.get();
		if (drawable != null && view != null && assetPath.equals(view.getTag())) {
			view.setImageDrawable(drawable);
		}
	}
}
