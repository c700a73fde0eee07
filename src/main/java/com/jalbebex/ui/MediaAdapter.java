/*
 * Binds MediaContent items to RecyclerView rows and passes row actions (download, play or pause,
 * delete) to an IMediaCommandListener by position. The content type string fixed at construction
 * picks the row style. Types "12" and "10" show details and an optional download button, other
 * types show a delete menu when allowed, and types "12" and "02" load thumbnails with Picasso. The
 * context and the listener are held weakly, and an action is dropped once its listener has been
 * collected.
 */
package com.jalbebex.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;
import com.jalbebex.model.MediaContent;
import com.jalbebex.registration.interfaces.IMediaCommandListener;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {
    WeakReference<Context> mContext;
    WeakReference<IMediaCommandListener> mMediaListener;
    ArrayList<MediaContent> mMediaData;
    /**
     * Compared with equals against fixed codes on every bind, so it must not be null.
     */
    String mContentType;

    public MediaAdapter(WeakReference<Context> context, String contentType){
        mContext = context;
        mMediaData = new ArrayList<MediaContent>();
        mContentType = contentType;
    }

    /**
     * Stores the given list itself. This method does not notify the adapter, so the caller must
     * refresh the view.
     */
    public void setData(ArrayList<MediaContent> mediaContentList) {
        this.mMediaData = mediaContentList;
    }

    /**
     * Must be set before any row is tapped, because each click handler calls get on this reference
     * without checking the reference for null.
     */
    public void setMediaCommandListener(WeakReference<IMediaCommandListener> listener) {
        this.mMediaListener = listener;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_list_item, parent, false);
        return new MediaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        final Context context = mContext.get();
        if(context == null) {
            return;
        }
        holder.mediaNameText.setText(mMediaData.get(position).getTitle());

        // Types "12" and "10" show the details line and hide the more-options menu. The size is
        // made a string by concatenation, then fills the second argument of media_detail after the
        // length.
        if (mContentType.equals("12") || mContentType.equals("10")) {
            String length = mMediaData.get(position).getLength();
            String size = ""+mMediaData.get(position).getSize();
            holder.mediaDetailText.setVisibility(View.VISIBLE);
            holder.mediaDetailText.setText(context.getString(R.string.media_detail, length,size));
            holder.moreOptions.setVisibility(View.GONE);
            holder.mediaNameText.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.separator.setVisibility(View.VISIBLE);
            if(mMediaData.get(position).isDownloadable()) {
                holder.downloadImage.setVisibility(View.VISIBLE);
            } else {
                holder.downloadImage.setVisibility(View.GONE);
            }
        } else {
            holder.mediaDetailText.setVisibility(View.GONE);
            // INVISIBLE keeps the menu's space in the layout, unlike GONE.
            if(mMediaData.get(position).isDelete()) {
                holder.moreOptions.setVisibility(View.VISIBLE);
            } else {
                holder.moreOptions.setVisibility(View.INVISIBLE);
            }
            holder.downloadImage.setVisibility(View.GONE);
            holder.mediaNameText.setTextColor(ContextCompat.getColor(context, R.color.setup_text_gray));
            holder.separator.setVisibility(View.INVISIBLE);
        }

        // Every row shows the play button, and its icon mirrors the item's playing flag.
        holder.playImage.setVisibility(View.VISIBLE);
        if(mMediaData.get(position).isPlaying()) {
            holder.playImage.setImageResource(R.drawable.pause_media);
        } else {
            holder.playImage.setImageResource(R.drawable.play_media);
        }

        // Only types "12" and "02" load thumbnails. For a null or empty URL, the pending Picasso
        // load on this recycled ImageView is cancelled first, so a late response cannot replace
        // the default icon.
        if(mContentType.equals("12") || mContentType.equals("02")) {
            String imageUrl = mMediaData.get(position).getThumbnailUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.with(context.getApplicationContext()).load(imageUrl)
                        .placeholder(R.drawable.media_default_icon).error(R.drawable.media_default_icon)
                        .resizeDimen(R.dimen.media_thumbnail_size, R.dimen.media_thumbnail_size).into(holder.mediaImage);
            } else {
                Picasso.with(context.getApplicationContext()).cancelRequest(holder.mediaImage);
                holder.mediaImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.media_default_icon));
            }
        } else {
            holder.mediaImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.media_default_icon));
        }


        // These listeners capture the position given to this bind and report it, not the item, to
        // the listener.
        holder.downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMediaCommandListener listener = mMediaListener.get();
                if(listener != null) {
                    listener.downloadMedia(position);
                }
            }
        });

        holder.playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the icon and the item's playing flag, then sends the new state to the
                // listener. For example, an item with isPlaying true switches to play_media, and
                // false is sent.
                boolean isCurrentlyPlaying = mMediaData.get(position).isPlaying();
                if(isCurrentlyPlaying) {
                    holder.playImage.setImageResource(R.drawable.play_media);
                } else {
                    holder.playImage.setImageResource(R.drawable.pause_media);
                }
                mMediaData.get(position).setPlaying(!isCurrentlyPlaying);
                IMediaCommandListener listener = mMediaListener.get();
                if(listener != null) {
                    listener.playPauseMedia(position, !isCurrentlyPlaying);
                }
            }
        });

        holder.moreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the weak reference again at tap time and shows no menu if the context is
                // gone.
                final Context context = mContext.get();
                if(context == null) {
                    return;
                }
                //creating a popup menu
                PopupMenu popup = new PopupMenu(context, v);
                // The single menu item gets id 1, which the click handler below checks before it
                // asks for deletion.
                popup.getMenu().add(Menu.NONE, 1, Menu.NONE, context.getString(R.string.Delete));

                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1) {
                            IMediaCommandListener listener = mMediaListener.get();
                            if (listener != null) {
                                listener.deleteMedia(position);
                            }
                        }
                        // Returns true for any item, which marks the click as handled.
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMediaData.size();
    }
}
