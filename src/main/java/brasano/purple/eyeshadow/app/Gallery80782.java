/*
 * Shows a grid of photo thumbnails bundled as assets, opens a detail screen when one is tapped,
 * and offers a long-press menu to share a photo or set it as wallpaper. The inner adapter binds
 * the thumbnails. Its holders size each cell from the thumbnail dimension computed in onCreate,
 * and they carry the adapter position as the menu item id. Choosing wallpaper stores that position
 * in pendingPosition and asks for storage write permission if it is needed. Only then is the asset
 * copied to the public pictures folder, registered with the media store and handed to a system
 * chooser. A receiver registered for the activity's lifetime turns the wallpaper-changed broadcast
 * into a success message, but only while a direct wallpaper set is pending.
 */
package brasano.purple.eyeshadow.app;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Each photo is addressed by its index in the photo name arrays, and that index is shared by the
 * thumbnail list, the context menu item ids and the detail screen's "index_position" extra.
 */
public class Gallery80782 extends AndromoActivity {
	private static final int LAYOUT_LIST = 0;
	private static final int LAYOUT_GRID = 1;

	/**
	 * Shared by every instance, and consulted with the "material" key to decide whether
	 * up-navigation to a parent is possible.
	 */
	private static AndromoActivity.ParentResolver parentNavigation = new AndromoActivity.ParentResolver();

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;

	PhotoAdapter adapter;

	/**
	 * -1 means not yet loaded; onCreate fills it from the saved grid preference only in that case.
	 */
	int layoutStyle = -1;

	private int lastIndex = -1;
	/**
	 * Read once when the activity is built; it decides whether the wallpaper menu entry appears
	 * and whether any wallpaper path runs.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on failure or when the
	 * change broadcast arrives, so only those sets produce the success toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * Stores the request code and photo position across the asynchronous permission dialog, so
	 * onRequestPermissionsResult can resume with the same photo.
	 */
	int pendingRequestCode;
	private int pendingPosition;

