/*
 * Saves a downloaded clip and a JPEG snapshot through ScopedStorageViewModel into TestMediaStore,
 * registered under the media store authority, then reads the gallery back. await polls the
 * condition with short sleeps and idles the main looper each round so posted results land. It
 * returns the final check, so a timeout shows up as a failed assertTrue.
 */
package com.jalbebex.viemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import com.jalbebex.HubbleApplication;
import com.jalbebex.file.FileService;
import com.jalbebex.ui.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScopedStorageViewModelTest {

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /**
     * A downloaded clip and its snapshot go to the media store; the gallery then lists the clip
     * with the snapshot as its thumbnail, and the downloaded copies are gone.
     */
    @Test
    public void savedClipIsListedWithItsSnapshotAsThumbnail() throws Exception {
        // Registered first, so every media store call the view model makes lands in the
        // table-backed provider.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        HubbleApplication.AppConfig.putString("string_PortalUsrId", "parent");
        ScopedStorageViewModel viewModel = new ScopedStorageViewModel(app);
        File downloads = FileService.getInternalVideoFolder(app);
        downloads.mkdirs();
        // The clip and the snapshot share the stem before _p and the extension; the assertions
        // below expect the gallery to join them into one entry.
        File clip = new File(downloads, "cam@1765000000000@baby_p.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        File snapshot = new File(downloads, "cam@1765000000000@baby.jpg");
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            // A real 4 by 4 JPEG, so the snapshot is a decodable image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        viewModel.saveVideo(clip, true);
        viewModel.saveImageFile(snapshot, FileService.getUserFolder(), Bitmap.CompressFormat.JPEG, true);
        // Both saves finish off the caller's thread; the downloaded copies disappearing is the
        // sign that both are done.
        assertTrue(await(() -> !clip.exists() && !snapshot.exists()));

        viewModel.getGalleryFiles(FileService.getUserFolder());
        assertTrue(await(() -> viewModel.getGalleryFilesMutableLiveData().getValue() != null));
        List<Media> gallery = viewModel.getGalleryFilesMutableLiveData().getValue();
        // One entry, not two: the snapshot appears only as the clip's thumbnail.
        assertEquals(1, gallery.size());
        assertEquals("cam@1765000000000@baby_p.mp4", gallery.get(0).getName());
        assertNotNull(gallery.get(0).getThumbUri());
        assertEquals("cam@1765000000000@baby.jpg", gallery.get(0).getThumbName());
        assertFalse(gallery.get(0).isSummaryVideo());
    }
}
