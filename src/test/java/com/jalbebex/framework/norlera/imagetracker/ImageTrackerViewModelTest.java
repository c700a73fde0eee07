/*
 * Tests tracker images: uploads through ImageTrackerViewModel or ImageUploadUtil, storage in the
 * local image table, deletion, and restoring by sync. One stub cloud server is started for the
 * class and set as both the server URL and the upload URL. Each test signs in its own account and
 * uses a random profile id, so rows from other tests never match its queries. Uploads finish
 * asynchronously, so tests poll the local table, idling the main looper or using Loop.until, until
 * the expected rows appear. Images are filed under a tracker name, and every read passes the same
 * name.
 */
package com.jalbebex.framework.norlera.imagetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import base.hubble.meapi.PublicDefines;

import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.norlera.CloudAccount;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerData;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerRepository;
import com.jalbebex.framework.norlera.imagetracker.viewmodel.ImageTrackerViewModel;
import com.jalbebex.norlera.image.ImageUploadUtil;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.testing.Loop;

import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A tracker image uploaded to the cloud and kept in the local image table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTrackerViewModelTest {

    /** One server for the class: the image server repository keeps the URL it was built with. */
    private static CloudServer server;

    /**
     * Starts the server on first use and keeps it, with its URLs set in PublicDefines, for all
     * later tests.
     */
    private static CloudServer server() throws Exception {
        if (server == null) {
            server = CloudServer.start();
            PublicDefines.setServerURL(server.url());
            PublicDefines.setUploadURL(server.url());
        }
        return server;
    }

    @Test
    public void uploadedImageIsStoredOnServerAndPhone() throws Exception {
        CloudServer server = server();
        String apiKey = CloudAccount.apiKey(server, "mum");
        String profile = UUID.randomUUID().toString();
        File photo = File.createTempFile("growth", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});

        ImageTrackerViewModel viewModel = new ImageTrackerViewModel(RuntimeEnvironment.getApplication());
        // Arguments are the api key, profile id, epoch, file path and tracker name. Nothing is
        // returned, so the test polls the table.
        viewModel.uploadImage(apiKey, profile, 1700000000, photo.getPath(), "hubble_baby_growth_tracker");

        List<ImageTrackerData> stored = null;
        // Up to 200 rounds of 25 ms, idling the main looper and re-reading the table on the io
        // scheduler until a row appears.
        for (int i = 0; i < 200 && (stored == null || stored.isEmpty()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            stored = viewModel.getTrackerAllImage(profile, "hubble_baby_growth_tracker").subscribeOn(Schedulers.io()).blockingGet();
        }
        assertEquals(1, stored.size());
        // The epoch is stored as a string.
        assertEquals("1700000000", stored.get(0).getImage_epoch_id());
        assertEquals(profile, stored.get(0).getProfile_id().toString());
        // The upload removes the source file once it is done.
        assertFalse(photo.exists());
    }

    @Test
    public void pickedPhotoOfANewEntryIsKeptAndUploaded() throws Exception {
        CloudServer server = server();
        // ImageUploadUtil takes no api key argument, so the signed-in key is put into app config
        // under this name first.
        HubbleApplication.AppConfig.putString("string_PortalToken", CloudAccount.apiKey(server, "dad"));
        String profile = UUID.randomUUID().toString();
        File photo = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 600 by 400 PNG, because this path decodes and scales the picture.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageUploadUtil util = new ImageUploadUtil();
        // The picked photo is saved first, then uploaded for the entry at epoch 1700000500. The 1
        // passed there also goes into the file name built below.
        util.savePhotoFromPath(photo.getPath(), null);
        util.uploadNewImageToServerAndCache(RuntimeEnvironment.getApplication(), profile, 1700000500, 1,
                ImageCacheNameList.getInstance().getmGrowthImageCacheNameList());

        String name = TrackerUtil.getFileName(profile, 1700000500, 1);
        // The thumbnail is stored under a "th_" prefix, and loading it with 280 gives a width of
        // 280 from the 600-wide original.
        assertEquals(280, ImageUploadUtil.loadImageFromStorage("th_" + name, 280).getWidth());
        // The upload also adds the file name to the growth image cache list passed in.
        assertTrue(ImageCacheNameList.getInstance().getmGrowthImageCacheNameList().contains(name));
        List<ImageTrackerData> stored = null;
        for (int i = 0; i < 200 && (stored == null || stored.isEmpty()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            // The entry lands under the growth tracker name, which is why that name is read here.
            stored = new ImageTrackerViewModel(RuntimeEnvironment.getApplication())
                    .getTrackerAllImage(profile, "hubble_baby_growth_tracker").subscribeOn(Schedulers.io()).blockingGet();
        }
        assertEquals("1700000500", stored.get(0).getImage_epoch_id());
    }

    @Test
    public void deletingTheLastImageEmptiesTheObservedList() throws Exception {
        String apiKey = CloudAccount.apiKey(server(), "gran");
        String profile = UUID.randomUUID().toString();
        File photo = File.createTempFile("sleep", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        ImageTrackerViewModel viewModel = new ImageTrackerViewModel(RuntimeEnvironment.getApplication());
        List<List<ImageTrackerData>> seen = new ArrayList<>();
        // observeForever records every list the observer is given, so the checks can look at the
        // latest one.
        viewModel.getTrackerAllImageObservable(profile, "hubble_baby_sleep_tracker").observeForever(seen::add);

        viewModel.uploadImage(apiKey, profile, 1700000900, photo.getPath(), "hubble_baby_sleep_tracker");
        // Waits until the latest observed list holds the single uploaded image.
        Loop.until(() -> !seen.isEmpty() && seen.get(seen.size() - 1).size() == 1);
        // Deletes by image id through the repository; the observed list must then turn empty
        // rather than keep the old row.
        ImageTrackerRepository.getInstance(RuntimeEnvironment.getApplication())
                .deleteImage(apiKey, seen.get(seen.size() - 1).get(0).getImage_id());
        Loop.until(() -> seen.get(seen.size() - 1).isEmpty());
    }

    @Test
    public void syncAfterTheRepositoryIsClearedRestoresTheServerImages() throws Exception {
        String apiKey = CloudAccount.apiKey(server(), "aunt");
        String profile = UUID.randomUUID().toString();
        File photo = File.createTempFile("diaper", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        ImageTrackerViewModel viewModel = new ImageTrackerViewModel(RuntimeEnvironment.getApplication());
        viewModel.uploadImage(apiKey, profile, 1700001200, photo.getPath(), "hubble_baby_diaper_tracker");
        Loop.until(() -> viewModel.getTrackerAllImage(profile, "hubble_baby_diaper_tracker").subscribeOn(Schedulers.io()).blockingGet().size() == 1);
        // Empties the local table while the server keeps the image, which the sync below has to
        // bring back.
        viewModel.deleteAll();
        Loop.until(() -> viewModel.getTrackerAllImage(profile, "hubble_baby_diaper_tracker").subscribeOn(Schedulers.io()).blockingGet().isEmpty());

        ImageTrackerRepository repository = ImageTrackerRepository.getInstance(RuntimeEnvironment.getApplication());
        // The sync must still restore images when the repository instance was cleared just before
        // it.
        repository.clearRepoInstance();
        // Syncs only this account's diaper tracker images, and the uploaded one must reappear in
        // the local table.
        repository.syncSpecificTrackerImages(apiKey, "hubble_baby_diaper_tracker", 1, 0);
        Loop.until(() -> viewModel.getTrackerAllImage(profile, "hubble_baby_diaper_tracker").subscribeOn(Schedulers.io()).blockingGet().size() == 1);
    }
}
