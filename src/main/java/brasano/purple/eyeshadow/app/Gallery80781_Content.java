package brasano.purple.eyeshadow.app;

import android.Manifest;
import android.app.Activity;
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
import android.content.res.AssetManager;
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
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery80781_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	// Activity, menu settings
	private static ParentResolver parentResolver = new ParentResolver();

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentResolver.isReachable(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * Whether setting a photo as the wallpaper is offered.
	 */
	private boolean wallpaperEnabled =
		!WallpaperSupport.isDisabled();

	/**
	 * Whether sharing a photo is offered.
	 */
	private boolean shareEnabled = true;

	/**
	 * Whether captions are shown on launch. When false, the captions menu item is removed.
	 */
	private boolean captionsDefault = true;

	/**
	 * If set to false, starts the open image at the first position in the gallery, instead of the invoking thumbnail at the other activity.
	 */
	private boolean useIntentPosition = true;

	private int permissionRequestCode;

	int selectedIndex = -1;
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;

	/**
	 * Receives the broadcast sent when the wallpaper has changed.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private AdBannerHolder adBanner = null;

	/**
	 * Passed to each photo fragment when it is created.
	 */
	private ImageCache imageCache = null;

	/**
	 * Set to true when an asynchronous call to set a wallpaper has been made. Provides a way for BroadcastReceiver to provide
	 * feedback to the user.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Toggled when user selects the caption menu item.
	 * Retained outside of the lifetime of the fragments to persist settings between reconstructs.
	 */
	private boolean captionsVisible = captionsDefault;

	/**
	 * Copies the photo asset to a new save location and returns the new file Uri.
	 *
	 * @param photoIndex index of the photo (corresponding to the position within the photo gallery
	 * @param rename rename based on whether this is the wallpaper or not.
	 * @return uri representing the local file system address
	 */
	private Uri exportPhotoFile(int photoIndex, boolean rename) {

		String source = getPhotoPath(photoIndex);
		if (source != "")
		{
			Uri sourceUrl = null;
			sourceUrl = Uri.parse(source);

			if (sourceUrl != null) {

				String pathSegment = sourceUrl.getLastPathSegment();
				String filename = pathSegment;
				// Takes the extension from the last dot, including the dot. For example, "a.b.png"
				// gives ".png".
				String ext = pathSegment.substring(pathSegment.lastIndexOf("."));
				if (rename) {

					if (pathSegment != null && !"".equals(pathSegment)) {
						filename = "wallpaper";
						ext = pathSegment.substring(pathSegment.lastIndexOf("."));
					} else { // last ditch safety
						filename = "wallpaper";
						ext = ".jpg";
					}

				} else {

					if (pathSegment == null || "".equals(pathSegment)) {  // last ditch safety
						filename = "image";
						ext = ".jpg";
					}
				}

				String folder;
				// From API level 8 the shared public Pictures directory is used. Older devices
				// build the equivalent path under the external storage root. Both branches create
				// the "Purple Eyeshadow" folder if it is missing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "Purple Eyeshadow";
					File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Purple Eyeshadow");
					if (!f.exists()) {
						f.mkdirs();
					}
				}
				else
				{
					folder = Environment.getExternalStorageDirectory().getPath() + File.separator + "Pictures" + File.separator + "Purple Eyeshadow";
					File f = new File(folder);
					if (!f.exists()) {
						f.mkdirs();
					}
				}

				if (folder != null)
					folder = uniqueFileUrl(folder, filename, ext);

				Uri targetUrl = null;
				if (folder != null)
					targetUrl = Uri.parse(folder);

				File f = null;
				if (targetUrl != null)
					f = new File(targetUrl.getPath());

				if (f != null)
				{
					AssetManager am = getResources().getAssets();
					AssetFileDescriptor fileDescriptor = null;
					try {
						fileDescriptor = am.openFd(source);
						copyAssetToFile(fileDescriptor, f);

						// let the media scanner pick up the new file
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUrl));

					} catch (IOException e) {
						e.printStackTrace();
						f.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				// The URI is returned even when the copy throws; the partial file is then deleted,
				// so the caller finds no file to offer.
				return targetUrl;

			}
		}

		return null;
	}

	private static String uniqueFileUrl(String directory, String filename, String extension)
	{
		String result = filename + extension;
		int tempIncrement = 0;
		File outputImage = new File(directory, result);
		while(outputImage.exists())
		{
			tempIncrement++;
			result = filename + tempIncrement + extension;
			outputImage = new File(directory, result);
		}
		return "file://" + directory + File.separator + result;
	}

	private void setFragmentCaptions(int photoPagerPosition, boolean showCaption, boolean animate) {

		if ((photoPagerPosition >= 0) && (photoPagerPosition < pagerAdapter.getCount())) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, photoPagerPosition);
			if (fragment != null) {
				fragment.setCaptionVisible(showCaption, animate);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// During a scroll, both the page being left and the next one are visible, so both get the
		// current caption state without animation.
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position+1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position)
	{
		pager.currentPageView = null;
		setFragmentCaptions(position, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery80781_activity_title);

		if (savedInstanceState != null) {
			// A saved state without the key falls back to captions shown.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsDefault;
		}

		imageCache = ImageCache.getInstance(this);

		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; the two calls must stay paired over the
		// activity's lifetime.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);

		// Converts 20 dp to pixels for the current screen. For example, at density 2.0 the margin
		// is 40 px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		// Load start position
		if (useIntentPosition) {
			Bundle extras = getIntent().getExtras();
			int position = -1;

			if (extras != null)
				position = extras.getInt("index_position", -1);

			// -1 is the default when the extra is absent; the pager then stays at its first page.
			if (position != -1) {
				pager.setCurrentItem(position,false);
			}
		}

		// Ads
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, contentAdLayout, AdSettings.AdUnits.CONTENT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// The IDs are defined as group IDs, allowing for easy translation into onContextItemSelected
		if (wallpaperEnabled) {
			menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean result = false;
		int selectedImage = pager.getCurrentItem();

		if (selectedImage == -1)
			return super.onContextItemSelected(item);

		// The group IDs here match those given to menu.add in onCreateContextMenu: 1 is wallpaper
		// and 3 is share. Group 2 is accepted but does nothing.
		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled)
					requestStoragePermission();
				break;
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					// share
					Intent intent = createShareIntent(selectedImage);

					if (intent != null)
						startActivity(intent);
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}

		result = true;

		return result;
	}

	/**
	 * Sets the current photo as wallpaper once the storage permission has been granted.
	 *
	 * @param requestCode	The code the permission was requested with.
	 * @param permissions	The permissions requested for the request.
	 * @param grantResults The results for the corresponding permissions
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

		switch (requestCode) {
			// Matches the request code used in requestStoragePermission. The result always applies
			// to whatever page is current when it arrives, not to the page shown when the request
			// was made.
			case 2: {
				// If request is canceled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pager.getCurrentItem());
				}
				return;
			}

			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * Guards the operation against lacking permissions on api 23
	 */
	private void requestStoragePermission()
	{
		final Activity activity = this;
		// This must stay equal to the case value handled in onRequestPermissionsResult; the
		// rationale dialog passes it to requestPermissions.
		permissionRequestCode = 2;
		// Request write access to external storage

		if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								//Yes button clicked
								ActivityCompat.requestPermissions(activity,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
								break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(message)
					.setPositiveButton(android.R.string.ok, dialogClickListener)
					.setNegativeButton(android.R.string.cancel, dialogClickListener)
					.create()
					.show();

			} else {
				ActivityCompat.requestPermissions(activity,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					2);
			}
		} else {

			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Copies the asset contents to the destination.
	 *
	 * @param fileDescriptor the source.
	 * @param destination the target file
	 * @throws IOException if an error occurs.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fileDescriptor, File destination) throws IOException {

		InputStream input = null;
		OutputStream output = null;

		try {

			// Copies in 8 KB chunks until read returns -1 at the end of the asset.
			byte[] buffer = new byte[8192];
			int bytesRead;
			input = new BufferedInputStream(fileDescriptor.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(destination));
			while((bytesRead = input.read(buffer))!=-1) {
				output.write(buffer, 0, bytesRead);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (input != null) input.close();
				if (output != null) output.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Create a chooser Intent suitable for sharing any photo in this activity.
	 * Returns null when sharing is disabled.
	 *
	 * @param photoPagerPosition if photoPagerPosition is not present, returns null
	 * @return the chooser intent, or null if there is nothing to share.
	 */
	private Intent createShareIntent(int photoPagerPosition)
	{
		Intent intent = null;

		if (shareEnabled) {
			intent = createShareIntentForBinaryPayload(photoPagerPosition);
		}

		if (intent != null) {
			return Intent.createChooser(intent, getString(R.string.share_using));
		}

		return null;
	}

	/**
	 * Prepares an intent suitable to share a photo to capable applications.
	 * @param photoPagerPosition index of photo within the photo pager
	 *
	 * @return the send intent, or null if the photo has no path
	 */
	private Intent createShareIntentForBinaryPayload(int photoPagerPosition) {

		Intent shareIntent = null;

		if (shareEnabled) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");

			String source = getPhotoPath(photoPagerPosition);

			if (source != "") {
				// the photo is served from the assets by the app's content provider
				Uri uri = Uri.parse("content://brasano.purple.eyeshadow.app.provider.FileAssetProvider/" + source);

				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

			} else {
				shareIntent = null;
			}
		}

		return shareIntent;
	}

	/**
	 * Determine the asset path of the photo for the given image index, or an empty string.
	 *
	 * @param photoPagerPosition The index position of the photo within the photo pager.
	 */
	private String getPhotoPath(int photoPagerPosition)
	{
		Resources res = this.getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery80781_photo_files);
		String source = "";
		String folder = "Gallery80781/gallery_569102_182190_80781/";
		// Out-of-range positions yield the empty string, which callers check before using the
		// path.
		if ((photoPagerPosition >= 0) && (photoPagerPosition < photoFiles.length)
			&& !"".equals(photoFiles[photoPagerPosition]) ) {
			source = folder + photoFiles[photoPagerPosition];
		}

		return source;
	}

	private void setAsWallpaper(int position) {

		if (wallpaperEnabled) {

			// Below API level 9, unless the helper prefers the chooser, the asset is streamed
			// directly to WallpaperManager. Otherwise the photo is exported and offered through an
			// ACTION_ATTACH_DATA chooser.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isChooserSupported())
			{
				String source = getPhotoPath(position);

				if (source != "")
				{
					try
					{
						// Set before the stream is handed over, so the ACTION_WALLPAPER_CHANGED
						// broadcast finds it true and WallpaperReceiver can show the success
						// toast. It is cleared again on failure so a later, unrelated wallpaper
						// change is not reported.
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(source);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							is.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}

				}

			} else {

				if (wallpaperEnabled) {

					String photoPath = getPhotoPath(position);

					if (photoPath != "") {

						// export the photo to a local file so it can be handed over through the MediaStore
						Uri exportedUri = exportPhotoFile(position, wallpaperEnabled);

						File photoSetFile = new File(exportedUri.getPath());
						String photoAddress = photoSetFile.getAbsolutePath();
						Uri contentUri = null;

						// Looks up an existing MediaStore row for the exported file's path. A new
						// row is inserted only when none is found and the file exists on disk.
						Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, "_data=? ", new String[] {photoAddress}, null);
						if ((cur != null) && (cur.moveToFirst())) {
							int col = cur.getColumnIndex(MediaStore.Images.Media._ID);
							int id = cur.getInt(col);
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else {
							if (photoSetFile.exists())
							{
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, photoAddress);
								contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (cur != null) cur.close();
						if (contentUri != null) {

							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(contentUri, "image/*");
							intent.putExtra("mimeType","image/*");
							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// The chooser is started with a new-task flag, so the receiving app
							// runs in its own task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								startActivity(chooserIntent);
							} catch (ActivityNotFoundException e) {

								// If no activity can handle the chooser, a helper fallback is
								// preferred. Without one, the asset is streamed to
								// WallpaperManager directly.
								if (WallpaperHelper.canUseWallpaperPicker()) {
									WallpaperHelper.openWallpaperPicker(this);
								} else {

									try  // open as asset
									{
										if (photoPath != "")
										{
											try
											{
												wallpaperPending = true;
												InputStream is = getResources().getAssets().open(photoPath);
												try {
													WallpaperManager.getInstance(this).setStream(is);
												} finally {
													is.close();
												}
											} catch (IOException ex) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}

									} catch (NullPointerException ex) {
									;  // just swallow it
									}
								}
							} // end fallback

						} // end if uri !null

					} // end if photoPath valid

				} // end if wallpaperEnabled
			}
		}

	}

	/**
	 * Manages creation of the Options menu displayed according to this activity or its decendent pages.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		// remove the menu items of disabled features
		if (menu != null) {
			// Features turned off by the flags are removed from the inflated menu, so they never
			// appear.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Share is added in code with its icon and shown always as an action, rather than
			// coming from the menu resource.
			MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.captions:
                // The toggled value is kept in the activity rather than in the fragments, so it
                // survives pages being destroyed and recreated and is saved in
                // onSaveInstanceState.
                captionsVisible = !captionsVisible;

				int pos = pager.getCurrentItem();
                setFragmentCaptions(pos, captionsVisible, true);

                // update the other loaded fragments
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Only fragments whose weak reference is still live are updated. Pages the
                    // adapter has destroyed are rebuilt later from captionsVisible in getItem.
                    WeakReference<Fragment> wr = pagerAdapter.pageFragments.get(i);
                    Fragment f = null;
                    if (wr != null) {
                        f = wr.get();
                    }
                    if ((i != pos) && (f != null)) {
                        ((PhotoViewerFragment) f).setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
			case R.id.set_as_wallpaper:
				requestStoragePermission();
				return true;
			case R.id.share:
				int selectedImage = pager.getCurrentItem();

				// sharing capability determined when creating action bar
				Intent intent = createShareIntent(selectedImage);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Retain user settings.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	/**
	 * Retain user settings, part 2.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Restored before calling super, so the caption state is already set when the superclass
		// restores its state.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Notifies the user when a wallpaper set by this activity has been applied.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// only report wallpapers this activity has set, and only once
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared but its map entry is kept; callers must null-check the
            // result of get().
            super.destroyItem(container, position, object);
            WeakReference<Fragment> wr = pageFragments.get(position);
			if (wr != null) {
				wr.clear();
			}
		}

		@Override
		public int getCount() {
			Resources res = getResources();
			String[] photoFiles = res.getStringArray(R.array.Gallery80781_photo_files);
			return photoFiles.length;
		}

		@Override
		public Fragment getItem(int position) {

			PhotoViewerFragment fragment = null;

			Resources res = getResources();

			if (res != null) {

				String[] photoFiles = res.getStringArray(R.array.Gallery80781_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery80781_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery80781_photo_captions);

				String folder = "Gallery80781/gallery_569102_182190_80781/";
				String source = "";

				if (photoFiles != null && photoTitles != null && photoCaptions != null)
				{
					// Entries in the files, titles and captions arrays are matched by position.
					// All three must have at least getCount() entries, because getCount is taken
					// from the files array.
					source = folder + photoFiles[position];
					// Each new fragment starts from the current captionsVisible value, so pages
					// created after a toggle match the pages already shown.
					fragment = PhotoViewerFragment.newInstance(source, photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
				}

			}

			return fragment;
		}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> wr = pageFragments.get(position);
				if (wr != null) {
					wr.clear();
				}
                // Replaces any earlier reference for this position, so pageFragments holds at most
                // one weak reference per page index.
                pageFragments.put(position, new WeakReference(fragment));
            }
            return object;
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop () {
		super.onStop();
	}


	@Override
	protected void onPause ()
	{
		super.onPause();

	}

	@Override
	protected void onResume ()
	{
		super.onResume();

	}

	@Override
	public void onDestroy()
	{
		// Pairs with registerReceiver in onCreate.
		super.onDestroy();
		// Unregister since the activity is about to be closed.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void setContentView() {setContentView(R.layout.photo_main);}
}
