/*
 * Shows the photos bundled in the app's assets as a grid of thumbnails, and lets the user open a
 * photo, set it as the wallpaper or share it. PhotoAdapter binds each cell through ImageCache. The
 * cell's adapter position then serves as the menu item id, and onContextItemSelected turns that id
 * back into an asset path with getAssetPath. The wallpaper action first checks for storage
 * permission, keeping pendingItemId across the request. setAsWallpaper then either writes the
 * asset straight to WallpaperManager, or copies it to Pictures with copyAssetToPictures and opens
 * a "set as" chooser. The wallpaperSetPending flag is shared with the change receiver, so a
 * success toast follows only direct writes.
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
 * A screen that plugs into AndromoActivity; the overrides near the end give the base class fixed
 * answers about layout, toolbar, analytics and parent navigation.
 */
public class Gallery80784 extends AndromoActivity {

    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Request code for the storage permission prompt; the wallpaper action sets it to 2, which is
     * the case onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    int gridStyle = -1;
    private int lastSelectedIndex = -1;
    /**
     * If both menu flags are false, no context menu listener is installed at all.
     * wallpaperSetPending is raised just before a direct WallpaperManager write and read by
     * WallpaperChangeReceiver.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled(),
                    shareEnabled = true,
                    wallpaperSetPending = false;
    /**
     * Position of the photo chosen for the wallpaper, kept across the asynchronous permission
     * request so the grant callback knows which photo to use.
     */
    private int pendingItemId;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws.
     */
    private final BroadcastReceiver wallpaperChangeReceiver =
            new WallpaperChangeReceiver();
    // layoutType: 0 = list, 1 = grid
    private int thumbnailSize = 0,
                columnCount = 0,
                layoutType = 1;
    /**
     * Static, so one resolver is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();

    /**
     * Supplies one cell per entry of the thumbnail array. The position is later used as an index
     * into the full-size array read by getAssetPath, so both arrays must keep the same order.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ImageCache imageCache = null;

        private Context context;
        /**
         * These initialisers run before the constructor body and call the outer activity's
         * getResources, so the file list is fixed once the adapter exists.
         */
        int photoArrayId = R.array.Gallery80784_photo_index_files;
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(photoArrayId);

