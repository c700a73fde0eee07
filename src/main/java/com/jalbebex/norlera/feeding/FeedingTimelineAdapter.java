/*
 * Binds a list of feeding records, kept newest first, to timeline rows in a RecyclerView. Each row
 * shows a date line (or "today"), the feeding time, details for its feeding type (solid food and
 * reaction, breast sides and durations, or bottle amount and milk kind), notes, an upload-progress
 * animation and a thumbnail. Records arrive through setFeedingData, which drops any record whose
 * epoch value has been seen before and then re-sorts; clearHashSet empties both the list and that
 * seen-map so the same records can load again. The epoch value is the shared key across the record
 * map, the image map from setFeedingImage and the progress list from setProgressList. Edit, delete
 * and add-image actions reach the listener as codes 0, 1 and 2, and a confirmed delete also
 * removes the row locally.
 */
package com.jalbebex.norlera.feeding;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvalia.R;
import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.norlera.image.ImageUploadUtil;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.feedingtracker.FeedingData;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.util.LogUtil;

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

public class FeedingTimelineAdapter extends RecyclerView.Adapter<FeedingTimelineAdapter.FeedingTimeLineVH> {
    /**
     * Displayed records, re-sorted by descending epoch value after each setFeedingData call.
     */
    private List<FeedingData> mFeedingItem;
    private Context mContext;
    private FeedingMenuSelectListener mFeedingTimeLineMenu;
    private PopupWindow mEditDeletePopup;
    /**
     * Epoch values of records whose image upload is in progress; rows whose epoch is listed here
     * play the progress animation. The constructor stores the caller's list reference, replacing
     * the empty list created just before it, so changes the caller makes to that list show at the
     * next bind.
     */
    private List<Integer> mImageUploadPrgressEpochList;
    /**
     * Image details keyed by record epoch; it stays empty until setFeedingImage, and rows without
     * an entry show the default icon.
     */
    private Map<Integer, ImageDetail> mFeedingImageMap;
    private ImageUploadUtil mImageUploadUtil;
    /**
     * Every record accepted since the last clearHashSet, keyed by epoch value; getFeedingList uses
     * it to reject repeats.
     */
    private HashMap<Integer, FeedingData> feedingDataHashSet;
    /**
     * Read once here, so a later change to the preference is not seen by this adapter. "metric"
     * gives ml and any other value gives oz.
     */
    private String mUnitPref;

    FeedingTimelineAdapter(Context context, FeedingMenuSelectListener onMenuSelect, List<Integer> imageUploadProgressList) {
        this.mFeedingItem = new ArrayList<>();
        this.mImageUploadPrgressEpochList = new ArrayList<>();
        this.mFeedingImageMap = new HashMap<>();
        this.feedingDataHashSet = new HashMap<>();
        this.mFeedingTimeLineMenu = onMenuSelect;
        this.mImageUploadPrgressEpochList = imageUploadProgressList;
        this.mContext = context;
        this.mUnitPref = SDKSharedPreferenceHelper.getInstance().getString("unit_pref", "standard");
        this.mImageUploadUtil = new ImageUploadUtil();
    }

