/*
 * Room database holding only the consent table, at schema version 1, with no schema export.
 */
package com.jalbebex.framework.gdpr.model.local;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Consent.class}, version = 1, exportSchema = false)
public abstract class GDPRDatabase extends RoomDatabase {
    public abstract ConsentDao consentDao();
}
