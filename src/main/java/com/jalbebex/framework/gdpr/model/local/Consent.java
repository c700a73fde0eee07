package com.jalbebex.framework.gdpr.model.local;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored consent: a feature name, whether the user agreed, and whether the server has still
 * to be told (dirty).
 */
@Entity(tableName = "consent")
public class Consent {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String feature;
    private boolean consent;
    private boolean dirty;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public boolean isConsent() {
        return consent;
    }

    public void setConsent(boolean consent) {
        this.consent = consent;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
