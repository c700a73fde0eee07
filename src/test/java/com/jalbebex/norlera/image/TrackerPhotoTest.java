/*
 * Follows one nappy photo through the tracker's cloud and local store, using test servers. A nappy
 * is added, and a photo for its time is posted straight to the cloud as multipart form data. A
 * tracker image sync must then bring that photo into the baby's local list. A new local file is
 * uploaded over it, which must keep the image id, change link_updated_at and serve exactly the
 * uploaded bytes. Deleting the nappy from its timeline row must then remove the photo from the
 * cloud's image list.
 */
package com.jalbebex.norlera.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerData;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerRepository;
import com.jalbebex.framework.norlera.imagetracker.viewmodel.ImageTrackerViewModel;
import com.jalbebex.framework.norlera.nappytracker.NappyData;
import com.jalbebex.framework.norlera.nappytracker.NappyViewModel;
import com.jalbebex.norlera.nappy.NappyTrackerActivity;
import com.syvalia.R;
import com.syvalia.testing.Loop;
import com.syvalia.testing.TrackerServers;
import com.syvalia.testing.Views;

import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A nappy's photo taken on another phone: synced to this one, replaced, and deleted with its nappy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackerPhotoTest {
    /**
     * Tag type that files the photo under the nappy tracker. It is used both in the upload form
     * and in every image query.
     */
    private static final String TAG = "hubble_baby_diaper_tracker";
    /**
     * Started by the test itself and stopped in tearDown.
     */
    private TrackerServers servers;

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Reads the baby's photos under this tag. It subscribes on the io scheduler and blocks until
     * the single result arrives, so Loop.until can poll it.
     */
    private List<ImageTrackerData> photos(String baby) {
        return new ImageTrackerViewModel(RuntimeEnvironment.getApplication()).getTrackerAllImage(baby, TAG)
                .subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Sends a raw request to the cloud server. When there is a body, it goes out as multipart form
     * data with boundary "b", which the body text must use. Returns the response body as UTF-8
     * text. A non-success status makes getInputStream throw an IOException.
     */
    private String cloud(String method, String path, String body) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(servers.cloud.url() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void nappyPhotoIsSyncedReplacedAndDeletedWithItsNappy() throws Exception {
        servers = new TrackerServers();
        String baby = servers.baby("Mia", "10-01-2025");
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        // Seconds since the epoch, one hour back, so the nappy lies in the past. The same number
        // keys the photo's upload path and the later upload file name.
        int epoch = (int) (System.currentTimeMillis() / 1000) - 3600;
        NappyViewModel nappies = new NappyViewModel(RuntimeEnvironment.getApplication());
        // One-element array so the observer lambda can store the result; null means no answer has
        // arrived yet.
        Boolean[] added = new Boolean[1];
        nappies.addNappyData(new NappyData(baby, epoch, "Pee", null, null, null)).observeForever(r -> added[0] = r);
        Loop.until(() -> added[0] != null);
        // Multipart body with a "file" part holding the text photo and a "tag_type" part holding
        // TAG. Each part opens with --b, and the body closes with --b--.
        cloud("POST", "/v1/baby_tracker/" + baby + "/images/" + epoch + "?api_key=" + token,
                "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"n.jpg\"\r\n\r\nphoto\r\n"
                        + "--b\r\nContent-Disposition: form-data; name=\"tag_type\"\r\n\r\n" + TAG + "\r\n--b--\r\n");

        // The tracker sync fetches the account's photos of each tracker.
        ImageTrackerRepository.getInstance(RuntimeEnvironment.getApplication()).syncSpecificTrackerImages(token, TAG, 1, 0);
        // The sync finishes asynchronously, so the photo list is polled until it holds exactly one
        // entry.
        Loop.until(() -> photos(baby).size() == 1);
        ImageTrackerData photo = photos(baby).get(0);

        // The edit form's new photo replaces it on the cloud.
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageUploadUtil upload = new ImageUploadUtil();
        // Stages the picked file for upload. The next call then sends it as a replacement for the
        // photo with the synced image id.
        upload.savePhotoFromPath(picked.getPath(), null);
        upload.updateImageToServerAndCache(RuntimeEnvironment.getApplication(), baby, epoch, 3, photo.getImage_id().toString());
        // A replacement keeps the record but moves its link_updated_at, so waiting for that change
        // shows that the upload landed.
        Loop.until(() -> !photos(baby).get(0).getLink_updated_at().equals(photo.getLink_updated_at()));
        assertEquals(photo.getImage_id(), photos(baby).get(0).getImage_id());
        File sent = TrackerUtil.getImageFile("upload_" + TrackerUtil.getFileName(baby, epoch, 3) + ".jpg");
        // The file written under its upload_ name must match, byte for byte, what the cloud now
        // serves at the photo's link.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), new URL(photos(baby).get(0).getFile_link()).openStream().readAllBytes());

        NappyTrackerActivity activity = Robolectric.buildActivity(NappyTrackerActivity.class).setup().get();
        // The timeline fills asynchronously. One row is expected: the nappy added above.
        Loop.until(() -> activity.findViewById(R.id.tracker_dashboard_recyclerview) != null
                && ((RecyclerView) activity.findViewById(R.id.tracker_dashboard_recyclerview)).getChildCount() == 1);
        View row = ((RecyclerView) activity.findViewById(R.id.tracker_dashboard_recyclerview)).getChildAt(0);
        // Tapping delete opens a confirm dialog. Its positive button is clicked next, and idling
        // the looper runs the work that follows the click.
        Views.tap(row.findViewById(R.id.nappy_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls the cloud's image list for the tag until the photo's id no longer appears.
        Loop.until(() -> {
            try {
                return !cloud("GET", "/v1/baby_tracker/images?tag=" + TAG + "&api_key=" + token, null).contains(photo.getImage_id().toString());
            } catch (java.io.IOException e) {
                // Rethrown unchecked so the polling lambda can fail the test on a network error.
                throw new AssertionError(e);
            }
        });
    }
}
