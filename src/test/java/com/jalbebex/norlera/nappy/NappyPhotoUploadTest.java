/*
 * Saves a wet nappy with a photo and watches the progress animation on its timeline row. The
 * form's upload button starts the crop activity. The test builds that activity from the intent,
 * answers its pick request with a 40 by 40 red PNG and feeds the cropper's result back to the
 * tracker. While the test holds the cloud server's monitor, the row's animation must be shown.
 * After the monitor is released, the test waits until the animation is hidden.
 */
package com.jalbebex.norlera.nappy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalbebex.norlera.image.Cropper.CropImageActivity;
import com.syvalia.R;
import com.syvalia.testing.Loop;
import com.syvalia.testing.TrackerServers;
import com.syvalia.testing.Views;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** A nappy saved with a photo: its timeline row shows the upload's progress until the upload lands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NappyPhotoUploadTest {
    private TrackerServers servers;

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void rowShowsItsPhotoUploadingUntilTheUploadLands() throws Exception {
        servers = new TrackerServers();
        servers.baby("Mia", "2025-01-10");
        NappyTrackerActivity activity = Robolectric.buildActivity(NappyTrackerActivity.class).setup().get();
        Views.tap(activity.findViewById(R.id.tracking_add));
        shadowOf(Looper.getMainLooper()).idle();
        View pee = activity.findViewById(R.id.pee_check);
        // Pressed before the tap, as a finger would press the check box.
        pee.setPressed(true);
        Views.tap(pee);

        // The photo is picked and cropped from the form.
        Views.tap(activity.findViewById(R.id.image_upload_button));
        // The tracker's request for the crop screen. The same intent later routes the crop result
        // back to the tracker.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://photos/1");
        // Registered before the pick result is delivered, so the cropper can read the photo while
        // handling that result.
        shadowOf(cropper.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Forwards whatever code and intent the cropper set, so both success and failure reach the
        // tracker unchanged.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // While the cloud stand-in is held (its lock), the upload stays in flight.
        LottieAnimationView progress;
        synchronized (servers.cloud) {
            Views.tap(activity.findViewById(R.id.nappy_change_save));
            Loop.until(() -> activity.findViewById(R.id.tracker_dashboard_recyclerview) != null
                    && ((RecyclerView) activity.findViewById(R.id.tracker_dashboard_recyclerview)).getChildCount() == 1);
            // The row's animation view is read inside the block, while the upload is still held
            // back.
            progress = ((RecyclerView) activity.findViewById(R.id.tracker_dashboard_recyclerview)).getChildAt(0).findViewById(R.id.animation_view);
            // The animation's composition loads asynchronously, so visibility is checked only once
            // the composition is set.
            Loop.until(() -> progress.getComposition() != null);
            assertTrue(progress.isShown());
        }
        // Outside the block the monitor is free, so the upload can finish and the row can hide its
        // animation.
        Loop.until(() -> !progress.isShown());
    }
}
