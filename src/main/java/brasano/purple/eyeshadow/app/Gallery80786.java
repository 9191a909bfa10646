/*
 * Shows a grid of bundled image assets as thumbnails and lets the user open one in a detail
 * screen, set it as wallpaper, or share it. onCreate sizes the thumbnails from the display and
 * attaches a PhotoAdapter. Its holders load thumbnails through an image cache, send taps to the
 * detail activity and long-presses to a context menu. Each menu item carries its action in the
 * group id and the adapter position in the item id, and onContextItemSelected dispatches on both.
 * Wallpaper requests may first ask for storage permission, and onRequestPermissionsResult finishes
 * them using the saved pendingPosition. A receiver registered for wallpaper changes shows a
 * success toast only while wallpaperSetPending is true.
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

public class Gallery80786 extends AndromoActivity
{
    /**
     * Final so that the same instance registered in onCreate is the one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * -1 means the grid style has not been read yet; onCreate reads it from GridPreferences only
     * in that case.
     */
    int gridStyle = -1;
    private int selectedIndex = -1;
    /**
     * Fixed when the activity is constructed; it gates both the wallpaper context-menu entry and
     * every branch of setAsWallpaper.
     */
    private boolean canSetWallpaper = !WallpaperSupport.isDisabled();
    private boolean canShare = true;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on IOException or once
     * the receiver has shown its toast, so wallpaper changes made elsewhere produce no message.
     */
    private boolean wallpaperSetPending = false;
    PhotoAdapter adapter;
    /**
     * Edge length in pixels of each square thumbnail. onCreate computes it before the adapter
     * exists, and each ThumbnailHolder reads it when it sets its layout params.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 gives a GridLayoutManager with spacing decoration in onCreate; 0 or any other value gives
     * a vertical linear list without decoration.
     */
    private int layoutType = 1;
    /**
     * Set to 2 before a storage permission request; the rationale dialog's OK button passes it on
     * as the request code.
     */
    int permissionRequestCode;
    /**
     * Adapter position remembered across the asynchronous permission request, so
     * onRequestPermissionsResult knows which image to use once access is granted.
     */
    private int pendingPosition;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();

    public Gallery80786()
    {
    }

    /**
     * Runs on every wallpaper-changed broadcast while the activity is registered, but only reacts
     * when this activity started the change.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if(wallpaperSetPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    private Uri copyAssetToPictures(final int index, final boolean isWallpaper)
    {
        Uri returnUri = null;
        String assetName = getAssetPath(index);
        if(assetName != "")
        {
            // The asset path is parsed only so that its last segment, the bare file name, can be
            // taken from it.
            returnUri = Uri.parse(assetName);
            if(returnUri != null)
            {
                assetName = returnUri.getLastPathSegment();
                // ext keeps the dot; for example an asset named "pic.jpg" gives ".jpg".
                String ext = assetName.substring(assetName.lastIndexOf("."));
                String baseName = null;
                if(!isWallpaper)
                {
                    if((assetName != null) && !"".equals(assetName))
                    {
                        baseName = assetName;
                        ext = assetName.substring(assetName.lastIndexOf("."));
                    }
                    else
                    {
                        baseName = "image";
                        ext = ".jpg";
                    }
                }
                else
                {
                    // Wallpaper copies always use the base name "wallpaper" with the asset's
                    // extension, such as "wallpaper.jpg", or "wallpaper1.jpg" when that already
                    // exists.
                    baseName = "wallpaper";
                    if((assetName != null) && !"".equals(assetName))
                    {
                        ext = assetName.substring(assetName.lastIndexOf("."));
                    }
                    else
                    {
                        ext = ".jpg";
                    }
                }
                File pictureDirectory;
                // getExternalStoragePublicDirectory exists from API 8; older devices get the same
                // Pictures subfolder built by hand under the external storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Purple Eyeshadow");
                }
                else
                {
                    pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Purple Eyeshadow");
                }
                if(!pictureDirectory.exists())
                {
                    // mkdirs also creates any missing parent folders.
                    pictureDirectory.mkdirs();
                }
                assetName = pictureDirectory.getAbsolutePath();
                if(assetName != null)
                {
                    assetName = uniqueFilePath(assetName, baseName, ext);
                }
                File file = null;
                if(assetName != null)
                {
                    returnUri = Uri.parse(assetName);
                    if(returnUri != null)
                    {
                        file = new File(returnUri.getPath());
                    }
                }
                else
                {
                    returnUri = null;
                }
                if(file != null)
                {
                    try
                    {
                        // The asset is reopened by its full asset path, since assetName now holds
                        // the destination. openFd needs the asset stored uncompressed in the
                        // package; otherwise it throws IOException and the catch below runs.
                        final AssetFileDescriptor in = getResources().getAssets().openFd(getAssetPath(index));
                        copyStream(in, file);
                        // Asks the media scanner to index the new file so it appears in gallery
                        // apps; setAsWallpaper queries the media store for the same path
                        // afterwards.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnUri));
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return returnUri;
    }

    /**
     * Sets the image at position as wallpaper. On API 9+, or when WallpaperHelper reports chooser
     * support, it copies the asset to public storage, finds or creates a media-store row for it
     * and offers an "attach data" chooser. If no app can take it, it opens the wallpaper picker
     * or, failing that, streams the asset straight to WallpaperManager. Older devices without
     * chooser support always stream directly. Nothing happens when canSetWallpaper is false.
     */
    private void setAsWallpaper(final int position)
    {
        Uri assetUri = null;
        String assetName = null;
        if(canSetWallpaper)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserSupported())
            {
                // Save the image to the pictures folder and let another app set it.
                if(canSetWallpaper)
                {
                    assetName = getAssetPath(position);
                    if(assetName != "")
                    {
                        // canSetWallpaper is true on this branch, so the copy is made with the
                        // "wallpaper" base name.
                        Uri contentUri = copyAssetToPictures(position, canSetWallpaper);
                        File file = new File(contentUri.getPath());
                        String path = file.getAbsolutePath();
                        // See if this file is in the media database
                        final ContentResolver resolver = getContentResolver();
                        // The scanner broadcast sent during the copy works asynchronously, so the
                        // row may or may not exist yet. The lookup matches the absolute path in
                        // the DATA column and reuses the row if found; otherwise a row holding
                        // only that path is inserted.
                        Cursor cursor = resolver
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID },
                                        MediaStore.Images.ImageColumns.DATA + "=? ",
                                        new String[] { path }, null);
                        Uri result = null;
                        if(cursor != null && cursor.moveToFirst())
                        {
                            final int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                            // Builds a content Uri from the row id; for example id 42 gives the
                            // images table Uri with "/42" appended.
                            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(idIndex)));
                        }
                        else if(file.exists())
                        {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, path);
                            result = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if(cursor != null) cursor.close();
                        if(result != null)
                        {
                            // ACTION_ATTACH_DATA with an image type lets any app that accepts
                            // images offer to use this one. The type is also passed as a
                            // "mimeType" extra.
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(result, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try
                            {
                                startActivity(chooserIntent);
                            }
                            catch(ActivityNotFoundException e)
                            {
                                // No app can take the image; fall back.
                                if(WallpaperHelper.canUseWallpaperPicker())
                                {
                                    // The picker lets the user choose a wallpaper themselves; the
                                    // copied file stays in the pictures folder either way.
                                    WallpaperHelper.openWallpaperPicker(this);
                                }
                                else
                                {
                                    try
                                    {
                                        if(assetName != "")
                                        {
                                            try
                                            {
                                                // The flag must be true before setStream, because
                                                // the wallpaper-changed broadcast it triggers is
                                                // what the receiver checks. On success it stays true
                                                // until that broadcast arrives.
                                                wallpaperSetPending = true;
                                                InputStream in = getResources().getAssets().open(assetName);
                                                try
                                                {
                                                    WallpaperManager.getInstance(this).setStream(in);
                                                }
                                                finally
                                                {
                                                    // Closing in finally releases the asset stream
                                                    // whether setStream succeeds or throws.
                                                    in.close();
                                                }
                                            }
                                            catch(IOException ioe)
                                            {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch(NullPointerException npe)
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
                // Set the wallpaper directly from the asset.
                assetName = getAssetPath(position);
                if(assetName != "")
                {
                    try
                    {
                        // Same ordering as the fallback above: the flag is raised before the
                        // wallpaper changes and lowered only if the stream cannot be opened or
                        // written.
                        wallpaperSetPending = true;
                        InputStream in = getResources().getAssets().open(assetName);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(in);
                        }
                        finally
                        {
                            in.close();
                        }
                    }
                    catch(IOException e)
                    {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Maps a position to a path inside the app's assets using the photo_files array, or returns ""
     * when that array has an empty entry at the index. For example an entry "a.jpg" gives the
     * gallery folder path followed by "/a.jpg". The index must be within the array, otherwise the
     * array access throws.
     */
    private String getAssetPath(final int index)
    {
        // Get the list of generated files.
        String[] assetList = getResources().getStringArray(R.array.Gallery80786_photo_files);
        String assetName = null;
        String assetPath = "";
        // The list of files will have "" places in it where a file doesn't
        // exist. Do not try to use these.
        if(!"".equals(assetList[index]))
        {
            assetName = assetList[index];
            assetPath = "Gallery80786/gallery_569102_182190_80786/" + assetName;
        }
        return assetPath;
    }

    private static String uniqueFilePath(final String path, final String baseName, final String ext)
    {
        final String name = baseName + ext;
        File test = new File(path, name);
        int i = 0;
        while(test.exists())
        {
            i++;
            test = new File(path, baseName + i + ext);
        }
        return "file://" + path + File.separator + test.getName();
    }

    /**
     * Copies the asset's bytes to dest in chunks of up to 8192 bytes until read returns -1. Errors
     * are printed and rethrown so that copyAssetToPictures can delete the partial file and report
     * failure. Input is closed before output; closing the buffered output also flushes its last
     * bytes to the file.
     */
    private static void copyStream(final AssetFileDescriptor assetIn, final File dest) throws IOException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        final int buffer = 8192;
        byte[] data = new byte[buffer];
        int read = 0;
        try
        {
            in = new BufferedInputStream(assetIn.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            while((read = in.read(data)) != -1)
            {
                // read may fill only part of the buffer, so only the count it returned is written.
                out.write(data, 0, read);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if(in != null)
                {
                    in.close();
                }
                if(out != null)
                {
                    out.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Inner class, so it reads thumbnailSize, canSetWallpaper and canShare straight from the
     * enclosing activity. It lists the photo_index_files array as thumbnails, while the actions
     * taken on a position use the photo_files array through getAssetPath.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private Context context;
        private ImageCache imageCache = null;
        int arrayResId = R.array.Gallery80786_photo_index_files;
        /**
         * Field initializers run before the constructor body, so resources is already set when the
         * constructor reads the string array.
         */
        Resources resources = getResources();
        String[] fileNames;
        
        public PhotoAdapter(Context context)
        {
            // Keep the context and a LayoutInflater.
            this.context = context;
            fileNames = resources.getStringArray(arrayResId);
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount()
        {
            // Positions counted here are also passed to getAssetPath, so photo_files must have the
            // same order as this array and at least as many entries.
            return fileNames.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflate the grid entry layout
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if(thumbnailHolder != null && thumbnailHolder.thumbnail != null)
            {
                // Asset to load
                String filePath = "Gallery80786/gallery_569102_182190_80786/" + fileNames[position];
                // A new thumbnail load task
                ThumbnailLoadTask loadTask = new ThumbnailLoadTask(thumbnailHolder.thumbnail, filePath);
                // Put a tag on the view that tells the loading task which image
                // is being loaded.
                thumbnailHolder.thumbnail.setTag(filePath);
                // Attempt to load cached image
                BitmapDrawable cachedImage = imageCache.loadBitmap(filePath, loadTask);
                // If a cached image is available, show it right away.
                if(cachedImage != null)
                {
                    thumbnailHolder.thumbnail.setImageDrawable(cachedImage);
                    // Set tag for the load task to null to prevent reload of an
                    // already loaded image.
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Holds one grid cell. It owns the tap and long-press handling for the cell, using
         * getAdapterPosition to find out which image the cell currently shows.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            public ThumbnailHolder(View row)
            {
                super(row);
                row.setOnClickListener(this);
                // The context-menu listener is only attached when at least one action is enabled,
                // so a long press never shows a menu with just its title.
                if(canSetWallpaper || canShare)
                {
                    row.setOnCreateContextMenuListener(this);
                }
                // The row layout should contain the thumbnail.
                thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
                // Set the args of the thumb's layout params so that the thumb
                // occupies the max available space in grid mode.
                if(thumbnail != null)
                {
                    // The thumbnail is made square at thumbnailSize on both sides, for example 360
                    // by 360 pixels on a 1080-pixel-wide screen.
                    android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View view)
            {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder's
                // position is not yet known; that value is passed on unchanged.
                int thumbnailPos = getAdapterPosition();
                try
                {
                    // The detail activity is found by name at run time in the package of this
                    // holder's class. If no such class exists the exception is swallowed and the
                    // tap does nothing.
                    Class<?> pictureClass = Class.forName(getClass().getPackage().getName() + ".Gallery80786_Content");
                    Intent picture = new Intent(Gallery80786.this, pictureClass);
                    // CLEAR_TOP reuses that activity if it is already in the task and closes
                    // everything above it.
                    picture.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    picture.putExtra("index_position", thumbnailPos);
                    ActivityLauncher.launch(Gallery80786.this, picture);
                }
                catch(ClassNotFoundException e)
                {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes each item's id and the action its group: 1 for wallpaper, 3
                // for share. onContextItemSelected decodes both values.
                int position = getAdapterPosition();
                // Set title
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(canSetWallpaper)
                {
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if(canShare)
                {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;
        // The item id holds the adapter position, because ThumbnailHolder adds its menu items with
        // the position as id.
        int position = item.getItemId();
        if(position != RecyclerView.NO_POSITION)
        {
            switch(item.getGroupId())
            {
                // Wallpaper needs WRITE_EXTERNAL_STORAGE, because copyAssetToPictures writes to
                // public external storage. The position is saved first so that a later permission
                // grant can finish the job.
                case 1:
                    if(canSetWallpaper)
                    {
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        if(ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            // The rationale dialog appears when the user has denied the permission
                            // before. OK requests it with permissionRequestCode; Cancel does
                            // nothing, and pendingPosition then stays unused.
                            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which)
                                    {
                                        switch(which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Yes button clicked
                                                ActivityCompat.requestPermissions(Gallery80786.this, new
                                                                String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                        permissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // No button clicked
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                            }
                            else
                            // Request the permission.
                            // Result will be handled in
                            // onRequestPermissionResult
                            {
                                // The literal 2 must match the case handled in
                                // onRequestPermissionsResult, as permissionRequestCode does for
                                // the dialog path.
                                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE } , 2);
                            }
                        }
                        else
                        // Permission already granted.
                        {
                            setAsWallpaper(position);
                        }
                    }
                    result = true;
                    break;
                // Group 2 is consumed without any action.
                case 2:
                    result = true;
                    break;
                // Sharing writes nothing to storage, so it needs no permission. The content Uri
                // points at the provider authority with the asset path appended. The type is
                // always image/jpeg, whatever the asset's extension. When the path is "" no
                // chooser is started.
                case 3:
                    Intent shareIntent = null;
                    if(canShare)
                    {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetName = getAssetPath(position);
                            if(assetName != "")
                            {
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                                Uri.parse("content://brasano.purple.eyeshadow.app.provider.FileAssetProvider/" + assetName));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else
                        {
                            shareIntent = null;
                        }
                    }
                    if(shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                    break;
                default:
                    // All others, let the super handle it.
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        // Only the icon/header has the -1 item id. Use this to segregate
        // the code.
        {
            // Item ids of -1 do not come from this activity's items, so the base class handles
            // them.
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered after super.onCreate and kept until onDestroy, so wallpaper broadcasts are
        // also received while the activity is in the background.
        registerReceiver(wallpaperReceiver, filter);
        if(gridStyle == -1)
        {
            // Only read the grid setting if we haven't already done so.
            gridStyle = GridPreferences.getGridStyle(this);
        }
        setToolbarTitle(R.string.Gallery80786_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if(recyclerView != null)
        {
            // Size thumbnails to about a third of the shorter screen side, then
            // fill the screen width with whole columns.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // For a 1080x1920 display: min(360, 640) = 360, 1080/360 = 3 columns, 3 is not below
            // 3.0, so the size stays 1080/3 = 360. For 1000x1600: min(333, 533) = 333, 1000/333 =
            // 3, but 1000/333.0 ≈ 3.003 > 3, so there are 4 columns and the size becomes 1000/4 =
            // 250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if(columnCount < display.getWidth() / (double) thumbnailSize)
            {
                columnCount++;
            }
            // Recomputing from the final column count makes the columns fill the width with at
            // most a few pixels left over from integer division.
            thumbnailSize = display.getWidth() / columnCount;
            // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
            // remeasuring itself.
            recyclerView.setHasFixedSize(true);
            // The LayoutManager handles chores like position.
            switch(layoutType)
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
            // The adapter is created only after thumbnailSize is final, because each holder reads
            // it when it is constructed.
            adapter = new PhotoAdapter(this);
            if(layoutType == 1)
            {
                // If we are using the grid manager, we need to insert
                // horizontal and vertical spacing around each element.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            // Set is as the "adapter": a per-element layout engine
            recyclerView.setAdapter(adapter);
        }
        // Runs even when no RecyclerView was found, using the view with the contentAdLayout id.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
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
        // Pairs with the registration in onCreate; after this the receiver no longer gets
        // broadcasts.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch(requestCode)
        {
            // Only this request code is handled here; other codes go to the base class.
            case 2: // WRITE_EXTERNAL_STORAGE for setting wallpaper
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Permission was granted, set the wallpaper.
                    setAsWallpaper(pendingPosition);
                }
                // An empty result array means the request was cancelled, and a denial ends here as
                // well, leaving pendingPosition unused.
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
    public String[] getParentClassNamesArray()
    {
        // Class names read from a string array resource and handed to the base activity.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView()
    {
        // Inflate main index view.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static resolver, passing this activity and the string
        // "material".
        return parentResolver.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Fixed label that the base class receives for analytics reporting.
        return "Photo Index";
    }
}
