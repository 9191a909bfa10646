package brasano.purple.eyeshadow.app;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The process's memory cache of decoded thumbnails, keyed by asset path.
 */
public class ImageCache {
	/**
	 * Created once, on the first getInstance call, under the class lock, and kept for the life of
	 * the process.
	 */
	private static ImageCache instance;

	// Sized in kilobytes: an eighth of the memory this process may use.
	private final LruCache<String, BitmapDrawable> cache =
			new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
				@Override
				protected int sizeOf(String path, BitmapDrawable drawable) {
					// Counted in kilobytes to match the cache's limit; a bitmap under 1 KB counts
					// as 0.
					return drawable.getBitmap().getByteCount() / 1024;
				}
			};

	private ImageCache() {
	}

	/**
	 * Synchronized so two threads can't each create their own cache.
	 */
	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * Returns the cached thumbnail for the path, or starts the task that decodes it off the main
	 * thread and returns null.
	 */
	public BitmapDrawable loadBitmap(String path, ThumbnailLoadTask task) {
		BitmapDrawable cached = getBitmap(path);
		if (cached == null) {
			// The task caches its own result through putBitmap; an AsyncTask runs only once, so
			// each call needs a new task.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return cached;
	}

	public BitmapDrawable getBitmap(String path) {
		return cache.get(path);
	}

	void putBitmap(String path, BitmapDrawable drawable) {
		cache.put(path, drawable);
	}
}
