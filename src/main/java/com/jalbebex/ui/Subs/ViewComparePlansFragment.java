/*
 * Shows a comparison of the free plan against a lifetime plan in a RecyclerView. onViewCreated
 * reads the lifetime plan description from remote config as JSON, looks up that plan's
 * subscription details and builds the row list. The list is kept in a field, so a recreated view
 * reuses it. Rows are filled from the plan's price, camera count, cloud storage days and feature
 * flags. The fragment is the adapter's callback and opens the manage-plan page when the button row
 * is tapped.
 */
package com.jalbebex.ui.Subs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.registration.Util;
import com.jalbebex.subscription.SubscriptionDetailInfo;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.calrizo.syvalia.ui.BaseFragment;
import com.calrizo.syvalia.ui.LifeTimePlanInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewComparePlansFragment extends BaseFragment implements ViewComparePlansAdapter.AdapterCallback {

    private GoogleBillingClient mGoogleBillingClient;

    ViewComparePlansAdapter viewComparePlansAdapter;
    private LifeTimePlanInfoModel lifeTimePlanInfoModel;

    public ViewComparePlansFragment() {

    }

    public static ViewComparePlansFragment newInstance() {
        return new ViewComparePlansFragment();
    }

    /**
     * Built on the first view creation and kept while this fragment instance lives, so the row
     * list is computed only once.
     */
    List<ViewComparePlansDataModel> mViewComparePlansDataModelList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGoogleBillingClient = GoogleBillingClient.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_view_plans_list, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Parsed on every view creation, and before the list is built, because
        // getComparePlansDataModel reads lifeTimePlanInfoModel to pick the plan id.
        String plansJson = HubbleRemoteConfigUtil.getInstance().getString("show_life_time_plan");
        if (plansJson != null) {
            lifeTimePlanInfoModel = new Gson().fromJson(plansJson, new TypeToken<LifeTimePlanInfoModel>() {
            }.getType());
        }

        if (mViewComparePlansDataModelList == null) {

            mViewComparePlansDataModelList = getComparePlansDataModel();

        }

        // The method reference hands this fragment's onAdapterCallback to the adapter as its
        // callback.
        viewComparePlansAdapter = new ViewComparePlansAdapter(getContext(), mViewComparePlansDataModelList, this::onAdapterCallback);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(viewComparePlansAdapter);

    }


    /**
     * Builds the rows in display order: a header, a spacer, the plan name and price row at
     * position 2 (which the adapter colors white), then the feature rows, the button row and
     * title/description blocks separated by spacers. It returns an empty list when the plan id has
     * no subscription details.
     */
    private List<ViewComparePlansDataModel> getComparePlansDataModel() {

        SubscriptionDetailInfo subscriptionDetailInfo = UserProperty.getInstance().getSubscriptionPlanInfoByPlanId(lifeTimePlanInfoModel.getWhichPlan());
        if (subscriptionDetailInfo == null) {
            // The adapter only reads the list, so the shared immutable empty list leaves the
            // screen with zero rows.
            return Collections.EMPTY_LIST;
        }

        // The price is stored in cents. For example, 9999 becomes 9999 / 100.0 = 99.99, giving
        // "US$ 99.99". Double-to-string output keeps ".0" on whole amounts, so 5000 gives "US$
        // 50.0".
        String lifeTimeStandardPlanPrice = "US$ " + (double) subscriptionDetailInfo.getmPriceCents() / 100.0;


        List<ViewComparePlansDataModel> dataModelList = new ArrayList<>();
        // Header and spacer rows carry no text. The paid background is passed, but the adapter's
        // header and blank holders do not read it.
        dataModelList.add(new ViewComparePlansDataModel(null, null, null, null, ViewComparePlansDataModel.HEADER_ITEM, 0, R.color.bg));
        dataModelList.add(new ViewComparePlansDataModel(null, null, null, null, ViewComparePlansDataModel.BLANK_SPACE, 0, R.color.bg));
        String freePlanText = getString(R.string.free);
        // The "<br>" puts the price on its own line once the adapter passes this text through
        // Html.fromHtml.
        String livePlanText = getString(R.string.lite_life_time) + "<br>" + lifeTimeStandardPlanPrice;
        // The paid column gets the main_blue background here, and the adapter pairs it with white
        // text because this row sits at position 2.
        dataModelList.add(new ViewComparePlansDataModel(freePlanText, livePlanText, null, null, ViewComparePlansDataModel.ITEM, R.color.bg, R.color.main_blue));
        // count_camera is a format string that takes the count phrase: the "only" text plus " 1"
        // for the free column, and the "upto" text plus the plan's maximum devices for the paid
        // column.
        String singleCamTitle = getString(R.string.count_camera, getString(R.string.only) + " 1");
        String upToCamTitle = getString(R.string.count_camera, getString(R.string.upto) + " " + subscriptionDetailInfo.getMaxDevices());
        dataModelList.add(new ViewComparePlansDataModel(singleCamTitle, upToCamTitle, null, null, ViewComparePlansDataModel.ITEM, 0, R.color.bg));
        // "X" in a format argument marks a feature that the free plan lacks.
        String cloudNotAvailable = getString(R.string.cloud_recording, "X");
        String cloudDuration = getString(R.string.secure_cloud_recording, String.valueOf(subscriptionDetailInfo.getCloudStorageDays()) + " " + getString(R.string.days));
        dataModelList.add(new ViewComparePlansDataModel(cloudNotAvailable, cloudDuration, null, null, ViewComparePlansDataModel.ITEM, 0, R.color.bg));
        /**
         * Add Summary Detail
         */
        if (subscriptionDetailInfo.isVideoAnalytics()) {
            String dailySummaryTitle = getString(R.string.time_daily_summary, "X");
            String vision24HrString = getString(R.string.time_daily_summary, "24 " + getString(R.string.hours));
            dataModelList.add(new ViewComparePlansDataModel(dailySummaryTitle, vision24HrString, null, null, ViewComparePlansDataModel.ITEM, 0, R.color.bg));
        } else {
            String dailySummaryTitle = getString(R.string.time_daily_summary, "X");
            dataModelList.add(new ViewComparePlansDataModel(dailySummaryTitle, "X", null, null, ViewComparePlansDataModel.ITEM, 0, R.color.bg));
        }


        /**
         * Load Smart Zone
         */
        String smartZone = getString(R.string.count_smart_zone, "X");
        // The paid text defaults to the "X" form and switches to the motion-detection string when
        // the plan has smart zones; the free column uses the "X" form either way.
        if (subscriptionDetailInfo.isSmartZone()) {
            smartZone = getString(R.string.smart_zone_motion_detection);
        }
        String smartZoneTitle = getString(R.string.count_smart_zone, "X");
        dataModelList.add(new ViewComparePlansDataModel(smartZoneTitle, smartZone, null, null, ViewComparePlansDataModel.ITEM, 0, R.color.bg));

        String sleepDiary = getString(R.string.count_baby_video_sleep_diary,"X");
        String sleepDiaryPromo = getString(R.string.count_baby_video_sleep_diary,getString(R.string.sleep_diary));
        String sleepDiaryFeature = getString(R.string.count_baby_video_sleep_diary, "X");
        String sleepDiaryFeaturePromo = getString(R.string.count_baby_video_sleep_diary, "Sleep Diary");
        dataModelList.add(new ViewComparePlansDataModel(sleepDiaryFeature, sleepDiaryFeaturePromo, null, null, ViewComparePlansDataModel.BLANK_SPACE, 0, R.color.bg));
        // A FREE_TEXT row inflates the button layout, whose click leads to the manage-plan page
        // through onAdapterCallback.
        dataModelList.add(new ViewComparePlansDataModel(null, null, null, null, ViewComparePlansDataModel.FREE_TEXT, 0, R.color.bg));
        dataModelList.add(new ViewComparePlansDataModel(null, null, null, null, ViewComparePlansDataModel.BLANK_SPACE, 0, R.color.bg));
        String title = getString(R.string.standard_features_to_all_user);
        String description = getString(R.string.hubble_video_plan_streaming_motion_sound);
        // Each title/description block explains one feature and is followed by a spacer row.
        dataModelList.add(new ViewComparePlansDataModel(title, description, null, null, ViewComparePlansDataModel.TITLE_DESCRIPTION_ITEM, 0, R.color.bg));
        dataModelList.add(new ViewComparePlansDataModel(null, null, null, null, ViewComparePlansDataModel.BLANK_SPACE, 0, R.color.bg));


        title = getString(R.string.cloud_recording_only);
        description = getString(R.string.motion_activated_stored_cloud_server);

        dataModelList.add(new ViewComparePlansDataModel(title, description, null, null, ViewComparePlansDataModel.TITLE_DESCRIPTION_ITEM, 0, R.color.bg));
        dataModelList.add(new ViewComparePlansDataModel(null, null, null, null, ViewComparePlansDataModel.BLANK_SPACE, 0, R.color.bg));


        title = getString(R.string.daily_summary_header);
        description = getString(R.string.single_video_summary_easy_review);

        dataModelList.add(new ViewComparePlansDataModel(title, description, null, null, ViewComparePlansDataModel.TITLE_DESCRIPTION_ITEM, 0, R.color.bg));
        dataModelList.add(new ViewComparePlansDataModel(null, null, null, null, ViewComparePlansDataModel.BLANK_SPACE, 0, R.color.bg));


            title = getString(R.string.smart_zone);
            description = getString(R.string.custom_area_motion_notification);

            dataModelList.add(new ViewComparePlansDataModel(title, description, null, null, ViewComparePlansDataModel.TITLE_DESCRIPTION_ITEM, 0, R.color.bg));
            dataModelList.add(new ViewComparePlansDataModel(null, null, null, null, ViewComparePlansDataModel.BLANK_SPACE, 0, R.color.bg));

        dataModelList.add(new ViewComparePlansDataModel(null, null, null, null, ViewComparePlansDataModel.BLANK_SPACE, 0, R.color.bg));

        return dataModelList;
    }

    /**
     * Only "plan_page" is handled; any other key does nothing.
     */
    @Override
    public void onAdapterCallback(String key) {
        switch (key) {
            case "plan_page":
                Util.navigateManagePlanPage(getContext());
                break;
        }
    }
}
