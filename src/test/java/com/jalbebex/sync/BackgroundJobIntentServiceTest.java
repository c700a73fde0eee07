/*
 * Drives BackgroundJobIntentService directly through onHandleWork, one action per case. It covers
 * fetching a bootstrap URL, registering a stored geofence again after boot, and moving recordings
 * and gallery photos into a test media store provider. Results are read from broadcasts, config,
 * the job scheduler, pending intents, logs, the file system and open descriptors. Cases that
 * finish off the calling thread wait through AppServicesTestSupport.await.
 */
package com.jalbebex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobScheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.ApiException;
import com.jalbebex.HubbleApplication;
import com.jalbebex.file.FileService;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.receiver.GeofenceBroadcastReceiver;
import com.jalbebex.receivers.SystemNotifierReceiver;
import com.jalbebex.viemodel.TestMediaStore;
import com.syvalia.AppServicesTestSupport;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The background job the launch screen starts when a server URL is entered: the bootstrap. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobIntentServiceTest {

    @Test
    public void bootstrapPointsTheAppAtTheServerItNames() throws Exception {
        CloudServer server = CloudServer.start();
        try {
            // The app's own start asks the default bootstrap URL too; only this job's answer counts.
            boolean[] status = {false};
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // OR-ing keeps any true status. A later false broadcast from the app's own
                    // bootstrap cannot clear it.
                    status[0] |= intent.getBooleanExtra("bootstrap_notify_receiver_status", false);
                }
            }, new IntentFilter("bootstrap_notify_receiver"));

            // The job is given the stub's bootstrap path. The stub's answer names the stub itself
            // as the server.
            Robolectric.buildService(BackgroundJobIntentService.class).create().get().onHandleWork(
                    new Intent(BackgroundJobIntentService.JOB_ACTION_REQUEST_FETCH_BOOTSTRAP_URL)
                            .putExtra(BackgroundJobIntentService.REQUEST_PARAM_BOOTSTRAP_URL, server.url() + "/v1/bootstrap"));
            // Blocks until a successful bootstrap broadcast arrives. Only then is the config read.
            AppServicesTestSupport.await(() -> status[0]);
            assertEquals(server.url(), Config.getApiServerUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void storedGeofenceIsRegisteredAgainAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without fine location granted, there would be nothing to register.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A stored geofence: centre, radius and an enabled status of 1.
        HubbleApplication.AppConfig.putString("latitude", "48.85");
        HubbleApplication.AppConfig.putString("longitude", "2.35");
        HubbleApplication.AppConfig.putInt("geo_fence_radius", 250);
        HubbleApplication.AppConfig.putInt("geo_fence_status", 1);
        // The boot receiver must schedule job 256 for the geofence to be set up again.
        new SystemNotifierReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(256));

        // The action string is spelled out here rather than taken from a constant.
        Robolectric.buildService(BackgroundJobIntentService.class).create().get()
                .onHandleWork(new Intent("com.BackgrounJobIntentService.RegisterGeoFence"));
        // With FLAG_NO_CREATE, getBroadcast returns null unless a matching pending intent with
        // request code 100 already exists. A non-null result therefore shows the job built it.
        assertNotNull(PendingIntent.getBroadcast(app, 100, new Intent(app, GeofenceBroadcastReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
        // The request reaches Play services' client library (the manifest names its version), which
        // finds no Play services here: that failure is logged.
        AppServicesTestSupport.await(() -> !ShadowLog.getLogsForTag("FlavourJobIntentService").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FlavourJobIntentService").get(0).throwable instanceof ApiException);
    }

    /** A plain file beside the camera folders is no recording: the job passes over it. */
    @Test
    public void recordingsAreMigratedPastAPlainFileInTheRecordFolder() throws Exception {
        // Routes media store inserts and queries to the test provider, so migrated files can be
        // counted.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        File records = FileService.getRecordFolder();
        // notes.txt sits at the top of the record folder, beside the camera folder.
        Files.write(new File(records, "notes.txt").toPath(), new byte[]{1});
        File camera = new File(records, "cam01");
        camera.mkdirs();
        Files.write(new File(camera, "a.mp3").toPath(), new byte[]{1, 2, 3});

        Robolectric.buildService(BackgroundJobIntentService.class).create().get()
                .onHandleWork(new Intent(BackgroundJobIntentService.JOB_ACTION_MIGRATE_AUDIO_TO_MEDIA_STORE));
        // The mp3 being gone shows the migration went past notes.txt instead of stopping at it.
        assertFalse(new File(camera, "a.mp3").exists());
    }

    /** Each recording of a camera folder stays in the media store once the next one is moved. */
    @Test
    public void everyRecordingOfACameraFolderIsMigrated() throws Exception {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        File camera = new File(FileService.getRecordFolder(), "cam01");
        camera.mkdirs();
        Files.write(new File(camera, "a.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(camera, "b.mp3").toPath(), new byte[]{4, 5, 6});

        Robolectric.buildService(BackgroundJobIntentService.class).create().get()
                .onHandleWork(new Intent(BackgroundJobIntentService.JOB_ACTION_MIGRATE_AUDIO_TO_MEDIA_STORE));
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Both files must be present as rows, so the second move did not replace the first.
            assertEquals(2, cursor.getCount());
        }
    }

    /** The stream a photo is written through is closed once the photo is moved. */
    @Test
    public void migratedPhotoLeavesNoFileOpen() throws Exception {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        HubbleApplication.AppConfig.putString("string_PortalUsrId", "parent");
        // A photo named in the camera-and-number form, placed in the video folder.
        File photo = new File(FileService.getVideoFolder(), "cam@1765000000000.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The try block closes the test's own stream before the descriptor count is taken.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BackgroundJobIntentService service = Robolectric.buildService(BackgroundJobIntentService.class).create().get();
        // Counting /proc/self/fd after the service is created leaves the service's own start-up
        // descriptors out of the baseline.
        int open = new File("/proc/self/fd").list().length;

        service.onHandleWork(new Intent(BackgroundJobIntentService.JOB_ACTION_MIGRATE_GALLERY_FILES_TO_MEDIA_STORE));
        assertFalse(photo.exists());
        // Any stream the migration left open would raise the count above the baseline.
        assertTrue(new File("/proc/self/fd").list().length <= open);
    }
}
