/*
 * onCreate opens the system content picker once, and onActivityResult handles the answer. A chosen
 * Uri goes to crop, which decodes it, cuts the centre square and writes it to the cache as a JPEG.
 * Every answer to PICK_IMAGE sets one of three results before finishing.
 */
package com.jalbebex.norlera.image.Cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The cropper CropImage opens: asks the system for a photo, crops its centre square and answers
 * with the JPEG of it; a photo that cannot be read answers CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
 */
public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the picker was started before the activity was recreated. Its answer
        // still arrives in onActivityResult, so launching it again would open a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, and the activity stays open.
        if (requestCode != PICK_IMAGE) return;
        // Leaving the picker without a choice, or getting no content Uri back, counts as a cancel
        // rather than an error.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                Uri cropped = crop(data.getData());
                setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(cropped, null)));
            } catch (IOException e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                        new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, e)));
            }
        }
        // Every branch for PICK_IMAGE reaches this line, so the caller gets exactly one result.
        finish();
    }

    private Uri crop(Uri photo) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(photo)) {
            // openInputStream may return null, and decodeStream returns null for data it cannot
            // decode; both end as a null bitmap.
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IOException("not an image: " + photo);
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For example, a 4000x3000 photo gives side 3000 and a square starting at x 500, y 0. That
        // cuts equal margins from the longer side.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // The millisecond stamp gives crops made at different times different cache files.
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
