package com.jalbebex.framework.gdpr.model.remote;

/**
 * A consent as the server sends and takes it: a feature name and the user's choice.
 */
public class Features {
    private String feature;
    private boolean consent;

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public boolean getConsent() {
        return consent;
    }

    public void setConsent(boolean consent) {
        this.consent = consent;
    }
}
