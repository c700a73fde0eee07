/*
 * Shows dashboard hints. The launching intent's SHOW_HINT extra picks either a single
 * language-switch layout or a swipeable pager of hint pages, and SHOWING_FREE_TRIAL moves some
 * arrows to make room. onCreate reads the extras and the remote-config and preference state into
 * fields before any page is built. The inner HintPageAdapter reads those fields to choose the page
 * count and the layout at each position. Got-it controls call finishHintScreen to close the
 * screen, and Back does nothing.
 */
package com.jalbebex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvalia.R;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.util.CirclePageIndicator;
import com.util.CommonUtil;

public class HintScreenActivity extends BaseViewActivity {

    /**
     * Intent extra keys read in onCreate. One is an int that picks the hint set. The other is a
     * boolean that moves arrows down on pages 2 and 4.
     */
    public static final String SHOW_HINT="show_hint";
    public static final String SHOWING_FREE_TRIAL="showing_free_trial_promo";


    /**
     * Values accepted for SHOW_HINT. LANG_SWITCH_OPTION skips the pager entirely. An unlisted
     * value such as 0, which getInt returns when extras exist but lack the key, gets six pages
     * like ALL_HINT but keeps an active got-it button on page index 4.
     */
    public static final int ALL_HINT=1;
    public static final int CAMERA_HINT=2;
    public static final int BABY_CONTENT_HINT=3;
    public static final int MULTIVIEW_HINT=4;
    public static final int ALL_WITH_MULTIVIEW_HINT=5;
    public static final int CAMERA_HINT_WITH_MULTIVIEW=6;
    public static final int LANG_SWITCH_OPTION=256;

