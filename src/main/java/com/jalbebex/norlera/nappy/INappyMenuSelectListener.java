/*
 * Callbacks for acting on one nappy record: deleting it, updating it with a CSV string, enlarging
 * a profile image into a view, and updating its picture.
 */
package com.jalbebex.norlera.nappy;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.framework.norlera.nappytracker.NappyData;

public interface INappyMenuSelectListener {
    public void onDelete(NappyData nappyData);

    public void onUpdate(NappyData nappyData, String csvValue);

    public void onImageEnLargeClick(ImageView babyAvatar, ImageDetail profileImageDetail, Bitmap largeBitmap);

    public void updatePic(NappyData nappyData);
}
