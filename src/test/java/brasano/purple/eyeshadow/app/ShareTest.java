/*
 * Robolectric tests of sharing. They cover the three places a photo can be shared from in every
 * gallery, and the file asset provider's type, metadata and refusal of a missing asset. A share
 * must end as a chooser around ACTION_SEND whose stream URI, read back through the content
 * resolver, yields the asset's exact bytes.
 */
package brasano.purple.eyeshadow.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private static final String PROVIDER = "content://brasano.purple.eyeshadow.app.provider.FileAssetProvider/";

	@Test
	public void shareFromGridAndViewerMenusStartsAChooserForThePhotosBytes() throws Exception {
		for (int gallery : Screens.GALLERIES) {
			// Position 1 in both the grid and the viewer is the second photo, photo2.jpg.
			String photo = "Gallery" + gallery + "/gallery_569102_182190_" + gallery + "/photo2.jpg";

			Activity grid = Screens.startGrid(gallery);
			// The photo is shared three ways: the grid cell's context menu, the viewer's options
			// menu, and the context menu of the viewer page's photo.
			Screens.pickFromContextMenu(Screens.cell(grid, 1), "Share");
			assertSharesPhoto(grid, photo);

			Activity viewer = Screens.startViewer(gallery, 1);
			assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
			assertSharesPhoto(viewer, photo);

			Screens.pickFromContextMenu(ViewerTest.page(viewer, 1).findViewById(R.id.photo), "Share");
			assertSharesPhoto(viewer, photo);
		}
	}

	@Test
	public void providerDescribesAnAssetAndRefusesAMissingOne() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = Uri.parse(PROVIDER + "Gallery80782/gallery_569102_182190_80782/photo3.jpg");
		assertEquals("image/jpeg", resolver.getType(uri));

		Cursor row = resolver.query(uri, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("photo3.jpg", row.getString(row.getColumnIndex("_display_name")));
		// The _size column must equal the asset's byte length, which is read separately through
		// AssetManager.
		assertEquals(asset("Gallery80782/gallery_569102_182190_80782/photo3.jpg").length, row.getLong(row.getColumnIndex("_size")));
		assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
		row.close();

		try {
			resolver.openInputStream(Uri.parse(PROVIDER + "Gallery80782/missing.jpg"));
			fail("a missing asset was opened");
		} catch (FileNotFoundException e) {
			// A missing asset fails with a FileNotFoundException whose message starts with the URI
			// that could not be opened.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to open file: " + PROVIDER + "Gallery80782/missing.jpg"));
		}
	}

	private static void assertSharesPhoto(Activity screen, String photo) throws IOException {
		// Each call takes the next recorded start, so the three shares in one loop pass are
		// checked in order.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(PROVIDER + photo, stream.toString());
		// Reading the stream back through the resolver goes through the provider, which shows that
		// it serves the bytes and not just the URI.
		assertArrayEquals(asset(photo), read(screen.getContentResolver().openInputStream(stream)));
	}

	static byte[] asset(String path) throws IOException {
		return read(RuntimeEnvironment.getApplication().getAssets().open(path));
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read returns -1, then closes the stream the caller opened.
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
