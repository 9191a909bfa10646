/*
 * Shows a grid of photo thumbnails whose asset file names come from a string array resource, and
 * lets the user open, share or set each photo as wallpaper. A tap starts the content activity with
 * the cell's position. A long press builds a context menu whose item id is that position.
 * onContextItemSelected routes wallpaper choices through a storage-permission check, storing the
 * position in pendingItemId for onRequestPermissionsResult. setAsWallpaper either streams the
 * asset to WallpaperManager or exports it to the public Pictures folder and offers it to a
 * chooser. The wallpaperPending flag is shared with a receiver registered in onCreate and
 * unregistered in onDestroy.
 */
package brasano.purple.eyeshadow.app;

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
import java.io.OutputStream;

public class Gallery80785 extends AndromoActivity{
	/**
	 * Only created in onCreate when the recycler view is found in the layout.
	 */
	PhotoIndexAdapter adapter;

	/**
	 * Static, so one resolver serves every instance of this activity; only isParentReachable uses
	 * it.
	 */
	private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();

	protected RecyclerView recyclerView;

	protected RecyclerView.LayoutManager layoutManager;

    /**
     * Adapter position of the wallpaper entry awaiting a permission answer; it is read back in
     * onRequestPermissionsResult after the request returns.
     */
    private int pendingItemId;

	/**
	 * Set to 2 before a permission request; the rationale dialog's OK button passes this value as
	 * the request code.
	 */
	int permissionRequestCode;

	// Cached value of the display mode at last query
	int gridStyle = -1;

    private int lastPosition = -1;
	/**
	 * Evaluated once per instance, when the activity object is constructed; it gates both the
	 * context menu listener and the wallpaper entry.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;

	/**
	 * True from just before a direct setStream call until the wallpaper-changed broadcast arrives
	 * or the stream fails.
	 */
	private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver =  new WallpaperChangedReceiver();

	/**
	 * Both stay 0 until onCreate computes them; the adapter is created only afterwards because
	 * every holder reads thumbnailSize.
	 */
	private int thumbnailSize =0;
	private int columnCount =0;
	// 0 = list, 1 = grid
	private int layoutType = 1;

	public final class PhotoIndexAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;

        private ImageCache imageCache = null;
        private Context context;

		/**
		 * These initializers run when the adapter is constructed and use the enclosing activity's
		 * resources, so the file list is fixed for the adapter's lifetime.
		 */
		int resourceId = brasano.purple.eyeshadow.app.R.array.Gallery80785_photo_index_files;
		Resources res = getResources();

		String[] fileNames = res.getStringArray(resourceId);

		public PhotoIndexAdapter(Context context) {
			super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
		}

        public final class ThumbnailHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail;

			public ThumbnailHolder(View itemView) {
				super(itemView);

				thumbnail = null;

				itemView.setOnClickListener(this);

				// Without either option no context menu listener is attached, so a long press
				// shows no menu at all.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					// Makes each thumbnail a square whose side is the per-column width computed in
					// onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}

			}

			@Override
			public void onClick(View v) {
				final int position = getAdapterPosition();

                try {
                    // The target class is looked up by name at runtime; if it cannot be found, the
                    // click does nothing.
                    Class classRef = Class.forName("brasano.purple.eyeshadow.app.Gallery80785_Content");
                    final Intent intent = new Intent(Gallery80785.this, classRef);
                    // If the content activity is already in the task, the activities above it are
                    // cleared rather than a second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);

                    ActivityLauncher.launch(Gallery80785.this, intent);
                } catch (ClassNotFoundException e) {
                }
			}

