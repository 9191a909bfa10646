/*
 * Robolectric tests of the photo viewer: a page's photo, title and caption, and Glide's fade from
 * the grid's cached thumbnail to the full photo. They also cover swiping to the next page and the
 * captions item, which acts on every live page and lasts across recreation. Each test starts with
 * an empty thumbnail cache and a torn-down Glide.
 */
package brasano.purple.eyeshadow.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

	@Before
	public void resetGlideAndTheCache() throws Exception {
		Screens.emptyImageCache();
		// tearDown is not public, so it is reached by reflection; the null receiver makes it a
		// static call.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
	}

	@Test
	public void viewerShowsPhotoTitleAndCaptionAndSwipesToTheNextPhoto() throws Exception {
		// The grid has decoded the first thumbnail, which the viewer shows while Glide loads the photo.
		final Activity grid = Screens.startGrid(80784);
		// The viewer only gets a placeholder if the grid's decode of photo 1 is already cached, so
		// the grid is started first and awaited.
		Screens.idleUntil(() -> ((ImageView) Screens.cell(grid, 0).findViewById(R.id.thumbnail)).getDrawable() != null);
		BitmapDrawable thumbnail = ImageCache.getInstance(grid).getBitmap("Gallery80784/gallery_569102_182190_80784/photo1.jpg");

		final Activity viewer = Screens.startViewer(80784, 0);
		assertEquals(0, currentItem(viewer));
		View page = page(viewer, 0);
		assertEquals("Night Amethyst", ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals("Dark amethyst with a silver inner corner.", ((TextView) page.findViewById(R.id.caption)).getText().toString());

		// Glide fades from the thumbnail to the photo, decoded as ARGB_8888 by GlideConfiguration
		// (Glide's default is RGB_565).
		final ImageView photo = (ImageView) page.findViewById(R.id.photo);
		Screens.idleUntil(() -> photo.getDrawable() instanceof TransitionDrawable);
		TransitionDrawable fade = (TransitionDrawable) photo.getDrawable();
		// Layer 0 is the very object the cache holds, which PhotoViewerFragment passed to Glide as
		// the placeholder; layer 1 is the loaded photo.
		assertSame(thumbnail, fade.getDrawable(0));
		Bitmap bitmap = ((GlideBitmapDrawable) fade.getDrawable(1)).getBitmap();
		assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
		GridTest.assertColour(0xFF4A235A, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));

		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		pager.beginFakeDrag();
		// Dragging left by 70% of the pager's width goes past the halfway point. A second of
		// looper time then lets the settling scroll end on page 1.
		pager.fakeDragBy(-0.7f * pager.getWidth());
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, currentItem(viewer));
		assertEquals("Two amethyst shades blended lid to brow.", ((TextView) page(viewer, 1).findViewById(R.id.caption)).getText().toString());
	}

	@Test
	public void captionsItemHidesAndShowsCaptionsOnLivePagesAndSurvivesRecreation() throws Exception {
		for (int gallery : Screens.GALLERIES) {
			// Starting at position 1 makes pages 0, 1 and 2 live under the pager's default
			// offscreen limit of one, so all three can be checked.
			ActivityController<? extends Activity> controller = Screens.start(Screens.viewer(gallery), new Intent().putExtra("index_position", 1));
			assertEquals(1, currentItem(controller.get()));
			assertEquals(View.VISIBLE, captionsOf(controller.get(), 0));
			assertEquals(View.VISIBLE, captionsOf(controller.get(), 1));

			// A single tap hides the captions on the current page and on both neighbours.
			assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
			assertEquals(View.GONE, captionsOf(controller.get(), 1));
			assertEquals(View.GONE, captionsOf(controller.get(), 0));
			assertEquals(View.GONE, captionsOf(controller.get(), 2));

			// After recreation the hidden state comes back, because setCaptionVisible keeps it in
			// each page fragment's saved arguments.
			controller.recreate();
			Screens.idle();
			assertEquals(View.GONE, captionsOf(controller.get(), 1));
			assertEquals(View.GONE, captionsOf(controller.get(), 2));

			assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
			assertEquals(View.VISIBLE, captionsOf(controller.get(), 1));
			assertEquals(View.VISIBLE, captionsOf(controller.get(), 0));
		}
	}

	/** The id of one of the gallery's arrays, such as Gallery80781_photo_titles. */
	static int array(int gallery, String name) {
		try {
			// Builds a name such as Gallery80784_photo_captions and reads that static field, so a
			// missing array surfaces as an AssertionError that fails the test.
			return R.array.class.getField("Gallery" + gallery + "_photo_" + name).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The live page of that position, found by its title. */
	static View page(Activity viewer, int position) {
		// Pages are matched by title, because the pager keeps only its live pages as children and
		// the test does not rely on their order following the positions.
		String title = viewer.getResources().getStringArray(array(galleryOf(viewer), "titles"))[position];
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (title.equals(((TextView) page.findViewById(R.id.title)).getText().toString())) {
				return page;
			}
		}
		throw new AssertionError("page " + position + " is not live");
	}

	static int captionsOf(Activity viewer, int position) {
		return page(viewer, position).findViewById(R.id.captions).getVisibility();
	}

	static int currentItem(Activity viewer) {
		return ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem();
	}

	private static int galleryOf(Activity viewer) {
		// Characters 7 to 11 of a name such as Gallery80784_Content give the gallery number,
		// 80784; this needs a five-digit number right after "Gallery".
		return Integer.parseInt(viewer.getClass().getSimpleName().substring(7, 12));
	}
}
