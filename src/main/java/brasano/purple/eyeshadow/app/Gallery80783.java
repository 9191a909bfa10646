/*
 * Shows the gallery's photo thumbnails from the app assets in a RecyclerView grid whose square
 * cell size is computed from the screen in onCreate before the adapter is attached. Tapping a
 * thumbnail opens the detail activity with its position. A long press offers "set as wallpaper"
 * and "share", and the menu item carries the photo position. Setting a wallpaper first needs the
 * external storage write permission, so the position is kept in selectedPosition across the
 * asynchronous request. The photo is then exported to the public Pictures folder, registered in
 * MediaStore and passed to a "set as" chooser, with direct WallpaperManager writes as fallback. A
 * broadcast receiver registered for the activity's lifetime shows a success toast only for changes
 * this activity wrote itself, tracked by wallpaperSetPending.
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

/**
 * Photo index grid
 * 
 */
public class Gallery80783 extends AndromoActivity
{
	PhotoGridAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Request code for requestPermissions; it is set to 2 before a wallpaper request so
	 * onRequestPermissionsResult routes a grant back to setAsWallpaper.
	 */
	int permissionRequestCode;
	/**
	 * Photo position kept across the asynchronous permission request, because the permission
	 * result callback carries no position of its own.
	 */
	private int selectedPosition;
	/**
	 * -1 means the style has not been loaded yet; onCreate then reads it from GridPreferences.
	 */
	int gridStyle = -1;

	private int selectedIndex = -1;
	/**
	 * Fixed once per instance; when false, holders offer no wallpaper menu entry and
	 * setAsWallpaper returns at once.
	 */
	private boolean wallpaperSupported = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on failure or when the
	 * wallpaper-changed broadcast arrives, so only changes made here produce the success toast.
	 */
	private boolean wallpaperSetPending = false;

	/**
	 * Helper for checking whether the parent activity is reachable.
	 */
	private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();

	/**
	 * Receiver for broadcast messages when the wallpaper is changed
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	/**
	 * Side in pixels of each square thumbnail; onCreate must compute it before the adapter is
	 * attached, because each holder reads it when it is constructed.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	// 0 = list, 1 = grid
	private int layoutType = 1;

	/**
	 * Grid view adapter
	 */
	public final class PhotoGridAdapter extends RecyclerView.Adapter
	{
		/** Image cache */
		private ImageCache imageCache = null;
		
		/** Resources for fetching array resource */
		Resources resources = getResources();
		
		/** Array resource of the photo thumbnail files */
		int photoFilesArray = R.array.Gallery80783_photo_index_files;
		
		private Context context;
		private final LayoutInflater inflater;
		
		/** Array of all photo names fetched from resources */
		String[] photoFiles = resources.getStringArray(photoFilesArray);
		
