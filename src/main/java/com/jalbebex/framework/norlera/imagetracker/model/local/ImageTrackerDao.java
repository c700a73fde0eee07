/*
 * Declares the reads and writes for stored image tracker records, with lookups returned as RxJava
 * Single or Flowable streams. getAllTrackerImageFlowable is the one concrete method and filters
 * the stream from getAllTrackerImageDistinct.
 */
package com.jalbebex.framework.norlera.imagetracker.model.local;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;
import java.util.UUID;

public abstract class ImageTrackerDao {

    /**
     * A package-private abstract method can only be implemented by a subclass in this package.
     */
    abstract void insert(ImageTrackerData imageTrackerData);

    abstract void insertAll(List<ImageTrackerData> imageTrackerDataList);

    abstract void update(ImageTrackerData imageTrackerData);

    abstract Single<String> getImageLink(String imageEpochId);

    abstract Single<String> getThumbnailImage(String profileId, String trackerType, String imageEpochId);

    abstract Single<List<String>> getTrackerAllEpoch(String profileId);

    protected abstract Single<List<ImageTrackerData>> getAllTrackerImageNonObservable(String profileId, String trackerType);

    protected abstract Flowable<List<ImageTrackerData>> getAllTrackerImageDistinct(String profileId, String trackerType);

    abstract Single<List<ImageTrackerData>> getTrackerAllImage(String profileId);

    abstract  Single<List<ImageTrackerData>> getTrackerAllImageForProfile(String profileId, String trackerType);

    abstract int deleteAll();

    abstract int deleteSelected(UUID imageId);

    abstract void updateAll(List<ImageTrackerData> data);

    /**
     * distinctUntilChanged drops an emitted list that equals the previous one by List.equals, so
     * subscribers get only changed results.
     */
    public Flowable<List<ImageTrackerData>> getAllTrackerImageFlowable(String profileId, String trackerType) {
        return getAllTrackerImageDistinct(profileId, trackerType).distinctUntilChanged();
    }
}
