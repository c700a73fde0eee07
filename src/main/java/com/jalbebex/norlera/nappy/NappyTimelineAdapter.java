/*
 * Shows nappy log entries as RecyclerView rows, newest first, filling each row with the entry's
 * date, type, texture, colour, notes and photo. Entries arrive through setNappyData, which drops
 * any epoch already seen in nappyDataHashSet. Images arrive through setNappyImage, keyed by the
 * same epoch, and both setters rebind every row. Edit, delete and photo taps go to
 * INappyMenuSelectListener; a delete first asks for confirmation, then the adapter removes the row
 * itself. All rows share one popup window for the overflow menu, and rows whose epoch is in the
 * upload-progress list show an animation.
 */
package com.jalbebex.norlera.nappy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvalia.R;
import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.norlera.image.ImageUploadUtil;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.nappytracker.NappyData;
import com.jalbebex.framework.common.BaseContext;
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

public class NappyTimelineAdapter extends RecyclerView.Adapter<NappyTimelineAdapter.NappyTimelineViewHolder> {
    /**
     * Rows in display order, which setNappyData sorts by descending epoch; the epoch value serves
     * as the entry's identity everywhere in this adapter.
     */
    private List<NappyData> mNappyDataList = new ArrayList<>();
    /**
     * One overflow popup shared by all rows; onCreateViewHolder replaces it each time a holder is
     * created.
     */
    private PopupWindow mEditDeletePopup;
    private INappyMenuSelectListener mMenuListener;
    Context mContext;
    /**
     * Epochs of entries whose image upload is in progress; the caller's list is stored by
     * reference, so its later changes show on the next bind.
     */
    private List<Integer> mImageUploadPrgressEpochList = new ArrayList<>();
    /**
     * Image details keyed by entry epoch; an entry with no key gets the placeholder icon and an
     * add-photo action.
     */
    private Map<Integer, ImageDetail> mNappyImageMap = new HashMap<>();

    /**
     * The context is used for resources and to build the delete AlertDialog, so it must be one
     * that can host a dialog, such as an Activity.
     */
    public NappyTimelineAdapter(Context activity, INappyMenuSelectListener listener, List<Integer> imgUploadList) {
        mContext = activity;
        mMenuListener = listener;
        mImageUploadPrgressEpochList = imgUploadList;
    }


