/*
 * Follows an entry's image from the helper that starts the zoom screen into the zoom screen
 * itself. The started intent must target ImageZoomActivity. Once the screen is built from that
 * intent, it must show its full-screen image view and finish when its back control is clicked.
 */
package com.jalbebex.norlera.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Zooming a tracker entry's image: the entry's screen opens it full screen, back closes it. */
@RunWith(RobolectricTestRunner.class)
public class ImageZoomActivityTest {

    @Test
    public void anEntrysImageOpensFullScreenAndBackClosesIt() {
        Activity entryScreen = Robolectric.buildActivity(Activity.class).setup().get();
        new ImageUploadUtil().showEnlargedImage(entryScreen, null, "file:///baby/photo.jpg");
        Intent intent = Shadows.shadowOf(entryScreen).getNextStartedActivity();
        assertEquals(ImageZoomActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent, so the zoom screen receives whatever the helper put on
        // it.
        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class, intent).setup().get();
        assertNotNull(zoom.findViewById(R.id.fullscreen_image));
        zoom.findViewById(R.id.fullscreen_back).performClick();
        assertTrue(zoom.isFinishing());
    }
}
