/*
 * Shows a baby's growth measurements as a newest-first list of cards, each with date, age at
 * measurement, height, head size, weight, notes and a photo thumbnail. Callers feed entries
 * through setGrowthData, which drops repeated epochs, sorts the list and refreshes it. setDob,
 * setGender, setGrowthImage and setProgressList supply the age, sex, photo map and
 * upload-in-progress epochs that onBindViewHolder reads while binding, and an entry's epoch value
 * is the key that links all of them. Edit, delete and photo actions go back through
 * GrowthTimeLineMenu with codes 0, 1 and 2, and delete asks for confirmation first.
 */
package com.jalbebex.norlera.growth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvalia.R;
import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.norlera.image.ImageUploadUtil;
import com.jalbebex.norlera.util.BabyAge;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.growthtracker.GrowthData;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.squareup.picasso.Picasso;
import com.util.CommonUtil;
import com.util.LogUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GrowthTimeLineAdapter extends
		RecyclerView.Adapter<GrowthTimeLineAdapter.GrowthTimeLineVH> {

	/**
	 * Entries currently shown, kept sorted by epoch with the newest first by setGrowthData;
	 * getGrowthDataList hands out this same list object.
	 */
	private List<GrowthData> mGrowthItem = new ArrayList<>();
	GrowthTimeLineMenu mGrowthTimeLineMenu;
	Context mContext;
	private PopupWindow mEditDeletePopup;
	/**
	 * Epoch values whose photo upload is running; a card whose epoch is in this list shows the
	 * progress animation.
	 */
	private List<Integer> mImageUploadPrgressEpochList = new ArrayList<>();
	/**
	 * Photo details keyed by entry epoch; an entry with no key here shows the placeholder and
	 * offers to add a photo.
	 */
	private Map<Integer, ImageDetail> mGrowthImageMap = new HashMap<>();
	private boolean mIsBabyBoy = false;
	/**
	 * Baby's current age in whole months, set by setDob. Percentile colouring applies only while
	 * it is 24 or less, so it is on until setDob runs.
	 */
	private int mBabyAgeMonth = 0;
	private String mDob;
	/**
	 * Every entry accepted so far, keyed by epoch, so that getPumpingList can drop repeats across
	 * calls; only clearHashSet empties it.
	 */
	private HashMap<Integer, GrowthData> pumpingDataHashSet = new HashMap<Integer, GrowthData>();
    private String mUnitPref;// Unit system, "standard" or "metric"; defaults to "standard"
    
	public GrowthTimeLineAdapter(Context context, GrowthTimeLineMenu growthMenu,
			List<Integer> imageUploadPrgressEpochList) {
		mGrowthTimeLineMenu = growthMenu;
		mImageUploadPrgressEpochList = imageUploadPrgressEpochList;
		mContext = context;
        // The preference is read only here, so a later change takes effect only in a new adapter.
        mUnitPref = SDKSharedPreferenceHelper.getInstance().getString("unit_pref", "standard");

    }

	@Override
	public GrowthTimeLineVH onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View growthTimeLineView = inflater.inflate(R.layout.growth_timeline_item,parent, false);
		// Each created holder builds a new popup and overwrites the shared field, so every menu
		// button uses the most recently built popup.
		setUpEditDeleteOption();
		return new GrowthTimeLineVH(growthTimeLineView);
	}

	@Override
	public void onBindViewHolder(GrowthTimeLineVH holder, int position) {
		final GrowthData growthData = mGrowthItem.get(position);
        // US users get a fixed English pattern and others get the localized pattern from
        // resources. UTC is set so the day shown does not shift with the device time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy",Locale.ENGLISH);
		if (!TrackerUtil.getCountryCode().equals(Locale.US.getCountry())){
			sdf = new SimpleDateFormat(mContext.getResources().getString(R.string.baby_tracker_content_format), Locale.getDefault());
		}
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = NorleRaUtil.epochToDate(growthData.getmEpochValue(),sdf);
		holder.mGrowthDate.setText(date);

		// Age is measured at the entry's epoch, not today. From one year on it is shown as total
		// months, so 1 year 3 months gives 15. Under one year it shows whole months, singular at
		// 1, and under one month it shows days or the birthday label. age stays 0 in the day case
		// and when no birth date parses, and that value feeds the percentile lookups below.
		Date babyDate = NorleRaUtil.getBabyDateUTC(mDob);
		int age = 0;
		if(babyDate != null) {
			BabyAge babyAgeNow = NorleRaUtil.calculatorBabyAgeUTC(babyDate, growthData.getmEpochValue());
			if (babyAgeNow.getYears() > 0) {
				age = babyAgeNow.getYears() * 12;
				age += babyAgeNow.getMonths();
				holder.mGrowthAge.setText("(" + age + " " + BaseContext.getBaseContext().getResources().getString(R.string.months) + ")");
			}
			else if (babyAgeNow.getMonths() > 0) {
				if (babyAgeNow.getYears() > 0) {
					age = babyAgeNow.getYears() * 12;
				}
				age += babyAgeNow.getMonths();
				String month = BaseContext.getBaseContext().getResources().getString(R.string.months);
				if (1 == age) {
					month = BaseContext.getBaseContext().getResources().getString(R.string.month);
				}
				holder.mGrowthAge.setText("(" + age + " " + month + ")");
			} else {
				if (babyAgeNow.getDays() > 1) {
					holder.mGrowthAge.setText("(" + babyAgeNow.getDays() + " " + BaseContext.getBaseContext().getResources().getString(R.string.days) + ")");
				} else if (babyAgeNow.getDays() == 1) {
					holder.mGrowthAge.setText("(" + babyAgeNow.getDays() + " " + BaseContext.getBaseContext().getResources().getString(R.string.day) + ")");
				} else if (babyAgeNow.getDays() == 0) {
					holder.mGrowthAge.setText("(" + BaseContext.getBaseContext().getResources().getString(R.string.birthday) + ")");
				}
			}
		}
		double height = growthData.getmHeight();
		double head = growthData.getmHeadSize();
		double weight = growthData.getmWeight();
		// A zero value means not recorded, and the card shows "--" with the label instead of a
		// number.
		if (height == 0) {
			SpannableString spannableString = getSpannableStringForEmptyText(mContext.getString(R.string.growth_height_value));
			holder.mGrowthHeight.setText(spannableString);
		}
		else {
			int heightWt = BaseContext.getBaseContext().getResources().getColor(R.color.text_gray);
			double heightPercentile = height;
			// In standard units the height is held in inches. The percentile lookup gets it
			// converted to centimetres, and the display gets the inch value rounded to the nearest
			// quarter. Metric values go to both unchanged.
			if(mUnitPref.equalsIgnoreCase("standard")){
				heightPercentile = TrackerUtil.unitConversionLengthInchToCm(height);
				height = NorleRaUtil.roundToNearestQuarterDecimal(height);
			}
			SpannableString spannableString = getSpannableString(height, mContext.getString(R.string.growth_height_value));
			holder.mGrowthHeight.setText(spannableString);
			// The text colour comes from the percentile lookup for the baby's sex and the age
			// computed above; once the baby is now older than 24 months the colour stays gray.
			if(mBabyAgeMonth <= 24){
				heightWt = NorleRaUtil.getBabyHeightPercentile(mIsBabyBoy,heightPercentile,age);
			}
			holder.mGrowthHeight.setTextColor(heightWt);
		}
		if (head == 0) {
			SpannableString spannableString = getSpannableStringForEmptyText(mContext.getString(R.string.growth_head_value));
			holder.mGrowthHead.setText(spannableString);
		}
		else {
			int headWt = BaseContext.getBaseContext().getResources().getColor(R.color.text_gray);
			double headPercentile = head;
			// Same handling as height: inches are converted to centimetres for the percentile and
			// rounded to a quarter inch for display.
			if(mUnitPref.equalsIgnoreCase("standard")){
				headPercentile = TrackerUtil.unitConversionLengthInchToCm(head);
				head = NorleRaUtil.roundToNearestQuarterDecimal(head);
			}
			SpannableString spannableString = getSpannableString(head, mContext.getString(R.string.growth_head_value));
			holder.mGrowthHead.setText(spannableString);
			if(mBabyAgeMonth <= 24) {
				headWt = NorleRaUtil.getBabyHeadPercentile(mIsBabyBoy,headPercentile,age);
			}
			holder.mGrowthHead.setTextColor(headWt);
		}
		if (weight == 0) {
			SpannableString spannableString = getSpannableStringForEmptyText(mContext.getString(R.string.weight_unit_hint));
			holder.mGrowthWeight.setText(spannableString);
		}
		else {
			int weightPecentile = BaseContext.getBaseContext().getResources().getColor(R.color.text_gray);
			double wtPercentile = weight;
			// Metric weight is in kilograms and is used as is. Otherwise it is in ounces, shown as
			// pounds and ounces, and converted to kilograms for the percentile.
			if(mUnitPref.equalsIgnoreCase("metric")){
				holder.mGrowthWeight.setText(getSpannableStringForWeightKg(weight));
			}else{
				holder.mGrowthWeight.setText(getSpannableStringForWeightLb(weight));
				wtPercentile = TrackerUtil.unitConversionWeightOuncetoKg(weight);
			}
			if(mBabyAgeMonth <= 24) {
				weightPecentile = NorleRaUtil.getBabyWeightPercentile(mIsBabyBoy,wtPercentile,age);
			}
			holder.mGrowthWeight.setTextColor(weightPecentile);
		}

		holder.mGrowthMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The edit and delete listeners are attached at tap time because the popup is
				// shared by all cards and must act on the entry of the card that was tapped.
				mEditDeletePopup.showAsDropDown(view, -150, -50);
				View contentView = mEditDeletePopup.getContentView();
				TextView growth_edit = contentView.findViewById(R.id.growth_edit);
				growth_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mGrowthTimeLineMenu.onMenuClick(0, growthData);
						mEditDeletePopup.dismiss();
					}
				});
				TextView po_delete = contentView.findViewById(R.id.growth_delete);
				po_delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDeleteConfirmationDialog(growthData);
					}
				});
			}
		});

		// Notes stored as the literal text "null" are treated as empty.
		if (!TextUtils.isEmpty(growthData.getmNotes()) && !growthData.getmNotes().equalsIgnoreCase("null")){
			holder.mGrowthNotes.setVisibility(View.VISIBLE);
			holder.mGrowthNotes.setText(growthData.getmNotes());
		}else holder.mGrowthNotes.setVisibility(View.GONE);

		// These inline buttons give the same edit and delete actions as the popup menu.
		holder.mGrowthEdit.setOnClickListener(view -> mGrowthTimeLineMenu.onMenuClick(0, growthData));

		holder.mGrowthDelete.setOnClickListener(view -> showDeleteConfirmationDialog(growthData));
		
		// The holder may be reused, so the animation is paused and hidden whenever this epoch is
		// not uploading.
		int index = mImageUploadPrgressEpochList.indexOf(growthData.getmEpochValue());
		if (index > -1) {
			holder.mLottieAnimationView.setVisibility(View.VISIBLE);
			holder.mLottieAnimationView.setAnimation("color_progress.json");
			holder.mLottieAnimationView.playAnimation();

		} else {
			holder.mLottieAnimationView.pauseAnimation();
			holder.mLottieAnimationView.setVisibility(View.GONE);
		}
		// Cancelling any pending Picasso load on this reused view keeps an earlier, slower request
		// from overwriting the image bound now.
		Picasso.with(mContext.getApplicationContext()).cancelRequest(holder.mGrowthImage);
		if (mGrowthImageMap.size() > 0){
			int keyIndex = growthData.getmEpochValue();
			if(mGrowthImageMap.containsKey(Integer.valueOf(keyIndex))){

				// A card that has a photo hides the photo-edit icon.
				holder.mImageEdit.setVisibility(View.GONE);

				int thumbnailSizeDimens = BaseContext.getBaseContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_image_size);
				// The thumbnail on disk is the entry's file name with a "th_" prefix. If it loads,
				// it is scaled to the thumbnail size and passed to the enlarge callback. Otherwise
				// Picasso fetches the thumbnail URL and the callback gets a null bitmap.
				String sText = TrackerUtil.getFileName(growthData.getmProfileId(), growthData.getmEpochValue(), 1);
				sText  = "th_" + sText ;
				Bitmap mBitmap = ImageUploadUtil.loadImageFromStorage(sText,thumbnailSizeDimens);
				if (mBitmap != null){
					mBitmap = Bitmap.createScaledBitmap(mBitmap, thumbnailSizeDimens,
							thumbnailSizeDimens, true);
					holder.mGrowthImage.setImageBitmap(mBitmap);
					LogUtil.d("testPic","Growth Load from cache");
					Bitmap scaledBitmap = mBitmap;
					CircleImageView imageView = holder.mGrowthImage;
					holder.mGrowthImage.setOnClickListener(view -> mGrowthTimeLineMenu.onImageEnLargeClick(imageView, mGrowthImageMap.get(growthData.getmEpochValue()), scaledBitmap));
				}else {

					Picasso.with(mContext.getApplicationContext())
							.load(mGrowthImageMap.get(Integer.valueOf(keyIndex)).getThumbnail())
							.placeholder(R.drawable.ic_growth_timeline)
							.resizeDimen(R.dimen.thumbnail_image_size, R.dimen.thumbnail_image_size)
							.error(R.drawable.ic_growth_timeline)
							.into(holder.mGrowthImage);

					LogUtil.d("testPic","growth Load from url");

					CircleImageView imageView = holder.mGrowthImage;
					holder.mGrowthImage.setOnClickListener(view -> mGrowthTimeLineMenu.onImageEnLargeClick(imageView, mGrowthImageMap.get(growthData.getmEpochValue()), null));
				}

			}else {
				// No photo for this epoch: show the placeholder and let both the image and the
				// edit icon ask for a photo with code 2.
				holder.mGrowthImage.setImageResource(R.drawable.ic_growth_timeline);
				holder.mImageEdit.setVisibility(View.VISIBLE);
				holder.mGrowthImage.setOnClickListener(view -> {
					mGrowthTimeLineMenu.onMenuClick(2, growthData);
				});
				holder.mImageEdit.setOnClickListener(view -> {
					mGrowthTimeLineMenu.onMenuClick(2, growthData);
				});
			}
		}else {
			// An empty photo map is handled like the no-photo case above.
			holder.mGrowthImage.setImageResource(R.drawable.ic_growth_timeline);
			holder.mImageEdit.setVisibility(View.VISIBLE);
			holder.mGrowthImage.setOnClickListener(view -> {
				mGrowthTimeLineMenu.onMenuClick(2,growthData);
			});
			holder.mImageEdit.setOnClickListener(view -> {
				mGrowthTimeLineMenu.onMenuClick(2,growthData);
			});
		}
	}

	@Override
	public int getItemViewType(final int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		return mGrowthItem.size();
	}
	
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	/**
	 * Keeps the given list object itself; its contents are read only at the next bind, so the
	 * caller must trigger a refresh.
	 */
	void setProgressList(List<Integer> mProgressList){
		this.mImageUploadPrgressEpochList = mProgressList;
	}

	/**
	 * Appends only entries whose epoch has not been seen, sorts them newest first and notifies.
	 * For example, epochs 100, 300, 200 become 300, 200, 100, and 300000 is saved as the newest
	 * time in milliseconds under a key suffixed with the selected profile id. Nothing is saved
	 * when the list is empty.
	 */
	public void setGrowthData(final List<GrowthData> mGrowthData) {
		int oldDataSize = 0;
		if (mGrowthItem == null) {
			mGrowthItem = getPumpingList(mGrowthData);
		}else{
			oldDataSize = mGrowthItem.size();
			mGrowthItem.addAll(getPumpingList(mGrowthData));
		}
		Collections.sort(mGrowthItem, new SortingHelper());
		if (mGrowthItem.size() > 0) {
			String profileId = CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile");
			SDKSharedPreferenceHelper.getInstance().putLong("growth_last_data"+profileId, mGrowthItem.get(0).getmEpochValue() * 1000L);
		}
		notifyDataSetChanged();
	}

	/**
	 * Compares rhs before lhs, so larger (later) epochs sort first.
	 */
	private class SortingHelper implements Comparator<GrowthData> {
		public int compare(GrowthData lhs, GrowthData rhs) {
			return Integer.compare(rhs.getmEpochValue(), lhs.getmEpochValue());
		}
	}

	/**
	 * Returns the input entries whose epoch is not yet in pumpingDataHashSet and records each one.
	 * The first entry for an epoch wins, within one call and across calls, even if later data
	 * differs.
	 */
	private List<GrowthData> getPumpingList(List<GrowthData> growthData) {
		List<GrowthData> dataList = new ArrayList<>();
		for (int i = 0; i < growthData.size(); i++) {
			GrowthData mGrowthEntries = growthData.get(i);
			GrowthData dataAdded =  pumpingDataHashSet.get(mGrowthEntries.getmEpochValue());
			if(null == dataAdded){
				pumpingDataHashSet.put(Integer.valueOf(mGrowthEntries.getmEpochValue()),mGrowthEntries);
				dataList.add(mGrowthEntries);
			}
		}
		return dataList;
	}

	/**
	 * Empties both the list and the seen-epoch map. Without this, reloading the same entries would
	 * drop them all as repeats.
	 */
	public void clearHashSet() {
		this.clearData();
		pumpingDataHashSet.clear();
	}

	public List<GrowthData> getGrowthDataList() {
		return mGrowthItem;
	}

	/**
	 * Replaces the photo map and redraws so cards pick up new thumbnails.
	 */
	void setGrowthImage(Map<Integer, ImageDetail> endEpochImageMap) {
		mGrowthImageMap = endEpochImageMap;
		if (mGrowthItem != null){
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns null only when the list is empty; a position outside a non-empty list throws.
	 */
	public GrowthData getItem(int position){
		if (mGrowthItem != null && mGrowthItem.size() > 0){
			return mGrowthItem.get(position);
		}
		return null;
	}

	/**
	 * Sets the birth date used for each entry's age and stores the current age in total months, so
	 * 2 years 1 month gives 25.
	 */
	public void setDob(String mDob) {
		this.mDob = mDob;
		BabyAge babyAgeNow = NorleRaUtil.getBabyAgeNow(mDob);
		mBabyAgeMonth = (babyAgeNow.getYears() * 12) + babyAgeNow.getMonths();
	}

	public void setGender(boolean isBabyBoy) {
		this.mIsBabyBoy = isBabyBoy;
	}

	/**
	 * Looks up the card's child views once, so binding does not search the layout each time.
	 */
	public static class GrowthTimeLineVH extends RecyclerView.ViewHolder {
		public TextView mGrowthDate, mGrowthWeight, mGrowthHeight, mGrowthHead,mGrowthAge,mGrowthNotes;
		public ImageView mGrowthMenu, mGrowthDelete, mImageEdit,mGrowthEdit;
		private CircleImageView mGrowthImage;
		private LottieAnimationView mLottieAnimationView;

		public GrowthTimeLineVH(View view) {
			super(view);
			mGrowthImage = (CircleImageView) view.findViewById(R.id.growth_image);
			mLottieAnimationView = (LottieAnimationView) view.findViewById(R.id.animation_view);
			mImageEdit = (ImageView) view.findViewById(R.id.image_edit);
			mGrowthDate = (TextView) view.findViewById(R.id.growth_date);
			mGrowthAge = (TextView) view.findViewById(R.id.growth_date_text);
			mGrowthHeight = (TextView) view.findViewById(R.id.growth_height_data);
			mGrowthWeight = (TextView) view.findViewById(R.id.growth_weight_data);
			mGrowthHead = (TextView) view.findViewById(R.id.growth_head_data);
			mGrowthMenu = (ImageView) view.findViewById(R.id.growth_menu);
			mGrowthNotes = (TextView) view.findViewById(R.id.growth_note);
			mGrowthDelete = (ImageView) view.findViewById(R.id.growth_delete);
			mGrowthEdit = (ImageView) view.findViewById(R.id.growth_edit);
		}
	}

	/**
	 * Notifies only when something was removed. The seen-epoch map is kept, so these epochs are
	 * not re-added until clearHashSet runs.
	 */
	public void clearData() {
		if (mGrowthItem != null && !mGrowthItem.isEmpty()) {
			mGrowthItem.clear();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Removes the entry from the shown list only; its epoch stays in the seen map.
	 */
	public void deleteItem(GrowthData growthDataRow) {
		mGrowthItem.remove(growthDataRow);
		notifyDataSetChanged();
	}

	/**
	 * The view is inflated with no parent because the popup window supplies its own container.
	 * WRAP_CONTENT sizes it to the menu items, and the last argument makes it focusable.
	 */
	private void setUpEditDeleteOption() {

		LayoutInflater layoutInflater
				= (LayoutInflater) BaseContext.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.tracker_edit_delete_popup, null);

		mEditDeletePopup = new PopupWindow(
				popupView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				true);
		mEditDeletePopup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edit_delete_popup_bg));

	}

	/**
	 * Puts "--" above the label, and draws the label after the newline at 80% size in the hint
	 * colour.
	 */
	private SpannableString getSpannableStringForEmptyText(String text) {
		String fullText = "--\n" + text;
		SpannableString spannableString = new SpannableString(fullText);
		int length = fullText.length();
		spannableString.setSpan(new RelativeSizeSpan(0.8f), length
				- text.length(), length, 0);
		spannableString.setSpan(new ForegroundColorSpan(mContext.getResources()
				.getColor(R.color.hint_text)), length - text.length(), length,
				0);
		return spannableString;
	}

	/**
	 * Builds value, unit and label, for example "12.5 in\nHeight". Spans count back from the end:
	 * the label is shrunk and tinted, and the two characters just before the newline, the unit,
	 * are drawn at 70%. This depends on every unit being exactly two letters.
	 */
	private SpannableString getSpannableString(double data, String text) {
		String unit = "in";
		if(mUnitPref.equalsIgnoreCase("metric")){
			unit = "cm";
		}
		String fullText = data+" " + unit+"\n" + text;
		SpannableString spannableString = new SpannableString(fullText);
		int length = fullText.length();
		spannableString.setSpan(new RelativeSizeSpan(0.8f), length
				- text.length(), length, 0);
		spannableString.setSpan(new ForegroundColorSpan(mContext.getResources()
				.getColor(R.color.hint_text)), length - text.length(), length,
				0);
		spannableString.setSpan(new RelativeSizeSpan(0.7f), (length
				- text.length())-3, (length - text.length())-1, 0);
		return spannableString;
	}

	/**
	 * Same layout as getSpannableString, with "kg" as the two-letter unit.
	 */
	private SpannableString getSpannableStringForWeightKg(double data) {
		String unit = "kg";
		String source = mContext.getString(R.string.weight_unit_hint);
		String text = data+" " + unit+"\n" + source;
		SpannableString spannableString = new SpannableString(text);
		int length = text.length();
		spannableString.setSpan(new RelativeSizeSpan(0.8f), length
				- source.length(), length, 0);
		spannableString.setSpan(new ForegroundColorSpan(mContext.getResources()
				.getColor(R.color.hint_text)), length - source.length(), length,
				0);
		spannableString.setSpan(new RelativeSizeSpan(0.7f), (length
				- source.length())-3, (length - source.length())-1, 0);
		return spannableString;

	}

	// Weight is given in ounces and shown as pounds plus two-digit ounces
	private SpannableString getSpannableStringForWeightLb(double data) {
		// Fractional ounces are dropped before dividing. For example, 120.7 oz gives 7 lb and 8
		// oz, padded to "08", so "7 lb08 oz" keeps fixed offsets.
		int lb_part = ((int)data / 16);
		int oz_part = ((int)data % 16);
		String oz = String.valueOf(oz_part);
		if (oz.length()== 1){
			oz = "0" +oz;
		}
		String source = mContext.getString(R.string.weight_unit_hint);
		String text = lb_part+" " + "lb" + oz + " "+ "oz"+"\n" + source;
		SpannableString spannableString = new SpannableString(text);
		int length = text.length();
		spannableString.setSpan(new RelativeSizeSpan(0.8f), length
				- source.length(), length, 0);
		spannableString.setSpan(new ForegroundColorSpan(mContext.getResources()
				.getColor(R.color.hint_text)), length - source.length(), length,
				0);
		spannableString.setSpan(new RelativeSizeSpan(0.7f), (length
				- source.length())-3, (length - source.length())-1, 0);
		// With a two-digit ounce field, "lb" sits six to eight characters before the label, so
		// this span shrinks it the same way the one above shrinks "oz".
		spannableString.setSpan(new RelativeSizeSpan(0.7f), (length
				- source.length())-8, (length - source.length())-6, 0);
		return spannableString;
	}

	/**
	 * Confirming tells the listener with code 1, removes the entry locally and closes the popup;
	 * cancel only closes the popup.
	 */
	public void showDeleteConfirmationDialog(final GrowthData growthData) {
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setMessage(mContext.getString(R.string.delete_warning))
				.setPositiveButton(mContext.getString(R.string.Delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (null != mGrowthTimeLineMenu) {
							mGrowthTimeLineMenu.onMenuClick(1, growthData);
						}
						deleteItem(growthData);
						mEditDeletePopup.dismiss();
					}
				}).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mEditDeletePopup.dismiss();
					}
				}).show();

		// The buttons are restyled after show() because AlertDialog creates them only when the
		// dialog is shown.
		Button negativeButton = (Button) dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negativeButton.setTextColor(mContext.getResources().getColor(R.color.colorBluePrimaryDark));
		negativeButton.setAllCaps(true);
		Button positiveButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setTextColor(mContext.getResources().getColor(R.color.colorBluePrimaryDark));
		positiveButton.setAllCaps(true);
		TextView msgView = (TextView) dialog.findViewById(android.R.id.message);
		msgView.setGravity(Gravity.CENTER);
	}



}
