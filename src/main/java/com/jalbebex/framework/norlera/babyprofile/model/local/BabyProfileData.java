/*
 * Holds one baby profile's values in mutable fields, with a getter and a setter for each, and does
 * no validation or parsing: the date of birth, gender, country code and update time stay plain
 * strings. Either constructor fills the fields, and the setters replace any of them later.
 */
package com.jalbebex.framework.norlera.babyprofile.model.local;

import java.util.UUID;

public class BabyProfileData {

    private UUID mBabyProfileId;

    private UUID mUserId;

    /**
     * Stored exactly as passed in; no date format is checked or converted here.
     */
    private String mDateOfBirth;

    private String mGender;

    private String mName;

    private String mCountryCode;

    /**
     * This field is public, so callers can read or write it directly as well as through
     * getProfileImagePath and setProfileImagePath; both routes see the same value.
     */
    public String mProfileImagePath;

    public String mUpdatedAtTime;

    public UUID getUserId() {
        return mUserId;
    }

    public void setUserId(final UUID userId) {
        this.mUserId = userId;
    }

    /**
     * Leaves the profile id, user id, image path and update time null until a setter assigns them.
     */
    public BabyProfileData(String dateOfBirth, String gender, String name, String countryCode) {
        this.mDateOfBirth = dateOfBirth;
        this.mGender = gender;
        this.mName = name;
        this.mCountryCode = countryCode;
    }

    /**
     * Sets all eight fields at once; the image path parameter shares the field's name, so the this
     * qualifier is what makes the assignment reach the field.
     */
    public BabyProfileData(UUID babyProfileId, UUID userId, String dateOfBirth, String gender, String name,
                           String countryCode, String mProfileImagePath, String updatedAtTime) {
        this.mBabyProfileId = babyProfileId;
        this.mUserId = userId;
        this.mDateOfBirth = dateOfBirth;
        this.mGender = gender;
        this.mName = name;
        this.mCountryCode = countryCode;
        this.mProfileImagePath = mProfileImagePath;
        this.mUpdatedAtTime = updatedAtTime;
    }

    public UUID getBabyProfileId() {
        return mBabyProfileId;
    }

    public void setBabyProfileId(final UUID babyProfileId) {
        this.mBabyProfileId = babyProfileId;
    }

    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.mDateOfBirth = dateOfBirth;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public String getProfileImagePath() {
        return mProfileImagePath;
    }

    public void setProfileImagePath(final String profileImagePath) {
        this.mProfileImagePath = profileImagePath;
    }

    public String getUpdatedAtTime() {
        return mUpdatedAtTime;
    }

    public void setUpdatedAtTime(String updatedAtTime) {
        this.mUpdatedAtTime = updatedAtTime;
    }
}
