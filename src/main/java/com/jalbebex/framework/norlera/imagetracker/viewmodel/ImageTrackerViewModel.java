/*
 * Exposes image tracker operations to the UI by handing every call to the ImageTrackerRepository
 * obtained for the application. Calls come in three shapes: uploads and deletes that return
 * nothing, LiveData streams the UI observes, and a Single that reads only when subscribed. The
 * view model holds no state of its own besides the repository reference.
 */
package com.jalbebex.framework.norlera.imagetracker.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerData;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerRepository;

import io.reactivex.Single;

import java.util.List;
import java.util.UUID;

public class ImageTrackerViewModel extends AndroidViewModel {
    private ImageTrackerRepository mImageTrackerRepository;
    private String TAG = ImageTrackerViewModel.class.getName();

    public ImageTrackerViewModel(@NonNull Application application) {
        super(application);
        // The repository is obtained with the Application rather than a screen, which matches
        // AndroidViewModel's lifetime.
        mImageTrackerRepository = ImageTrackerRepository.getInstance(application);
    }

    public void uploadImage(String api_key, String profileId, int dateEpoch, String mImageFilePath, String tagType) {
        // Returns void, so the outcome of the upload is not reported through this call.
        mImageTrackerRepository.uploadImage(api_key, profileId, dateEpoch, mImageFilePath, tagType);
    }

    public LiveData<List<ImageTrackerData>> getTrackerAllImageObservable(String profileId, String tagType) {
        return mImageTrackerRepository.getTrackerAllImageObservable(profileId, tagType);
    }

    public void deleteAll() {
        mImageTrackerRepository.deleteAll();
    }

    /**
     * Unlike getTrackerAllImageObservable, this yields one result per subscription rather than a
     * stream that keeps updating.
     */
    public Single<List<ImageTrackerData>> getTrackerAllImage(String profileId, String tagType) {
        return mImageTrackerRepository.getTrackerAllImageForProfile(profileId, tagType);
    }

    public LiveData<List<ImageTrackerData>> updateImageLinkFromServer(String api_key, String tagValue, UUID[] mIdsList) {
        // Takes the image ids whose links should be refreshed from the server for the given tag.
        return mImageTrackerRepository.updateImageLinkFromServer(api_key, tagValue, mIdsList);
    }

    public LiveData<List<ImageTrackerData>> getImageByProfileEpochId(String api_key, String profileId, String tagType, String epochIds) {
        return mImageTrackerRepository.getImageByProfileEpochId(api_key, profileId, tagType, epochIds);
    }
}
