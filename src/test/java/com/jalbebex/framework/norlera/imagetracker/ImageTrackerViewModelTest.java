package com.jalbebex.framework.norlera.imagetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import base.hubble.meapi.PublicDefines;

import com.jalbebex.framework.norlera.CloudAccount;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerData;
import com.jalbebex.framework.norlera.imagetracker.viewmodel.ImageTrackerViewModel;
import com.syvalia.stubs.cloud.CloudServer;

import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/** A tracker image uploaded to the cloud and kept in the local image table. */
@RunWith(RobolectricTestRunner.class)
public class ImageTrackerViewModelTest {

    @Test
    public void uploadedImageIsStoredOnServerAndPhone() throws Exception {
        CloudServer server = CloudServer.start();
        PublicDefines.setServerURL(server.url());
        PublicDefines.setUploadURL(server.url());
        String apiKey = CloudAccount.apiKey(server, "mum");
        String profile = UUID.randomUUID().toString();
        File photo = File.createTempFile("growth", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});

        ImageTrackerViewModel viewModel = new ImageTrackerViewModel(RuntimeEnvironment.getApplication());
        viewModel.uploadImage(apiKey, profile, 1700000000, photo.getPath(), "hubble_baby_growth_tracker");

        List<ImageTrackerData> stored = null;
        for (int i = 0; i < 200 && (stored == null || stored.isEmpty()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            stored = viewModel.getTrackerAllImage(profile, "hubble_baby_growth_tracker").subscribeOn(Schedulers.io()).blockingGet();
        }
        assertEquals(1, stored.size());
        assertEquals("1700000000", stored.get(0).getImage_epoch_id());
        assertEquals(profile, stored.get(0).getProfile_id().toString());
        assertFalse(photo.exists());
        server.stop();
    }
}
