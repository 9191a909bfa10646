/*
 * Robolectric tests of moving between screens: the launcher's list of six galleries, the grid that
 * a tapped row opens, and Up from a grid and from a viewer.
 */
package brasano.purple.eyeshadow.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void launcherListsTheGalleriesAndOpensTheTappedOne() throws Exception {
		Dashboard dashboard = Screens.start(Dashboard.class, null).get();
		ListView list = (ListView) dashboard.findViewById(R.id.galleries);
		String[] titles = { "Smoky Plum", "Violet Glitter", "Lavender Haze", "Amethyst Night", "Lilac Shimmer", "Orchid Glam" };
		// All six rows must be laid out as children before their titles can be read by index.
		assertEquals(titles.length, list.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) list.getChildAt(i)).getText().toString());
		}

		// Row 4, the fifth row, opens Gallery80785, whose action bar takes that row's title.
		shadowOf(list).performItemClick(4);
		Intent opened = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Gallery80785.class.getName(), opened.getComponent().getClassName());
		AppCompatActivity grid = Screens.start(Gallery80785.class, opened).get();
		assertEquals("Lilac Shimmer", grid.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void upFromAGridReturnsToTheLauncherAndUpFromAViewerFinishesIt() throws Exception {
		AppCompatActivity grid = (AppCompatActivity) Screens.startGrid(80782);
		assertTrue((grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertTrue(shadowOf(grid).clickMenuItem(android.R.id.home));
		Intent up = shadowOf(grid).getNextStartedActivity();
		assertEquals(Dashboard.class.getName(), up.getComponent().getClassName());
		// Up from a grid starts the launcher with CLEAR_TOP, so the activities above an existing
		// launcher are cleared instead of a new launcher being stacked.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		Activity viewer = Screens.startViewer(80786, 0);
		// For a viewer, Up is checked only by the viewer finishing.
		assertTrue(shadowOf(viewer).clickMenuItem(android.R.id.home));
		assertTrue(viewer.isFinishing());
	}
}