    /**
     * Defaults to ALL_HINT, so an intent without extras shows the full six-page set.
     */
    private int mHint=ALL_HINT;
    /**
     * Set from SHOWING_FREE_TRIAL. When true, the pages at index 2 and 4 push their arrow down by
     * getPixel(62f).
     */
    private boolean isShowingTreeTrialPromo =false;
    private SharedPreferences mSharedPreferences;
    /**
     * True only when the remote config value show_covoid19_tips is exactly 1 and the
     * covid_dialog_dont_show preference is false. Page index 3 then raises its arrow and text by
     * getPixel(64f).
     */
    private boolean isCovidMessageShowing=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras= getIntent().getExtras();
        mHint=ALL_HINT;
        // Extras are read only when a bundle is present. mHint then comes straight from the bundle
        // and replaces the ALL_HINT default, even if the key is absent.
        if(extras!=null){
            mHint=extras.getInt(SHOW_HINT);
            isShowingTreeTrialPromo=extras.getBoolean(SHOWING_FREE_TRIAL);
        }
        // The language switch hint has its own layout and no pager, so none of the pager,
        // orientation or covid setup below runs for it.
        if(mHint == LANG_SWITCH_OPTION) {
            setContentView(R.layout.dashboard_lang_switch_option_hint);
            findViewById(R.id.lang_switch_got_it_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishHintScreen();
                }
            });
        }else{
            setContentView(R.layout.activity_hint_screen);

            ViewPager viewPager=(ViewPager)findViewById(R.id.hint_view_pager);
            viewPager.setAdapter(new HintPageAdapter());
            CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.hint_page_indicator);
            indicator.setViewPager(viewPager);
            indicator.setFillColor(Color.WHITE);
            indicator.setPageColor(Color.BLACK);
            indicator.setStrokeColor(Color.WHITE);

            // Portrait is forced only below API 26. Newer versions keep whatever orientation the
            // activity already has.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mSharedPreferences = getSharedPreferences("app_config", Context.MODE_PRIVATE);

            // Computed here, before any swipe, because instantiateItem reads isCovidMessageShowing
            // when it builds page 3. Example: config 1 with the preference false gives true;
            // config 0 or the preference true gives false.
            long show_Covid_tip = HubbleRemoteConfigUtil.getInstance().getLong("show_covoid19_tips");
            boolean showCovidDialog = mSharedPreferences.getBoolean("covid_dialog_dont_show", false);
            isCovidMessageShowing=(show_Covid_tip==1 && !showCovidDialog);
        }

        // Runs for both layouts, which are both looked up through the same root_layout id.
        applyDisplayCutout(findViewById(R.id.root_layout));
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears CommonUtil's showing-hint flag on every pause, including the pause that comes
        // before finishing.
        CommonUtil.setShowingHintScreen(HintScreenActivity.this, false);
    }

    /**
     * Single exit point, used by every got-it control and by the adapter's error path.
     */
    public void finishHintScreen(){
        finish();
    }

    /**
     * Back is swallowed, so the screen can be left only through a got-it control or when building
     * a page fails.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Builds pages on demand from mHint, the position and the two flags set in onCreate. Each
     * page's key object is its own view.
     */
    private class HintPageAdapter extends PagerAdapter{


        /**
         * Page counts per hint set: ALL_HINT 6 (indices 0-5), CAMERA_HINT 5 (0-4),
         * BABY_CONTENT_HINT and MULTIVIEW_HINT 1 each, ALL_WITH_MULTIVIEW_HINT 7 (0-6),
         * CAMERA_HINT_WITH_MULTIVIEW 6, and anything else 6. These counts decide which switch
         * cases in instantiateItem can be reached, so the two must change together.
         */
        @Override
        public int getCount() {
            if(mHint==ALL_HINT){
                return 6;
            }else if(mHint==CAMERA_HINT) {
                return 5;
            }else if(mHint == BABY_CONTENT_HINT) {
                return 1;
            }else if(mHint == MULTIVIEW_HINT) {
                return 1;
            }else if(mHint== ALL_WITH_MULTIVIEW_HINT){
                return 7;
            }else if(mHint == CAMERA_HINT_WITH_MULTIVIEW) {
                return 6;
            }else{
                return 6;
            }


        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
           // An identity match works because instantiateItem returns the same view it adds to the
           // container.
           return view==o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View)object);

        }

        /**
         * Picks a layout, wires its got-it button when that page should close the screen, adjusts
         * margins for the promo and covid flags, then adds the page to the container. In every
         * multi-page set the last page has an active got-it button. For example,
         * ALL_WITH_MULTIVIEW_HINT hides the button on pages 4 and 5 and ends with a working one on
         * page 6.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view=null;
            try {
                LayoutInflater inflater=LayoutInflater.from(getApplicationContext().getApplicationContext());

                // Fallback page, kept only if no branch below replaces it, which happens for a
                // position above 6.
                view= inflater.inflate(R.layout.dashboard_hint1_layout, null);

                // The single-page sets ignore the position and show one layout with a working
                // got-it button.
                if(mHint==BABY_CONTENT_HINT){
                    view  = inflater.inflate(R.layout.dashboard_hint6_layout, null);
                    Button gotIt=view.findViewById(R.id.button_got_it);
                    gotIt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finishHintScreen();
                        }
                    });
                    // When baby content is hidden, the baby icon is swapped for the tracker icon
                    // and the content-access row is collapsed and centred. Page 5 repeats the same
                    // adjustment.
                    if(PublicDefine.isHideBabyContent()){
                        ImageView iv = (ImageView) view.findViewById(R.id.baby_content_icon);
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_baby_tracker_icon));
                        view.findViewById(R.id.content_access).setVisibility(View.GONE);
                        view.findViewById(R.id.content_icon).setVisibility(View.INVISIBLE);
                        LinearLayout ll = view.findViewById(R.id.content_access_ll);
                        ll.setGravity(Gravity.CENTER);
                    }
                }else if(mHint==MULTIVIEW_HINT) {
                    view = inflater.inflate(R.layout.dashboard_hint7_layout, null);
                    Button gotIt=view.findViewById(R.id.button_got_it);
                    gotIt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finishHintScreen();
                        }
                    });

                }else{
                    switch (position) {
                        case 0:
                            view = inflater.inflate(R.layout.dashboard_hint1_layout, null);
                            break;
                        case 1:
                            view = inflater.inflate(R.layout.dashboard_hint2_layout, null);
                            break;
                        case 2:
                            view = inflater.inflate(R.layout.dashboard_hint3_layout, null);
                            // The promo flag adds getPixel(62f) to the privacy indicator's
                            // existing top margin from the layout.
                            if(isShowingTreeTrialPromo) {
                                ImageView iv = (ImageView) view.findViewById(R.id.camera_privacy_indicator);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                                params.topMargin += (int) CommonUtil.getPixel(62f, HintScreenActivity.this);
                                iv.setLayoutParams(params);
                            }
                            break;
                        case 3:
                            view = inflater.inflate(R.layout.dashboard_hint4_layout, null);
                            // The covid flag raises both the down arrow and its text by the same
                            // amount, so the two stay aligned.
                            if(isCovidMessageShowing){
                                ImageView iv = (ImageView) view.findViewById(R.id.hint_down_arrow);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                                params.bottomMargin += (int) CommonUtil.getPixel(64f, HintScreenActivity.this);
                                iv.setLayoutParams(params);

                                TextView textView = (TextView) view.findViewById(R.id.hint_down_text);
                                RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                                textParams.bottomMargin += (int) CommonUtil.getPixel(64f, HintScreenActivity.this);
                                textView.setLayoutParams(textParams);
                            }
                            break;
                        case 4:

                            view = inflater.inflate(R.layout.dashboard_hint5_layout, null);
                            Button gotIt=view.findViewById(R.id.button_got_it);
                            // In the two ALL sets more pages follow, so the button is hidden.
                            // CAMERA_HINT ends on this page, and CAMERA_HINT_WITH_MULTIVIEW and
                            // unlisted values can also close from here.
                            if(mHint==ALL_HINT || mHint==ALL_WITH_MULTIVIEW_HINT) {
                                gotIt.setVisibility(View.GONE);
                            }else {
                                gotIt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finishHintScreen();
                                    }
                                });
                            }
                            if(isShowingTreeTrialPromo) {
                                ImageView iv = (ImageView) view.findViewById(R.id.hint_side_arrow);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                                params.topMargin += (int) CommonUtil.getPixel(62f, HintScreenActivity.this);
                                iv.setLayoutParams(params);
                            }
                            break;
                        case 5:
                            // Page 5 is the baby content page for every set except
                            // CAMERA_HINT_WITH_MULTIVIEW, whose sixth and last page is the
                            // multiview page.
                            if(mHint!=CAMERA_HINT_WITH_MULTIVIEW) {
                                view = inflater.inflate(R.layout.dashboard_hint6_layout, null);
                                gotIt = view.findViewById(R.id.button_got_it);
                                // Only ALL_WITH_MULTIVIEW_HINT has a page 6 after this one, so
                                // only that set hides the button here.
                                if(mHint==ALL_WITH_MULTIVIEW_HINT){
                                    gotIt.setVisibility(View.GONE);
                                }else {
                                    gotIt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finishHintScreen();
                                        }
                                    });
                                }
                                if(PublicDefine.isHideBabyContent()) {
                                    ImageView iv = (ImageView) view.findViewById(R.id.baby_content_icon);
                                    iv.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_baby_tracker_icon));
                                    view.findViewById(R.id.content_access).setVisibility(View.GONE);
                                    view.findViewById(R.id.content_icon).setVisibility(View.INVISIBLE);
                                    LinearLayout ll = view.findViewById(R.id.content_access_ll);
                                    ll.setGravity(Gravity.CENTER);
                                }
                            }else{
                                view = inflater.inflate(R.layout.dashboard_hint7_layout, null);
                                gotIt=view.findViewById(R.id.button_got_it);
                                gotIt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finishHintScreen();
                                    }
                                });

                            }
                            break;
                        // Reached only by ALL_WITH_MULTIVIEW_HINT, the one set with seven pages.
                        case 6:
                            view = inflater.inflate(R.layout.dashboard_hint7_layout, null);
                            gotIt=view.findViewById(R.id.button_got_it);
                            gotIt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finishHintScreen();
                                }
                            });

                            break;
                    }
                }
               container.addView(view);

            }catch (Exception e){
                // Any exception while inflating or adjusting a page closes the whole screen and
                // returns null instead of a page.
                finishHintScreen();
                return null;
            }

            return  view;


        }


    }
}
