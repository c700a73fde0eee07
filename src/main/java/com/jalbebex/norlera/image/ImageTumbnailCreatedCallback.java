/*
 * Callback invoked once an image thumbnail has been created.
 */
package com.jalbebex.norlera.image;

public interface ImageTumbnailCreatedCallback {
    void onImageThumbnailCreated();
}
