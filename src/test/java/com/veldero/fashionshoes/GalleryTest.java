/*
 * Robolectric tests of the gallery grid, its photo screen, its context menu and the file provider,
 * run against the real assets and resource arrays. Most tests launch through Start.launch and then
 * drive cells by adapter position. A tap opens the photo screen, and a long press opens a menu
 * whose wallpaper group (1) and share group (3) the choose helper picks. Decoded bitmaps are
 * compared pixel by pixel with the raw assets. WallpaperService records or refuses wallpaper
 * writes through static fields that outlive a test, so each test that depends on them sets
 * refusing itself.
 */
package com.veldero.fashionshoes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.veldero.fashionshoes.provider.FileAssetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shadow applies to every test in the class. NATIVE graphics makes BitmapFactory decode real
 * pixels, which every sameAs comparison here depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryTest.WallpaperService.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * Holds both photos and thumbnails; the two resource arrays list bare file names relative to
     * it.
     */
    private static final String FOLDER = "Gallery200016/gallery_962057_584538_200016/";
    /**
     * Tests that skip the prompt grant this up front. The permission test leaves it ungranted so
     * the request path runs.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * These are instance fields, so they are filled for each test after Robolectric has created
     * that test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final String[] photos = app.getResources().getStringArray(R.array.Gallery200016_photo_files);
    private final String[] thumbnails = app.getResources().getStringArray(R.array.Gallery200016_photo_index_files);

    /**
     * The raw bytes, which saved copies and shared streams must match exactly.
     */
    private byte[] asset(String name) throws IOException {
        try (InputStream in = app.getAssets().open(FOLDER + name)) {
            return in.readAllBytes();
        }
    }

    /**
     * Decodes the asset independently of the app, giving the reference bitmap for sameAs.
     */
    private Bitmap decoded(String assetName) throws IOException {
        byte[] bytes = asset(assetName);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private boolean shows(View view, String assetName) throws IOException {
        // Pixels are compared rather than drawable identity, so this holds whether the image came
        // from the cache or from a fresh decode. It throws if the view has no drawable or a
        // drawable that is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().sameAs(decoded(assetName));
    }

    private static View cell(Gallery200016 activity, int position) {
        // Returns a holder only for positions that are laid out. Any other position throws
        // NullPointerException here, so callers use positions that fit on screen.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AlertDialog longPress(Gallery200016 activity, int position) {
        // performLongClick is true only when a listener consumed the press, so this also checks
        // that the cell has a long-click handler. The menu it opens is then the latest dialog.
        assertTrue(cell(activity, position).performLongClick());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses the cell and picks the context menu's entry of that group. */
    private static void choose(Gallery200016 activity, int position, int group) {
        AlertDialog menu = longPress(activity, position);
        // Each list entry is a MenuItem. Every entry of the group is clicked, which with one entry
        // per group means exactly one click.
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getGroupId() == group) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        // Idling runs what the click posted to the main thread, such as starting the chooser or
        // requesting permission.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The started "set as" chooser's image uri. */
    private static Uri setAsUri(Gallery200016 activity) {
        // Takes the next started intent off the queue, so each call consumes one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_ATTACH_DATA intent in EXTRA_INTENT.
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        return setAs.getData();
    }

    @Test
    public void eachCellShowsItsOwnThumbnail() throws Exception {
        // cell() needs every position laid out, and launch waits until every cell's thumbnail is
        // set.
        Gallery200016 activity = Start.launch();
        for (int position = 0; position < thumbnails.length; position++) {
            assertTrue(thumbnails[position], shows(cell(activity, position).findViewById(R.id.thumbnail), thumbnails[position]));
        }
    }

    @Test
    public void aRecycledCellKeepsItsNewerFileAndThumbnailsAreCached() throws Exception {
        List<Runnable> decodes = new ArrayList<>();
        // From here on, every AsyncTask's work is added to this list as a Runnable instead of
        // running, so the test decides when and in what order decodes happen.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        // Created but not laid out: nothing is bound or cached yet.
        Gallery200016 activity = Robolectric.buildActivity(Gallery200016.class).create().get();
        // One holder bound twice, first to position 0 and then to position 1, behaves like a
        // recycled cell rebound before its first load finished.
        RecyclerView.ViewHolder holder = activity.adapter.onCreateViewHolder(activity.recyclerView, 0);
        ImageView thumbnail = holder.itemView.findViewById(R.id.thumbnail);
        activity.adapter.onBindViewHolder(holder, 0);
        activity.adapter.onBindViewHolder(holder, 1);
        // Neither file is cached yet, so each bind started a task and the view is still empty.
        assertNull(thumbnail.getDrawable());
        // The second file's decode finishes first; the first file's result comes after it.
        Thread worker = new Thread(() -> {
            // The list follows the order of the binds: entry 0 is position 0's task and entry 1 is
            // position 1's.
            decodes.get(1).run();
            decodes.get(0).run();
        });
        // The work runs off the main thread, as on the real pool. Idling afterwards delivers both
        // onPostExecute calls in the order they finished.
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1's result set the image and cleared the tag. Position 0's result then met a
        // null tag and was dropped.
        assertTrue(shows(thumbnail, thumbnails[1]));

        // A fresh holder bound to position 1 must hit the cache: the same drawable instance, no
        // tag left pending, and still only two decodes.
        RecyclerView.ViewHolder again = activity.adapter.onCreateViewHolder(activity.recyclerView, 0);
        activity.adapter.onBindViewHolder(again, 1);
        ImageView cached = again.itemView.findViewById(R.id.thumbnail);
        assertSame(thumbnail.getDrawable(), cached.getDrawable());
        assertNull(cached.getTag());
        assertEquals(2, decodes.size());
    }

    @Test
    public void tappingACellOpensItsPhoto() throws Exception {
        Gallery200016 activity = Start.launch();
        // Position 1 and the last position cover a middle index and the far end of the photo
        // array.
        for (int position : new int[]{1, photos.length - 1}) {
            cell(activity, position).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Gallery200016_Content.class.getName(), started.getComponent().getClassName());
            // The extra carries the adapter position, which the photo screen uses to index the
            // photo array.
            assertEquals(position, started.getIntExtra("index_position", -1));
            // setup() runs the photo screen through its lifecycle with the captured intent, so its
            // onCreate reads that same extra.
            Gallery200016_Content photo = Robolectric.buildActivity(Gallery200016_Content.class, started).setup().get();
            assertTrue(shows(photo.findViewById(R.id.photo), photos[position]));
        }
    }

    @Test
    public void longPressOffersWallpaperAndShare() throws Exception {
        AlertDialog menu = longPress(Start.launch(), 2);
        assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        MenuItem wallpaper = (MenuItem) items.getItem(0);
        MenuItem share = (MenuItem) items.getItem(1);
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle().toString());
        assertEquals(app.getString(R.string.photo_context_menu_share), share.getTitle().toString());
        // The two entries differ by group id, 1 and 3, while both use item id 2, so choose() has
        // to select by group.
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(3, share.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void setAsWallpaperSavesNumberedCopiesAndOffersThemToSetAs() throws Exception {
        Gallery200016 activity = Start.launch();
        // Granting the permission first means choosing wallpaper saves at once instead of
        // requesting it.
        shadowOf(app).grantPermissions(STORAGE);
        // Copies go into a folder of that name inside the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sneakers Art Wallpaper");
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());

        // No MediaStore row for the copy yet: one is inserted.
        choose(activity, 0, 1);
        File first = new File(folder, "wallpaper.jpg");
        // The inserted row's DATA column is the copy's absolute path.
        assertEquals(first.getAbsolutePath(), resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
        // With no cursor registered, the lookup finds nothing, and the chooser carries the uri of
        // the inserted row under the external images uri.
        assertTrue(setAsUri(activity).toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        // The copy is also announced to the media scanner by a broadcast that carries its path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(first.getAbsolutePath(), scan.getData().getPath());

        // The media scanner has added the next copy's row: it is found, not inserted again.
        RoboCursor row = new RoboCursor();
        // Any query on the external images uri now returns one row whose _ID is 7.
        row.setColumnNames(Collections.singletonList(MediaStore.Images.ImageColumns._ID));
        row.setResults(new Object[][]{{7}});
        resolver.setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        choose(activity, 1, 1);
        // The chooser's uri is built from that _ID, and the insert count stays at one.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), setAsUri(activity));
        assertEquals(1, resolver.getInsertStatements().size());

        // The first save is named wallpaper.jpg and the next wallpaper1.jpg, because the first
        // name is taken. Each copy holds its asset's exact bytes.
        assertArrayEquals(asset(photos[0]), Files.readAllBytes(first.toPath()));
        assertArrayEquals(asset(photos[1]), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
    }

    @Test
    public void storagePermissionIsAskedForFirst() throws Exception {
        Gallery200016 activity = Start.launch();
        String[] permissions = {STORAGE};
        // Without the permission, choosing wallpaper asks for it with request code 2 instead of
        // saving.
        choose(activity, 0, 1);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        activity.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial nothing is started: no chooser and no save.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once refused, the rationale comes first; its positive button asks again.
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        // With the rationale flag set, the next choice shows the rationale dialog before any new
        // request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        choose(activity, 3, 1);
        // The rationale uses the support-library AlertDialog, unlike the framework dialog used for
        // the context menu.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = rationale.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.file_save_permission_request), message.getText().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must issue a new request object, again with code 2.
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        // Granting under code 2 resumes the save for the cell chosen last, position 3, without
        // choosing again.
        activity.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        setAsUri(activity);
        // It is this test's first completed save, so the copy gets the unnumbered name.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sneakers Art Wallpaper/wallpaper.jpg");
        assertArrayEquals(asset(photos[3]), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void withoutASetAsAppTheWallpaperIsSetDirectly() throws Exception {
        Gallery200016 activity = Start.launch();
        shadowOf(app).grantPermissions(STORAGE);
        // With activity checks on, startActivity fails for any intent that no activity resolves,
        // so the "set as" chooser cannot open and the wallpaper has to be written directly.
        shadowOf(app).checkActivities(true);
        // refusing is static and survives from earlier tests, so it is reset here.
        WallpaperService.refusing = false;
        choose(activity, 2, 1);
        // The recorded bitmap is what setStream decoded from the stream the app passed in.
        assertTrue(WallpaperService.wallpaper.sameAs(decoded(photos[2])));
        // No toast yet: the success message waits for the system's change broadcast.
        assertEquals(0, ShadowToast.shownToastCount());

        // The system announces the change; the success toast shows once.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two broadcasts, one toast: only the first announcement is reported.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The device's wallpaper service: Robolectric 4.18.1's own shadow of WallpaperManager names a
     * class that SDK 35 lacks, so it can't load there.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        /**
         * Static so a test can read what the most recent setStream call received, and tell it to
         * fail before the app calls it.
         */
        static Bitmap wallpaper;
        static boolean refusing;

        /**
         * Replaces only this four-argument setStream. Success returns a nonzero id, as the
         * framework method does.
         */
        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            if (refusing) {
                // The thrown IOException is what the failure test expects the app to turn into its
                // failure toast.
                throw new IOException("refused");
            }
            wallpaper = BitmapFactory.decodeStream(data);
            return 1;
        }
    }

    @Test
    public void aWallpaperThatFailsToSetSaysSo() throws Exception {
        // Set before launch and before choose, since the wallpaper is written during choose.
        WallpaperService.refusing = true;
        Gallery200016 activity = Start.launch();
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        choose(activity, 2, 1);
        // Even with a change broadcast arriving afterwards, only the failure toast may show.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsTheCellsAssetToTheReceivingApp() throws Exception {
        // Registers the provider so the content resolver can open the uris that the share intent
        // carries.
        Robolectric.setupContentProvider(FileAssetProvider.class);
        Gallery200016 activity = Start.launch();
        for (int position : new int[]{0, 3}) {
            choose(activity, position, 3);
            // The chooser's EXTRA_INTENT holds the ACTION_SEND intent.
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // Reading the stream goes through FileAssetProvider.openAssetFile and must return the
            // asset's exact bytes.
            try (InputStream in = app.getContentResolver().openInputStream(stream)) {
                assertArrayEquals(asset(photos[position]), in.readAllBytes());
            }
        }
    }

    @Test
    public void refreshKeepsTheGridAndHandlesTheAdBarAgain() throws Exception {
        Gallery200016 activity = Start.launch();
        // The bar is forced visible first, so the later GONE proves that refreshing set it again.
        activity.findViewById(R.id.contentAdLayout).setVisibility(View.VISIBLE);
        activity.refreshContentLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
        // The same RecyclerView instance must survive, with every cell still laid out.
        assertSame(activity.recyclerView, activity.findViewById(R.id.recycler));
        assertEquals(thumbnails.length, activity.recyclerView.getChildCount());
    }

    @Test
    public void everyListedActivityClassLoadsAndIsDeclared() throws Exception {
        for (String name : Start.launch().getActivityClasses()) {
            // Each listed name must load and be an Activity subclass.
            assertTrue(name, android.app.Activity.class.isAssignableFrom(Class.forName(name)));
            // getActivityInfo throws NameNotFoundException when the manifest does not declare the
            // class, which fails the test.
            app.getPackageManager().getActivityInfo(new ComponentName(app, name), 0);
        }
    }
}
