/*
 * Callback with two events: a menu click carrying an id and SleepMetaData, and an image-enlarge
 * request with its view, detail and bitmap.
 */
package com.jalbebex.norlera.sleep;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.framework.norlera.sleeptracker.SleepMetaData;

public interface SleepMenuSelectListener {
    void onMenuClick(int id,SleepMetaData pSleepMetaData);

    void onImageEnLargeClick(ImageView imageView, ImageDetail imageDetail, Bitmap bitmap);
}
