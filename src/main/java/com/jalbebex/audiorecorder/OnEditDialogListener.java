/*
 * Callbacks from EditRecordDialog: save with the validated trimmed name, or cancel.
 */
package com.jalbebex.audiorecorder;

public abstract class OnEditDialogListener {
    abstract void onClickSave(String name);

    abstract void onClickCancel();

    private AudioRecord data;
}
