/*
 * Feeds a RecyclerView with pumping records kept newest first, turning each record's epoch,
 * duration, left and right quantities and notes into row text. Records come in through
 * setPumpingData, which drops any whose epoch is already in the epoch map. A record is therefore
 * shown once, until clearHashSet empties both the list and the map. The edit icon hands the record
 * straight to the listener with action 0. The delete icon first asks for confirmation, then
 * reports action 1 to the listener and removes the row locally.
 */
package com.jalbebex.norlera.pumping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingData;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PumpingTimelineAdapter extends RecyclerView.Adapter<PumpingTimelineAdapter.PumpingTimeLineVH> {
    Context mContext;
    private PopupWindow mEditDeletePopup;
    private List<PumpingData> mPumpingItem = new ArrayList<>();
    /**
     * Keyed by epoch value, this holds every record ever accepted. clearData and deleteItem leave
     * it as it is, so a removed record with the same epoch is still rejected on later loads until
     * clearHashSet runs.
     */
    private HashMap<Integer, PumpingData> pumpingDataHashSet = new HashMap<>();
    PumpingMenuSelectListener mPumpingTimeLineMenu;
    /**
     * Read once, at construction. "metric" picks the ml symbol and any other value picks oz. Only
     * "standard" and "metric" lead to rounding; any other value shows the raw quantity.
     */
    private String mUnitPref;

    public PumpingTimelineAdapter(Context context, PumpingMenuSelectListener mNoteListener) {
        mPumpingTimeLineMenu = mNoteListener;
        mContext = context;
        mUnitPref = SDKSharedPreferenceHelper.getInstance().getString("unit_pref", "standard");

    }

    @Override
    public void onBindViewHolder(PumpingTimeLineVH viewHolder, int position) {
        PumpingData pumpingData = mPumpingItem.get(position);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                mContext.getResources().getString(R.string.baby_tracker_content_format), Locale.getDefault());
        // For the US country code, the localized resource pattern is replaced by a fixed English
        // pattern of abbreviated month, two-digit day and four-digit year.
        if(TrackerUtil.getCountryCode().equals(Locale.US.getCountry())) {
            simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        }

        String day = NorleRaUtil.epochToDate(pumpingData.getEpochValue(), simpleDateFormat);
        // The record's day and today are each formatted and then parsed with the same pattern,
        // which drops the time of day. Equal Dates then mean the same calendar day under that
        // pattern. A parse failure leaves a null, and the plain date text is kept.
        Date todayDate = null, pumpingDate = null;
        try {
            pumpingDate = simpleDateFormat.parse(day);
            String todayDateFormatted = simpleDateFormat.format(new Date());
            todayDate = simpleDateFormat.parse(todayDateFormatted);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String text =  day;
        if (todayDate != null && pumpingDate != null && pumpingDate.equals(todayDate)) {
            text = BaseContext.getBaseContext().getString(R.string.today);
        }

        SimpleDateFormat sdf = new SimpleDateFormat(mContext.getResources().getString(R.string.time_format_locale), Locale.getDefault());
        String time = NorleRaUtil.epochToDate(pumpingData.getEpochValue(), sdf);

        // The row reads as the date (or the today string), a blank line, then the pumping-time
        // label and the clock time.
        text = text + "\n\n" + mContext.getResources().getString(R.string.pumping_time) + ": " + time;

        viewHolder.mPumpingTime.setText(text);
        // The duration line is shown only for a positive total, and is hidden otherwise so that a
        // recycled row does not keep an old duration.
        if(pumpingData.getTotalTime() > 0){
            viewHolder.mPumpingDuration.setVisibility(View.VISIBLE);
            text = BaseContext.getBaseContext().getResources().getString(R.string.duration) + " " + getDuration(pumpingData.getTotalTime());
            viewHolder.mPumpingDuration.setText(text);
        } else {
            viewHolder.mPumpingDuration.setVisibility(View.GONE);
        }

        // Reset to null so that TextUtils.isEmpty can tell whether any side was added.
        text = null;
        String temp;
        double quantity = pumpingData.getLeftQuanity();
        String symbol;
        if (mUnitPref.equalsIgnoreCase("metric")) {
            symbol = "ml";
        } else {
            symbol = "oz";
        }
        // A side whose quantity is zero is left out entirely. The number keeps Java's double
        // formatting with the symbol right after it, so 2.0 shows as "2.0oz". The left part ends
        // in two spaces so the right part can be joined on directly.
        if (quantity != 0) {
            if (mUnitPref.equalsIgnoreCase("standard")) {
                quantity = NorleRaUtil.roundToNearestQuarterDecimal(quantity);
            } else if (mUnitPref.equalsIgnoreCase("metric")) {
                quantity = NorleRaUtil.roundToNearestNumberMl((float) quantity);
            }

            temp = BaseContext.getBaseContext().getResources().getString(R.string.left) + ": " + quantity + symbol + "  ";
            text = temp;
        }

        quantity = pumpingData.getRightQuantity();
        if (quantity != 0) {
            if (mUnitPref.equalsIgnoreCase("standard")) {
                quantity = NorleRaUtil.roundToNearestQuarterDecimal(quantity);
            } else if (mUnitPref.equalsIgnoreCase("metric")) {
                quantity = NorleRaUtil.roundToNearestNumberMl((float) quantity);
            }
            temp = BaseContext.getBaseContext().getResources().getString(R.string.right) + ": " + quantity + symbol;
            // When the left side was skipped, the right part becomes the whole text. Otherwise it
            // is appended after the left part.
            if (TextUtils.isEmpty(text)) {
                text = temp;
            } else {
                text = text.concat(temp);
            }
        }

        // An empty string is set explicitly because view holders are reused, and a row with no
        // quantities would otherwise show the previous row's text.
        if (!TextUtils.isEmpty(text)) {
            viewHolder.mPumpingLeftRightText.setText(text);
        } else {
            viewHolder.mPumpingLeftRightText.setText("");
        }

        // Notes are hidden when they are empty or hold the literal word null in any letter case.
        if (!TextUtils.isEmpty(pumpingData.getNotes()) && !pumpingData.getNotes().equalsIgnoreCase("null")) {
            viewHolder.mPumpingNotes.setVisibility(View.VISIBLE);
            viewHolder.mPumpingNotes.setText(pumpingData.getNotes());
        } else {
            viewHolder.mPumpingNotes.setVisibility(View.GONE);
        }

        // The listeners are attached again on every bind so that each one captures the record of
        // this position, not the record a reused holder showed before.
        viewHolder.mPumpingEdit.setOnClickListener(view -> mPumpingTimeLineMenu.onMenuClick(0, pumpingData));
        viewHolder.mPumpingDelete.setOnClickListener(view -> showDeleteConfirmationDialog(pumpingData));

    }

    @Override
    public PumpingTimelineAdapter.PumpingTimeLineVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pump_timeline_item, parent, false);
        // Each new view holder builds a new popup and stores it in mEditDeletePopup, replacing the
        // one before. The dialog buttons dismiss whichever popup is current.
        setUpEditDeleteOption();
        return new PumpingTimelineAdapter.PumpingTimeLineVH(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mPumpingItem.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public static class PumpingTimeLineVH extends RecyclerView.ViewHolder {

        public TextView mPumpingLeftRightText;
        public TextView mPumpingTime;
        public TextView mPumpingNotes;
        public TextView mPumpingDuration;
        public ImageView mPumpingMenu;
        public ImageView mPumpingEdit;
        public ImageView mPumpingDelete;

        public PumpingTimeLineVH(View v) {
            super(v);
            mPumpingTime = (TextView) v.findViewById(R.id.time_text);
            mPumpingDuration = (TextView) v.findViewById(R.id.duration_text);
            mPumpingLeftRightText = (TextView) v.findViewById(R.id.type_text);
            mPumpingNotes = (TextView) v.findViewById(R.id.notes);
            mPumpingDelete = (ImageView) v.findViewById(R.id.delete_img);
            mPumpingEdit = (ImageView) v.findViewById(R.id.edit_img);
        }
    }

    private void setUpEditDeleteOption() {
        LayoutInflater inflater = (LayoutInflater) BaseContext.getBaseContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.tracker_edit_delete_popup, null);
        mEditDeletePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mEditDeletePopup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edit_delete_popup_bg));
    }

    /**
     * Appends only entries with unseen epochs, then re-sorts the whole list newest first. The re-sort
     * can place new entries between shown rows, so the whole list is rebound.
     */
    public void setPumpingData(List<PumpingData> pumpingDataList) {
        int startInsertPos = 0;
        if (mPumpingItem == null) {
            mPumpingItem = getPumpingList(pumpingDataList);
        } else {
            startInsertPos = mPumpingItem.size();
            mPumpingItem.addAll(getPumpingList(pumpingDataList));
        }
        Collections.sort(mPumpingItem, new SortingHelper());
        notifyDataSetChanged();
    }

    /**
     * Keeps input order and the first occurrence of each epoch. It rejects epochs seen in earlier
     * calls and repeats within the same list, and it records each accepted epoch in the map.
     */
    private List<PumpingData> getPumpingList(List<PumpingData> dataList) {
        List<PumpingData> cleansedList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            PumpingData data = dataList.get(i);
            if (pumpingDataHashSet.get(data.getEpochValue()) == null) {
                pumpingDataHashSet.put(data.getEpochValue(), data);
                cleansedList.add(data);
            }
        }
        return cleansedList;
    }

    /**
     * Clears the shown rows first, then forgets the seen epochs, so that the next setPumpingData
     * accepts everything again.
     */
    public void clearHashSet() {
        clearData();
        pumpingDataHashSet.clear();
    }

    public void clearData() {
        // The adapter is notified only when rows were actually removed. An empty list triggers no
        // redraw.
        if (mPumpingItem != null && !mPumpingItem.isEmpty()) {
            mPumpingItem.clear();
            this.notifyDataSetChanged();
        }
    }

    public void deleteItem(PumpingData pumpingData) {
        // Removes the first element that equals the record by PumpingData.equals. Its epoch stays
        // in the map.
        mPumpingItem.remove(pumpingData);
        notifyDataSetChanged();
    }

    private class SortingHelper implements Comparator<PumpingData> {

        @Override
        public int compare(PumpingData current, PumpingData next) {
            // The arguments are swapped so that the larger epoch sorts first, giving newest first.
            // Integer.compare cannot overflow the way subtraction could on far-apart values.
            return Integer.compare(next.getEpochValue(), current.getEpochValue());
        }
    }

    /**
     * Seconds from 1 to 59 use the seconds-only format string. For 125 seconds, min is 2 and sec
     * is 5, giving "2 <mins> 5 <seconds>". For 120 seconds the seconds part is left out, giving "2
     * <mins>". Zero or a negative value returns an empty string.
     */
    private String getDuration(int seconds) {
        long min = TimeUnit.SECONDS.toMinutes(seconds);
        String durationText = "";
        if(seconds > 0 && seconds < 60){
            return BaseContext.getBaseContext().getString(R.string.video_recording_duration_time, String.valueOf(seconds));
        } else if(min > 0){
            int sec = seconds % 60;

            durationText += min + " " + BaseContext.getBaseContext().getString(R.string.mins);
            if(sec != 0) {
                durationText += " " + sec + " " + BaseContext.getBaseContext().getString(R.string.seconds);
            }
        }
        return durationText;
    }

    /**
     * On confirm, the listener hears action 1 before the row is removed locally, and it is skipped
     * when there is no listener. Both buttons dismiss the current popup.
     */
    public void showDeleteConfirmationDialog(PumpingData pumpingData) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.delete_warning))
                .setPositiveButton(mContext.getString(R.string.Delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (mPumpingTimeLineMenu != null) {
                            mPumpingTimeLineMenu.onMenuClick(1, pumpingData);
                        }
                        deleteItem(pumpingData);


                        mEditDeletePopup.dismiss();
                    }
                })
                .setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEditDeletePopup.dismiss();
                    }
                }).show();

        // AlertDialog creates its buttons only once it is shown, so getButton and the styling must
        // follow show().
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(mContext.getResources().getColor(R.color.colorBluePrimaryDark));
        negativeButton.setAllCaps(true);
        Button ok = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.setTextColor(mContext.getResources().getColor(R.color.colorBluePrimaryDark));
        ok.setAllCaps(true);

        // The platform message TextView is found after show() and centred.
        TextView messageTxt = (TextView) alertDialog.findViewById(android.R.id.message);
        messageTxt.setGravity(Gravity.CENTER);
    }
}
