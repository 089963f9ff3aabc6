/*
 * Shows or hides the ad bar by the screen's isAdEnabled answer; no ad content is loaded here.
 */
package com.veldero.fashionshoes;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not part of this project: it serves no ads. It keeps the
 * ad bar out of the way when the screen has ads turned off, and leaves it empty otherwise.
 */
final class ContentAds {

    static void show(AndromoActivity activity, LinearLayout adBar) {
        // A null bar is ignored, so a caller whose layout has no bar needs no check of its own.
        if (null != adBar) {
            adBar.setVisibility(activity.isAdEnabled() ? View.VISIBLE : View.GONE);
        }
    }
}