    @Override
    public void onBindViewHolder(@NonNull FeedingTimeLineVH feedingTimeLineHolder, int pos) {
        FeedingData feedingData = mFeedingItem.get(pos);
        String dateString;
        SimpleDateFormat sdfFormat;
        // When the country code is US, a fixed English month-abbreviation, day, year pattern is
        // used; otherwise the pattern comes from a localized string resource with the default
        // locale.
        if (TrackerUtil.getCountryCode().equals(Locale.US.getCountry())) {
            sdfFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            dateString = NorleRaUtil.epochToDate(feedingData.getEpochValue(), sdfFormat);
        } else {
            sdfFormat = new SimpleDateFormat(mContext.getResources().getString(R.string.baby_tracker_content_format), Locale.getDefault());
            dateString = NorleRaUtil.epochToDate(feedingData.getEpochValue(), sdfFormat);
        }
        Date feedingDate = null;
        Date currentDate = null;
        try {
            // Parses both formatted strings back so the comparison happens at the format's
            // resolution, so the same calendar day compares equal. If parsing fails, feedingDate
            // stays null and the plain date is shown instead of "today".
            feedingDate = sdfFormat.parse(dateString);
            currentDate = sdfFormat.parse(sdfFormat.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String todayDate = dateString;
        if (feedingDate != null && feedingDate.equals(currentDate)) {
            todayDate = BaseContext.getBaseContext().getString(R.string.today);
        }
        // Time of day uses its own localized pattern and is placed two line breaks below the date
        // line.
        SimpleDateFormat format = new SimpleDateFormat(mContext.getResources().getString(R.string.time_format_locale), Locale.getDefault());
        String timeString = NorleRaUtil.epochToDate(feedingData.getEpochValue(), format);
        feedingTimeLineHolder.mFeedingTime.setText(todayDate + "\n\n" + mContext.getResources().getString(R.string.feeding_time) + ": " + timeString);
        // sType builds the third text line: the food-type label for solid, side times for breast,
        // and amount plus milk kind for bottle.
        String sType = "";
        // Solid feeds hide the side line; an empty or "noData" subtype falls back to the Other
        // food type label.
        if (feedingData.getType().equalsIgnoreCase(NorleRaUtil.FoodType.Solid.toString())) {
            feedingTimeLineHolder.mFeedingText2.setVisibility(View.VISIBLE);
            feedingTimeLineHolder.mSideText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(feedingData.getSubType()) && !feedingData.getSubType().equalsIgnoreCase("noData")) {
                sType = NorleRaUtil.splitAndSetFoodType(feedingData.getSubType());
            } else {
                sType = NorleRaUtil.splitAndSetFoodType(NorleRaUtil.FoodSubType.Other.toString());
            }
            if (!TextUtils.isEmpty(sType)) {
                feedingTimeLineHolder.mFeedingText2.setText(BaseContext.getBaseContext().getResources().getString(R.string.solid_food) + " " + sType);
            } else {
                feedingTimeLineHolder.mFeedingText2.setText(BaseContext.getBaseContext().getResources().getString(R.string.solid_food));
            }
            // The reaction line is shown only when a response exists and is not "noData" or the
            // literal "null" that an edit saves for no reaction.
            if (!TextUtils.isEmpty(feedingData.getResponse()) && !feedingData.getResponse().equalsIgnoreCase("noData") && !feedingData.getResponse().equalsIgnoreCase("null")) {
                feedingTimeLineHolder.mFeedingText3.setVisibility(View.VISIBLE);
                feedingTimeLineHolder.mFeedingText3.setText(BaseContext.getBaseContext().getResources().getString(R.string.reaction) + " " + NorleRaUtil.getReaction(feedingData.getResponse()));
            } else {
                feedingTimeLineHolder.mFeedingText3.setVisibility(View.GONE);
            }
        } else {
            // For breast and bottle feeds the duration line first follows total time alone, hidden
            // when total time is zero or negative.
            if (feedingData.getTotalTime() > 0) {
                feedingTimeLineHolder.mFeedingText2.setVisibility(View.VISIBLE);
                feedingTimeLineHolder.mFeedingText2.setText(BaseContext.getBaseContext().getResources().getString(R.string.duration) + " " + getDuration(feedingData.getTotalTime()));
            } else {
                feedingTimeLineHolder.mFeedingText2.setVisibility(View.GONE);
            }
            if (feedingData.getType().equalsIgnoreCase(NorleRaUtil.FoodType.Breast.toString())) {
                feedingTimeLineHolder.mSideText.setVisibility(View.VISIBLE);
                feedingTimeLineHolder.mSideText.setText(BaseContext.getBaseContext().getResources().getString(R.string.side) + ": " + NorleRaUtil.getSide(feedingData.getSubType()));
                // For breast feeds this overrides the total-time visibility set above: total
                // duration shows only when both sides were used and a total time was set.
                if (feedingData.getTotalTime() > 0 && !TextUtils.isEmpty(feedingData.getSubType()) && feedingData.getSubType().equalsIgnoreCase(NorleRaUtil.BreastSide.Both.toString())) {
                    feedingTimeLineHolder.mFeedingText2.setVisibility(View.VISIBLE);
                } else {
                    feedingTimeLineHolder.mFeedingText2.setVisibility(View.GONE);
                }
                // Example: left 150 s and right 0 gives the left label, ": ", then getDuration's
                // "2 mins 30 seconds" form and three trailing spaces. A positive right time adds
                // two more spaces and the right entry, or stands alone when the left time is not
                // positive.
                if (feedingData.getLeftTime() > 0) {
                    sType = BaseContext.getBaseContext().getResources().getString(R.string.left) + ": " + getDuration(feedingData.getLeftTime()) + "   ";
                }
                if (feedingData.getRightTime() > 0) {
                    String rightTime = BaseContext.getBaseContext().getResources().getString(R.string.right) + ": " + getDuration(feedingData.getRightTime());
                    if (!TextUtils.isEmpty(sType)) {
                        sType += "  " + rightTime;
                    } else {
                        sType = rightTime;
                    }
                }
            } else {
                feedingTimeLineHolder.mSideText.setVisibility(View.GONE);
                // Bottle text always begins with the bottle label, so sType is never empty here
                // and the third line always shows for bottle feeds.
                sType = BaseContext.getBaseContext().getResources().getString(R.string.bottle) + ": ";
                float quantity = feedingData.getQuantity();
                // A zero quantity leaves out the amount and unit, leaving the label and possibly
                // the milk kind.
                if (quantity != 0) {
                    String unit = "";
                    if (mUnitPref.equalsIgnoreCase("metric")) {
                        unit = "ml";
                    } else {
                        unit = "oz";
                    }
                    // Rounding follows the unit preference: "standard" rounds to the nearest
                    // quarter and "metric" rounds with the ml helper. Any other value keeps the
                    // raw amount but still labels it oz.
                    if (mUnitPref.equalsIgnoreCase("standard")) {
                        quantity = NorleRaUtil.roundToNearestQuarterDecimal(quantity);
                    } else if (mUnitPref.equalsIgnoreCase("metric")) {
                        quantity = NorleRaUtil.roundToNearestNumberMl(quantity);
                    }
                    sType += quantity + unit + " ";
                }
                // Only the formula and breast-milk subtypes add a parenthesised kind; any other
                // subtype adds nothing.
                if (!TextUtils.isEmpty(feedingData.getSubType())) {
                    if (feedingData.getSubType().equalsIgnoreCase(NorleRaUtil.FoodSubType.FormulaMilk.toString())) {
                        sType += "(" + BaseContext.getBaseContext().getResources().getString(R.string.formula) + ")";
                    } else if (feedingData.getSubType().equalsIgnoreCase(NorleRaUtil.FoodSubType.BreastMilk.toString())) {
                        sType += "(" + BaseContext.getBaseContext().getResources().getString(R.string.breast_milk) + ")";
                    }
                }
            }
            // For a breast feed with neither side time positive, sType stays empty and the third
            // line is hidden.
            if (!TextUtils.isEmpty(sType)) {
                feedingTimeLineHolder.mFeedingText3.setVisibility(View.VISIBLE);
                feedingTimeLineHolder.mFeedingText3.setText(sType);
            } else {
                feedingTimeLineHolder.mFeedingText3.setVisibility(View.GONE);
            }
        }

        // The shared popup is opened from this row, and its option listeners are set on each open
        // so they act on this row's record rather than the last one bound.
        feedingTimeLineHolder.mFeedingMenu.setOnClickListener(view -> {
            // Negative offsets move the dropdown 150 px left and 50 px up from the menu icon.
            mEditDeletePopup.showAsDropDown(view, -150, -50);
            View containerView = mEditDeletePopup.getContentView();
            TextView editOption = containerView.findViewById(R.id.growth_edit);
            editOption.setOnClickListener(v -> {
                mFeedingTimeLineMenu.onMenuClick(0, feedingData);
                mEditDeletePopup.dismiss();
            });
            TextView deleteOption = containerView.findViewById(R.id.growth_delete);
            // Delete from the popup goes through the confirmation dialog, and both dialog buttons
            // dismiss the popup.
            deleteOption.setOnClickListener(v -> {
                showDeleteConfirmationDialog(feedingData);

            });
        });
        // Notes are hidden when empty or when they hold the literal text "null".
        if (!TextUtils.isEmpty(feedingData.getNotes()) && !feedingData.getNotes().equalsIgnoreCase("null")) {
            feedingTimeLineHolder.mFeedingNotes.setVisibility(View.VISIBLE);
            feedingTimeLineHolder.mFeedingNotes.setText(feedingData.getNotes());
        } else {
            feedingTimeLineHolder.mFeedingNotes.setVisibility(View.GONE);
        }
        // The inline edit and delete icons trigger the same actions as the popup options without
        // opening it.
        feedingTimeLineHolder.mFeedingEdit.setOnClickListener(v -> mFeedingTimeLineMenu.onMenuClick(0, feedingData));
        feedingTimeLineHolder.mFeedingDelete.setOnClickListener(view -> {
            showDeleteConfirmationDialog(feedingData);
        });
        // The animation restarts on every bind while the epoch is in the list; otherwise it is
        // paused and hidden, so a recycled row does not keep playing.
        if (mImageUploadPrgressEpochList.contains(feedingData.getEpochValue())) {
            feedingTimeLineHolder.mLottieAnimationView.setVisibility(View.VISIBLE);
            feedingTimeLineHolder.mLottieAnimationView.setAnimation("color_progress.json");
            feedingTimeLineHolder.mLottieAnimationView.playAnimation();
        } else {
            feedingTimeLineHolder.mLottieAnimationView.pauseAnimation();
            feedingTimeLineHolder.mLottieAnimationView.setVisibility(View.GONE);
        }
        // Cancels any pending Picasso load on this recycled image view so an earlier row's
        // thumbnail cannot arrive after this row is bound.
        Picasso.with(mContext.getApplicationContext()).cancelRequest(feedingTimeLineHolder.mFeedingImage);
        // With an image for this epoch, the add-image icon is hidden and a locally cached
        // thumbnail is tried before the remote thumbnail URL.
        if (mFeedingImageMap.size() > 0) {
            if (mFeedingImageMap.containsKey(feedingData.getEpochValue())) {
                feedingTimeLineHolder.mImageEdit.setVisibility(View.GONE);
                int imageSize = BaseContext.getBaseContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_image_size);
                // Thumbnails are cached with a "th_" prefix; 2 selects the image file type
                Bitmap bitmap = ImageUploadUtil.loadImageFromStorage("th_" + TrackerUtil.getFileName(feedingData.getProfileId(), feedingData.getEpochValue(), 2), imageSize);
                if (bitmap != null) {
                    // Scaled to the exact square thumbnail size; the same bitmap is passed to the
                    // enlarge callback so the larger view can show it at once.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, true);
                    feedingTimeLineHolder.mFeedingImage.setImageBitmap(scaledBitmap);
                    LogUtil.d("testPic", "Feeding Load from cache");
                    CircleImageView img = feedingTimeLineHolder.mFeedingImage;
                    feedingTimeLineHolder.mFeedingImage.setOnClickListener(v -> mFeedingTimeLineMenu.onImageEnLargeClick(img, mFeedingImageMap.get(feedingData.getEpochValue()), scaledBitmap));
                } else {
                    // Picasso shows the feeding icon while loading and on failure; onError also
                    // shows the add-image icon again.
                    Picasso.with(mContext.getApplicationContext()).load(mFeedingImageMap.get(feedingData.getEpochValue()).getThumbnail()).placeholder(R.drawable.ic_feeding_timeline)
                            .resizeDimen(R.dimen.thumbnail_image_size, R.dimen.thumbnail_image_size).error(R.drawable.ic_feeding_timeline).into(feedingTimeLineHolder.mFeedingImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            feedingTimeLineHolder.mImageEdit.setVisibility(View.VISIBLE);
                        }
                    });
                    LogUtil.d("testPic", "Feeding Load from url");
                    CircleImageView img = feedingTimeLineHolder.mFeedingImage;
                    // Passes null for the bitmap because nothing was decoded locally in this
                    // branch.
                    feedingTimeLineHolder.mFeedingImage.setOnClickListener(v -> mFeedingTimeLineMenu.onImageEnLargeClick(img, mFeedingImageMap.get(feedingData.getEpochValue()), null));
                }
            } else {
                // No image for this record: the default icon shows, and tapping either the image
                // or the edit icon sends code 2 with the record.
                feedingTimeLineHolder.mFeedingImage.setImageResource(R.drawable.ic_feeding_timeline);
                feedingTimeLineHolder.mImageEdit.setVisibility(View.VISIBLE);
                feedingTimeLineHolder.mFeedingImage.setOnClickListener(v -> mFeedingTimeLineMenu.onMenuClick(2, feedingData));
                feedingTimeLineHolder.mImageEdit.setOnClickListener(v -> mFeedingTimeLineMenu.onMenuClick(2, feedingData));
            }
        } else {
            feedingTimeLineHolder.mFeedingImage.setImageResource(R.drawable.ic_feeding_timeline);
            feedingTimeLineHolder.mImageEdit.setVisibility(View.VISIBLE);
            feedingTimeLineHolder.mFeedingImage.setOnClickListener(v -> mFeedingTimeLineMenu.onMenuClick(2, feedingData));
            feedingTimeLineHolder.mImageEdit.setOnClickListener(v -> mFeedingTimeLineMenu.onMenuClick(2, feedingData));
        }
    }

    @NonNull
    @Override
    public FeedingTimeLineVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.feeding_timeline_item, viewGroup, false);
        // Each new holder rebuilds the shared popup; click handlers read the field when clicked,
        // so every row opens the most recently built one.
        setUpEditDeleteOption();
        return new FeedingTimeLineVH(layoutView);
    }

    @Override
    public int getItemViewType(int pos) {
        // Only the default view type is used, so every row uses the same layout.
        return super.getItemViewType(pos);
    }

    @Override
    public int getItemCount() {
        return mFeedingItem.size();
    }

    @Override
    public long getItemId(int pos) {
        // Keeps the default item id, so the adapter does not supply stable ids.
        return super.getItemId(pos);
    }

    /**
     * Holds a row's views, looked up once at creation. mFeedingText2 shows the duration or
     * solid-food label, and mFeedingText3 shows the reaction or the type details.
     */
    static class FeedingTimeLineVH extends RecyclerView.ViewHolder {

        private TextView mFeedingTime;
        private TextView mFeedingText2;
        private TextView mSideText;
        private TextView mFeedingText3;
        private TextView mFeedingNotes;
        private ImageView mFeedingMenu;
        private CircleImageView mFeedingImage;
        private ImageView mImageEdit;
        private LottieAnimationView mLottieAnimationView;
        private ImageView mFeedingDelete, mFeedingEdit;

        FeedingTimeLineVH(View view) {
            super(view);
            mFeedingImage = view.findViewById(R.id.feeding_image);
            mImageEdit = view.findViewById(R.id.image_edit);
            mLottieAnimationView = view.findViewById(R.id.animation_view);
            mFeedingTime = view.findViewById(R.id.time_text);
            mFeedingText2 = view.findViewById(R.id.duration_text);
            mSideText = view.findViewById(R.id.side_text);
            mFeedingText3 = view.findViewById(R.id.type_text);
            mFeedingNotes = view.findViewById(R.id.notes);
            mFeedingMenu = view.findViewById(R.id.menu);
            mFeedingDelete = view.findViewById(R.id.delete_img);
            mFeedingEdit = view.findViewById(R.id.edit_img);
        }
    }

    private void setUpEditDeleteOption() {
        LayoutInflater inflater = (LayoutInflater) BaseContext.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View containerView = inflater.inflate(R.layout.tracker_edit_delete_popup, null);
        // The popup is created focusable and given a background drawable, which lets a touch
        // outside it dismiss it.
        mEditDeletePopup = new PopupWindow(containerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mEditDeletePopup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edit_delete_popup_bg));
    }

    /**
     * Appends only records whose epoch has not been seen since the last clearHashSet, then
     * re-sorts newest first. The re-sort can place new records between shown rows, so the whole
     * list is rebound. If every record is a duplicate, the size is unchanged and nothing is
     * notified.
     */
    void setFeedingData(List<FeedingData> feedingList) {
        // Holds the list size before appending; it is compared with the size afterward to decide
        // whether to notify.
        int firstVisibleItem = 0;
        if (mFeedingItem == null) {
            mFeedingItem = getFeedingList(feedingList);
        } else {
            firstVisibleItem = mFeedingItem.size();
            mFeedingItem.addAll(getFeedingList(feedingList));
        }
        // Example: shown epochs [300, 100] and incoming [200, 100] drop the repeated 100, append
        // 200 and sort to [300, 200, 100]. The size goes from 2 to 3, so the list is rebound.
        Collections.sort(mFeedingItem, new SortingHelper());
        if (firstVisibleItem != mFeedingItem.size()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps only the first record for each epoch value, both within this batch and across earlier
     * calls. Each record it accepts is stored in the seen-map, and the result keeps the batch
     * order.
     */
    private List<FeedingData> getFeedingList(List<FeedingData> feedingList) {
        List<FeedingData> uniqueFeedingDataList = new ArrayList<>();
        for (int j=0;j<feedingList.size();j++){
            FeedingData epoch=feedingList.get(j);
            FeedingData value = feedingDataHashSet.get(epoch.getEpochValue());
            if (value == null) {
                feedingDataHashSet.put(epoch.getEpochValue(), epoch);
                uniqueFeedingDataList.add(epoch);
            }
        }
        return uniqueFeedingDataList;
    }

    /**
     * Empties the shown list, notifying only if it had rows, and forgets all seen epochs.
     * clearData alone leaves the map intact, so reloading the same records after it would reject
     * all of them.
     */
    public void clearHashSet() {
        clearData();
        feedingDataHashSet.clear();
    }

    /**
     * Returns the adapter's own list, so changes made through it alter the rows without any
     * notification.
     */
    public List<FeedingData> getFeedingData() {
        return mFeedingItem;
    }

    /**
     * Replaces the progress list without notifying; rows pick up the change at their next bind.
     */
    void setProgressList(List<Integer> progressList) {
        mImageUploadPrgressEpochList = progressList;
    }

    /**
     * Rebinds every row, because any record may gain or lose a thumbnail with the new map.
     */
    void setFeedingImage(Map<Integer, ImageDetail> imageMap) {
        mFeedingImageMap = imageMap;
        if (mFeedingItem != null) {
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        if (mFeedingItem != null) {
            if (!mFeedingItem.isEmpty()) {
                mFeedingItem.clear();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the first record equal to the argument and rebinds all rows. The epoch stays in the
     * seen-map, so that record is rejected by setFeedingData until clearHashSet.
     */
    private void deleteItem(FeedingData feedingDel) {
        mFeedingItem.remove(feedingDel);
        notifyDataSetChanged();
    }

    /**
     * Seconds to display text. Example: 45 gives the seconds resource formatted with "45"; 60
     * gives "1" plus mins; 125 gives min 2 and sec 5, so "2 mins 5 seconds". Zero or negative
     * input gives an empty string.
     */
    private String getDuration(int duration) {
        int min = (int) TimeUnit.SECONDS.toMinutes(duration);
        if (duration > 0 && duration < 60) {
            return BaseContext.getBaseContext().getString(R.string.video_recording_duration_time, String.valueOf(duration));
        } else if (min > 0) {
            int sec = duration % 60;
            String timeDuration = min + " " + BaseContext.getBaseContext().getString(R.string.mins);
            if (sec != 0) {
                timeDuration = timeDuration + " " + sec + " " + BaseContext.getBaseContext().getString(R.string.seconds);
            }
            return timeDuration;
        }
        return "";
    }

    /**
     * Sorts newest first. Integer.compare avoids the overflow that subtracting two large epoch
     * values could cause.
     */
    private class SortingHelper implements Comparator<FeedingData> {
        @Override
        public int compare(FeedingData o1, FeedingData o2) {
            return Integer.compare(o2.getEpochValue(), o1.getEpochValue());
        }
    }

    /**
     * On confirm, the listener gets code 1 before the row is removed locally, so it still receives
     * the record as it was shown.
     */
    private void showDeleteConfirmationDialog(FeedingData feedingDelete) {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.delete_warning))
                .setPositiveButton(mContext.getString(R.string.Delete), (dialog1, which) -> {
                    if (mFeedingTimeLineMenu != null) {
                        mFeedingTimeLineMenu.onMenuClick(1, feedingDelete);
                    }
                    deleteItem(feedingDelete);
                    mEditDeletePopup.dismiss();
                }).setNegativeButton(mContext.getString(R.string.cancel), (dialog1, which) -> {
                    mEditDeletePopup.dismiss();
                }).show();

        // Buttons are styled after show(), because AlertDialog creates its button views only once
        // it is shown.
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(mContext.getResources().getColor(R.color.colorBluePrimaryDark));
        negativeButton.setAllCaps(true);

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(mContext.getResources().getColor(R.color.colorBluePrimaryDark));
        positiveButton.setAllCaps(true);

        // Looks up the platform message view after show() and centres its text.
        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }
}
