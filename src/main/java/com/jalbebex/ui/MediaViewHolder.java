/*
 * Holds the views of one media list row, found by id once in the constructor so the row can be
 * rebound without repeated lookups; the fields are package-private and can be read directly.
 */
package com.jalbebex.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MediaViewHolder extends RecyclerView.ViewHolder {

    CircleImageView mediaImage;
    TextView mediaNameText;
    TextView mediaDetailText;
    ImageView moreOptions;
    ImageView downloadImage;
    ImageView playImage;
    View separator;
    View mRootView;

    public MediaViewHolder(View rootView) {
        super(rootView);
        mRootView = rootView;
        initLayout();
    }

    /**
     * Each lookup searches the row passed to the constructor; an id absent from that layout leaves
     * its field null, and separator keeps the plain View type.
     */
    private void initLayout() {
        mediaImage = (CircleImageView) mRootView.findViewById(R.id.media_icon);
        mediaNameText = (TextView) mRootView.findViewById(R.id.media_name);
        mediaDetailText = (TextView) mRootView.findViewById(R.id.media_detail);
        downloadImage = (ImageView) mRootView.findViewById(R.id.download_img);
        playImage = (ImageView) mRootView.findViewById(R.id.play_img);
        moreOptions = (ImageView) mRootView.findViewById(R.id.options_img);
        separator = mRootView.findViewById(R.id.separator);
    }
}
