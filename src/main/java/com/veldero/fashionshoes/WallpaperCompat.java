/*
 * Switches and a fallback for setting a wallpaper. Both switches return the constant false, and
 * launchFallback hands ACTION_SET_WALLPAPER to the system so the user's picker handles it.
 */
package com.veldero.fashionshoes;

import android.app.Activity;
import android.content.Intent;

/**
 * The ways of setting a wallpaper where the "set as" chooser can't be used.
 */
final class WallpaperCompat {

    /**
     * Releases before Gingerbread have no "set as" chooser, so they set the wallpaper directly.
     */
    static boolean supportsChooser() {
        return false;
    }

    /**
     * The app has no wallpaper screen of its own to fall back on, so when no app takes the
     * chooser the asset is set directly through WallpaperManager.
     */
    static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    static void launchFallback(Activity activity) {
        // Like any startActivity call, this throws ActivityNotFoundException if nothing on the
        // device handles ACTION_SET_WALLPAPER.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
