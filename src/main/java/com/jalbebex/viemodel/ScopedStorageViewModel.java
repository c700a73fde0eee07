/*
 * Saves, lists, updates and deletes the app's photos, videos and audio clips in shared storage,
 * choosing per call between writing a direct file path and writing a MediaStore RELATIVE_PATH,
 * depending on PublicDefine.isSdkHigherThan28(). Each public entry point builds an Rx Completable
 * or Single, runs it on the io scheduler, observes on the main thread and reports through LiveData
 * fields: gallery and audio lists, or lists of IntentSender for deletions and updates the user
 * must approve. Saving copies a bitmap or a local file into the store and can then delete the
 * local copy. Listing queries the store with a LIKE match on the folder path and pairs each video
 * with a JPEG thumbnail of the same base name. Save and query code use the same folder roots
 * (Pictures, Movies, and Music or Alarms for audio), so a change to one side needs the same change
 * on the other.
 */
package com.jalbebex.viemodel;

import android.app.Application;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalbebex.HubbleApplication;
import com.jalbebex.file.FileService;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.ui.Media;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Extends AndroidViewModel so the Application is at hand for the content resolver and the internal
 * folders, which every operation below reaches through the application field.
 */
public class ScopedStorageViewModel extends AndroidViewModel {

    private static final String TAG = ScopedStorageViewModel.class.getName();
    private Application application;
    /**
     * Read once when the view model is built, this name is the middle segment of every
     * shared-storage path and LIKE pattern below; with name App and folder clips, images go to
     * Pictures/App/clips.
     */
    String appFolderName = HubbleApplication.getAppFolder().getName();

    /**
     * Matches zero or more groups of underscore plus one digit, then any run of the characters _,
     * w or p, then a literal dot. For the video "cam_1.flv", the first match is "_1.", which is
     * replaced by "." to give "cam.flv"; changing ".flv" to ".jpg" then gives "cam.jpg", the
     * thumbnail name looked for.
     */
    private static final String SUB_CLIP_PATTERN = "(_\\d{1})*[_[wp]]*(\\.)";
    private Pattern mSubClipPattern;

    /**
     * Latest merged video-and-image list posted by getGalleryFiles; getSelectedItem indexes into
     * it with selectedPosition, so both must refer to the same list.
     */
    private MutableLiveData<ArrayList<Media>> galleryFilesList = new MutableLiveData<>();
    /**
     * Handle of the most recent gallery query only; each getGalleryFiles call overwrites it and
     * onCleared disposes whatever it holds then.
     */
    Disposable galleryDisposable;
    /**
     * One entry per item passed to deleteGalleryImage, in input order: null where the row was
     * deleted directly or skipped, or the IntentSender the UI must launch for the user's consent.
     */
    private MutableLiveData<ArrayList<IntentSender>> deleteImages = new MutableLiveData<>();
    /**
     * Same shape for videos on the older branch; on the createDeleteRequest branch every entry is
     * a sender and items whose request failed get no entry, so positions can shift.
     */
    private MutableLiveData<ArrayList<IntentSender>> deleteVideos = new MutableLiveData<>();
    private MutableLiveData<Integer> selectedPosition = new MutableLiveData<>();

    private MutableLiveData<ArrayList<Media>> audioFilesLists = new MutableLiveData<>();
    Disposable audioDisposable;

    /**
     * Null after an update that went through, or the sender from a RecoverableSecurityException
     * when the newer branch of updateAudioInDevice needs the user's consent to write.
     */
    private MutableLiveData<IntentSender> permissionNeededToUpdateAudioIndividually = new MutableLiveData<>();

    /**
     * Posted by deleteAudioBySelecting with one entry per element of the input list; a non-null
     * entry means that audio row is still present and needs approval.
     */
    private MutableLiveData<List<IntentSender>> _permissionNeededToDeleteAudioIndividually = new MutableLiveData<>();


    public ScopedStorageViewModel(Application application) {
        super(application);
        this.application = application;
        // Compiled once here because getGalleryFilesFromDevice applies it to every video name on
        // each listing.
        mSubClipPattern = Pattern.compile(SUB_CLIP_PATTERN);
    }

    public LiveData<ArrayList<Media>> getGalleryFilesMutableLiveData(){return galleryFilesList;}
    public LiveData<ArrayList<IntentSender>> getDeleteImages(){return deleteImages;}
    public LiveData<ArrayList<IntentSender>> getDeleteVideos() { return deleteVideos; }
    public LiveData<ArrayList<Media>> getAudioFilesLiveData() {return audioFilesLists;}
    public LiveData<IntentSender> getPermissionToUpdateAutomatically() { return permissionNeededToUpdateAudioIndividually; }
    public LiveData<List<IntentSender>> getPermissionToDeleteAutomatically() { return _permissionNeededToDeleteAudioIndividually; }

    /**
     * Only the latest gallery and audio listing subscriptions are held; the save, update and
     * delete chains keep no handle here and run to their end even after the view model is cleared.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if(galleryDisposable != null && !galleryDisposable.isDisposed()) {
            Log.d(TAG, "disposing gallery disposable");
            galleryDisposable.dispose();
        }
        if(audioDisposable != null && !audioDisposable.isDisposed()) {
            Log.d(TAG, "disposing audio disposable");
            audioDisposable.dispose();
        }
    }

    /**
     * Saves an in-memory bitmap into the user folder with deleteResource true. Because the folder
     * equals FileService.getUserFolder(), the internal copy removed afterwards is the file of that
     * name at the root of the internal video folder. The outcome is only logged.
     */
    public void saveImageFile(String filename , Bitmap bitmap, Bitmap.CompressFormat format) {
        saveImageFileInDevice(filename, bitmap, format, FileService.getUserFolder(), true)
         .subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new CompletableObserver() {
             @Override
             public void onSubscribe(Disposable d) {

             }

             @Override
             public void onComplete() {
                 Log.d(TAG, "save image success");

             }

             @Override
             public void onError(Throwable e) {
                 Log.d(TAG, "save image failed");

             }
         });
    }

    /**
     * Uses setValue, so callers must be on the main thread, as LiveData requires.
     */
    public void setSelectedPosition(Integer pos) {
        selectedPosition.setValue(pos);
    }

    /**
     * Returns null rather than the LiveData until a position has been set, so callers must
     * null-check before observing.
     */
    public LiveData<Integer> getSelectedPosition() {
        if(selectedPosition != null && selectedPosition.getValue() != null)
          return selectedPosition;
        return null;
    }

    /**
     * Precondition: a gallery list has been posted and a position set within its range; otherwise
     * unboxing or indexing throws (NullPointerException or IndexOutOfBoundsException).
     */
    public Media getSelectedItem() {
        return galleryFilesList.getValue().get(selectedPosition.getValue());
    }

    /**
     * Null until the first queryAudio result has been posted.
     */
    public ArrayList<Media> getAudioList() {
        return audioFilesLists.getValue();
    }

    //save operation for photos read from a file;

    public void saveImageFile(File filename , String folderName ,Bitmap.CompressFormat format, boolean deleteResource) {
        // decodeFile returns null for a missing or undecodable file; the null bitmap then throws
        // inside saveImageFileInDevice, is caught there and reaches onError, which only logs.
        Bitmap bitmap = BitmapFactory.decodeFile(filename.getAbsolutePath());
        // The display name is the source file's own name, and deleteResource decides whether that
        // source is removed from the internal folder once the shared copy is written.
        saveImageFileInDevice(filename.getName(), bitmap, format, folderName, deleteResource)
         .subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new CompletableObserver() {
             @Override
             public void onSubscribe(Disposable d) {

             }

             @Override
             public void onComplete() {
                 Log.d(TAG, "save image success");

             }

             @Override
             public void onError(Throwable e) {
                 Log.d(TAG, "save image failed");

             }
         });
    }

    /**
     * With delete true the source file is removed only after its bytes have been copied into the
     * store; success and failure are only logged.
     */
    public void saveVideo(File file, boolean delete) {
        saveVideoInDevice(file,delete).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new CompletableObserver() {
             @Override
             public void onSubscribe(Disposable d) {

             }

             @Override
             public void onComplete() {
                 Log.d(TAG, "save video success");
             }

             @Override
             public void onError(Throwable e) {
                 Log.d(TAG, "save video failed");

             }
         });
    }

