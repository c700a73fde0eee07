/*
 * Callback contract for a menu action on a feeding record and for a request to enlarge an image
 * view.
 */
package com.jalbebex.norlera.feeding;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.framework.norlera.feedingtracker.FeedingData;

public interface FeedingMenuSelectListener {
    void onMenuClick(int menuID, FeedingData feedingData);
    void onImageEnLargeClick(ImageView view , ImageDetail imageDetail, Bitmap bitmap);
}
