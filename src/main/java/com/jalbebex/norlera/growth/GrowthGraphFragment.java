/*
 * Shows a baby's growth measurements against percentile reference curves on one combined chart,
 * for weight, height or head size. After the view is built, onStart loads the chosen baby profile
 * and reads its birth date and gender. It then pages through growth records until no next token
 * remains, reverses them and draws whichever graph mSelectedGraph names. Each load*Graph call
 * restyles the three tab views, sets the left axis for that graph and unit, then calls
 * getGraphData to rebuild the chart from striped background bars, five percentile lines and a
 * scatter of the baby's own values. The unit preference decides whether the reference tables are
 * shown in pounds and inches or left as they are, and every subscription goes into one
 * CompositeDisposable that is disposed in onDestroy.
 */
package com.jalbebex.norlera.growth;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.syvalia.R;
import com.garvinix.WebViewActivity;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.util.BabyAge;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.OnBackPressed;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.bta.HubbleCombinedChart;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.growthtracker.GrowthData;
import com.jalbebex.framework.norlera.growthtracker.GrowthDataList;
import com.jalbebex.framework.norlera.growthtracker.GrowthViewModel;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.registration.PublicDefine;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Listens to its own chart for value selection and gestures and implements the back-press hook.
 * Its state is filled in across lifecycle callbacks, so order matters: onCreate supplies the view
 * models and onCreateView supplies the chart and tab views before onStart starts loading data into
 * them.
 */
