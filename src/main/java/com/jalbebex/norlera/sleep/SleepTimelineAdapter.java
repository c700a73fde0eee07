/*
 * Shows sleep records as RecyclerView rows, each with a date (or "today"), start and end times, a
 * duration, an optional rating and notes, an upload-progress animation and a thumbnail. Records
 * arrive through setSleepData, which drops any whose start-end epoch pair was accepted before,
 * appends the rest and re-sorts them newest first; the map of accepted keys persists until
 * clearHashSet. Row actions reach SleepMenuSelectListener as codes 0 for edit, 1 for delete (sent
 * from a confirmation dialog, which also removes the row locally) and 2 for adding an image. When
 * the sleepace-profile flag is set, edit and delete are hidden and image clicks are removed.
 * Thumbnails are found in mSleepImageMap by record start epoch and are read from local storage, or
 * else fetched with Picasso.
 */
package com.jalbebex.norlera.sleep;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvalia.R;
import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.norlera.image.ImageUploadUtil;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.sleeptracker.SleepMetaData;
import com.jalbebex.framework.common.BaseContext;
import com.squareup.picasso.Picasso;
import com.util.CommonUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SleepTimelineAdapter extends RecyclerView.Adapter<SleepTimelineAdapter.SleepTimeLineVH> {
    /**
     * Rows in display order, sorted by descending start epoch, so an index here is the adapter
     * position.
     */
    private List<SleepMetaData> mSleepMetaDataList = new ArrayList<>();
    /**
     * Start epochs, in seconds, of records whose image is uploading. The list is kept by
     * reference, so caller changes show on the next bind.
     */
    private List<Integer> mImageUploadPrgressEpochList = new ArrayList<>();
    /**
     * Image details keyed by record start epoch; setSleepImage replaces the whole map.
     */
    private Map<Integer, ImageDetail> mSleepImageMap = new HashMap<>();
    SleepMenuSelectListener mSleepMenuSelectListener;
    Context mContext;
    /**
     * When true, rows are read-only: no edit, delete or image actions.
     */
    private boolean isSleepaceProfile = false;
    /**
     * Holds the "start-end" key of each accepted record. clearData leaves it untouched, so records
     * sent again after clearData alone are filtered out; only clearHashSet empties it.
     */
    private HashMap<String, SleepMetaData> sleepMetaDataHashSet = new HashMap<>();
    private PopupWindow mEditDeletePopup;

    public SleepTimelineAdapter(Context context, boolean profileSleepace, SleepMenuSelectListener sleepMenuSelectListener, List<Integer> imageUploadProgress) {
        mSleepMenuSelectListener = sleepMenuSelectListener;
        mImageUploadPrgressEpochList = imageUploadProgress;
        mContext = context;
        isSleepaceProfile = profileSleepace;
    }

    @NonNull
    @Override
    public SleepTimeLineVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sleep_timeline_item, parent, false);
        // Each new holder builds a fresh popup that replaces mEditDeletePopup.
        setUpEditDeleteOption();
        return new SleepTimeLineVH(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull SleepTimeLineVH holder, int position) {
        SleepMetaData sleepMetaData = mSleepMetaDataList.get(position);
        SimpleDateFormat simpleDateFormat;
        String date;
        // US users get a fixed English pattern; everyone else gets the localized pattern from
        // resources.
        if (TrackerUtil.getCountryCode().equals(Locale.US.getCountry())){
            simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy",Locale.ENGLISH);
            date = NorleRaUtil.epochToDate(sleepMetaData.getStartEpochValue(), simpleDateFormat);
        } else {
            String dateFormat = mContext.getResources().getString(R.string.baby_tracker_content_format);
            simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
            date = NorleRaUtil.epochToDate(sleepMetaData.getStartEpochValue(), simpleDateFormat);
        }
        SimpleDateFormat finalSimpleDateFormat = simpleDateFormat;
        /* compare the date of item and current date */
        Date itemDate = null;
        Date currentDate = null;
        // Formatting and then parsing both dates through the same date-only pattern drops the time
        // of day, so equals compares calendar days. For example, a start at 23:10 and a current
        // time of 08:00 on the same day both parse to that day's midnight.
        try {
            itemDate = finalSimpleDateFormat.parse(date);
            String dateCurrentDate = finalSimpleDateFormat.format(new Date());
            currentDate = finalSimpleDateFormat.parse(dateCurrentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (itemDate != null && itemDate.equals(currentDate)) {
            date = BaseContext.getBaseContext().getString(R.string.today);
        }

        // Epochs are in seconds. They are cast to long before multiplying by 1000 because an epoch
        // near 1.7e9 times 1000 is beyond int range.
        String startDate = NorleRaUtil.getFormattedTime((long) sleepMetaData.getStartEpochValue() * 1000);
        String endDate = NorleRaUtil.getFormattedTime((long) sleepMetaData.getEndEpochValue() * 1000);
        String timeText = date + "\n\n" + BaseContext.getBaseContext().getResources().getString(R.string.sleep_time_text, startDate, endDate);

        String duration;
        int durationInSec = sleepMetaData.getDuration();
        // A stored duration of 0 falls back to end minus start; for start 1000 and end 28000 that
        // gives 27000 s, shown as "7 hours 30 mins".
        if (durationInSec == 0) {
            durationInSec = sleepMetaData.getEndEpochValue() - sleepMetaData.getStartEpochValue();
        }
        duration = BaseContext.getBaseContext().getResources().getString(R.string.duration) + getDuration(durationInSec);

        holder.mSleepTimeText.setText(timeText);
        holder.mSleepDuration.setText(duration);
        float rating = sleepMetaData.getSleepQuality();

        // A rating of 0 means unrated, and the bar is hidden.
        if (rating != 0.0) {
            holder.mRatingBar.setVisibility(View.VISIBLE);
            // The star count is the rating plus 0.1, rounded, so the bar always holds the rating:
            // 3.4 gives round(3.5) = 4 stars, and 3.0 gives round(3.1) = 3.
            int stars = Math.round(sleepMetaData.getSleepQuality() + 0.1f);
            holder.mRatingBar.setNumStars(stars);
            holder.mRatingBar.setRating(rating);
            holder.mDisableView.setOnClickListener(null);
        } else {
            holder.mRatingBar.setVisibility(View.GONE);
        }
        String notes = sleepMetaData.getNotes();
        // Notes are hidden when empty or when they hold the literal placeholders "nill" or "null",
        // in any case.
        if (!TextUtils.isEmpty(notes) && !notes.equalsIgnoreCase("nill") && !notes.equalsIgnoreCase("null")) {
            holder.mSleepNotes.setVisibility(View.VISIBLE);
            holder.mSleepNotes.setText(sleepMetaData.getNotes());
        } else {
            holder.mSleepNotes.setVisibility(View.GONE);
        }
        // Visibility is set on both branches because holders are recycled and would otherwise keep
        // the previous record's state.
        if (isSleepaceProfile) {
            holder.mSleepEdit.setVisibility(View.GONE);
            holder.mSleepDelete.setVisibility(View.GONE);
        } else {
            holder.mSleepEdit.setVisibility(View.VISIBLE);
            holder.mSleepDelete.setVisibility(View.VISIBLE);
            holder.mSleepEdit.setOnClickListener(v -> {
                mSleepMenuSelectListener.onMenuClick(0, sleepMetaData);
            });
            holder.mSleepDelete.setOnClickListener(v -> {
                // Delete goes through a confirmation dialog, and the listener gets code 1 only on
                // confirm.
                showDeleteConfirmationDialog(sleepMetaData);
            });
        }
        // The int start epoch is autoboxed, so contains matches by Integer equality.
        if (mImageUploadPrgressEpochList.contains(sleepMetaData.getStartEpochValue())) {
            holder.mLottieAnimationView.setVisibility(View.VISIBLE);
            holder.mLottieAnimationView.setAnimation("color_progress.json");
            holder.mLottieAnimationView.playAnimation();
        } else {
            holder.mLottieAnimationView.pauseAnimation();
            holder.mLottieAnimationView.setVisibility(View.GONE);
        }
        // Cancels any pending Picasso load into this recycled view so an earlier record's image
        // cannot land after rebinding.
        Picasso.with(mContext.getApplicationContext()).cancelRequest(holder.mSleepImage);
        // A record with an entry in the image map shows its thumbnail; every other record shows
        // the default icon and the add-image control.
        if (mSleepImageMap.size() > 0) {
            if (mSleepImageMap.containsKey(sleepMetaData.getStartEpochValue())) {
                holder.mImageEdit.setVisibility(View.GONE);
                int thumbnail_image_size = BaseContext.getBaseContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_image_size);
                // The local thumbnail file is named "th_" plus TrackerUtil.getFileName of the
                // selected profile, the start epoch and 0, and is loaded at thumbnail size.
                Bitmap bitmap = ImageUploadUtil.loadImageFromStorage("th_" + TrackerUtil.getFileName(CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile"), sleepMetaData.getStartEpochValue(), 0), thumbnail_image_size);
                if (bitmap != null) {
                    // The bitmap is scaled to a square of the thumbnail dimension before display.
                    bitmap = Bitmap.createScaledBitmap(bitmap, thumbnail_image_size, thumbnail_image_size, true);
                    holder.mSleepImage.setImageBitmap(bitmap);
                    Bitmap finalBitmap = bitmap;
                    CircleImageView imageView = holder.mSleepImage;
                    if (!isSleepaceProfile) {
                        holder.mSleepImage.setOnClickListener(v -> {
                            // The lambda reads mSleepImageMap when clicked, so a map replaced by
                            // setSleepImage is the one consulted.
                            mSleepMenuSelectListener.onImageEnLargeClick(imageView, mSleepImageMap.get(sleepMetaData.getStartEpochValue()), finalBitmap);
                        });
                    } else {
                        holder.mSleepImage.setOnClickListener(null);
                    }
                } else {
                    // With no local file, the remote thumbnail is loaded, with the default icon as
                    // both placeholder and error image. The enlarge click then passes a null
                    // bitmap.
                    Picasso
                            .with(mContext.getApplicationContext())
                            .load(mSleepImageMap.get(sleepMetaData.getStartEpochValue()).getThumbnail())
                            .placeholder(R.drawable.ic_sleep_timeline)
                            .resizeDimen(R.dimen.thumbnail_image_size, R.dimen.thumbnail_image_size)
                            .error(R.drawable.ic_sleep_timeline)
                            .into(holder.mSleepImage);
                    CircleImageView imageView = holder.mSleepImage;
                    if (!isSleepaceProfile) {
                        holder.mSleepImage.setOnClickListener(v -> {
                            mSleepMenuSelectListener.onImageEnLargeClick(imageView, mSleepImageMap.get(sleepMetaData.getStartEpochValue()), null);
                        });
                    } else {
                        holder.mSleepImage.setOnClickListener(null);
                    }
                }
            } else {
                // A record without an image gets code 2 (add image) from both the picture and the
                // edit icon.
                holder.mSleepImage.setImageResource(R.drawable.ic_sleep_timeline);
                holder.mImageEdit.setVisibility(View.VISIBLE);
                if (!isSleepaceProfile) {
                    holder.mSleepImage.setOnClickListener(v -> {
                        mSleepMenuSelectListener.onMenuClick(2, sleepMetaData);
                    });
                    holder.mImageEdit.setOnClickListener(v -> {
                        mSleepMenuSelectListener.onMenuClick(2, sleepMetaData);
                    });
                } else {
                    holder.mImageEdit.setOnClickListener(null);
                    holder.mSleepImage.setOnClickListener(null);
                }
            }
        } else {
            // Same as the no-entry case above, for when the image map is empty.
            holder.mSleepImage.setImageResource(R.drawable.ic_sleep_timeline);
            holder.mImageEdit.setVisibility(View.VISIBLE);
            if (!isSleepaceProfile) {
                holder.mSleepImage.setOnClickListener(v -> {
                    mSleepMenuSelectListener.onMenuClick(2, sleepMetaData);
                });
                holder.mImageEdit.setOnClickListener(v -> {
                    mSleepMenuSelectListener.onMenuClick(2, sleepMetaData);
                });
            } else {
                holder.mSleepImage.setOnClickListener(null);
                holder.mImageEdit.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mSleepMetaDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Caches each row's view lookups so binding avoids repeated findViewById calls.
     */
    public static class SleepTimeLineVH extends RecyclerView.ViewHolder {
        public TextView mSleepNotes;
        public TextView mSleepDuration;
        public ImageView mSleepEdit;
        public ImageView mSleepDelete;
        public TextView mSleepTimeText;
        public ImageView mImageEdit;
        public RatingBar mRatingBar;
        public ImageView mDisableView;
        private CircleImageView mSleepImage;
        private LottieAnimationView mLottieAnimationView;

        public SleepTimeLineVH(View view) {
            super(view);
            mSleepImage = view.findViewById(R.id.sleep_image);
            mLottieAnimationView = view.findViewById(R.id.animation_view);
            mImageEdit = view.findViewById(R.id.image_edit);
            mSleepTimeText = view.findViewById(R.id.time_text);
            mSleepDuration = view.findViewById(R.id.duration_text);
            mSleepNotes = view.findViewById(R.id.notes);
            mSleepDelete = view.findViewById(R.id.delete_img);
            mSleepEdit = view.findViewById(R.id.edit_img);
            mRatingBar = view.findViewById(R.id.sleep_rating);
            mDisableView = view.findViewById(R.id.sleep_ratingbar_disable);
        }
    }

    /**
     * Builds the edit/delete popup at wrap-content size. The true flag makes it focusable, so
     * touches outside dismiss it.
     */
    private void setUpEditDeleteOption() {
        View view = ((LayoutInflater) BaseContext.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tracker_edit_delete_popup, null);
        mEditDeletePopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mEditDeletePopup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edit_delete_popup_bg));
    }

    /**
     * Appends only unseen records, re-sorts the whole list and refreshes every row. For example,
     * rows [300, 100] plus incoming [200, 300] (same end) give [300, 200, 100].
     */
    public void setSleepData(List<SleepMetaData> list) {
        int size, rangeCount;
        if (mSleepMetaDataList == null) {
            size = 0;
            mSleepMetaDataList = getMetaList(list);
        } else {
            size = mSleepMetaDataList.size();
            mSleepMetaDataList.addAll(getMetaList(list));
        }
        // Sorting after the append keeps newest-first order whatever order the batches arrive in.
        Collections.sort(mSleepMetaDataList, new SortingHelper());
        rangeCount = mSleepMetaDataList.size() - size;
        notifyDataSetChanged();
    }

    /**
     * Filters by the "start-end" key. Two records with the same start but different ends are both
     * kept, and duplicates within one batch are dropped because each key is stored as soon as it
     * is seen.
     */
    private List<SleepMetaData> getMetaList(List<SleepMetaData> list) {
        List<SleepMetaData> metaDataList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SleepMetaData sleepMetaData = list.get(i);
            String key = sleepMetaData.getStartEpochValue() + "-" + sleepMetaData.getEndEpochValue();
            if (sleepMetaDataHashSet.get(key) == null) {
                sleepMetaDataHashSet.put(key, sleepMetaData);
                metaDataList.add(sleepMetaData);
            }
        }
        return metaDataList;
    }

    /**
     * Clears the rows first and then the keys, so the next setSleepData accepts every record
     * again.
     */
    public void clearHashSet() {
        clearData();
        sleepMetaDataHashSet.clear();
    }

    /**
     * Only replaces the reference, with no refresh; the new list is used on the next bind.
     */
    void setProgressList(List<Integer> imageUploadProgress) {
        this.mImageUploadPrgressEpochList = imageUploadProgress;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<SleepMetaData> getmSleepMetaDataList() {
        return mSleepMetaDataList;
    }

    /**
     * Replaces the map and rebinds every row so thumbnails and add-image controls update.
     */
    void setSleepImage(Map<Integer, ImageDetail> map) {
        mSleepImageMap = map;
        if (mSleepMetaDataList != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Does not refresh; the flag takes effect on the next bind.
     */
    public void setSleepaceProfile(boolean profileSleepace) {
        this.isSleepaceProfile = profileSleepace;
    }

    /**
     * Clears the rows and resets the read-only flag. When the list is already empty, nothing
     * changes, including the flag.
     */
    public void clearData() {
        if (mSleepMetaDataList != null && !mSleepMetaDataList.isEmpty()) {
            mSleepMetaDataList.clear();
            isSleepaceProfile = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first element equal to the argument under SleepMetaData's equals; the key stays
     * in sleepMetaDataHashSet.
     */
    public void deleteItem(SleepMetaData sleepMetaData) {
        mSleepMetaDataList.remove(sleepMetaData);
        notifyDataSetChanged();
    }

    /**
     * Turns seconds into text. 1–59 s gives "1" followed by the min string; 60–3599 s gives whole
     * minutes; 3600 s and up gives hours plus leftover minutes; 0 or negative gives "". For
     * example, 5430 s gives hour 1 and mins 30, so "1 hour 30 mins".
     */
    private String getDuration(int duration) {
        int minutes = (int) TimeUnit.SECONDS.toMinutes(duration);
        long hours = TimeUnit.SECONDS.toHours(duration);

        if (duration > 0 && duration < 60) {
            return "1" + BaseContext.getBaseContext().getString(R.string.min);
        } else if (minutes > 0 && minutes < 60) {
            // Whole minutes, truncated: 150 s gives 2 mins, and exactly 1 minute uses the singular
            // string.
            int minutesStart = duration / 60;
            String min = BaseContext.getBaseContext().getString(R.string.mins);
            if (minutesStart == 1) {
                min = BaseContext.getBaseContext().getString(R.string.min);
            }
            return minutesStart + " " + min;
        } else if (hours > 0) {
            // Leftover minutes after whole hours: 7260 s gives 2 hours and 1 min (singular), while
            // 7200 s gives just "2 hours" because mins is 0.
            int mins = (duration - ((duration / 3600) * 3600)) / 60;
            int hour = duration / 3600;

            String minStr = BaseContext.getBaseContext().getString(R.string.mins);
            String hrStr = BaseContext.getBaseContext().getString(R.string.hours);
            if (hour == 1) {
                hrStr = BaseContext.getBaseContext().getString(R.string.hour);
            }
            if (mins == 1) {
                minStr = BaseContext.getBaseContext().getString(R.string.min);
            }

            String hourStr = hour + " " + hrStr;
            if (mins != 0) {
                hourStr = hourStr + " " + mins + " " + minStr;
            }

            return hourStr;
        } else {
            return "";
        }
    }

    public void showDeleteConfirmationDialog(SleepMetaData sleepMetaData) {
        // Confirming notifies the listener with code 1, removes the row locally and dismisses the
        // popup. Cancelling only dismisses the popup.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.delete_warning)).setPositiveButton(mContext.getString(R.string.Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mSleepMenuSelectListener != null) {
                    mSleepMenuSelectListener.onMenuClick(1, sleepMetaData);
                }
                deleteItem(sleepMetaData);
                mEditDeletePopup.dismiss();
            }
        }).setNegativeButton(mContext.getString(R.string.cancel), (dialog, which) -> {
            mEditDeletePopup.dismiss();
        }).show();
        // Buttons and the message view exist only once the dialog is shown, so this styling must
        // come after show().
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(mContext.getResources().getColor(R.color.colorBluePrimaryDark));
        negativeButton.setAllCaps(true);
        Button positiveyButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveyButton.setTextColor(mContext.getResources().getColor(R.color.colorBluePrimaryDark));
        positiveyButton.setAllCaps(true);
        TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * Orders by descending start epoch, so newer sleeps come first. Integer.compare avoids the
     * overflow that subtracting could cause; start 200 sorts before start 100.
     */
    private class SortingHelper implements Comparator<SleepMetaData> {


        @Override
        public int compare(SleepMetaData o1, SleepMetaData o2) {
            return Integer.compare(o2.getStartEpochValue(), o1.getStartEpochValue());
        }
    }
}