// method to save an image to the shared pictures folder of the app
    private Completable saveImageFileInDevice(String filename , Bitmap bitmap, Bitmap.CompressFormat format, String folder, boolean deleteResource) {
        // Deferred: nothing runs until subscribe, which the public wrappers do on the io
        // scheduler. It completes after the bitmap is written and the optional internal copy is
        // handled, and any exception inside either branch is caught and sent to onError.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                // The MIME type comes from the enum constant name, e.g. JPEG gives image/jpeg and
                // PNG gives image/png.
                String mimeType = "image/" + format.name().toLowerCase(Locale.ROOT);
                // Milliseconds since the epoch as text, written into both DATE_ADDED and
                // DATE_MODIFIED by either branch.
                String timeStamp = String.valueOf(System.currentTimeMillis());
                // Compared with folder below to decide whether the internal copy sits at the root
                // of the internal video folder or in a sub-folder of it.
                String user_folder = FileService.getUserFolder();
                // Taken when PublicDefine.isSdkHigherThan28() is false: the file is written
                // straight into the public Pictures directory, then a store row pointing at it
                // through DATA is inserted.
                if(!PublicDefine.isSdkHigherThan28()) {
                    OutputStream fos;
                    try {
                        // With appFolderName App this is <public Pictures>/App; the folder
                        // argument is then added one level below.
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + appFolderName);
                        if (!file.exists()) {
                            // mkdir creates one level only, which is why the app folder is made
                            // before the sub-folder. The result is only logged; a failure shows up
                            // later when FileOutputStream throws and the save reaches onError.
                            boolean created = file.mkdir();
                            Log.d(TAG, "directory created" + created);
                        }
                        //check for sub-directory and create if it is not present;
                        File subDir = new File(file, folder);
                        if(!subDir.exists()) {
                            boolean created = subDir.mkdir();
                            Log.d(TAG, "sub directory created " + created);
                        }

                        File image = new File(subDir, filename);
                        // Opening the stream creates the file or truncates an existing one of the
                        // same name, so a second save with the same filename replaces the earlier
                        // image bytes.
                        fos = new FileOutputStream(image);

                        // Compress the image in the given format at quality 100
                        bitmap.compress(format, 100, fos);

                        //put values to compatible to  media store
                        ContentValues values = new ContentValues();
                        // DATA carries the absolute path, so the row refers to the file just
                        // written; this branch sets no RELATIVE_PATH.
                        values.put(MediaStore.Images.ImageColumns.DATA, image.getAbsolutePath());
                        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
                        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, timeStamp);
                        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, timeStamp);
                        // SIZE holds bitmap.getByteCount(), the in-memory pixel size, e.g. 100 x
                        // 50 x 4 = 20000 bytes for an ARGB_8888 bitmap, not the compressed length
                        // on disk.
                        values.put(MediaStore.Images.ImageColumns.SIZE, bitmap.getByteCount());
                        values.put(MediaStore.Images.ImageColumns.WIDTH, bitmap.getWidth());
                        values.put(MediaStore.Images.ImageColumns.HEIGHT, bitmap.getHeight());
                        ContentResolver resolver = application.getContentResolver();
                        // The returned uri is not checked here; this branch goes on to completion
                        // whether or not a row was inserted.
                        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        Log.d(TAG, "saving image" + image.getAbsolutePath());

                        // Closed after the insert; compress has already pushed all bytes into the
                        // stream by this point.
                        fos.close();

                        if(deleteResource) {
                            //delete the file from internal storage if exists.
                            File internalFile;
                            // With user folder u, saving "a.jpg" into u removes <internal video
                            // folder>/a.jpg, while saving into clips removes <internal video
                            // folder>/clips/a.jpg.
                            if (folder.equals(user_folder)) {
                                internalFile = new File(FileService.getInternalVideoFolder(application.getApplicationContext()), filename);
                            } else {
                                File folderPath = new File(FileService.getInternalVideoFolder(application.getApplicationContext()), folder);
                                internalFile = new File(folderPath, filename);
                            }
                            // delete returns false when the file is absent; that is only logged
                            // and does not fail the save.
                            boolean deleted = internalFile.delete();
                            Log.d(TAG, "image file deleted in internal storage=" + deleted);
                        } else {
                            Log.d(TAG, "internal file not to be deleted while saving photos");
                        }
                        //inform the application that operation is done with success;
                        emitter.onComplete();
                    } catch (Exception e) {
                        Log.d(TAG, "Exception occured, error message " + e.getStackTrace());
                        emitter.onError(e);
                    }

                } else {
                    try {
                        // Newer branch: the row is inserted first with RELATIVE_PATH, and the
                        // bytes are then written through the content uri, so no direct file path
                        // is built.
                        ContentResolver resolver = application.getContentResolver();
                        Uri imageCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                        // new File(Pictures, App) renders as Pictures/App, and the folder is
                        // appended, giving e.g. Pictures/App/clips; getImages searches under the
                        // same prefix.
                        String path = new File(Environment.DIRECTORY_PICTURES, appFolderName) + File.separator + folder;
                        Log.d(TAG, "saving " + filename + " folder:" + path);
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                        values.put(MediaStore.Images.Media.DATE_MODIFIED, timeStamp);
                        values.put(MediaStore.Images.Media.DATE_ADDED, timeStamp);
                        values.put(MediaStore.Images.Media.SIZE, bitmap.getByteCount());
                        values.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
                        values.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, path);
                        // IS_PENDING is 0 from the start, so the row counts as finished while the
                        // bytes are still being written below.
                        values.put(MediaStore.Images.Media.IS_PENDING, 0);
                        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        Log.d(TAG, "image saved:" + filename + " folder:" + path);
                        // Only a non-null uri leads to writing and onComplete; when the insert
                        // returns null the subscribe body ends with no terminal event.
                        if (uri != null) {
                            Log.d(TAG, "content values for images are " + uri);
                            ContentResolver contentResolver = application.getContentResolver();
                            OutputStream outputStream = contentResolver.openOutputStream(uri);
                            // Compress the image in the given format at quality 100
                            bitmap.compress(format, 100, outputStream);
                            outputStream.close();
                            // Same internal-copy rule as the older branch, except the user folder
                            // is read again instead of using user_folder.
                            if (deleteResource) {
                                //delete the file from internal storage if exists.
                                File internalFile;
                                if (folder.equals(FileService.getUserFolder())) {
                                    internalFile = new File(FileService.getInternalVideoFolder(application.getApplicationContext()), filename);
                                } else {
                                    File folderPath = new File(FileService.getInternalVideoFolder(application.getApplicationContext()), folder);
                                    internalFile = new File(folderPath, filename);
                                }
                                boolean deleted = internalFile.delete();
                                Log.d(TAG, "image file deleted in internal storage =" + deleted);
                            }

                            emitter.onComplete();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Exception occured" + e.getMessage() + " " + e.getStackTrace());
                        emitter.onError(e);
                    }
                }
            }
        });
    }
