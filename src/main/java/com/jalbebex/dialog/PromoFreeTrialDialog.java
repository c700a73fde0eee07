/*
 * Shows a promotional dialog that lists the user's cameras with their free-trial state and lets
 * the user start a trial per camera. onCreate sets up the window and the privacy-policy text.
 * setData then fills the header texts and builds a row per eligible device, so it has to run after
 * the dialog is created. A row's start button opens the lifetime plan page, hands off to the
 * listener for Google in-app purchase, or calls enableFreeTrial. enableFreeTrial asks the device
 * manager service for the trial and updates that row when the reply arrives. Outcomes reach the
 * caller through FreeTrialListener.
 */
package com.jalbebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.hubble.database.DeviceProfile;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceID;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceFreeTrialDetails;
import com.jalbebex.framework.service.device.DeviceManagerService;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.subscription.SubscriptionCommandUtil;
import com.jalbebex.ui.zoning.ZoningUtil;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SubscriptionUtil;

import java.util.List;

/**
 * Keeps the view references found in onCreate so that setData and the later trial reply can update
 * them.
 */
public class PromoFreeTrialDialog extends Dialog {
    /**
     * Context from the constructor, used for strings, starting activities and the service calls;
     * row views are inflated from BaseContext instead.
     */
    private Context mContext;
    private TextView mPromoFreeTrialText;
    private TextView mPromoFreeTrialTextDay;
    private LinearLayout mFreeTrialDeviceLL;
    private ImageView mCloseDialog;
    private TextView mPrivacyPolicyText;
    /**
     * Set in setData and called from the button and reply callbacks, so it must be non-null before
     * any start button is pressed.
     */
    private FreeTrialListener mFreeTrialListener;
    private TextView mDailySummaryTv;
    private TextView mFreeTrialAvailableText;
    private LinearLayout mSmartZoneLayout;
    private LinearLayout mCreditCardLayout;
    /**
     * Copied from setData. When true, the texts and start buttons switch to the one-time lifetime
     * offer, and a press opens the plan comparison page instead of starting a trial.
     */
    private boolean isLifeTimeFreePlanSupport;


    public PromoFreeTrialDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView. The window drops its title bar and gets a transparent
        // background, so only the layout's own shape shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.promo_free_trial_dialog);
        mPromoFreeTrialText = (TextView) findViewById(R.id.promo_free_trial_text);
        mPromoFreeTrialTextDay = (TextView) findViewById(R.id.promo_free_trial_text2);
        mFreeTrialDeviceLL = (LinearLayout) findViewById(R.id.promo_free_trial_camera_list);
        mPrivacyPolicyText = findViewById(R.id.promo_privacy_policy);
        mFreeTrialAvailableText = findViewById(R.id.free_trial_available_text);
        mSmartZoneLayout = findViewById(R.id.text_smart_zone);
        mCreditCardLayout = findViewById(R.id.text4);