		/**
		 * The photo name array is already filled by the field initializers; the constructor only
		 * adds the shared ImageCache instance.
		 */
		public PhotoGridAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// attachToRoot is false because RecyclerView attaches item views itself.
			View entry = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailViewHolder(entry);
		}

		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			String filename;
			
			ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder)holder;
			
			if ((thumbnailHolder == null) || (thumbnailHolder.thumbnail == null))
			{
				return;
			}
			
			// Thumbnail names are relative to the gallery's asset folder; getPhotoPath builds
			// full-size paths with the same prefix from a different array.
			filename = "Gallery80783/gallery_569102_182190_80783/" + photoFiles[position];
			
			ThumbnailLoadTask loadTask = new ThumbnailLoadTask(thumbnailHolder.thumbnail, filename);
			// The tag records which file this possibly recycled view now expects.
			thumbnailHolder.thumbnail.setTag(filename);

			// A non-null result means the image was available at once; otherwise the view is left
			// to the load task passed in.
			final BitmapDrawable decodedImage = imageCache.loadBitmap(filename, loadTask);

			if (decodedImage != null)
			{
				thumbnailHolder.thumbnail.setImageDrawable(decodedImage);
				// The image is already shown, so the tag is cleared and the view is no longer
				// marked as awaiting a load.
				thumbnailHolder.thumbnail.setTag(null);
			}
		}
		
		
		@Override
		public int getItemCount()
		{
			// The count follows the thumbnail index array; the same positions are later used to
			// index the full-size array in getPhotoPath.
			return photoFiles.length;
		}

		/**
		 * Thumbnail view holder
		 */
		public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;

			public ThumbnailViewHolder(View itemView)
			{
				super(itemView);
				itemView.setOnClickListener(this);

				// The long-press menu is attached only when at least one of its two actions is
				// available, so it never opens empty.
				if (wallpaperSupported || shareEnabled)
				{
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);

				if (thumbnail != null)
				{
					// Both sides use thumbnailSize, which keeps every cell square and makes
					// columnCount cells fit the screen width.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(lp);
				}
			}

			@Override
			public void onClick(View v)
			{
				// getAdapterPosition can return NO_POSITION (-1) while a layout is pending; that
				// value is passed on unchanged.
				int position = getAdapterPosition();

				try
				{
					Intent thumbnailTouchintent = null;
					// The detail class is loaded by name; if it cannot be found, the
					// ClassNotFoundException is caught and the tap does nothing.
					Class<?> detailActivityClass = Class.forName("brasano.purple.eyeshadow.app.Gallery80783_Content");
					thumbnailTouchintent = new Intent(Gallery80783.this, detailActivityClass);

					// Activities above an existing detail instance are finished instead of
					// stacking another copy on top of them.
					thumbnailTouchintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The detail screen reads the adapter position from the index_position extra.
					thumbnailTouchintent.putExtra("index_position", position);

					ActivityLauncher.launch(Gallery80783.this, thumbnailTouchintent);
				}
				catch (ClassNotFoundException e)
				{			
				}
			}
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				if (wallpaperSupported)
				{
					// The group id carries the action (1 for wallpaper, 3 for share) and the item
					// id carries the photo position; onContextItemSelected decodes both.
					menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				
				if (shareEnabled)
				{
					menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
				}
			}

		}
	}


	/**
	 * Exports photo asset to external storage and returns URI of exported file 
	 * @param photoIndex Photo asset index to export
	 * @param forWallpaper Exported file is going to be used as wallpaper image
	 * @return URI of exported file
	 */
	private Uri exportPhoto(int photoIndex, boolean forWallpaper)
	{
		// An empty path means the photo entry is blank, and nothing is exported.
		String photoPath = getPhotoPath(photoIndex);
		
		if (photoPath == "")
		{
			return null;
		}

		Uri assetUri = Uri.parse(photoPath);

		if (assetUri == null)
		{
			return null;
		}

		String fileName = assetUri.getLastPathSegment();
		// The extension keeps its dot; for example photo.jpg gives .jpg.
		String extension = fileName.substring(fileName.lastIndexOf("."));
		
		if (forWallpaper)
		{
			// If exporting file as wallpaper use static filename wallpaper.*
			if ((fileName != null) && !"".equals(fileName))
			{
				extension = fileName.substring(fileName.lastIndexOf("."));
			}
			else
			{
				extension = ".jpg";
			}
			
			// Wallpaper exports are all named wallpaper plus the extension, so repeated exports
			// become wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg through uniqueFileUri.
			fileName = "wallpaper";
		}
		else
		{
			if ((fileName == null) || "".equals(fileName))
			{
				fileName = "image";
				extension = ".jpg";
			}
		}


		File parentDir;
		
		// From API 8 the public Pictures directory is requested from the system; older versions
		// build a Pictures path under external storage by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			parentDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Purple Eyeshadow");
		}
		else
		{
			parentDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Purple Eyeshadow");
		}
		
		if (!parentDir.exists())
		{
			// Creates the folder and any missing parents before a free file name is picked inside
			// it.
			parentDir.mkdirs();
		}

		String parentDirPath = parentDir.getAbsolutePath();
		
		String photoUri = null;

		if (parentDirPath != null)
		{
			photoUri = uniqueFileUri(parentDirPath, fileName, extension);
		}

		Uri uri = null;
		File file = null;

		if (photoUri != null)
		{
			uri = Uri.parse(photoUri);

			if (uri != null)
			{
				file = new File(uri.getPath());
			}
		}

		if (file != null)
		{
			try
			{
				// AssetManager.openFd works only for assets stored uncompressed in the package;
				// any failure lands in the catch below.
				copyAssetToFile(getResources().getAssets().openFd(photoPath), file);
				// The media scanner broadcast lets the new file show up in the device gallery and
				// in MediaStore.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			}
			catch (IOException e)
			{
				e.printStackTrace();
				file.delete();
				// The same wallpaper failure message is shown for every failed export.
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
			
		}
		
		// The URI is returned even when the copy failed with an IOException; the partial file is
		// then deleted, so callers, which check that the file exists, offer nothing.
		return uri;
	}

	/**
	 * Returns path in assets to photo at given index
	 * @param pos Photo index to get path for
	 * @return Path to photo within assets
	 */
	private String getPhotoPath(int pos)
	{
		Resources resources = getResources();
		// The full-size array is indexed by the same position as the thumbnail array, so both
		// arrays must list photos in the same order; a position past the end throws
		// ArrayIndexOutOfBoundsException.
		String[] photoFiles = resources.getStringArray(R.array.Gallery80783_photo_files);
		
		if (!"".equals(photoFiles[pos]))
		{
			return "Gallery80783/gallery_569102_182190_80783/" + photoFiles[pos];
		}
		else
		{
			return "";
		}
	}

	/**
	 * Finds an unique filename and path for storing a file
	 * @param path Directory to store the file to
	 * @param filePrefix Prefix of the file 
	 * @param fileSuffix Suffix for the file
	 * @return Unique file path
	 */
	private static String uniqueFileUri(String path, String filePrefix, String fileSuffix)
	{
		// Tries prefix plus suffix first, then counts up from 1; with wallpaper.jpg and
		// wallpaper1.jpg present, the result is wallpaper2.jpg.
		int suffix = 0;
		String uniqueFileName = filePrefix + fileSuffix;
		File file = new File(path, uniqueFileName);

		while (file.exists())
		{
			uniqueFileName = filePrefix + (++suffix) + fileSuffix;
			file = new File(path, uniqueFileName);
		}

		return "file://" + path + File.separator + uniqueFileName;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1; errors are printed and rethrown so exportPhoto
	 * can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor source, File dest) throws IOException
	{
		byte[] buffer = new byte[8192];
		int readAmount = 0;
		InputStream input = null;
		OutputStream output = null;
		
		try
		{
			input = new BufferedInputStream(source.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(dest));

			while ((readAmount = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, readAmount);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Both streams are closed on success and on failure, and an error while closing is
			// rethrown as well.
			try
			{
				if (input != null)
				{
					input.close();
				}
				
				if (output != null)
				{
					output.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Registered here and unregistered in onDestroy, so the receiver also hears wallpaper
		// changes that finish while the activity is paused.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		
		if (gridStyle == -1)
		{
			gridStyle = GridPreferences.getGridStyle(this);
		}
		
		setToolbarTitle(R.string.Gallery80783_activity_title);
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		
		if (recyclerView != null)
		{
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Thumbnail side starts as a third of the shorter screen edge, then is stretched so
			// whole columns fill the width exactly. Example: 1080x1920 gives 360, so 3 columns and
			// a thumbnail of 360; 1000x1920 gives 333, and 1000/333 = 3 with a remainder, so
			// columns become 4 and the size becomes 250.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (((double)display.getWidth()) / thumbnailSize))
			{
				columnCount++;
			}
			// The size is recomputed as width divided by columns, rounded down, so columnCount
			// cells never exceed the width.
			thumbnailSize = display.getWidth() / columnCount;

			// Item changes never change the RecyclerView's own size, which lets it skip
			// remeasuring itself.
			recyclerView.setHasFixedSize(true);

			// layoutType is set to 1 by its initializer and is not changed in this class, so the
			// grid branch runs with columnCount columns.
			switch (layoutType)
			{
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
				
			case 1:
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
			}
			
			recyclerView.setLayoutManager(layoutManager);

			// The adapter is created only after thumbnailSize is known, since its holders size
			// their images from it.
			adapter = new PhotoGridAdapter(this);
			
			if (layoutType == 1)
			{
				// Spacing decoration is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			
			recyclerView.setAdapter(adapter);
		}

		// Ads load into contentAdLayout whether or not the recycler view was found.
		AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean retval = true;
		// The item id is the adapter position set in onCreateContextMenu; NO_POSITION means the
		// holder had no position, so the item goes to the base class.
		int position = item.getItemId();

		if (position == RecyclerView.NO_POSITION)
		{
			retval = super.onContextItemSelected(item);
		}
		else
		{
			/*
			 * Handle all context menu actions here
			 */
			switch (item.getGroupId())
			{
			case 1:
			{
				/* Set as wallpaper */
				if (wallpaperSupported)
				{
					// Code 2 is the value onRequestPermissionsResult matches to resume the
					// wallpaper action.
					permissionRequestCode = 2;
					selectedPosition = position;
					// Write permission is needed because the wallpaper image is first exported to
					// public external storage.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					{
						 // If the user refused before, a dialog explains the reason; only OK
						 // requests the permission, and Cancel drops the action.
						 if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
						 {
							 String message = getString(R.string.file_save_permission_request);  
							 DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							    @Override
							    public final void onClick(DialogInterface dialog, int button) {
							    	switch (button) {
								        case DialogInterface.BUTTON_POSITIVE:
								           	ActivityCompat.requestPermissions(Gallery80783.this,
				                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                                    permissionRequestCode);		
							           	break;
	
								        default:
								           	break;
							    	}
							    }

							 };
							
							android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
							builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
	
						}
						else
						{
	
						     // No explanation needed, we can request the permission.
	
						     ActivityCompat.requestPermissions(this,
						             new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						             permissionRequestCode);
	
						}
						// The wallpaper is set later from onRequestPermissionsResult, once the
						// permission is granted.
						break;
					}
					else
					{
						setAsWallpaper(selectedPosition);
					}
				}
				break;
			}
			// onCreateContextMenu never adds an item in group 2, and this case does nothing.
			case 2:
				/* Save to gallery */
			{

				break;
			}
			case 3:
				/* Share */
			{
				if (shareEnabled)
				{
					Intent shareIntent = getShareIntent(position);
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				
				break;
			}
			default:
				retval = super.onContextItemSelected(item);
			}
		}

		return retval;
	}

	/**
	 * Returns share intent for a photo at given index
	 * @param index Photo index to set up sharing for
	 * @return Configured Intent that can be passed directly for startActivity()
	 */
	private Intent getShareIntent(int index)
	{
		Intent shareIntent = null;
		
		if (shareEnabled)
		{
			shareIntent = new Intent(Intent.ACTION_SEND);
			// The type is fixed to image/jpeg, whatever the file's extension.
			shareIntent.setType("image/jpeg");
			
			String photoPath = getPhotoPath(index);
			
			if (photoPath != "")
			{
			    // The photo is served through a content URI with the asset path appended, so
			    // sharing needs no export and no storage permission.
			    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://brasano.purple.eyeshadow.app.provider.FileAssetProvider/" + photoPath));
			
			    // The chooser is returned in place of the bare send intent, and null is returned
			    // for blank entries.
			    shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
			else
			{
				shareIntent = null;
			}
		}
		
		return shareIntent;
	}
	
	/**
	 * Sets photo at given index as wallpaper
	 * @param index Index of photo to be set as wallpaper
	 */
	@SuppressWarnings("deprecation")
	private void setAsWallpaper(int index)
	{
		if (!wallpaperSupported)
		{
			return;
		}
		
		Uri uri = null;
		String photoPath = null;
		
		// From API 9, or where WallpaperHelper reports chooser support, the photo is exported and
		// handed to a "set as" chooser; otherwise the asset stream is written straight to
		// WallpaperManager.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.isChooserSupported())
		{
			if (wallpaperSupported)
			{
				photoPath = getPhotoPath(index);
				
				if (photoPath != "")
				{
					// wallpaperSupported is true here, so the export uses the wallpaper file name.
					Uri exportedUri = exportPhoto(index, wallpaperSupported);
					
					File uriFile = new File(exportedUri.getPath());
					String fullPath = uriFile.getAbsolutePath();
					// Looks up an existing MediaStore row whose DATA column equals the exported
					// path, so its content URI can be reused.
					Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { fullPath }, null);

					if ((cur != null) && (cur.moveToFirst()))
					{
					    int id = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
					    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else if (uriFile.exists())
					{
					    // With no row yet, for example while the media scan is still running, a
					    // row is inserted for the file so that a content URI exists.
					    ContentValues cv = new ContentValues();
					    cv.put(MediaStore.Images.Media.DATA, fullPath);
					    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
					}
					if (cur != null) cur.close();

					if (uri != null)
					{
						// ATTACH_DATA lets any app offering "set as" take the image; the mimeType
						// extra repeats the type for receivers that read it.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					    intent.setDataAndType(uri, "image/*");
					    intent.putExtra("mimeType", "image/*");
					    
					    String chooserTitle = getString(R.string.set_as_chooser_title);
					    Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
					    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					    try
					    {
					    	startActivity(chooserIntent);
					    }
					    catch (ActivityNotFoundException notFoundException)
					    {
					    	// Without a matching app, the system wallpaper picker is tried next,
					    	// and only then does the asset go straight to WallpaperManager.
					    	if (WallpaperHelper.canUseWallpaperPicker())
					    	{
					    		WallpaperHelper.openWallpaperPicker(this);
					    	}
					    	else
					    	{
					    		try
					    		{
					    			if (photoPath != "")
					    			{
					    				try
					    				{
					    					// The flag is set before setStream so that the
					    					// broadcast triggered by the change finds it true.
					    					wallpaperSetPending = true;
					    					InputStream is = getResources().getAssets().open(photoPath);
					    					try
					    					{
					    						WallpaperManager.getInstance(this).setStream(is);
					    					}
					    					finally
					    					{
					    						is.close();
					    					}
					    				}
					    				catch (IOException ioe)
					    				{
					    					wallpaperSetPending = false;
					    					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					    				}
					    			}
					    		}
					    		catch (NullPointerException npe)
					    		{
					    		}
					    	}
					    }
					}
				}
			}
		}
		else
		{
			// Older platforms skip export and permission use and write the asset stream directly.
			photoPath = getPhotoPath(index);

			if (photoPath != "")
			{
				try
				{
					wallpaperSetPending = true;
					InputStream is = getResources().getAssets().open(photoPath);
					try
					{
						WallpaperManager.getInstance(this).setStream(is);
					}
					finally
					{
						is.close();
					}
				}
				catch (IOException e)
				{
					wallpaperSetPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}


	/**
	 * Wall paper intent set receiver
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Chooser-based changes leave the flag false and show no toast here.
			if (wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}

	}

	
	@Override
	protected void onPause()
	{
		super.onPause();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
	}


	@Override
	protected void onStart()
	{
	    super.onStart();
	}


	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}


	@Override
	protected boolean isParentReachable()
	{
		return parentResolver.isReachable(this, "material");
	}


	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}


	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	protected void setContentView()
	{
		// Supplies the layout whose recycler and contentAdLayout views onCreate looks up.
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Matches the registration in onCreate; the receiver is not unregistered anywhere else.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void onStop()
	{
	    super.onStop();
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}


	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}


	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        // Only code 2, the wallpaper request, is handled here; the photo comes from
	        // selectedPosition stored before the request.
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	setAsWallpaper(selectedPosition);
	            }

	            break;
	        }
	        default:
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}	
}