// method to save a video file to the shared movies folder of the app
    private Completable saveVideoInDevice(File file ,boolean saveFile) {
        // Copies a local video into Movies/<app folder>/<user folder> in shared storage, whatever
        // folder the source came from, and deletes the source when saveFile is true.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                String filename = file.getName();
                // The extension is the part after the last dot of the name. "clip.mp4" and
                // "a.b.mp4" both give "mp4". A name with no dot gives the whole name, which maps
                // to an empty MIME type.
                String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                String path;
                // Maps only "mp4" and "flv"; any other extension leaves the MIME_TYPE column set
                // to the empty string.
                String mimeType = getMimeType(extension);
                String folder = FileService.getUserFolder();
                // The source file's modification time in milliseconds fills both date columns,
                // rather than the time of saving.
                long timeStamp = file.lastModified();
                ContentValues values ;
                Uri collection, uri;
                // Newer branch: insert a row with RELATIVE_PATH, then stream the file through a
                // writable descriptor opened on that uri.
                if(PublicDefine.isSdkHigherThan28()) {
                    //insert sdcard stored video using scoped storage api
                    collection = MediaStore.Video.Media.getContentUri(
                            MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    try {
                        // With app folder App and user folder u this is Movies/App/u; getVideos
                        // looks under the same prefix plus the folder it is given.
                        path = Environment.DIRECTORY_MOVIES + File.separator + appFolderName + File.separator + folder ;
                        values = new ContentValues();
                        values.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
                        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                        values.put(MediaStore.Video.Media.DATE_MODIFIED, timeStamp);
                        values.put(MediaStore.Video.Media.DATE_ADDED, timeStamp);
                        values.put(MediaStore.Video.Media.SIZE, file.length());
                        values.put(MediaStore.Video.Media.RELATIVE_PATH, path);
                        uri = application.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        Log.d(TAG, "video saved:" + filename + " folder:" + path);
                        if (uri != null) {
                            // Mode "w" opens the row's file for writing; the loop copies in
                            // 8192-byte chunks until read returns -1 at end of file.
                            ParcelFileDescriptor parcelFileDescriptor = application.getContentResolver().openFileDescriptor(uri, "w");
                            FileOutputStream out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                            FileInputStream in = new FileInputStream(file);
                            byte[] buf = new byte[8192];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            out.close();
                            in.close();
                            parcelFileDescriptor.close();
                            // values is reused: clearing it leaves IS_PENDING as the only column,
                            // so the update changes just that flag on the new row.
                            values.clear();
                            values.put(MediaStore.Video.Media.IS_PENDING, 0);
                            application.getContentResolver().update(uri, values, null, null);
                            // The source is deleted only here, after the copy and the flag update
                            // have finished without an exception.
                            if (saveFile) {
                                //delete the file only if saved to sdcard.
                                boolean deleted = file.delete();
                                Log.d(TAG, "delete video file in internal storage=" + deleted);
                            }
                            // As with images, a null uri on this branch ends the subscribe body
                            // without onComplete or onError.
                            emitter.onComplete();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Exception occured, error message:" + e.getStackTrace());
                        emitter.onError(e);
                    }
                } else {

                    // insert sdcard stored video files without using scoped storage api
                    try {
                        OutputStream fos;
                        // Older branch: the target file is first created under the public Movies
                        // directory so the DATA path exists, and the bytes are then written
                        // through the content uri returned by the insert.
                        File appFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString() + File.separator + appFolderName);
                        if (!appFolder.exists()) {
                            boolean mkdirs = appFolder.mkdir();
                            Log.d(TAG, "Subdirectory created =" + mkdirs);
                        }
                        File subDir = new File(appFolder, folder);
                        if(!subDir.exists()) subDir.mkdir();

                        File image = new File(subDir, filename);
                        // Opening the stream creates or truncates the empty target file; fos
                        // itself writes nothing and is closed once the row is inserted.
                        fos = new FileOutputStream(image);

                        ContentValues newValues = new ContentValues();
                        newValues.put(MediaStore.Video.VideoColumns.DATA, image.getAbsolutePath());
                        newValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, filename);
                        newValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
                        newValues.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, timeStamp);
                        newValues.put(MediaStore.Video.VideoColumns.DATE_ADDED, timeStamp);
                        newValues.put(MediaStore.Video.VideoColumns.SIZE, file.length());
                        uri = application.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newValues);
                        fos.close();

                        Log.d(TAG, "video saved:" + image.getAbsolutePath());
                        if (uri != null) {
                            ParcelFileDescriptor parcelFileDescriptor = application.getContentResolver().openFileDescriptor(uri, "w");
                            FileOutputStream out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                            FileInputStream in = new FileInputStream(file);
                            byte[] buf = new byte[8192];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            out.close();
                            in.close();
                            parcelFileDescriptor.close();
                            if (saveFile) {
                                boolean deleted = file.delete();
                                Log.d(TAG, "delete video file in internal storage=" + deleted);
                            }
                            emitter.onComplete();
                        } else {
                            // Unlike the newer branch, a null uri is reported to the observer as
                            // an error.
                            emitter.onError(new IllegalStateException("video insert returned null"));
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "error:" + e.getStackTrace());
                        emitter.onError(e);
                    }
                }
            }
        });
    }
    /**
     * Exact, case-sensitive match: "mp4" gives video/mp4, "flv" gives video/x-flv, and anything
     * else, "MP4" included, gives the empty string.
     */
    private String getMimeType(String extension) {
        String mimeType="";
        if ("flv".equals(extension)) {
            mimeType = "video/x-flv";
        } else if ("mp4".equals(extension)) {
            mimeType = "video/mp4";
        }
        return mimeType;
    }

    /**
     * Each call starts a new query and overwrites galleryDisposable. Errors are ignored, so
     * galleryFilesList keeps its earlier value on failure. postValue lets the delete methods call
     * this from an io thread.
     */
    public void getGalleryFiles(String folder) {
        getGalleryFilesFromDevice(folder).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new SingleObserver<ArrayList<Media>>() {
             @Override
             public void onSubscribe(Disposable d) {
                 galleryDisposable = d;

             }
             @Override
             public void onSuccess(ArrayList<Media> mediaList) {
                galleryFilesList.postValue(mediaList);
             }

             @Override
             public void onError(Throwable e) {

             }
         });
    }

