/*
 * Shows one-time hint pages in a swipeable pager with a dot indicator. Intent extras choose the
 * hint combination, the baby-camera wording, the page count and the temperature label. The adapter
 * maps the pair of combination and position to one of three page builders. Each builder saves a
 * shown flag for the current portal user as soon as it builds its page, not when the user reaches
 * it. Back is disabled, so the activity closes only through a page button or after a page fails to
 * build.
 */
package com.jalbebex.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.util.SharedPrefUtil;
import com.calrizo.syvalia.ui.CameraSettingsActivity;
import com.util.CirclePageIndicator;
import com.util.CommonUtil;

public class ViewFinderHintScreenActivity extends BaseViewActivity {

    /**
     * Extra key for the hint combination, one of the int constants below.
     */
    public static final String SHOW_HINT = "show_hint";
    public static final String IS_BABY_CAMERA = "is_baby_camera";
    /**
     * Extra key for the number of pager pages. It should match the combination: for example,
     * SHOW_SMART_ZONE_TEMP_TOGGLE_HINT maps positions 0 and 1, so a count of 2.
     */
    public static final String HINT_SCREEN_COUNT = "hint_screen_count";
    public static final String TEMP_TOGGLE_VALUE = "temp_toggle_value";
    public static final String SHOW_TEMP_TOGGLE_HINT_KEY = "show_temp_toggle_hint_key";

    public static final int ALL_HINT = 1;
    public static final int SHOW_DAILY_SUMMARY_HINT = 2;
    public static final int SHOW_SMART_ZONE_HINT = 3;
    public static final int SHOW_TEMP_TOGGLE_HINT = 4;
    public static final int SHOW_SMART_ZONE_TEMP_TOGGLE_HINT = 5;
    public static final int SHOW_DAILY_SUMMARY_TEMP_TOGGLE_HINT = 6;
    public static final int SHOW_SMART_ZONE_DAILY_SUMMARY_HINT = 7;

