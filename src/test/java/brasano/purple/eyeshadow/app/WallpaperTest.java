/*
 * Checks the "Set as wallpaper" action on every grid and viewer screen under Robolectric, with a
 * MediaStoreProvider registered for the authority "media". The first test covers the storage
 * permission flow, the export of the photo to Pictures and the ATTACH_DATA chooser that points at
 * the photo's MediaStore row. The second removes the chooser path and checks the SET_WALLPAPER
 * picker, then the direct WallpaperManager fallback and its single success toast. The third checks
 * that the wallpaper items are hidden when the device cannot set wallpapers or a policy forbids
 * it.
 */
package brasano.purple.eyeshadow.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private Application app;

	@Before
	public void registerTheMediaStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		app = RuntimeEnvironment.getApplication();
	}

	/** The six grids, each on its second photo, then the six viewers, each on their second page. */
	private static List<Activity> screens() throws Exception {
		List<Activity> screens = new ArrayList<Activity>();
		for (int gallery : Screens.GALLERIES) {
			screens.add(Screens.startGrid(gallery));
			screens.add(Screens.startViewer(gallery, 1));
		}
		return screens;
	}

	private static void chooseSetAsWallpaper(Activity screen) {
		// Only grids have a recycler, so its presence tells a grid apart from a viewer; both paths
		// act on the second photo, matching the screens that screens() opens.
		if (screen.findViewById(R.id.recycler) != null) {
			Screens.pickFromContextMenu(Screens.cell(screen, 1), "Set as wallpaper");
		} else {
			// clickMenuItem returns false when no item handles the click, so this fails fast if
			// the viewer's menu lacks the item.
			assertTrue(shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper));
			Screens.idle();
		}
	}

	private static String photo(Activity screen) {
		// The asset path is built from the first twelve characters of the activity's simple class
		// name, with the part from its eighth character onward reused as the folder suffix, and
		// photo2.jpg for the second photo.
		String gallery = screen.getClass().getSimpleName().substring(0, 12);
		return gallery + "/gallery_569102_182190_" + gallery.substring(7) + "/photo2.jpg";
	}

	@Test
	public void setAsWallpaperAsksForStorageThenExportsThePhotoAndOffersItToSetAs() throws Exception {
		File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Purple Eyeshadow");
		int exported = 0;
		for (Activity screen : screens()) {
			// Exports are never deleted between screens, so the test expects each one to take the
			// next numbered name: the first is wallpaper.jpg, and with exported at 2 the third is
			// wallpaper2.jpg.
			File file = new File(pictures, exported == 0 ? "wallpaper.jpg" : "wallpaper" + exported + ".jpg");
			chooseSetAsWallpaper(screen);
			assertEquals(WRITE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
			// Request code 2 must match the code passed to onRequestPermissionsResult below, or
			// the grant would not be routed to the export.
			assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
			assertFalse(file.exists());

			// Once refused, the rationale comes first: Cancel asks nothing, OK asks again.
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
			// Kept so that later checks can tell whether Cancel or OK started a new permission
			// request.
			ShadowActivity.PermissionsRequest first = shadowOf(screen).getLastRequestedPermission();
			chooseSetAsWallpaper(screen);
			AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(app.getString(R.string.file_save_permission_request), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
			assertEquals("Cancel", rationale.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Screens.idle();
			// Same request object means Cancel dismissed the rationale without asking for the
			// permission again.
			assertSame(first, shadowOf(screen).getLastRequestedPermission());
			chooseSetAsWallpaper(screen);
			rationale = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("OK", rationale.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Screens.idle();
			assertNotSame(first, shadowOf(screen).getLastRequestedPermission());
			assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);

			// Clears earlier starts so that the next started activity is the chooser from this
			// export.
			shadowOf(screen).clearNextStartedActivities();
			shadowOf(app).grantPermissions(WRITE);
			// Robolectric does not deliver a permission result by itself, so the grant is passed
			// to the activity by hand after the shadow is granted.
			screen.onRequestPermissionsResult(2, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_GRANTED });
			// Counted only after a successful export, so the next screen expects the next numbered
			// file name.
			exported++;
			assertArrayEquals(screen.getClass().getName(), ShareTest.asset(photo(screen)), ShareTest.read(new FileInputStream(file)));

			Intent chooser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
			assertEquals("image/*", setAs.getType());
			// Looks up the row that the export inserted by its file path; the Set-as intent must
			// carry that row's content URI.
			Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=?", new String[] { file.getAbsolutePath() }, null);
			assertTrue(row.moveToFirst());
			assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0)), setAs.getData());
			row.close();
			// Withdrawn so that the next screen starts without the permission and goes through the
			// request again.
			shadowOf(app).denyPermissions(WRITE);
		}
	}

	@Test
	public void withoutAChooserThePickerOrWallpaperManagerSetsItAndOnlyTheOwnChangeIsToastedOnce() throws Exception {
		shadowOf(app).grantPermissions(WRITE);
		// With checked activities, starting an intent that nothing resolves fails, so removing the
		// picker below makes the chooser and picker paths unavailable.
		shadowOf(app).checkActivities(true);
		ComponentName picker = new ComponentName("wallpaper.picker", "wallpaper.picker.Picker");
		IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
		setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
		WallpaperManager wallpapers = WallpaperManager.getInstance(app);

		for (Activity screen : screens()) {
			// Re-added on each pass because it is removed again before the WallpaperManager path
			// is tested.
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
			chooseSetAsWallpaper(screen);
			assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
			shadowOf(app.getPackageManager()).removeActivity(picker);

			int toasts = ShadowToast.shownToastCount();
			app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			Screens.idle();
			// A wallpaper change that this app did not make must not raise a toast.
			assertEquals("another app's change", toasts, ShadowToast.shownToastCount());

			chooseSetAsWallpaper(screen);
			Bitmap set = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
			Bitmap photo = BitmapFactory.decodeStream(app.getAssets().open(photo(screen)));
			// One pixel of the set bitmap against the decoded asset is enough to tell that this
			// screen's photo became the system wallpaper.
			assertEquals(photo.getPixel(5, 5), set.getPixel(5, 5));
			app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			Screens.idle();
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
			app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			Screens.idle();
			// A second change broadcast adds no toast, so the success toast fires once per
			// wallpaper the app sets.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
		}
	}

	@Test
	public void aDeviceThatCannotSetWallpapersOffersNoWallpaperItem() throws Exception {
		shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
		for (int gallery : Screens.GALLERIES) {
			assertEquals(Arrays.asList("Share"), Screens.contextMenu(Screens.cell(Screens.startGrid(gallery), 0)));
			Activity viewer = Screens.startViewer(gallery, 0);
			assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
			// The captions item is still present, so the options menu is built and only the
			// wallpaper item is left out.
			assertNotNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.captions));
			assertEquals(Arrays.asList("Share"), Screens.contextMenu(ViewerTest.page(viewer, 0).findViewById(R.id.photo)));
		}

		// Supported, but not allowed by a policy.
		shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(true);
		shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
		// One gallery's grid is enough to show that the policy check also removes the item.
		assertEquals(Arrays.asList("Share"), Screens.contextMenu(Screens.cell(Screens.startGrid(80784), 0)));
	}
}