    @NonNull
    @Override
    public NappyTimelineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nappy_timeline_item, parent, false);
        // Runs for every new holder, so the popup that a tap shows is the one built for the most
        // recently created holder.
        setUpEditDeleteOption();
        return new NappyTimelineViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NappyTimelineViewHolder holder, int position) {
        NappyData nappyData = mNappyDataList.get(position);
        String dateTime = "";
        String epochToDateString = "";
        Date epochDate = null;
        Date currentDate = null;

        // The US country code gets a fixed English pattern and other countries a localized
        // resource pattern; either way the text after the comma is reused below as the time part.
        if(TrackerUtil.getCountryCode().equals(Locale.US.getCountry())) {
            dateTime = NorleRaUtil.epochToDate(nappyData.getEpochValue(), new SimpleDateFormat("MMM dd, yyyy, hh:mm a", Locale.ENGLISH));

        }else {
            dateTime = NorleRaUtil.epochToDate(nappyData.getEpochValue(),
                    new SimpleDateFormat(mContext.getResources().getString(R.string.baby_tracker_content_format_date_time), Locale.getDefault()));
        }

        // The date-only string uses the default locale and is re-parsed with the
        // baby_tracker_content_format pattern; if that pattern cannot read it, ParseException
        // leaves epochDate null and the row shows the full dateTime.
        epochToDateString = NorleRaUtil.epochToDate(nappyData.getEpochValue(),
                new SimpleDateFormat("dd MMM yyyy")); // convert epoch value to String

        String timeString = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(mContext.getResources().getString(R.string.baby_tracker_content_format), Locale.getDefault());
            epochDate =  sdf.parse(epochToDateString);
            // Formatting then parsing the current time drops the time of day, so the equals check
            // below compares calendar days only.
            currentDate = sdf.parse(sdf.format(new Date()));

            // A time part is kept only when dateTime contains exactly one comma; the US pattern
            // contains two, so it splits into three parts and timeString stays null.
            String[] arrOfStr = dateTime.split(",");
            if(arrOfStr != null && arrOfStr.length == 2)
                timeString = arrOfStr[1];

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // For an entry dated today the row shows the localized "today" string plus the text after
        // the comma, which keeps its leading space.
        if (epochDate != null && timeString != null && epochDate.equals(currentDate)) {
            String result = mContext.getString(R.string.today) + "," +timeString;
            holder.mDateText.setText(result);
        } else
            holder.mDateText.setText(dateTime);

        // getTextForType shows the mixed label for any type it does not recognize.
        holder.mTypeText.setText(getTextForType(nappyData.getType()));

        // The empty string and the literal values "null" and "noData" (in any case) hide both
        // texture views. Both branches set visibility because a recycled holder may still show the
        // previous row's state.
        if (TextUtils.isEmpty(nappyData.getTexture()) || nappyData.getTexture().equalsIgnoreCase("null") || nappyData.getTexture().equalsIgnoreCase("noData")) {
            holder.mTextureText.setVisibility(View.GONE);
            holder.mTextureLabel.setVisibility(View.GONE);
        } else {
            holder.mTextureText.setVisibility(View.VISIBLE);
            holder.mTextureLabel.setVisibility(View.VISIBLE);
            holder.mTextureText.setText(getTextForTexture(nappyData.getTexture()));
        }

        if (TextUtils.isEmpty(nappyData.getColour()) || nappyData.getColour().equalsIgnoreCase("null") || nappyData.getColour().equalsIgnoreCase("noData")) {
            holder.mColorLabel.setVisibility(View.GONE);
            holder.mColorImage.setVisibility(View.GONE);
        } else {
            holder.mColorLabel.setVisibility(View.VISIBLE);
            holder.mColorImage.setVisibility(View.VISIBLE);
            // This cast assumes the swatch's drawable is a GradientDrawable; setColor recolours it
            // for this row.
            GradientDrawable gd = (GradientDrawable) holder.mColorImage.getDrawable();
            gd.setColor(getColorFromText(nappyData.getColour()));
        }

        // Notes are hidden for "null" but not for "noData", unlike texture and colour.
        if (TextUtils.isEmpty(nappyData.getNotes()) || nappyData.getNotes().equalsIgnoreCase("null")) {
            holder.mNotesText.setVisibility(View.GONE);
        } else {
            holder.mNotesText.setVisibility(View.VISIBLE);
            holder.mNotesText.setText(nappyData.getNotes());
        }

        holder.mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offsets -150 and -50 pixels place the popup left of and above the menu icon.
                // Its listeners are set again on every tap so that they act on the row that was
                // tapped.
                mEditDeletePopup.showAsDropDown(v, -150, -50);

                View popupView = mEditDeletePopup.getContentView();
                TextView editTextView = popupView.findViewById(R.id.growth_edit);
                editTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mMenuListener != null)
                            mMenuListener.onUpdate(nappyData, null);

                        mEditDeletePopup.dismiss();
                    }
                });
                TextView deleteTextView = popupView.findViewById(R.id.growth_delete);
                deleteTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup stays open behind the dialog; the dialog's buttons dismiss it.
                        showDeleteConfirmationDialog(nappyData);
                    }
                });
            }
        });

        holder.mDeleteImage.setOnClickListener(view -> {
            showDeleteConfirmationDialog(nappyData);
        });

        holder.mEditImage.setOnClickListener(view -> {
            if (mMenuListener != null) {
                mMenuListener.onUpdate(nappyData, null);
            }
        });

        // contains compares Integer values by equals, so the autoboxed epoch matches stored
        // entries.
        if (mImageUploadPrgressEpochList.contains(nappyData.getEpochValue())) {
            holder.mLottieAnimationView.setVisibility(View.VISIBLE);
            holder.mLottieAnimationView.setAnimation("color_progress.json");
            holder.mLottieAnimationView.playAnimation();
        } else {
            // Pausing before hiding stops a recycled holder from running an animation left over
            // from another row.
            holder.mLottieAnimationView.pauseAnimation();
            holder.mLottieAnimationView.setVisibility(View.GONE);
        }

        // Cancels any pending Picasso load into this recycled view, so a late result for an
        // earlier row cannot overwrite this one.
        Picasso.with(mContext.getApplicationContext()).cancelRequest(holder.mNappyImage);
        // An empty map takes the same placeholder path as a missing key.
        if (mNappyImageMap.size() > 0) {
            if (mNappyImageMap.containsKey(nappyData.getEpochValue())) {
                holder.mImageEdit.setVisibility(View.GONE);
                Bitmap bitmap = null;
                int thumbnailSize = BaseContext.getBaseContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_image_size);
                // The stored thumbnail is tried first, named "th_" plus the TrackerUtil file name
                // for profile id, epoch and 3; a null result falls back to the URL.
                bitmap = ImageUploadUtil.loadImageFromStorage("th_"+ TrackerUtil.getFileName(nappyData.getProfileId(), nappyData.getEpochValue(), 3), thumbnailSize);
                if (bitmap != null) {
                    // The bitmap is scaled to a thumbnailSize square, and the scaled copy is
                    // handed to the enlarge callback so it can be shown without loading again.
                    Bitmap newPic = Bitmap.createScaledBitmap(bitmap, thumbnailSize, thumbnailSize, true);
                    holder.mNappyImage.setImageBitmap(newPic);
                    LogUtil.d("testPic", "diaper Load from cache");
                    CircleImageView finalImg = holder.mNappyImage;
                    holder.mNappyImage.setOnClickListener(view -> {
                        mMenuListener.onImageEnLargeClick(finalImg, mNappyImageMap.get(nappyData.getEpochValue()), newPic);
                    });
                } else {
                    // Shows the placeholder while loading and on error; onError also shows the
                    // edit overlay so a photo that failed to load can be replaced.
                    Picasso.with(mContext.getApplicationContext())
                            .load(mNappyImageMap.get(nappyData.getEpochValue()).getThumbnail())
                            .placeholder(R.drawable.ic_diaper_timeline)
                            .resizeDimen(R.dimen.thumbnail_image_size, R.dimen.thumbnail_image_size)
                            .error(R.drawable.ic_diaper_timeline)
                            .into(holder.mNappyImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    holder.mImageEdit.setVisibility(View.VISIBLE);
                                }
                            });
                    LogUtil.d("testPic", "diaper Load from url");
                    CircleImageView finalImg = holder.mNappyImage;
                    holder.mNappyImage.setOnClickListener(view -> {
                        // A null bitmap tells the enlarge callback that the image came from the
                        // URL and no decoded copy is available.
                        mMenuListener.onImageEnLargeClick(finalImg, mNappyImageMap.get(nappyData.getEpochValue()), null);
                    });
                }
            } else {
                // No image for this epoch: both the picture and the edit icon start photo
                // selection through updatePic.
                holder.mNappyImage.setImageResource(R.drawable.ic_diaper_timeline);
                holder.mImageEdit.setVisibility(View.VISIBLE);
                holder.mNappyImage.setOnClickListener(view -> mMenuListener.updatePic(nappyData));
                holder.mImageEdit.setOnClickListener(view -> mMenuListener.updatePic(nappyData));
            }
        } else {
            holder.mNappyImage.setImageResource(R.drawable.ic_diaper_timeline);
            holder.mImageEdit.setVisibility(View.VISIBLE);
            holder.mNappyImage.setOnClickListener(view -> mMenuListener.updatePic(nappyData));
            holder.mImageEdit.setOnClickListener(view -> mMenuListener.updatePic(nappyData));

        }
    }

    @Override
    public int getItemCount() {
        return mNappyDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * The default result is RecyclerView.NO_ID, so rows are not tracked by id and each
     * notifyDataSetChanged rebinds them all.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Looks up the row's views once per inflation so that binding only sets content.
     */
    public static class NappyTimelineViewHolder extends RecyclerView.ViewHolder {

        private TextView mDateText;
        private TextView mTypeText;
        private TextView mTextureText;
        private TextView mColorLabel;
        private TextView mTextureLabel;
        private ImageView mColorImage;
        private TextView mNotesText;
        private ImageView mMenu;
        private ImageView mDeleteImage;
        private ImageView mEditImage;
        private CircleImageView mNappyImage;
        private ImageView mImageEdit;
        private LottieAnimationView mLottieAnimationView;

        public NappyTimelineViewHolder(@NonNull View itemView) {
            super(itemView);
            mNappyImage = itemView.findViewById(R.id.nappy_image);
            mLottieAnimationView = itemView.findViewById(R.id.animation_view);
            mImageEdit = itemView.findViewById(R.id.image_edit);
            mDateText = itemView.findViewById(R.id.nappy_date);
            mTextureText = itemView.findViewById(R.id.nappy_texture_value);
            mTypeText = itemView.findViewById(R.id.nappy_type);
            mNotesText = itemView.findViewById(R.id.nappy_note);
            mColorImage = itemView.findViewById(R.id.nappy_color_img);
            mTextureLabel = itemView.findViewById(R.id.nappy_texture_text);
            mColorLabel = itemView.findViewById(R.id.nappy_color_text);
            mMenu = itemView.findViewById(R.id.nappy_menu);
            mDeleteImage = itemView.findViewById(R.id.nappy_delete);
            mEditImage = itemView.findViewById(R.id.nappy_edit);
        }
    }

    /**
     * Clears the rows but not nappyDataHashSet, so setNappyData still skips epochs seen before;
     * clearHashSet resets both.
     */
    public void clearData() {
        if (mNappyDataList != null && !mNappyDataList.isEmpty()) {
            mNappyDataList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * No notify here; the new list takes effect the next time rows are bound.
     */
    void setProgressList(List<Integer> imgUploadList) {
        mImageUploadPrgressEpochList = imgUploadList;
    }

    /**
     * Every epoch accepted by getNappyList, mapped to its entry; clearData and deleteItem leave it
     * unchanged, so a deleted epoch is skipped if it is offered again.
     */
    private HashMap<Integer,NappyData> nappyDataHashSet =  new HashMap<>();

    /**
     * Appends only entries whose epoch is new, then re-sorts newest first. The re-sort can place new
     * entries between shown rows, so the whole list is rebound.
     */
    public void setNappyData(List<NappyData> nappyList) {
        int positionCount = 0;
        if (mNappyDataList == null) {
            mNappyDataList = getNappyList(nappyList);
        } else {
            positionCount = mNappyDataList.size();
            mNappyDataList.addAll(getNappyList(nappyList));
        }

        // Sorts after merging; for example, existing epochs 300 and 100 plus a new 200 come out as
        // 300, 200, 100.
        Collections.sort(mNappyDataList, new SortingHelper());
        notifyDataSetChanged();
    }

    private List<NappyData> getNappyList(List<NappyData> nappyList) {
        List<NappyData> data=new ArrayList<>();
        // Duplicates inside a single input list are dropped as well: the first entry for an epoch
        // wins, and later ones with that epoch are ignored even if their fields differ.
        for(int key =0;key < nappyList.size();key++){
            NappyData babyHealthData = nappyList.get(key);
            if(nappyDataHashSet.get(babyHealthData.getEpochValue()) == null){
                nappyDataHashSet.put(babyHealthData.getEpochValue(),babyHealthData);
                data.add(babyHealthData);
            }
        }
        return data;
    }

    /**
     * Full reset of both the rows and the seen epochs, so the next setNappyData accepts every
     * entry.
     */
    public void clearHashSet(){
        clearData();
        nappyDataHashSet.clear();
    }

    public List<NappyData> getNappyDataList() {
        // Returns the live list, so changes made by callers affect the rows without a notify.
        return mNappyDataList;
    }

    /**
     * Replaces the map reference and rebinds all rows so the thumbnails appear.
     */
    void setNappyImage(Map<Integer, ImageDetail> mNappyImageMap) {
        this.mNappyImageMap = mNappyImageMap;
        if (mNappyDataList != null) {
            notifyDataSetChanged();
        }
    }

    public void deleteItem(NappyData healthData) {
        // List.remove(Object) removes the first element equal to healthData; the epoch stays in
        // nappyDataHashSet.
        mNappyDataList.remove(healthData);
        notifyDataSetChanged();
    }

    private void setUpEditDeleteOption() {
        // Inflated with the BaseContext inflater and no parent, so WRAP_CONTENT size comes from
        // the PopupWindow; focusable true lets a tap outside the popup dismiss it.
        LayoutInflater inflater = (LayoutInflater) BaseContext.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpLayout = inflater.inflate(R.layout.tracker_edit_delete_popup, null);
        mEditDeletePopup = new PopupWindow(popUpLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mEditDeletePopup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edit_delete_popup_bg));
    }

    /**
     * Maps a stored hex string to an app colour by exact, case-sensitive match, with black for
     * unknown values. The caller passes only non-empty values, which matters because a switch on a
     * null String throws.
     */
    private int getColorFromText(String colour) {
        switch (colour) {
            case "#000000":
                return ResourcesCompat.getColor(mContext.getResources(),R.color.black,null);

            case "#6F7B1A":
                return ResourcesCompat.getColor(mContext.getResources(),R.color.nappy_green,null);

            case "#A03643":
                return ResourcesCompat.getColor(mContext.getResources(),R.color.nappy_red,null);

            case "#BD8428":
                return ResourcesCompat.getColor(mContext.getResources(),R.color.nappy_mustard,null);

            case "#EFC073":
                return ResourcesCompat.getColor(mContext.getResources(),R.color.nappy_yellow,null);
        }
        return ResourcesCompat.getColor(mContext.getResources(),R.color.black,null);
    }

    /**
     * Exact, case-sensitive match; unknown textures show the loose label.
     */
    private String getTextForTexture(String texture) {
        switch (texture) {
            case "Loose":
                return BaseContext.getBaseContext().getResources().getString(R.string.poo_loose);
            case "Seedy":
                return BaseContext.getBaseContext().getResources().getString(R.string.poo_seedy);
            case "Thick":
                return BaseContext.getBaseContext().getResources().getString(R.string.poo_thick);
            case "Chunky":
                return BaseContext.getBaseContext().getResources().getString(R.string.poo_chunky);
            case "Hard":
                return BaseContext.getBaseContext().getResources().getString(R.string.poo_hard);
            case "Sticky":
                return BaseContext.getBaseContext().getResources().getString(R.string.poo_sticky);
            default:
                return BaseContext.getBaseContext().getResources().getString(R.string.poo_loose);
        }
    }

    /**
     * Exact, case-sensitive match; unknown types show the mixed label.
     */
    private String getTextForType(String type) {
        switch (type) {
            case "Mixed":
                return BaseContext.getBaseContext().getResources().getString(R.string.nappy_mixed);
            case "Poopy":
                return BaseContext.getBaseContext().getResources().getString(R.string.nappy_poopy);
            case "Pee":
                return BaseContext.getBaseContext().getResources().getString(R.string.pee);
            default:
                return BaseContext.getBaseContext().getResources().getString(R.string.nappy_mixed);
        }
    }

    /**
     * On confirm the listener is notified first, then the row is removed locally. The popup is
     * dismissed even when the dialog was opened from the row's delete icon and no popup is
     * showing.
     */
    public void showDeleteConfirmationDialog(NappyData nappyData) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.delete_warning))
                .setPositiveButton(mContext.getString(R.string.Delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mMenuListener != null) {
                            mMenuListener.onDelete(nappyData);
                        }
                        deleteItem(nappyData);
                        mEditDeletePopup.dismiss();
                    }
                })
                .setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mEditDeletePopup.dismiss();
                    }
                })
                .show();

        // Dialog buttons exist only after show(), so the styling has to come after it.
        Button buttonbackground = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonbackground.setTextColor(mContext.getResources().getColor(R.color.colorBluePrimaryDark));
        buttonbackground.setAllCaps(true);
        Button buttonbackground1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonbackground1.setTextColor(mContext.getResources().getColor(R.color.colorBluePrimaryDark));
        buttonbackground1.setAllCaps(true);
        // Centres the warning message text in the dialog.
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }


    /**
     * Orders by descending epoch; Integer.compare(o2, o1) puts the larger, newer value first
     * without the overflow risk of subtraction.
     */
    private class SortingHelper implements Comparator<NappyData> {

        @Override
        public int compare(NappyData o1, NappyData o2) {
            return Integer.compare(o2.getEpochValue(), o1.getEpochValue());
        }
    }
}