	/**
	 * Both are computed in onCreate before the adapter is created; holders read thumbnailSize to
	 * make square cells.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutMode = LAYOUT_GRID; // LAYOUT_GRID or LAYOUT_LIST

	/*
	 * Export the specified photo to the user's public pictures directory.
	 *
	 * @param position The index into the photo list for the photo to export
	 *
	 * @return The export URI
	 */
	private Uri exportPhotoToGallery(int position, boolean isWallpaper) {
		Uri exportUri = null;

		// An empty asset path means the array slot has no file, and nothing is exported.
		String assetPath = getAssetPath(position);
		if (assetPath != "") {
			Uri resUri = Uri.parse(assetPath);

			if (resUri != null) {
				// Export the file, if we haven't already done so
				String resFileName = resUri.getLastPathSegment();
				// The extension keeps its leading dot, e.g. "rose.png" gives ".png".
				String resFileExt = resFileName.substring(resFileName.lastIndexOf("."));

				// Wallpaper exports keep the source extension but are renamed "wallpaper"; plain
				// exports keep the source name, so repeated exports become wallpaper1.jpg,
				// wallpaper2.jpg and so on instead of overwriting.
				if (isWallpaper) {
					if (resFileName != null && !"".equals(resFileName)) {
						resFileExt = resFileName.substring(resFileName.lastIndexOf("."));
						resFileName = "wallpaper";
					} else {
						resFileExt = ".jpg";
						resFileName = "wallpaper";
					}
				} else {
					if (resFileName != null && !"".equals(resFileName)) {
					} else {
						resFileExt = ".jpg";
						resFileName = "image";
					}
				}

				File exportDir;
				// Newer systems use the public Pictures directory; older ones build the same
				// Pictures path under external storage by hand, both with an app-named subfolder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Purple Eyeshadow");
				else
					exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Purple Eyeshadow");

				if (!exportDir.exists()) exportDir.mkdirs();
				String exportPath = exportDir.getAbsolutePath();
				if (exportPath != null) {
					exportPath = uniqueFilePath(exportPath, resFileName, resFileExt);
				}

				File exportFile = null;
				if (exportPath != null) {
					// exportUri is set before the copy, so the caller receives it even when the
					// copy below throws.
					exportUri = Uri.parse(exportPath);
					if (exportUri != null) exportFile = new File(exportUri.getPath());
				} else {
					exportUri = null;
				}

				if (exportFile != null) {
					try {
						// openFd reads the asset through a file descriptor; on an IOException the
						// partial file is deleted and a toast is shown.
						copyAssetToFile(getResources().getAssets().openFd(assetPath), exportFile);

						// Make the new photo show up in the Gallery
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						exportFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return exportUri;
	}

	private String getAssetPath(int position) {
		// Reads the full-size file list; the adapter reads a separate thumbnail list indexed by
		// the same positions.
		String photoNames[] = getResources().getStringArray(R.array.Gallery80782_photo_files);

		String assetPath = "";
		// A blank entry yields "", which every caller treats as no photo at that position.
		if (!"".equals(photoNames[position])) {
			assetPath = "Gallery80782/gallery_569102_182190_80782/" + photoNames[position];
		}
		return assetPath;
	}

	private static String uniqueFilePath(String directory, String fileName, String fileExtension) {
		String fn = fileName + fileExtension;
		File f = new File(directory, fn);
		int c = 0;
		while (f.exists()) {
			fn = fileName + String.valueOf(++c) + fileExtension;
			f = new File(directory, fn);
		}
		return "file://" + directory + File.separator + fn;
	}

	private static void copyAssetToFile(AssetFileDescriptor afd, File exportFile) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			// Copies in 8 KB chunks until read returns -1; each failure is logged and rethrown to
			// the caller.
			byte[] buf = new byte[8192];

			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(exportFile));
			int c;
			while ((c = in.read(buf)) != -1) {
				out.write(buf, 0, c);
			}
		} catch (final IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed in finally, so the asset descriptor and output file are
			// released on success and on error.
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentNavigation.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/*
	 * Set the specified photo as the system wallpaper.
	 * 
	 * @param position The index into the photo list for the photo to export
	 */
	private void setPhotoAsWallpaper(int position) {
		Uri contentUri = null;
		if (wallpaperEnabled) {
			// This branch goes through a system chooser. The else branch at the end, used on old
			// systems without chooser support, writes the asset straight to the WallpaperManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserSupported()) {
				if (wallpaperEnabled) {
					String assetPath = getAssetPath(position);
					if (assetPath != "") {
						// wallpaperEnabled is always true here, so the export takes the
						// "wallpaper" file name.
						Uri exportedUri = exportPhotoToGallery(position, wallpaperEnabled);
						File exportFile = new File(exportedUri.getPath());
						String exportPath = exportFile.getAbsolutePath();

						ContentResolver cr = getContentResolver();
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{exportPath}, null);
						// If the scan has not indexed the file yet but the file exists, a row with
						// just its path is inserted to get a content URI.
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (exportFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, exportPath);
							contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) cursor.close();

						if (contentUri != null) {
							// ATTACH_DATA with an image MIME type lets the user pick which app
							// uses the photo, for example as wallpaper.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(contentUri, "image/*");
							intent.putExtra("mimeType", "image/*");

							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// NEW_TASK is added so the chooser starts as its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								// When no activity handles the chooser, the code opens the
								// wallpaper picker if the helper allows it, and otherwise sets the
								// wallpaper directly from the asset stream.
								if (WallpaperHelper.canUseWallpaperPicker())
									WallpaperHelper.openWallpaperPicker(this);
								else {
									try {
										if (assetPath != "") {
											try {
												// Set before setStream so that the WALLPAPER_CHANGED
												// broadcast triggered by the call finds it true.
												wallpaperPending = true;
												InputStream in = getResources().getAssets().open(assetPath);
												WallpaperManager manager = WallpaperManager.getInstance(this);
												try {
													manager.setStream(in);
												} finally {
													in.close();
												}
											} catch (IOException ioe) {
												wallpaperPending = false;
												Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
												toast.show();
											}
										}
									} catch (final NullPointerException ex) {
									}
								}
							}
						}
					}
				}
			} else {
				String assetPath = getAssetPath(position);
				if (assetPath != "") {
					try {
						// Same direct path as the fallback above: the flag is raised first and
						// lowered again if opening or streaming the asset fails.
						wallpaperPending = true;
						InputStream in = getResources().getAssets().open(assetPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(in);
						} finally {
							in.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		// The item id carries the adapter position, set in onCreateContextMenu; the group id
		// selects the action, 1 for wallpaper and 3 for share.
		int position = item.getItemId();
		if (position == RecyclerView.NO_POSITION) {
			result = super.onContextItemSelected(item);
		} else {
			switch (item.getGroupId()) {
				case 1: // Set as Wallpaper
					if (wallpaperEnabled) {
						// Code 2 ties the permission request to onRequestPermissionsResult, which
						// resumes with pendingPosition.
						pendingRequestCode = 2;
						pendingPosition = position;

						// Check for WRITE_EXTERNAL_STORAGE permission
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// If the user has denied before, a dialog explains why the permission
							// is needed, and the request is sent only after OK; Cancel does
							// nothing.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener dialogOnClick = new DialogInterface.OnClickListener() {
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												// Send permission request
												ActivityCompat.requestPermissions(Gallery80782.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
												break;
											default:
												break;
										}
									}
								};
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogOnClick).setNegativeButton(android.R.string.cancel, dialogOnClick).create().show();
							} else {
								// Send permission request
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
						} else {
							// We already have permission to write to the SD card: go ahead and set the wallpaper
							setPhotoAsWallpaper(pendingPosition);
						}
					}
					break;
				case 2:
					// Group 2 is never added to the menu, so it is accepted and ignored.
					break;
				case 3: // Share
					if (shareEnabled) {
						Intent intent = null;
						if (shareEnabled) {
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/jpeg");

							String assetPath = getAssetPath(position);
							if (assetPath != "") {
								// The stream URI is the provider authority followed by the asset
								// path, so the receiving app reads the bundled file through that
								// provider without an exported copy.
								intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://brasano.purple.eyeshadow.app.provider.FileAssetProvider/" + assetPath));
								intent = Intent.createChooser(intent, getString(R.string.share_using));
							} else {
								intent = null;
							}
						}
						if (intent != null) startActivity(intent);
					}
					break;
				default:
					result = super.onContextItemSelected(item);
			}
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		if (layoutStyle == -1) layoutStyle = GridPreferences.getGridStyle(this);

		setToolbarTitle(R.string.Gallery80782_activity_title);

		// Use the lower dimension of the screen to compute the
		// thumbnailSize and columnCount
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			// Determine our screen size so that we can divide the width into thumbnail-sized pieces
			final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

			// The thumbnail side is a third of the shorter screen edge, and the column count
			// rounds up so the cells fill the width. At 1080x1920 the side is min(360,640)=360,
			// 1080/360=3 columns, and the side stays 360. At 1920x1080 the side is 360,
			// 1920/360=5, 5<5.33 gives 6 columns, and the side becomes 1920/6=320.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double) display.getWidth() / thumbnailSize)
				columnCount++;

			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			// layoutMode is initialised to LAYOUT_GRID and not changed in this class, so the grid
			// manager with columnCount spans is used.
			switch (layoutMode) {
				case LAYOUT_LIST:
					layoutManager = new LinearLayoutManager(this);
					break;

				case LAYOUT_GRID:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;

				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			// Set adapter
			adapter = new PhotoAdapter(this);
			// Spacing decoration is added only for the grid layout.
			if (layoutMode == LAYOUT_GRID)
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			recyclerView.setAdapter(adapter);
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);

		AdLoader.load(this, layout);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu itemMenu) {
		return super.onCreateOptionsMenu(itemMenu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// Only a grant of the first, and only, requested permission resumes the wallpaper
				// action; a denial leaves it dropped silently.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setPhotoAsWallpaper(pendingPosition);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public final class PhotoAdapter extends RecyclerView.Adapter {

		private ImageCache cache = null;
		/**
		 * Thumbnail file names, indexed like the full-size list that getAssetPath reads.
		 */
		int photoIndexArrayId = R.array.Gallery80782_photo_index_files;
		Resources resources = getResources();

		String[] photoNames = resources.getStringArray(photoIndexArrayId);

		private final LayoutInflater inflater;
		private Context mContext = null;

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				// Access the image cache
				String assetPath = "Gallery80782/gallery_569102_182190_80782/" + photoNames[position];
				final ThumbnailLoadTask task = new ThumbnailLoadTask(thumbnailHolder.thumbnail, assetPath);
				thumbnailHolder.thumbnail.setTag(assetPath);
				final BitmapDrawable image = cache.loadBitmap(assetPath, task);
				if (image != null) {
					thumbnailHolder.thumbnail.setImageDrawable(image);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(v);
		}

		@Override
		public final int getItemCount() {
			// The item count comes from the thumbnail list, so positions passed to getAssetPath
			// index the full-size list by the same number.
			return photoNames.length;
		}

		public PhotoAdapter(final Context context) {
			super();

			mContext = context;
			inflater = LayoutInflater.from(context);

			// Access the image cache
			cache = ImageCache.getInstance(context);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			public ThumbnailHolder(final View view) {
				super(view);
				view.setOnClickListener(this);
				// The long-press menu is attached only when at least one of wallpaper or share is
				// enabled.
				if (wallpaperEnabled || shareEnabled) view.setOnCreateContextMenuListener(this);

				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				// Fixed thumbnailSize square parameters make every cell the same size regardless
				// of image dimensions.
				if (thumbnail != null)
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
			}

			@Override
			public final void onClick(final View v) {
				final int position = getAdapterPosition();

				try {
					// The detail activity is found by name at run time; if the class is absent the
					// tap does nothing.
					Class theClass = Class.forName("brasano.purple.eyeshadow.app.Gallery80782_Content");
					Intent i = new Intent(Gallery80782.this, theClass);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// CLEAR_TOP plus the position extra tells the detail screen which photo to
					// show first.
					i.putExtra("index_position", position);
					ActivityLauncher.launch(Gallery80782.this, i);
				} catch (ClassNotFoundException e) {
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				final int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				// Each entry uses the adapter position as its item id, which onContextItemSelected
				// reads back as the photo index.
				if (wallpaperEnabled) menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
				if (shareEnabled) menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
			}
		}
	}

	/**
	 * Turns the system wallpaper-changed broadcast into a success toast, but only for sets this
	 * activity started directly.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			// Clearing the flag after the toast keeps a later wallpaper change from elsewhere from
			// showing the message again.
			if (wallpaperPending) {
				final Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
	}

}
