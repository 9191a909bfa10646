package brasano.purple.eyeshadow.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the tests do to the app's screens as a user would: start them with real intents, tap and
 * long-press their views, pick context menu items.
 */
final class Screens {
	/**
	 * Gallery ids; each has a GalleryN grid activity and a GalleryN_Content viewer activity.
	 */
	static final int[] GALLERIES = { 80781, 80782, 80783, 80784, 80785, 80786 };

	private Screens() {
	}

	/** Empties the process's thumbnail cache, which outlives a test. */
	static void emptyImageCache() throws ReflectiveOperationException {
		Field instance = ImageCache.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Dropping the singleton gives the next getInstance an empty cache; any holder of the old
		// instance keeps using it.
		instance.set(null, null);
	}

	static Class<? extends Activity> grid(int gallery) throws ClassNotFoundException {
		// Loaded by name, so a gallery without its activity fails with ClassNotFoundException.
		return Class.forName("brasano.purple.eyeshadow.app.Gallery" + gallery).asSubclass(Activity.class);
	}

	static Class<? extends Activity> viewer(int gallery) throws ClassNotFoundException {
		return Class.forName("brasano.purple.eyeshadow.app.Gallery" + gallery + "_Content").asSubclass(Activity.class);
	}

	static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		// setup creates, starts, resumes and shows the activity; idling then runs work it posted,
		// such as the first layout.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		idle();
		return controller;
	}

	static Activity startGrid(int gallery) throws ClassNotFoundException {
		return start(grid(gallery), null).get();
	}

	static Activity startViewer(int gallery, int position) throws ClassNotFoundException {
		return start(viewer(gallery), new Intent().putExtra("index_position", position)).get();
	}

	static void idle() {
		// Runs only what is already due on the main looper and doesn't wait for background
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper while background work goes on, until the condition holds. */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds with a 10 ms sleep, about five seconds, then one last check.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	static View cell(Activity grid, int position) {
		RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
		// Null for a position that is not laid out, which fails here with a NullPointerException.
		return recycler.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Long-presses the view and returns the titles of the context menu that opens. */
	static List<String> contextMenu(View view) {
		assertTrue(view.performLongClick());
		idle();
		// Robolectric shows the context menu as an alert dialog whose list adapter holds the item
		// titles in order.
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			titles.add(items.getItem(i).toString());
		}
		return titles;
	}

	/** Long-presses the view and picks the context menu item with that title. */
	static void pickFromContextMenu(View view, String title) {
		// indexOf picks the first item with that title.
		int item = contextMenu(view).indexOf(title);
		assertTrue(title + " is not in the menu", item >= 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}
}
