/*
 * Shows the app's bundled photos as a grid of thumbnails, opens a detail screen when one is
 * tapped, and offers "set as wallpaper" and "share" in a long-press context menu. The context
 * menu's group id picks the action and its item id carries the grid position. For a wallpaper, the
 * storage permission is checked first, with the position parked in pendingPosition until the
 * result arrives. setAsWallpaper then copies the asset to a public Pictures folder, finds or adds
 * its MediaStore row and offers a "set as" chooser, falling back to WallpaperManager.
 * wallpaperPending, raised before a direct set, lets the wallpaper-change receiver toast success
 * once.
 */
package com.veldero.fashionshoes;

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
import java.io.OutputStream;

public class Gallery200016  extends AndromoActivity implements PhotoClickListener {

    /**
     * Static, so the nested view holder can read it when deciding which context-menu entries to
     * add.
     */
    private static boolean canShare = true;
    /**
     * Evaluated once when the class is loaded; both the menu entries and every wallpaper branch
     * check it.
     */
    private static boolean canSetWallpaper = !WallpaperPolicy.isRestricted();
    /**
     * Raised just before a direct WallpaperManager set and lowered by the receiver or on failure,
     * so only changes this screen started produce the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private static AndromoActivity.ActionBarHelper sharedHelper = new AndromoActivity.ActionBarHelper();
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means "not read yet"; onCreate fills it from ColumnSettings only in that case.
     */
    int columnCount = -1;
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects the grid manager plus spacing decoration in onCreate; any other value gives a
     * vertical list.
     */
    private int layoutStyle = 1;
    /**
     * Grid position held across the permission request so onRequestPermissionsResult can finish
     * the wallpaper action.
     */
    private int pendingPosition;
    private int lastIndex = -1;
    /**
     * Set before the rationale dialog so its OK button requests with the same code that
     * onRequestPermissionsResult accepts.
     */
    int permissionRequestCode;


