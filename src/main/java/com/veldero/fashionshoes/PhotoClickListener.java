/*
 * Callback that receives the index of the photo tapped in the grid.
 */
package com.veldero.fashionshoes;

/**
 * Told which photo of the grid the user tapped.
 */
public interface PhotoClickListener {

    void onPhotoSelected(int photoIndex);
}
