/*
 * Shows a non-cancelable dialog where the user enters or edits a recording name and either cancels
 * or saves. Callers configure it through the chained setters and must supply both name lists
 * before OK can be pressed. show() inflates the layout and wires both buttons to onClick. OK runs
 * isValidName, which checks the trimmed text against an empty check, a character pattern and the
 * two lists. Only a name that passes is handed to the listener's onClickSave.
 */
package com.jalbebex.audiorecorder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvalia.R;
import com.jalbebex.model.MediaContent;

import java.util.ArrayList;

public class EditRecordDialog extends Dialog implements View.OnClickListener {


    private OnEditDialogListener listener;
    private String message;
    private boolean isShowDelete = true;
    private int type;
    private EditText tvMessage;
    private String macAddress;
    private ArrayList<AudioRecord> recordingList;
    private ArrayList<MediaContent> mediaList;

    public EditRecordDialog(Context context) {
        super(context);
        setCancelable(false);
        this.type = type;
    }


    @Override
    public void show() {
        super.show();

        // The content view is set after super.show(), so views can only be looked up from here on;
        // before the first show tvMessage stays null.
        setContentView(R.layout.dialog_edit_record);
        tvMessage = findViewById(R.id.tv_save);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvOK = findViewById(R.id.tv_ok);

        // A null name becomes "" so the field starts blank.
        if (TextUtils.isEmpty(message)) message = "";

        tvMessage.setText(message);

        tvCancel.setOnClickListener(this);
        tvOK.setOnClickListener(this);

        // With the delete option off, the cancel button is relabeled with the cancel string and
        // greyed.
        if (!isShowDelete) {
            tvCancel.setText(getContext().getString(R.string.cancel));
            tvCancel.setTextColor(Color.parseColor("#666666"));
        }
    }

    public EditRecordDialog setName(String message) {
        this.message = message;
        // Only updates a visible field for non-empty names, so setName("") after show leaves the
        // old text in place.
        if (tvMessage != null && !TextUtils.isEmpty(message))
            tvMessage.setText(message);

        return this;
    }

    public EditRecordDialog setShowDeleteButton(final boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        return this;
    }

    public EditRecordDialog setListener(final OnEditDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Titles passed in are discarded and the dialog never shows one.
     */
    @Override
    public void setTitle(final CharSequence ignored) {
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                // Cancel dismisses first and then notifies the listener, with no validation.
                if (listener != null) listener.onClickCancel();
                break;
            case R.id.tv_ok:
                // An invalid name keeps the dialog open and sends no callback.
                if (isValidName()) {
                    dismiss();
                    if (listener != null) listener.onClickSave(tvMessage.getText().toString().trim());
                }

                break;
        }
    }


    /**
     * Checks run in order on the trimmed text and stop at the first failure with its own toast; "
     * take_2 " passes as "take_2", while "my take" fails the pattern, which allows only letters,
     * digits, underscore and hyphen.
     */
    private boolean isValidName() {
        if (TextUtils.isEmpty(tvMessage.getText().toString().trim())) {
            Toast.makeText(getContext(), R.string.input_filename, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!tvMessage.getText().toString().trim().matches("^[0-9a-zA-Z_-]*$")) {
            Toast.makeText(getContext(), R.string.valid_record_name, Toast.LENGTH_SHORT).show();
            return false;
        } else if (isNameDuplicate(tvMessage.getText().toString().trim())) {
            Toast.makeText(getContext(), R.string.duplicate_recording, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Exact, case-sensitive match against media titles first, then recording names.
     */
    private boolean isNameDuplicate(String name) {

        for (MediaContent mediaContent : mediaList) {
            if (mediaContent.getTitle().equals(name)) {
                return true;
            }
        }

        for (AudioRecord audioRecord : recordingList) {
            if (audioRecord.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    public void setMediaList(ArrayList<MediaContent> mediaList) {
        this.mediaList = mediaList;
    }


    public void setRecordingList(ArrayList<AudioRecord> recordingList) {
        this.recordingList = recordingList;
    }
}
