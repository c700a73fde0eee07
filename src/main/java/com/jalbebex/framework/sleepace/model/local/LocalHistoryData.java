/*
 * Room entity for one row of sleepace_history: a date string as primary key, two integer averages
 * and a scr_data string. The DAO uses its plain getters and setters to bind rows on insert and to
 * fill new objects when reading.
 */
package com.jalbebex.framework.sleepace.model.local;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "sleepace_history")
public class LocalHistoryData {
    /**
     * As primary key, date allows one row per date string; with the DAO's REPLACE inserts, saving
     * an existing date overwrites the earlier row.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "date")
    private String date;

    @ColumnInfo(name = "avg_breath_rate")
    private int avgBreathRate;

    @ColumnInfo(name = "avg_heart_rate")
    private int avgHeartRate;

    @ColumnInfo(name = "scr_data")
    private String scrData;


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getAvgBreathRate() {
        return avgBreathRate;
    }

    public void setAvgBreathRate(int avgBreathRate) {
        this.avgBreathRate = avgBreathRate;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public String getScrData() {
        return scrData;
    }

    public void setScrData(String scrData) {
        this.scrData = scrData;
    }

}
