/*
 * Caches the name and date text views and the play, upload and options icons from one row layout,
 * so the adapter can bind them without repeated lookups. Each field is found by id once, in the
 * constructor.
 */
package com.jalbebex.audiorecorder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;

public class AudioRecordViewHolder extends RecyclerView.ViewHolder {

    TextView audioNameText;
    TextView audioDateText;
    ImageView playImage, uploadImage, optionsImage;

    public AudioRecordViewHolder(View convertView) {
        super(convertView);

        audioNameText = convertView.findViewById(R.id.audio_name);
        audioDateText = convertView.findViewById(R.id.audio_date);
        playImage = convertView.findViewById(R.id.play_img);
        uploadImage = convertView.findViewById(R.id.upload_img);
        optionsImage = convertView.findViewById(R.id.options_img);
    }



}