public class GrowthGraphFragment extends Fragment implements OnChartValueSelectedListener,
        OnChartGestureListener, OnBackPressed {
    private static final String TAG = GrowthGraphFragment.class.getSimpleName();
    /**
     * Centimetres-to-inches factor applied by convertUnit to the centimetre reference tables; a 50
     * cm table value plots as 50 × 0.3937 = 19.685 inches.
     */
    private static final float CM_INCH_MULTIPLY = 0.3937f;
    private static final float INCH_CM_MULTIPLY = 2.54f;
    /**
     * Kilograms-to-pounds factor applied by convertUnit to the weight tables; a 3.5 kg table value
     * plots as 3.5 × 2.2 = 7.7 lb.
     */
    private static final float WEIGHT_KG_LB_MULTIPLY = 2.2f;
    private static final float WEIGHT_OUNCE_POUND_MULTIPLY = 0.0625f;
    private static final float WEIGHT_OUNCE_KG_MULTIPLY = 0.0283495f;
    /**
     * Graph type ids used as switch keys by every builder method and as the values held in
     * mSelectedGraph.
     */
    private static final int HEAD_SIZE_GRAPH = 2;
    private static final int HEIGHT_GRAPH = 1;
    private static final int WEIGHT_GRAPH = 0;
    private static final float WEIGHT_Y_AXIS_LB_LOWER_LIMIT = 0.0f;
    /**
     * Besides bounding the weight axis, these upper limits give the height of every background
     * bar, so the stripes fill the plot from zero to the top.
     */
    public static final float WEIGHT_Y_AXIS_LB_UPPER_LIMIT = 40.0f;
    private static final float WEIGHT_Y_AXIS_LB_GRANULARITY = 4.0f; //for 9 lines to show

    private static final float WEIGHT_Y_AXIS_KG_LOWER_LIMIT = 0.0f;
    public static final float WEIGHT_Y_AXIS_KG_UPPER_LIMIT = 20.0f;
    private static final float WEIGHT_Y_AXIS_KG_GRANULARITY = 2.0f; //for 9 lines to show

    /**
     * Height axis range: 0 to 110 cm in metric or 0 to 42 inches in standard units.
     */
    private static final float HEIGHT_Y_AXIS_CM_LOWER_LIMIT = 0.0f;
    public static final float HEIGHT_Y_AXIS_CM_UPPER_LIMIT = 110.0f;
    private static final float HEIGHT_Y_AXIS_CM_GRANULARITY = 10.0f;

    private static final float HEIGHT_Y_AXIS_INCH_LOWER_LIMIT = 0.0f;
    public static final float HEIGHT_Y_AXIS_INCH_UPPER_LIMIT = 42.0f; //42 for 21 lines and 40 for 20 lines
    private static final float HEIGHT_Y_AXIS_INCH_GRANULARITY = 2.0f;

    /**
     * Head size axis range: 0 to 60 cm in metric or 0 to 24 inches in standard units.
     */
    private static final float HEAD_SIZE_Y_AXIS_CM_LOWER_LIMIT = 0.0f;
    public static final float HEAD_SIZE_Y_AXIS_CM_UPPER_LIMIT = 60.0f;
    private static final float HEAD_SIZE_Y_AXIS_CM_GRANULARITY = 4.0f;

    private static final float HEAD_SIZE_Y_AXIS_INCH_LOWER_LIMIT = 0.0f;
    public static final float HEAD_SIZE_Y_AXIS_INCH_UPPER_LIMIT = 24.0f;
    private static final float HEAD_SIZE_Y_AXIS_INCH_GRANULARITY = 1.0f;

    /**
     * The x axis is age in months from 0 to 24, with labels no closer than two months apart.
     */
    private static final float X_AXIS_GRANULARITY = 2.0f;
    /**
     * Measurements whose computed age has this many whole years or more are left off the scatter,
     * which keeps them within the 24-month axis.
     */
    private static final int X_AXIS_YEAR_LIMIT = 2;
    private static final float X_AXIS_MINIMUM = 0.0f;
    private static final float X_AXIS_MAXIMUM = 24.0f;

    /**
     * A bar width of 1 on an axis counted in months makes neighbouring month bars touch, so the
     * background reads as continuous bands.
     */
    private static final float BACKGROUND_BAR_DATA_SIZE = 1.0f;

    /**
     * Shared styling for all five percentile lines. The dash pattern draws 5 units of line, then 3
     * units of gap, starting at phase 0.
     */
    private static final float DATASET_LINE_WIDTH = 1.0f;
    private static final float DATASET_CIRCLE_RADIUS = 1.0f;
    private static final float DATASET_TEXT_SIZE = 9.0f;
    private static final float DATASET_PHASE = 0.0f;

    private static final float DATASET_LINE_LENGTH = 5.0f;
    private static final float DATASET_SPACE_LENGTH = 3.0f;

    /**
     * Minimum time in milliseconds between two redraws triggered by finished growth loads.
     */
    private static final long MIN_UPDATE_TIME = 3000;

    /**
     * Two light colours at alpha 204 of 255, about 80% opaque. The background bar set cycles
     * through them month by month, which gives the alternating stripes.
     */
    public static final int[] COLORFUL_COLORS_LIMIT = new int[]{
            Color.argb(204, 247, 247, 247), Color.argb(204, 255, 255, 255)};


    /**
     * Anchor view for the error snackbar.
     */
    private ConstraintLayout mRootView;

    private TextView mYAxisTitleTv;

    private View mHeadSizeView;

    /**
     * Birth date in UTC, taken from the profile. Each measurement's x position is its age measured
     * from this date, and growth data is not requested while it is null.
     */
    private Date mBirthDate;

    /**
     * Both view models are fetched from the host activity's scope in onCreate, so they are shared
     * with other fragments of the same activity.
     */
    private BabyProfileViewModel mBabyProfileViewModel;
    private GrowthViewModel mGrowthViewModel;

    /**
     * Collects the profile subscription and every growth page subscription so onDestroy can end
     * them all at once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private BabyProfileData mBabyProfile;

    /**
     * True unless the unit preference equals "metric", ignoring case. It picks pounds and inches
     * over kilograms and centimetres for the axes and reference curves.
     */
    private boolean isStandardMetrics = true;
    /**
     * True unless the profile's gender equals "female", ignoring case. It picks the boy or girl
     * reference tables.
     */
    private boolean isBabyBoy = true;
    /**
     * Accumulates pages of growth records. It is cleared when a first page arrives and reversed
     * once after the last page.
     */
    private List<GrowthData> mGrowthDataList = new ArrayList<>();
    /**
     * Starts at -1, so the first completed load always passes the 3000 ms check in getGraphData's
     * caller.
     */
    private long mLastUpdatedTime = -1;
    private View mHeightView;
    private View mWeightView;
    /**
     * Graph that loadGraph redraws when data arrives. Tab clicks set it, so a reload keeps the
     * user's choice; weight is shown by default.
     */
    private int mSelectedGraph = WEIGHT_GRAPH;
    private HubbleCombinedChart mLineChart;
    private SwitchFragmentListener mSwitchFragmentListener;
    /**
     * Profile id parsed from the fragment arguments in onCreateView. It stays null when there are
     * no arguments.
     */
    private UUID mSelectedProfile;
    /**
     * Blocks a second launch of the info page until onResume clears it again.
     */
    private boolean isInfoClicked = false;

    /**
     * Stores the id under "baby_profile_id", the key onCreateView reads back. The id must be a
     * UUID string, because onCreateView parses it with UUID.fromString, which throws
     * IllegalArgumentException on other text.
     */
    public static Fragment newInstance(String id) {
        Fragment fragment = new GrowthGraphFragment();
        Bundle args = new Bundle();
        args.putString("baby_profile_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view models and the menu refresh need a host activity, so they are skipped while
        // none is attached.
        if (getActivity() != null) {
            // Any value other than "metric" keeps standard units, including the "standard" default
            // used when the preference is missing.
            if (SDKSharedPreferenceHelper.getInstance().getString("unit_pref", "standard").equalsIgnoreCase("metric")) {
                isStandardMetrics = false;
            }
            mBabyProfileViewModel = ViewModelProviders.of(getActivity()).get(BabyProfileViewModel.class);
            mGrowthViewModel = ViewModelProviders.of(getActivity()).get(GrowthViewModel.class);
            // Asks the activity to rebuild its options menu so this fragment's items from
            // onCreateOptionsMenu are added.
            getActivity().invalidateOptionsMenu();
        }
        // Tells the system to call onCreateOptionsMenu and onOptionsItemSelected on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_growth_track_graph, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSelectedProfile = UUID.fromString(bundle.getString("baby_profile_id"));
        }
        initialize(rootview);
        return rootview;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The info item opens a web page in WebViewActivity, so it is only inflated while
        // TrackerUtil reports internet access.
        if (TrackerUtil.isInternetAvailable()) {
            menuInflater.inflate(R.menu.graph_growth_icon, menu);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.info_button) {
            // A second tap before the fragment resumes falls through to super and returns whatever
            // that returns.
            if (!isInfoClicked) {
                isInfoClicked = true;
                // Extras for WebViewActivity: the page address, a flag with JavaScript disabled,
                // and a source value whose meaning is defined by that activity.
                Intent infoIntent = new Intent(getActivity(), WebViewActivity.class);
                String parent24Url = "https://www.parent24.com/Baby/Development/Growth-charts-what-is-normal-20150826";
                infoIntent.putExtra("URL", parent24Url);
                infoIntent.putExtra("java_script_enable", false);
                infoIntent.putExtra("source", 1);
                if (getActivity() != null) {
                    getActivity().startActivity(infoIntent);
                }
                // The tap is reported as handled even when no activity was attached to start the
                // page.
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag here lets the info page be opened again after the user returns from
        // it.
        isInfoClicked = false;
        // Every resume records a screen view and a CRM event.
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Growth Graph");
        CRMEventManager.getInstance().trackNorleRaEvent(204, null, null);
    }

    /**
     * Initialising all the view elements.
     *
     * @param parentView
     */
    private void initialize(View parentView) {
        mRootView = parentView.findViewById(R.id.root_view);

        TextView xAxisTv = parentView.findViewById(R.id.growth_x_axis_title_tv);
        xAxisTv.setText(getResources().getString(R.string.age_months));

        if (getActivity() != null) {
            // The toolbar title lives in the activity's layout, so it is looked up there and
            // skipped when absent.
            TextView toolBarTitleTv = getActivity().findViewById(R.id.growth_toolbar_title);
            if (toolBarTitleTv != null) {
                toolBarTitleTv.setText(getResources().getString(R.string.view_pattern_growth));
            }
        }

        mYAxisTitleTv = parentView.findViewById(R.id.growth_y_axis_title_tv);
        mWeightView = parentView.findViewById(R.id.growth_weight_tv);
        // Each tab stores its choice in mSelectedGraph before drawing, so a later data reload
        // redraws the same graph.
        mWeightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedGraph = WEIGHT_GRAPH;
                loadWeightGraph();
            }
        });
        mHeightView = parentView.findViewById(R.id.growth_height_tv);
        mHeightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedGraph = HEIGHT_GRAPH;
                loadHeightGraph();
            }
        });
        mHeadSizeView = parentView.findViewById(R.id.growth_headsize_tv);
        mHeadSizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedGraph = HEAD_SIZE_GRAPH;
                loadHeadSizeGraph();
            }
        });

        mLineChart = parentView.findViewById(R.id.growth_track_combined_chart);
        // Both listeners are this fragment, and their callbacks have empty bodies.
        mLineChart.setOnChartGestureListener(this);
        mLineChart.setOnChartValueSelectedListener(this);

        mLineChart.setDrawGridBackground(true);
        mLineChart.setTouchEnabled(true);

        // no description text
        Description description = new Description();
        description.setText(getResources().getString(R.string.empty));
        mLineChart.setDescription(description);

        mLineChart.setDrawBarShadow(false);
        // Horizontal zoom is off, and vertical zoom is limited further down to between 1x and 2x.
        mLineChart.setScaleXEnabled(false);

        // This text and style show until setData is first called, which happens when growth data
        // loads or a tab is tapped.
        mLineChart.setNoDataTextColor(getResources().getColor(R.color.colorBluePrimaryDark));
        mLineChart.setNoDataTextTypeface(Typeface.DEFAULT_BOLD);
        mLineChart.setNoDataTextSize(15);
        mLineChart.setNoDataText(getResources().getString(R.string.no_data_present));

        // Bars are drawn first so the stripes sit behind everything. The LINE slots hold the
        // percentile curves, and the scatter comes last so the baby's points are drawn on top.
        CombinedChart.DrawOrder[] drawOrders = {CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.SCATTER};

        mLineChart.setDrawOrder(drawOrders);
        // Legend goes below the chart with wrapping. It lists the five percentile labels and the
        // baby's name, while the background bar set has an empty label.
        Legend l = mLineChart.getLegend();
        l.setForm(Legend.LegendForm.SQUARE);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(8f);
        l.setTextSize(10f);
        l.setWordWrapEnabled(true);

        // The x axis runs from 0 to 24 months with twelve labels spread evenly and no vertical
        // grid lines.
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setGranularity(X_AXIS_GRANULARITY);
        xAxis.setGranularityEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMaximum(X_AXIS_MAXIMUM);//12 months * 2 year
        xAxis.setAxisMinimum(X_AXIS_MINIMUM);//0 month
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(12, true);
        // Vertical zoom is limited to between 1x and 2x.
        mLineChart.getViewPortHandler().setMaximumScaleY(2f);
        mLineChart.getViewPortHandler().setMinimumScaleY(1f);
        // The right axis is hidden; the background bars are bound to the left axis explicitly.
        mLineChart.getAxisRight().setEnabled(false);
        mLineChart.invalidate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes again on every start. The profile is loaded on the io scheduler and handled
        // on the main thread, where the fields and views are touched.
        Disposable disposable = mBabyProfileViewModel.getBabyProfile(mSelectedProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(babyProfileData -> {
                    mBabyProfile = babyProfileData;
                    if (mBabyProfile != null) {
                        // A birth date that cannot be converted leaves mBirthDate null, and then
                        // no growth request is made.
                        mBirthDate = NorleRaUtil.getBabyDateUTC(mBabyProfile.getDateOfBirth());
                        // Gender is only switched away from the default, so a profile that is not
                        // "female" keeps the boy tables.
                        if (mBabyProfile.getGender().equalsIgnoreCase("female")) {
                            isBabyBoy = false;
                        }
                        if (mBirthDate != null) {
                            // A null token requests the first page, which makes getGrowthData
                            // clear any earlier records.
                            getGrowthData(mSelectedProfile.toString(), null);
                        }
                    } else {
                        // When no profile is found or loading fails, the snackbar is shown and the
                        // chart keeps its no-data text.
                        showErrorScreen();
                    }
                }, e -> {
                    showErrorScreen();
                    Log.d(TAG, "Error:" + e.getMessage());
                });
        // Added so onDestroy can dispose it.
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the profile and growth subscriptions. Per RxJava, anything added to a disposed
        // CompositeDisposable is disposed immediately.
        mCompositeDisposable.dispose();
    }

    private void showErrorScreen() {
        // The snackbar is anchored on mRootView.
        PublicDefine.showSnackBar(getActivity(), true, mRootView, getResources().getString(R.string.internal_error_graph), null, null);
    }

    /**
     * Fetches one page of up to 100 records, cache first, and calls itself with each next token it
     * receives. For example, 230 records arrive as pages of 100, 100 and 30. The first page clears
     * the list, the next two append, and when the third arrives with a null token all 230 are
     * reversed and the graph is drawn once.
     */
    private void getGrowthData(String babyProfileId, String nextToken) {
        Observable<GrowthDataList> growthDataObservable = mGrowthViewModel.getGrowthDataForProfile(babyProfileId, false, 100, nextToken, TrackerUtil.ResponseType.CACHE_FIRST);
        // A null observable returns silently, leaving the chart as it was.
        if (growthDataObservable == null) {
            return;
        }
        growthDataObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GrowthDataList>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Each page's subscription is added so every page in flight stops on destroy.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(GrowthDataList growthDataList) {
                // A null page is ignored, which ends the chain without drawing.
                if (growthDataList != null) {
                    if (nextToken == null) {
                        mGrowthDataList.clear();
                    }
                    mGrowthDataList.addAll(growthDataList.getGrowthDataList());
                    if (growthDataList.getNextToken() != null) {
                        getGrowthData(babyProfileId, growthDataList.getNextToken());
                    } else {
                        if (mGrowthDataList != null && mGrowthDataList.size() > 0) {
                            // The whole collected list is reversed only after the last page, so
                            // records are reversed across all pages together, not page by page.
                            Collections.reverse(mGrowthDataList);
                        }
                        // Redraws are throttled: if the last draw was at t=10000 ms, a load
                        // finishing at 12000 differs by 2000, not over 3000, and is skipped, while
                        // one finishing at 13500 redraws.
                        if ((System.currentTimeMillis() - mLastUpdatedTime) > MIN_UPDATE_TIME) {
                            mLastUpdatedTime = System.currentTimeMillis();
                            loadGraph();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error on any page shows the snackbar, and records gathered from earlier pages
                // are not drawn.
                e.printStackTrace();
                showErrorScreen();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Redraws the graph named by mSelectedGraph; any other value draws nothing.
     */
    private void loadGraph() {
        switch (mSelectedGraph) {
            case WEIGHT_GRAPH:
                loadWeightGraph();
                break;
            case HEIGHT_GRAPH:
                loadHeightGraph();
                break;
            case HEAD_SIZE_GRAPH:
                loadHeadSizeGraph();
                break;
        }
    }

    /**
     * Marks the weight tab as selected and the other two as unselected, configures the left axis
     * for weight, then rebuilds the chart data.
     */
    private void loadWeightGraph() {
        mWeightView.setBackground(getResources().getDrawable(R.drawable.rectangle_growth_graph_selected));
        ((TextView) mWeightView).setTextColor(getResources().getColor(R.color.white));
        mHeightView.setBackground(getResources().getDrawable(R.drawable.rectangle_growth_graph_unselected));
        ((TextView) mHeightView).setTextColor(getResources().getColor(R.color.graph_text_primary_dark));
        mHeadSizeView.setBackground(getResources().getDrawable(R.drawable.rectangle_growth_graph_unselected));
        ((TextView) mHeadSizeView).setTextColor(getResources().getColor(R.color.graph_text_primary_dark));
        YAxis leftAxis = mLineChart.getAxisLeft();
        // Clears any limit lines left on the shared left axis.
        leftAxis.removeAllLimitLines();
        // Standard units use 0 to 40 lb in steps of at least 4; metric uses 0 to 20 kg in steps of
        // at least 2. Both force 10 evenly spaced labels.
        if (isStandardMetrics) {
            leftAxis.setAxisMaximum(WEIGHT_Y_AXIS_LB_UPPER_LIMIT);
            leftAxis.setAxisMinimum(WEIGHT_Y_AXIS_LB_LOWER_LIMIT);
            leftAxis.setGranularity(WEIGHT_Y_AXIS_LB_GRANULARITY);
            leftAxis.setLabelCount(10, true);
            mYAxisTitleTv.setText(getResources().getString(R.string.weight_lb_unit));
        } else {
            leftAxis.setAxisMaximum(WEIGHT_Y_AXIS_KG_UPPER_LIMIT);
            leftAxis.setAxisMinimum(WEIGHT_Y_AXIS_KG_LOWER_LIMIT);
            leftAxis.setGranularity(WEIGHT_Y_AXIS_KG_GRANULARITY);
            leftAxis.setLabelCount(10, true);
            mYAxisTitleTv.setText(getResources().getString(R.string.weight_kg_unit));
        }
        // Grid styling shared with the height and head size loaders.
        leftAxis.enableGridDashedLine(10f, 0f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(R.color.gray_2));
        // Replaces the chart's data. It must run before the next line, because getData only
        // returns the new CombinedData after this call.
        getGraphData(WEIGHT_GRAPH);
        ((CombinedData) mLineChart.getData()).setHighlightEnabled(false);
        // The weight graph animates over 250 ms, while the other two use 500 ms.
        mLineChart.animateX(250, Easing.EasingOption.EaseInOutQuart);
        mLineChart.invalidate();
    }

    /**
     * Same steps as loadWeightGraph with the height tab selected.
     */
    private void loadHeightGraph() {
        mWeightView.setBackground(getResources().getDrawable(R.drawable.rectangle_growth_graph_unselected));
        ((TextView) mWeightView).setTextColor(getResources().getColor(R.color.graph_text_primary_dark));
        mHeightView.setBackground(getResources().getDrawable(R.drawable.rectangle_growth_graph_selected));
        ((TextView) mHeightView).setTextColor(getResources().getColor(R.color.white));
        mHeadSizeView.setBackground(getResources().getDrawable(R.drawable.rectangle_growth_graph_unselected));
        ((TextView) mHeadSizeView).setTextColor(getResources().getColor(R.color.graph_text_primary_dark));
        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Standard units use 0 to 42 inches with 21 forced labels; metric uses 0 to 110 cm with 11
        // forced labels.
        if (isStandardMetrics) {
            leftAxis.setAxisMaximum(HEIGHT_Y_AXIS_INCH_UPPER_LIMIT);
            leftAxis.setAxisMinimum(HEIGHT_Y_AXIS_INCH_LOWER_LIMIT);
            leftAxis.setGranularity(HEIGHT_Y_AXIS_INCH_GRANULARITY);
            leftAxis.setLabelCount(21, true);
            mYAxisTitleTv.setText(getResources().getString(R.string.height_inch_unit));
        } else {
            leftAxis.setAxisMaximum(HEIGHT_Y_AXIS_CM_UPPER_LIMIT);
            leftAxis.setAxisMinimum(HEIGHT_Y_AXIS_CM_LOWER_LIMIT);
            leftAxis.setGranularity(HEIGHT_Y_AXIS_CM_GRANULARITY);
            leftAxis.setLabelCount(11, true);
            mYAxisTitleTv.setText(getResources().getString(R.string.height_cm_unit));
        }
        leftAxis.enableGridDashedLine(10f, 0f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(R.color.gray_2));
        getGraphData(HEIGHT_GRAPH);
        mLineChart.animateX(500, Easing.EasingOption.EaseInOutQuart);
        mLineChart.invalidate();
    }

    /**
     * Same steps as loadWeightGraph with the head size tab selected.
     */
    private void loadHeadSizeGraph() {
        mWeightView.setBackground(getResources().getDrawable(R.drawable.rectangle_growth_graph_unselected));
        ((TextView) mWeightView).setTextColor(getResources().getColor(R.color.graph_text_primary_dark));
        mHeightView.setBackground(getResources().getDrawable(R.drawable.rectangle_growth_graph_unselected));
        ((TextView) mHeightView).setTextColor(getResources().getColor(R.color.graph_text_primary_dark));
        mHeadSizeView.setBackground(getResources().getDrawable(R.drawable.rectangle_growth_graph_selected));
        ((TextView) mHeadSizeView).setTextColor(getResources().getColor(R.color.white));
        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Standard units use 0 to 24 inches with a granularity of 1; metric uses 0 to 60 cm with
        // 15 forced labels.
        if (isStandardMetrics) {
            leftAxis.setAxisMaximum(HEAD_SIZE_Y_AXIS_INCH_UPPER_LIMIT);
            leftAxis.setAxisMinimum(HEAD_SIZE_Y_AXIS_INCH_LOWER_LIMIT);
            leftAxis.setGranularity(HEAD_SIZE_Y_AXIS_INCH_GRANULARITY);
            mYAxisTitleTv.setText(getResources().getString(R.string.head_inch_unit));
        } else {
            leftAxis.setAxisMaximum(HEAD_SIZE_Y_AXIS_CM_UPPER_LIMIT);
            leftAxis.setAxisMinimum(HEAD_SIZE_Y_AXIS_CM_LOWER_LIMIT);
            leftAxis.setGranularity(HEAD_SIZE_Y_AXIS_CM_GRANULARITY);
            leftAxis.setLabelCount(15, true);
            mYAxisTitleTv.setText(getResources().getString(R.string.head_cm_unit));
        }
        leftAxis.enableGridDashedLine(10f, 0f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(R.color.gray_2));
        getGraphData(HEAD_SIZE_GRAPH);
        mLineChart.animateX(500, Easing.EasingOption.EaseInOutQuart);
        mLineChart.invalidate();
    }

    /**
     * Picks the 5th percentile table from PublicDefine for the graph and gender. It passes each
     * value through convertUnit for the current units and returns null for an unknown graph type.
     */
    private ArrayList<Entry> getBabyFivePercentageStandard(int dataSetGraph) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        double[] standardGraph = null;
        switch (dataSetGraph) {
            case WEIGHT_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.WEIGHT_BOY_KG_5_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.WEIGHT_GIRL_KG_5_PER_STANDARD;
                }
                break;
            case HEIGHT_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.HEIGHT_BOY_CM_5_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.HEIGHT_GIRL_CM_5_PER_STANDARD;
                }
                break;
            case HEAD_SIZE_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.HEAD_SIZE_BOY_CM_5_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.HEAD_SIZE_GIRL_CM_5_PER_STANDARD;
                }
                break;
            default:
                return null;
        }
        for (int index = 0; index < X_AXIS_MAXIMUM || index < standardGraph.length; index++) {
            // Each table value is placed at x equal to its index, so index n is month n.
            entries.add(new Entry(index, (float) convertUnit(dataSetGraph, isStandardMetrics, (float) standardGraph[index])));
        }
        return entries;
    }

    /**
     * Builds the 25th percentile curve the same way from the matching PublicDefine table.
     */
    private ArrayList<Entry> getBabyTwentyFivePercentageStandard(int dataSetGraph) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        double[] standardGraph = null;
        switch (dataSetGraph) {
            case WEIGHT_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.WEIGHT_BOY_KG_25_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.WEIGHT_GIRL_KG_25_PER_STANDARD;
                }
                break;
            case HEIGHT_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.HEIGHT_BOY_CM_25_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.HEIGHT_GIRL_CM_25_PER_STANDARD;
                }
                break;
            case HEAD_SIZE_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.HEAD_SIZE_BOY_CM_25_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.HEAD_SIZE_GIRL_CM_25_PER_STANDARD;
                }
                break;
            default:
                return null;
        }
        // Stops at whichever is smaller, 24 or the table length, so at most months 0 to 23 are
        // plotted.
        for (int index = 0; index < X_AXIS_MAXIMUM && index < standardGraph.length; index++) {
            entries.add(new Entry(index, (float) convertUnit(dataSetGraph, isStandardMetrics, (float) standardGraph[index])));
        }
        return entries;
    }

    /**
     * Builds the 50th percentile curve from the matching PublicDefine table, with the same month
     * cut-off as the 25th.
     */
    private ArrayList<Entry> getBabyFiftyPercentageStandard(int dataSetGraph) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        double[] standardGraph = null;
        switch (dataSetGraph) {
            case WEIGHT_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.WEIGHT_BOY_KG_50_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.WEIGHT_GIRL_KG_50_PER_STANDARD;
                }
                break;
            case HEIGHT_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.HEIGHT_BOY_CM_50_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.HEIGHT_GIRL_CM_50_PER_STANDARD;
                }
                break;
            case HEAD_SIZE_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.HEAD_SIZE_BOY_CM_50_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.HEAD_SIZE_GIRL_CM_50_PER_STANDARD;
                }
                break;
            default:
                return null;
        }
        for (int index = 0; index < X_AXIS_MAXIMUM && index < standardGraph.length; index++) {
            entries.add(new Entry(index, (float) convertUnit(dataSetGraph, isStandardMetrics, (float) standardGraph[index])));
        }
        return entries;
    }

    /**
     * Builds the 75th percentile curve from the matching PublicDefine table, with the same month
     * cut-off as the 25th.
     */
    private ArrayList<Entry> getBabySeventyFivePercentageStandard(int dataSetGraph) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        double[] standardGraph = null;
        switch (dataSetGraph) {
            case WEIGHT_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.WEIGHT_BOY_KG_75_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.WEIGHT_GIRL_KG_75_PER_STANDARD;
                }
                break;
            case HEIGHT_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.HEIGHT_BOY_CM_75_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.HEIGHT_GIRL_CM_75_PER_STANDARD;
                }
                break;
            case HEAD_SIZE_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.HEAD_SIZE_BOY_CM_75_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.HEAD_SIZE_GIRL_CM_75_PER_STANDARD;
                }
                break;
            default:
                return null;
        }
        for (int index = 0; index < X_AXIS_MAXIMUM && index < standardGraph.length; index++) {
            entries.add(new Entry(index, (float) convertUnit(dataSetGraph, isStandardMetrics, (float) standardGraph[index])));
        }
        return entries;
    }

    /**
     * Builds the 95th percentile curve, choosing and converting values as the 5th percentile
     * method does.
     */
    private ArrayList<Entry> getBabyNinetyFivePercentageStandard(int dataSetGraph) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        double[] standardGraph = null;
        switch (dataSetGraph) {
            case WEIGHT_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.WEIGHT_BOY_KG_95_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.WEIGHT_GIRL_KG_95_PER_STANDARD;
                }
                break;
            case HEIGHT_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.HEIGHT_BOY_CM_95_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.HEIGHT_GIRL_CM_95_PER_STANDARD;
                }
                break;
            case HEAD_SIZE_GRAPH:
                if (isBabyBoy) {
                    standardGraph = PublicDefine.HEAD_SIZE_BOY_CM_95_PER_STANDARD;
                } else {
                    standardGraph = PublicDefine.HEAD_SIZE_GIRL_CM_95_PER_STANDARD;
                }
                break;
            default:
                return null;
        }
        for (int index = 0; index < X_AXIS_MAXIMUM || index < standardGraph.length; index++) {
            entries.add(new Entry(index, (float) convertUnit(dataSetGraph, isStandardMetrics, (float) standardGraph[index])));
        }
        return entries;
    }

    /**
     * Rebuilds all chart data for one graph type: the background stripes, five percentile lines
     * and the baby's scatter points. The result is set on the chart, replacing whatever was shown
     * before.
     */
    private void getGraphData(int dataSetGraph) {

        LineDataSet fivePerStandardDataSet = null, twentyFivePerStandardDataSet, fiftyPerStandardDataSet, seventyFivePerStandardDataSet, ninetyFivePerStandardDataSet = null;
        // Each label comes from a string resource and appears in the legend.
        fivePerStandardDataSet = new LineDataSet(getBabyFivePercentageStandard(dataSetGraph), getResources().getString(R.string.five_percentage));
        twentyFivePerStandardDataSet = new LineDataSet(getBabyTwentyFivePercentageStandard(dataSetGraph), getResources().getString(R.string.twenty_five_percentage));
        fiftyPerStandardDataSet = new LineDataSet(getBabyFiftyPercentageStandard(dataSetGraph), getResources().getString(R.string.fifty_percentage));
        seventyFivePerStandardDataSet = new LineDataSet(getBabySeventyFivePercentageStandard(dataSetGraph), getResources().getString(R.string.seventy_five_percentage));
        ninetyFivePerStandardDataSet = new LineDataSet(getBabyNinetyFivePercentageStandard(dataSetGraph), getResources().getString(R.string.ninety_five_percentage));

        // All five curves share one style that differs only in colour: dashed 5 on and 3 off, no
        // circles, no fill and no highlight lines.
        fivePerStandardDataSet.setColor(getResources().getColor(R.color.five_per));
        fivePerStandardDataSet.setCircleColor(getResources().getColor(R.color.five_per));
        fivePerStandardDataSet.setCircleRadius(DATASET_CIRCLE_RADIUS);
        fivePerStandardDataSet.setDrawCircleHole(false);
        fivePerStandardDataSet.setValueTextSize(DATASET_TEXT_SIZE);
        fivePerStandardDataSet.setDrawFilled(false);
        fivePerStandardDataSet.setDrawCircles(false);
        fivePerStandardDataSet.setLineWidth(DATASET_LINE_WIDTH);
        fivePerStandardDataSet.enableDashedLine(DATASET_LINE_LENGTH, DATASET_SPACE_LENGTH, DATASET_PHASE);
        fivePerStandardDataSet.setDrawHighlightIndicators(false);

        twentyFivePerStandardDataSet.setColor(getResources().getColor(R.color.twenty_five_per));
        twentyFivePerStandardDataSet.setCircleColor(getResources().getColor(R.color.twenty_five_per));
        twentyFivePerStandardDataSet.setCircleRadius(DATASET_CIRCLE_RADIUS);
        twentyFivePerStandardDataSet.setDrawCircleHole(false);
        twentyFivePerStandardDataSet.setValueTextSize(DATASET_TEXT_SIZE);
        twentyFivePerStandardDataSet.setDrawFilled(false);
        twentyFivePerStandardDataSet.setDrawCircles(false);
        twentyFivePerStandardDataSet.setLineWidth(DATASET_LINE_WIDTH);
        twentyFivePerStandardDataSet.enableDashedLine(DATASET_LINE_LENGTH, DATASET_SPACE_LENGTH, DATASET_PHASE);
        twentyFivePerStandardDataSet.setDrawHighlightIndicators(false);

        fiftyPerStandardDataSet.setColor(getResources().getColor(R.color.fifty_per));
        fiftyPerStandardDataSet.setCircleColor(getResources().getColor(R.color.fifty_per));
        fiftyPerStandardDataSet.setCircleRadius(DATASET_CIRCLE_RADIUS);
        fiftyPerStandardDataSet.setDrawCircleHole(false);
        fiftyPerStandardDataSet.setValueTextSize(DATASET_TEXT_SIZE);
        fiftyPerStandardDataSet.setDrawFilled(false);
        fiftyPerStandardDataSet.setDrawCircles(false);
        fiftyPerStandardDataSet.setLineWidth(DATASET_LINE_WIDTH);
        fiftyPerStandardDataSet.enableDashedLine(DATASET_LINE_LENGTH, DATASET_SPACE_LENGTH, DATASET_PHASE);
        fiftyPerStandardDataSet.setDrawHighlightIndicators(false);

        seventyFivePerStandardDataSet.setColor(getResources().getColor(R.color.seventy_five_per));
        seventyFivePerStandardDataSet.setCircleColor(getResources().getColor(R.color.seventy_five_per));
        seventyFivePerStandardDataSet.setCircleRadius(DATASET_CIRCLE_RADIUS);
        seventyFivePerStandardDataSet.setDrawCircleHole(false);
        seventyFivePerStandardDataSet.setValueTextSize(DATASET_TEXT_SIZE);
        seventyFivePerStandardDataSet.setDrawFilled(false);
        seventyFivePerStandardDataSet.setDrawCircles(false);
        seventyFivePerStandardDataSet.setLineWidth(DATASET_LINE_WIDTH);
        seventyFivePerStandardDataSet.enableDashedLine(DATASET_LINE_LENGTH, DATASET_SPACE_LENGTH, DATASET_PHASE);
        seventyFivePerStandardDataSet.setDrawHighlightIndicators(false);

        ninetyFivePerStandardDataSet.setColor(getResources().getColor(R.color.ninety_five_per));
        ninetyFivePerStandardDataSet.setCircleColor(getResources().getColor(R.color.ninety_five_per));
        ninetyFivePerStandardDataSet.setCircleRadius(DATASET_CIRCLE_RADIUS);
        ninetyFivePerStandardDataSet.setDrawCircleHole(false);
        ninetyFivePerStandardDataSet.setValueTextSize(DATASET_TEXT_SIZE);
        ninetyFivePerStandardDataSet.setDrawFilled(false);
        ninetyFivePerStandardDataSet.setDrawCircles(false);
        ninetyFivePerStandardDataSet.setLineWidth(DATASET_LINE_WIDTH);
        ninetyFivePerStandardDataSet.enableDashedLine(DATASET_LINE_LENGTH, DATASET_SPACE_LENGTH, DATASET_PHASE);
        ninetyFivePerStandardDataSet.setDrawHighlightIndicators(false);

        // Added from 5th to 95th, which is the order they appear in the legend.
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(fivePerStandardDataSet);
        dataSets.add(twentyFivePerStandardDataSet);
        dataSets.add(fiftyPerStandardDataSet);
        dataSets.add(seventyFivePerStandardDataSet);
        dataSets.add(ninetyFivePerStandardDataSet);

        // One CombinedData holds the bar, line and scatter data; the draw order set in initialize
        // stacks them.
        CombinedData data = new CombinedData();
        data.setData(generateBackgroundBarData(dataSetGraph));
        data.setData(new LineData(dataSets));
        data.setData(getScatterGraphData(dataSetGraph));
        mLineChart.setData(data);
    }

    /**
     * Returns 25 entries for months 0 to 24 inclusive, each as tall as the current axis maximum.
     * For example, height in inches gives 25 bars of height 42.
     */
    private ArrayList<BarEntry> getBackgroundBarEntries(int dataSetGraph) {
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        // Starts at the weight maximum, which is kept for an unknown graph type.
        float maxY = isStandardMetrics ? WEIGHT_Y_AXIS_LB_UPPER_LIMIT : WEIGHT_Y_AXIS_KG_UPPER_LIMIT;
        switch (dataSetGraph) {
            case WEIGHT_GRAPH:
                maxY = isStandardMetrics ? WEIGHT_Y_AXIS_LB_UPPER_LIMIT : WEIGHT_Y_AXIS_KG_UPPER_LIMIT;
                break;
            case HEIGHT_GRAPH:
                maxY = isStandardMetrics ? HEIGHT_Y_AXIS_INCH_UPPER_LIMIT : HEIGHT_Y_AXIS_CM_UPPER_LIMIT;
                break;
            case HEAD_SIZE_GRAPH:
                maxY = isStandardMetrics ? HEAD_SIZE_Y_AXIS_INCH_UPPER_LIMIT : HEAD_SIZE_Y_AXIS_CM_UPPER_LIMIT;
                break;
        }
        for (int index = 0; index <= X_AXIS_MAXIMUM; index++) {
            entries.add(new BarEntry(index, maxY));
        }
        return entries;
    }

    /**
     * Wraps the full-height month bars in a BarDataSet that cycles the two stripe colours. The set
     * has an empty label so it adds nothing visible to the legend.
     */
    private BarData generateBackgroundBarData(int dataSetGraph) {

        ArrayList<BarEntry> entries1 = getBackgroundBarEntries(dataSetGraph);

        BarDataSet set1 = new BarDataSet(entries1, getResources().getString(R.string.empty));
        set1.setColors(COLORFUL_COLORS_LIMIT);
        set1.setValueTextColor(Color.rgb(60, 220, 78));
        set1.setValueTextSize(10f);
        // Bound to the left axis so bar tops line up with the axis maximum.
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);

        BarData d = new BarData(set1);
        d.setBarWidth(BACKGROUND_BAR_DATA_SIZE);
        return d;
    }

    /**
     * Converts an age to months as months, plus 12 per year, plus days divided by 30. For example,
     * 1 year and 2 months with no days gives x = 14.
     */
    private float getXAxis(BabyAge babyAge) {
        return babyAge.getMonths() + (babyAge.getYears() * 12) + (babyAge.getDays() / 30);
    }

    /**
     * Turns the collected growth records into one scatter set of the baby's values for the chosen
     * graph, with x given by getXAxis. The set is built even when no record qualifies.
     */
    private ScatterData getScatterGraphData(int dataSetGraph) {
        if (mGrowthDataList == null) {
            return null;
        }
        List<IScatterDataSet> scatterDataSetList = new ArrayList<>();
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < mGrowthDataList.size(); i++) {
            // Age at each record comes from the birth date and the record's epoch value.
            BabyAge babyAge = NorleRaUtil.calculatorBabyAgeUTC(mBirthDate, mGrowthDataList.get(i).getmEpochValue());
            GrowthData growthData = mGrowthDataList.get(i);
            // Skips records whose data or age is null, and records from age 2 years onward.
            if (growthData != null && babyAge != null && babyAge.getYears() < X_AXIS_YEAR_LIMIT) {
                float value;
                switch (dataSetGraph) {
                    case WEIGHT_GRAPH:
                        value = (float) growthData.getmWeight();
                        // Reads the unit preference again instead of isStandardMetrics. In
                        // non-metric units the stored weight is divided by 16; in metric it is
                        // plotted as stored.
                        if (!SDKSharedPreferenceHelper.getInstance().getString("unit_pref", "standard").equalsIgnoreCase("metric")) {
                            value = (float) growthData.getmWeight() / 16;
                        }
                        // Values not above zero are left out, so a record without this measurement
                        // adds no point.
                        if (value > 0)
                            values.add(new Entry(getXAxis(babyAge), value));
                        break;
                    case HEIGHT_GRAPH:
                        value = (float) growthData.getmHeight();
                        if (value > 0)
                            values.add(new Entry(getXAxis(babyAge), value));
                        break;
                    case HEAD_SIZE_GRAPH:
                        value = (float) growthData.getmHeadSize();
                        if (value > 0)
                            values.add(new Entry(getXAxis(babyAge), value));
                        break;
                }
            }
        }
        int scatterColor = getResources().getColor(R.color.colorBluePrimaryDark);
        // The label is the baby's name as formatted by TrackerUtil, or empty if no profile has
        // loaded.
        String babyLabel = mBabyProfile != null ? TrackerUtil.getNameRepresentation(mBabyProfile.getName()) : getResources().getString(R.string.empty);
        ScatterDataSet babyDataSet = new ScatterDataSet(values, babyLabel);
        babyDataSet.setColor(scatterColor);
        scatterDataSetList.add(babyDataSet);
        ScatterData scatterData = new ScatterData(scatterDataSetList);
        scatterData.setValueTextColor(Color.rgb(60, 220, 78));
        scatterData.setValueTextSize(10f);
        return scatterData;
    }

    private static double convertLocalUnit(int graphType, boolean isStandardMetrics, double value) {
        double multFactor = 0;
        switch (graphType) {
            case WEIGHT_GRAPH:
                if (isStandardMetrics)
                    multFactor = WEIGHT_OUNCE_POUND_MULTIPLY;
                else
                    multFactor = WEIGHT_OUNCE_KG_MULTIPLY;
                return value * multFactor;
            case HEIGHT_GRAPH:
            case HEAD_SIZE_GRAPH:
            default:
                if (isStandardMetrics)
                    return value;
                else
                    multFactor = INCH_CM_MULTIPLY;
                return value * multFactor;
        }
    }

    /**
     * Converting the unit to desired one.
     *
     * @param graphType
     * @param isStandardMetrics
     * @param value
     */
    private static double convertUnit(int graphType, boolean isStandardMetrics, double value) {
        double multFactor = 0;
        switch (graphType) {
            case WEIGHT_GRAPH:
                if (isStandardMetrics)
                    multFactor = WEIGHT_KG_LB_MULTIPLY;
                else
                    return value;
                return value * multFactor;
            case HEIGHT_GRAPH:
            case HEAD_SIZE_GRAPH:
            default:
                if (isStandardMetrics)
                    multFactor = CM_INCH_MULTIPLY;
                else
                    return value;
                return value * multFactor;
        }
    }


    /**
     * Chart selection and gesture callbacks are registered in initialize but have empty bodies, so
     * taps, drags and flings on the chart trigger nothing here.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
