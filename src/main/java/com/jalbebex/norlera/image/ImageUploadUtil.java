package com.jalbebex.norlera.image;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.imagetracker.ImageCacheNameList;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerRepository;
import com.jalbebex.norlera.image.Cropper.common.CommonValues;
import com.jalbebex.ui.Media;
import com.jalbebex.viemodel.ScopedStorageViewModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The photo of a tracker entry: the one picked on the add/edit screen (kept until it is stored or
 * reset), its local copies (image and "th_" thumbnail under TrackerUtil.getImageFile) listed in
 * the tracker's ImageCacheNameList, its upload through ImageTrackerRepository, its enlarged view,
 * and its download or share. Tracker types: 0 sleep, 1 growth, 2 feeding, 3 diaper.
 */
public class ImageUploadUtil {

    private static final String[] TAGS = {"hubble_baby_sleep_tracker", "hubble_baby_growth_tracker",
            "hubble_baby_feeding_tracker", "hubble_baby_diaper_tracker"};
    private static final int THUMBNAIL_SIZE = 280;
    /** Age in milliseconds after which a fetched image link is fetched again (an hour). */
    public static final long LINK_EXPIRY_LIMIT = 60 * 60 * 1000L;
    /** The photo picked on the add/edit screen, not yet stored. */
    private static Bitmap mBitmap;

    public ImageUploadUtil() {
    }

    private static String apiKey() {
        return HubbleApplication.AppConfig.getString("string_PortalToken", "");
    }

    /** The stored image of that name, scaled down to about size pixels wide, or null. */
    public static Bitmap loadImageFromStorage(String name, int size) {
        File file = TrackerUtil.getImageFile(name);
        if (!file.exists()) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, size <= 0 ? 1 : bounds.outWidth / size);
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** Takes the picked photo at path as the entry's photo and shows it. */
    public void savePhotoFromPath(String path, ImageView imageView) {
        mBitmap = BitmapFactory.decodeFile(path);
        if (mBitmap != null && imageView != null) imageView.setImageBitmap(mBitmap);
    }

    public void resetBitmap() {
        mBitmap = null;
    }

