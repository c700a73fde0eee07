/*
 * Builds and shows subscription promotion dialogs and applies the user's plan to a device through
 * the server API. Each show method creates a new Dialog, stores it in mPromoUtilDialog and fills
 * its image, header, message and button action. These choices depend on the device model,
 * free-trial state, a numeric source code and whether Google in-app payment is enabled.
 * isDialogPresent and dismissDialog act only on the dialog stored last. checkAndShowProtipDialog
 * decides from per-email counters and remote-config limits whether to call showProtipDialog. The
 * apply-plan dialog's button hands off to applyPlanToDevice, which calls the server in the
 * background and reports the outcome through ApplyPlanClickListener.
 */
package com.jalbebex.subscription;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import base.hubble.Api;
import base.hubble.Models;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.ui.Subs.GoogleBillingClient;
import com.jalbebex.ui.ViewFinderFragment;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SubscriptionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class shows different dialog types like Summary Plan Offer Dialog, Apply plan dialog to existing users
 * and protip dialog to existing users.
 */
public class SubscriptionPromoUtil {

    /**
     * dialog currently created by this class
     */
    private Dialog mPromoUtilDialog;

    private final String TAG = SubscriptionPromoUtil.class.getName();

    /**
     * shows dialog to start free trial or navigate to view plans page.
     */
    public void showSubscriptionDialog(final Context context, final String regdId,
                                       final int freeTrialDays, String deviceModel, boolean isFreeTrialAvailable,
                                       FreeTrialOfferUtil.FreeTrialListener freeTrialListener, final int source, String eventName, final boolean isLifeTimeFreePlanSupport) {
        // Computed once per call from user properties and remote config. It decides whether
        // purchase history affects the offer and whether a start-trial click opens the manage-plan
        // screen instead of enabling the trial directly.
        boolean showGoogleInAppPayment = PublicDefine.showGoogleInAppPayment(UserProperty.getInstance(), HubbleRemoteConfigUtil.getInstance());
        // Built before the dialog so the start-trial click handler can capture it and call
        // enableFreeTrial later.
        final FreeTrialOfferUtil finalFreeTrialOfferUtil = new FreeTrialOfferUtil(context);
        try {
            // Replaces any previously stored dialog. The click handlers below dismiss through this
            // field, not through a local variable.
            mPromoUtilDialog = new Dialog(context);
            mPromoUtilDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mPromoUtilDialog.setContentView(R.layout.subscription_offer_dialog);
            // A transparent window background leaves only the layout's own drawing visible around
            // the content.
            mPromoUtilDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final ImageView subsImg = (ImageView) mPromoUtilDialog.findViewById(R.id.subscription_offer_content_iv);
            subsImg.setVisibility(View.VISIBLE);
            TextView headerTitle = (TextView) mPromoUtilDialog.findViewById(R.id.subscription_offer_header_title_tv);
            // Baby-camera models get their own image and header string. Every other model gets the
            // default image and the daily summary header.
            if (Util.isBabyCamera(deviceModel)) {
                subsImg.setImageResource(R.drawable.subscription_baby_offer_image);
                headerTitle.setText(BaseContext.getBaseContext().getResources().getString(R.string.baby_daily_summary_header));
            } else {
                subsImg.setImageResource(R.drawable.subscription_offer_image);
                headerTitle.setText(BaseContext.getBaseContext().getResources().getString(R.string.daily_summary_header));
            }
            // This event is tracked when the dialog is built, before the user clicks anything. The
            // buy-plan event is tracked separately on click.
            if (isLifeTimeFreePlanSupport) {
                HubbleApplication.getAnalyticsManager().trackEvent("lifetime_detail");
            }
            final TextView contentText = (TextView) mPromoUtilDialog.findViewById(R.id.subscription_offer_content_tv);
            final Button subsViewBtn = (Button) mPromoUtilDialog.findViewById(R.id.subscription_view_plan_button);

            String summaryMessage = BaseContext.getBaseContext().getResources().getString(R.string.summary_plan_promo_msg);
            // When source is 8, the base message is replaced. The upgrade branch below also checks
            // for 8 to pick a different second paragraph.
            if (source == 8) {
                summaryMessage = BaseContext.getBaseContext().getResources().getString(R.string.pro_sleep_sub_message);
            }

            // The offer path is taken when lifetime support is on, or when a free trial is
            // available and either Google payment is off or there are no purchase history records.
            // For example, with a trial available, Google payment on and two history records, the
            // condition is false, so the user sees the know-more upgrade path.
            if ((isFreeTrialAvailable && (!showGoogleInAppPayment || (GoogleBillingClient.getInstance().purchaseHistoryRecords == null || GoogleBillingClient.getInstance().purchaseHistoryRecords.size() == 0)))
                    || isLifeTimeFreePlanSupport) {
                // The lifetime case shows only the summary text. Otherwise a blank line and the
                // start-free-trial prompt are appended after it.
                contentText.setText(
                        !isLifeTimeFreePlanSupport
                                ? summaryMessage + "\n\n"
                                + BaseContext.getBaseContext().getResources().getString(R.string.start_free_trial_now)
                                : summaryMessage
                );
                if (isLifeTimeFreePlanSupport) {
                    subsViewBtn.setText(BaseContext.getBaseContext().getString(R.string.explore_all_benefits));
                } else {
                    subsViewBtn.setText(BaseContext.getBaseContext().getResources().getString(R.string.start_trial));
                }


                subsViewBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed first, then one target is chosen. Lifetime
                        // support takes precedence over Google payment, and enableFreeTrial runs
                        // only when neither applies.
                        mPromoUtilDialog.dismiss();
                        if (isLifeTimeFreePlanSupport) {
                            HubbleApplication.getAnalyticsManager().trackEvent("lifetime_detail_buyplan");
                            Util.navigateLifeTimeComparePlanPage(context);
                        } else if (showGoogleInAppPayment) {
                            Util.startManagePlan(context);
                        } else {
                            finalFreeTrialOfferUtil.enableFreeTrial(regdId, freeTrialListener, freeTrialDays, source);
                        }
                    }
                });
                // The CRM view event for the free trial fires when the dialog is built, not when
                // it is clicked.
                CRMEventManager.getInstance().trackViewFreeTrialEvent(eventName);
            } else {
                // The upgrade message keeps the summary first, then a blank line, then a
                // source-specific upgrade prompt.
                String msg = summaryMessage + "\n\n";
                if (source == 8)
                    msg += BaseContext.getBaseContext().getResources().getString(R.string.prompt_upgrade_plan_subscription_message);
                else
                    msg += BaseContext.getBaseContext().getResources().getString(R.string.summary_plan_promo_msg_upgrade_plan);
                contentText.setText(msg);
                subsViewBtn.setText(BaseContext.getBaseContext().getResources().getString(R.string.know_more));
                subsViewBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The launching-activity flag is set for every source except 8, and it is
                        // set before the manage-plan screen is started.
                        if (source != 8) {
                            ViewFinderFragment.isLaunchingActivity = true;
                        }

                        // Here the manage-plan screen is started before dismissing, which is the
                        // reverse of the offer path's order.
                        Util.startManagePlan(context);
                        mPromoUtilDialog.dismiss();
                        HubbleApplication.getAnalyticsManager().trackActionEvent("show_view_upgrade_plan");
                    }
                });
                // Both events fire at build time, whereas show_view_upgrade_plan fires only when
                // the button is clicked.
                HubbleApplication.getAnalyticsManager().trackActionEvent("show_manual_upgrade_plan");
                CRMEventManager.getInstance().trackViewPlanPromotionEvent(eventName);

            }
            mPromoUtilDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * callback with the result of applying a plan to a device
     */
    public interface ApplyPlanClickListener {
        public void onApplyPlan(boolean isPlanAvailable);
    }

    /**
     * shows dialog to existing user to apply the plan to a device
     */
    public void showSubscriptionDialogToApplyPlan(Context context, String deviceindex, final String registartionId, final ApplyPlanClickListener applyPlanClickListener, int source) {
        try {
            mPromoUtilDialog = new Dialog(context);
            mPromoUtilDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mPromoUtilDialog.setContentView(R.layout.subscription_offer_dialog);
            mPromoUtilDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final ImageView subsImg = (ImageView) mPromoUtilDialog.findViewById(R.id.subscription_offer_content_iv);
            subsImg.setVisibility(View.VISIBLE);
            TextView headerTitle = (TextView) mPromoUtilDialog.findViewById(R.id.subscription_offer_header_title_tv);

            // The registration argument named deviceindex is the value passed to the same
            // baby-camera check used with deviceModel above.
            if (Util.isBabyCamera(deviceindex)) {
                subsImg.setImageResource(R.drawable.subscription_baby_offer_image);
                headerTitle.setText(BaseContext.getBaseContext().getResources().getString(R.string.baby_daily_summary_header));
            } else {
                subsImg.setImageResource(R.drawable.subscription_offer_image);
                headerTitle.setText(BaseContext.getBaseContext().getResources().getString(R.string.daily_summary_header));
            }
            Button subsChangeBtn = (Button) mPromoUtilDialog.findViewById(R.id.subscription_change_button);
            // INVISIBLE rather than GONE, so the hidden button still keeps its space in the
            // layout.
            subsChangeBtn.setVisibility(View.INVISIBLE);
            final TextView contentText = (TextView) mPromoUtilDialog.findViewById(R.id.subscription_offer_content_tv);
            String summaryMessage = BaseContext.getBaseContext().getResources().getString(R.string.summary_plan_promo_msg);
            String msg = BaseContext.getBaseContext().getResources().getString(R.string.subscription_apply_summary_content);
            // Sources 8 and 9 both select the same apply-plan message. Any other source keeps the
            // default summary text.
            if (source == 8) {
                summaryMessage = BaseContext.getBaseContext().getResources().getString(R.string.pro_sleep_sub_message_apply_plan);
            } else if (source == 9) {
                summaryMessage = BaseContext.getBaseContext().getResources().getString(R.string.pro_sleep_sub_message_apply_plan);
            }
            contentText.setText(summaryMessage + "\n\n" + msg);
            final Button subsViewBtn = (Button) mPromoUtilDialog.findViewById(R.id.subscription_view_plan_button);
            subsViewBtn.setText(BaseContext.getBaseContext().getResources().getString(R.string.apply_plan));
            // The apply and cancel buttons are both set to 16 sp so they match.
            subsViewBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            subsViewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing returns at once. The outcome of the server call reaches the
                    // caller later, through applyPlanClickListener.
                    mPromoUtilDialog.dismiss();
                    applyPlanToDevice(registartionId, applyPlanClickListener);
                }
            });

            // Cancel only dismisses the dialog, so the listener is never called when the user
            // declines.
            Button subCancelBtn = (Button) mPromoUtilDialog.findViewById(R.id.subscription_cancel_button);
            subCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPromoUtilDialog.dismiss();
                }
            });
            subCancelBtn.setVisibility(View.VISIBLE);
            subCancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            HubbleApplication.getAnalyticsManager().trackActionEvent("show_manual_upgrade_plan");
            mPromoUtilDialog.show();

        } catch (Exception e) {

        }
    }

    /**
     * shows protip dialog to existing user
     */
    public void showProtipDialog(final Context context, final String regdId,
                                  final int freeTrialDays, boolean isFreeTrialAvailable, FreeTrialOfferUtil.FreeTrialListener freeTrialListener, int promoType, final int source, final boolean showGoogleInAppPayment) {
        final FreeTrialOfferUtil finalFreeTrialOfferUtil = new FreeTrialOfferUtil(context);
        Log.d(TAG, "Protip free trial msg " + isFreeTrialAvailable);
        try {
            mPromoUtilDialog = new Dialog(context);
            mPromoUtilDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The protip dialog uses its own layout, so its view ids differ from those of the
            // subscription offer dialog.
            mPromoUtilDialog.setContentView(R.layout.plan_promo_protip);
            mPromoUtilDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // No-thanks only dismisses. It tracks no event and triggers no navigation.
            mPromoUtilDialog.findViewById(R.id.plan_promo_no_thanks).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPromoUtilDialog.dismiss();
                }
            });

            TextView protipMsg = (TextView) mPromoUtilDialog.findViewById(R.id.protip_msg);
            Button startFreeTrialButton = (Button) mPromoUtilDialog.findViewById(R.id.plan_promo_view_plan);
            String protipMsgStr = BaseContext.getBaseContext().getResources().getString(R.string.pro_tips_msg);
            // checkAndShowProtipDialog passes its stored protip value as promoType. A value of 40
            // switches to the download-specific tip text.
            if (promoType == 40) {
                protipMsgStr = BaseContext.getBaseContext().getResources().getString(R.string.pro_tips_msg_download);
            }
            if (isFreeTrialAvailable) {
                protipMsg.setText(protipMsgStr + "\n\n"
                        + BaseContext.getBaseContext().getResources().getString(R.string.start_free_trial_now));
                startFreeTrialButton.setText(BaseContext.getBaseContext().getResources().getString(R.string.start_trial));
                startFreeTrialButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPromoUtilDialog.dismiss();
                        // With Google payment on, the start-trial button opens the manage-plan
                        // screen. Otherwise it enables the trial directly through
                        // FreeTrialOfferUtil with the given source.
                        if (showGoogleInAppPayment) {
                            Util.startManagePlan(context);
                        } else {
                            finalFreeTrialOfferUtil.enableFreeTrial(regdId, freeTrialListener, freeTrialDays, source);
                        }
                    }
                });
            } else {
                protipMsg.setText(protipMsgStr);
                startFreeTrialButton.setText(BaseContext.getBaseContext().getResources().getString(R.string.view_plans));
                startFreeTrialButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the subscription dialog's upgrade path, this path sets the
                        // launching-activity flag unconditionally.
                        ViewFinderFragment.isLaunchingActivity = true;
                        Util.startManagePlan(context);
                        mPromoUtilDialog.dismiss();
                        HubbleApplication.getAnalyticsManager().trackActionEvent("show_view_upgrade_plan");
                    }
                });

                // Tracked at build time, and only when no free trial is offered.
                HubbleApplication.getAnalyticsManager().trackActionEvent("show_auto_upgrade_plan");
            }
            mPromoUtilDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * verifies if protip need to show.
     */
    public void checkAndShowProtipDialog(final Context context, final String regdId,
                                         final int freeTrialDays, SubscriptionUtil.FREETRIAL freetrial, FreeTrialOfferUtil.FreeTrialListener freeTrialListener) {
        boolean showGoogleInAppPayment = PublicDefine.showGoogleInAppPayment(UserProperty.getInstance(), HubbleRemoteConfigUtil.getInstance());
        //Protip Ads
        HubbleRemoteConfigUtil subscriptionRemoteConfigUtil = HubbleRemoteConfigUtil.getInstance();
        // Shown count, last-shown time and protip state are all stored and read under this portal
        // user id.
        String email = HubbleApplication.AppConfig.getString("string_PortalUsrId", "");
        int shownCount = SubscriptionUtil.getPlanPromoProtipShownCount(email);
        String userPlan = UserProperty.getInstance().getUserPlan();
        // With an empty plan the whole check is skipped. The call after this block still runs.
        if (!TextUtils.isEmpty(userPlan)) {
            int showProtip = SubscriptionUtil.shouldPlanPromoProtipShow(email);
            // All three conditions must hold. Both remote-config strings must parse as integers,
            // or Integer.valueOf throws. For example, with a limit of "3", an interval of "24", a
            // shownCount of 2, a last show 30 hours ago and a stored value other than 20,
            // protipShow is true.
            boolean protipShow = showProtip != 20
                    && shownCount < Integer.valueOf(subscriptionRemoteConfigUtil.getString("plan_promo_protip_num_count"))
                    && System.currentTimeMillis() - SubscriptionUtil.getPlanPromoProtipShownLong(email) >= TimeUnit.HOURS.toMillis(Integer.valueOf(subscriptionRemoteConfigUtil.getString("plan_promo_protip_interval")));
            // Only users whose plan equals "noPlan" (ignoring case) can see the protip. Any other
            // plan overrides the result to false.
            if (!"noPlan".equalsIgnoreCase(userPlan)) {
                protipShow = false;
            }

            Log.d(TAG, "Should protipShow" + protipShow);
            if (protipShow) {
                // The count and timestamp are updated before the dialog is built, so the attempt
                // counts against the limit and interval even if showing fails. For example, a
                // count of 2 becomes 3.
                SubscriptionUtil.setPlanPromoProtipShownCount(shownCount + 1, email);
                SubscriptionUtil.setPlanPromoProtipShownLong(System.currentTimeMillis(), email);
                // AVAILABLE offers a trial when Google payment is off or Google free-trial plans
                // have been fetched. EXPIRED and NOTAPPLICABLE never offer one. Any other state
                // updates the counters but shows nothing. Source is always passed as 6.
                if (freetrial == SubscriptionUtil.FREETRIAL.AVAILABLE) {
                    showProtipDialog(context, regdId,
                            freeTrialDays, (!showGoogleInAppPayment || UserProperty.getInstance().isFetchGoogleFTPlans()),
                            freeTrialListener, showProtip, 6, showGoogleInAppPayment);
                } else if (freetrial == SubscriptionUtil.FREETRIAL.EXPIRED || freetrial == SubscriptionUtil.FREETRIAL.NOTAPPLICABLE) {
                    showProtipDialog(context, regdId,
                            freeTrialDays, false, freeTrialListener, showProtip, 6, showGoogleInAppPayment);
                }
            }
        }
        // Runs on every call, whether or not a dialog was shown. It passes 20, the same value the
        // protipShow check rejects.
        SubscriptionUtil.showPlanPromoProtip(20, email);
    }

    /**
     * applies the user's plan to the device in background and reports the result.
     */
    public void applyPlanToDevice(final String registartionId, final ApplyPlanClickListener applyPlanlistener) {
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                // The server call takes a list of devices, but here it always holds just this one
                // registration id.
                List<String> list = new ArrayList<String>();
                list.add(registartionId);
                // A missing token yields null, which is passed to the API call unchanged.
                String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken", null);
                Response response;
                try {
                    // The plan to apply is the user's current plan, read from UserProperty at the
                    // moment of the call.
                    response = Api.getInstance().getService()
                            .applySubscriptionv2(portalToken, new Models.ListDevice(list, UserProperty.getInstance().getUserPlan()));
                } catch (RetrofitError e) {
                    // A refusal (an error status) or no connection.
                    response = null;
                }
                // Only an HTTP 200 counts as success. Any other status, or the null left by a
                // caught RetrofitError, reports false.
                if (response != null && response.getStatus() == 200) {
                    // The device refresh is requested before the 800 ms pause, and the success
                    // callback runs only after that pause.
                    DeviceSingleton.getInstance().update(false);
                    try {
                        Thread.sleep(800);
                    } catch (Exception e) {
                        // An interrupted or failed sleep is just logged, and the listener is still
                        // told true.
                        Log.d(TAG, "Exception occurred");
                    }
                    // The listener is called from inside the Runnable given to
                    // AsyncPackage.doInBackground, not from the thread that called
                    // applyPlanToDevice.
                    applyPlanlistener.onApplyPlan(true);
                } else {
                    applyPlanlistener.onApplyPlan(false);
                }
            }
        });
    }

    /**
     * checks if dialog is shown.
     */
    public boolean isDialogPresent() {
        // Returns false when no dialog has been created yet, or when the most recently created
        // dialog is no longer showing.
        if (mPromoUtilDialog != null && mPromoUtilDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * to dismiss dialog.
     */
    public void dismissDialog() {
        // Does nothing when no dialog exists or it is already hidden. Only the most recently
        // created dialog can be dismissed through this method.
        if (mPromoUtilDialog != null && mPromoUtilDialog.isShowing()) {
            mPromoUtilDialog.dismiss();
        }
    }
}
