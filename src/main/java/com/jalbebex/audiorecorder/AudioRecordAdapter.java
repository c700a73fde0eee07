/*
 * Binds a list of AudioRecord items to rows showing a name, a date and play, upload and options
 * icons, and turns each tap into a call on an IMediaCommandListener with the row position. The
 * adapter only flips the play icon itself; updating the record's playing flag is left to the
 * listener. New data from setData shows only once the caller notifies the adapter. The click
 * handlers call the listener with no null check, so setMediaCommandListener must be called before
 * any icon is tapped.
 */
package com.jalbebex.audiorecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;
import com.jalbebex.registration.interfaces.IMediaCommandListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AudioRecordAdapter extends RecyclerView.Adapter<AudioRecordViewHolder> {

    Context mContext;
    ArrayList<AudioRecord> mAudioRecordData;

    IMediaCommandListener mMediaListener;

    public AudioRecordAdapter(Context context) {
        this.mContext = context;
        mAudioRecordData = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here; no notify
     * call is made.
     */
    public void setData(ArrayList<AudioRecord> data) {
        this.mAudioRecordData = data;
    }

    public void setMediaCommandListener(IMediaCommandListener listener) {
        mMediaListener = listener;
    }

    @Override
    public AudioRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audio_record_item, parent, false);
        return new AudioRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AudioRecordViewHolder holder, final int position) {
        final AudioRecord audioRecord = mAudioRecordData.get(position);

        holder.audioNameText.setText(audioRecord.getName());
        String date = audioRecord.getDate();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            // Dates without a slash are stored as epoch milliseconds
            if(!date.contains("/")) {
                // A value that is neither slashed nor numeric makes parseLong throw, and a null
                // date fails at contains. Both are caught, and the raw string is displayed.
                Date mediaDate = new Date(Long.parseLong(date));
                date = new SimpleDateFormat(mContext.getResources().getString(R.string.tracker_date_enter_format),Locale.getDefault()).format(mediaDate);
            }
        }catch (Exception e) {e.printStackTrace();}

        holder.audioDateText.setText(date);

        // The icon shows pause while the record is playing and play otherwise.
        if (audioRecord.isPlaying()) {
            holder.playImage.setImageResource(R.drawable.record_pause);
        } else {
            holder.playImage.setImageResource(R.drawable.record_play);
        }

        holder.playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag at click time, swaps the icon at once, then asks the listener for
                // the opposite state. For example, a stopped record switches to the pause icon and
                // the listener receives true.
                boolean wasPlaying = audioRecord.isPlaying();
                if (wasPlaying) {
                    holder.playImage.setImageResource(R.drawable.record_play);
                } else {
                    holder.playImage.setImageResource(R.drawable.record_pause);
                }

                // The position is the value captured at bind time, so it can be stale if items are
                // inserted or removed without a rebind.
                mMediaListener.playPauseMedia(position, !wasPlaying);
            }
        });

        holder.optionsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(mContext, view);
                final Menu menu = popupMenu.getMenu();
                // Item id 1 is the only entry, and it is the id matched below to delete.
                menu.add(0, 1, 0, mContext.getString(R.string.Delete));
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int i = item.getItemId();
                        if (i == 1) {
                            mMediaListener.deleteMedia(position);
                        }
                        // Returning true marks the click as handled for any item.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        holder.uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMediaListener.uploadMedia(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // This throws if setData was given null.
        return mAudioRecordData.size();
    }

}
