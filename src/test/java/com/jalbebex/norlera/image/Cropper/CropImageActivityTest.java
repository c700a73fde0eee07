/*
 * Drives the crop activity through its photo pick. The activity's own ACTION_GET_CONTENT request
 * is answered with a content URI whose bytes the test registers, and the activity's result code
 * and result intent are then read back. A 40 by 20 image must come back as a 20 by 20 file, and
 * bytes that are no image must give the error code with no URI.
 */
package com.jalbebex.norlera.image.Cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** A picked photo comes back as its centre square; an unreadable one as the error result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    /**
     * Shared by both tests. The stream is registered on the content resolver before the result is
     * delivered, so the URI can be read when the activity handles that result.
     */
    private ShadowActivity pick(byte[] photo) {
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Uri uri = Uri.parse("content://photos/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        return shadow;
    }

    @Test
    public void pickedPhotoIsCroppedToItsCentreSquare() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The shorter side is 20, so the centre square is 20 by 20 and takes the middle 20 of the
        // 40 columns.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ShadowActivity shadow = pick(png.toByteArray());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        CropImage.ActivityResult result = CropImage.getActivityResult(shadow.getResultIntent());
        // The result URI points at a file, so its path is decoded straight from disk.
        Bitmap cropped = BitmapFactory.decodeFile(result.getUri().getPath());
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
    }

    @Test
    public void unreadablePhotoGivesTheErrorResult() {
        // Three bytes that the decoder cannot read as an image.
        ShadowActivity shadow = pick(new byte[]{1, 2, 3});
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadow.getResultCode());
        assertNull(CropImage.getActivityResult(shadow.getResultIntent()).getUri());
    }
}
