/*
 * Shows a full-screen photo viewer that pages through images bundled as assets, listed by parallel
 * string arrays of file names, titles and captions. A fragment-state pager adapter builds one
 * viewer fragment per page and keeps weak references to them by position, so the caption toggle
 * can reach pages that are created but not on screen. The options and context menus offer two
 * actions on the current page. Sharing passes a content URI for the asset. Setting a wallpaper
 * first checks storage write permission, then either streams the asset straight to the wallpaper
 * manager or copies it into the public Pictures folder and hands its media-store URI to a chooser.
 * A broadcast receiver registered in onCreate and unregistered in onDestroy shows a success toast
 * after a direct wallpaper write.
 */
package brasano.purple.eyeshadow.app;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery80783_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Set to 2 before each permission request, the code that the OK button of the rationale dialog
	 * passes and that onRequestPermissionsResult handles.
	 */
	private int storagePermissionRequestCode;
	PhotoPagerAdapter pagerAdapter;
	int selectedPosition = -1;
	PhotoViewPager pager;
	private boolean restoreSavedPosition = true;
	/**
	 * Read once when the activity is built; when false, the wallpaper menu items are removed and
	 * setWallpaper does nothing.
	 */
	private boolean wallpaperEnabled = !(WallpaperSupport.isDisabled());
	private boolean shareEnabled = true;
	private boolean captionsEnabledByDefault = true;
	/**
	 * Caption state shared by all pages: passed to each new fragment, flipped by the captions menu
	 * item, and saved under "CaptionState" when the activity is recreated.
	 */
	private boolean captionsVisible = captionsEnabledByDefault;
	private ImageCache imageCache = null;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Set true only just before a direct WallpaperManager write and cleared on failure or when the
	 * change broadcast arrives, so the toast follows only writes made here.
	 */
	private boolean wallpaperPending = false;
	private AdBannerHolder adBanner = null;


	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		private WallpaperChangedReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Clearing the flag after the toast keeps a later wallpaper change made elsewhere from
			// showing it again.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Weak references to the fragments this adapter handed out, keyed by page position; the
		 * base adapter owns the fragments, so an entry may yield null once its page is destroyed
		 * or collected.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public final int getCount() {
			// The page count is the length of the file-name array, re-read from resources on each
			// call; the title and caption arrays are indexed by the same position, so they need at
			// least as many entries.
			String[] photoFileNames = getResources().getStringArray(R.array.Gallery80783_photo_files);
			return photoFileNames.length;
		}

		public final Fragment getItem(int position) {
			PhotoViewerFragment frag = null;
			Resources r = getResources();
			if (r != null) {
				String[] photoFileNames = r.getStringArray(R.array.Gallery80783_photo_files);
				String[] photoTitles = r.getStringArray(R.array.Gallery80783_photo_titles);
				String[] photoCaptions = r.getStringArray(R.array.Gallery80783_photo_captions);
				if (photoFileNames != null && photoTitles != null && photoCaptions != null) {
					// The asset path is the gallery folder plus the file name, the same path
					// getPhotoPath builds, so viewing, sharing and wallpaper all use the same
					// file.
					frag = PhotoViewerFragment.newInstance("Gallery80783/gallery_569102_182190_80783/" + photoFileNames[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
				}
			}
			return frag;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment already created for this position or builds one
			// through getItem; in either case the map is pointed at it.
			Object instance = super.instantiateItem(container, position);
			if (instance != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) instance;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(
						fragment));
			}
			return instance;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Only the reference is cleared, and its key stays in the map, so later lookups for
			// this position get null from get().
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}
	}

	private static ParentResolver parentChecker = new ParentResolver();

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(Gallery80783_Content.this, "material");
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	};

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Handles only request code 2, used by both requests in requestStorageAndSetWallpaper; a grant
	 * sets the wallpaper for the page shown when the result arrives, and a denial does nothing.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2:
				// An empty result array is treated the same as a denial.
				if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setWallpaper(pager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void requestStorageAndSetWallpaper() {
		storagePermissionRequestCode = 2;
		// If permission is already held, the wallpaper is set at once. If the system asks for a
		// rationale, a dialog explains first and its OK button sends the request. Otherwise the
		// request goes out directly. Both requests end in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				final String message = getString(R.string.file_save_permission_request);
				final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
					// Cancel shares this listener but matches no case, so dismissing the dialog
					// neither requests permission nor sets a wallpaper.
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery80783_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode);
								break;
						}
					}
				};
				final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Gallery80783_Content.this);
				builder.setMessage(message)
						.setPositiveButton(android.R.string.ok, dialogListener)
						.setNegativeButton(android.R.string.cancel, dialogListener);
				builder.create().show();
			}
			else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		}
		else {
			setWallpaper(pager.getCurrentItem());
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// Items are removed from the inflated menu rather than hidden.
			if (!captionsEnabledByDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// Share is added in code rather than from the menu resource and is pinned to the
			// toolbar with an icon.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void updateFragment(int index, boolean showCaption, boolean animateTransition) {
		// Indices outside 0 to count-1 are ignored; this covers the position + 1 call on the last
		// page, for example index 5 with 5 pages.
		if (index >= 0 && index < pagerAdapter.getCount()) {
			// Used here as a lookup: it returns the fragment already created for the index or
			// builds one, and also refreshes the weak-reference map.
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (frag != null) {
				frag.setCaptionVisible(showCaption, animateTransition);
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {}

	@Override
	public final void onPageScrolled(int position, float f, int positionOffsetPixels) {
		// While the pager scrolls, the page at position and the one after it can both be visible,
		// so both get the current caption state without animation.
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		pager.currentPageView = null;
		// Only the selected page is updated; its neighbours were already updated during scrolling.
		updateFragment(position, captionsVisible, false);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		if (id == R.id.share) {
			startActivity(createShareIntent(pager.getCurrentItem()));
		}
		else if (id == R.id.set_as_wallpaper) {
			requestStorageAndSetWallpaper();
		}
		else if (id == R.id.captions) {
			// Only the visible page animates. The other pages still reachable through weak
			// references switch without animation, and pages created later take the new state from
			// getItem.
			captionsVisible = !captionsVisible;
			final int currentIndex = pager.getCurrentItem();
			updateFragment(currentIndex, captionsVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); ++i) {
				PhotoViewerFragment frag = null;
				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
				if (ref != null) {
					frag = (PhotoViewerFragment) ref.get();
				}
				if (i != currentIndex && frag != null) {
					frag.setCaptionVisible(captionsVisible, false);
				}
			}
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		int current = pager.getCurrentItem();
		if (current != -1) {
			// The group ids match the items added in onCreateContextMenu: 1 is wallpaper and 3 is
			// share. Group 2 is consumed without doing anything.
			if (item.getGroupId() == 1) {
				if (wallpaperEnabled) {
					requestStorageAndSetWallpaper();
				}
				result = true;
			}
			else if (item.getGroupId() == 2) {
				result = true;
			}
			else if (item.getGroupId() == 3) {
				if (shareEnabled) {
					// share photo context menu option selected
					Intent intent = createShareIntent(current);
					if (intent != null) {
						startActivity(intent);
					}
				}
				result = true;
			}
		}
		// Items outside these groups, or any item when no page is current, go to the superclass.
		if (!result) {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Returns null when sharing is off or the position has no file. Otherwise it returns a chooser
	 * wrapping ACTION_SEND with type image/jpeg, whose stream URI is the file provider's authority
	 * followed by the asset path.
	 */
	private Intent createShareIntent(int position) {
		Intent intent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String path = getPhotoPath(position);
				if (path != "") {
					intent.putExtra(
							Intent.EXTRA_STREAM,
							Uri.parse("content://brasano.purple.eyeshadow.app.provider.FileAssetProvider/"
									+ path));
				}
				else {
					intent = null;
				}
			}
			if (intent != null) {
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return intent;
	}

	private String getPhotoPath(int position) {
		Resources r = getResources();
		String[] photoFileNames = r.getStringArray(R.array.Gallery80783_photo_files);
		// Positions out of range and blank array entries both give the empty string, which callers
		// treat as no photo.
		if (position < 0 || position >= photoFileNames.length || "".equals(photoFileNames[position])) {
			return "";
		}
		return "Gallery80783/gallery_569102_182190_80783/" + photoFileNames[position];
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	private void setWallpaper(int position) {

		// Below Gingerbread, when the helper reports no chooser support, the asset stream is
		// written straight to WallpaperManager. Otherwise the photo is exported and offered to
		// other apps.
		if (wallpaperEnabled && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported())) {
			final String path = getPhotoPath(position);
			if (path != "") {
				try {
					// Set before the write, so the change broadcast that follows finds it true.
					wallpaperPending = true;
					InputStream is = getResources().getAssets().open(path);
					try {
						WallpaperManager.getInstance(this).setStream(is);
					}
					finally {
						// The stream is closed whether setStream returns or throws.
						is.close();
					}
				}
				catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(Gallery80783_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (wallpaperEnabled) {

			final String path = getPhotoPath(position);
			if (path != "") {

				// Export the selected photo and get its URI
				Uri uri = exportPhotoToGallery(position, wallpaperEnabled);

				// Look up the exported image in the media store and open a chooser
				// so the user can decide where to set that wallpaper.
				File imageFile = new File(uri.getPath());
				String filePath = imageFile.getAbsolutePath();
				String[] proj = new String[] { MediaStore.Images.Media._ID };
				// Looks up the media-store row whose DATA column equals the exported file's
				// absolute path, to get a content URI for it.
				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						proj,
						MediaStore.Images.Media.DATA + "=? ",
						new String[] {
							filePath
						},
						null);

				uri = null;
				if (cursor != null && cursor.moveToFirst()) {

					int id = cursor.getInt(cursor
							.getColumnIndex(MediaStore.MediaColumns._ID));
					// Builds the content URI from the row id, for example the external images URI
					// followed by "/57".
					uri = Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							String.valueOf(id));
				}
				else if (imageFile.exists()) {

					// If the cursor is empty, we need to create a new entry
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, filePath);
					uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				if (cursor != null) cursor.close();

				if (uri != null) {
					// ACTION_ATTACH_DATA with an image type lets the user pick an app that uses
					// the picture, such as a wallpaper setter; the "mimeType" extra repeats the
					// type for receivers that read it.
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
					}
					catch (ActivityNotFoundException e) {
						// Fallbacks when no app handles the chooser: first the system wallpaper
						// picker if the helper allows it, otherwise the same direct stream write
						// as on older platforms.
						if (WallpaperHelper.canUseWallpaperPicker()) {
							WallpaperHelper.openWallpaperPicker(this);
						}
						else {
							try {
								final String photoPath = getPhotoPath(position);
								if (photoPath != "") {
									try {
										wallpaperPending = true;
										InputStream is = getResources().getAssets().open(photoPath);
										try {
											WallpaperManager.getInstance(this).setStream(is);
										}
										finally {
											is.close();
										}
									}
									catch (IOException ex) {
										wallpaperPending = false;
										Toast.makeText(Gallery80783_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException npe) {
								// ignored
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the descriptor's bytes into outFile in 8192-byte chunks until read returns -1. Both
	 * streams are closed in finally, and I/O errors are printed and rethrown so the caller can
	 * delete the partial file.
	 */
	private static void copyAsset(AssetFileDescriptor res, File outFile) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			int BUFFER_SIZE = 8192;
			byte[] b = new byte[BUFFER_SIZE];
			int len = 0;
			in = new BufferedInputStream(res.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outFile));
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private Uri exportPhotoToGallery(int position, boolean asWallpaper) {
		String path = getPhotoPath(position);
		if (path != "") {
			Uri photoPathUri = Uri.parse(path);
			if (photoPathUri != null) {
				String fileName = photoPathUri.getLastPathSegment();
				String base = fileName;
				String ext = fileName.substring(fileName.lastIndexOf("."));
				// For a wallpaper the base name is always "wallpaper" and the extension comes from
				// the asset, so "flowers.png" is saved as wallpaper.png, or with a number suffix
				// if that name exists. A blank name falls back to ".jpg".
				if (asWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						base = "wallpaper";
						ext = ".jpg";
					}
					else {
						base = "wallpaper";
						ext = fileName.substring(fileName.lastIndexOf("."));
					}
				}
				else {
					if (fileName == null || "".equals(fileName)) {
						base = "image";
						ext = ".jpg";
					}
				}

				File dir;
				// From Froyo on, the public Pictures directory comes from the platform; earlier
				// versions build the same Pictures path under external storage by hand. Both paths
				// end in the app's own folder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES),
							File.separator +
							"Purple Eyeshadow");
				}
				else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Purple Eyeshadow");
				}

				if (!dir.exists()) {
					// Parent directories are created as needed.
					dir.mkdirs();
				}

				String dirPath = dir.getAbsolutePath();
				String target = null;
				Uri targetUri = null;
				if (dirPath != null) {
					target = uniqueFileUrl(dirPath, base, ext);
				}
				if (target != null) {
					targetUri = Uri.parse(target);
				}
				File photoFile = null;
				if (targetUri != null) {
					photoFile = new File(targetUri.getPath());
				}

				if (photoFile != null) {
					try {
						AssetFileDescriptor afd = getResources().getAssets().openFd(path);
						copyAsset(afd, photoFile);
						// The scan broadcast lets the media store and gallery apps index the new
						// copy.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
					}
					catch (IOException e) {
						e.printStackTrace();
						// On a failed copy the partial file is removed and the wallpaper failure
						// toast is shown.
						photoFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				// Returned even when the copy failed; the partial file is then deleted, so callers,
				// which check that the file exists, offer nothing.
				return targetUri;
			}
		}
		return null;
	}

	private static String uniqueFileUrl(String baseDirPath, String name, String fileExtension) {
		String fileName = name + fileExtension;
		File dest = new File(baseDirPath, fileName);
		int index = 0;
		while (dest.exists()) {
			++index;
			fileName = name + index + fileExtension;
			dest = new File(baseDirPath, fileName);
		}
		return "file://" + baseDirPath + File.separator + fileName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery80783_activity_title);
		if (savedInstanceState != null) {
			// A saved state restores the caption flag, defaulting to true; a fresh start uses the
			// default.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else {
			captionsVisible = captionsEnabledByDefault;
		}
		// This cache is passed into every fragment that getItem creates.
		imageCache = ImageCache.getInstance(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the activity's whole life; onDestroy unregisters it.
		registerReceiver(wallpaperReceiver, filter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// A 20dp gap between pages, converted to pixels for the screen density, for example 40
		// pixels at density 2.0.
		pager.setPageMargin(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						20, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		if (restoreSavedPosition) {
			Bundle extras = getIntent().getExtras();
			int position = -1;
			if (extras != null) {
				// The "index_position" extra picks the starting page; if it is missing or -1, the
				// pager keeps its default first page.
				position = extras.getInt("index_position", -1);
			}
			if (position != -1) {
				pager.setCurrentItem(position, false);
			}
		}

		LinearLayout ad_container = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, ad_container, AdSettings.AdUnits.CONTENT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// The key must match the reads in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The flag is restored before the superclass restores its state.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Group ids 1 and 3 are the values onContextItemSelected checks.
			menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; unregistering here stops further
		// toasts after the activity is gone.
		unregisterReceiver(wallpaperReceiver);
	}
}
