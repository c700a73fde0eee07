/*
 * Keeps a local Room table of tracker images in step with a server image API. Upload, update and
 * delete send a request through the server repository, and only after a successful reply write or
 * remove the matching row on an io thread. Syncing one tracker type fetches server pages one at a
 * time, collecting records in imageRecordMap and tracking the page number in pageMapper. It then
 * merges them into the table by epoch id and queues thumbnail downloads for at most 20 rows, which
 * run on the main thread. Every subscription goes into one shared CompositeDisposable, which
 * clearRepoInstance clears together with the sync state.
 */
package com.jalbebex.framework.norlera.imagetracker.model.local;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.Response;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.HubbleRoomDatabase;
import com.jalbebex.framework.norlera.imagetracker.ImageCacheNameList;
import com.jalbebex.framework.norlera.imagetracker.model.remote.ImageTrackerServerRepository;
import com.jalbebex.framework.norlera.imagetracker.model.remote.response.ImageData;
import com.jalbebex.framework.norlera.imagetracker.model.remote.response.ImageRecord;
import com.jalbebex.framework.norlera.imagetracker.model.remote.response.ImageTag;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.framework.service.profile.ProfileManagerService;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Rx chains here subscribe on the io scheduler, and most also observe on it, so DAO calls inside
 * their callbacks run off the main thread. Only the LiveData setValue in
 * getTrackerAllImageObservable and the image downloads run on the main thread.
 */
public class ImageTrackerRepository {

    private static final String TAG = ImageTrackerRepository.class.getName();
    private ImageTrackerDao mImageTrackerDao;
    private ImageTrackerServerRepository mImageTrackerServerRepository;
    private static ImageTrackerRepository mImageTrackerRepository;
    /**
     * Every request and query subscription started here is added to this container. Clearing it
     * disposes them all, and CompositeDisposable.remove disposes the one it removes.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Per-tracker buffer of server records gathered page by page during a sync. A key's list keeps
     * growing across pages until syncServerAndDB, a null response or a failed DB read replaces it
     * with an empty list. syncSpecificTrackerImages appends to the list it finds, so its
     * trackerType is expected to be one of the keys seeded in the constructor.
     */
    private Map<String, List<ImageRecord>> imageRecordMap;
    /**
     * Holds the last page number requested for each tracker type. The next page request reads it
     * back and adds one.
     */
    private Map<String, Integer> pageMapper;
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only by saveDataToLocal, so image downloads are started from the main thread even when
     * called from an io callback.
     */
    private Executor executor;