    private String temperatureText;
    private int mHint = ALL_HINT;
    private boolean isBabyCamera = false;
    /**
     * This default of 3 holds when the intent has no HINT_SCREEN_COUNT extra.
     */
    private int totalScreenCount = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint_screen);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing SHOW_HINT gives 0, which matches no constant and falls to the default
            // branch, behaving like ALL_HINT.
            mHint = extras.getInt(SHOW_HINT);
            isBabyCamera = extras.getBoolean(IS_BABY_CAMERA);
            totalScreenCount = extras.getInt(HINT_SCREEN_COUNT, totalScreenCount);
            temperatureText = extras.getString(TEMP_TOGGLE_VALUE);
        }

        ViewPager hintViewPager = findViewById(R.id.hint_view_pager);
        hintViewPager.setAdapter(new HintPageAdapter());
        CirclePageIndicator hintViewIndicator = findViewById(R.id.hint_page_indicator);
        hintViewIndicator.setViewPager(hintViewPager);
        hintViewIndicator.setFillColor(Color.WHITE);
        hintViewIndicator.setPageColor(Color.GRAY);
        hintViewIndicator.setStrokeColor(Color.WHITE);
        hintViewIndicator.setVisibility(View.VISIBLE);
        // Portrait is locked only on Android versions below O.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * The container argument is unused and the layout is inflated with no parent. Wording switches
     * between the baby and the standard strings.
     */
    private View showDailySummaryHint(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.video_summary_hint_screen, null);
        View layout = view.findViewById(R.id.vs_hint_layout);
        layout.setVisibility(View.VISIBLE);
        TextView title = view.findViewById(R.id.vs_hint_header);
        TextView info = view.findViewById(R.id.vs_hint_info);
        TextView summary = view.findViewById(R.id.vs_hint_summary);
        if (isBabyCamera) {
            title.setText(getResources().getText(R.string.baby_daily_summary_header));
            info.setText(getResources().getText(R.string.baby_vs_hint_watch_info));
            summary.setText(getResources().getText(R.string.vs_hint_baby_watch_summary));
        } else {
            title.setText(getResources().getText(R.string.daily_summary_header));
            info.setText(getResources().getText(R.string.vs_hint_watch_info));
            summary.setText(getResources().getText(R.string.vs_hint_watch_summary));
        }
        ImageView transitionBg = view.findViewById(R.id.vs_outer_ring);
        Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_rotate);
        transitionBg.setVisibility(View.VISIBLE);
        transitionBg.startAnimation(rotation);
        String email = HubbleApplication.AppConfig.getString("string_PortalUsrId", "");
        // The flag is keyed by the portal user id, or by an empty string when none is saved.
        // Because the pager builds the next page ahead, this can run before the user swipes to it.
        CommonUtil.setVideoSummaryHintScreenShownForUser(getApplicationContext(), email, true);
        final Button gotItButton = view.findViewById(R.id.button_got_it);
        // The button shows only when this hint is the whole set; in combined modes another page
        // closes the activity.
        if (mHint == SHOW_DAILY_SUMMARY_HINT) {
            gotItButton.setVisibility(View.VISIBLE);
            gotItButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            gotItButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The container argument is unused. The sensitivity button is always active; the got-it button
     * is shown only where this page is the last one, alone or at position 1 of the smart-zone and
     * daily-summary pair.
     */
    private View showSmartZoneHint(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.smart_zone_hint_screen, null);
        String email = HubbleApplication.AppConfig.getString("string_PortalUsrId", "");
        CommonUtil.setSmartZoneHintScreenShownForUser(getApplicationContext(), email, true);
        final Button gotItButton = view.findViewById(R.id.smart_done_button);
        final Button sensitivityButton = view.findViewById(R.id.set_sensitivity_button);
        if (mHint == SHOW_SMART_ZONE_HINT  || mHint == SHOW_SMART_ZONE_DAILY_SUMMARY_HINT) {
            gotItButton.setVisibility(View.VISIBLE);
            gotItButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            gotItButton.setVisibility(View.GONE);
        }
        sensitivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish does not stop this handler, so the settings screen still opens
                // and is asked to jump to sensor settings.
                finish();
                Intent intent = new Intent(ViewFinderHintScreenActivity.this, CameraSettingsActivity.class);
                intent.putExtra("go_to_sensor_settings", true);
                startActivity(intent);
            }
        });
        return view;
    }
    private View  setShowTempToggleHint(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.temp_toggle_hint_screen, null);
        String email = HubbleApplication.AppConfig.getString("string_PortalUsrId", "");
        // Unlike the other two hints, this flag is stored through SharedPrefUtil under the user id
        // joined with the key constant.
        SharedPrefUtil.getInstance().putBoolean(email + SHOW_TEMP_TOGGLE_HINT_KEY, true);
        if (TextUtils.isEmpty(temperatureText)) {
            // A missing or empty TEMP_TOGGLE_VALUE falls back to 32 degrees Celsius; the field
            // keeps the fallback, so later builds reuse it.
            temperatureText = "32" + "\u2103";
        }
        TextView text = view.findViewById(R.id.temp_toggle_hint_view);
        text.setText(temperatureText);
        Button gotItButton = view.findViewById(R.id.button_got_it);
        // This page's got-it button is always visible and active, since in every combination that
        // includes it, it is the last page.
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return view;
    }

    /**
     * Not calling super blocks the back button entirely.
     */
    @Override
    public void onBackPressed() {
    }

    private class HintPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count comes only from the extra or its default of 3; the adapter does not check
            // it against the chosen combination.
            return totalScreenCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            try {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext().getApplicationContext());
                switch (mHint) {
                    // For ALL_HINT and any unknown value, positions 0, 1 and 2 show smart zone,
                    // daily summary and temperature toggle in that order.
                    case ALL_HINT:
                    default:
                        switch (position) {
                            case 0:
                                view = showSmartZoneHint(inflater, null);
                                break;
                            case 1:
                                view = showDailySummaryHint(inflater, null);
                                break;
                            case 2:
                                view = setShowTempToggleHint(inflater, null);
                                break;
                        }
                        break;
                    // Single-hint modes ignore the position, so every page uses the same builder.
                    case SHOW_DAILY_SUMMARY_HINT:
                        view = showDailySummaryHint(inflater, null);
                        break;
                    case SHOW_SMART_ZONE_HINT:
                        view = showSmartZoneHint(inflater, null);
                        break;
                    case SHOW_TEMP_TOGGLE_HINT:
                        view = setShowTempToggleHint(inflater, null);
                        break;
                    case SHOW_SMART_ZONE_TEMP_TOGGLE_HINT:
                        switch (position) {
                            case 0:
                                view = showSmartZoneHint(inflater, null);
                                break;
                            case 1:
                                view = setShowTempToggleHint(inflater, null);
                                break;
                        }
                        break;
                    case SHOW_DAILY_SUMMARY_TEMP_TOGGLE_HINT:
                        switch (position) {
                            case 0:
                                view = showDailySummaryHint(inflater, null);
                                break;
                            case 1:
                                view = setShowTempToggleHint(inflater, null);
                                break;
                        }
                        break;
                    // In this combination daily summary comes first, at position 0, and smart zone
                    // second.
                    case SHOW_SMART_ZONE_DAILY_SUMMARY_HINT:
                        switch (position) {
                            case 0:
                                view = showDailySummaryHint(inflater, null);
                                break;
                            case 1:
                                view = showSmartZoneHint(inflater, null);
                                break;
                        }
                        break;
                }
                container.addView(view);
            } catch (Exception e) {
                finish();
                return null;
            }
            return view;
        }
    }
}
