/*
 * Receives actions from the growth timeline adapter: menu choices by numeric code with the tapped
 * entry, and requests to enlarge a photo.
 */
package com.jalbebex.norlera.growth;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.framework.norlera.growthtracker.GrowthData;

public interface GrowthTimeLineMenu {
    void onMenuClick(int option, GrowthData data);

    void onImageEnLargeClick(ImageView growthImage, ImageDetail image, Bitmap mBitmap);
}
