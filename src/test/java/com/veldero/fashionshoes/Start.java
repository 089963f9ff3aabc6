/*
 * Launches the app as the home screen does and waits for the grid's thumbnails to finish decoding
 * off the main thread. launch() is also used by GalleryTest, under that class's own configuration,
 * while the phone-sized qualifiers here apply only to opensTheGrid. That test checks the title,
 * cell count, column layout and ad bar, and saves a rendering of the screen.
 */
package com.veldero.fashionshoes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as the launcher does, on a phone-sized screen, prints the title and the number
 * of cells, and writes a picture of the screen to target/screen.png. Its test checks that the grid
 * opens with a cell for each photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Starts the manifest's launcher activity and lets its first frame and thumbnails load. */
    static Gallery200016 launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so the cast on the next lines fails
        // if another activity becomes the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the grid is laid out when
        // it returns.
        Gallery200016 activity = (Gallery200016) Robolectric.buildActivity(launcher, intent).setup().get();
        loadThumbnails(activity.recyclerView);
        return activity;
    }

    /** Runs the main looper until no cell of the grid waits for its thumbnail, decoded off it. */
    private static void loadThumbnails(RecyclerView grid) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep, about five seconds. After that it returns without
        // failing, and some thumbnails may still be loading.
        for (int tries = 0; tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A grid with no children counts as waiting, because nothing has been laid out yet.
            boolean waiting = grid.getChildCount() == 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                // A non-null tag means that cell's ThumbnailTask has not yet set its image.
                waiting |= null != grid.getChildAt(i).findViewById(R.id.thumbnail).getTag();
            }
            if (!waiting) {
                return;
            }
            // The sleep gives the pool threads time to decode before the next idle delivers their
            // results.
            Thread.sleep(10);
        }
    }

    @Test
    public void opensTheGrid() throws Exception {
        Gallery200016 activity = launch();
        RecyclerView grid = activity.recyclerView;
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Cells in the grid: " + grid.getChildCount());

        assertEquals(activity.getString(R.string.Gallery200016_activity_title), activity.getTitle());
        assertEquals(activity.getResources().getStringArray(R.array.Gallery200016_photo_index_files).length, grid.getChildCount());
        // 720 px wide: a third of the shorter side is 240 px, so 3 columns of 240 px.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The thumbnail's layout width must be that same 240 px.
        assertEquals(240, ((ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail)).getLayoutParams().width);
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());

        // Draws the decor view into an ARGB bitmap. The target directory must already exist, since
        // FileOutputStream does not create directories.
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
