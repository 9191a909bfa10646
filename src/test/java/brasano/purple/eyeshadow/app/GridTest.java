/*
 * Robolectric tests of the gallery grid. Each cell gets a square thumbnail, decoded in the
 * background to its photo's colour and later served from the shared cache. A tap opens the viewer
 * at that photo. A decode whose view was rebound meanwhile is cached but not shown. The cache is
 * emptied before each test, so the first start of a grid always decodes afresh.
 */
package brasano.purple.eyeshadow.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridTest {
	// The solid colour of each photo of gallery 80783.
	private static final int[] COLOURS = { 0xFFB39DDB, 0xFFE67E22, 0xFF2E86C1 };

	@Before
	public void emptyTheCache() throws Exception {
		Screens.emptyImageCache();
	}

	@Test
	public void gridShowsEachPhotoAsASquareThumbnailAndTakesDecodedOnesFromTheCache() throws Exception {
		final Activity grid = Screens.startGrid(80783);
		// A 320 px wide screen: a third of it is 106, 320 / 106 rounds up to 4 columns of 80.
		final ImageView[] thumbnails = new ImageView[COLOURS.length];
		for (int i = 0; i < thumbnails.length; i++) {
			thumbnails[i] = (ImageView) Screens.cell(grid, i).findViewById(R.id.thumbnail);
			assertEquals(80, thumbnails[i].getWidth());
			assertEquals(80, thumbnails[i].getHeight());
		}
		// Thumbnails arrive from background tasks, so the main looper is idled until all three
		// cells have a drawable.
		Screens.idleUntil(() -> {
			for (ImageView thumbnail : thumbnails) {
				if (thumbnail.getDrawable() == null) return false;
			}
			return true;
		});
		for (int i = 0; i < thumbnails.length; i++) {
			Bitmap bitmap = ((BitmapDrawable) thumbnails[i].getDrawable()).getBitmap();
			// Checks the centre pixel of each scaled thumbnail against that photo's solid colour.
			assertColour(COLOURS[i], bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
		}

		// This is a second start of the same gallery. The cache still holds the three decodes, so
		// the cell gets the very same drawable object. Its tag stays null, so no ThumbnailLoadTask
		// can find a matching tag and overwrite it.
		Activity again = Screens.startGrid(80783);
		ImageView cached = (ImageView) Screens.cell(again, 1).findViewById(R.id.thumbnail);
		assertSame(thumbnails[1].getDrawable(), cached.getDrawable());
		assertNull(cached.getTag());
	}

	@Test
	public void tappingAThumbnailOpensTheViewerAtThatPhotoInEachGallery() throws Exception {
		for (int gallery : Screens.GALLERIES) {
			Activity grid = Screens.startGrid(gallery);
			Screens.cell(grid, 2).performClick();
			// The click only records the started intent; starting the viewer from that intent
			// checks that the position travels inside it.
			Intent opened = shadowOf(grid).getNextStartedActivity();
			assertEquals(Screens.viewer(gallery).getName(), opened.getComponent().getClassName());

			Activity viewer = Screens.start(Screens.viewer(gallery), opened).get();
			assertEquals(2, ViewerTest.currentItem(viewer));
			String[] captions = viewer.getResources().getStringArray(ViewerTest.array(gallery, "captions"));
			assertEquals(captions[2], ((TextView) ViewerTest.page(viewer, 2).findViewById(R.id.caption)).getText().toString());
		}
	}

	@Test
	public void aThumbnailDecodedForAViewReboundMeanwhileIsCachedButNotShown() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// The 80 px layout width gives the task its target side, and the tag binds the view to the
		// first photo.
		view.setLayoutParams(new LinearLayout.LayoutParams(80, 80));
		String path = "Gallery80781/gallery_569102_182190_80781/photo1.jpg";
		view.setTag(path);
		ImageCache cache = ImageCache.getInstance(view.getContext());
		final ThumbnailLoadTask task = new ThumbnailLoadTask(view, path);
		assertNull(cache.loadBitmap(path, task));
		// Rebinds the view before the decode ends. doInBackground caches the result before
		// onPostExecute checks the tag, so the result is kept but never set.
		view.setTag("Gallery80781/gallery_569102_182190_80781/photo2.jpg");
		Screens.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(view.getDrawable());
		assertNotNull(cache.getBitmap(path));
	}

	/**
	 * Compares each colour channel within 3 levels and ignores alpha.
	 */
	static void assertColour(int expected, int actual) {
		// JPEG keeps a solid colour within a few levels.
		assertEquals(Color.red(expected), Color.red(actual), 3);
		assertEquals(Color.green(expected), Color.green(actual), 3);
		assertEquals(Color.blue(expected), Color.blue(actual), 3);
	}
}
