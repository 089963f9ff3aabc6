/*
 * AsyncTask that decodes a thumbnail asset on a worker thread, stores it in ImageCache, and then,
 * on the main thread, sets it on the view only while the view's tag still equals the file name.
 * The tag is the link between a cell and its pending load: whoever starts the task must first tag
 * the view with the file name, and clearing the tag afterwards marks the cell as loaded.
 */
package com.veldero.fashionshoes;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a thumbnail asset off the main thread, caches it, and sets it on its view while the
 * view's tag still names that file.
 */
final class ThumbnailTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView imageView;
    private final String fileName;

    ThumbnailTask(ImageView imageView, String fileName) {
        this.imageView = imageView;
        this.fileName = fileName;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        // The asset path is used as given, so fileName must be relative to the assets root.
        Context context = imageView.getContext();
        try (InputStream in = context.getAssets().open(fileName)) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            // The cache is filled here on the worker thread, before the result reaches the main
            // thread, so even a result the view drops is still cached.
            ImageCache.getInstance(context).put(fileName, drawable);
            return drawable;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // onPostExecute ignores a null result, so a failed open leaves the view as it was.
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // A recycled cell that has since been bound to another file keeps that file's image.
        if (null != drawable && fileName.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Clearing the tag marks the cell as done. Start.loadThumbnails waits until every
            // cell's tag is null, and a later result for the same view can no longer match.
            imageView.setTag(null);
        }
    }
}