    /**
     * Saves an image asset to the public pictures directory.
     */
    private Uri saveImageToGallery(int position, boolean asWallpaper) {
        // Get the asset path, and file URI of the image
        String assetPath = getAssetPath(position);
        Uri fileUri, resultUri;
        if ("" != assetPath) {
            fileUri = Uri.parse(assetPath);
            if (null != fileUri) {
                String fileName = fileUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "shoe.png" gives ".png", so it can be appended
                // straight to a new base name.
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                // For a wallpaper the base name is replaced, e.g. "shoe.png" is saved as
                // "wallpaper.png" (or "wallpaper1.png" and so on if taken).
                if (asWallpaper) {
                    if (null == fileName || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (null == fileName || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }
                // Set the directory for saving images, and create it
                File picturesDir;
                // From Froyo the public Pictures directory comes from the platform; earlier
                // releases build "Pictures" under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sneakers Art Wallpaper");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sneakers Art Wallpaper");
                }
                // mkdirs also creates missing parents; its result is not checked, so a failure
                // shows up later as an IOException from the copy.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                String stringPath = picturesDir.getAbsolutePath();
                if (null != stringPath)
                    stringPath = Gallery200016.buildUniqueFilePath(stringPath, fileName, fileExtension);
                resultUri = null;
                File picFile = null;
                if (null != stringPath) {
                    resultUri = Uri.parse(stringPath);
                    if (null != resultUri) {
                        picFile = new File(resultUri.getPath());
                    }
                }
                if (null != picFile) {
                    try {
                        // openFd gives a descriptor over the asset's bytes inside the package,
                        // which copyAssetToFile streams out.
                        AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(fileDescriptor, picFile);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // MediaStore query in setAsWallpaper can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        // A failed copy reports null so callers treat it the same as a missing
                        // asset.
                        resultUri = null;
                    }
                }
            } else {
                resultUri = null;
            }
        } else {
            resultUri = null;
        }
        // Returns the file URI of the copy, or null if no asset path or target path could be
        // built or the copy failed.
        return resultUri;
    }

    /**
     * Creates a unique file name in the specified directory.
     *
     * @param directory The directory to check for unique file names in.
     * @param filename  The initial filename without the file extension.
     * @param extension The desired file extension.
     * @return The full file path for an image in the specified directory that
     * does not already exist.
     */
    private static String buildUniqueFilePath(String directory, String filename, String extension) {
        String fullname = filename + extension;
        File file = new File(directory, fullname);
        int number = 0;
        // Each check hits the filesystem; another writer could still take the name between this
        // check and the copy.
        while (file.exists()) {
            number++;
            fullname = filename + number + extension;
            file = new File(directory, fullname);
        }
        return "file://" + directory + File.separator + fullname;
    }

    /**
     * Copy an asset file to some other location on disk.
     *
     * @param fileDescriptor The asset file descriptor that is to be copied.
     * @param outputFile     The {@link File} to copy the underlying asset file to.
     * @throws IOException IOException if there is a problem writing to the specified {@code outputFile}.
     */
    private static void copyAssetToFile(AssetFileDescriptor fileDescriptor, File outputFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // 8 KB chunks; the loop writes only bytesRead bytes, so the final short read is not
            // padded.
            byte[] buffer = new byte[8 * 1024];
            inputStream = new BufferedInputStream(fileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            int bytesRead;
            while (-1 != (bytesRead = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Logged here and rethrown so saveImageToGallery can turn the failure into a null
            // result.
            throw ioe;
        } finally {
            // Closing the buffered output stream flushes its remaining bytes, so the file is
            // complete only after this block runs.
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Maps a grid position to the asset path of the full-size image. The position indexes the
     * photo_files array, so that array's order must match the thumbnail array the adapter uses. An
     * empty entry yields an empty path, which callers treat as "no image".
     */
    private String getAssetPath(int position) {
        // Retrieve the asset file names
        Resources resources = getResources();
        String[] assetFiles = resources.getStringArray(R.array.Gallery200016_photo_files);
        // Get the asset for this index
        String assetName = assetFiles[position];
        String assetPath;
        if (!"".equals(assetName)) {
            // Assets live under a fixed folder prefix; the adapter builds thumbnail paths with the
            // same prefix.
            assetPath = "Gallery200016/gallery_962057_584538_200016/" + assetName;
        } else {
            assetPath = "";
        }
        return assetPath;
    }

    /**
     * Sets the photo at position as wallpaper. Runs only after the storage permission is known to
     * be granted, because saveImageToGallery writes to shared storage. Newer devices get a chooser
     * of apps that accept an image; older ones, or a chooser that finds no handler, set the asset
     * through WallpaperManager directly.
     */
    private void setAsWallpaper(int position) {
        if (canSetWallpaper) {
            // Use the "set as" chooser on Gingerbread or later, or where it is supported
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.supportsChooser()) {
                if (canSetWallpaper) {
                    // Get the asset path
                    String assetToSet = getAssetPath(position);
                    // Check if asset image was found
                    if ("" != assetToSet) {
                        // Save the selected image to the gallery
                        Uri wallpaperUri = saveImageToGallery(position, canSetWallpaper);
                        // Without a saved copy there is nothing to hand to other apps, so the user
                        // is told and nothing else happens.
                        if (null == wallpaperUri) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File file = new File(wallpaperUri.getPath());
                        String absolutePath = file.getAbsolutePath();
                        ContentResolver contentResolver = this.getContentResolver();
                        // Form an array specifying which columns to return.
                        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
                        // Looks up an existing MediaStore row whose DATA column equals the saved
                        // file's absolute path, e.g. a row left by the media scanner broadcast.
                        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{absolutePath}, null);
                        Uri uri;
                        // A found row becomes a content URI ending in its id; if none exists yet
                        // but the file does, a new row is inserted with just the path so other
                        // apps can still open it.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, absolutePath);
                            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            uri = null;
                        }
                        // Closed on every path once the id has been read or the insert done.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (null != uri) {
                            // ACTION_ATTACH_DATA with an image type is the "set as" request; read
                            // and write grants let the chosen app open the content URI.
                            Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setWallpaperIntent.setDataAndType(uri, "image/*");
                            setWallpaperIntent.putExtra("mimeType", "image/*");
                            setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooserIntent);
                            }
                            // The activity was not found to do this, so try an alternative method
                            catch (ActivityNotFoundException anfe) {
                                // When no app handles the request, WallpaperCompat's fallback is
                                // tried before setting the stream directly.
                                if (WallpaperCompat.hasFallback()) {
                                    WallpaperCompat.launchFallback(this);
                                }
                                // Otherwise, simply try and set the wallpaper directly
                                else {
                                    try {
                                        if ("" != assetToSet) {
                                            // Raised before setStream because the
                                            // wallpaper-changed broadcast can arrive while the
                                            // stream is still being applied.
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(assetToSet);
                                            try {
                                                // Reads the asset itself rather than the saved copy;
                                                // the stream is closed in finally whether or not
                                                // setting succeeds.
                                                WallpaperManager.getInstance(this).setStream(is);
                                            } finally {
                                                is.close();
                                            }
                                        }
                                    }
                                    // Wallpaper failed to be set,
                                    catch (IOException ioe) {
                                        // Lowered so a later, unrelated wallpaper change shows no
                                        // success toast.
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Set wall paper using old method
            else {
                // Pre-Gingerbread path without chooser support: the asset is set directly and no
                // copy is saved to storage.
                if (canSetWallpaper) {
                    // Get the asset path
                    String assetToSet = getAssetPath(position);
                    // Set the wallpaper with the selected image
                    if (assetToSet != "") {
                        try {
                            // Same ordering as the fallback above: the flag goes up before the
                            // broadcast can fire.
                            wallpaperPending = true;
                            InputStream is = getResources().getAssets().open(assetToSet);
                            try {
                                WallpaperManager.getInstance(this).setStream(is);
                            } finally {
                                is.close();
                            }
                        }
                        // Wallpaper failed to be set,
                        catch (IOException ioe) {
                            // Resets the flag and reports the failure, as in the chooser fallback.
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles entries added by PhotoViewHolder.onCreateContextMenu, where the group id names the
     * action (1 wallpaper, 3 share) and the item id is the grid position.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        int position = item.getItemId();
        // Make sure a valid item was selected
        if (position != -1) {
            switch (groupId) {
                // Wallpaper context menu
                case 1:
                    // Make sure wallpaper changes are allowed
                    if (canSetWallpaper) {
                        // The code and position are stored before any request so the dialog
                        // listener and the permission callback both see them.
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        // Writing the copy to public Pictures needs WRITE_EXTERNAL_STORAGE; when
                        // it is already granted the wallpaper is set at once.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an expanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String permissionRationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Runs later on the dialog button, hence the stored
                                                // permissionRequestCode rather than a local.
                                                ActivityCompat.requestPermissions(Gallery200016.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                            // Cancel simply dismisses; pendingPosition stays set
                                            // but nothing acts on it until another request.
                                            case DialogInterface.BUTTON_NEUTRAL:
                                                break;
                                            default:
                                                // Do nothing
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(permissionRationale).setPositiveButton(android.R.string.ok, actionListener).setNeutralButton(android.R.string.cancel, actionListener).create().show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // Uses pendingPosition, which equals position here since it was just
                            // assigned.
                            setAsWallpaper(pendingPosition);
                        }
                    }
                    // Returns true even when wallpapers are disabled, so the event is marked as
                    // consumed.
                    return true;
                    // E-mail context menu item
                case 2:
                    // Group 2 is accepted and consumed without any action.
                    return true;
                // Share context menu
                case 3:
                    if (canShare) {
                        // Create the share intent
                        Intent intent = null;
                        if (canShare) {
                            // Create the share intent
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            // Declared as JPEG regardless of the asset's real extension.
                            intent.setType("image/jpeg");
                            // Get the asset path, and file URI of the image
                            String assetPath = getAssetPath(position);
                            if (assetPath != "") {
                                // The asset is exposed through the app's own content provider by
                                // appending the asset path, so no copy to storage is needed for
                                // sharing.
                                Uri contentUri = Uri.parse("content://com.veldero.fashionshoes.provider.FileAssetProvider/" + assetPath);
                                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                // Wraps the send intent in a chooser titled with the "share using"
                                // string.
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, used by the wallpaper request, is handled here; all others go to the
        // superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Set the pending wallpaper once the storage permission is granted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pendingPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Register to listen for wallpaper change broadcasts.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listening starts before the grid is built so a wallpaper change completed quickly after
        // returning to this screen is still caught.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // Get the column count.
        if (columnCount == -1) {
            columnCount = ColumnSettings.getColumnCount(this);
        }

        // Must run before findViewById, since setupActivity is what leads to the content layout
        // being set.
        setupActivity();

        // Set up the photo grid.
        recyclerView = findViewById(R.id.recycler);
        if (null != recyclerView) {
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Scaling layout
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            // Cells start at a third of the shorter screen side. Example: 1080x1920 gives min(360,
            // 640) = 360, so 1080 / 360 = 3 columns of 360 px.
            itemSize = Math.min(screenWidth / 3, screenHeight / 3);
            spanCount = screenWidth / itemSize;
            // Rounds the column count up when the width is not a whole multiple. Example:
            // 1920x1080 gives 360 px cells, 1920 / 360 = 5 with 5.33 exact, so 6 columns and the
            // cell becomes 1920 / 6 = 320 px.
            if (spanCount < ((double) screenWidth) / itemSize)
                spanCount = spanCount + 1;
            // Recomputed so the columns fill the width exactly; the adapter uses this for square
            // thumbnails.
            itemSize = screenWidth/spanCount;
            // Improve performance if changes in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);
            // Use a grid layout manager for the grid style, otherwise a linear one
            switch (layoutStyle) {
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            // Create a new adapter to generate the child views.
            adapter = new PhotoAdapter(this, itemSize, this);
            // Specify the decoration, and set an adapter on the RecyclerView
            if (layoutStyle == 1)
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            recyclerView.setAdapter(adapter);
        }

        LinearLayout barLayout = findViewById(R.id.contentAdLayout);
        // Adds the content ad view to its container; refreshContentLayout repeats this after the
        // layout is rebuilt.
        ContentAds.show(this, barLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister the wallpaper broadcast receiver, since it is no longer needed
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public final void onPhotoSelected(int photoIndex) {

        // Create the activity class name
        String activityName = "com.veldero.fashionshoes.Gallery200016_Content";
        try {
            Class activityClass = Class.forName(activityName);
            Intent photoActivity = new Intent(this, activityClass);
            photoActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Pass the photo index position to the activity
            photoActivity.putExtra("index_position", photoIndex);
            ActivityLauncher.start(this, photoActivity);
        } catch (ClassNotFoundException cnfe) {

        }
    }

    @Override
    protected final boolean isAdEnabled() {
        return false;
    }

    @Override
    protected final boolean hasActionBar() {
        // Delegates to the shared static helper with the style "none".
        return sharedHelper.isAvailable(this, "none");
    }

    @Override
    protected final String getActivityType() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery200016_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Re-adds the content ad after the superclass rebuilds the layout, since the rebuild replaces
     * the ad container.
     */
    @Override
    public final void refreshContentLayout() {
        // Call the superclass, then add the standard content ad layout
        super.refreshContentLayout();
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        ContentAds.show(this, layout);
    }

    @Override
    public final String[] getActivityClasses() {
        // Activity classes
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Inner, not static, so it reads and clears the activity's wallpaperPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            // Display a message if the receiver was expecting this broadcast
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared after one toast so repeated broadcasts for the same change show the
                // message only once.
                wallpaperPending = false;
            }
        }
    }

    /**
     * Supplies one square thumbnail per entry of the index array. Each bind asks ImageCache for
     * the drawable and passes a ThumbnailTask for the view when it is not cached yet.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageLoader = null;
        Resources resources;
        private int itemSize;
        private final LayoutInflater inflater;
        private PhotoClickListener clickListener;
        /**
         * Thumbnails come from the index array while full images come from the separate
         * photo_files array in getAssetPath; both are indexed by the same position.
         */
        int fileArrayId = R.array.Gallery200016_photo_index_files;
        String[] fileNames;

        public PhotoAdapter(Context context, int size, PhotoClickListener mainActivity) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(fileArrayId);
            itemSize = size;
            clickListener = mainActivity;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Each holder receives the cell size and the click listener at creation, so binding
            // only has to load the image.
            return new PhotoViewHolder(view, itemSize, clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if (null != viewHolder) {
                if (null != viewHolder.thumbnail) {
                    String fileName = "Gallery200016/gallery_962057_584538_200016/" + fileNames[position];
                    ThumbnailTask task = new ThumbnailTask(viewHolder.thumbnail, fileName);
                    // The tag records which asset path the view currently expects; it is cleared
                    // when the cache returns a drawable straight away.
                    viewHolder.thumbnail.setTag(fileName);
                    BitmapDrawable result = imageLoader.loadDrawable(fileName, task);
                    if (result != null) {
                        viewHolder.thumbnail.setImageDrawable(result);
                        viewHolder.thumbnail.setTag(null);
                    }
                }

            }

        }

        @Override
        public final int getItemCount() {
            // The item count follows the index array; full-image lookups reuse these positions.
            return fileNames.length;
        }

        /**
         * Holds one grid cell and forwards taps and long presses. It reads the outer class's
         * static flags to decide whether a context menu is offered at all.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int size, PhotoClickListener mainActivity) {
                super(itemView);
                clickListener = mainActivity;
                itemView.setOnClickListener(this);
                // With both actions disabled no context menu listener is attached, so a long press
                // shows nothing.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (null != thumbnail) {
                    // Square cell of size by size pixels, the width computed in onCreate.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(params);
                }


            }

            @Override
            public final void onClick(View v) {

                // User has clicked on thumbnail of the photo, so start the photo
                // activity for this photo
                if (null != clickListener) {
                    // Forwards the holder's current adapter position rather than one captured at
                    // bind time, so it stays correct after items move.
                    clickListener.onPhotoSelected(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position becomes the item id of each menu entry; onContextItemSelected reads
                // it back with getItemId.
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Group 1 routes to the wallpaper branch of onContextItemSelected.
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    // Group 3 routes to the share branch.
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }

            }
        }

    }

}
