/*
 * Room DAO over the consent table, implemented by ConsentDao_Impl. getByFeature returns null when
 * no row matches, and both deletes return the number of rows removed.
 */
package com.jalbebex.framework.gdpr.model.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ConsentDao {
    @Query("SELECT * FROM consent")
    List<Consent> getAll();

    @Query("SELECT * FROM consent WHERE feature = :feature LIMIT 1")
    Consent getByFeature(String feature);

    /**
     * An insert that breaks a constraint aborts, and the whole list is rolled back.
     */
    @Insert
    void insertAll(List<Consent> consents);

    @Update
    void update(List<Consent> consents);

    @Query("DELETE FROM consent")
    int deleteAll();

    @Query("DELETE FROM consent WHERE feature = :feature")
    int delete(String feature);
}
