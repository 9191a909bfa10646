/*
 * Exposes files bundled in the app's assets through a read-only content provider, where a URI's
 * path with its first character removed names the asset. onCreate stores the AssetManager that
 * every later open or query uses. openAssetFile and openTypedAssetFile return the asset's
 * descriptor and turn a missing path or any open failure into FileNotFoundException. query opens
 * the asset only to learn its size and returns a one-row cursor describing it. insert, delete and
 * update change nothing.
 */
package brasano.purple.eyeshadow.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files from the app's assets as JPEG images through content URIs.
 */
public class FileAssetProvider extends ContentProvider {
	private AssetManager assets;

	/**
	 * Builds the error text from a localized string resource, formatted with the URI that failed.
	 */
	private static String unableToOpenMessage(Uri uri) {
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		this.assets = getContext().getAssets();

		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		String path = uri.getPath();
		// Drops the leading slash of the URI path, since asset paths are relative to the assets
		// root, e.g. "/img/a.jpg" becomes "img/a.jpg". A missing or empty path leaves null.
		path = (path == null || path.isEmpty()) ? null : path.substring(1);

		if (path == null) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}

		try {
			// AssetManager.openFd works only for assets stored uncompressed in the package, so a
			// compressed asset also ends up as FileNotFoundException here.
			return assets.openFd(path);
		} catch (final IOException ex) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {

		String path = uri.getPath();
		// The same path rule as openAssetFile, so both open methods resolve a given URI to the
		// same asset.
		path = (path == null || path.isEmpty()) ? null : path.substring(1);

		/*
		 * We don't use the "mimeTypeFilter" parameter as we know we only
		 * support a single mime type and no filter is necessary
		 */

		if (path == null) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}

		try {
			return assets.openFd(path);

		} catch (final IOException ex) {

			throw new FileNotFoundException(unableToOpenMessage(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		final String uriPath = uri.getPath();
		final String path = (uriPath == null || uriPath.isEmpty()) ? null : uriPath.substring(1);
		// Length stays 0 when the path is missing, the asset cannot be opened, or the asset is
		// empty, and in every such case the _size column is left out.
		long length = 0L;

		if (path != null) {

			try {
				final AssetFileDescriptor fd = assets.openFd(path);

				if (fd != null) {
					length = fd.getLength();
					// The descriptor is needed only for its length, so it is closed at once rather
					// than left open by a query.
					fd.close();
				}
			} catch (final IOException ex) {
			}
		}

		final String[] columns;
		if (length == 0L) {
			columns = new String[] { "_display_name", "mime_type", "_data" };
		} else {
			columns = new String[] { "_display_name", "_size", "mime_type", "_data" };
		}

		final MatrixCursor cursor = new MatrixCursor(columns);

		if (length == 0L) {
			// Both name and _data hold only the last path segment, so "/img/a.jpg" gives "a.jpg"
			// in each column.
			cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
		} else {
			cursor.addRow(new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment() });
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
