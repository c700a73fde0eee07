/*
 * Wraps the consent DAO of a GDPRDatabase. The two reads are deferred into RxJava Maybe or
 * Flowable, so each query runs only on subscription, on whatever scheduler the caller picks.
 * Inserts, updates and deletes run at once on the calling thread.
 */
package com.jalbebex.framework.gdpr.model.local;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

/**
 * The consents stored on the phone, in the GDPR database.
 */
public class LocalDatabaseManager {
    private final GDPRDatabase gdprDatabase;

    public LocalDatabaseManager(GDPRDatabase gdprDatabase) {
        this.gdprDatabase = gdprDatabase;
    }

    public Maybe<List<Consent>> getConsents() {
        // fromCallable defers getAll until subscription, and a null result makes the Maybe
        // complete empty instead of emitting.
        return Maybe.fromCallable(() -> gdprDatabase.consentDao().getAll());
    }

    /** Completes empty when no consent of that name is stored. */
    public Flowable<Consent> getConsent(String consentName) {
        return Maybe.fromCallable(() -> gdprDatabase.consentDao().getByFeature(consentName)).toFlowable();
    }

    public void insertConsentData(List<Consent> consents) {
        gdprDatabase.consentDao().insertAll(consents);
    }

    public void updateConsent(List<Consent> consents) {
        gdprDatabase.consentDao().update(consents);
    }

    public int deleteConsentData() {
        return gdprDatabase.consentDao().deleteAll();
    }

    public int deleteConsent(String feature) {
        return gdprDatabase.consentDao().delete(feature);
    }
}
