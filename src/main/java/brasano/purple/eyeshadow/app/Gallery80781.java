/*
 * Shows a grid of thumbnails of bundled asset images and lets the user open one, set it as
 * wallpaper or share it. onCreate sizes square cells from the screen and attaches a RecyclerView
 * driven by GridAdapter. Each ThumbnailHolder opens the content activity on a tap and builds a
 * context menu whose item id is the adapter position. onContextItemSelected dispatches on the menu
 * group: wallpaper passes a storage-permission check and then applyWallpaper, and share sends a
 * content URI for the asset. applyWallpaper and WallpaperReceiver share the wallpaperPending flag,
 * so a success toast appears only after a wallpaper this screen set.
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

public class Gallery80781 extends AndromoActivity 
{	
	/**
	 * Static, so one resolver serves every instance of this activity; isParentReachable is its
	 * only use here.
	 */
	private static ParentResolver parentResolver = new ParentResolver();
	GridAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager ;
	int gridStyle = -1;	
	/**
	 * Adapter position saved by onContextItemSelected so that onRequestPermissionsResult can apply
	 * the wallpaper once the storage permission is granted.
	 */
	private int pendingItemId;
	private int pendingPosition = -1;	
	/**
	 * Starts as the inverse of WallpaperSupport.isDisabled(); the context menu is attached only when
	 * this or shareEnabled is true.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();	
	private boolean shareEnabled = true;
	/**
	 * Set just before a direct WallpaperManager write and cleared on failure; WallpaperReceiver
	 * shows the success toast only while it is true, then clears it.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();	
	/**
	 * Edge length in pixels of each square cell, computed in onCreate before the adapter exists
	 * and read by every ThumbnailHolder constructor.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects the grid layout and its spacing decoration in onCreate; 0 or any other value gives
	 * a single-column list.
	 */
	private int layoutType = 1;

					
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before anything else in onCreate and removed in onDestroy, so the receiver
		// lives exactly as long as the activity.
		registerReceiver(wallpaperReceiver, filter);	
		
		//////////////////////////////////////////////////////////////////////////////
		// Restore previous grid style
		//////////////////////////////////////////////////////////////////////////////
		if (gridStyle == -1)
		{
			// Only filled from preferences while still at its -1 default.
			gridStyle = GridPreferences.getGridStyle(this);
		}	

		/////////////////////////////////////////////
		// AndromoActivity-specific
		/////////////////////////////////////////////
		setToolbarTitle(R.string.Gallery80781_activity_title);
				
		/////////////////////////////////////////////
		// Load recycler view
		/////////////////////////////////////////////
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		
		// If the layout has no R.id.recycler view, sizing and adapter setup are skipped and only
		// the ad is loaded.
		if (recyclerView != null)
		{
			// Identify screen size
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			
			// Calculate the thumbnail size
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			// Rounds the column count up so cells never exceed a third of the shorter side. On a
			// 1000x1500 screen the first size is min(333, 500) = 333, and 1000 / 333 = 3, but 3 <
			// 3.003, so there are 4 columns and cells shrink to 1000 / 4 = 250. On 1080x1920 the
			// division is exact, giving 3 columns of 360.
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double)display.getWidth() / thumbnailSize) ++columnCount;
			
			// Recalculate based on the number of columns that will be required in order to size the entries to fit device size
			thumbnailSize = display.getWidth() / columnCount;
			
			// Initialize the recycler view
			recyclerView.setHasFixedSize(true);
	
			// Create chosen layout manager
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
					break;					
			}
	
			recyclerView.setLayoutManager(layoutManager);
			
			// Created after thumbnailSize is final, because holders copy that value into their
			// layout params when they are built.
			adapter = new GridAdapter(this);

			// The spacing decoration is added only in grid mode.
			if (layoutType == 1) recyclerView.addItemDecoration(new GridSpacingDecoration(this));
	
			recyclerView.setAdapter(adapter);				
		}
		
		//////////////////////////////////////////////////////////////////////////////
		// Ads
		//////////////////////////////////////////////////////////////////////////////
		AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout));				
    } 
	
	/**
	 * Binds one square thumbnail per entry of the photo index array. Image loading goes through
	 * the shared ImageCache instance.
	 */
	public final class GridAdapter extends RecyclerView.Adapter
	{
		private Context context;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;

		public GridAdapter(Context context) 
		{
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public int getItemCount() 
        {
            return fileNames.length;
        }

		/**
		 * These field initializers call the enclosing activity's getResources(), so the file list
		 * is read once, when the adapter is built in onCreate. Its length fixes getItemCount.
		 */
		int photoFilesResId = R.array.Gallery80781_photo_index_files;
		Resources resources = getResources();	
		String[] fileNames = resources.getStringArray(photoFilesResId);				
				
		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) 
		{
			final ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
			
			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null)
			{
				// Asset path built from the index array. Note that getAssetPath reads a different
				// array, Gallery80781_photo_files, for the same position.
				String photoFile = "Gallery80781/gallery_569102_182190_80781/" + fileNames[position];
				final ThumbnailLoadTask task = new ThumbnailLoadTask(thumbnailHolder.thumbnail, photoFile);
				// The tag is set to the asset path before the cache lookup and cleared only when a
				// cached drawable is applied directly. When loadBitmap returns null, the view
				// keeps whatever it showed and the task is left with the path tag in place.
				thumbnailHolder.thumbnail.setTag(photoFile);
				final BitmapDrawable cachedImage = imageCache.loadBitmap(photoFile, task);	
				
				if(cachedImage != null)
				{
					thumbnailHolder.thumbnail.setImageDrawable(cachedImage);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}

		/**
		 * Inflate a view for an individual thumbnail
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
		{
			// Get a reference to the index_grid_entry.xml layout file
			View v = LayoutInflater.from(parent.getContext())
					   .inflate(R.layout.index_grid_entry, parent, false);
			
			// Return a new holder instance with the inflated layout view
			return new ThumbnailHolder(v);
		}
		
		/**
		 * The constructor sets up the click handler, sets the context-menu handler only when
		 * wallpaper or share is enabled, and forces the thumbnail to a thumbnailSize square.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;
			
			public ThumbnailHolder(View itemView)
			{
				super(itemView);
				
				// Set up click listener
				itemView.setOnClickListener(this);
				{
					// Add context menu handler
					if (wallpaperEnabled || shareEnabled) itemView.setOnCreateContextMenuListener(this);	
				}		
				
				// Load thumbnail
				thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);	
				
				if (thumbnail != null)
				{
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}			
			}
			
			// handles clicks on a grid entry
			@Override
			public final void onClick(View view)
			{
				// The activity is resolved by name at run time. If the class cannot be found, the
				// exception is swallowed and the tap does nothing. The position travels as the
				// index_position extra, and CLEAR_TOP is added before handing the intent to
				// ActivityLauncher.
				int position = getAdapterPosition();
	
				try
				{
					Class<?> contentActivityClass = Class.forName("brasano.purple.eyeshadow.app.Gallery80781_Content");
					
					Intent intent = new Intent(Gallery80781.this, contentActivityClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
												
					intent.putExtra("index_position", position);
							
					ActivityLauncher.launch(Gallery80781.this, intent);
				}
				catch (ClassNotFoundException e)
				{
				}
				
			}				

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) 
			{
				// The adapter position becomes the menu item id, so onContextItemSelected can
				// recover it with getItemId.
				int position = getAdapterPosition();
				
				menu.setHeaderTitle(R.string.photo_context_menu_title);				
				
				if (wallpaperEnabled)
				{
					menu.add(Menu.FIRST, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				
				if (shareEnabled)
				{
					// Because + binds tighter than |, this group id is 1 | 2 = 3, which is the
					// share case in onContextItemSelected. Wallpaper uses group Menu.FIRST, which
					// is 1.
					menu.add(Menu.FIRST | Menu.FIRST + 1, position, Menu.NONE, R.string.photo_context_menu_share);
				}	
			}
		}
	}
				
	@Override
	protected void setContentView()
	{
		// Supplies the layout whose R.id.recycler and R.id.contentAdLayout views onCreate looks
		// up.
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Returns the asset path for a position in Gallery80781_photo_files, or an empty string when
	 * that entry is empty. The position must be within the array, or indexing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getAssetPath(int position) 
	{
		String assetPath = "";
		String[] filenames = getResources().getStringArray(R.array.Gallery80781_photo_files);
		if(!"".equals(filenames[position]))
			assetPath = "Gallery80781/gallery_569102_182190_80781/" + filenames[position];
		return assetPath;
	}

	private Uri copyAssetToGallery(int position, boolean isWallpaper) 
	{
		String assetPath = getAssetPath(position);
		Uri assetUri = null;
		if(assetPath != "")
		{
			assetUri = Uri.parse(assetPath);
			if(assetUri != null)
			{
				String filename = assetUri.getLastPathSegment();
				String fileExt = filename.substring(filename.lastIndexOf("."));
				if(isWallpaper)
				{
					fileExt = (filename == null || "".equals(filename)) ? ".jpg" : filename.substring(filename.lastIndexOf("."));
					filename = "wallpaper";
				}
				else if (filename == null || "".equals(filename))
				{
					filename = "image";
					fileExt = ".jpg";
				}
				// Figure out the destination
				File destDir;
				
				// Before API 8 the Pictures path is built by hand under external storage; later
				// versions use the public pictures directory.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) 
				{
					destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Purple Eyeshadow");
				} 
				else
				{
					destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Purple Eyeshadow");
				}
		
				if(!destDir.exists())
				{
					destDir.mkdirs();
				}
				
				String path = destDir.getAbsolutePath();
				if (path != null) path = uniqueFilePath(path, filename, fileExt);
				
				Uri fileUri = null;
				File file = null;
				if(path != null)
				{
					fileUri = Uri.parse(path);
					if(fileUri != null)
					{
						file = new File(fileUri.getPath());
					}
				}
	
				// Copy file to the target location
				if (file != null)
				{
					try 
					{
						copyStream(getResources().getAssets().openFd(assetPath), file);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
						file.delete();
						// On a failed copy the partial file is removed and the wallpaper failure
						// toast is shown, even when the copy was requested for another purpose.
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				
				// Non-null even if the copy failed; the partial file is then deleted, so the caller
				// finds no file to offer.
				return fileUri;
			}
		}
		
		return null;
	}
			
	/**
	 * Probes desiredName + fileExt, then desiredName1, desiredName2 and so on until no file of
	 * that name exists in the directory. For example, if wallpaper.jpg and wallpaper1.jpg exist,
	 * the result ends in wallpaper2.jpg.
	 */
	private static String uniqueFilePath(String directory, String desiredName, String fileExt) 
	{
		String filename = desiredName + fileExt;
		File file = new File(directory, filename);

		int index = 0;
		while (file.exists()) 
		{
			++index;
			filename = desiredName + index + fileExt;
			file = new File(directory, filename);
		}

		return "file://" + directory + File.separator + filename;
	}
	
	/**
	 * Streams the asset into the file through an 8192-byte buffer until read returns -1. An
	 * IOException is printed and rethrown to the caller. The input stream is closed first, then
	 * the output stream.
	 */
	private static void copyStream(final AssetFileDescriptor assetFd, final File file) throws IOException 
	{
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
	
		try 
		{
			final byte[] buf = new byte[8192];
			is = new BufferedInputStream(assetFd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(file));
	
			while (true) 
			{
				final int len = is.read(buf);
				if (len == -1) 
				{
					break;
				}
				
				os.write(buf, 0, len);
			}
		} 
		catch (final IOException e) 
		{
			e.printStackTrace();
			throw e;
		} 
		finally 
		{
			try 
			{
				if (is != null) 
				{
					is.close();
				}
				
				if (os != null) 
				{
					os.close();
				}
			} 
			catch (final IOException e) 
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Takes one of two routes. Below API 9 without chooser support, it streams the asset straight
	 * into WallpaperManager. Otherwise it copies the asset to the gallery, finds or creates its
	 * MediaStore row, and offers an ACTION_ATTACH_DATA chooser so another app sets the wallpaper.
	 */
	private void applyWallpaper(int position) 
	{	
		if (wallpaperEnabled)
		{
			// Below API level 9 without WallpaperHelper support, set the wallpaper directly from the asset
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported())
			{
				String path = getAssetPath(position);
				if(path != "")
				{
					try 
					{
						// Raised before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
						// follows produces the success toast.
						wallpaperPending = true;
						
						InputStream is = getResources().getAssets().open(path);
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
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				if (wallpaperEnabled)
				{	
					String path = getAssetPath(position);
					if(path != "")
					{
						// wallpaperEnabled is always true inside this branch, so the copy is
						// always named wallpaper.
						Uri photoUri = copyAssetToGallery(position, wallpaperEnabled);
						Uri wallpaperUri = null;
						
						File photoFile = new File(photoUri.getPath());
						String filepath = photoFile.getAbsolutePath();
						Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { android.provider.MediaStore.Images.ImageColumns._ID }, 
								android.provider.MediaStore.Images.ImageColumns.DATA + "=? ",
								new String[] { filepath }, 
								null);
							
						if(cursor != null && cursor.moveToFirst())
						{
							int id = cursor.getInt(cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns._ID));
							wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} 
						else if(photoFile.exists()) 
						{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filepath);
							wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						// The cursor is closed whether or not a row matched.
						if(cursor != null) cursor.close();
				
						if(wallpaperUri != null)
						{
							final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(wallpaperUri, "image/*");
							intent.putExtra("mimeType", "image/*");
				
				            final String chooserTitle = getString(R.string.set_as_chooser_title);
				
				            final Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
				            // Added because the chooser is started with the activity as context
				            // but marked to run as a new task.
				            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            
							try 
							{
								startActivity(chooserIntent);
							}
							catch (final ActivityNotFoundException e) 
							{
								// Used when no app handles ACTION_ATTACH_DATA. It opens the system
								// wallpaper picker when WallpaperHelper allows it, and otherwise
								// falls back to the same direct setStream route as the old-API
								// branch.
								if(WallpaperHelper.canUseWallpaperPicker())
								{
									WallpaperHelper.openWallpaperPicker(this);
								}
								else
								{
									try
									{
										if(path != "")
										{
											try 
											{
												wallpaperPending = true;
												
												InputStream is = getResources().getAssets().open(path);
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
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch(final NullPointerException npe)
									{
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		// Label this screen reports to analytics.
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override 
	public String[] getParentClassNamesArray()
	{
		// Class names used by the base activity to find this screen's parent.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable()
	{
        // Asks the shared resolver whether a parent is reachable, passing the fixed key
        // "material".
        return parentResolver.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override 	
	public void onDestroy() 
	{
		super.onDestroy();
		
		/////////////////////////////////////////////
	    // Deregister wallpaper change receiver
	    /////////////////////////////////////////////
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Request code 2, stored so the rationale dialog's positive button can request the permission
	 * with it. onRequestPermissionsResult only handles code 2.
	 */
	int permissionRequestCode;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		switch (requestCode) 
		{
			// Applies the wallpaper only when the first result is a grant. A denial or an empty,
			// cancelled result does nothing, and pendingItemId stays set.
			case 2:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					// permission was granted
					applyWallpaper(pendingItemId);
				} 
			}
			break;
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			break;
		}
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
    protected void onStop()
    {
            super.onStop();
    }
			
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean result = false;
		
		// The item id is the adapter position set in onCreateContextMenu. NO_POSITION (-1) means
		// the holder was no longer bound, so the item goes to the base class.
		int position = item.getItemId();
		if (position != RecyclerView.NO_POSITION)
		{
			result = true;
			
			switch (item.getGroupId()) 
			{
				case Menu.FIRST:
				{
					if (wallpaperEnabled)
					{
						permissionRequestCode = 2;
						pendingItemId = position;
						
						// Storage access is needed because applyWallpaper may copy the image into
						// public Pictures. Without the grant, the user sees a rationale dialog or
						// a direct request, and the result returns through
						// onRequestPermissionsResult.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
						{
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
							{
								// Only the positive button requests the permission; cancel just
								// dismisses the dialog and nothing is applied.
								DialogInterface.OnClickListener permissionRequestDialogListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												// Request the permission
												ActivityCompat.requestPermissions(Gallery80781.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
												break;
										}
									}
								};
								
								String message = getString(R.string.file_save_permission_request);
								
								android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
								android.support.v7.app.AlertDialog alert = builder.setMessage(message).setPositiveButton(android.R.string.ok, permissionRequestDialogListener).setNegativeButton(android.R.string.cancel, permissionRequestDialogListener).create();
								alert.show();
							}
							else
							{
								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
							}
						}
						else
						{
							applyWallpaper(pendingItemId);
						}
					}
					break;
				}
				// onCreateContextMenu never adds group 2, so this case only ends the switch and
				// still returns true.
				case Menu.FIRST + 1:
				{
					break;
				}
				case Menu.FIRST | Menu.FIRST + 1:
				{
					if (shareEnabled)
					{
						Intent intent = null;
						if (shareEnabled)
						{
							Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("image/jpeg");
							String path = getAssetPath(position);
							if (path != "")
							{
								// Shares the asset through the app's FileAssetProvider authority
								// with the asset path appended, so no copy is written. When the
								// path is empty, no chooser is started, but the item still counts
								// as handled.
								share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://brasano.purple.eyeshadow.app.provider.FileAssetProvider/" + path));
								intent = Intent.createChooser(share, getString(R.string.share_using));
							}
						}
		
						if (intent != null)
						{
							startActivity(intent);
						}						
					}
					break;
				}
				default:
				{
					result = super.onContextItemSelected(item);
					break;
				}
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}

		return result;
	}
	
	/**
	 * Toasts success on wallpaper-change broadcasts only while wallpaperPending is set, then
	 * clears the flag so later broadcasts, such as changes made in other apps, stay silent.
	 */
	@SuppressWarnings("deprecation")
	private final class WallpaperReceiver extends BroadcastReceiver 
	{
		@Override
		public final void onReceive(final Context context, final Intent intent) 
		{
			if(wallpaperPending) 
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
}