// method to fetch the image and video files in the app folder
    public Single<ArrayList<Media>> getGalleryFilesFromDevice(String folder) {
        // Builds the gallery list for one folder: images and videos are queried, JPEG images whose
        // names match a video become that video's thumbnail, and the result is sorted by date. Any
        // exception in the pairing or sorting reaches onError.
        return Single.create(new SingleOnSubscribe<ArrayList<Media>>() {
            @Override
            public void subscribe(SingleEmitter emitter) throws Exception {
                try {
                    List<Media> videos, images;
                    // getImages and getVideos catch their own failures and return whatever rows
                    // they read, so an unreadable store gives empty lists here rather than an
                    // error.
                    images = getImages(folder);
                    videos = getVideos(folder);
                    List<Media> mJPegList = new ArrayList<>();
                    // Any name containing .jpg or .jpeg becomes a thumbnail candidate; other
                    // images such as PNG files are kept as gallery items.
                    for (Media image : images) {
                        if (image.getName().contains(".jpg") || image.getName().contains(".jpeg")) {
                            mJPegList.add(image);
                        }
                    }
                    int count = 0;
                    for (Media video : videos) {
                        String name = "";
                        // A video whose name has neither extension keeps name empty and is left
                        // without a thumbnail.
                        if (video.getName().contains(".flv")) {
                            name = mSubClipPattern.matcher(video.getName()).replaceFirst(".").replace(".flv", ".jpg");
                        } else if (video.getName().contains(".mp4")) {
                            name = mSubClipPattern.matcher(video.getName()).replaceFirst(".").replace(".mp4", ".jpg");
                        }
                        // The first JPEG whose name matches ignoring case supplies the thumb id,
                        // name and uri. count follows the loop index, so videos.get(count) is the
                        // current video.
                        for (Media image : mJPegList) {
                            if (image.getName().equalsIgnoreCase(name)) {
                                videos.get(count).setThumbId(image.getId());
                                videos.get(count).setThumbName(image.getName());
                                videos.get(count).setThumbUri(image.getUri());
                                break;
                            }
                        }
                        count++;
                    }
                    // Every JPEG candidate is removed from images, matched or not, so the merged
                    // list holds all videos followed by the non-JPEG images only.
                    if (mJPegList.size() > 0) images.removeAll(mJPegList);
                    ArrayList<Media> mediaList = new ArrayList<>();
                    mediaList.addAll(videos);
                    mediaList.addAll(images);
                    // Sorting is skipped when Build.VERSION.SDK_INT is N or lower, leaving videos
                    // first and then images, each in the descending _ID order of its query.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        Collections.sort(mediaList, new DateComparator());
                    }

                    emitter.onSuccess(mediaList);
                } catch (Exception  e) {
                    Log.d(TAG, "subscribe: exception occured"+ e);
                    emitter.onError(e);
                }

            }
        });
    }

    // logic for delete operation of images and video
    public void deleteGalleryImage(ArrayList<Media> mediaItemToBeDeleted , Boolean isThumb) {
        deleteGalleryImageFromDevice(mediaItemToBeDeleted, isThumb).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new SingleObserver<ArrayList<IntentSender>>() {
             @Override
             public void onSubscribe(Disposable d) {

             }

             @Override
             public void onSuccess(ArrayList<IntentSender> deleteList) {
               deleteImages.postValue(deleteList);
             }

             @Override
             public void onError(Throwable e) {

             }
         });
    }
// logic method for deleting images.
    public Single<ArrayList<IntentSender>> deleteGalleryImageFromDevice(ArrayList<Media> mediaItemToBeDeleted, Boolean isThumbnail) {
        // Deletes each item's row directly through the content resolver and collects, position by
        // position, a consent sender for the rows the app may not delete itself. It then refreshes
        // the user folder's gallery list.
        return Single.create(new SingleOnSubscribe<ArrayList<IntentSender>>() {
            @Override
            public void subscribe(SingleEmitter emitter) throws Exception {
                ArrayList<IntentSender> intentSenderArrayList = new ArrayList<>();
                for(Media item: mediaItemToBeDeleted) {
                    IntentSender sender = null;
                    if (item != null) {
                        try {
                            // Uses the thumb uri and thumb id, which getGalleryFilesFromDevice
                            // sets only on videos with a matching JPEG; items without them are
                            // passed over and get a null entry.
                            if(isThumbnail) {
                                if (item.getThumbUri() != null && item.getThumbName() != null) {
                                    application.getContentResolver().delete(item.getThumbUri(), "_id = ?", new String[]{String.valueOf(item.getThumbId())});

                                }
                            } else {
                                if (item.getUri() != null && item.getName() != null) {
                                    application.getContentResolver().delete(item.getUri(), "_id = ?", new String[]{String.valueOf(item.getId())});

                                }
                            }
                        } catch (SecurityException e) {
                            // On the newer branch a RecoverableSecurityException yields the sender
                            // the UI must launch; any other SecurityException leaves sender null.
                            // On the older branch the exception is rethrown, Single.create turns
                            // it into onError, and the rest of the batch is not processed.
                            if (PublicDefine.isSdkHigherThan28()) {
                                if(e instanceof RecoverableSecurityException) {
                                    sender = ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
                                }
                            } else {
                                throw e;
                            }
                        }
                    }
                    // Added for every element, null ones included, so index i of the result refers
                    // to element i of the input.
                    intentSenderArrayList.add(sender);
                }
                emitter.onSuccess(intentSenderArrayList);
                // The refresh starts after onSuccess, so the new list drops rows deleted directly,
                // while rows waiting for consent still appear in it.
                getGalleryFiles(FileService.getUserFolder());
            }
        });
    }

    // delete video files in the gallery
    public void deleteVideo(ArrayList<Media> mediaItemToBeDeleted) {
        // Posts the sender list to deleteVideos; errors are ignored.
        deleteGalleryVideoFromDevice(mediaItemToBeDeleted).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<ArrayList<IntentSender>>() {
             @Override
             public void onSubscribe(Disposable d) {

             }

             @Override
             public void onSuccess(ArrayList<IntentSender> deleteList) {
              deleteVideos.postValue(deleteList);
             }

             @Override
             public void onError(Throwable e) {

             }
         });
    }

