/*
 * Converts a dp spacing to pixels once and gives every grid cell the same inset on all four sides.
 * Two neighbouring cells are therefore a full spacing apart, while a cell at the edge keeps half
 * the spacing from the border.
 */
package com.veldero.fashionshoes;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given spacing, in dp, between the cells of a grid: half of it on each side of a cell.
 */
final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    SpacingItemDecoration(Context context, float spacingDp) {
        // Example: 4 dp at density 2.0 is 8 px, halved to 4 px per side. A 3 px total gives 1.5,
        // which Math.round makes 2.
        halfSpacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