			@Override
			public void onCreateContextMenu(
					ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo info) {

				// The position becomes the menu item id and the group id selects the action (1
				// wallpaper, 3 share), matching the switch in onContextItemSelected.
				final int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				
				if (shareEnabled) {
					menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
				}
			}

		}

		@Override
		public int getItemCount() {
			return fileNames.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
					int position) {
			String photoFileName = null;

			ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;

			if (thumbHolder != null && thumbHolder.thumbnail != null) {
				// Thumbnails are read from the same asset folder that getAssetPath uses, but their
				// names come from the index array rather than the photo array.
				photoFileName = "Gallery80785/gallery_569102_182190_80785/" + fileNames[position];

                ThumbnailLoadTask task = new ThumbnailLoadTask(thumbHolder.thumbnail, photoFileName);

				// The path is kept as the view's tag while loading; when the cache already holds
				// the bitmap it is shown immediately and the tag is cleared, otherwise the view
				// keeps the tag and the task handed to the cache.
				thumbHolder.thumbnail.setTag(photoFileName);
				BitmapDrawable bitmap = imageCache.loadBitmap(photoFileName, task);
				if (bitmap != null) {
					thumbHolder.thumbnail.setImageDrawable(bitmap);
					thumbHolder.thumbnail.setTag(null);
				}

			}

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			
			// The parent is passed so that layout params are resolved, but the view is not
			// attached, because RecyclerView attaches it itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			
			return new ThumbnailHolder(view);
		}

	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean isParentReachable() {

		return parentResolver.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(brasano.purple.eyeshadow.app.R.layout.photo_index_main);
	}

	// Asset and file helper methods
	private String getAssetPath(int position) {

		// The photo array is read on each call. An empty entry yields "", which the callers test
		// to skip the action. For an entry "a.jpg" the result is the asset folder prefix followed
		// by "a.jpg".
		Resources res = getResources();
		String preloadFiles[] = res.getStringArray(R.array.Gallery80785_photo_files);
		String path = "";

		if (!"".equals(preloadFiles[position])) {
			final String assetFolder = "Gallery80785/gallery_569102_182190_80785/";

            path = assetFolder + preloadFiles[position];
		}

		return path;
	}

	/**
	 * Builds a file URI in the given directory whose file name is not taken yet,
	 * appending a counter to the name when needed.
	 */
	private static String createUniqueFileUri(String path, String name,
			String format) {
		String fileUri = name + format;
		File file = new File(path, fileUri);
		int index = 0;
		while (file.exists()) {
			index++;
			fileUri = name + index + format;
			file = new File(path, fileUri);
		}

		return "file://" + path + File.separator + fileUri;
	}

	/**
	 * Copies the contents of an asset into the given file.
	 */
	private static void copyAssetToFile(final AssetFileDescriptor inputAsset,
			final File outputFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Each read fills at most 8192 bytes, and exactly the r bytes read are written; read
			// returns -1 at the end of the asset.
			final byte[] buffer = new byte[8192];
			in = new BufferedInputStream(inputAsset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));

			int r = -1;
			while ((r = in.read(buffer)) != -1) {
				out.write(buffer, 0, r);
			}
		} catch (final IOException e) {
			// Rethrown after logging, so exportPhoto's catch can delete the partly written file.
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the output stream flushes its buffer, so the file is complete only after
			// this block.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

    /**
     * Saves asset to file and returns a URI for the file
     * @return the URI for the file, or null if there is no asset for the position
     */
    private Uri exportPhoto(int position, final boolean isWallpaper) {
        String assetPath = getAssetPath(position);

        if (assetPath != "") {

            Uri assetURI = Uri.parse(assetPath);
            Uri outputUri = null;

            File file = null;

            if (assetURI != null) {

                String imageName = assetURI.getLastPathSegment();
                // The extension keeps its dot, so "photo.png" gives ".png".
                String fileExtension = imageName.substring(imageName.lastIndexOf("."));

                // Wallpaper exports are always named "wallpaper" plus the asset's extension, so
                // repeated exports are numbered by createUniqueFileUri; other exports keep the
                // asset's name.
                if (isWallpaper) {
                    if (imageName == null || "".equals(imageName)) {
                        imageName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = imageName.substring(imageName.lastIndexOf("."));
                        imageName = "wallpaper";
                    }
                } else {
                    if (imageName == null || "".equals(imageName)) {
                        imageName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File dir = null;

                // The public Pictures directory API exists from API level 8; older builds compose
                // the same Pictures/Purple Eyeshadow path by hand under external storage.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Purple Eyeshadow");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Purple Eyeshadow");
                }

                if (!dir.exists()) {
                    // mkdirs also creates any missing parent directories.
                    dir.mkdirs();
                }

                String location = dir.getAbsolutePath();
                if (null != location) {
                    location = createUniqueFileUri(location, imageName, fileExtension);
                }

                if (null != location) {
                    outputUri = Uri.parse(location);
                    if (null != outputUri) {
                        file = new File(outputUri.getPath());
                    }
                }

                if (null != file) {
                    try {
                        AssetFileDescriptor asset = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(asset, file);

                        // Asks the media scanner to index the new file so that it shows up in the
                        // media store and in gallery apps.
                        final Intent update = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                        sendBroadcast(update);

                        return outputUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // After a failed copy the URI is still returned, and the partial file is deleted;
                // setAsWallpaper checks file.exists before inserting it into the media store.
                return outputUri;
            }
        }

        return null;

    }

	/**
	 * Sets an image asset as the device wallpaper, either by streaming it directly to the
	 * wallpaper manager or by offering it to a "set as" chooser.
	 */
	@SuppressWarnings("deprecation")
	private void setAsWallpaper(int position) {
		
		if (wallpaperEnabled) {
			// The direct stream is used only before Gingerbread and when no chooser is supported;
			// every other case exports the file and offers a "set as" chooser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
				String photoPath = getAssetPath(position);

				if (photoPath != "") {
					try {
						// Set before setStream so that the wallpaper-changed broadcast this causes
						// makes the receiver show the success toast.
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(photoPath);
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
			} else if (wallpaperEnabled) {
				String photoPath = getAssetPath(position);
				Uri uri = null;
				Intent intent = null;

				if (photoPath != "") {

					// wallpaperEnabled is true in this branch, so the export is named "wallpaper".
					Uri exportedUri = exportPhoto(position, wallpaperEnabled);

					File file = new File(exportedUri.getPath());
                    String filePath = file.getAbsolutePath();
                    // An existing media store row with the same file path is reused, and its id
                    // builds the content URI; for id 42 that is the images collection URI ending
                    // in "/42". Otherwise a new row is inserted, but only if the file exists.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null );
                    if (cursor != null && cursor.moveToFirst() ) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) cursor.close();
                    if (uri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the user pick an app to use
                        // the image, for example to set it as wallpaper.
                        intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        Intent setAsIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // The chooser is started in a new task.
                        setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                        	startActivity(setAsIntent);
                        } catch (ActivityNotFoundException e) {
                        	// Fallback order when no chooser activity exists: the wallpaper picker
                        	// if WallpaperHelper allows it, otherwise the asset is streamed
                        	// straight to WallpaperManager.
                        	if (WallpaperHelper.canUseWallpaperPicker()) {
                        		WallpaperHelper.openWallpaperPicker(this);
                        	} else {
	                        	// No activity handles the chooser; send image directly to wallpaper manager
	                        	try {
	                        		if (photoPath != "") {
	                        	
	                        			try {
	                        				wallpaperPending = true;
	                        				InputStream is = getResources().getAssets().open(photoPath);
	                        				try {
	                        					WallpaperManager.getInstance(this).setStream(is);
	                        				} finally {
	                        					is.close();
	                        				}
	                        			} catch (IOException ioe) {
	                        				wallpaperPending = false;
	                        				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	                        			}

	                        		}
	                        	} catch (final NullPointerException npe) {
	                        		// Silently ignore null pointer failures

	                        	}
                        	}
                        }
                    }
				}
			}
		}

	}

	/*
	 * Activity lifecycle handlers
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole lifetime of the activity, up to onDestroy, so a wallpaper
        // change that completes while the activity is paused still clears the pending flag.
        registerReceiver(wallpaperReceiver, filter);

        // gridStyle starts at -1 in every new instance, so here it is read from GridPreferences.
        if (gridStyle == -1) {
        	gridStyle = GridPreferences.getGridStyle(this);
        }

		setToolbarTitle(R.string.Gallery80785_activity_title);

		recyclerView = (RecyclerView) this.findViewById(R.id.recycler);

		if (null != recyclerView) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The cell size starts at a third of the shorter screen side. For 1080x1920: min(360,
			// 640) = 360 and 1080/360 gives 3 exact columns. For landscape 1920x1080: 360, and
			// 1920/360 = 5.33, which rounds up to 6 columns.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < ((double) display.getWidth()) / thumbnailSize) {
				columnCount++;
			}
			// Recomputed so that the columns fill the width; in the landscape example 1920/6 =
			// 320.
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			// layoutType is initialized to 1, so a grid with columnCount columns is used; any
			// other value falls back to a vertical list.
			switch (this.layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}


			recyclerView.setLayoutManager(layoutManager);


			// Created after thumbnailSize is set, because each holder sizes its thumbnail from it.
			adapter = new PhotoIndexAdapter(this);
			if (this.layoutType == 1) {
				// Spacing decoration is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);
		}

		// Ads are loaded whether or not the recycler view was found.
		AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    protected void onPause() {
        super.onPause();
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
	public void onDestroy() {

		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}


	/*
	 * Activity Selection
	 */

	@Override
	public String[] getParentClassNamesArray() {
		// The parent activity classes are listed in a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/*
	 * Context menu support
	 */

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The item id is the adapter position stored in onCreateContextMenu; NO_POSITION means the
		// holder no longer had a position.
		final int id = item.getItemId();
		if (id != RecyclerView.NO_POSITION) {
            // Group 1 sets the wallpaper, 3 shares, 2 does nothing but is still reported as
            // handled, and any other group goes to the superclass. The default label sitting in
            // the middle does not change which case matches.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {

                        // The position and request code are stored first, because the permission
                        // answer arrives later in onRequestPermissionsResult, which reads
                        // pendingItemId.
                        permissionRequestCode = 2;
                        pendingItemId = id;

                        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                            // When a rationale should be shown, a dialog explains the request; OK
                            // sends it, while Cancel drops it, so the wallpaper is not set.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String msgStr = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery80785.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(msgStr)
                                        .setPositiveButton(android.R.string.ok, clickListener)
                                        .setNegativeButton(android.R.string.cancel, clickListener)
                                        .create()
                                        .show();
                            } else {
                                // The literal 2 matches the permissionRequestCode set above and the
                                // case handled in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {    // Permission has already been granted
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent sendIntent = null;

                        if (shareEnabled) {
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            // The share uses the same photo array as the wallpaper export, indexed
                            // by the menu item's position.
                            String photoPath = getAssetPath(id);

                            if (photoPath != "") {
                                // The stream URI is the asset path appended to the
                                // FileAssetProvider authority. The MIME type is fixed to
                                // image/jpeg whatever the file's extension.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://brasano.purple.eyeshadow.app.provider.FileAssetProvider/" + photoPath));
                                sendIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }

                    }
                    break;
            }

		} else {
			return super.onContextItemSelected(item);
		}

		// Reached for groups 1, 2 and 3, reporting the selection as handled.
		return true;
	}

    /*
	 * Permissions request response handlers
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 2, the wallpaper storage request, is handled here; any other code goes
        // to the superclass.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position saved in onContextItemSelected before the request was
                    // sent.
                    setAsWallpaper(pendingItemId);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	/**
	 * Receiver that reports when a pending wallpaper change has completed.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
		  // Only wallpaper changes started by this activity produce the toast, and clearing the
		  // flag keeps later changes from producing it again.
		  if (wallpaperPending) {
			  Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
			  wallpaperPending = false;
		  }
		}


	}

}
