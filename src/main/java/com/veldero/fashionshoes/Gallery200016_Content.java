/*
 * The photo screen opened from the grid. It reads the "index_position" extra, uses it to pick a
 * name from the photo file array, prefixes the gallery asset folder and decodes that asset into
 * the photo view. Its base-class answers are constants: no ads, no action bar (so setupActivity
 * removes the title bar), type "Photo" and the photo_content layout.
 */
package com.veldero.fashionshoes;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The photo screen: shows the photo at the "index_position" that the grid hands on.
 */
public class Gallery200016_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the photo view is looked up, because it installs the layout that
        // holds R.id.photo.
        setupActivity();
        // A missing extra gives 0, the first photo. An index past the end of the array throws
        // ArrayIndexOutOfBoundsException.
        int position = getIntent().getIntExtra("index_position", 0);
        String assetPath = "Gallery200016/gallery_962057_584538_200016/" + getResources().getStringArray(R.array.Gallery200016_photo_files)[position];
        try (InputStream in = getAssets().open(assetPath)) {
            ((ImageView) findViewById(R.id.photo)).setImageDrawable(Drawable.createFromStream(in, assetPath));
        } catch (IOException ioe) {
            // A missing or unreadable asset is only logged, and the photo view stays empty.
            ioe.printStackTrace();
        }
    }

    @Override
    protected final boolean isAdEnabled() {
        return false;
    }

    @Override
    protected final boolean hasActionBar() {
        return false;
    }

    @Override
    protected final String getActivityType() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery200016_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_content);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
