package com.jalbebex.framework.norlera.babyprofile.model.local;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;
import java.util.UUID;

/** Room DAO of baby_profile_table, one row a baby profile. */
public abstract class BabyProfileDao {

    /** Inserts the profile, or replaces the row of the same id. */
    abstract void insert(BabyProfileData babyProfileData);

    abstract void update(BabyProfileData babyProfileData);

    abstract void delete(BabyProfileData babyProfileData);

    abstract void deleteAll();

    /** Deletes every profile whose id is not among the given ones (those the cloud still has). */
    abstract void deleteSelected(List<UUID> keptProfileIds);

    abstract Single<List<BabyProfileData>> getAllProfile();

    abstract Single<BabyProfileData> getBabyProfileById(UUID babyProfileId);

    abstract Single<List<UUID>> getAllProfileId();

    abstract Single<List<BabyProfileNameIdData>> getAllProfileIdName();

    protected abstract Flowable<List<BabyProfileData>> getAllBabyProfile();

    protected abstract Flowable<BabyProfileData> getBabyProfile(UUID babyProfileId);

    /** All profiles, again each time the table changes to other rows. */
    public Flowable<List<BabyProfileData>> getAllBabyProfileDistinct() {
        return getAllBabyProfile().distinctUntilChanged();
    }

    public Flowable<BabyProfileData> getBabyProfileDistinct(UUID babyProfileId) {
        return getBabyProfile(babyProfileId).distinctUntilChanged();
    }
}