    private static boolean write(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Keeps the picked photo as the entry's image and thumbnail; answers the file to upload. */
    private static File saveLocal(String profile, int epoch, int type, List<String> cacheNameList) {
        if (mBitmap == null) return null;
        String name = TrackerUtil.getFileName(profile, epoch, type);
        write(mBitmap, TrackerUtil.getImageFile(name));
        write(Bitmap.createScaledBitmap(mBitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE * mBitmap.getHeight() / Math.max(1, mBitmap.getWidth()), true),
                TrackerUtil.getImageFile("th_" + name));
        if (cacheNameList != null && !cacheNameList.contains(name)) {
            cacheNameList.add(name);
            ImageCacheNameList.getInstance().saveImageTrackerProperty();
        }
        File upload = TrackerUtil.getImageFile("upload_" + name + ".jpg");
        return write(mBitmap, upload) ? upload : null;
    }

    /** Stores the picked photo of a new entry and uploads it. */
    public void uploadNewImageToServerAndCache(Application application, String profile, int epoch, int type, List<String> cacheNameList) {
        File upload = saveLocal(profile, epoch, type, cacheNameList);
        if (upload != null) {
            ImageTrackerRepository.getInstance(application).uploadImage(apiKey(), profile, epoch, upload.getPath(), TAGS[type]);
        }
        resetBitmap();
    }

    /** Replaces the stored photo of an entry with the picked one, locally and on the server. */
    public void updateImageToServerAndCache(Application application, String profile, int epoch, int type, String imageId) {
        File upload = saveLocal(profile, epoch, type, ImageCacheNameList.getInstance().getListFromTag(type));
        if (upload != null) {
            ImageTrackerRepository.getInstance(application).updateImage(apiKey(), upload.getPath(), TAGS[type], profile + ":" + epoch, imageId);
        }
        resetBitmap();
    }

    /**
     * An entry moved from oldEpoch to epoch: its photo (the picked one where a photo was added,
     * else the one it had) is stored under the new time and the old one deleted.
     */
    public void deletAndUpdateImageToServerAndCache(Application application, String profile, int epoch, int oldEpoch, int type,
                                                    List<String> cacheNameList, boolean isImageAdded, String image, UUID imageId) {
        if (!isImageAdded) mBitmap = loadImageFromStorage(TrackerUtil.getFileName(profile, oldEpoch, type), 0);
        TrackerUtil.deleteFromLocal(TrackerUtil.getFileName(profile, oldEpoch, type), cacheNameList);
        if (imageId != null) ImageTrackerRepository.getInstance(application).deleteImage(apiKey(), imageId);
        uploadNewImageToServerAndCache(application, profile, epoch, type, cacheNameList);
    }

    /** Opens the stored image (its URL) full screen. */
    public void showEnlargedImage(Context context, ImageView imageView, String image) {
        context.startActivity(new Intent(context, ImageZoomActivity.class)
                .putExtra(ImageZoomActivity.IMAGE_URL_ZOOM, image));
    }

    /** Opens the picked photo, not yet stored, full screen. */
    public void showEnlargedImageFromTemp(Context context) {
        if (mBitmap == null) return;
        File temp = new File(context.getCacheDir(), "tracker_photo.jpg");
        if (write(mBitmap, temp)) showEnlargedImage(context, null, Uri.fromFile(temp).toString());
    }

    /** Shows the thumbnail's image enlarged over the screen. */
    public void zoomImageFromThumb(Activity activity, View thumb, ImageView expandedImage, LinearLayout expandedLayout,
                                   FrameLayout container, RelativeLayout enlargeContainer, ImageDetail imageDetail, Bitmap bitmap) {
        if (bitmap != null) {
            expandedImage.setImageBitmap(bitmap);
        } else if (imageDetail != null && imageDetail.getImage() != null) {
            PicasssoHelper.getInstance().get().load(imageDetail.getImage()).into(expandedImage);
        }
        thumb.setAlpha(0f);
        enlargeContainer.setVisibility(View.VISIBLE);
        expandedLayout.setVisibility(View.VISIBLE);
    }

    /** Closes the enlarged image and shows the thumbnail again. */
    public void zoomThumbFromImage(View thumb, LinearLayout expandedLayout, FrameLayout container, RelativeLayout enlargeContainer) {
        expandedLayout.setVisibility(View.GONE);
        enlargeContainer.setVisibility(View.GONE);
        if (thumb != null) thumb.setAlpha(1f);
    }

    /**
     * Fetches the entry's image; action 1 saves it to the gallery, 0 shares it (a copy named
     * after the baby in the app's files, removed by deleteInternalFiles).
     */
    public void downloadAndShareImage(String babyName, Context context, CoordinatorLayout rootLayout, String profile, int epoch,
                                      int type, String image, int action, ScopedStorageViewModel scopedStorageViewModel,
                                      Set<String> downloadedNames, List<Media> downloadedMedia) {
        new Thread(() -> {
            Bitmap bitmap = loadImageFromStorage(TrackerUtil.getFileName(profile, epoch, type), 0);
            try {
                if (bitmap == null && image != null) bitmap = Picasso.with(context).load(image).get();
            } catch (IOException e) {
                bitmap = null;
            }
            if (bitmap == null) return;
            String fileName = babyName + "_" + epoch + ".jpg";
            if (action == 1) {
                scopedStorageViewModel.saveImageFile(fileName, bitmap, Bitmap.CompressFormat.JPEG);
                if (downloadedNames != null) downloadedNames.add(fileName);
                return;
            }
            File shared = new File(context.getFilesDir(), fileName);
            if (!write(bitmap, shared)) return;
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + CommonValues.fileAuthority, shared);
            Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(share, babyName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }).start();
    }

    /** Removes the copies of the baby's images kept for sharing. */
    public void deleteInternalFiles(Context context, String babyName) {
        File[] files = context.getFilesDir().listFiles((dir, name) -> name.startsWith(babyName + "_") && name.endsWith(".jpg"));
        if (files == null) return;
        for (File file : files) file.delete();
    }
}
