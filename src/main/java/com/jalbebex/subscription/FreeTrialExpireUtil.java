/*
 * Decides when to show the free-trial-over dialog for cameras, shows it, and follows it with a
 * feedback dialog that is asked once per camera. Per-camera state lives in SubscriptionUtil, keyed
 * by registration id: the number of expiry dialogs shown, the time of the last one, and whether
 * feedback was asked. The dashboard path lists, in one dialog, every camera whose last-shown time
 * reads 0 and whose trial is still inside its validity window. The camera path throttles by a
 * remote-config count and an hour interval. Cancelling the last allowed camera dialog opens the
 * feedback dialog. A busy answer resets the count and moves the last-shown time into the future,
 * which restarts the cycle.
 */
package com.jalbebex.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import base.hubble.database.FreeTrial;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.devcomm.Device;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.ui.Subs.ViewPlansActivity;
import com.jalbebex.ui.ViewFinderFragment;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SubscriptionUtil;
import com.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FreeTrialExpireUtil {

    private static final int DAY_TO_SHOW_FREE_TRIAL = 17;
    /**
     * Each show method replaces mExpireFreeTrialDialog with a new Dialog, so dismiss() reaches
     * only the most recent expiry dialog.
     */
    private Dialog mExpireFreeTrialDialog, mExpireFreeTrialDialogFeedback, mExpireFreeTrialDialogBoost;

    public static final String FREE_TRIAL_EXPIRE_DIALOG_FEEDBACK_EVENT = "FREE_TRIAL_EXPIRE_DIALOG_FEEDBACK_EVENT";

    public static final String FREE_TRIAL_EXPIRE_DIALOG_FEEDBACK_EVENT_HEADING = "Free Trial Expire Dialog Feedback";

    /**
     * Source of every threshold used here: show count, hour interval, day offsets and discount
     * percentage. Each is read as a string and parsed with Integer.valueOf where it is used.
     */
    HubbleRemoteConfigUtil mRemoteConfigUtil;

    public FreeTrialExpireUtil() {

        mRemoteConfigUtil = HubbleRemoteConfigUtil.getInstance();
    }

    /**
     * Runs the throttle check first, which also raises the stored count when it passes, and only
     * then shows the single-camera dialog. Passing -1 as the day count skips the trial-over
     * analytics events. The in-app payment flag picks the plan screen and hides the discount
     * promo.
     */
    public void showFTExpireDialogForCamera(WeakReference<Activity> activityWeakReference, Device device) {


        Activity tempActivityReference = activityWeakReference.get();

        boolean bExpired = checkFTExpireForCamera(device);
        if (bExpired) {
            showFTExpireDialogForCamera(tempActivityReference, device.getProfile().getRegistrationId(), -1,
                    PublicDefine.showGoogleInAppPayment(UserProperty.getInstance(), HubbleRemoteConfigUtil.getInstance()));
        }
    }


    /**
     * Check for expired but not displayed FT dialogs
     */
    public void showFTExpiredDialog(WeakReference<Activity> activityWeakReference, ArrayList<Device> deviceList) {
        // Building the list marks each returned camera as shown, so a second call with the same
        // devices returns an empty list and shows nothing.
        ArrayList<String> expiredCamList = checkFTExpireForDashBoard(deviceList);
        if ((expiredCamList != null) && (expiredCamList.size() > 0)) {
            showFTExpiredDialogForDashBoard(activityWeakReference, expiredCamList);
        }
    }


    /**
     * Check is camera has FT expired and dialog not shown for the same
     */
    private ArrayList<String> checkFTExpireForDashBoard(List<Device> devices) {
        // The returned list is never null; a null or empty device list gives an empty list.
        ArrayList<String> expiredCameraList = new ArrayList<>();
        if (devices != null) {
            if (devices.size() > 0) {
                for (Device device: devices) {
                    // Only cameras whose last-shown time reads 0 are listed. Nothing in this class
                    // writes 0 back, so once stamped here a camera is skipped on every later
                    // dashboard check.
                    if ((SubscriptionUtil.getLastFreeTrialExpireDialogShownLong(device.getProfile().getRegistrationId()) ==0) &&
                            checkFTExpireIntervalAvailability(device)) {
                        // The time is stored while the list is built, before any dialog is
                        // created. It also starts the camera path's hour interval from now.
                        SubscriptionUtil.setLastFreeTrialExpireDialogShownLong(System.currentTimeMillis()
                                , device.getProfile().getRegistrationId());
                        // Names rather than ids are collected because they are only displayed.
                        expiredCameraList.add(device.getProfile().getName());
                    }
                }
            }
        }
        return expiredCameraList;
    }

    /**
     * Shows FT Expiry dialog on dashboard
     */
    private void showFTExpiredDialogForDashBoard(WeakReference<Activity> activityWeakReference,
            ArrayList<String> expiredCameraList) {
        // Stays null when the reference or its Activity is gone, and then nothing is built or
        // shown.
        Activity tempWeekReference = null;

        if ((activityWeakReference != null) && (activityWeakReference.get() != null)) {
            tempWeekReference = activityWeakReference.get();
        }

        if (tempWeekReference != null) {
            mExpireFreeTrialDialog = new Dialog(tempWeekReference);
            mExpireFreeTrialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mExpireFreeTrialDialog.setContentView(R.layout.your_free_trial_is_over);
            mExpireFreeTrialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            TextView tv4 = (TextView) mExpireFreeTrialDialog.findViewById(R.id.free_trial_expiry_desc);
            TextView cameraNames = (TextView) mExpireFreeTrialDialog.findViewById(R.id.camera_names);


            TextView diff = (TextView) mExpireFreeTrialDialog.findViewById(R.id.free_trial_expiry_promotion);

            Button monitoringPlans = (Button) mExpireFreeTrialDialog.findViewById(R.id.free_trial_expiry_view_discounted_plans);
            // The only caller passes a non-empty list, so the plural text is used there; the
            // single-camera text covers a null list.
            if (expiredCameraList == null) {
                tv4.setText(tempWeekReference.getString(R.string.sorry_the_free_trial_for_this_camera_has_now_ended));
            } else {
                String cameres = "";
                // Joins names one per line, so Hall and Porch become "Hall", a newline, then
                // "Porch". The scrolling movement method lets a long list scroll inside the view.
                for (int i = 0; i < expiredCameraList.size(); i++){
                    if (i == 0) {
                        cameres = expiredCameraList.get(i);
                    } else {
                        cameres = cameres + "\n" + expiredCameraList.get(i);
                    }
                }
                tv4.setText(tempWeekReference.getString(R.string.sorry_the_free_trial_on_your_cameras_has_now_ended));
                cameraNames.setVisibility(View.VISIBLE);
                cameraNames.setText(cameres);
                cameraNames.setMovementMethod(new ScrollingMovementMethod());
            }

                // A positive discount shows the promo line with the value filled into its
                // placeholder, e.g. 20, and relabels the button. A value of 0 or below hides the
                // promo. Unlike the camera dialog, the in-app payment flag is not consulted here.
                Integer discountRate = Integer.valueOf(mRemoteConfigUtil.getString("subscription_discount_offer_percentage"));
                if ((discountRate) > 0) {
                    diff.setVisibility(View.VISIBLE);
                    diff.setText(BaseContext.getBaseContext().getString(R.string.free_trial_expiry_promo_info, discountRate));
                    monitoringPlans.setText(BaseContext.getBaseContext().getResources().getString(R.string.view_discounted_plans));
                } else {
                    diff.setVisibility(View.GONE);
                    monitoringPlans.setText(BaseContext.getBaseContext().getResources().getString(R.string.view_plans));
                }

            // Copy of the Activity that the anonymous listeners below capture.
            Activity finalTempWeekReference = tempWeekReference;
            monitoringPlans.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing fires the dismiss listener below, which hands orientation back to
                    // the sensor.
                    mExpireFreeTrialDialog.dismiss();
                    if (finalTempWeekReference != null) {

                        // The flag on ViewFinderFragment is set before the plan screen starts.
                        // Request code 100 is what the Activity gets back in onActivityResult.
                        ViewFinderFragment.isLaunchingActivity = true;
                        Intent intent = new Intent(finalTempWeekReference, ManagePlanActivity.class);
                        finalTempWeekReference.startActivityForResult(intent, 100);
                    }
                }
            });

            // Runs on any close, whether by button, back key or outside touch, and returns
            // orientation control to the sensor.
            mExpireFreeTrialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if ((activityWeakReference != null) && (finalTempWeekReference != null)) {
                        finalTempWeekReference.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            });
            mExpireFreeTrialDialog.setCancelable(true);
            // Showing on a finishing Activity is skipped; the listed cameras were already marked
            // as shown by then.
            if (tempWeekReference != null && !tempWeekReference.isFinishing()) {
                mExpireFreeTrialDialog.show();
            }
        }
    }


    /**
     * Expire FT for particular camera
     */
    private boolean checkFTExpireForCamera(Device device) {
        String regId = device.getProfile().getRegistrationId();
        boolean bExpired = false;
        // All three gates must pass: fewer dialogs shown than the remote limit, at least the
        // remote number of hours since the last one, and the trial still inside its validity
        // window. E.g. with limit 3 and interval 24 h, a count of 1 and a last dialog 30 h ago
        // pass the first two gates. If the window holds, the count becomes 2 and true is returned.
        int requestedFreeTrialExpireDialogCount = SubscriptionUtil.getFreeTrialExpireDialogShownCount(regId);
        if (requestedFreeTrialExpireDialogCount < Integer.valueOf(mRemoteConfigUtil.getString("viewfinder_free_trial_over_show_dialog_num_time"))) {

            // After a busy answer the stored time lies in the future, so this difference stays
            // negative until that time is reached.
            if (System.currentTimeMillis() - SubscriptionUtil.getLastFreeTrialExpireDialogShownLong(regId)
                    >= TimeUnit.HOURS.toMillis(Integer.valueOf(mRemoteConfigUtil.getString("free_trial_over_interval_period")))) {

                if (checkFTExpireIntervalAvailability(device)) {
                    bExpired = true;
                    // The count is saved here, before any dialog is shown; the show method writes
                    // the last-shown time later.
                    requestedFreeTrialExpireDialogCount++;
                    SubscriptionUtil.setFreeTrialExpireDialogShownCount(requestedFreeTrialExpireDialogCount, regId);
                }

            }
        }
        return bExpired;
    }


    /**
     * Shows expired dailog for a camera
     */
    public void showFTExpireDialogForCamera( Activity reference, String regId, int numberOfDays,boolean showGoogleInAppPayment) {

        Activity tempReference = reference;

                    if (tempReference != null) {
                        // Locks the Activity to portrait before the dialog is built.
                        tempReference.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        mExpireFreeTrialDialog = new Dialog(tempReference);
                        mExpireFreeTrialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mExpireFreeTrialDialog.setContentView(R.layout.your_free_trial_is_over);
                        mExpireFreeTrialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                        TextView tv4 = (TextView) mExpireFreeTrialDialog.findViewById(R.id.free_trial_expiry_desc);
                        tv4.setText(tempReference.getString(R.string.sorry_the_free_trial_for_this_camera_has_now_ended));

                        // The camera list view belongs to the shared layout and is hidden when
                        // only one camera is meant.
                        mExpireFreeTrialDialog.findViewById(R.id.camera_names).setVisibility(View.GONE);

                        TextView diff = (TextView) mExpireFreeTrialDialog.findViewById(R.id.free_trial_expiry_promotion);

                        Button monitoringPlans = (Button) mExpireFreeTrialDialog.findViewById(R.id.free_trial_expiry_view_discounted_plans);

                        Integer discountRate = Integer.valueOf(mRemoteConfigUtil.getString("subscription_discount_offer_percentage"));
                        // The promo shows only with a positive discount and with in-app payment
                        // off, which is the case where the button opens ManagePlanActivity.
                        if ((discountRate) > 0 && !showGoogleInAppPayment) {
                            diff.setVisibility(View.VISIBLE);
                            diff.setText(BaseContext.getBaseContext().getString(R.string.free_trial_expiry_promo_info, discountRate));
                            monitoringPlans.setText(BaseContext.getBaseContext().getResources().getString(R.string.view_discounted_plans));
                        } else {
                            diff.setVisibility(View.GONE);
                            monitoringPlans.setText(BaseContext.getBaseContext().getResources().getString(R.string.view_plans));
                        }

                        monitoringPlans.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // dismiss() does not fire the cancel listener, so choosing plans
                                // never leads to the feedback dialog.
                                mExpireFreeTrialDialog.dismiss();
                                if (tempReference != null) {
                                    // Both exits, this button and cancel, clear the showing-dialog
                                    // mark for this Activity.
                                    CommonUtil.setShowingDialogScreen(tempReference, false);
                                    HubbleApplication.getAnalyticsManager().trackActionEvent("view_plan_free_trial_over");
                                    ViewFinderFragment.isLaunchingActivity = true;
                                    // With in-app payment, ViewPlansActivity opens without a
                                    // result; otherwise ManagePlanActivity opens with request code
                                    // 100.
                                    if(showGoogleInAppPayment) {
                                        Intent intent = new Intent(tempReference, ViewPlansActivity.class);
                                        tempReference.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(tempReference, ManagePlanActivity.class);
                                        tempReference.startActivityForResult(intent, 100);
                                    }
                                }
                            }
                        });

                        // Cancel means the back key or a touch outside, both allowed by
                        // setCancelable(true).
                        mExpireFreeTrialDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (tempReference != null) {
                                    CommonUtil.setShowingDialogScreen(tempReference, false);
                                }
                                // Feedback is asked at most once per camera, because
                                // showFeedBackDialog sets this flag before it builds its dialog.
                                boolean nsharedFreeTrialExpiryFeedBackDialogShow = SubscriptionUtil.getFreeTrialExpiryFeedbackDialogShow(regId);
                                if (!nsharedFreeTrialExpiryFeedBackDialogShow) {
                                    int requestedFreeTrialExpireDialogCount = SubscriptionUtil.getFreeTrialExpireDialogShownCount(regId);
                                    // The feedback dialog follows the last allowed expiry dialog
                                    if (requestedFreeTrialExpireDialogCount == Integer.valueOf(mRemoteConfigUtil.getString("viewfinder_free_trial_over_show_dialog_num_time"))) {
                                        // E.g. with a limit of 3, the third dialog leaves the
                                        // count at 3. Cancelling it moves the count to 4 and opens
                                        // feedback. From then on the count gate in
                                        // checkFTExpireForCamera blocks further dialogs until a
                                        // busy answer resets the count to 0.
                                        requestedFreeTrialExpireDialogCount++;
                                        SubscriptionUtil.setFreeTrialExpireDialogShownCount(requestedFreeTrialExpireDialogCount, regId);
                                        showFeedBackDialog(tempReference, regId);
                                    }

                                }
                            }
                        });

                        mExpireFreeTrialDialog.setCancelable(true);
                        if (tempReference != null && !tempReference.isFinishing()) {
                            mExpireFreeTrialDialog.show();
                        }

                        // Written even when show() was skipped, so the hour interval starts from
                        // now either way.
                        SubscriptionUtil.setLastFreeTrialExpireDialogShownLong(System.currentTimeMillis(), regId);
                        // The weak-reference overload passes -1, which skips the trial-over
                        // analytics.
                        if (numberOfDays != -1) {
                            HubbleApplication.getAnalyticsManager().trackFreeTrialOver( numberOfDays);
                            CRMEventManager.getInstance().trackViewFreeTrialOver();
                        }
        }
    }

    /**
     * Shows the free trial expiry feedback dialog.
     */
    private void showFeedBackDialog(final Activity reference, final String regId) {
        // One-element array so the anonymous listeners can change the chosen reason. It starts as
        // the first option's code, busy.
        final String[] feedback = {""};
        int nId = R.id.radiobutton_free_trial_expiry_dialog_feedback_one;

        feedback[0] = getStringFeedBack(nId);
        // Marked before the dialog is built, so a failure to show still counts as asked.
        SubscriptionUtil.setFreeTrialExpiryFeedbackDialogShow(true, regId);
        if (reference != null) {
            // A NullPointerException from building the views is printed and dropped; by then the
            // asked flag is already set.
            try {

                reference.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                mExpireFreeTrialDialogFeedback = new Dialog(reference);
                mExpireFreeTrialDialogFeedback.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mExpireFreeTrialDialogFeedback.setContentView(R.layout.your_free_is_over_feedback);
                mExpireFreeTrialDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                TextView textHelvetica = (TextView) mExpireFreeTrialDialogFeedback.findViewById(R.id.free_trial_text);
                textHelvetica.setText(BaseContext.getBaseContext().getString(R.string.free_trial_expire_feedback_test));

                View later = mExpireFreeTrialDialogFeedback.findViewById(R.id.free_trial_expiry_feedback_submit);
                later.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Typed text is appended only while its field is visible, which happens
                        // with option six: "_OTHER:" plus "too loud" gives "_OTHER:too loud". Any
                        // other reason ignores typed text.
                        EditText mEditTextFeedBack = (EditText) mExpireFreeTrialDialogFeedback.findViewById(R.id.edittext_free_trial_expiry_dialog_feedback);
                        if (mEditTextFeedBack.getVisibility() == View.VISIBLE) {
                            String extraFeedBack = mEditTextFeedBack.getText().toString().trim();
                            submitFeedBack(feedback[0] + extraFeedBack, regId);
                        } else {
                            submitFeedBack(feedback[0], regId);
                        }
                        mExpireFreeTrialDialogFeedback.dismiss();
                    }
                });

                // The free text field is only shown for the "other" reason
                ((RadioGroup)mExpireFreeTrialDialogFeedback.findViewById(R.id.radiogroup_free_trial_expiry_dialog_feedback)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // An id not in the mapping gives an empty string, which submitFeedBack
                        // ignores.
                        feedback[0] = getStringFeedBack(checkedId);

                        if ( checkedId == R.id.radiobutton_free_trial_expiry_dialog_feedback_six) {
                            mExpireFreeTrialDialogFeedback.findViewById(R.id.edittext_free_trial_expiry_dialog_feedback).setVisibility(View.VISIBLE);
                        } else {
                            mExpireFreeTrialDialogFeedback.findViewById(R.id.edittext_free_trial_expiry_dialog_feedback).setVisibility(View.GONE);
                        }
                    }
                });



                // Restores sensor orientation after submit or cancel, undoing the portrait lock
                // set above.
                mExpireFreeTrialDialogFeedback.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (reference != null) {
                            reference.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }
                });


                mExpireFreeTrialDialogFeedback.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling reports the first reason, busy, whatever was checked, so it
                        // also restarts the expiry cycle.
                        int nId = R.id.radiobutton_free_trial_expiry_dialog_feedback_one;
                        feedback[0] = getStringFeedBack(nId);
                        submitFeedBack(feedback[0], regId);
                    }
                });
                mExpireFreeTrialDialogFeedback.setCancelable(true);
                if (reference != null && !reference.isFinishing()) {
                    mExpireFreeTrialDialogFeedback.show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Maps radio ids to the reason codes sent to CRM. The sixth code ends in a colon so free text
     * can follow, and any other id gives an empty string.
     */
    private String getStringFeedBack(int nId) {
        switch (nId) {
            case R.id.radiobutton_free_trial_expiry_dialog_feedback_one:
                return "_BUSY";
            case R.id.radiobutton_free_trial_expiry_dialog_feedback_two:
                return "_FAMILIARITY";
            case R.id.radiobutton_free_trial_expiry_dialog_feedback_three:
                return "_NOT_INTERESTED";
            case R.id.radiobutton_free_trial_expiry_dialog_feedback_four:
                return "_PRIVACY";
            case R.id.radiobutton_free_trial_expiry_dialog_feedback_five:
                return "_COST";
            case R.id.radiobutton_free_trial_expiry_dialog_feedback_six:
                return "_OTHER:";
            default:
                return "";

        }
    }

    /**
     * Closes whichever held dialogs are showing. Null or hidden ones are left alone, so this can
     * be called whether or not any dialog was created.
     */
    public void dismiss() {
        if ((mExpireFreeTrialDialog != null) && (mExpireFreeTrialDialog.isShowing())) {
            mExpireFreeTrialDialog.dismiss();
        }

        if ((mExpireFreeTrialDialogBoost != null) && (mExpireFreeTrialDialogBoost.isShowing())) {
            mExpireFreeTrialDialogBoost.dismiss();
        }
        if ((mExpireFreeTrialDialogFeedback != null) && (mExpireFreeTrialDialogFeedback.isShowing())) {
            mExpireFreeTrialDialogFeedback.dismiss();
        }
    }


    private void submitFeedBack(String sFeedBack, String regId) {
        // An empty reason sends nothing and changes no state.
        if (!"".equals(sFeedBack)) {
            // "Busy" restarts the expiry dialog cycle after the configured number of days
            if (sFeedBack.equalsIgnoreCase("_BUSY")) {
                SubscriptionUtil.setFreeTrialExpireDialogShownCount(0, regId);
                // The last-shown time is set D days ahead, where D comes from remote config. With
                // D = 7 and a 24-hour interval, the hour gate in checkFTExpireForCamera opens
                // again 8 days later, starting from a count of 0.
                SubscriptionUtil.setLastFreeTrialExpireDialogShownLong(System.currentTimeMillis()
                        + TimeUnit.DAYS.toMillis(Integer.valueOf(mRemoteConfigUtil.getString("free_trial_cycle_over_interval_period"))), regId);
            }
            sendCRMAppFeedback(sFeedBack);
            sendGoogleAnalyticsEvent(sFeedBack);
        }
    }

    private void  sendGoogleAnalyticsEvent(String reason) {
    }

    private Spanned getSpannedText(String value) {
        return Html.fromHtml(value);
    }

    /**
     * Send Feedback data to CRM
     */
    private void sendCRMAppFeedback(String feedback) {
        // Lowercasing with Locale.ENGLISH keeps the codes independent of the device language, so
        // "_PRIVACY" is always sent as "_privacy".
        if (feedback != null) {
            CRMEventManager.getInstance().trackFreeTrialFeedback( false,
                    feedback.toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * Whether the device's free trial end plus the configured validity period is still in the future
     */
    private boolean checkFTExpireIntervalAvailability(Device device) {
        if (device != null && device.getProfile() != null) {
            FreeTrial trial = device.getProfile().getDeviceFreeTrial();
            if (trial != null) {
                String createdAt = trial.getCreatedAt();
                // A null created-at, or "expired" in any case, counts as outside the window.
                if (createdAt != null && createdAt.compareToIgnoreCase("expired") != 0) {
                    // The 'Z' is a quoted literal, so no offset is parsed and the time is read in
                    // the device's default time zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
                    try {
                        Date date = simpleDateFormat.parse(createdAt);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        // Window end = created-at + trial days + remote validity days. E.g. a
                        // trial created 10 days ago with 7 trial days and 5 validity days ends 2
                        // days from now, so true is returned.
                        cal.add(Calendar.DAY_OF_MONTH, trial.getTrialPeriodDays()+
                                Integer.valueOf(mRemoteConfigUtil.getString("free_trial_over_interval_validity")));
                        Date freeTrialEndDate = cal.getTime();
                        Date currentDate = Calendar.getInstance().getTime();
                        if (currentDate.before(freeTrialEndDate)) {
                            return true;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }
}
