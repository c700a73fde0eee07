/*
 * Loads profile pictures in two passes. The first pass decodes only the image bounds, to choose a
 * power-of-two sample size. The second decodes the pixels at that sample size. The file-path
 * variant then reads the EXIF orientation and turns the bitmap by 90, 180 or 270 degrees. The URI
 * variant opens its stream once per pass and does not rotate.
 */
package com.jalbebex.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a baby's profile picture at a size fit for the profile views, upright as the camera
 * that took it recorded.
 */
public class ProfileImageUtil {
    /**
     * Halving stops before either side would drop below this many pixels, so a large picture keeps
     * at least 512 pixels on each side.
     */
    private static final int MAX_SIZE = 512;

    /** The picture in the file at path, scaled down and turned upright; null if unreadable. */
    public static Bitmap bitmapProfileImage(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. An unreadable file sets them to -1, which gives a sample size of 1, and the
        // next decode returns null.
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            return rotate(bitmap, orientation);
        } catch (IOException e) {
            // When the EXIF data cannot be read, the picture is returned as decoded, unrotated.
            return bitmap;
        }
    }

    /** The picture the user picked (a content URI), scaled down; null if unreadable. */
    public static Bitmap getBitmapFromImageUri(Uri uri, ContentResolver resolver) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // A content stream can be read only once, so the bounds pass and the pixel pass each
            // open their own.
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * For a 4000 by 3000 picture, halving gives 2000 by 1500, so 2, and quartering gives 1000 by
     * 750, so 4. At eighths the sides would be 500 by 375, under 512, so 4 is returned. Any side
     * under 1024 keeps it at 1.
     */
    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (width / (sample * 2) >= MAX_SIZE && height / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Only the three plain rotations are turned. Normal, mirrored and unknown orientations return
     * the bitmap unchanged. For 90 and 270 degrees the new bitmap has its width and height
     * swapped.
     */
    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
