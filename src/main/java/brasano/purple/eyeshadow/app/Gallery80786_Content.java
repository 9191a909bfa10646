/*
 * Displays the photos listed in the Gallery80786 resource arrays as pages of a view pager, and
 * lets the user toggle captions, share the current photo or set it as wallpaper. PhotoPagerAdapter
 * builds one PhotoViewerFragment per position, and the page-change callbacks and the captions menu
 * item push the shared captionsVisible flag into those fragments. Setting a wallpaper first checks
 * the storage permission, then copies the asset into the public pictures folder, registers it with
 * the MediaStore and offers it to an attach-data chooser, with WallpaperManager as a fallback. The
 * caption flag survives recreation under the "CaptionState" bundle key, and a receiver registered
 * in onCreate and unregistered in onDestroy reports a finished wallpaper change.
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
import android.support.v4.view.ViewPager;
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

/**
 * Shows the gallery's photos in a swipeable pager.
 */
public class Gallery80786_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

  /**
   * Static, so every instance shares it; isParentReachable asks it whether the "material" parent
   * can be reached.
   */
  private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager    viewPager;
  /**
   * setAsWallpaper sets this to 2, the value that onRequestPermissionsResult matches, before any
   * permission request goes out.
   */
  private int       permissionRequestCode;
  int               pendingIndex         = -1;
  /**
   * When true, onCreate jumps to the page given by the "index_position" extra.
   */
  private boolean   shouldRestorePosition = true;
  /**
   * Decided once, when the activity is constructed; false hides the wallpaper menu entries and
   * makes setWallpaperAt do nothing.
   */
  private boolean   wallpaperEnabled    = !WallpaperSupport.isDisabled();
  private boolean   shareEnabled        = true;
  /**
   * The caption state for a fresh start; false also removes the captions item from the options
   * menu.
   */
  private boolean   captionsDefault     = true;
  /**
   * Final, so the same object is passed to registerReceiver in onCreate and to unregisterReceiver
   * in onDestroy.
   */
  private final BroadcastReceiver wallpaperReceiver     = new WallpaperReceiver();
  private AdBannerHolder adBanner = null;
  // Handling Wallpaper
  private boolean                 wallpaperPending      = false;
  /**
   * The caption state applied to every page; new fragments get it from getItem and live ones from
   * updateFragment or the captions toggle.
   */
  private boolean                 captionsVisible       = captionsDefault;
  /**
   * Assigned in onCreate and handed to every fragment that getItem creates, so all pages share one
   * cache.
   */
  private ImageCache              imageCache            = null;

  /**
   * Toasts only while wallpaperPending is set, so wallpaper changes made by anything else pass
   * silently; clearing the flag limits each request to one toast.
   */
  private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast
          .makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
          .show();
        wallpaperPending = false;
      }
    }
  }
  private Uri saveImage(int index, boolean doingWallpaper) {
  String photoPath = getPhotoPath(index);
    if(photoPath != "") {
      Uri assetUri = Uri.parse(photoPath);

      if (assetUri != null) {
        // Take the file name and its extension
        String fileName = assetUri.getLastPathSegment();
        // The extension keeps its dot, e.g. "photo1.jpg" gives ".jpg", because it is appended
        // directly to the base name.
        String extension = fileName.substring(fileName.lastIndexOf("."));

        // For a wallpaper, only the base name changes, so "photo1.png" becomes "wallpaper.png",
        // and uniqueFileUrl may turn that into "wallpaper1.png".
        if(doingWallpaper) {
          if(fileName != null && !"".equals(fileName)) {
            extension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          } else {
            fileName = "wallpaper";
            extension = ".jpg";
          }
        } else if(fileName == null || "".equals(fileName)) {
          fileName = "image";
          extension = ".jpg";
        }


        File targetFile = null;
        File imageDir;

        // getExternalStoragePublicDirectory exists from API 8; older systems build the same
        // Pictures path by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                + File.separator + "Purple Eyeshadow");
        } else {
          imageDir = new File(Environment.getExternalStorageDirectory() + File.separator
                                + Environment.DIRECTORY_PICTURES + File.separator + "Purple Eyeshadow");
        }

        // The result of mkdirs is not checked; if the folder cannot be created, opening the output
        // stream throws an IOException, which is caught below.
        if (!imageDir.exists()) {
          imageDir.mkdirs();
        }

        String fileDir = imageDir.getAbsolutePath();

        if (fileDir != null) {
          // If the filename already exists, generate an alternative one
          fileDir = uniqueFileUrl(fileDir, fileName, extension);
        }

        Uri targetUri = null;
        if (fileDir != null) {
          targetUri = Uri.parse(fileDir);
          if (targetUri != null) {
            targetFile = new File(targetUri.getPath());
          }
        }

        if (targetFile != null) {

          try {
            // openFd only works on assets stored uncompressed in the package. A compressed asset
            // throws IOException here; the partial file is then deleted.
            copyAsset(getResources().getAssets().openFd(photoPath), targetFile);

            // Request inclusion in the MediaStore image gallery
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));


          } catch (IOException e) {
            e.printStackTrace();
            targetFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }

          // Reached after a failed copy as well, so callers must check whether the file exists
          // before using it.
          return targetUri;
        }
      }
    }

    return null;
  }


  /**
   * Streams the asset into target chunk by chunk and closes both streams in finally; a failure
   * while reading, writing or closing is printed and then rethrown to the caller.
   */
  private static void copyAsset(AssetFileDescriptor afd, File target) throws IOException {

    BufferedInputStream in = null;
    BufferedOutputStream out = null;

    try {
      // 8 * 1024 = 8192 bytes per read.
      int bufferSize = 8 * 1024;

      byte[] buffer = new byte[bufferSize];
      int read;

      in = new BufferedInputStream(afd.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(target));

      // read returns -1 only at the end of the stream; writing just `read` bytes stops a short
      // final chunk from carrying stale bytes left in the buffer.
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }

    } catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    } finally {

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
    }
  }

  /**
   * Builds an ACTION_SEND intent that exposes the photo as a content Uri made of the
   * FileAssetProvider authority followed by the asset path, wrapped in a chooser. It returns null
   * when sharing is off or the index has no photo.
   */
  private Intent createShareIntent(int index) {
    Intent shareIntent = null;

    if(shareEnabled) {
      if (shareEnabled) {
        shareIntent = new Intent(Intent.ACTION_SEND);
        // The type is fixed to image/jpeg whatever extension the asset has.
        shareIntent.setType("image/jpeg");
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
          shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://brasano.purple.eyeshadow.app.provider.FileAssetProvider/" + photoPath));
        } else {
          shareIntent = null;
        }
      }

      if (shareIntent != null) {

        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }

    return shareIntent;


  }
  /**
   * Maps a page index to its asset-relative path, or to "" when the index is out of range or the
   * array entry is empty; every caller checks for "" before using the path.
   */
  private String getPhotoPath(int index) {
    String photoPath = "";
    String[] photoFiles = getResources().getStringArray(R.array.Gallery80786_photo_files);
    // With five files, indexes 0 to 4 give a path, and -1 or 5 give "".
    if(index >= 0 && index < photoFiles.length) {
      if(!"".equals(photoFiles[index])) {
        photoPath = "Gallery80786/gallery_569102_182190_80786/" + photoFiles[index];
      }
    }
    return photoPath;

  }

  private static String uniqueFileUrl(String dir, String filepart, String extension) {

    File candidate = new File(dir, filepart + extension);
    String newFilepart = filepart + extension;
    int counter = 0;

    while (candidate.exists()) {
      counter++;
      newFilepart = filepart + counter + extension;
      candidate = new File(dir, newFilepart);
    }

    return "file://" + dir + File.separator + newFilepart;
  }

  /**
   * Writing the copy to public storage needs WRITE_EXTERNAL_STORAGE. If it is granted, the
   * wallpaper is set at once; otherwise a rationale dialog or a direct request is shown, and the
   * work continues in onRequestPermissionsResult.
   */
  private void setAsWallpaper() {
    permissionRequestCode = 2;

    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            // Cancel shares this listener but has no case, so it only closes the dialog.
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Gallery80786_Content.this,
                                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                  permissionRequestCode);
                break;
            }
          }
        };

        String message = getString(R.string.file_save_permission_request);

        new android.support.v7.app.AlertDialog.Builder(this)
          .setMessage(message)
          .setPositiveButton(android.R.string.ok, dialogListener).
          setNegativeButton(android.R.string.cancel, dialogListener)
          .create()
          .show();


      } else {
        ActivityCompat
          .requestPermissions(this,
                              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                              permissionRequestCode);
      }
    } else {
      setWallpaperAt(viewPager.getCurrentItem());
    }


  }

  /**
   * On Gingerbread or later, or when the chooser is supported, the asset is saved to storage,
   * given a MediaStore entry and sent to an ACTION_ATTACH_DATA chooser. Otherwise the asset stream
   * goes straight to WallpaperManager without saving anything.
   */
  private void setWallpaperAt(int index) {
    Uri savedUri = null;
    if (wallpaperEnabled) {

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserSupported()) {

        if (wallpaperEnabled) {

          String photoPath = getPhotoPath(index);
          if(photoPath != "") {
            savedUri = saveImage(index, wallpaperEnabled);


            // The file is referenced even when the copy failed and the file was deleted. Its
            // existence is checked later, before an entry is inserted.
            File wallpaper = new File(savedUri.getPath());


              /*
              * First we do a reverse query for an existing media entry.
             */

            String path = wallpaper.getAbsolutePath();

            // Reverse lookup by the DATA column: if the file is already indexed, for example after
            // the scan request sent by saveImage, its existing _ID is reused instead of inserting
            // a duplicate row.
            Cursor c = getContentResolver().query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[]{MediaStore.Images.Media._ID},
              MediaStore.Images.Media.DATA + "=? ",
              new String[]{path}, null);

            Uri uri = null;

            if (c != null && c.moveToFirst()) {

              int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
              // An _ID of 42 gives EXTERNAL_CONTENT_URI followed by "/42".
              uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
              // No media entry exists
              if (wallpaper.exists()) {
                // A row is inserted only for a file that exists, so a failed copy leaves uri null
                // and no chooser is shown.
                ContentValues value = new ContentValues();
                value.put(MediaStore.Images.Media.DATA, path);
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
              }
            }
            // The cursor is closed on both branches, whether or not a row was found.
            if (c != null) c.close();

            if (uri != null) {
              // Invoke the image cropper
              Intent cropWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

              cropWallpaperIntent.setDataAndType(uri, "image/*");
              cropWallpaperIntent.putExtra("mimeType", "image/*");
              Intent chooserIntent = Intent.createChooser(cropWallpaperIntent, getString(R.string.set_as_chooser_title));
              chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              // Attempt to invoke the image cropper
              try {
                startActivity(chooserIntent);

              } catch (ActivityNotFoundException e) {


                // When no activity accepts ACTION_ATTACH_DATA, the system wallpaper picker is
                // tried next and WallpaperManager is used last.
                if (WallpaperHelper.canUseWallpaperPicker()) {

                  WallpaperHelper.openWallpaperPicker(this);

                } else {

                  try {
                    if (photoPath != "") {
                      try {
                        // Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast it
                        // triggers shows the success toast; it is reset if the stream fails.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(photoPath);
                        try {
                          // setStream reads the packaged asset, not the copy saved to storage.
                          WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                          is.close();
                        }
                      } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast
                          .makeText(this, R.string
                                            .failed_to_set_wallpaper, Toast.LENGTH_LONG)
                          .show();
                      }
                    }
                  } catch (NullPointerException npe) {
                    // Ignored: the wallpaper is simply left unchanged
                  }
                }
              }

            }
          }
        }
      } else {
        // Nothing is written to storage on this path, so no permission is used for it.
        String photoPath = getPhotoPath(index);
        if(photoPath != "") {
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
            Toast
              .makeText(this, R.string
                                .failed_to_set_wallpaper, Toast.LENGTH_LONG)
              .show();
          }
        }
      }
    }
  }

  /**
   * FragmentStatePagerAdapter destroys and recreates fragments while paging. fragmentRefs keeps
   * weak references by position, so the captions toggle can reach live fragments without keeping
   * them in memory.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final int getCount() {
      Resources r = getResources();
      String[] files = r
                         .getStringArray(R.array.Gallery80786_photo_files);

      // The count comes from the files array, and getItem indexes titles and captions with the
      // same position, so all three arrays need the same length.
      return files.length;
    }

    @Override
    public final Fragment getItem(int position) {
      Fragment photoFragment = null;

      Resources res = getResources();
      if (res != null) {
        String[] files = res
                           .getStringArray(R.array.Gallery80786_photo_files);
        String[] titles = res
                            .getStringArray(R.array.Gallery80786_photo_titles);
        String[] captions = res
                              .getStringArray(R.array.Gallery80786_photo_captions);
        // If any array is missing, null is returned for this position.
        if (files != null && titles != null && captions != null) {
          // Uses the same asset folder prefix as getPhotoPath, so the page shows the same file
          // that share and wallpaper act on.
          photoFragment = PhotoViewerFragment.newInstance("Gallery80786/gallery_569102_182190_80786/" + files[position], titles[position], captions[position],
                                             captionsVisible, imageCache);
        }
      }
      return photoFragment;
    }

     @Override
      public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // The reference is cleared, but the map entry stays; the captions loop then reads null
        // from it and skips that position.
        WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
        if (fragmentRef != null) {
          fragmentRef.clear();
        }

     }
    @Override
      public final Object instantiateItem(ViewGroup container, int position) {
        // The base class returns the fragment already held for this position, or creates one
        // through getItem.
        Object fragment = super.instantiateItem(container, position);
        if (fragment != null) {
          // The cast relies on getItem returning only PhotoViewerFragment instances.
          PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
          // Replace any earlier reference kept for this position
          WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);

          if (fragmentRef != null) {
            fragmentRef.clear();
          }

          fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
        }
        return fragment;

      }


  }
  /**
   * Looks up the fragment through instantiateItem, so it gets the live one if it exists. The
   * bounds check drops position + 1 on the last page: with five pages, scrolling on page 4 asks
   * for 5, which is skipped.
   */
  private void updateFragment(int index, boolean isShowing, boolean animate) {
    if(index >= 0 && index < pagerAdapter.getCount()) {
      PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);

      if (fragment != null) {
        fragment.setCaptionVisible(isShowing, animate);
      }
    }
  }
  @Override public final void onPageScrollStateChanged(int state) {
  }
  @Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    // During a swipe both visible pages get the current caption state, without animation.
    updateFragment(position, captionsVisible, false);
    updateFragment(position+1, captionsVisible, false);
  }
  @Override public final void onPageSelected(int position) {
    viewPager.currentPageView = null;

    updateFragment(position, captionsVisible, false);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }


  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }


  @Override
  protected boolean isParentReachable() {
    return parentResolver.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }


  /**
   * The group ids match the ones added in onCreateContextMenu: 1 sets the wallpaper and 3 shares;
   * group 2 is consumed without doing anything.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int currentItem = viewPager.getCurrentItem();
    boolean handled = true;

    if(currentItem != -1) {

      switch (item.getGroupId()) {
        case 1:
          if (wallpaperEnabled) {
            setAsWallpaper();

          }
          break;
        case 2:
          break;
        case 3: {
          if (shareEnabled) {
            Intent shareIntent = createShareIntent(currentItem);
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          }
          break;
        default:
          handled = super.onContextItemSelected(item);
      }
    } else {
      handled = super.onContextItemSelected(item);
    }

    return  handled;
  }
  @Override
  public void onBackPressed() {

    super.onBackPressed();
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery80786_activity_title);

    // When the saved bundle has no "CaptionState", captions default to shown.
    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionsVisible = captionsDefault;
    }
    imageCache = ImageCache.getInstance(this);
    // This must be balanced by the unregisterReceiver call in onDestroy, or the activity leaks the
    // receiver.
    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
     registerReceiver(wallpaperReceiver, wallpaperFilter);
    // Create an adapter for the View Pager
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

    // Look up our ViewPager
    viewPager = (PhotoViewPager) findViewById(R.id.pager);
    // Converts 20 dp to pixels for the gap between pages; on a density of 2.0 that is 40 px.
    viewPager.setPageMargin((int) TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP,
                                                            20, getResources().getDisplayMetrics()));

    // Attach the adapter
    viewPager.setAdapter(pagerAdapter);

    viewPager.setOnPageChangeListener(this);

    // The jump comes after setAdapter because ViewPager ignores setCurrentItem while it has no
    // adapter; -1 means the extra is missing, and false skips the scroll animation.
    if(shouldRestorePosition) {
      Bundle extras = getIntent().getExtras();
      int index = -1;
      if(extras != null) {
        index = extras.getInt("index_position", -1);
      }
      if(index != -1) {
        viewPager.setCurrentItem(index, false);
      }
    }
    // Load ad
    LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdLoader.load(this, adLayout, AdSettings.AdUnits.CONTENT);
}
@Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // Each group id matches a case in onContextItemSelected.
    if(wallpaperEnabled) {
      menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
    }
    if(shareEnabled) {
      menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
    }

  }
@Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();

    // The XML menu is inflated first, and then the entries for disabled features are removed from
    // it.
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      if (!captionsDefault) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }

    }
    if(shareEnabled) {
      // The share entry is added in code rather than from the XML and is always shown as an action
      // with its icon.
      MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if(shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);

        }
      }
    }
  return super.onCreateOptionsMenu(menu);
  }


  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.captions: {
            // The current page animates the change, and other live pages switch at once; fragments
            // destroyed meanwhile pick up the new flag from getItem when they are recreated.
            captionsVisible = !captionsVisible;

            int currentItem = viewPager.getCurrentItem();
            updateFragment(currentItem, captionsVisible, true);

            for (int index = 0; index < pagerAdapter.getCount(); index++) {
              WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(index);
              PhotoViewerFragment fragment = (PhotoViewerFragment)(fragmentRef != null ? fragmentRef.get() : null);
              if(index != currentItem && fragment != null) {
                fragment.setCaptionVisible(captionsVisible, false);
              }
            }

            break;
          }
      case R.id.set_as_wallpaper:
        setAsWallpaper();
        break;

      case R.id.share:
        startActivity(createShareIntent(viewPager.getCurrentItem()));
        break;
      default:
        handled = super.onOptionsItemSelected(item);
      }
    return handled;
  }
@Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    switch (requestCode) {
      // 2 is the code set in setAsWallpaper; an empty result array means the request was
      // cancelled.
      case 2: {
          // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // Uses the page showing when permission is granted, which may differ from the page
            // shown when it was requested.
            setWallpaperAt(viewPager.getCurrentItem());

          }
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if(savedInstanceState != null) {
      // Reads the same key as onCreate, because this runs later, after onStart.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);

  }

  @Override
  protected void onResume() {
    super.onResume();
  }
@Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    if(savedInstanceState != null) {
      // Stored under "CaptionState", the key that onCreate and onRestoreInstanceState read back.
      savedInstanceState.putBoolean("CaptionState",captionsVisible);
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
    // onCreate casts R.id.pager to PhotoViewPager and R.id.contentAdLayout to LinearLayout, so
    // photo_main must provide both.
    setContentView(R.layout.photo_main);
  }

}
