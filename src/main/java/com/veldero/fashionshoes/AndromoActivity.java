/*
 * Abstract base for the app's screens. Subclasses supply fixed answers (ads on or off, action bar
 * or not, type, title, layout, a list of activity class names), and setupActivity turns them into
 * window setup, content and title. refreshContentLayout sets the view that is already showing as
 * the content again. ActionBarHelper decides from a style string whether a bar is shown.
 */
package com.veldero.fashionshoes;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the app's screens: lays the content, sets the title and drops the title bar where the
 * screen has no action bar.
 */
public abstract class AndromoActivity extends Activity {

    protected abstract boolean isAdEnabled();

    protected abstract boolean hasActionBar();

    protected abstract String getActivityType();

    protected abstract String getActivityTitle();

    protected abstract void setContentLayout();

    public abstract String[] getActivityClasses();

    /**
     * Lays the screen out. Called from onCreate, after super.onCreate and before any view is
     * looked up.
     */
    protected void setupActivity() {
        // The title bar must be removed before setContentLayout runs, because Android refuses
        // window feature requests once content has been set.
        if (!hasActionBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentLayout();
        setTitle(getActivityTitle());
    }

    /**
     * Sets the content that is laid out again, keeping its views and their state.
     */
    public void refreshContentLayout() {
        // Child 0 of the system content frame is the view that setContentLayout installed.
        // setContentView removes it from the frame before adding it back, so the same instance
        // returns with its state, as the refresh test checks with assertSame.
        View content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        setContentView(content);
    }

    public static class ActionBarHelper {

        /**
         * Whether a screen with the given action bar style shows a bar; the style "none" means
         * no bar.
         */
        public boolean isAvailable(Context context, String style) {
            // The constant comes first, so a null style counts as showing a bar instead of
            // throwing.
            return !"none".equals(style);
        }
    }
}
