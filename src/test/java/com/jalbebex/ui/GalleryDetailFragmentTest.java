/*
 * Builds gallery state through ScopedStorageViewModel and then drives the delete path of
 * GalleryDetailFragment. A 4x4 PNG is written to the internal video folder and handed to
 * saveImageFile, which the test expects to move into the user folder, using a test MediaStore
 * provider; the source file vanishing marks the end of the save. getGalleryFiles then loads a
 * one-item list, and the selected position tells the fragment which entry to show. Confirming the
 * delete dialog must leave the LiveData list empty.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.jalbebex.HubbleApplication;
import com.jalbebex.file.FileService;
import com.jalbebex.viemodel.ScopedStorageViewModel;
import com.jalbebex.viemodel.TestMediaStore;
import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GalleryDetailFragmentTest {

    /**
     * Polls up to 200 rounds of a 25 ms sleep followed by a main looper idle, then checks a final
     * time.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** A saved snapshot opened from the gallery is deleted after the person confirms. */
    @Test
    public void confirmedDeleteRemovesTheSnapshotFromTheGallery() throws Exception {
        // Registers TestMediaStore under the MediaStore authority, so MediaStore calls from the
        // view model reach this provider.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        HubbleApplication.AppConfig.putString("string_PortalUsrId", "parent");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Scoped to the activity: any lookup with this activity as owner and the same class
        // returns this instance.
        ScopedStorageViewModel gallery = new ViewModelProvider(activity).get(ScopedStorageViewModel.class);
        File snapshot = new File(FileService.getInternalVideoFolder(activity), "cam@1765000000000@snap.png");
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            // A real 4x4 ARGB bitmap compressed to PNG, so the file decodes as an image; PNG is
            // lossless and ignores the quality of 90.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        gallery.saveImageFile(snapshot, FileService.getUserFolder(), Bitmap.CompressFormat.PNG, true);
        // Saving is asynchronous, and the source file going away is the sign that it finished.
        assertTrue(await(() -> !snapshot.exists()));
        gallery.getGalleryFiles(FileService.getUserFolder());
        // getValue stays null until the first load posts, hence the null check before size.
        assertTrue(await(() -> gallery.getGalleryFilesMutableLiveData().getValue() != null
                && gallery.getGalleryFilesMutableLiveData().getValue().size() == 1));
        // Index 0 of the loaded list is the snapshot the fragment shows.
        gallery.setSelectedPosition(0);

        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new GalleryDetailFragment()).commitNow();
        View view = activity.findViewById(R.id.event_full_screen_parent);
        // An image entry shows no play button.
        assertEquals(View.GONE, view.findViewById(R.id.event_play_image).getVisibility());
        view.findViewById(R.id.event_delete).performClick();
        // The delete click opens a confirmation AlertDialog, which is the latest one Robolectric
        // recorded.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> gallery.getGalleryFilesMutableLiveData().getValue().isEmpty()));
    }
}
