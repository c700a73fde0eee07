/*
 * Gson model for one baby profile as the server sends and receives it. Each field is bound to a
 * JSON key by its annotation, so the Java names can change freely but the key strings must match
 * the server. The eight-argument constructor fills every field except the settings, while the
 * four-argument one sets only name, birth date, gender and country code. Settings arrive as a
 * nested object read through ProfileSettings.
 */
package com.jalbebex.framework.norlera.babyprofile.model.remote.BabyProfile;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * BabyProfileServerData class will the refer to the Baby data model that has been sent/received to/from server.
 */
public class BabyProfileServerData {

    /**
     * Gson's built-in UUID support reads and writes this as the standard hyphenated string form.
     */
    @SerializedName("id")
    private UUID mBabyProfileId;

    @SerializedName("user_id")
    private UUID mUserId;

    @SerializedName("name")
    private String mName;

    /**
     * Kept as raw text with no date parsing here, so its format is whatever the server or caller
     * supplies.
     */
    @SerializedName("dob")
    private String mDateOfBirth;

    @SerializedName("gender")
    private String mGender;

    /**
     * Unlike the snake_case keys around it, this key is camelCase, and it must stay spelled
     * exactly as the server expects.
     */
    @SerializedName("countryCode")
    private String mCountryCode;

    @SerializedName("updatedAt")
    private String mUpdatedAt;

    @SerializedName("picture_path")
    private String mPicturePath;

    /**
     * Only Gson or the setter fills this, because neither constructor touches it, so it is null on
     * objects built locally.
     */
    @SerializedName("profile_settings")
    private ProfileSettings mProfileSettings;

    public BabyProfileServerData(UUID mId, UUID userId, String name, String date_of_birth, String gender,
                                 String country_code, String picture_path, String mUpdatedAt){
        this.mBabyProfileId = mId;
        this.mUserId = userId;
        this.mName = name;
        this.mDateOfBirth = date_of_birth;
        this.mGender = gender;
        this.mCountryCode = country_code;
        this.mPicturePath = picture_path;
        this.mUpdatedAt = mUpdatedAt;
    }


    /**
     * Id, user id, picture path, update time and settings all stay null in objects built this way.
     */
    public BabyProfileServerData(String name, String date_of_birth, String gender,
                                 String country_code){
        this.mName = name;
        this.mDateOfBirth = date_of_birth;
        this.mGender = gender;
        this.mCountryCode = country_code;
    }

    public UUID getBabyProfileId() {
        return mBabyProfileId;
    }

    public void setBabyProfileId(UUID mBabyProfileId) {
        this.mBabyProfileId = mBabyProfileId;
    }

    public UUID getUserId() {
        return mUserId;
    }

    public void setUserId(UUID mUserId) {
        this.mUserId = mUserId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    public void setDateOfBirth(String mDateOfBirth) {
        this.mDateOfBirth = mDateOfBirth;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String mGender) {
        this.mGender = mGender;
    }

    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getPicturePath() {
        return mPicturePath;
    }

    public void setPicturePath(String picturePath) {
        this.mPicturePath = picturePath;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String mUpdatedAt) {
        this.mUpdatedAt = mUpdatedAt;
    }

    public ProfileSettings getmProfileSettings() {
        return mProfileSettings;
    }

    public void setmProfileSettings(ProfileSettings mProfileSettings) {
        this.mProfileSettings = mProfileSettings;
    }

    public class ProfileSettings {
        /**
         * This country sits inside the profile_settings object and is separate from the top-level
         * countryCode field.
         */
        @SerializedName("country")
        private String mCountry;

        public String getmCountry() {
            return mCountry;
        }

        public void setmCountry(String mCountry) {
            this.mCountry = mCountry;
        }
    }
}
