/*
 * Answers the wallpaper-restriction question with a constant false.
 */
package com.veldero.fashionshoes;

/**
 * Whether this app is barred from changing the wallpaper. It offers the action, so it is not.
 */
final class WallpaperPolicy {

    static boolean isRestricted() {
        return false;
    }
}
