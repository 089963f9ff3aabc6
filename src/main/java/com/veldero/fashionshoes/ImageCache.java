/*
 * Keeps decoded thumbnails in a map keyed by asset file name, shared through one instance per
 * application context. loadDrawable returns a hit directly. On a miss it starts the caller's
 * ThumbnailTask on the thread pool, and that task later calls put from its worker thread, which is
 * why both map accesses lock on the map. Callers must treat a null return as "loading" and let the
 * task fill the view.
 */
package com.veldero.fashionshoes;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's decoded thumbnails, kept in memory by asset file name: one cache per application.
 */
final class ImageCache {

    private static ImageCache instance;
    private final Context application;
    /**
     * Locked by its own monitor, separate from the class lock that getInstance holds.
     */
    private final Map<String, BitmapDrawable> drawables = new HashMap<>();

    private ImageCache(Context application) {
        this.application = application;
    }

    static synchronized ImageCache getInstance(Context context) {
        // A different application context replaces the instance, and all its entries with it, so
        // one cache never mixes drawables from two applications.
        if (null == instance || instance.application != context.getApplicationContext()) {
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the file, or starts the task that decodes it and returns
     * null: the task then sets the image itself.
     */
    BitmapDrawable loadDrawable(String fileName, ThumbnailTask task) {
        BitmapDrawable drawable;
        synchronized (drawables) {
            drawable = drawables.get(fileName);
        }
        // Two binds of the same uncached file each start a task. Both decode, and the later put
        // replaces the earlier entry.
        if (null == drawable) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String fileName, BitmapDrawable drawable) {
        synchronized (drawables) {
            drawables.put(fileName, drawable);
        }
    }
}
