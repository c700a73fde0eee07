/*
 * Contract for scheduling and cancelling each widget's sleep progress refresh.
 */
package com.jalbebex.norlera.widget.sleepwidget;

public interface SleepProgressUpdate {


    void cancelSleepProgressUpdate(int id);
    void scheduleSleepProgressUpdate(int id);

}