        public PhotoAdapter(Context context) {

            this.context = context;
            inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {

            // Counts the thumbnail array, not the full-size array that getAssetPath indexes.
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final String filePrefix = "Gallery80784/gallery_569102_182190_80784/",
                         filePath = filePrefix + fileNames[position];
            PhotoAdapter.PhotoViewHolder viewHolder = (PhotoAdapter.PhotoViewHolder)holder;

            if (viewHolder != null && viewHolder.thumbnailView != null) {

                ThumbnailLoadTask thumbnailLoadTask = new ThumbnailLoadTask(viewHolder.thumbnailView, filePath);
                // The path is tagged on the view before the cache lookup, recording which image
                // this holder now expects, because recycled holders are rebound to other
                // positions.
                viewHolder.thumbnailView.setTag(filePath);
                BitmapDrawable thumbnail = imageCache.loadBitmap(filePath, thumbnailLoadTask);

                // A non-null result is shown at once and the tag is cleared; a null result leaves
                // the tag and the view's previous drawable as they are.
                if (thumbnail != null) {

                    viewHolder.thumbnailView.setImageDrawable(thumbnail);
                    viewHolder.thumbnailView.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(itemView);
        }

        // Represents one item in the grid
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnailView = null;

            /**
             * Reads the outer thumbnailSize, so onCreate must compute it before the adapter
             * creates any holder; at 0 the thumbnail would get a zero-sized square.
             */
            public PhotoViewHolder(View view) {

                super(view);

                view.setOnClickListener(this);

                if (wallpaperEnabled || shareEnabled) {

                    view.setOnCreateContextMenuListener(this);
                }

                this.thumbnailView = (ImageView)view.findViewById(R.id.thumbnail);

                if (this.thumbnailView != null) {

                    thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize,thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {

                // The position is read at click time, not at bind time, so it stays right after
                // items shift. It travels to the detail screen as index_position.
                final int adapterPosition = this.getAdapterPosition();
                final String activityClassName = "brasano.purple.eyeshadow.app.Gallery80784_Content";
                try {

                    // The detail activity is loaded by name through reflection; if that class is
                    // absent, the exception is swallowed and the click does nothing.
                    final Class<?> galleryClass = Class.forName(activityClassName);
                    final Intent galleryIntent = new Intent(Gallery80784.this, galleryClass);
                    // If the detail activity is already in the task, the activities above it are
                    // closed instead of stacking a new copy.
                    galleryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    galleryIntent.putExtra("index_position", adapterPosition);
                    ActivityLauncher.launch(Gallery80784.this, galleryIntent);
                }
                catch (ClassNotFoundException cfe) {  }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

                // Each menu item's id is the adapter position and its group picks the action.
                // onContextItemSelected decodes both, so the group numbers in the two places must
                // match.
                int adapterPosition = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // Group ids: 1 = wallpaper, 3 = share
                if (wallpaperEnabled) {

                    menu.add(1, adapterPosition, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {

                    menu.add(3, adapterPosition, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Runs on every wallpaper change but shows the toast only while wallpaperSetPending is true.
     * It then clears the flag, so one direct write gives at most one toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            if (wallpaperSetPending) {

                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Copies the full-size asset into a Purple Eyeshadow folder under the public Pictures
     * directory, asks the media scanner to index it and returns the file URI. It returns null when
     * the asset entry is empty. With wallpaperRequested the copy is named wallpaper plus the
     * source extension; otherwise it keeps the asset's name.
     */
    private Uri copyAssetToPictures(int itemId, boolean wallpaperRequested) {

        final String assetPath = getAssetPath(itemId);
        if (assetPath != "") {

            final Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {

                File targetFile = null;
                String contentFileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, so photo.png gives .png.
                String contentFileExtension = contentFileName.substring(contentFileName.lastIndexOf("."));
                if (wallpaperRequested) {

                    if (contentFileName != null && !"".equals(contentFileName)) {

                        contentFileExtension = contentFileName.substring(contentFileName.lastIndexOf("."));
                    } else {

                        contentFileExtension = ".jpg";
                    }
                    contentFileName = "wallpaper";
                } else {

                    if (contentFileName == null || "".equals(contentFileName)) {

                        contentFileName = "image";
                        contentFileExtension = ".jpg";
                    }
                }
                // Before FROYO the public-directory call does not exist, so the same
                // Pictures/Purple Eyeshadow path is built from the storage root.
                final File targetDir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ?
                                       new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                                File.separator + "Purple Eyeshadow") :
                                       new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Purple Eyeshadow");
                if (!targetDir.exists()) {

                    targetDir.mkdirs();
                }
                // Example: with name wallpaper and extension .jpg, in a folder that already holds
                // wallpaper.jpg and wallpaper1.jpg, the result ends in wallpaper2.jpg.
                String resolvedTargetDirPath = targetDir.getAbsolutePath(),
                       resolvedTargetFilePath = resolvedTargetDirPath != null ?
                                                buildUniqueFileUri(resolvedTargetDirPath, contentFileName, contentFileExtension) : null;
                final Uri resolvedTargetFileUri = (resolvedTargetFilePath != null) ? Uri.parse(resolvedTargetFilePath) : null;
                if (resolvedTargetFileUri != null) {

                    // Taking the path part of the file URI turns the string built by
                    // buildUniqueFileUri back into an absolute file path.
                    targetFile = new File(resolvedTargetFileUri.getPath());
                }
                if (targetFile != null) {

                    try {

                        // openFd works only for assets stored uncompressed in the package; for a
                        // compressed asset it throws an IOException, which reaches the catch
                        // below.
                        final AssetFileDescriptor contentFileDescriptor = getResources().getAssets().openFd(assetPath);
                        copyStreamToFile(contentFileDescriptor, targetFile);

                        // The scan broadcast lets the media store index the new file;
                        // setAsWallpaper also inserts a row itself when its lookup finds none.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resolvedTargetFileUri);
                        sendBroadcast(scanIntent);
                    }
                    catch (IOException ioe) {

                        ioe.printStackTrace();
                        // Removing the partial copy frees that name again for the next attempt.
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // The URI is returned even if the copy threw; the partial file is then deleted, so
                // a caller, which checks that the file exists, offers nothing.
                return resolvedTargetFileUri;
            }
        }

        return null;
    }

    /**
     * Maps an adapter position to a full-size asset path using a second string array, whose
     * entries line up with the thumbnail array by position. An empty entry yields an empty string,
     * which the callers test for.
     */
    private String getAssetPath(int itemId) {

        final String filePrefix = "Gallery80784/gallery_569102_182190_80784/";
        final String[] assetFiles = getResources().getStringArray(R.array.Gallery80784_photo_files);
        // An out-of-range itemId throws ArrayIndexOutOfBoundsException.
        return (!"".equals(assetFiles[itemId]) ? filePrefix + assetFiles[itemId] : "");
    }

    /**
     * Tries base+ext, then base1+ext, base2+ext and so on, and returns a file URI string for the
     * first name not yet present in the directory.
     */
    private static String buildUniqueFileUri(String targetDirPath, String contentFileName, String contentFileExtension) {

        final String baseContentFileName = contentFileName;
        contentFileName = baseContentFileName + contentFileExtension;
        int fileCopyId = 0;
        File targetFile = new File(targetDirPath, contentFileName);
        while (targetFile.exists()) {

            fileCopyId += 1;
            contentFileName = baseContentFileName + fileCopyId + contentFileExtension;
            targetFile = new File(targetDirPath, contentFileName);
        }
        return ("file://" + targetDirPath + File.separator + contentFileName);
    }

    /**
     * Streams the asset into the file in 8 KB chunks. Any read, write or close error is logged and
     * rethrown to copyAssetToPictures, which deletes the file.
     */
    private static void copyStreamToFile(AssetFileDescriptor contentFileDescriptor, File targetFile) throws IOException {

        InputStream sourceStream = null;
        OutputStream targetStream = null;

        try {

            byte[] buffer = new byte[8192];
            int n;

            sourceStream = new BufferedInputStream(contentFileDescriptor.createInputStream());
            targetStream = new BufferedOutputStream(new FileOutputStream(targetFile));

            // read returns -1 only at the end of the stream; each other count is written as is.
            while ((n = sourceStream.read(buffer)) != -1) {

                targetStream.write(buffer, 0, n);
            }
        } catch (IOException ioe) {

            ioe.printStackTrace();
            throw ioe;
        } finally {

            // Closing the buffered output stream flushes its last partial buffer, so skipping this
            // close would leave the file short.
            try {

                if (sourceStream != null) {

                    sourceStream.close();
                }
                if (targetStream != null) {

                    targetStream.close();
                }
            } catch (IOException ioe) {

                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Takes one of two routes. Before GINGERBREAD, without chooser support, the asset stream goes
     * straight to WallpaperManager. Otherwise the asset is copied to Pictures, a MediaStore
     * content URI is found or created for it, and an ATTACH_DATA chooser lets the user pick the
     * app that applies it.
     */
    private void setAsWallpaper(int itemId) {

        Uri contentUri = null;

        if (wallpaperEnabled) {

            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isChooserSupported()) {

                String assetPath = getAssetPath(itemId);

                if (assetPath != "") {

                    try {

                        // Set before the write so the receiver sees it when the change broadcast
                        // arrives, and lowered again if opening or writing fails, so no success
                        // toast appears.
                        wallpaperSetPending = true;
                        final InputStream wallpaperStream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        } finally {
                            // The stream is closed even when setStream throws.
                            wallpaperStream.close();
                        }
                    } catch (IOException ioe) {

                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {

                String assetPath = getAssetPath(itemId),
                       contentFilePath = null;

                if (assetPath != "") {

                    // Passing wallpaperEnabled, which is true on this branch, names the copy
                    // wallpaper.
                    final Uri targetFileUri = copyAssetToPictures(itemId, wallpaperEnabled);

                    File targetFile = new File(targetFileUri.getPath());
                    contentFilePath = targetFile.getAbsolutePath();
                    final String contentFileMimeType = "image/*",
                                 setAsLabel = getString(R.string.set_as_chooser_title);

                    // Looks for an existing media row whose DATA column equals the copied file's
                    // absolute path.
                    final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                          MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
                                          new String[]{ contentFilePath }, null);
                    if (cursor != null && cursor.moveToFirst()) {

                        final int idColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID),
                                  contentFileId = cursor.getInt(idColumnIndex);
                        // The id is appended to the images collection URI, so id 42 gives the
                        // collection URI followed by /42.
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(contentFileId));
                    } else if (targetFile.exists()) {

                        // If no row is indexed yet but the copy exists, a row holding just the
                        // path is inserted, and the insert returns the new content URI.
                        final ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, contentFilePath);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed before the chooser starts, whether or not a row was found.
                    if (cursor != null) cursor.close();
                    if (contentUri != null) {

                        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAsIntent.setDataAndType(contentUri, contentFileMimeType);
                        setAsIntent.putExtra("mimeType", contentFileMimeType);
                        Intent setAsChooser = Intent.createChooser(setAsIntent, setAsLabel);
                        setAsChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {

                            startActivity(setAsChooser);
                        } catch (ActivityNotFoundException anfe) {

                            // If no app handles ATTACH_DATA, the system wallpaper picker is used
                            // when WallpaperHelper allows it; otherwise the asset is written
                            // directly, as in the pre-GINGERBREAD branch.
                            if (WallpaperHelper.canUseWallpaperPicker()) {

                                WallpaperHelper.openWallpaperPicker(this);
                            } else {

                                try {

                                    if (assetPath != "") {

                                        try {

                                            wallpaperSetPending = true;
                                            final InputStream wallpaperStream = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                            } finally {
                                                wallpaperStream.close();
                                            }
                                        } catch (IOException ioe) {

                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {  }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes the items built in onCreateContextMenu. Group 1 sets a wallpaper once write-storage
     * permission is granted, group 2 is consumed without action, group 3 shares, and any other
     * group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        final int itemId = menuItem.getItemId();

        if (itemId != RecyclerView.NO_POSITION) {

            switch (menuItem.getGroupId()) {

                case 1: {

                    if (wallpaperEnabled) {

                        permissionRequestCode = 2;
                        pendingItemId = itemId;

                        // The copy into public Pictures needs WRITE_EXTERNAL_STORAGE. If it is
                        // already granted, the wallpaper is set at once; if not, the answer
                        // arrives in onRequestPermissionsResult with code 2.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                 PackageManager.PERMISSION_GRANTED) {

                            // When the user has declined before, an explanation dialog comes
                            // first. Only its OK button requests the permission, since Cancel
                            // reaches the listener with a button value the switch ignores.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                final String fileSaveRationale = getString(R.string.file_save_permission_request);

                                final android.content.DialogInterface.OnClickListener fileSaveRequestListener =
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {

                                            switch (which) {

                                                case DialogInterface.BUTTON_POSITIVE: {

                                                    ActivityCompat.requestPermissions(Gallery80784.this,
                                                                                      new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                                                      permissionRequestCode);
                                                } break;
                                            }
                                        }
                                    };

                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(fileSaveRationale)
                                             .setPositiveButton(android.R.string.ok, fileSaveRequestListener)
                                             .setNegativeButton(android.R.string.cancel, fileSaveRequestListener)
                                             .create().show();
                            } else {

                                // The literal 2 equals the permissionRequestCode set above, so
                                // both request paths land in the same case.
                                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                                  2);
                            }
                        } else {

                            setAsWallpaper(pendingItemId);
                        }
                    }
                } break;

                case 2: break;

                case 3: {

                    Intent shareChooser = null;
                    if (shareEnabled) {

                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The type is always image/jpeg, whatever the asset's extension.
                        shareIntent.setType("image/jpeg");

                        String assetPath = getAssetPath(itemId);
                        if (assetPath != "") {

                            // The photo is passed as a content URI: the FileAssetProvider
                            // authority with the asset path appended.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse(
                                                 "content://brasano.purple.eyeshadow.app.provider.FileAssetProvider/" + assetPath));
                            shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                    }
                    if (shareChooser != null) {

                        startActivity(shareChooser);
                    }
                } break;

                default: {

                    return super.onContextItemSelected(menuItem);
                }
            }

            return true;
        } else {

            // NO_POSITION means the holder had no adapter position when the menu was built, so the
            // item is passed to the superclass.
            return (super.onContextItemSelected(menuItem));
        }
    }

    /**
     * Registers the wallpaper receiver, sizes the cells, builds the list with its layout manager
     * and adapter, then loads the ad container. Cell sizing must come before the adapter is
     * created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

        // gridStyle starts at -1, so the stored preference is read only once per instance.
        if (gridStyle == -1) {

            gridStyle = GridPreferences.getGridStyle(this);
        }

        setToolbarTitle(R.string.Gallery80784_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);

        if (recyclerView != null) {

            final Display activityDisplay = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // Cells start at a third of the shorter side. The column count is then rounded up to
            // fill the width, and the cell shrinks to split the width evenly. For a 1000 x 1500
            // display: min(333, 500) = 333, 1000 / 333 = 3, and since 3 < 3.003 the count becomes
            // 4, giving cells of 250.
            thumbnailSize = Math.min(activityDisplay.getWidth() / 3, activityDisplay.getHeight() / 3);
            columnCount = activityDisplay.getWidth() / thumbnailSize;

            // Comparing against the double quotient catches a remainder lost by integer division;
            // an exact fit such as 1080 / 360 = 3 leaves the count unchanged.
            if (columnCount < (double)activityDisplay.getWidth() / thumbnailSize) {

                ++columnCount;
            }
            thumbnailSize = activityDisplay.getWidth() / columnCount;
            // Tells RecyclerView that adapter changes do not alter the list's own size, so it can
            // skip a relayout.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {

                case 0: {

                    layoutManager = new LinearLayoutManager(this);
                } break;

                case 1: {

                    layoutManager = new GridLayoutManager(this, columnCount);
                } break;

                default: layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this);

            if (layoutType == 1) {

                // Spacing is added only in grid mode; layoutType starts at 1, so the grid path is
                // the one taken.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);

        }


        // The ad is loaded even when no recycler view was found.
        final LinearLayout adRootContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adRootContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Unregisters the receiver from onCreate so it does not outlive the activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Only code 2, the wallpaper request, is handled here. A denial, or an empty result when the
     * request is interrupted, does nothing; pendingItemId still holds the position chosen before
     * the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 2: {

                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    setAsWallpaper(pendingItemId);
                }
            } break;

            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Supplies photo_index_main, the layout whose recycler and ad container onCreate looks up.
     */
    @Override
    protected void setContentView() {

        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {

        return false;
    }

    /**
     * Asks the shared static resolver, with the fixed key material, whether the parent screen can
     * be reached.
     */
    @Override
    protected boolean isParentReachable() {

        return parentResolver.isReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {

        return ("Photo Index");
    }

    /**
     * Reports this as the index screen rather than a detail screen.
     */
    @Override
    protected boolean isDetailActivity() {

        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {

        return true;
    }

    /**
     * Reads the class names from activity_000_classes afresh on each call.
     */
    @Override
    public String[] getParentClassNamesArray() {

        return (getResources().getStringArray(R.array.activity_000_classes));
    }
}