    private ImageTrackerRepository(Application application) {
        HubbleRoomDatabase db = HubbleRoomDatabase.getDatabase(application);
        mImageTrackerDao = db.imageTrackerDao();
        mImageTrackerServerRepository = ImageTrackerServerRepository.getInstance();
        // runs submitted tasks on the main thread
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainThreadHandler.post(command);
            }
        };

        // The four tracker keys are seeded up front so a sync can append to
        // imageRecordMap.get(trackerType) without creating a list. clearRepoInstance empties these
        // lists but keeps the keys.
        imageRecordMap = new HashMap<>();
        imageRecordMap.put("hubble_baby_sleep_tracker", new LinkedList<>());
        imageRecordMap.put("hubble_baby_growth_tracker", new LinkedList<>());
        imageRecordMap.put("hubble_baby_feeding_tracker", new LinkedList<>());
        imageRecordMap.put("hubble_baby_diaper_tracker", new LinkedList<>());

        pageMapper = new HashMap<>();
    }

    /**
     * Synchronized so two first calls from different threads cannot build two repositories. The
     * application argument matters only on the first call.
     */
    public static synchronized ImageTrackerRepository getInstance(Application application) {
        if (mImageTrackerRepository == null) {
            mImageTrackerRepository = new ImageTrackerRepository(application);
        }
        return mImageTrackerRepository;
    }

    /**
     * Nothing is returned; a failure is only logged. profileId must parse as a UUID, because
     * UUID.fromString runs before the request is built and throws otherwise.
     */
    public void uploadImage(String accessToken, String profileId, int dateEpoch, String imageFile, String tagType) {
        // OkHttp reads a file-backed RequestBody when the request is written, so the file must
        // still exist until the upload is sent.
        MultipartBody.Part fileImage = MultipartBody.Part.createFormData("file", imageFile, RequestBody.create(MediaType.parse("image/*"), new File(imageFile)));
        MultipartBody.Part tagTypePart = MultipartBody.Part.createFormData("tag_type", tagType);
        Log.d("testBug ", imageFile + " tagType " + tagType + " trackerId " + dateEpoch);

        Disposable subscribe = mImageTrackerServerRepository.uploadImage(accessToken, UUID.fromString(profileId), dateEpoch, fileImage, tagTypePart).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(imageServerResponse -> {
            // The local file is deleted only after a successful reply. On an error the file stays
            // on disk.
            File file = new File(imageFile);
            if (file.exists()) {
                if (file.delete())
                    Log.d("testBug ", "file deleted");
            }
            if (imageServerResponse != null) {
                Map<String, ImageTag> tag = imageServerResponse.getTag();
                // Only the entry under tagType in the reply's tag map is used. From it, only the
                // first image of the first record is stored.
                if (tag != null && tag.containsKey(tagType)) {

                    ImageTag imageTag = tag.get(tagType);
                    ImageRecord[] imageRecords = imageTag.getImageRecords();
                    if (imageRecords != null && imageRecords.length > 0) {
                        ImageRecord imageRecord = imageRecords[0];

                        ImageData[] imageDataList = imageRecord.getImageDataList();
                        if (imageDataList != null && imageDataList.length > 0) {
                            ImageData imageData = imageDataList[0];



                            // The record value is read as profileUuid:epochId. For example,
                            // "<uuid>:123" gives the profile id from split[0] and the epoch id
                            // "123" from split[1]. A value without a colon stores nothing, and
                            // extra colon parts are ignored.
                            String recordValue = imageRecord.getValue();
                            String[] split = recordValue.split(":");
                            if (split != null && split.length > 1) {
                                // The last constructor argument is the device time of this write,
                                // not a server value.
                                ImageTrackerData imageTrackerData = new ImageTrackerData(imageData.getId(),
                                        tagType, split[1], UUID.fromString(split[0]),
                                        imageData.getUpdatedAt(), imageData.getFileLink(),
                                        imageData.getThumbnailLink(),String.valueOf(System.currentTimeMillis()));
                                mImageTrackerDao.insert(imageTrackerData);
                            }
                        }
                    }
                }
            }
        }, throwable -> Log.d(TAG, "Error:" + throwable.getMessage()));
        mCompositeDisposable.add(subscribe);
    }

    /**
     * Sends the new file with its tag type, tag value and image id, then stores the reply the same
     * way uploadImage does. Unlike uploadImage, the local file is not deleted afterwards.
     */
    public void updateImage(String accessToken, String imageFile, String tagType, String tagValue, String imageId) {
        MultipartBody.Part fileImage = MultipartBody.Part.createFormData("file", imageFile, RequestBody.create(MediaType.parse("image/*"), new File(imageFile)));
        MultipartBody.Part tagTypePart = MultipartBody.Part.createFormData("tag_type", tagType);
        MultipartBody.Part valuePart = MultipartBody.Part.createFormData("value", tagValue);
        MultipartBody.Part imageIdPart = MultipartBody.Part.createFormData("imageId", imageId);

        Disposable subscribe = mImageTrackerServerRepository.updateImage(accessToken, fileImage, tagTypePart, valuePart,imageIdPart).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(imageServerResponse -> {
            if (imageServerResponse != null) {
                Map<String, ImageTag> tag = imageServerResponse.getTag();
                if (tag != null && tag.containsKey(tagType)) {

                    ImageTag imageTag = tag.get(tagType);
                    ImageRecord[] imageRecords = imageTag.getImageRecords();
                    if (imageRecords != null && imageRecords.length > 0) {
                        ImageRecord imageRecord = imageRecords[0];

                        ImageData[] imageDataList = imageRecord.getImageDataList();
                        if (imageDataList != null && imageDataList.length > 0) {
                            ImageData imageData = imageDataList[0];


                            String recordValue = imageRecord.getValue();
                            String[] split = recordValue.split(":");
                            if (split != null && split.length > 1) {
                                ImageTrackerData imageTrackerData = new ImageTrackerData(imageData.getId(),
                                        tagType, split[1], UUID.fromString(split[0]),
                                        imageData.getUpdatedAt(), imageData.getFileLink(),
                                        imageData.getThumbnailLink(),String.valueOf(System.currentTimeMillis()));
                                // The reply is written with insert, like an upload, not with the
                                // DAO's update method.
                                mImageTrackerDao.insert(imageTrackerData);
                            }
                        }
                    }
                }
            }
        }, throwable -> Log.d(TAG, "Error:" + throwable.getMessage()));
        mCompositeDisposable.add(subscribe);
    }

    /**
     * The local row is removed only after the server replies successfully, whatever the reply
     * contains. On an error the row stays.
     */
    public void deleteImage(String accessToken, UUID imageId) {
        Disposable subscribe = mImageTrackerServerRepository.deleteImage(accessToken, imageId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(imageServerResponse -> {
            mImageTrackerDao.deleteSelected(imageId);
        }, throwable -> Log.d(TAG, "Error:" + throwable.getMessage()));
        mCompositeDisposable.add(subscribe);
    }


    /**
     * A null query result is never pushed; an empty list is pushed, so observers see the list
     * become empty. The query runs only while the LiveData has active observers.
     */
    public LiveData<List<ImageTrackerData>> getTrackerAllImageObservable(String profileId, String tracker) {
        // Each LiveData returned here has its own subscription, which exists only between onActive
        // and onInactive.
        MutableLiveData<List<ImageTrackerData>> liveData = new MutableLiveData<List<ImageTrackerData>>() {
            private Disposable subscribe;

            @Override
            protected void onActive() {
                // Each activation starts a fresh Flowable query, so an observer coming back sees
                // the current rows rather than a stale copy.
                subscribe = mImageTrackerDao
                        .getAllTrackerImageFlowable(profileId, tracker)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(imageTrackerDataList -> {
                            if (imageTrackerDataList != null) {
                                // setValue is allowed here because results are observed on the
                                // Android main thread.
                                setValue(imageTrackerDataList);
                            }
                        }, throwable -> Log.d(TAG, "Error:" + throwable.getMessage()));
                // Because this sits in the shared container, clearRepoInstance also stops it while
                // observers are active. Updates then resume only after the LiveData goes inactive
                // and becomes active again.
                mCompositeDisposable.add(subscribe);
            }

            @Override
            protected void onInactive() {
                if (subscribe != null) {
                    // Removing from the CompositeDisposable also disposes the subscription, which
                    // ends the DAO Flowable.
                    mCompositeDisposable.remove(subscribe);
                    subscribe = null;
                }
            }
        };

        return liveData;
    }


    /**
     * Requests one page and, from its io callback, calls itself for the next page. The
     * synchronized lock covers only starting each request, not the later callbacks. lastSyncedTime
     * is in the same units as the records' updatedAt, and 0 marks a first sync in syncServerAndDB.
     */
    public synchronized void syncSpecificTrackerImages(String accessToken, String trackerType, int pageCount, long lastSyncedTime ) {
        Log.d("testPic", "sync images for " + trackerType + " pagenum" + pageCount);
         // Stored before the request so that the callback can compute the next page as the stored
         // value plus one.
         pageMapper.put(trackerType, pageCount);
        Disposable subscribe = mImageTrackerServerRepository
                .getSpecificTrackerImage(accessToken, trackerType, pageCount)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(imageServerResponse -> {
                    if (imageServerResponse != null) {
                        Map<String, ImageTag> tag = imageServerResponse.getTag();
                        // If the reply has no entry for trackerType, nothing is merged, the
                        // buffered records stay, and no sync time is saved.
                        if (tag != null && tag.containsKey(trackerType)) {
                            ImageTag tagData = tag.get(trackerType);
                            ImageRecord[] imageRecords = tagData.getImageRecords();
                            // An empty page means all records are already buffered, so the merge
                            // starts with what earlier pages collected.
                            if ( imageRecords == null || imageRecords.length == 0) {
                                Log.d("testPic", "sync id finished for  " + trackerType);
                                syncServerAndDB(trackerType, lastSyncedTime);
                                return;
                            }
                            // The seeded list is appended in place. Putting it back stores the
                            // same object.
                            List<ImageRecord> imageRecordList = imageRecordMap.get(trackerType);
                            imageRecordList.addAll(Arrays.asList(imageRecords));
                            imageRecordMap.put(trackerType, imageRecordList);
                            // Paging continues only when the page is exactly 100 records long and
                            // its first record is newer than lastSyncedTime. For example, pages of
                            // 100, 100 and 40 newer records request three pages, and then all 240
                            // are merged.
                            if (imageRecords[0].getUpdatedAt() > lastSyncedTime && imageRecords.length == 100) {
                                    syncSpecificTrackerImages(accessToken, trackerType, pageMapper.get(trackerType) + 1, lastSyncedTime);

                            } else {
                                Log.d("testPic", "sync id finished for  " + trackerType);
                                syncServerAndDB(trackerType, lastSyncedTime);
                            }
                        }
                    } else {//if response is null we consider that there is no data on server
                        Log.d("testPic", "no data in DB" + trackerType);
                        imageRecordMap.put(trackerType, new LinkedList<>());
                        // The time is saved under "image_last_sync_time" plus the tracker type, in
                        // device milliseconds.
                        SDKSharedPreferenceHelper.getInstance().putLong("image_last_sync_time" + trackerType, System.currentTimeMillis());
                    }
                }, throwable -> Log.d(TAG, "Error:" + throwable.getMessage()));
        mCompositeDisposable.add(subscribe);
    }

    /**
     * A first sync (lastSyncedTime 0) writes every buffered record directly. Any other sync
     * compares the newer records with the existing rows of the table.
     */
    private synchronized void syncServerAndDB(String trackerType, long lastSyncedTime) {
        List<ImageRecord> imageRecordModelList = imageRecordMap.get(trackerType);
        // With lastSyncedTime 0 and no buffered records, control falls to the comparison path with
        // an empty sub-list. That path still resets the buffer and saves the time.
        if (lastSyncedTime == 0 && imageRecordModelList.size() > 0) {
            Log.d("testPic", "firstTime add all");
            // update=false here, so addAllDataToDb writes through updateAll. The first 20 rows
            // also get their images downloaded.
            addAllDataToDb(imageRecordModelList, trackerType, false, true);
            imageRecordMap.put(trackerType, new LinkedList<>());
            SDKSharedPreferenceHelper.getInstance().putLong("image_last_sync_time" + trackerType, System.currentTimeMillis());
        } else {
            // Only records strictly newer than lastSyncedTime are kept. For example, with
            // lastSyncedTime 500, records with updatedAt 400 and 600 keep only the 600 one.
            List<ImageRecord> subImageRecordModelList = new ArrayList<>();
            for (ImageRecord imageRecordModel : imageRecordModelList
            ) {
                if (imageRecordModel.getUpdatedAt() > lastSyncedTime) {
                    subImageRecordModelList.add(imageRecordModel);
                }
            }
            Log.d("testPic", "SublistSize" + subImageRecordModelList.size());
            // Reads every row of this tracker type across all profiles, since the query takes only
            // the tracker type.
            Disposable subscribe = mImageTrackerDao
                    .getTrackerAllImage(trackerType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(imageTrackerDataList -> {
                        if (imageTrackerDataList != null && imageTrackerDataList.size() != 0) {
                            Log.d("testPic", "DBListSize " + imageTrackerDataList.size());
                            // Built in the same order as imageTrackerDataList, so an index found
                            // here also locates the matching row via get(index).
                            List<Integer> idList = new ArrayList<>();
                            for (ImageTrackerData imageTrackerData : imageTrackerDataList) {
                                // Epoch ids are stored as strings; a non-numeric value throws
                                // here and ends the pass.
                                idList.add(Integer.valueOf(imageTrackerData.getImage_epoch_id()));
                            }
                            // Counts every record in the sub-list, matched or not, so only records
                            // among its first 20 positions get images downloaded. A new record in
                            // position 25 is inserted without a download.
                            int count = 0;
                            for (ImageRecord imageRecord : subImageRecordModelList) {
                                count++;
                                String recordValue = imageRecord.getValue();
                                String[] split = recordValue.split(":");
                                if (split != null && split.length > 1) {
                                    // Collections.binarySearch gives a reliable index only on a
                                    // list sorted ascending, and here it holds the DAO's result
                                    // order. Only epoch ids are compared, so rows of different
                                    // profiles with the same epoch id match each other.
                                    int index = Collections.binarySearch(idList, Integer.parseInt(split[1]));
                                    Log.d("testPic", "search in DB index " + index + " for " + trackerType);
                                    // A negative result means the epoch id is not in the table, so
                                    // the record is inserted as a new row.
                                    if (index < 0) {//add new data
                                        Log.d("testPic", "new entry in DB index " + index);
                                        ImageData[] imageDataList = imageRecord.getImageDataList();
                                        if (imageDataList != null && imageDataList.length > 0) {
                                            ImageData imageData = imageDataList[0];
                                            ImageTrackerData imageTrackerData = new ImageTrackerData(imageData.getId(),
                                                    trackerType, split[1], UUID.fromString(split[0]),
                                                    imageData.getUpdatedAt(), imageData.getFileLink(),
                                                    imageData.getThumbnailLink(),String.valueOf(System.currentTimeMillis()));
                                            if (count <= 20)
                                                saveDataToLocal(imageTrackerData);
                                            mImageTrackerDao.insert(imageTrackerData);
                                        }
                                    } else {

                                        ImageData[] imageDataList = imageRecord.getImageDataList();
                                        if (imageDataList != null && imageDataList.length > 0) {
                                            ImageData imageData = imageDataList[0];
                                            // A deleteAt value greater than zero deletes the row
                                            // by image id. Long.parseLong throws on a non-numeric
                                            // value and ends the pass.
                                            if (imageData.getDeleteAt() != null && Long.parseLong(imageData.getDeleteAt()) > 0) {
                                                mImageTrackerDao.deleteSelected(imageData.getId());
                                                Log.d("testPic", "entry deleted in DB index " + index);
                                            } else if (Long.parseLong(imageData.getUpdatedAt()) > Long.parseLong(imageTrackerDataList.get(index).getImage_updated_at())) {
                                                // The row is rewritten only when the server's
                                                // updatedAt is strictly larger than the stored one.
                                                // Equal or older rows are left unchanged.
                                                ImageTrackerData imageTrackerData = new ImageTrackerData(imageData.getId(),
                                                        trackerType, split[1], UUID.fromString(split[0]),
                                                        imageData.getUpdatedAt(), imageData.getFileLink(),
                                                        imageData.getThumbnailLink(),String.valueOf(System.currentTimeMillis()));
                                                mImageTrackerDao.update(imageTrackerData);
                                                if (count <= 20)
                                                    saveDataToLocal(imageTrackerData);
                                                Log.d("testPic", "entry updated in DB index " + index);
                                            }
                                        }
                                    }
                                }
                            }
                            // The accumulator is reset and the sync time stamped here and in the
                            // empty-table branch below.
                            imageRecordMap.put(trackerType, new LinkedList<>());
                            SDKSharedPreferenceHelper.getInstance().putLong("image_last_sync_time" + trackerType, System.currentTimeMillis());
                        } else {//db empty simple add all the values

                            // An empty table gets every filtered record through addAllDataToDb
                            // with update=false, that is via updateAll, and downloads start for
                            // the first 20.
                            addAllDataToDb(subImageRecordModelList, trackerType, false, true);
                            imageRecordMap.put(trackerType, new LinkedList<>());
                            SDKSharedPreferenceHelper.getInstance().putLong("image_last_sync_time" + trackerType, System.currentTimeMillis());
                        }
                    }, throwable -> {
                        Log.d(TAG, "Error:" + throwable.getMessage());
                        // On a failed DB read the buffer is emptied but no sync time is saved, so
                        // the next sync starts from the same lastSyncedTime.
                        imageRecordMap.put(trackerType, new LinkedList<>());
                    });
            mCompositeDisposable.add(subscribe);

        }
    }

    /**
     * Converts the records to rows, deletes any cached image file with the same name, queues
     * downloads for the first 20 rows, then writes them all with insertAll. Records without a
     * colon or without image data are skipped. A non-numeric epoch id makes Integer.valueOf throw.
     */
    private synchronized List<ImageTrackerData> addSyncDataToDb(List<ImageRecord> imageRecordModelList, String trackerType) {
        List<ImageTrackerData> imageTrackerDataList = new ArrayList<>();
        Log.d("testPic", "addSyncDataToDb " + trackerType);
        for (ImageRecord imageRecordModel : imageRecordModelList
        ) {
            String recordValue = imageRecordModel.getValue();
            String[] split = recordValue.split(":");
            if (split != null && split.length > 1) {
                ImageData[] imageDataList = imageRecordModel.getImageDataList();
                if (imageDataList != null && imageDataList.length > 0) {
                    ImageData imageData = imageDataList[0];
                    ImageTrackerData imageTrackerData = new ImageTrackerData(imageData.getId(),
                            trackerType, split[1], UUID.fromString(split[0]),
                            imageData.getUpdatedAt(), imageData.getFileLink(),
                            imageData.getThumbnailLink(),String.valueOf(System.currentTimeMillis()));
                    imageTrackerDataList.add(imageTrackerData);
                    // The cache file name is built from the profile id, the numeric epoch id and
                    // the tracker type parsed from trackerType.
                    String imageName = TrackerUtil.getFileName(imageTrackerData.getProfile_id().toString(), Integer.valueOf(imageTrackerData.getImage_epoch_id()),
                            TrackerUtil.getTrackerTypeFromString(trackerType));
                    // The feeding cache name list is passed here for every tracker type.
                    TrackerUtil.deleteFromLocal(imageName, ImageCacheNameList.getInstance().getmFeedingImageCacheNameList());
                }
            }
        }
        Log.d("testPic", "addAllDataToDb list size " + imageTrackerDataList.size());
        // Downloads are limited to min(20, size). For example, 7 rows give 7 downloads and 35 rows
        // give 20.
        int cacheSyncCount = 20;
        if (imageTrackerDataList.size() < 20)
            cacheSyncCount = imageTrackerDataList.size();
        Log.d("testPic", "saveToLocalCache " + cacheSyncCount);
        for (int i = 0; i < cacheSyncCount; i++) {
            Log.d("testPic", "saveDataToLocal for loop " + i);
            saveDataToLocal(imageTrackerDataList.get(i));
        }
        // The downloads are only queued on the main thread at this point, so they can finish after
        // this insert returns.
        mImageTrackerDao.insertAll(imageTrackerDataList);
        return imageTrackerDataList;
    }

    /**
     * update=true writes through insertAll and update=false through updateAll. The rows built are
     * returned whether or not the write changes anything.
     */
    private synchronized List<ImageTrackerData> addAllDataToDb(List<ImageRecord> imageRecordModelList, String trackerType, boolean update, boolean isSaveToCacheNeeded) {
        List<ImageTrackerData> imageTrackerDataList = new ArrayList<>();
        Log.d("testPic", "addAllDataToDb " + trackerType);
        for (ImageRecord imageRecordModel : imageRecordModelList
        ) {
            String recordValue = imageRecordModel.getValue();
            String[] split = recordValue.split(":");
            if (split != null && split.length > 1) {
                ImageData[] imageDataList = imageRecordModel.getImageDataList();
                if (imageDataList != null && imageDataList.length > 0) {
                    ImageData imageData = imageDataList[0];
                    ImageTrackerData imageTrackerData = new ImageTrackerData(imageData.getId(),
                            trackerType, split[1], UUID.fromString(split[0]),
                            imageData.getUpdatedAt(),
                            imageData.getFileLink(),
                            imageData.getThumbnailLink(),
                            String.valueOf(System.currentTimeMillis())
                    );
                    imageTrackerDataList.add(imageTrackerData);
                }
            }
        }
        Log.d("testPic", "addAllDataToDb list size " + imageTrackerDataList.size());
        // When set, downloads are queued for the first min(20, size) rows, in the same order the
        // records arrived.
        if (isSaveToCacheNeeded) {
            int cacheSyncCount = 20;
            if (imageTrackerDataList.size() < 20)
                cacheSyncCount = imageTrackerDataList.size();
            Log.d("testPic", "saveToLocalCache " + cacheSyncCount);
            for (int i = 0; i < cacheSyncCount; i++) {
                Log.d("testPic", "saveDataToLocal for loop " + i);
                saveDataToLocal(imageTrackerDataList.get(i));
            }
        }
        if (update)
            mImageTrackerDao.insertAll(imageTrackerDataList);
        else
            mImageTrackerDao.updateAll(imageTrackerDataList);

        return imageTrackerDataList;
    }

    /**
     * Posts the download to the main thread through executor. A 280 by 280 ARGB_8888 bitmap,
     * center-cropped, is fetched from the row's file link. On success it is written by
     * TrackerUtil.saveToLocal; a failure is only logged and not retried.
     */
    private void saveDataToLocal(ImageTrackerData imageTrackerData) {
        Log.d("testPic", "saveDataToLocal before ProfileManagerService  " );
        executor.execute(() -> ProfileManagerService.getInstance(BaseContext.getBaseContext()).downloadProfileImage(imageTrackerData.getFile_link(),
                280, 280, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        Log.d("testPic", "saveDataToLocal response  " );
                        TrackerUtil.saveToLocal(imageTrackerData, response);
                    }
                }, error -> {
                    Log.d("testPic", "downloadAccountProfileImage" + " Failed");
                }));
    }


    /**
     * Fetches the given image ids, writes the rows through addAllDataToDb with update=true
     * (insertAll) and no downloads, then posts them. The returned LiveData gets no value if the
     * reply is null, lacks trackerType, has no records, or fails.
     */
    public LiveData<List<ImageTrackerData>> updateImageLinkFromServer(String accessToken, String trackerType, UUID[] imageIdArray) {
        MutableLiveData<List<ImageTrackerData>> listMutableLiveData = new MutableLiveData<>();
        Disposable subscribe = mImageTrackerServerRepository
                .getImageByImageId(accessToken, trackerType, imageIdArray)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(imageServerResponse -> {
                    if (imageServerResponse != null) {
                        Map<String, ImageTag> tag = imageServerResponse.getTag();
                        if (tag != null && tag.containsKey(trackerType)) {
                            ImageTag imageTag = tag.get(trackerType);
                            ImageRecord[] imageRecords = imageTag.getImageRecords();

                            if (imageRecords != null && imageRecords.length != 0) {
                                List<ImageRecord> imageRecordList = new ArrayList<>(Arrays.asList(imageRecords));
                                List<ImageTrackerData> imageTrackerDataList = addAllDataToDb(imageRecordList, trackerType, true,false);
                                // postValue is used because this callback runs on an io thread.
                                listMutableLiveData.postValue(imageTrackerDataList);
                            }
                        }
                    }
                }, throwable -> Log.d(TAG, "Error:" + throwable.getMessage()));
        mCompositeDisposable.add(subscribe);
        return listMutableLiveData;
    }


    /**
     * Like updateImageLinkFromServer, but rows go through addSyncDataToDb, which also clears old
     * cached files and queues downloads for up to 20 rows. imageEpochIds is passed to the server
     * unchanged as one string.
     */
    public LiveData<List<ImageTrackerData>> getImageByProfileEpochId(String accessToken, String profileId, String trackerType, String imageEpochIds) {
        Log.d(TAG, "image for in the  method call" + imageEpochIds);
        MutableLiveData<List<ImageTrackerData>> listMutableLiveData = new MutableLiveData<>();
        Disposable subscribe = mImageTrackerServerRepository
                .getImageByProfileEpochId(accessToken, profileId, trackerType, imageEpochIds)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(imageServerResponse -> {
                    if (imageServerResponse != null) {
                        Map<String, ImageTag> tag = imageServerResponse.getTag();
                        if (tag != null && tag.containsKey(trackerType)) {
                            ImageTag imageTag = tag.get(trackerType);
                            ImageRecord[] imageRecords = imageTag.getImageRecords();

                            if (imageRecords != null && imageRecords.length != 0) {
                                List<ImageRecord> imageRecordList = new ArrayList<>(Arrays.asList(imageRecords));
                                List<ImageTrackerData> imageTrackerDataList = addSyncDataToDb(imageRecordList, trackerType);
                                listMutableLiveData.postValue(imageTrackerDataList);
                            }
                        }
                    }
                }, throwable -> Log.d(TAG, "Error:" + throwable.getMessage()));
        mCompositeDisposable.add(subscribe);
        return listMutableLiveData;
    }


    /**
     * Returns the DAO's Single without setting schedulers, so the caller chooses where it runs.
     */
    public Single<List<ImageTrackerData>> getTrackerAllImageForProfile(String profileId, String trackerType) {
        return mImageTrackerDao
                .getTrackerAllImageForProfile(profileId, trackerType);
    }

    /**
     * Same name as the method above, but reads rows of this tracker type for every profile.
     */
    public Single<List<ImageTrackerData>> getTrackerAllImageForProfile(String trackerType) {
        return mImageTrackerDao
                .getTrackerAllImage(trackerType);
    }

    /**
     * The static instance is kept, so getInstance keeps returning this object afterwards. Pending
     * requests are cancelled, requests started after this run as usual, and each of the four
     * seeded tracker keys is kept with an empty list.
     */
    public void clearRepoInstance() {
        // Clears the server repository's state as well as this one's.
        mImageTrackerServerRepository.clearRepoInstance();
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        // replaceAll swaps each value for a new empty list and keeps every key, so the next sync
        // can still append.
        imageRecordMap.replaceAll((trackerType, imageRecords) -> new LinkedList<>());
        // With no stored pages, the next sync starts from whatever pageCount its caller passes.
        pageMapper.clear();
    }

    public void deleteAll() {
        // The delete runs in the background on AsyncTask's shared executor. Nothing reports when
        // it finishes, so a read right after this call may still see old rows.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                mImageTrackerDao.deleteAll();
            }
        });
    }
}
