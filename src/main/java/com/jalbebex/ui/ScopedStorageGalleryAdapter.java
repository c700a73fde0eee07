/*
 * Feeds a grid or list of media clips, where each cell shows a thumbnail, a date and a play or
 * summary badge, and reports taps back through IVideoImageLaunchListener. Callers fill the adapter
 * with setVideoList and then getView, via setUpGalleryView, binds each visible cell. A name
 * containing ".flv" or ".mp4" makes the cell a video that calls playVideo on tap; any other name
 * makes it an image that calls launchImage. When mSelectMode is true, taps go to setSelectView
 * instead. cleanUp drops the context and listener, so no binding may follow it.
 */
package com.jalbebex.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvalia.R;
import com.jalbebex.registration.PublicDefine;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScopedStorageGalleryAdapter extends BaseAdapter {

    /**
     * The adapter's own list: setVideoList copies elements into it rather than keeping the
     * caller's list.
     */
    private List<Media> mVideoImageList = new ArrayList<Media>();

    private IVideoImageLaunchListener miVideoImageLaunchListener;

    private Context mContext;

    private Pattern mSubClipPattern;

    /**
     * Compiled once into mSubClipPattern by the constructor.
     */
    private static final String SUB_CLIP_PATTERN = "(_\\d{1})*[_[wp]]*(\\.)";
    /**
     * When true, a tap on a cell goes to setSelectView instead of the listener.
     */
    private boolean mSelectMode = false;

    /**
     * Reset to 0 whenever the list is replaced or cleared, and compared with the list size by
     * setMenu.
     */
    private int mSelectItemCount = 0;
    final Pattern patternSummary = Pattern.compile("(.*)(@)(\\d+)(@)(.*)(\\.)((mp4)$)");


    public ScopedStorageGalleryAdapter(Context context, IVideoImageLaunchListener listener) {
        mContext = context;
        miVideoImageLaunchListener = listener;
        mSubClipPattern = Pattern.compile(SUB_CLIP_PATTERN);


    }

    /**
     * Copies the given elements, so videoList must be non-null or addAll throws; nothing here
     * notifies the view, so the caller must trigger a refresh.
     */
    public void setVideoList(List<Media> videoList) {
        if (mVideoImageList != null) {
            mVideoImageList.clear();
            mSelectItemCount = 0;
            mVideoImageList.addAll(videoList);
        }
    }

    public void clearList() {
        if (mVideoImageList != null) {
            mVideoImageList.clear();
            mSelectItemCount = 0;
        }
    }

    /**
     * Removes the file only if it exists, and reports nothing about whether the removal succeeded.
     */
    private void deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public int getCount() {
        return mVideoImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideoImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when the list changes.
        return position;
    }

    /**
     * Inflates or reuses the item view and binds the item at the given position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View galleryViewLayout = convertView;
        // Store the view to the viewHolder
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means layout attributes on the layout's root element are
            // not applied from a parent.
            galleryViewLayout = inflater.inflate(R.layout.gallery_item_layout, null);

            viewHolder.timeView = (TextView) galleryViewLayout.findViewById(R.id.gallery_time_view);
            viewHolder.galleryImageView = (ImageView) galleryViewLayout.findViewById(R.id.gallery_image_view);
            viewHolder.summaryImageView = (ImageView) galleryViewLayout.findViewById(R.id.gallery_summary_view);
            viewHolder.playImageView = (ImageView) galleryViewLayout.findViewById(R.id.gallery_play_view);
            viewHolder.gallerySelectViewHolder = (ImageView) galleryViewLayout
                    .findViewById(R.id.gallery_select_holder);
            viewHolder.gallerySelectView = (ImageView) galleryViewLayout
                    .findViewById(R.id.gallery_select_tickMark);
            // The holder is stored as the view's tag so a recycled convertView skips the
            // findViewById lookups.
            galleryViewLayout.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) galleryViewLayout.getTag();
        }

        // Binding runs on every call, so every field of a reused cell must be reset here.
        setUpGalleryView(position, viewHolder);
        return galleryViewLayout;
    }

    /**
     * Set information about a thumbnail
     *
     * @param position
     * @param holder
     */
    private void setUpGalleryView(final int position, final ViewHolder holder) {
        final Media clipData = mVideoImageList.get(position);

        // The summary flag is set on the Media object itself and is never cleared here, so it
        // persists across later bindings.
        if (clipData.getName() != null && !clipData.getName().isEmpty()) {
            Matcher matcherSummary = patternSummary.matcher(clipData.getName());
            if (matcherSummary.matches() && matcherSummary.group(5).equalsIgnoreCase("SV")) {
                clipData.setSummaryVideo(true);
            }

            // The displayed day and month come from the file name, formatted as "dd MMM".
            String time = PublicDefine.getDateFromFilename(clipData.getName(), true, "dd MMM");
            holder.timeView.setText(time);
        }

        String fileName = clipData.getName();

        // A substring check, so ".mp4" anywhere in the name counts, not only at the end.
        if (fileName != null && (fileName.contains(".flv") || fileName.contains(".mp4"))) {

            if (clipData.isSummaryVideo()) {
                holder.playImageView.setVisibility(View.GONE);
                holder.summaryImageView.setVisibility(View.VISIBLE);
            } else {
                holder.playImageView.setVisibility(View.VISIBLE);
                holder.summaryImageView.setVisibility(View.GONE);

            }
            // Videos use their separate thumbnail URI and fall back to the no_snap drawable when
            // it is absent.
            if(clipData.getThumbUri()!=null) {
                holder.galleryImageView.setImageURI(clipData.getThumbUri());
            } else {
                holder.galleryImageView.setImageResource(R.drawable.no_snap);
            }
            // A new listener replaces the old one on each bind, so a reused view always reports
            // its current position.
            holder.galleryImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mSelectMode) {
                        setSelectView(position, holder);
                    } else {
                        miVideoImageLaunchListener.playVideo(position, clipData.isSummaryVideo());
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the badges' space, so image cells keep the same
            // layout as video cells.
            holder.summaryImageView.setVisibility(View.INVISIBLE);
            holder.playImageView.setVisibility(View.INVISIBLE);

            // Only on API level 29 exactly is the image URI set directly; every other level loads
            // through Picasso.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                if(clipData.getUri()!=null) {
                    holder.galleryImageView.setImageURI(clipData.getUri());
                } else {
                    holder.galleryImageView.setImageResource(R.drawable.no_snap);
                }
            } else {
                // Picasso scales the image to 160x90 and shows no_snap both while loading and on
                // error.
                Picasso.with(mContext).load(clipData.getUri()).resize(160, 90)
                        .placeholder(R.drawable.no_snap).error(R.drawable.no_snap)
                        .into(holder.galleryImageView);
            }

            holder.galleryImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mSelectMode) {
                        setSelectView(position, holder);
                    } else {
                        miVideoImageLaunchListener.launchImage(position);
                    }
                }
            });

        }

        // Returning true consumes the long press, so releasing it does not also fire the click
        // listener.
        holder.galleryImageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    /**
     * All items selected gives menuDisable(false) and selectEnable(false); none selected gives
     * true, true; a partial selection gives false, true. An empty list with a count of 0 takes the
     * first branch, because 0 == 0.
     */
    private void setMenu(int position, ViewHolder holder) {

        if (mSelectItemCount == mVideoImageList.size()) {
            miVideoImageLaunchListener.menuDisable(false);
            miVideoImageLaunchListener.selectEnable(false);

        } else if (mSelectItemCount == 0) {
            miVideoImageLaunchListener.menuDisable(true);
            miVideoImageLaunchListener.selectEnable(true);
        } else {
            miVideoImageLaunchListener.menuDisable(false);
            miVideoImageLaunchListener.selectEnable(true);
        }

    }

    /**
     * After this call getCount returns 0, and binding a new view would use the null context and
     * listener.
     */
    public void cleanUp() {
        mContext = null;
        miVideoImageLaunchListener = null;
        mVideoImageList.clear();
    }

    private void setSelectView(final int position, final ViewHolder holder) {

    }


    public interface IVideoImageLaunchListener {
        void launchImage(int position);

        /**
         * The boolean passed in is the clip's summary-video flag.
         */
        void playVideo(Integer position, boolean settingVideo);

        /**
         * setMenu passes true only when nothing is selected.
         */
        void menuDisable(boolean enable);

        void selectEnable(boolean selectEnable);

        void onLongClick();

        void onVideoDeleted();
    }

    /**
     * Holds the cell's views, looked up once in getView and cached on the view tag.
     */
    public static class ViewHolder {
        TextView timeView;
        ImageView galleryImageView; // It can be image or video
        ImageView summaryImageView;
        ImageView playImageView;
        ImageView gallerySelectViewHolder;
        ImageView gallerySelectView;

    }

}
