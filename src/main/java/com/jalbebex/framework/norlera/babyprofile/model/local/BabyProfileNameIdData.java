/*
 * Carries four values of a baby profile (id, name, date of birth and gender), set together by the
 * constructor, with a getter and a setter for each. Nothing is validated, so any argument, null
 * included, is stored as given.
 */
package com.jalbebex.framework.norlera.babyprofile.model.local;

import java.util.UUID;

public class BabyProfileNameIdData {

    private UUID mBabyProfileId;

    private String mName;

    private String mDateOfBirth;

    private String mGender;

    public BabyProfileNameIdData(final UUID babyProfileId, final String name, final String dateOfBirth, final String gender) {
        this.mBabyProfileId = babyProfileId;
        this.mName = name;
        this.mDateOfBirth = dateOfBirth;
        this.mGender = gender;
    }

    public UUID getBabyProfileId() {
        return mBabyProfileId;
    }

    /**
     * Apart from setGender, the setters keep an m in their names, so callers must use those exact
     * names; each one simply replaces the stored value.
     */
    public void setmBabyProfileId(final UUID mBabyProfileId) {
        this.mBabyProfileId = mBabyProfileId;
    }

    public String getName() {
        return mName;
    }

    public void setmName(final String mName) {
        this.mName = mName;
    }

    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    public void setmDateOfBirth(final String mDateOfBirth) {
        this.mDateOfBirth = mDateOfBirth;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(final String mGender) {
        this.mGender = mGender;
    }
}