        // The string resource is a format with one placeholder filled by the policy address.
        // Html.fromHtml styles it, and LinkMovementMethod makes the embedded link tappable.
        mPrivacyPolicyText.setText(Html.fromHtml(
                String.format(mContext.getString(R.string.free_trial_privacy_policy), "https://camera-vendor.example/app-policy")));
        mPrivacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        // Tapping anywhere on the text, not only on the link, sends an ACTION_VIEW intent for the
        // privacy page.
        mPrivacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://camera-vendor.example/geo_redirect/privacy.php"));
                mContext.startActivity(intent);
            }
        });

        // May be absent from the layout, so setData checks it for null before use.
        mDailySummaryTv = findViewById(R.id.daily_summary_tv);
    }

    /**
     * Fills the headers and appends one row per shown device to mFreeTrialDeviceLL without
     * clearing it first, so a second call adds duplicate rows. cloudDays is the trial length shown
     * after a successful start, and customDays fills the second header line.
     */
    public void setData(List<Device> deviceList, FreeTrialListener listener, final int cloudDays, int customDays, boolean isBabyLogin, boolean isGoogleInApp, boolean isLifeTimePlanSupport) {
        mFreeTrialListener = listener;
        isLifeTimeFreePlanSupport = isLifeTimePlanSupport;

        // Lifetime mode hides the free-trial availability line and logs that the lifetime detail
        // was shown.
        if(isLifeTimeFreePlanSupport){
            mFreeTrialAvailableText.setVisibility(View.GONE);
            HubbleApplication.getAnalyticsManager().trackEvent("db_lifetime_detail");
            mPromoFreeTrialText.setText(mContext.getString(R.string.one_time_payment_access_all_benefit_life_time));

        }else{
            mPromoFreeTrialText.setText(mContext.getString(R.string.free_trial_activate_text, cloudDays));

        }
        mPromoFreeTrialTextDay.setText(mContext.getString(R.string.free_trial_text2_custom, customDays));
        // For Google in-app purchase, the credit-card note is hidden.
        if(isGoogleInApp)
            mCreditCardLayout.setVisibility(View.GONE);

        if(mDailySummaryTv != null){
            if(isBabyLogin){
                mDailySummaryTv.setText(mContext.getString(R.string.baby_daily_summary_header));
            } else {
                mDailySummaryTv.setText(mContext.getString(R.string.free_trial_text1));
            }
        }

        // The smart-zone note appears once, for the first device that supports smart zones while
        // the free-trial smart-zone flag is on. If no device qualifies, the note is hidden after
        // the loop.
        boolean smartZoneShown = false;
        HubbleRemoteConfigUtil remoteConfig = HubbleRemoteConfigUtil.getInstance();
        boolean smartZoneTest = ZoningUtil.isFreeTrialSupportSmartZone();
        for (Device device : deviceList) {
            if (device != null && device.getProfile() != null) {
                if(!smartZoneShown && smartZoneTest && ZoningUtil.isDeviceSupportSmartZone(device)){
                    mSmartZoneLayout.setVisibility(View.VISIBLE);
                    smartZoneShown = true;
                }

                // The offer time is recorded for every device with a profile, before the filters
                // below, so devices that get no row are also marked as having seen the offer.
                SubscriptionUtil.setLastFreeTrialOfferDialogShownLong(System.currentTimeMillis(), device.getProfile().getRegistrationId());
                String modelId = device.getProfile().getModelId();
                // Devices whose model id appears in the remote-config no-plan list get no row; the
                // list is searched as one string with contains.
                if(remoteConfig.getString("no_plan_camera_model_list").contains(modelId))
                    continue;
                // Devices with a parent registration id get no row.
                if (device.getProfile().getParentRegistrationId() != null)
                    continue;
                // Registration ids starting with "070" are also left out.
                boolean isRPPCommonDevice = device.getProfile().registrationId.startsWith("070");
                if(isRPPCommonDevice)
                    continue;

                // Each row is inflated from the base context with no parent and is appended to the
                // list only in the branch below that applies.
                final Context context = BaseContext.getBaseContext();
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View itemView =
                        inflater.inflate(R.layout.promo_free_trial_camera_list_item, null);
                final TextView freeTrialDeviceName =
                        (TextView) itemView.findViewById(R.id.free_trial_device);
                final LinearLayout freeTrialStatusLayout =
                        (LinearLayout) itemView.findViewById(R.id.free_trial_status_layout);
                final TextView freeTrialStatus =
                        (TextView) itemView.findViewById(R.id.free_trial_status);
                final TextView freeTrialDaysLeft =
                        (TextView) itemView.findViewById(R.id.free_trial_days_left);
                final Button freeTrialStartButton =
                        (Button) itemView.findViewById(R.id.free_trial_start_button);

                final ProgressBar freeTrialStartProgress =
                        (ProgressBar) itemView.findViewById(R.id.free_trial_progressBar);
                // In lifetime mode, the start button reads "buy now" while keeping the same click
                // handler.
                if(isLifeTimeFreePlanSupport){
                    freeTrialStartButton.setText(mContext.getString(R.string.buy_now));
                }

                boolean isFreeTrialExist = false;
                boolean isFreeTrialExpired = false;

                DeviceProfile deviceProfile = device.getProfile();
                String freeTrialPlanId = null;
                // The row state comes from the profile's trial record. An "active" trial shows the
                // days left. Otherwise, a device with no plan, an empty plan id or a free plan is
                // either offered a trial or told it is over. A device on a paid plan without an
                // active trial gets no row.
                isFreeTrialExist = device.getProfile().getDeviceFreeTrial() != null && "active".equals(device.getProfile().getDeviceFreeTrial().getStatus());
                isFreeTrialExpired = device.getProfile().getDeviceFreeTrial() != null && "expired".equals(deviceProfile.getDeviceFreeTrial().getStatus());
                freeTrialPlanId = deviceProfile.getPlanId();
                if(isFreeTrialExist){
                    freeTrialDeviceName.setText(deviceProfile.getName());
                    freeTrialStatusLayout.setVisibility(View.VISIBLE);
                    freeTrialStatus.setTextColor(BaseContext.getBaseContext().getResources().getColor(R.color.color_date_blue));
                    freeTrialStatus.setText(BaseContext.getBaseContext().getString(R.string.free_trial_progress));
                    freeTrialDaysLeft.setVisibility(View.VISIBLE);
                    // Zero pending days shows the last-day text; for example, 3 pending days fills
                    // the days-left string with 3.
                    if (deviceProfile.getPendingFreeTrialDays() == 0) {
                        freeTrialDaysLeft.setText(BaseContext.getBaseContext().getString(R.string.promo_free_trial_last_day));
                    } else {
                        freeTrialDaysLeft.setText(BaseContext.getBaseContext().getString(R.string.promo_free_trial_days_left, deviceProfile.getPendingFreeTrialDays()));
                    }

                    freeTrialStartButton.setVisibility(View.GONE);
                    mFreeTrialDeviceLL.addView(itemView);
                } else if(freeTrialPlanId == null || freeTrialPlanId.isEmpty() || SubscriptionUtil.isFreePlan(freeTrialPlanId)) {

                    // A trial can start only when the record is not "expired" and the quota is at
                    // least 1. Quota 0 or an expired record falls to the trial-over row.
                    if (!isFreeTrialExpired && deviceProfile.getFreeTrialQuota() >= 1) {
                        if (deviceProfile.getFreeTrialQuota() > 0) {
                            // START FREE TRIAL FOR DEVICE

                            freeTrialDeviceName.setText(deviceProfile.getName());
                            freeTrialStatusLayout.setVisibility(View.GONE);
                            freeTrialStartButton.setVisibility(View.VISIBLE);
                            // The registration id is stored on the button tag, so the click
                            // handler reads it from the view that was pressed.
                            freeTrialStartButton.setTag(deviceProfile.getRegistrationId());

                            freeTrialStartButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // There are three outcomes: lifetime mode dismisses the dialog
                                    // and opens the plan comparison page; Google in-app dismisses
                                    // it and reports true to the listener; otherwise the trial is
                                    // requested for this device.
                                    if(isLifeTimeFreePlanSupport){
                                        dismiss();
                                        HubbleApplication.getAnalyticsManager().trackEvent("db_lifetime_detail_buyplan");
                                        Util.navigateLifeTimeComparePlanPage(mContext);
                                    }else{
                                        if(isGoogleInApp) {
                                            dismiss();
                                            mFreeTrialListener.onStartFreeTrialClick(true);
                                        }
                                        else{
                                            // The button is made invisible rather than gone, so
                                            // the row keeps its layout while the spinner runs; a
                                            // successful reply hides the spinner again.
                                            freeTrialStartProgress.setVisibility(View.VISIBLE);
                                            freeTrialStartButton.setVisibility(View.INVISIBLE);
                                            String registrationID = v.getTag().toString();
                                            enableFreeTrial(registrationID, itemView, cloudDays);
                                        }
                                    }
                                }
                            });
                            mFreeTrialDeviceLL.addView(itemView);
                        }
                    } else {
                        freeTrialDeviceName.setText(deviceProfile.getName());
                        freeTrialStatusLayout.setVisibility(View.VISIBLE);
                        freeTrialStartButton.setVisibility(View.GONE);
                        freeTrialDaysLeft.setVisibility(View.GONE);
                        freeTrialStatus.setTextColor(BaseContext.getBaseContext().getResources().getColor(R.color.smoke_emergency_color));
                        freeTrialStatus.setText(BaseContext.getBaseContext().getString(R.string.free_trial_over));
                        mFreeTrialDeviceLL.addView(itemView);
                    }
                }
            }
        }

        // Runs after every device has been checked, so the note stays visible only if some device
        // switched it on.
        if(!smartZoneShown){
            mSmartZoneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the device manager service to enable the trial for registrationID. The reply comes
     * later through the Volley listeners, which update freeTrialItemView and show cloudDays as the
     * days left.
     */
    private void enableFreeTrial(final String registrationID,
                                 final View freeTrialItemView,
                                 final int cloudDays) {
        // Without a context, no request is sent and the listener is not called.
        if(mContext == null)
            return;
        // The portal token comes from app config, or "" if none is stored, and is passed both to
        // the request's DeviceID and to the SubscriptionCommandUtil made next.
        String portalToken =
                HubbleApplication.AppConfig.getString(
                        "string_PortalToken", "");

        final SubscriptionCommandUtil mSubscriptionUtil = new SubscriptionCommandUtil(mContext,
                portalToken);

        DeviceManagerService deviceManagerService = DeviceManagerService.getInstance(mContext);
        deviceManagerService.enableFreeTrailOnDevice(new DeviceID(portalToken,
                        registrationID),
                new Response.Listener<DeviceFreeTrialDetails>() {
                    @Override
                    public void onResponse(DeviceFreeTrialDetails response) {
                        // Replies that arrive after the dialog is dismissed are dropped, so
                        // neither the row nor the listener is touched.
                        if (!PromoFreeTrialDialog.this.isShowing()) {
                            return;
                        }
                        // Only a non-null reply whose status is 200 counts as success; any other
                        // status takes the failure branch.
                        if (response != null && response.getStatus() == 200) {

                            Device device = DeviceSingleton.getInstance().getDeviceByRegId(registrationID);
                            // Pending days are read from the cached profile and go only to the CRM
                            // event, while the row shows cloudDays.
                            int pendingDays = device != null ? device.getProfile().getPendingFreeTrialDays() : 0;
                            LinearLayout freeTrialStatusLayout =
                                    (LinearLayout) freeTrialItemView.findViewById(R.id.free_trial_status_layout);
                            TextView freeTrialStatus =
                                    (TextView) freeTrialItemView.findViewById(R.id.free_trial_status);
                            TextView freeTrialDaysLeft =
                                    (TextView) freeTrialItemView.findViewById(R.id.free_trial_days_left);
                            Button freeTrialStartButton =
                                    (Button) freeTrialItemView.findViewById(R.id.free_trial_start_button);

                            ProgressBar freeTrialStartProgress =
                                    (ProgressBar) freeTrialItemView.findViewById(R.id.free_trial_progressBar);

                            // Switches the row from the spinner to the in-progress status with the
                            // days-left count, matching the layout of an already active trial.
                            freeTrialStartProgress.setVisibility(View.GONE);
                            freeTrialStatusLayout.setVisibility(View.VISIBLE);
                            freeTrialStatus.setTextColor(BaseContext.getBaseContext().getResources().getColor(R.color.color_date_blue));
                            freeTrialStatus.setText(BaseContext.getBaseContext().getString(R.string.free_trial_progress));
                            freeTrialDaysLeft.setVisibility(View.VISIBLE);
                            freeTrialDaysLeft.setText(BaseContext.getBaseContext().getString(R.string.promo_free_trial_days_left, cloudDays));
                            Device dev = DeviceSingleton.getInstance().getDeviceByRegId(registrationID);
                            // After a successful start, motion video recording is turned on for
                            // the device.
                            mSubscriptionUtil.enableMotionVideoRecording(registrationID);
                            if (dev != null) {
                                // Days since registration feed the analytics event. This path
                                // passes 1 as the last argument, and the failure path passes 0.
                                int days = Util.getDateDifferenceInDaysFromNow(dev.getProfile()
                                        .getRegistrationAt());
                                HubbleApplication.getAnalyticsManager().trackStartFreeTrial(dev.getProfile().getModelId(),
                                        dev.getProfile().getFirmwareVersion(), days, dev.getProfile().getMacAddress(), 1, 1);
                                CRMEventManager.getInstance().trackActiveFreeTrial(PublicDefine.getModelIdFromRegId(registrationID),
                                        PublicDefine.getMacFromRegId(registrationID), pendingDays, PublicDefine.getTodayDateForCRM());


                            }
                            // The listener is told true only after the row has been updated.
                            mFreeTrialListener.onStartFreeTrialClick(true);

                        } else {
                            Device device = DeviceSingleton.getInstance().getDeviceByRegId(registrationID);

                            // On failure, the listener is informed first, and analytics are logged
                            // only if the device is in the cache.
                            mFreeTrialListener.onStartFreeTrialClick(false);
                            if (device != null) {
                                int days = Util.getDateDifferenceInDaysFromNow(device.getProfile()
                                        .getRegistrationAt());
                                HubbleApplication.getAnalyticsManager().trackStartFreeTrial(device.getProfile().getModelId(),
                                        device.getProfile().getFirmwareVersion(), days, device.getProfile().getMacAddress(), 1, 0);
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors report false. Unlike onResponse, this does not
                        // check whether the dialog is still showing.
                        mFreeTrialListener.onStartFreeTrialClick(false);
                    }
                });
    }

    /**
     * Receives the trial outcome: true after a successful start or when the Google in-app path is
     * chosen, false when the request fails or is rejected.
     */
    public interface FreeTrialListener {
        public void onStartFreeTrialClick(boolean status);
    }
}
