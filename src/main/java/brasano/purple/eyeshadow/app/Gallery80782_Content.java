/*
 * Shows the gallery's bundled asset photos in a swipeable pager with captions that can be toggled,
 * and lets the user share the current photo or set it as wallpaper from the options or context
 * menu. PhotoPagerAdapter builds one viewer fragment per entry of the photo-file resource array
 * and keeps weak references by position, so caption changes can reach pages that already exist. A
 * wallpaper request first passes a storage-permission check. applyAsWallpaper then exports the
 * asset to a public Pictures folder, registers it with the media store and opens a "set as"
 * chooser, or it streams the asset straight into WallpaperManager. A receiver registered in
 * onCreate and unregistered in onDestroy confirms direct wallpaper sets, and caption visibility
 * survives recreation under the "CaptionState" key.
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
* Implements an activity to host a collection of photos using a PhotoPagerAdapter to display photos.
*/ 
public class Gallery80782_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

  PhotoViewPager pager;
  PhotoPagerAdapter photoAdapter;
  int currentPosition = -1;
  /**
   * Static, so it is shared by every instance; it is consulted only by isParentReachable.
   */
  private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();
  /**
   * When true, onCreate moves the pager to the "index_position" intent extra if one is present.
   */
  private boolean useIntentIndex = true;

  /**
   * Fixed when the activity is constructed; it gates the wallpaper menu entries and the whole body
   * of applyAsWallpaper.
   */
  private boolean wallpaperAllowed = !WallpaperSupport.isDisabled();
  private boolean shareAllowed = true; 
  private boolean captionsAllowed = true;
  /**
   * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy, so its
   * lifetime matches the activity's.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  private AdBannerHolder adBanner = null;

  /**
   * Set to true just before a direct WallpaperManager.setStream call and set back to false when
   * that call fails or when the change broadcast arrives. The chooser path never sets it, so the
   * success toast follows only direct sets.
   */
  private boolean wallpaperPending = false;

  /**
   * Starts from captionsAllowed and is then overwritten from saved state. Each new fragment
   * receives it, and the captions menu item flips it.
   */
  private boolean captionsVisible = captionsAllowed;

  /**
   * Obtained in onCreate and handed to every fragment that getItem creates.
   */
  private ImageCache imageCache = null;

  private class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The broadcast arrives for any wallpaper change on the device; the pending flag limits the
      // toast to changes started here.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  };

  /**
   * Set to 2 in requestStoragePermission and used by the rationale dialog's request;
   * onRequestPermissionsResult only acts on code 2.
   */
  private int permissionRequestCode;

  // Sets the selected photo as wallpaper: older devices set the asset stream directly,
  // otherwise the photo is exported and offered to a "set as" chooser
  private void applyAsWallpaper(int currentItem){
    if (wallpaperAllowed){
      // On GINGERBREAD and later, or where a chooser is supported, the photo goes through an
      // exported file and a "set as" chooser. On other devices the else branch writes the asset
      // straight into WallpaperManager.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserSupported()) {
        if (wallpaperAllowed){
          String path = getPhotoAssetPath(currentItem);
          if (path != ""){
            Uri imgUri = exportPhotoUri(currentItem, wallpaperAllowed);
            File imgFile = new File(imgUri.getPath());

            String absoluteImgPath = imgFile.getAbsolutePath();
            // Looks for an existing media-store row whose DATA column equals the exported path. If
            // one is found, the content URI is built from its _ID; for example, _ID 42 gives
            // EXTERNAL_CONTENT_URI followed by "/42".
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[] { absoluteImgPath }, null);

            Uri imageFileUri = null;
            if (cursor != null && cursor.moveToFirst()) {
              int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
              imageFileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (imgFile.exists()) {
              ContentValues values = new ContentValues();
              values.put(MediaStore.MediaColumns.DATA, absoluteImgPath);

              imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (cursor != null) cursor.close();
            if (imageFileUri != null){
              // ACTION_ATTACH_DATA with an image type reaches apps that offer "set as". NEW_TASK
              // lets the chooser start in a task of its own.
              Intent picIntent = new Intent(Intent.ACTION_ATTACH_DATA);
              picIntent.setDataAndType(imageFileUri, "image/*");
              picIntent.putExtra("mimeType", "image/*");
              Intent chooserIntent = Intent.createChooser(picIntent, getString(R.string.set_as_chooser_title));
              chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              try {
                startActivity(chooserIntent);
              } catch (ActivityNotFoundException anfe) {
                // Used when no activity can handle the chooser: the system wallpaper picker if it
                // can be used, otherwise a direct stream from the asset.
                if (WallpaperHelper.canUseWallpaperPicker()){
                  WallpaperHelper.openWallpaperPicker(this);
                } else {
                  try {
                    if (path != ""){
                      try {
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(path);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                          wpm.setStream(in);
                        } finally {
                          in.close();
                        }
                      } catch (IOException ioe) {
                          wallpaperPending = false;
                          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  } catch (NullPointerException npe){
                  }
                }
              }
            }
          }
        }
      } else {
        // Writes nothing to storage; the asset stream is passed straight to WallpaperManager, and
        // the receiver's toast confirms success.
        String path = getPhotoAssetPath(currentItem);
        if (path != ""){
          try {
            wallpaperPending = true;
            InputStream in = getResources().getAssets().open(path);
            WallpaperManager wpm = WallpaperManager.getInstance(this);
            try {
              wpm.setStream(in);
            } finally {
              in.close();
            }
          } catch (IOException e) {
              wallpaperPending = false;
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Maps each position to a weak reference to the fragment last created for it. References are
     * cleared in destroyItem so the map does not keep fragments alive, and the captions toggle
     * reads this map.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // The resource array is read again on every call, so the page count always equals the number
      // of photo-file entries.
      String[] photo_files = getResources().getStringArray(R.array.Gallery80782_photo_files);
      return photo_files.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      WeakReference<Fragment> fragRef = fragmentRefs.get(position);
      if (fragRef != null) {
        fragRef.clear();
      }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // super returns the fragment the FragmentManager already holds for this position, or creates
      // one through getItem. Either way, the map entry for the position is replaced with a
      // reference to the returned fragment.
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment frag = (PhotoViewerFragment) obj;
        WeakReference<Fragment> fragRef = fragmentRefs.get(position);
        if (fragRef != null) {
          fragRef.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(frag));
      }
      return obj;
    }

    @Override
    public Fragment getItem(int position) {
      Resources res = getResources();
      if(res != null) {

        // All three arrays are indexed by the same position, so the title and caption arrays need
        // at least as many entries as the file array.
        String[] photo_files = res.getStringArray(R.array.Gallery80782_photo_files);
        String[] photo_titles = res.getStringArray(R.array.Gallery80782_photo_titles);
        String[] photo_captions = res.getStringArray(R.array.Gallery80782_photo_captions);

        if(photo_files != null && photo_titles != null && photo_captions != null) {      
          // Builds the same asset-folder prefix as getPhotoAssetPath, so sharing and wallpaper
          // refer to the same file the viewer shows.
          String photoAsset = "Gallery80782/gallery_569102_182190_80782/" + photo_files[position];
          String photoTitle = photo_titles[position];
          String photoCaption = photo_captions[position];
          return PhotoViewerFragment.newInstance(photoAsset, photoTitle, photoCaption, captionsVisible, imageCache);
        }
      }
      // null is reached only when resources or one of the arrays are unavailable.
      return null;
    }

  }

  private Uri exportPhotoUri(int index, boolean isWallpaper){
    String assetPath = getPhotoAssetPath(index);
    if ("" != assetPath){
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null){
        String assetName = assetUri.getLastPathSegment();
        // The extension is taken from the last '.' and keeps the dot, so "rose.jpg" gives ".jpg".
        String extension = assetName.substring(assetName.lastIndexOf("."));
        String baseName = assetName;
        // For a wallpaper export the base name becomes "wallpaper" and the extension is kept, so
        // "rose.jpg" is saved as "wallpaper.jpg", or as a numbered variant if that name is taken.
        // Other exports keep the asset's own name.
        if (isWallpaper){
          if ((assetName != null) && (!"".equals(assetName))){
            extension = assetName.substring(assetName.lastIndexOf("."));
            baseName = "wallpaper";
          } else {
            extension = ".jpg";
            baseName = "wallpaper";
          }
        } else {
          if ((assetName == null) || ("".equals(assetName))){
            extension = ".jpg";
            baseName = "image";
          }
        }

        File publicDirectory = null;
        // FROYO and later use the platform's public Pictures directory; older versions build the
        // same Pictures subfolder under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          publicDirectory = new File(Environment
                  .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                  File.separator + "Purple Eyeshadow");
        } else {
          publicDirectory = new File(Environment.getExternalStorageDirectory()
                  + File.separator + "Pictures" + File.separator + "Purple Eyeshadow");
        }

        if (!publicDirectory.exists()) {
          publicDirectory.mkdirs();
        }

        String imgPath = publicDirectory.getAbsolutePath();
        if (imgPath != null) {
          imgPath = uniqueFileUri(imgPath, baseName, extension);
        }

        File imgFile = null;
        Uri imgUri = null;
        if (imgPath != null) {
          imgUri = Uri.parse(imgPath);
          if (imgUri != null) {
            imgFile = new File(imgUri.getPath());
          }
        }

        if (imgFile != null){
          try {
            AssetFileDescriptor assetFD = getResources().getAssets().openFd(assetPath);
            copyAssetToFile(assetFD, imgFile);
            // Asks the media scanner to index the new file so that gallery and wallpaper apps can
            // see it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imgUri));
            return imgUri;
          } catch (IOException e) {
            e.printStackTrace();
            // On a failed copy the partial file is deleted and the URI is still returned, so
            // callers, which check that the file exists, offer nothing.
            imgFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return imgUri;
          }
        }
        return imgUri;
      }
    }
    return null;
  }

  /**
   * Tries baseName+extension first, then adds 1, 2 and so on until no such file exists. For
   * example, if wallpaper.jpg and wallpaper1.jpg exist, it returns wallpaper2.jpg. It only checks
   * whether files exist and creates nothing.
   */
  private static String uniqueFileUri(String folderName, String baseName, String fileExtension) {
    String fileName = baseName + fileExtension;
    File shareFile = new File(folderName, fileName);
    int count = 0;
    while (shareFile.exists()) {
      count++;
      fileName = baseName + count + fileExtension;
      shareFile = new File(folderName, fileName);
    }
    return "file://" + folderName + File.separator + fileName;
  }

  private void refreshFragment(int fragmentPosition, boolean captionsShown, boolean animated){
    // Positions outside 0..count-1 are ignored, which allows onPageScrolled to pass position+1 on
    // the last page.
    if (fragmentPosition >= 0 && fragmentPosition < photoAdapter.getCount()){
      // instantiateItem returns the existing fragment or creates one, and the adapter override
      // also refreshes fragmentRefs for that position.
      PhotoViewerFragment fragment = (PhotoViewerFragment) photoAdapter.instantiateItem(pager, fragmentPosition);
      if (fragment != null){
        fragment.setCaptionVisible(captionsShown, animated);
      }
    }
  }

  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
    switch (requestCode){
      case 2:
          // Only the first result is checked because exactly one permission is requested. On
          // denial nothing happens.
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   
            applyAsWallpaper(pager.getCurrentItem());
          } 
        break;
      default:
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  private void requestStoragePermission(){
    permissionRequestCode = 2;
    // If the permission is already granted, the wallpaper is applied at once. Otherwise a
    // rationale dialog or the system prompt comes first, and the result returns through
    // onRequestPermissionsResult.
    if (ContextCompat.checkSelfPermission(Gallery80782_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {

      if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery80782_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        String requestText = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener dListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which){
            // Only the positive button triggers the request; Cancel just closes the dialog and
            // nothing is applied.
            switch (which){
              case DialogInterface.BUTTON_POSITIVE: 
                ActivityCompat.requestPermissions(Gallery80782_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                break;
            }
          }
        };

        new android.support.v7.app.AlertDialog.Builder(Gallery80782_Content.this).setMessage(requestText).setPositiveButton(android.R.string.ok, dListener).setNegativeButton(android.R.string.cancel, dListener).create().show();
      } else {
        // The literal 2 matches permissionRequestCode and the case handled in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(Gallery80782_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2); 
      }
    } else {
      applyAsWallpaper(pager.getCurrentItem());
    }
  }

  // Page scrolled
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Both the page being left and the next page are updated, so captions agree while both are
    // partly on screen during a swipe.
    refreshFragment(position, captionsVisible, false);
    refreshFragment(position+1, captionsVisible, false);
  }

  // Page scroll state changed
  @Override
  public void onPageScrollStateChanged(int state) {
  }

  // Page selected
  @Override
  public void onPageSelected(int position) {
    pager.currentPageView = null;
    refreshFragment(position, captionsVisible, false);
  }

  // Writes the asset with the provided assetUri to the destinationFile
  private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
    BufferedInputStream in = null;
    BufferedOutputStream out = null;
    try {
      // Copies in 8 KB chunks until read returns -1 at the end of the asset.
      byte[] buf = new byte[8192];
      in = new BufferedInputStream(assetFileDescriptor.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(destinationFile));
      int n;
      while ((n = in.read(buf)) != -1) {
        out.write(buf, 0, n);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      // Both streams are closed even after a failed copy. An IOException from close is printed and
      // rethrown to the caller.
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

  private Intent createShareIntent(int index){
    Intent resultIntent = null;
    // Returns null when sharing is off or the index has no asset path.
    if (shareAllowed){
      Intent sendIntent = null;
      if (shareAllowed){
        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        String path = getPhotoAssetPath(index);
        if (path != ""){
          // The photo is shared through a content URI formed from the app's asset provider
          // authority plus the asset path, so nothing is exported to storage. The type is always
          // image/jpeg.
          sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri
              .parse("content://brasano.purple.eyeshadow.app.provider.FileAssetProvider/" + path));
        } else {
          sendIntent = null;
        }
      }
      if (sendIntent != null) {
        resultIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
      }
    }
    return resultIntent;
  }

  /**
   * Returns "" for an index outside the array or for an empty entry. For example, index 3 of a
   * three-entry array gives "".
   */
  private String getPhotoAssetPath(int index) {
    String[] photoFiles = getResources().getStringArray(R.array.Gallery80782_photo_files);
    String path = "";
    if (index >= 0 && index < photoFiles.length) {
      if (!"".equals(photoFiles[index])){
        path = "Gallery80782/gallery_569102_182190_80782/" + photoFiles[index];
      }
    }
    return path;
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    // Label reported to the base class for analytics.
    return "Photo";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  // Gets an array of strings containing the parent (up) activities containing this one
  public String[] getParentClassNamesArray() {
    // The up-navigation parents come from a string array resource, not from code.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    // Reachability is decided entirely by the shared resolver with the "material" key.
    if (parentResolver.isReachable(this, "material")) {
      return true;
    } else {
      return false;
    }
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
  public boolean onContextItemSelected(MenuItem item){
    int currentItem = pager.getCurrentItem();
    if (currentItem != -1){
      // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
      // is never added and is simply consumed.
      switch (item.getGroupId()){
        case 1:
          if (wallpaperAllowed){
            requestStoragePermission();
          }
          break;
        case 2:
          break;
        case 3:
          if (shareAllowed){
            Intent sendIntent = createShareIntent(currentItem);
            if (sendIntent != null){
              startActivity(sendIntent);
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      }
      return true;
    } else {
      return super.onContextItemSelected(item);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery80782_activity_title);
    if (savedInstanceState != null){
      // If the key is missing from the saved bundle, captions default to visible.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionsVisible = captionsAllowed;
    }
    imageCache = ImageCache.getInstance(this);
    // Registered before the pager is set up and paired with unregisterReceiver in onDestroy.
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, filter);
    photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager) findViewById(R.id.pager);
    // 20 dp of page gap converted to pixels; for example, a density of 2.0 gives 40 px.
    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
    pager.setAdapter(photoAdapter);
    pager.setOnPageChangeListener(this);

    // Jump to the specified position
    if (useIntentIndex){
      Bundle extras = getIntent().getExtras();
      int index = -1;
      if (extras != null) {
        // The -1 default means no jump; otherwise the pager moves to that page without animation.
        index = extras.getInt("index_position", -1);
      }
      if (index != -1 ) {
        pager.setCurrentItem(index, false);
      }
    }
    // Fills the layout's contentAdLayout with a content ad unit.
    AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdUnits.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperAllowed){
      // Group ids 1 and 3 are the ones onContextItemSelected switches on.
      menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
    }
    if (shareAllowed){
      menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null){
      if (!captionsAllowed){
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperAllowed){
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (shareAllowed){
      // The share item is added in code rather than inflated from XML, always shown as an action
      // with a share icon.
      MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if (shareItem != null){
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
  public boolean onOptionsItemSelected(MenuItem item){
    switch (item.getItemId()){
      case R.id.share:
        startActivity(createShareIntent(pager.getCurrentItem()));
        return true;
      case R.id.captions:
        // The current page animates its caption change. Every other page with a live reference
        // changes without animation, and pages created later get the new value through getItem.
        captionsVisible = !captionsVisible;
        int currentItem = pager.getCurrentItem();
        refreshFragment(currentItem, captionsVisible, true);
        for (int index = 0; index < photoAdapter.getCount(); index++){
          PhotoViewerFragment frag = null;
          WeakReference<Fragment> fragRef = photoAdapter.fragmentRefs.get(index);
          if (fragRef != null){
            frag = (PhotoViewerFragment) fragRef.get();
          } 
          if (index != currentItem && frag != null){
            frag.setCaptionVisible(captionsVisible, false);
          }
        }
        return true;
      case R.id.set_as_wallpaper:
        // Goes through the same permission check as the context-menu entry.
        requestStoragePermission();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null){
      // Reads the same key as onCreate with the same default of true, before the base class
      // restores its state.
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
    if (outState != null){
      // Saved under the key that onCreate and onRestoreInstanceState read back.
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
    // This layout must provide the pager and contentAdLayout ids that onCreate looks up.
    setContentView(R.layout.photo_main);
  }
}
