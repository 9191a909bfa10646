/*
 * Shows a swipeable gallery of photos bundled as app assets, with caption toggling, sharing and a
 * "set as wallpaper" action. The pager adapter builds one PhotoViewerFragment per page from three
 * parallel string arrays and keeps weak references to the fragments it hands out, so a caption
 * toggle can reach pages that are already built. A wallpaper request first goes through the
 * storage permission check, which leads to setAsWallpaper either at once or from the permission
 * result callback. setAsWallpaper then either streams the asset straight into WallpaperManager or
 * exports a copy to the public Pictures folder and offers it through an "attach data" chooser. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, shows a success toast
 * only while wallpaperPending is raised. Caption visibility survives recreation under the
 * "CaptionState" bundle key.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery80784_Content extends AndromoActivity
	implements ViewPager.OnPageChangeListener {

	/******************************************************************/
	/* Members
	/******************************************************************/
	PhotoViewPager pager;
	/**
	 * Created in onCreate; setFragmentCaptions and the captions toggle loop read its page count
	 * and fragment references.
	 */
	PhotoPagerAdapter adapter;
	int selectedIndex = -1;
	
	//Apply start index from launching intent
	private boolean applyIndexFromIntent		= true;
	
	//Default caption visibility
	private boolean captionsDefault				= true;
	
	//Shared image cache and caption state
	private ImageCache imageCache				= null;
	/**
	 * Passed to every fragment the adapter creates, flipped by the captions menu item, and saved
	 * and restored under "CaptionState".
	 */
	private boolean captionsVisible 			= captionsDefault;
	/**
	 * Static, so every instance of this activity shares one resolver; isParentReachable queries
	 * it.
	 */
	private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();

	//Permission
	private int permissionRequestCode;
	
	//Wallpaper settings
	private boolean wallpaperEnabled			= !WallpaperSupport.isDisabled();
	/**
	 * Gates the share entries in both menus and the intent built by createShareIntent.
	 */
	private boolean shareEnabled				= true;

	//Wallpaper change pending
	private boolean wallpaperPending			= false;
	
	private AdBannerHolder adBanner			= null;
	
	/******************************************************************/
	/* Inner classes
	/******************************************************************/
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The system sends this broadcast for any wallpaper change. The flag limits the toast
			// to changes that follow this activity's own setStream call, and clearing it means one
			// toast per request.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	/**
	 * A single instance, so onDestroy unregisters the same object that onCreate registered.
	 */
	private final WallpaperChangedReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	
    // ==========================================================
    // Inner classes
    // ==========================================================
	public final class PhotoPagerAdapter
	extends FragmentStatePagerAdapter {
		
		//References to fragments by position
		Map<Integer, WeakReference<Fragment>> fragmentRefs
			= new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public final Fragment getItem(int position) {
			// Stays null if resources are unavailable, so the pager then gets no fragment for this
			// position.
			Fragment result = null;
			
			//Find photo info by index
			Resources res = getResources();
			if (res != null) {
				String [] photos = res.getStringArray(R.array.Gallery80784_photo_files);
				String [] titles = res.getStringArray(R.array.Gallery80784_photo_titles);
				String [] captions = res.getStringArray(R.array.Gallery80784_photo_captions);
			
				if (photos != null &&
						titles != null &&
						captions != null) {
					
					// All three arrays are indexed by the same position, so titles and captions
					// need at least as many entries as the files array that getCount uses. The
					// path prefix matches the one in getPhotoAssetPath.
					result = PhotoViewerFragment.newInstance(
							"Gallery80784/gallery_569102_182190_80784/"+photos[position],
							titles[position],
							captions[position],
							captionsVisible,
							imageCache);
				}
			}
			
			return result;
		}

		@Override
		public final int getCount() {
			Resources res = getResources();
			// The number of pages is the length of the files array, which is read fresh on every
			// call.
			String [] array = res.getStringArray(R.array.Gallery80784_photo_files);
			return array.length;
		}
		
		@Override
		public final void destroyItem(
				final ViewGroup container,
				final int position,
				final Object object) {
			
			super.destroyItem(container, position, object);
			
			//Remove weak references
			WeakReference<Fragment> refs = fragmentRefs.get(position);
			if (refs != null) {
				refs.clear();
			}
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			
			// The superclass returns the fragment already attached for this position, or builds
			// one through getItem. The cast below assumes every page is a PhotoViewerFragment.
			Object fragmentObj = super.instantiateItem(container, position);
			if (fragmentObj != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment)fragmentObj;
				
				//Remove previous
				WeakReference<Fragment> previousRefs = fragmentRefs.get(position);
				if (previousRefs != null) {
					previousRefs.clear();
				}
				
				//Weakly store new fragment reference
				WeakReference<Fragment> wref = new WeakReference<Fragment>(frag);
				// Replacing the entry keeps at most one live reference per position, and that is
				// what the captions toggle reaches for pages other than the current one.
				fragmentRefs.put(position, wref);
			}

			return fragmentObj;
		}
	}

	/******************************************************************/
	/* Internal methods
	/******************************************************************/
	/**
	 * Export photo to external storage location
	 * @return Provides an Uri pointing to the export location, or null for error
	 */
	private final Uri exportPhotoToPictures(final int index, final boolean forWallpaper) {
		Uri result = null;
		File destinationFile = null;	//Cache result here
		
		String url = getPhotoAssetPath(index);
		if (url != "") {
			Uri uri = Uri.parse(url);
			if (uri != null) {
				
				// For an asset path ending in "x.png" the title is "x.png" and the extension
				// becomes ".png".
				String fileTitle = uri.getLastPathSegment();
				String extension = fileTitle.substring(fileTitle.lastIndexOf("."));
				// For wallpaper the name becomes "wallpaper" and the original extension is kept,
				// so "x.png" is written as "wallpaper.png", or "wallpaper1.png" if that file
				// already exists.
				if (forWallpaper) {
					if (fileTitle != null && !"".equals(fileTitle)) {
						extension = fileTitle.substring(fileTitle.lastIndexOf("."));
						fileTitle = "wallpaper";
					} else {
						fileTitle = "wallpaper";
						extension = ".jpg";
					}
				} else if (fileTitle == null || "".equals(fileTitle)) {
					fileTitle = "image";
					extension = ".jpg";
				}
				
				File directory = null;
				// On API 8 and later the folder is a subfolder of the public Pictures directory;
				// older builds assemble the same layout from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					directory = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES),
							File.separator + "Purple Eyeshadow");
				} else {
					directory = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Pictures"
						+ File.separator + "Purple Eyeshadow"
					);
				}
				// Created before the name search, so uniqueFileUrl tests for existence in the
				// folder that will actually receive the file.
				if (!directory.exists()) {
					directory.mkdirs();
				}
				
				//Get un-colliding filename
				String outputFilePath = directory.getAbsolutePath();
				if (outputFilePath != null) {
					outputFilePath = uniqueFileUrl(outputFilePath,
						fileTitle,
						extension);
				}
				if (outputFilePath != null) {
					result = Uri.parse(outputFilePath);
					if (result != null) {
						destinationFile = new File(result.getPath());
					}
				}
				
				//Copy file from asset
				if (destinationFile != null) {
					try {
						Resources res = getResources();
						AssetManager am = res.getAssets();
						// openFd works only for assets stored uncompressed in the package; if it
						// fails, the IOException lands in the catch below.
						copyAssetToFile(am.openFd(url), destinationFile);
						
						//Dispatch media scan
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					} catch (IOException e) {
						e.printStackTrace();
						// The partly written copy is removed, so callers that look for the file
						// see nothing to offer.
						destinationFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				
				// Returned even when the copy failed; the partial file is then deleted, so callers,
				// which check that the file exists, offer nothing.
				return result;
			}
		}
		
		// Reached when the index has no asset path.
		return null;
	}
	
	/**
	 * Provides a unique file URL by the provided name parts
	 * @param filename
	 * @param extension
	 * @param basePath Path on device where the file will be created
	 */
	private static final String uniqueFileUrl(
			final String basePath,
			final String filename,
			final String extension) {
		
		String targetName = filename+extension;
		File f = new File(basePath, targetName);
		int counter = 0;
		
		while (f.exists()) {
			counter++;
			targetName = filename+counter+extension;
			f = new File(basePath, targetName);
		}
		
		return "file://"+basePath+File.separator+targetName;
	}
	
	private final void requestStoragePermission() {

		//Request code for storage permission
		permissionRequestCode = 2;
		
		// If the permission is held, the wallpaper is set straight away. Otherwise a rationale
		// dialog or a direct request follows, and a grant comes back through
		// onRequestPermissionsResult under code 2.
		int permissionCheck = ContextCompat.checkSelfPermission(this,
		        Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
		        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				
				//Show file rationale dialog
				DialogInterface.OnClickListener dlgClick = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						
						// Only OK leads on to the system request; Cancel or any other button just
						// closes the dialog and nothing happens.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE: {
							
							ActivityCompat.requestPermissions(Gallery80784_Content.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
							break;
						}
						
						default:
							break;
						}
					}
				};
				
				//Prepare dialog
				String message = getString(R.string.file_save_permission_request);
				new AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, dlgClick)
					.setNegativeButton(android.R.string.cancel, dlgClick)
					.create()
					.show();
				
			} else {
				// Uses the same code 2 as the dialog path, which onRequestPermissionsResult
				// matches.
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					2);
			}
		} else {
			
			//Permission already available - proceed with wallpaper setting
			setAsWallpaper(pager.getCurrentItem());
		}
	}
	
	private final void setFragmentCaptions(final int index,
			final boolean visible,
			final boolean animate) {
		
		//Closest matching index
		if (index >= 0 && index < adapter.getCount()) {
			// Going through instantiateItem returns the attached fragment, or builds it, and also
			// refreshes that position's weak reference.
			PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, index);
			if (fragment != null) {
				fragment.setCaptionVisible(visible, animate);
			}
		}
	}

	/**
	 * Copies the content of an asset to a file
	 * <br/>
	 *
	 * @param afd The asset to stream from
	 * @param outputFile The output file to stream to
	 */
	private static final void copyAssetToFile(
			AssetFileDescriptor afd, 
			File outputFile) throws IOException {
		
		IOException error = null;
		
		int n;
		// Copies in 8 KB chunks until read reports -1 at the end of the stream.
		final byte[] array = new byte[8192];
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(
					afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));
			while ((n = in.read(array)) != -1) {
				out.write(array, 0, n);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			error = ioe;
		} finally {
			
			// Closing the output stream flushes its buffer. A failure while closing is rethrown
			// straight away; otherwise any error from the copy loop is rethrown after both streams
			// are closed.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			
			if (error != null) {
				throw error;
			}
		}
	}
	
	/**
	 * Create a share intent for the specified element index
	 */
	private final Intent createShareIntent(int index) {
		// Returns a chooser that wraps ACTION_SEND, or null when sharing is off or the index has
		// no asset.
		Intent sendIntent = null;
		
		if (shareEnabled) {
			if (shareEnabled) {
				sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("image/jpeg");
				String assetName = getPhotoAssetPath(index);
				// The stream Uri points the receiving app at this package's FileAssetProvider,
				// followed by the full asset path.
				if (assetName != "") {
					sendIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("content://brasano.purple.eyeshadow.app.provider.FileAssetProvider/" +
							assetName));
				} else {
					sendIntent = null;
				}
			}
		}
		
		if (sendIntent != null) {
			sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
		}
		
		return sendIntent;
	}
	
    /*********************************************************************/
    /* Utility
    /*********************************************************************/
	
	/**
	 * Return the asset name with specified index
	 * @return If index is invalid, an empty string
	 */
	private final String getPhotoAssetPath(int index) {
		// For a valid index this gives the gallery folder prefix joined to the file name.
		// Out-of-range indexes and empty names give "".
		String result = "";
		String [] photos = getResources().getStringArray(R.array.Gallery80784_photo_files);
		// An empty file name is treated like an invalid index.
		if (index >= 0 &&
				index < photos.length &&
				!"".equals(photos[index])) {
			
			result = "Gallery80784/gallery_569102_182190_80784/"+photos[index];
		}
		return result;
	}

    /**
     * Set the specified named asset file as wallpaper
     */
    private final void setAsWallpaper(int index) {
    	
    	if (wallpaperEnabled) {
	    	// Below API 9 with no chooser supported, the asset stream is set directly.
	    	// wallpaperPending is raised first so the WALLPAPER_CHANGED receiver shows the success
	    	// toast.
	    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
	    		
		    	//Find asset file path by index
	    		String assetFile = getPhotoAssetPath(index);
	    		if (assetFile != "") {
	    			
	    			//Set from named asset path
    				try {
    					wallpaperPending = true;
    					Resources res = getResources();
    					AssetManager am = res.getAssets();
			            // The inner finally closes the asset stream even if setStream throws.
			            InputStream inputStream = am.open(assetFile);
			            
			            //Perform set wallpaper
			            try {
			            	WallpaperManager.getInstance(this).setStream(inputStream);
			            } finally {
			            	inputStream.close();
			            }
			        } catch (IOException ioe) {
    					// Lowered again so that a later, unrelated wallpaper change does not show
    					// the success toast.
    					wallpaperPending = false;
    					Toast.makeText(Gallery80784_Content.this, 
    							R.string.failed_to_set_wallpaper, 
    							Toast.LENGTH_LONG).show();
			        }
	    		}
	    	} else if (wallpaperEnabled) {
	    		
    			//Find asset file path by index
	    		String assetFile = getPhotoAssetPath(index);
	    		if (assetFile != "") {
	    			
	    			//Export photo to external storage
	    			Uri photoUrl = exportPhotoToPictures(index, wallpaperEnabled);
	    			File photoFile = new File(photoUrl.getPath());
	    			String absolutePath = photoFile.getAbsolutePath();
	    			
	    			//Resolve system URL
					Uri uri = null;
					// Looks for an existing MediaStore row whose DATA column equals the exported
					// path.
					Cursor cursor = this.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { absolutePath }, null);  
					// The row id from the first match is turned into a content Uri, such as
					// …/images/media/42 for id 42.
					if (cursor != null && cursor.moveToFirst()) {  
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));  
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));  
					} else {  
						// The media scan sent by exportPhotoToPictures runs asynchronously and may
						// not have indexed the file yet, so a row is inserted here directly.
						if (photoFile.exists()) {  
							ContentValues values = new ContentValues();  
							values.put(MediaStore.Images.Media.DATA, absolutePath);
							uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}  
					}  
					// The cursor is closed whether or not a row matched.
					if (cursor != null) cursor.close();
	    			
	    			if (uri != null) {
	    				// ACTION_ATTACH_DATA with an image type lists "set as" handlers, such as a
	    				// wallpaper setter. The chooser is started in a new task.
	    				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	    				intent.setDataAndType(uri, "image/*");
	    				intent.putExtra("mimeType", "image/*");
	    				intent = Intent.createChooser(intent,
	    						getString(R.string.set_as_chooser_title));
	    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    				try {
	    					startActivity(intent);
	    				} catch (ActivityNotFoundException e) {
	    					
	    					// Fallback when no activity can take the chooser: the system wallpaper
	    					// picker if it is available, otherwise the asset is streamed in
	    					// directly, as in the branch for older platforms.
	    					if (WallpaperHelper.canUseWallpaperPicker()) {
	    						
	    						//Attempt to use available instead
	    						WallpaperHelper.openWallpaperPicker(this);
	    					} else {
	    						
	    						//Set internal asset as wallpaper
	    						try {
					    			if (assetFile != "") {
					    				try {
					    					// Raised before setStream so that the
					    					// WALLPAPER_CHANGED broadcast that follows shows the
					    					// success toast.
					    					wallpaperPending = true;
					    					
					    					//Set from named asset path
					    					Resources res = getResources();
					    					AssetManager am = res.getAssets();
								            InputStream inputStream = am.open(assetFile);
								            
								            //Perform set wallpaper
								            try {
								            	WallpaperManager.getInstance(this).setStream(inputStream);
								            } finally {
								            	inputStream.close();
								            }
								        } catch (IOException ioe) {
					    					wallpaperPending = false;
					    					Toast.makeText(Gallery80784_Content.this, 
					    							R.string.failed_to_set_wallpaper, 
					    							Toast.LENGTH_LONG).show();
								        }
					    			}
	    					    } catch (NullPointerException npe) {
	    					    }
	    					}
	    				}
	    			}
	    		}
	    	}
    	}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, the current page and the next page get the current caption state without
		// animation, so a page revealed mid-swipe already looks right.
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position+1, captionsVisible, false);
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * Page-selected callback; clearing currentPageView lets the pager resolve the new page's view
	 * again.
	 */
	@Override
	public final void onPageSelected(int position) {
		pager.currentPageView = null;
		
		//On page selection, immediately apply to current fragment
		setFragmentCaptions(position, captionsVisible, false);
	}
	
	/******************************************************************/
	/* Abstract processing
	/******************************************************************/
	/**
	 * Provides the type of this activity for logging purposes
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		// Tag reported to analytics for this activity type.
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		// Class names read from the activity_000_classes resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		// Asks the shared resolver with the "material" argument.
		return parentResolver.isReachable(this, 
				"material");
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		
		// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
		// 2 is consumed with no action, and any other group goes to the superclass.
		final int index = pager.getCurrentItem();
		if (index != -1) {
			
			switch (item.getGroupId()) {
			//Share menu
			case 3: {
				if (shareEnabled) {
					// Starts the chooser only when the current page has an asset to share.
					Intent intent = createShareIntent(index);
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			}
			
			//Wallpaper menu
			case 1: {
				if (wallpaperEnabled) {
					
					//Resolve external storage permission
					requestStoragePermission();
				}
				handled = true;
				break;
			}
			
			case 2: {
				handled = true;
				break;
			}
				
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery80784_activity_title);
		
		//read from bundle
		if (savedInstanceState != null) {
			// Restored before the adapter is created, so the first fragments are built with the
			// saved state; a missing key counts as visible.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsDefault;
		}
		
		//Initialize image cache
		imageCache = ImageCache.getInstance(this);
		
		//Register receiver to properly handle wallpaper-set event
		final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		/********************************************************************/
		/* Prepare adapter and content
		/********************************************************************/
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);

		// Setting the margin between pages using code
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, getResources().getDisplayMetrics());
		// 20 dp is converted to pixels for the screen density, for example 40 px at density 2.0.
		pager.setPageMargin(margin);

		//Initialize configured view
		pager.setAdapter(adapter);
		
		//Listener for page change
		pager.setOnPageChangeListener(this);
		
		//Configured fragment index at Activity creation
		if (applyIndexFromIntent) {
			int position = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// A missing extra leaves -1, which skips the jump below.
				position = extras.getInt("index_position", -1);
			}
			// A missing extra leaves the pager on page 0; larger values are passed to setCurrentItem
			// unchecked.
			if (position != -1) {
				pager.setCurrentItem(position, false);
			}
		}
		
		/********************************************************************/
	    /* Display ad
	    /********************************************************************/
        AdLoader.load(this,
        	(LinearLayout) findViewById(R.id.contentAdLayout),
        	AdSettings.AdUnits.CONTENT);
	}
	
	/**
	 * Create the context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	    // Adds group 1 (wallpaper) and group 3 (share) only when each feature is enabled;
	    // onContextItemSelected dispatches on these group ids.
	    menu.setHeaderTitle(R.string.photo_context_menu_title);
	    
	    if (wallpaperEnabled) {
	    	menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
	    }
	    if (shareEnabled) {
		    menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		//Hide captions and wallpaper items when disabled
		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		//Share action
		if (shareEnabled) {
			// Adds a share item shown permanently in the toolbar; its R.id.share id is handled in
			// onOptionsItemSelected.
			MenuItem menuShareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, 
					R.string.options_menu_share);
			if (menuShareItem != null) {
				menuShareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				if (menuShareItem != null) {
					menuShareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					
					//Choose proper resources
					menuShareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		
		switch (id) {
    	case R.id.share: {
			// Shares the page currently shown in the pager.
			Intent intent = createShareIntent(pager.getCurrentItem());
    		startActivity(intent);
    		return true;
    	}
		case R.id.set_as_wallpaper: {
			
			//Resolve external storage permission
			requestStoragePermission();
			return true;
		}
    	case R.id.captions: {
    		
    		//Toggle captions
    		captionsVisible = !captionsVisible;
    	
    		//Animate current page caption
    		final int current = pager.getCurrentItem();
    		// The visible page animates its change. The loop updates the other live fragments
    		// instantly, and pages not built yet pick up the new state in getItem.
    		setFragmentCaptions(current, captionsVisible, true);
    		
			for (int i=0; i<adapter.getCount(); i++) {
				
				// A cleared or missing reference yields null, and that page is skipped.
				WeakReference<Fragment> refs = adapter.fragmentRefs.get(i);
				PhotoViewerFragment frag = null;
				if (refs != null) {
					frag = (PhotoViewerFragment)refs.get();
				}

    			if (i != current &&
    					frag != null) {
    				frag.setCaptionVisible(captionsVisible, false);
	    		}
    		}
    	
    		return true;
    	}
    	
		default: {
			return super.onOptionsItemSelected(item);
		}
		}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
		
		switch (requestCode) {
		case 2: {
			// Empty results, for example an interrupted request, or a denial do nothing.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				
				//Set wallpaper for current item
				setAsWallpaper(pager.getCurrentItem());
			}
			break;
		}
		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		//read from bundle
		if (savedInstanceState != null) {
			// Uses the same key and default as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		//Persist knowledge about captions
		if (outState != null) {
			// Read back in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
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
		// The layout must provide the pager and contentAdLayout views that onCreate looks up.
		setContentView(R.layout.photo_main);
	}
}
