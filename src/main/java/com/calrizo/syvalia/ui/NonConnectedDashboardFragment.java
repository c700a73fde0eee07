/*
 * Builds the dashboard for users with no connected camera: an optional swipeable promo carousel
 * driven by a remote-config JSON, a grid of feature tiles, and social-media follow buttons.
 * onCreate parses the promo JSON into PromoData. onCreateView then uses that data and the stored
 * dismissed version to decide whether the carousel appears. onStart rebuilds the tile array and
 * its click handling. The tile array mNonConnectedDeviceList is shared between the grid adapter
 * and the click listener, which indexes it by grid position; the add-camera tile opens
 * NonConnectedDialogFragment, which can call back into showWifiDialog to send the user to the
 * system Wi-Fi settings.
 */
package com.calrizo.syvalia.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvalia.R;
import com.garvinix.FeedsActivity;
import com.garvinix.WebViewActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.setup.NonConnectedDialogFragment;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SharedPrefUtil;
import com.squareup.picasso.Picasso;
import com.util.CirclePageIndicator;
import com.util.CommonUtil;

import java.util.List;

/**
 * Implements the dialog's callback interface so the add-camera dialog can ask this fragment to
 * prompt for Wi-Fi.
 */
public class NonConnectedDashboardFragment extends Fragment implements View.OnClickListener,
        NonConnectedDialogFragment.showWiFiCallBackListener {
    public static final String TAG = NonConnectedDashboardFragment.class.getName();

    /**
     * Tiles in display order; rebuilt in every onStart and read by position in the item click
     * listener, so its order must match what the adapter shows.
     */
    private NonConnectedDeviceList[] mNonConnectedDeviceList;
    /**
     * Tile ids compared in the click switch; they name an action, not a grid position, because
     * optional tiles shift the positions of later ones.
     */
    private static final int GRID_BABY_TRACKER = 1;
    private static final int GRID_PARENT_TIPS = 2;
    private static final int GRID_WORK_WITH_ALEXA = 3;
    private static final int GRID_SHOW_NOW = 4;
    private static final int GRID_ADD_CAMERA = 5;

    private GridView mGridView;
    private PromoData mPromoData;
    private CameraPromoAdapter mCameraPromoAdapter;

    /**
     * The arguments bundle is attached empty; the fragment reads nothing from it.
     */
    public static Fragment newInstance() {
        Fragment fragment = new NonConnectedDashboardFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private Group mPromoGroup;
    /**
     * Shared-preferences key under which the promo version the user dismissed is saved.
     */
    public static final String PROMO_DISMISS_FLAG = "promo_dismiss_version";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String promoJson = HubbleRemoteConfigUtil.getInstance().getString(
                "non_connected_promo_json");
        Gson gson = new Gson();
        try {
            // Malformed JSON is swallowed and leaves mPromoData null, which hides the promo
            // carousel in onCreateView.
            mPromoData = gson.fromJson(promoJson, PromoData.class);
        } catch (JsonSyntaxException ignore) {
        }
        // Marks the user as non-connected for CRM and clears the product value.
        CRMEventManager.getInstance().updateUserType("non-connected");
        CRMEventManager.getInstance().updateUserProduct("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.non_connected_dashboard, container, false);
        mPromoGroup = view.findViewById(R.id.group_promo_cards);

        // All three follow buttons are routed to onClick, which switches on the view id.
        view.findViewById(R.id.follow_fb).setOnClickListener(this);
        view.findViewById(R.id.follow_insta).setOnClickListener(this);
        view.findViewById(R.id.follow_youtube).setOnClickListener(this);

        // The carousel shows only when the config parsed, has at least one item and a card list,
        // and the user has not dismissed this exact version, where 0 means nothing was dismissed
        // yet; for example, a stored dismissed version of 3 hides promo version 3 but shows
        // version 4.
        if (mPromoData != null && mPromoData.getNumberOfItem() > 0
                && mPromoData.getPromoCardData() != null && (
                UserProperty.getInstance().getPromoDiscardVersion() == 0 ||
                        UserProperty.getInstance().getPromoDiscardVersion()
                                != mPromoData.mPromoVersion)) {
            ViewPager viewPager = view.findViewById(R.id.camera_promo_view_pager);
            // Dismissing any card hides the whole group and records the current version both in
            // shared preferences and in UserProperty, so the check above keeps this promo hidden
            // the next time the view is created.
            mCameraPromoAdapter = new CameraPromoAdapter(mPromoData, () -> {
                mPromoGroup.setVisibility(View.GONE);
                SharedPrefUtil.getInstance().putInt(PROMO_DISMISS_FLAG, mPromoData.mPromoVersion);
                UserProperty.getInstance().setPromoDiscardVersion(mPromoData.mPromoVersion);
            });
            mPromoGroup.setVisibility(View.VISIBLE);
            viewPager.setAdapter(mCameraPromoAdapter);
            CirclePageIndicator circlePageIndicator = view.findViewById(R.id.page_indicator);
            // Page dots appear only with two or more cards; a single card has nothing to page
            // between.
            if (mPromoData.getNumberOfItem() > 1) {
                circlePageIndicator.setVisibility(View.VISIBLE);
                circlePageIndicator.setViewPager(viewPager);
                circlePageIndicator.setFillColor(
                        getResources().getColor(R.color.colorBluePrimaryDark));
                circlePageIndicator.setPageColor(getResources().getColor(R.color.color_divider_grey));
                circlePageIndicator
                        .setStrokeColor(getResources().getColor(R.color.colorBluePrimaryDark));
            } else {
                circlePageIndicator.setVisibility(View.GONE);
            }
        } else {
            mPromoGroup.setVisibility(View.GONE);
        }
        mGridView = view.findViewById(R.id.non_connected_grid_view);
        HubbleApplication.getAnalyticsManager().trackUserTypeProperty("Other");
        return view;
    }

    @Override public void onResume() {
        super.onResume();
        // Gives CRM a chance to show an in-app message each time the dashboard returns to the
        // foreground.
        CRMEventManager.getInstance().showInAppMessage();
    }

    @Override public void onStart() {
        super.onStart();

        // Get the grid data
        getNonConnectedDeviceList();

        // A fresh adapter is built on every start so the tiles follow the current remote config
        // and baby-content setting.
        mGridView.setAdapter(
                new NonConnectedDeviceAdapter(getActivity(), mNonConnectedDeviceList));
        // Grid item click listener
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked tile's id, not its position, picks the action, since the Alexa and
                // parent-tips tiles may be absent and shift later tiles.
                int itemClickId = mNonConnectedDeviceList[position].getId();
                switch (itemClickId) {
                case GRID_BABY_TRACKER:
                    // The tracker and tips screens are started from the app-wide base context, and
                    // only when one is available.
                    if (BaseContext.getBaseContext() != null) {
                        Intent baby_tracker_activity =
                                new Intent(BaseContext.getBaseContext(),
                                        NorleRaLaunchActivity.class);
                        startActivity(baby_tracker_activity);
                    }
                    break;
                case GRID_PARENT_TIPS:
                    if (BaseContext.getBaseContext() != null) {
                        Intent feeds_activity =
                                new Intent(BaseContext.getBaseContext(), FeedsActivity.class);
                        startActivity(feeds_activity);
                    }
                    break;
                case GRID_WORK_WITH_ALEXA:
                    // The same remote-config value that decides whether this tile exists is used
                    // here as the page URL, opened in the in-app web view with JavaScript enabled.
                    String url = HubbleRemoteConfigUtil.getInstance()
                            .getString("non_connected_alexa_enabled");
                    if (getActivity() != null) {
                        Intent alexaIntent = new Intent(getActivity(), WebViewActivity.class);
                        alexaIntent.putExtra("URL", url);
                        alexaIntent.putExtra("java_script_enable", true);
                        if (getActivity() != null) {
                            getActivity().startActivity(alexaIntent);
                        }
                    }
                    break;
                case GRID_SHOW_NOW:
                    if (getActivity() != null) {
                        // Logs the store visit before opening the store collection page in the
                        // in-app web view.
                        CRMEventManager.getInstance().trackVisitHubbleStoreEvent();
                        Intent marketPlaceIntent =
                                new Intent(getActivity(), WebViewActivity.class);
                        marketPlaceIntent.putExtra("URL",
                                "https://store.example/collections/all");
                        marketPlaceIntent
                                .putExtra("java_script_enable", true);
                        if (getActivity() != null) {
                            getActivity().startActivity(marketPlaceIntent);
                        }
                    }
                    break;
                case GRID_ADD_CAMERA:
                    if (getActivity() != null) {
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        if (fm != null) {
                            NonConnectedDialogFragment mNonConnectedDialogFragment =
                                    NonConnectedDialogFragment.newInstance();
                            mNonConnectedDialogFragment
                                    .show(fm, "NonConnectedDialogFragment");
                            // The Wi-Fi callback is registered right after show(); the dialog
                            // reaches showWifiDialog through it.
                            mNonConnectedDialogFragment.setWiFiCallBackListener(
                                    NonConnectedDashboardFragment.this);
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.follow_fb:
            // Each follow button hands the fragment's context to a CommonUtil launcher for that
            // network.
            CommonUtil.launchFBInBrowser(getContext());
            break;
        case R.id.follow_insta:
            CommonUtil.launchInsta(getContext());
            break;
        case R.id.follow_youtube:
            CommonUtil.launchYoutube(getContext());
            break;
        default:
            break;
        }
    }

    /**
     * Reveals one of a promo card's market-logo slots and loads its logo with Picasso, falling
     * back to halo_icon on error; a tap opens linkUrl with an ACTION_VIEW intent, so the system
     * picks the handler.
     */
    private void loadMarketLink(View view, int marketView, String imageUrl,
            String linkUrl) {
        ImageView mMarketLink = view.findViewById(marketView);
        mMarketLink.setVisibility(View.VISIBLE);
        Picasso.with(BaseContext.getBaseContext())
                .load(imageUrl).error(R.drawable.halo_icon)
                .into(mMarketLink);
        mMarketLink.setOnClickListener(v -> {
            Intent webListViewer = new Intent(Intent.ACTION_VIEW);
            webListViewer.setData(Uri.parse(linkUrl));
            startActivity(webListViewer);
        });
    }

    // Feed the adapter with number of item and text
    private void getNonConnectedDeviceList() {
        // Starts at three for the tiles that are always present (baby tracker, shop now and add
        // camera), and each enabled optional tile adds one. For example, with Alexa disabled and
        // baby content shown, the array has four slots: tracker, tips, shop, add camera.
        int array_size = 3;
        boolean showAlexa = true;
        boolean showBabyContent = true;

        // if this is not enabled, just dont show this particular grid
        String url =
                HubbleRemoteConfigUtil.getInstance().getString("non_connected_alexa_enabled");
        // A null value or the string "0" hides the Alexa tile; any other value enables it.
        if (url == null || url.compareToIgnoreCase("0") == 0) {
            showAlexa = false;
        } else {
            array_size++;
        }
        if (!PublicDefine.isHideBabyContent()) {
            array_size++;
        } else {
            showBabyContent = false;
        }
        // index fills slots in display order, and the size computed above equals the number of
        // tiles added below.
        mNonConnectedDeviceList = new NonConnectedDeviceList[array_size];
        int index = 0;
        mNonConnectedDeviceList[index++] =
                new NonConnectedDeviceList(GRID_BABY_TRACKER, getString(R.string.baby_tracker),
                        R.drawable.ic_tracker_large);
        if (showBabyContent) {
            mNonConnectedDeviceList[index++] =
                    new NonConnectedDeviceList(GRID_PARENT_TIPS, getString(R.string.baby_content),
                            R.drawable.ic_content_large);
        }
        if (showAlexa) {
            mNonConnectedDeviceList[index++] = new NonConnectedDeviceList(GRID_WORK_WITH_ALEXA,
                    getString(R.string.work_with_alexa), R.drawable.work_with_alexa);
        }

        mNonConnectedDeviceList[index++] =
                new NonConnectedDeviceList(GRID_SHOW_NOW, getString(R.string.shop_now),
                        R.drawable.ic_shop_large);
        mNonConnectedDeviceList[index++] =
                new NonConnectedDeviceList(GRID_ADD_CAMERA, getString(R.string.add_camera),
                        R.drawable.ic_add_large);

    }

    /**
     * Called by NonConnectedDialogFragment through the registered listener. The dialog cannot be
     * cancelled by back or outside taps, so the user must pick a button; the positive one opens
     * the system Wi-Fi settings.
     */
    @Override
    public void showWifiDialog() {
        AlertDialog.Builder alertDialogForNotifications =
                new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialogTheme);
        alertDialogForNotifications
                .setMessage(getString(R.string.wifi_is_disabled_please_turn_on_wifi_to_add_camera))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.turn_on_wifi), (dialog, id) -> {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.cancel),
                        (dialog, id) -> dialog.dismiss());
        AlertDialog alert1 = alertDialogForNotifications.create();

        // Button colours are set after show() because AlertDialog.getButton returns the buttons
        // only once the dialog has been shown.
        alert1.show();
        alert1.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(
                R.color.text_blue));
        alert1.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(
                R.color.text_blue));
    }

    /**
     * Gson model for one promo card; each field is filled from the JSON key named in its
     * annotation.
     */
    private class PromoCardData {

        @SerializedName("title")
        private String mPromoHeader;
        @SerializedName("content")
        private String mPromoText;
        @SerializedName("image")
        private String mImageUrl;
        @SerializedName("know_more")
        private String mKnowMoreLink;
        /**
         * Up to three of these entries are rendered per card; see instantiateItem.
         */
        @SerializedName("market_detail")
        private List<PromoMarketLink> mPromoMarketLink;

        public String getPromoHeader() {
            return mPromoHeader;
        }

        public void setPromoHeader(String mPromoHeader) {
            this.mPromoHeader = mPromoHeader;
        }

        public String getPromoText() {
            return mPromoText;
        }

        public void setPromoText(String mPromoText) {
            this.mPromoText = mPromoText;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public void setImageUrl(String mImageUrl) {
            this.mImageUrl = mImageUrl;
        }

        public String getKnowMoreLink() {
            return mKnowMoreLink;
        }

        public void setKnowMoreLink(String mKnowMoreLink) {
            this.mKnowMoreLink = mKnowMoreLink;
        }

        public List<PromoMarketLink> getPromoMarketLink() {
            return mPromoMarketLink;
        }

        public void setPromoMarketLink(
                List<PromoMarketLink> mPromoMarketLink) {
            this.mPromoMarketLink = mPromoMarketLink;
        }

    }

    /**
     * One market entry: a logo image URL and the page a tap on it opens.
     */
    private class PromoMarketLink {
        @SerializedName("link")
        private String mLink;
        @SerializedName("logo")
        private String mLogo;

        public String getLink() {
            return mLink;
        }

        public void setLink(String mLink) {
            this.mLink = mLink;
        }

        public String getLogo() {
            return mLogo;
        }

        public void setLogo(String mLogo) {
            this.mLogo = mLogo;
        }
    }

    /**
     * Root of the promo JSON: number_of_item sets the pager count, data holds the cards indexed by
     * page position, and version is compared with the dismissed version.
     */
    private class PromoData {

        @SerializedName("number_of_item")
        private int mNumberOfItem;

        @SerializedName("data")
        private List<PromoCardData> mPromoCardData;

        @SerializedName("version")
        private int mPromoVersion;

        public int getPromoVersion() {
            return mPromoVersion;
        }

        public void setPromoVersion(int mPromoVersion) {
            this.mPromoVersion = mPromoVersion;
        }

        public int getNumberOfItem() {
            return mNumberOfItem;
        }

        public void setNumberOfItem(int mNumberOfItem) {
            this.mNumberOfItem = mNumberOfItem;
        }

        public List<PromoCardData> getPromoCardData() {
            return mPromoCardData;
        }

        public void setPromoCardData(List<PromoCardData> mPromoCardData) {
            this.mPromoCardData = mPromoCardData;
        }
    }

    /**
     * Inflates one card view per page and uses that view itself as the page key.
     */
    private class CameraPromoAdapter extends PagerAdapter {

        private PromoData mPromoData;
        private DismissCallBackListener mDismissCallBackListener;

        public CameraPromoAdapter(PromoData promoData,
                DismissCallBackListener dismissCallBackListener) {
            mPromoData = promoData;
            mDismissCallBackListener = dismissCallBackListener;
        }

        /**
         * The page count comes from number_of_item; with no data there are no pages.
         */
        @Override public int getCount() {
            if (mPromoData != null) {
                return mPromoData.mNumberOfItem;
            }
            return 0;
        }

        /**
         * instantiateItem returns the inflated view as the key, so an identity check is enough.
         */
        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the view that instantiateItem added for this page.
         */
        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {

            // Inflated with no parent; the view is attached to the pager by addView at the end.
            View itemView =
                    LayoutInflater.from(BaseContext.getBaseContext())
                            .inflate(R.layout.camera_promo_card, null);
            // The page position indexes the card list directly.
            PromoCardData data = mPromoData.getPromoCardData().get(position);
            TextView promoHeader = itemView.findViewById(R.id.text_header);
            promoHeader.setText(data.getPromoHeader());
            TextView promoText = itemView.findViewById(R.id.text_body);
            promoText.setText(data.getPromoText());

            Picasso.with(BaseContext.getBaseContext())
                    .load(data.getImageUrl()).error(R.drawable.halo_icon)
                    .into((ImageView) itemView.findViewById(R.id.halo_icon));
            itemView.findViewById(R.id.text_knowmore)
                    .setOnClickListener(v -> {
                        Intent webListViewer = new Intent(Intent.ACTION_VIEW);
                        webListViewer.setData(Uri.parse(data.getKnowMoreLink()));
                        startActivity(webListViewer);
                    });
            // Dismiss delegates to the fragment's callback, which hides the whole carousel rather
            // than just this card.
            itemView.findViewById(R.id.text_dismiss)
                    .setOnClickListener(
                            v -> mDismissCallBackListener.onDismiss());
            List<PromoMarketLink> marketDataList = data.getPromoMarketLink();
            // Lists of one to three entries fill that many slots in order, and longer lists hit
            // the default branch and fill none. An empty or missing list hides all three slots.
            if (marketDataList != null && marketDataList.size() > 0) {
                switch (marketDataList.size()) {
                case 1:
                    loadMarketLink(itemView, R.id.market_link1, marketDataList.get(0).getLogo(),
                            marketDataList.get(0).getLink());
                    break;
                case 2:
                    loadMarketLink(itemView, R.id.market_link1, marketDataList.get(0).getLogo(),
                            marketDataList.get(0).getLink());
                    loadMarketLink(itemView, R.id.market_link2, marketDataList.get(1).getLogo(),
                            marketDataList.get(1).getLink());
                    break;
                case 3:
                    loadMarketLink(itemView, R.id.market_link1, marketDataList.get(0).getLogo(),
                            marketDataList.get(0).getLink());
                    loadMarketLink(itemView, R.id.market_link2, marketDataList.get(1).getLogo(),
                            marketDataList.get(1).getLink());
                    loadMarketLink(itemView, R.id.market_link3, marketDataList.get(2).getLogo(),
                            marketDataList.get(2).getLink());
                    break;
                default:
                    break;
                }
            } else {
                itemView.findViewById(R.id.market_link1).setVisibility(View.GONE);
                itemView.findViewById(R.id.market_link2).setVisibility(View.GONE);
                itemView.findViewById(R.id.market_link3).setVisibility(View.GONE);
            }
            // The pager expects instantiateItem to attach the view to the container itself.
            container.addView(itemView);
            return itemView;
        }
    }

    /**
     * Implemented by the lambda in onCreateView to react to a card's dismiss tap.
     */
    interface DismissCallBackListener {
        void onDismiss();
    }
}