// logic for deleting videos and its thumbnail.
    public Single<ArrayList<IntentSender>> deleteGalleryVideoFromDevice(ArrayList<Media> mediaItemToBeDeleted) {

        // Removes videos, together with their thumbnails on the createDeleteRequest branch, and
        // returns the consent senders the UI must launch. It then refreshes the user folder's
        // gallery list.
        return Single.create(new SingleOnSubscribe<ArrayList<IntentSender>>() {
            @Override
            public void subscribe(SingleEmitter emitter) throws Exception {
                ArrayList<IntentSender> intentSenderArrayList = new ArrayList<>();
                // Above Build.VERSION_CODES.Q nothing is deleted here:
                // MediaStore.createDeleteRequest gives one pending request per item covering the
                // video and, if set, its thumbnail, so both go after a single approval.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    for (Media item : mediaItemToBeDeleted) {
                        try {
                            List<Uri> uriList = new ArrayList<>();
                            uriList.add(item.getUri());
                            if(item.getThumbUri() != null) {
                                uriList.add(item.getThumbUri());
                            }

                            PendingIntent pendingIntent;

                            pendingIntent = MediaStore.createDeleteRequest(application.getContentResolver(), uriList);
                            intentSenderArrayList.add(pendingIntent.getIntentSender());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Q and below delete the video row directly and leave its thumbnail row in
                    // place.
                    for (Media item : mediaItemToBeDeleted) {
                        IntentSender sender = null;
                        if (item != null) {
                            try {
                                if (item.getUri() != null && item.getName() != null) {
                                    application.getContentResolver().delete(item.getUri(), "_id = ?", new String[]{String.valueOf(item.getId())});
                                }
                            } catch (SecurityException e) {
                                // Same consent rule as for images: a recoverable exception gives a
                                // sender on the newer branch, while the older branch rethrows and
                                // ends the batch with onError.
                                if (PublicDefine.isSdkHigherThan28()) {
                                    if(e instanceof RecoverableSecurityException) {
                                        sender = ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
                                    }
                                } else {
                                    throw e;
                                }
                            }
                        }
                        intentSenderArrayList.add(sender);
                    }
                }
                emitter.onSuccess(intentSenderArrayList);
                // Refreshes the gallery after onSuccess; rows awaiting consent are still listed in
                // this refresh.
                getGalleryFiles(FileService.getUserFolder());
            }
        });
    }

    //using media store query to fetch above sdk 28 devices
    public ArrayList<Media> getImages(String folderName) {
        ArrayList<Media> imageList = new ArrayList<>();
        if(PublicDefine.isSdkHigherThan28()) {
            try {
                String imageProjection[] = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                 MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.RELATIVE_PATH,
                 MediaStore.Images.ImageColumns.DATE_MODIFIED,
                 MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT,
                 MediaStore.Images.ImageColumns.MIME_TYPE,MediaStore.Images.ImageColumns.DATE_ADDED,
                 MediaStore.Images.ImageColumns.DATE_TAKEN};
                // With App and clips the pattern is %Pictures/App/clips/%, which matches that
                // folder and any sub-folder below it, wherever it sits in the relative path.
                String selection = MediaStore.Images.ImageColumns.RELATIVE_PATH + " like ? ";
                String[] selectionArgs = new String[]{"%" + Environment.DIRECTORY_PICTURES + File.separator + appFolderName + File.separator + folderName + File.separator + "%"};
                Cursor imageCursor = application.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                 imageProjection, // Which columns to return
                 selection, // Which rows to return
                 selectionArgs,       // Selection arguments
                 MediaStore.Images.Media._ID + " DESC");
                while (imageCursor.moveToNext()) {
                    long id = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String filepath =
                     imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH));
                    String name =
                     imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    String size = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    String mimeType = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                    String width = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    String height = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    // The item's date comes from the file name, not the store's date columns: a
                    // non-empty result is parsed back with the same pattern into milliseconds, and
                    // otherwise the current time is used, so such items sort as newest.
                    String date = PublicDefine.getDateFromFilename(name, true, "hh:mm:ss a, dd MMM yyyy");
                    String dateInMilis;
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a, dd MMM yyyy");
                    if(!date.isEmpty()) {
                        Date input = sdf.parse(date);
                        dateInMilis = String.valueOf(input.getTime());
                    } else {
                        dateInMilis = String.valueOf(System.currentTimeMillis());
                    }

                    // The row uri is rebuilt from the id; the delete methods later pass this uri
                    // and id to ContentResolver.delete.
                    Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    // Media receives the relative path as its third argument on this branch; the
                    // older branch passes null there.
                    Media image = new Media(id, imageUri, filepath, name, size, mimeType, width, height, dateInMilis, null, null, null);
                    imageList.add(image);
                }
                imageCursor.close();
                Log.d(TAG, "subscribe: Images list queried is ="+imageList);
            } catch (Exception e) {
                Log.d(TAG, "subscribe: Exception in querying images for sdk >=29 %s", e);
            }
        } else {
            // The older branch filters on the DATA absolute path and its pattern ends right after
            // the folder name, without a trailing separator.
            try {
                String imageProjection[] = {
                 MediaStore.Images.ImageColumns.DATA,MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                  MediaStore.Images.ImageColumns.SIZE,
                 MediaStore.Images.ImageColumns.DATE_MODIFIED,
                 MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT,
                 MediaStore.Images.ImageColumns.MIME_TYPE,};
                String selection = MediaStore.Images.ImageColumns.DATA + " like ? ";
                // With App and clips this is %Pictures/App/clips%, matched anywhere in the
                // absolute path.
                String[] selectionArgs = new String[]{"%" + Environment.DIRECTORY_PICTURES + File.separator + appFolderName + File.separator  + folderName + "%"};
                Cursor imageCursor = application.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                 imageProjection, // Which columns to return
                 selection, // Which rows to return
                 selectionArgs,       // Selection arguments
                 MediaStore.Images.Media._ID + " DESC");
                while (imageCursor.moveToNext()) {
                    long id = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String name = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    String size = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    String mimeType = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                    String width = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    String height = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    String date = PublicDefine.getDateFromFilename(name, true, "hh:mm:ss a, dd MMM yyyy");
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a, dd MMM yyyy");
                    String dateInMilis;
                    if(!date.isEmpty()) {
                        Date input = sdf.parse(date);
                        dateInMilis = String.valueOf(input.getTime());
                    } else {
                        dateInMilis = String.valueOf(System.currentTimeMillis());
                    }

                    Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    Media image = new Media(id, imageUri, null, name, size, mimeType, width, height, dateInMilis, null, null, null);
                    imageList.add(image);
                }
                imageCursor.close();
                Log.d(TAG, "subscribe: Images list queried is ="+imageList);
            } catch (Exception e) {
                Log.d(TAG, "subscribe: Exception in querying images for sdk < 29 "+ e );
            }
        }
        Log.d(TAG, "subscribe: imageslist "+imageList);
        return imageList;
    }

    /**
     * Mirrors getImages for the Movies folder, with the same LIKE rules, file-name dating and
     * catch-and-return behaviour. The thumb fields of each item start null and are filled later by
     * getGalleryFilesFromDevice.
     */
    public ArrayList<Media> getVideos(String folderName) {
        ArrayList<Media> videoList = new ArrayList<>();
        if(PublicDefine.isSdkHigherThan28()) {
            try {
                //sort in descending order to bring latest videos
                String videoProjection[] = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DISPLAY_NAME,
                 MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.RELATIVE_PATH,
                 MediaStore.Video.VideoColumns.DATE_MODIFIED,
                 MediaStore.Video.VideoColumns.WIDTH, MediaStore.Video.VideoColumns.HEIGHT,
                 MediaStore.Video.VideoColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DATE_TAKEN};
                //fetch videos specific to the app folder
                String selection = MediaStore.Video.VideoColumns.RELATIVE_PATH + " like ? ";
                // With App and clips this is %Movies/App/clips/%; saveVideoInDevice always writes
                // under the user folder, so folderName is normally that folder.
                String[] selectionArgs = new String[]{"%" + Environment.DIRECTORY_MOVIES + File.separator + appFolderName + File.separator + folderName + File.separator + "%"};
                Cursor videoCursor = application.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                 videoProjection,       // Which columns to return
                 selection, // Which rows to return
                 selectionArgs,       // Selection arguments
                 MediaStore.Video.Media._ID + " DESC");
                while (videoCursor.moveToNext()) {
                    long id = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String filepath =
                     videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.RELATIVE_PATH));
                    String name =
                     videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    String size = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    String mimeType = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                    String width = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                    String height = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                    String date = PublicDefine.getDateFromFilename(name, true, "hh:mm:ss a, dd MMM yyyy");
                    String dateInMilis;
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a, dd MMM yyyy");
                    if(!date.isEmpty()) {
                        Date input = sdf.parse(date);
                        dateInMilis = String.valueOf(input.getTime());
                    } else {
                        dateInMilis = String.valueOf(System.currentTimeMillis());
                    }
                    Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    Media video = new Media(id, videoUri, filepath, name, size, mimeType, width, height, dateInMilis, null, null, null);
                    videoList.add(video);
                }
                videoCursor.close();
               Log.d(TAG, "subscribe: Videos list queried is ="+videoList);
            } catch (Exception e) {
                Log.d(TAG, "subscribe: Exception in querying videos for sdk >=29 %s", e);
            }
        } else {
             try {
                //sort in descending order to bring latest videos
                String videoProjection[] = {MediaStore.Video.VideoColumns.DATA,MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DISPLAY_NAME,
                 MediaStore.Video.VideoColumns.SIZE,
                 MediaStore.Video.VideoColumns.DATE_MODIFIED,
                 MediaStore.Video.VideoColumns.WIDTH, MediaStore.Video.VideoColumns.HEIGHT,
                 MediaStore.Video.VideoColumns.DATE_ADDED,
                 MediaStore.Video.VideoColumns.MIME_TYPE};
                //fetch videos specific to the app folder
                String selection = MediaStore.Video.VideoColumns.DATA + " like ? ";
                // Older pattern, e.g. %Movies/App/clips%, matched against the absolute DATA path.
                String[] selectionArgs = new String[]{"%" + Environment.DIRECTORY_MOVIES + File.separator + appFolderName + File.separator + folderName + "%"};
                Cursor videoCursor = application.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                 videoProjection,       // Which columns to return
                 selection, // Which rows to return
                 selectionArgs,       // Selection arguments
                 MediaStore.Video.Media._ID + " DESC");
                while (videoCursor.moveToNext()) {
                    long id = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String name = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    String size = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    String mimeType = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                    String width = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                    String height = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                    String date = PublicDefine.getDateFromFilename(name, true, "hh:mm:ss a, dd MMM yyyy");
                    String dateInMilis;
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a, dd MMM yyyy");
                    if(!date.isEmpty()) {
                        Date input = sdf.parse(date);
                        dateInMilis = String.valueOf(input.getTime());
                    } else {
                        dateInMilis = String.valueOf(System.currentTimeMillis());
                    }
                    Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    Media video = new Media(id, videoUri, null, name, size, mimeType, width, height, dateInMilis, null, null, null);
                    videoList.add(video);
                }
                videoCursor.close();
                Log.d(TAG, "subscribe: Videos list queried is ="+videoList);
            } catch (Exception e) {
                Log.d(TAG, "subscribe: Exception in querying videos for sdk < 29 "+ e );
            }
        }
        Log.d(TAG, "subscribe: imageslist "+videoList);
        return videoList;
    }

    //audio operations for scoped storage
    // logic for saving audio
    public void saveAudio(File file, String folderName) {
        // On success the folder is re-queried so audioFilesLists picks up the new clip; errors are
        // only logged.
        saveAudioInDevice(file, folderName).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new CompletableObserver() {
             @Override
             public void onSubscribe(Disposable d) {

             }

             @Override
             public void onComplete() {
                   Log.d(TAG, "audio saved");
                   queryAudio(folderName);
             }

             @Override
             public void onError(Throwable e) {
               Log.d(TAG, "error while saving audio "+e.getMessage());
             }
         });
    }

    // logic for saving audio for both above and below sdk versions
    private Completable saveAudioInDevice(File file, String folderName) {
        // Copies a local clip into <root>/<app folder>/<user folder>/<folderName> and deletes the
        // source after a successful copy. The root is Music on the older branch and Alarms on the
        // newer one, matching the paths getAudioFiles searches.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                String filename = file.getName();
                String folder = FileService.getUserFolder();
                long timeStamp =  System.currentTimeMillis();
                if (!PublicDefine.isSdkHigherThan28()) {
                    try {
                        OutputStream fos;
                        // mkdir makes one level per call, so the app, user and folderName
                        // directories are created in that order; results are not checked, and a
                        // failure appears when the stream below throws.
                        File appFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() + File.separator + appFolderName);
                        if (!appFolder.exists()) {
                            appFolder.mkdir();
                        }
                        File userDir = new File(appFolder, folder);
                        if(!userDir.exists()) {
                            userDir.mkdir();
                        }

                        File subDir = new File(userDir, folderName);
                        if(!subDir.exists()) {
                            subDir.mkdir();
                        }
                        File image = new File(subDir, file.getName());
                        // Creates or truncates the empty target file so its DATA path exists
                        // before the row is inserted; the bytes arrive later through the content
                        // uri.
                        fos = new FileOutputStream(image);

                        ContentValues newValues = new ContentValues();
                        // The Video column constants resolve to the shared MediaColumns names, so
                        // they fill the audio row. Dates here are in seconds, e.g. 1234567 ms
                        // becomes 1234.
                        newValues.put(MediaStore.Video.VideoColumns.DATA, image.getAbsolutePath());
                        newValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
                        // The MIME type is audio/mp3 whatever the file's extension; the newer
                        // branch does the same.
                        newValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "audio/mp3");
                        newValues.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, timeStamp / 1000);
                        newValues.put(MediaStore.Video.VideoColumns.DATE_ADDED, timeStamp / 1000);
                        newValues.put(MediaStore.Video.VideoColumns.SIZE, file.length());
                        Uri uri = application.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, newValues);
                        fos.close();
                        if (uri != null) {
                            ParcelFileDescriptor parcelFileDescriptor = application.getContentResolver().openFileDescriptor(uri, "w");
                            FileOutputStream out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                            FileInputStream in = new FileInputStream(file);
                            byte[] buf = new byte[8192];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            out.close();
                            in.close();
                            parcelFileDescriptor.close();
                            boolean deleted = file.delete();
                            Log.d(TAG, "audio internal file deleted ="+deleted);
                            emitter.onComplete();
                        } else {
                            // A null uri is reported as an error here, and the source file is
                            // kept.
                            emitter.onError(new IllegalStateException("audio insert returned null"));
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "exception while saving audio");
                        emitter.onError(e);
                    }
                } else {
                    // Newer branch: insert with RELATIVE_PATH, copy through the uri's descriptor,
                    // then clear the pending flag.
                    Uri collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    try {
                      // With app folder App, user folder u and folderName clips this is
                      // Alarms/App/u/clips, the path getAudioFiles searches on this branch.
                      String path = Environment.DIRECTORY_ALARMS + File.separator + appFolderName + File.separator + folder + File.separator + folderName;
                      ContentValues values = new ContentValues();
                      values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, filename);
                      values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "audio/mp3");
                      // The dates are the raw millisecond value here, while the older branch
                      // writes seconds.
                      values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, timeStamp);
                      values.put(MediaStore.Video.VideoColumns.DATE_ADDED, timeStamp);
                      values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
                      values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, path);
                      Uri uri = application.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                      // With a null uri nothing is copied, the source is kept and no terminal
                      // event is emitted.
                      if (uri != null) {
                         ParcelFileDescriptor parcelFileDescriptor = application.getContentResolver().openFileDescriptor(uri, "w");
                         FileOutputStream out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                         FileInputStream in = new FileInputStream(file);
                         byte[] buf = new byte[8192];
                         int len;
                         while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                         }
                         out.close();
                         in.close();
                         parcelFileDescriptor.close();
                         //reset is Pending attribute.
                         values.clear();
                         values.put(MediaStore.Video.Media.IS_PENDING, 0);
                         application.getContentResolver().update(uri, values, null, null);
                         // The source is deleted once the copy and flag update succeed; saveAudio
                         // has no option to keep it.
                         boolean deleted = file.delete();
                         Log.d(TAG, "audio internal file deleted ="+deleted);
                         emitter.onComplete();
                      }
                   } catch (Exception e) {
                      Log.d(TAG, "Exception occured while saving audio ");
                      emitter.onError(e);
                   }
                }
            }
        });
    }

    public void queryAudio(String folderName) {
        // Each call replaces audioDisposable. onError is empty, so audioFilesLists keeps its last
        // value when a query fails.
        getAudioFiles(folderName).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new SingleObserver<ArrayList<Media>>() {
             @Override
             public void onSubscribe(Disposable d) {
                 audioDisposable = d;
             }

             @Override
             public void onSuccess(ArrayList<Media> mediaArrayList ) {
            	 audioFilesLists.postValue(mediaArrayList);
             }

             @Override
             public void onError(Throwable e) {

             }
         });
    }

    public Single<ArrayList<Media>> getAudioFiles(String folderName) {
        // Lists the audio rows under the folder that saveAudioInDevice writes to for folderName,
        // oldest modification first, filling only id, uri, name and date in each Media.
        return Single.create(new SingleOnSubscribe<ArrayList<Media>>() {
            @Override
            public void subscribe(SingleEmitter<ArrayList<Media>> emitter) throws Exception {
                ArrayList<Media> mediaList = new ArrayList<>();
                Cursor audioCursor=null;
                String audioProjection[]=null;
                String selection=null;
                String selectionArgs[]=null;
                // The trailing % after the separator lets the newer pattern match the folder
                // itself and anything below it.
                String child = "%";
                if(PublicDefine.isSdkHigherThan28()) {
                    audioProjection = new String[]{MediaStore.Audio.Media._ID,
                     MediaStore.Audio.Media.DISPLAY_NAME,
                     MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.RELATIVE_PATH,
                     MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.MIME_TYPE};

                    selection = MediaStore.Audio.Media.RELATIVE_PATH + " like ? ";
                    // With App, user folder u and clips the pattern is %Alarms/App/u/clips/%.
                    selectionArgs = new String[]{"%" + Environment.DIRECTORY_ALARMS + File.separator + appFolderName
                     + File.separator + FileService.getUserFolder() + File.separator + folderName + File.separator + child};

                    // Sorted by DATE_MODIFIED ascending, oldest first, unlike the descending _ID
                    // order of the gallery queries.
                    audioCursor = application.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                     audioProjection, // Which columns to return
                     selection,       // Which rows to return
                     selectionArgs,       // Selection arguments
                     MediaStore.Audio.Media.DATE_MODIFIED); // Ordering

                    // This branch has no try/catch: a null cursor or read failure escapes
                    // subscribe and Single.create delivers it as onError.
                    while (audioCursor.moveToNext()) {
                        long id = audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        String name = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        String time = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
                        // DATE_MODIFIED is read as seconds; appending three zeros turns it into
                        // milliseconds as text, e.g. "12345" becomes "12345000".
                        String dateInMilis = time.concat("000");
                        Uri audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                        // Only id, uri, name and date are set for audio; the other Media fields
                        // stay null.
                        Media image = new Media(id, audioUri, null,name, null,null,null,null, dateInMilis,null,null,null);
                        mediaList.add(image);
                    }
                    audioCursor.close();

                    Log.d(TAG, "subscribe: queried audio list size =" + mediaList.size());
                    emitter.onSuccess(mediaList);
                } else {
                    try {
                        audioProjection = new String[]{MediaStore.Audio.Media._ID,
                         MediaStore.Audio.Media.DISPLAY_NAME,
                         MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA,
                         MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.MIME_TYPE};

                        selection = MediaStore.Audio.Media.DATA + " like ? ";
                        // The older pattern is built on the Music root, e.g. %Music/App/u/clips%,
                        // matched against the absolute DATA path.
                        selectionArgs = new String[]{"%" + Environment.DIRECTORY_MUSIC + File.separator + appFolderName
                         + File.separator + FileService.getUserFolder() + File.separator + folderName + "%"};

                        audioCursor =
                         application.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                          audioProjection, // Which columns to return
                          selection,       // Which rows to return
                          selectionArgs,       // Selection arguments
                          MediaStore.Audio.Media.DATE_MODIFIED); // Ordering


                        while (audioCursor.moveToNext()) {
                            long id = audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                            String name = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                            String time = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
                            String dateInMilis = time.concat("000");
                            Uri audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                            Media image = new Media(id, audioUri, null,name, null,null,null,null, dateInMilis,null,null,null);
                            mediaList.add(image);
                        }
                        audioCursor.close();
                        emitter.onSuccess(mediaList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                }
            }
        });
    }


    public void updateAudio(File file, String folderName, Uri uriToBeUpdated) {
        // Writes the contents of file over the row at uriToBeUpdated. Whether consent was needed
        // is reported through permissionNeededToUpdateAudioIndividually, not through this
        // observer, which only logs.
        updateAudioInDevice(file, folderName, uriToBeUpdated).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new CompletableObserver() {
             @Override
             public void onSubscribe(Disposable d) {

             }

             @Override
             public void onComplete() {
                 Log.d(TAG, "update audio success");

             }

             @Override
             public void onError(Throwable e) {
               Log.d(TAG, "error while updating audio:"+e.getMessage());
             }
         });
    }

    private Completable updateAudioInDevice(File file, String folderName, Uri uriToBeUpdated) {
        // Replaces the bytes of an existing audio row and refreshes its dates. On the newer branch
        // a consent sender, or null when the write went through, is posted and the Completable
        // completes either way.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                long timeStamp =  System.currentTimeMillis();
                if (!PublicDefine.isSdkHigherThan28()) {
                    try {
                        // On the older branch a null uri skips everything: nothing is posted and
                        // no terminal event is emitted.
                        if (uriToBeUpdated != null) {
                            ContentResolver contentResolver = application.getContentResolver();
                            // "rwt" opens read-write and truncates, so a new clip shorter than the
                            // old one leaves none of the old bytes behind.
                            ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uriToBeUpdated, "rwt");
                            FileOutputStream out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                            FileInputStream in = new FileInputStream(file);
                            byte[] buf = new byte[8192];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            out.close();
                            in.close();
                            parcelFileDescriptor.close();

                            ContentValues contentValues = new ContentValues();
                            // Dates are written in seconds on this branch, e.g. 1234567 ms becomes
                            // 1234.
                            contentValues.put(MediaStore.Audio.Media.DATE_MODIFIED, timeStamp / 1000);
                            contentValues.put(MediaStore.Audio.Media.DATE_ADDED, timeStamp / 1000);
                            application.getContentResolver().update(uriToBeUpdated, contentValues, null, null);
                            // Posting null tells observers that no consent is needed; this branch
                            // does not delete the local file.
                            permissionNeededToUpdateAudioIndividually.postValue(null);
                            emitter.onComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                } else {
                    // sender stays null unless the write throws a SecurityException.
                    IntentSender sender=null;
                    try {
                        try {
                            if (uriToBeUpdated != null) {
                                ParcelFileDescriptor parcelFileDescriptor = application.getContentResolver().openFileDescriptor(uriToBeUpdated, "rwt");
                                FileOutputStream out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                                FileInputStream in = new FileInputStream(file);
                                byte[] buf = new byte[8192];
                                int len;
                                while ((len = in.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                                out.close();
                                in.close();
                                parcelFileDescriptor.close();

                                ContentValues contentValues = new ContentValues();
                                // Dates are written in milliseconds on this branch, matching what
                                // saveAudioInDevice stores there.
                                contentValues.put(MediaStore.Audio.Media.DATE_MODIFIED, timeStamp);
                                contentValues.put(MediaStore.Audio.Media.DATE_ADDED, timeStamp);
                                contentValues.put(MediaStore.Audio.Media.IS_PENDING, 0);
                                application.getContentResolver().update(uriToBeUpdated, contentValues, null, null);
                            }
                        } catch (SecurityException securityException) {
                            // The cast assumes a RecoverableSecurityException; any other
                            // SecurityException raises ClassCastException here, which the outer
                            // catch delivers as onError.
                            sender = ((RecoverableSecurityException) securityException).getUserAction().getActionIntent().getIntentSender();
                        }
                        // The local file is deleted only when sender is null, which includes a
                        // null uriToBeUpdated; when consent is required the file is kept so its
                        // content is still available.
                        if(sender == null) {
                           boolean deleted = file.delete();
                            Log.d(TAG, "on delete audio internal file ="+deleted);
                        } else {
                            Log.d(TAG, "intent is not null, permission required");
                        }
                        // Completes in both cases, so observers must check the posted sender to
                        // learn whether the update actually happened.
                        permissionNeededToUpdateAudioIndividually.postValue(sender);
                        emitter.onComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                }
            }
        });
    }

    public void deleteAudio(List<Media> mediaItemToBeDeleted, String folderName) {
        // Deletes the given audio rows; the consent senders go to
        // _permissionNeededToDeleteAudioIndividually and this observer only logs.
        deleteAudioBySelecting(mediaItemToBeDeleted, folderName).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new CompletableObserver() {
             @Override
             public void onSubscribe(Disposable d) {

             }

             @Override
             public void onComplete() {
                 Log.d(TAG, "delete audio success");

             }

             @Override
             public void onError(Throwable e) {
               Log.d(TAG, "error on audio delete "+e.getMessage());
             }
         });
    }

    private Completable deleteAudioBySelecting(List<Media> audioListToBeDeleted, String folderName) {
        // Deletes each audio row directly, posts the consent senders collected per position,
        // completes, and then re-queries folderName so audioFilesLists reflects the rows removed.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                ArrayList<IntentSender> intentSenderArrayList = new ArrayList<>();
                // A null list posts an empty sender list and still refreshes the folder.
                if (audioListToBeDeleted != null) {
                    for (Media audio : audioListToBeDeleted) {
                        // the sender is set only for an item that needs a permission request
                        IntentSender sender = null;
                        if (audio != null) {
                            try {
                                if (audio.getUri() != null) {
                                    application.getContentResolver().delete(audio.getUri(), "_id = ?", new String[]{String.valueOf(audio.getId())});
                                }
                            } catch (SecurityException e) {
                                // Same cast rule as in updateAudioInDevice: a non-recoverable
                                // SecurityException becomes ClassCastException and ends the batch
                                // through onError. The older branch rethrows with the same result.
                                // Rows deleted before the failure stay deleted, and no refresh
                                // runs.
                                if (PublicDefine.isSdkHigherThan28()) {
                                    sender = ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
                                } else {
                                    throw e;
                                }
                            }
                        }
                        // One entry is added per list element, null elements included. The entry
                        // is the sender set for that element, or null if none was needed.
                        intentSenderArrayList.add(sender);
                    }
                }
                try {
                    //collect the array list values of intent sender here
                    _permissionNeededToDeleteAudioIndividually.postValue(intentSenderArrayList);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
                // Runs after onComplete on the io thread; rows waiting for consent still appear in
                // this refresh.
                queryAudio(folderName);
            }
        });
    }

    /**
     * Orders by getDate() in descending order by comparing the second argument with the first:
     * when item a's date compares lower than item b's, compare(a, b) is positive and b comes
     * first. Used only when Build.VERSION.SDK_INT is above N.
     */
    static class DateComparator implements Comparator<Media> {

        @Override
        public int compare(Media file1, Media file2) {
            return file2.getDate().compareTo(file1.getDate());
        }
    }

}
