/*
 * RecyclerView adapter that draws each Video as a row and each null entry as a progress row.
 * getItemViewType chooses the row kind from the entry, and onCreateViewHolder inflates the
 * matching layout. Taps on video rows are pushed into a PublishSubject that both tracker fragments
 * subscribe to. The list is held by reference and not copied, so callers see clearData and must
 * call notifyDataSetChanged after setVideos.
 */
package com.garvinix;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;
import com.garvinix.parser.Video;
import com.squareup.picasso.Picasso;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Locale;

public class VideosAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; anything
     * other than NORMAL_ITEM inflates the progress layout.
     */
    private final int NORMAL_ITEM = 1;
    private final int PROG_ITEM = 2;
    private ArrayList<Video> videos;
    private Context mContext;

    /**
     * A PublishSubject delivers only to current subscribers, so taps made before a fragment
     * subscribes are lost.
     */
    private final PublishSubject<Video> onClickSubject = PublishSubject.create();

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        TextView provider;
        TextView views;

        public ViewHolder(final View itemView) {
            super(itemView);
            // The title and image IDs come from another package's R class than the provider and
            // views IDs.
            title = (TextView) itemView.findViewById(com.jalbebex.R.id.title);
            image = (ImageView) itemView.findViewById(com.jalbebex.R.id.image);
            provider = (TextView) itemView.findViewById(R.id.provider);
            views = (TextView) itemView.findViewById(R.id.views);

        }
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(final View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    public VideosAdapter(final ArrayList<Video> videos, Context context) {
        this.videos = videos;
        mContext = context;
    }

    /**
     * Clears the caller's list in place, so whoever passed it in sees it emptied too.
     */
    public void clearData() {
        if (videos != null){
            videos.clear();
        }
    }

    /**
     * Only swaps the reference; the caller must notify for the rows to change.
     */
    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        if (viewType == NORMAL_ITEM) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_row, parent, false);
            return new ViewHolder(itemView);
        } else {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false);
            return new ProgressViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        if (videos.get(position) == null) {
            return PROG_ITEM;
        }
        else {
            return NORMAL_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Video video = videos.get(position);
        Locale.setDefault(Locale.getDefault());
        if (videos.get(position) == null) {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            final ViewHolder videosHolder = (ViewHolder) holder;
            // Titles go through Html.fromHtml, so markup and entities in them are rendered rather
            // than shown as text.
            videosHolder.title.setText(Html.fromHtml(video.getTitle()));
            videosHolder.provider.setText(video.getProvider());
            // The count is followed by the localized word, for example "120 views".
            videosHolder.views.setText(video.getViews() + " " + mContext.getString(R.string.views));
            if (video.getImage() != null) {
                Picasso.with(mContext).load(video.getImage()).fit().centerCrop().into(videosHolder.image);
            } else {
                // Cancelling stops a pending load for the row this recycled holder showed before
                // from filling in the wrong image.
                Picasso.with(mContext).cancelRequest(videosHolder.image);
                videosHolder.image.setImageDrawable(null);
            }
        }

        // The listener is set again on every bind and looks up the bound position at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Video clicked = videos.get(position);
                // The loading row has no video to emit
                if (clicked != null) {
                    onClickSubject.onNext(clicked);
                }

            }
        });

    }

    public PublishSubject<Video> getClickedItem() {
        return onClickSubject;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
