/*
 * Runs the free-trial upsell flow for one camera, keyed by its registration id.
 * checkAndShowsFTOfferDialogForCamera shows the offer only while a per-device shown count is under
 * a remote-config limit and enough hours have passed since the last showing. The offer's button
 * either opens a plan page, hands the device to a FreeTrialListener, or calls enableFreeTrial.
 * enableFreeTrial asks the server to enable the trial, shows a success or failure dialog,
 * refreshes the device list off the main thread and reports analytics. Cancelling the offer after
 * its final allowed showing opens a one-time feedback dialog, and a "busy" answer restarts the
 * cycle later. A separate reminder dialog shows trial progress on configured registration days.
 */
package com.jalbebex.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceID;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceFreeTrialDetails;
import com.jalbebex.framework.service.device.DeviceManagerService;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.ui.ViewFinderFragment;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SharedPrefUtil;
import com.jalbebex.util.SubscriptionUtil;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * One instance owns at most one dialog of each kind at a time. Each show method replaces the
 * matching field, and dismissAllDialog clears them when the host screen goes away.
 */
public class FreeTrialOfferUtil {

    /**
     * Used both to build dialogs and, cast to Activity, to check isFinishing before every show, so
     * it must be an Activity context.
     */
    private Context mContext;
    /**
     * The current offer dialog. The cancel listener sets it to null, and dismissAllDialog also
     * clears it.
     */
    private Dialog mFreeTrialOfferDialog;
    /**
     * The feedback dialog shown once per device after the offer has been cancelled at its final
     * allowed showing.
     */
    private Dialog mFreeTrialOfferFeedbackDialog;
    /**
     * The spinner shown while enableFreeTrial waits for the server, and the trial-progress
     * reminder dialog.
     */
    private Dialog mEnableProgressDialog, mFreeTrialProgressDialog;
    private HubbleRemoteConfigUtil mRemoteConfigUtil;
    /**
     * Suffix appended to the registration id to form the shared-preferences key. That key stores
     * the registration day on which the automatic progress reminder was last shown.
     */
    private final String FREETRIAL_PROGRESS_AUTO_LASTSHOWN = "free_trail_progress_auto_last_shown";
    private FreeTrialSuccessDialog mFreeTrialSuccessDialog;
    private FreeTrialFailureDialog mFreeTrialFailureDialog;

    /**
     * Set to true in the constructor. It gates the success branch and the error dialog in
     * enableFreeTrial.
     */
    private boolean mIsFragmentVisible = false;
    /**
     * Runs each task by posting it to the main looper. This lets the device-refresh future
     * callbacks touch dialogs and the listener on the UI thread.
     */
    private Executor mResponsePoster;
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private final String TAG = FreeTrialOfferUtil.class.getSimpleName();

    public FreeTrialOfferUtil(Context context) {
        this.mContext = context;
        mRemoteConfigUtil = HubbleRemoteConfigUtil.getInstance();
        mIsFragmentVisible = true;
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable paramRunnable) {
                mainThreadHandler.post(paramRunnable);
            }
        };
    }

    /**
     * Receives the device when the offer is opened from settings. After a successful enable, it
     * receives the refreshed device once the device list reload finishes.
     */
    public interface FreeTrialListener {
        void onEnableFreeTrialClick(Device device);
    }

    /**
     * Two gates, both read from remote config as strings and parsed with Integer.valueOf, which
     * throws on non-numeric values. Example: with a limit of 3 and an interval of 24, a count of 2
     * and a last showing 25 hours ago passes both gates. The count becomes 3 and the dialog is
     * shown.
     */
    public void checkAndShowsFTOfferDialogForCamera(final String regId, final FreeTrialListener listener,
                                                    int trialDays, int saveUptoInt, final int registeredDays, String fbSource, boolean isLifeTimePlanAvailable) {
        int dialogShow = SubscriptionUtil.getFreeTrialOfferDialogShownCount(regId);

        //Show the dialog if the number of times is not exhausted.
        if (dialogShow < Integer.valueOf(mRemoteConfigUtil.getString("viewfinder_free_trial_availability_show_dialog_num_times"))) {

            long lastDialogShownTime = SubscriptionUtil.getLastFreeTrialOfferDialogShownLong(regId);
            long currentTime = System.currentTimeMillis();

            //Show the dialog if only fixed number of hours have passed.
            if (currentTime - lastDialogShownTime >= TimeUnit.HOURS.toMillis(Integer.valueOf(mRemoteConfigUtil.getString("free_trial_availability_interval_period")))) {
                // The count is saved before showing. On the final allowed showing, the cancel
                // listener therefore sees the count equal to the limit and can start the feedback
                // dialog.
                dialogShow++;
                SubscriptionUtil.setFreeTrialOfferDialogShownCount(dialogShow, regId);
                // Passing false for isSettingsButton means the button enables the trial directly
                // and cancelling can lead to the feedback flow.
                showFTOfferDialogForCamera(regId, listener, trialDays, saveUptoInt, false, registeredDays, fbSource, isLifeTimePlanAvailable);
            }
        }
    }

    /**
     * Builds a fresh dialog on every call and overwrites the field. The caller chooses the mode
     * through isSettingsButton and isLifeTimePlanAvailable.
     */
    public void showFTOfferDialogForCamera(final String regId, final FreeTrialListener listener, final int trialDays,
                                           final int saveUptoInt, final boolean isSettingsButton, final int registeredDays, final String fbSource,
                                           final boolean isLifeTimePlanAvailable) {
        mFreeTrialOfferDialog = new Dialog(mContext);
        mFreeTrialOfferDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFreeTrialOfferDialog.setContentView(R.layout.free_trial_offer_layout);
        mFreeTrialOfferDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView textView1 = (TextView) mFreeTrialOfferDialog.findViewById(R.id.free_trial_text);
        TextView textView2 = (TextView) mFreeTrialOfferDialog.findViewById(R.id.free_trial_text2);
        Button button = (Button) mFreeTrialOfferDialog.findViewById(R.id.start_free_trial_button);
        TextView freeTrialPrivacyView = (TextView) mFreeTrialOfferDialog.findViewById(R.id.free_trial_privacy);
        TextView freeTrialText1 = (TextView) mFreeTrialOfferDialog.findViewById(R.id.free_trial_text1);
        LinearLayout layout = (LinearLayout) mFreeTrialOfferDialog.findViewById(R.id.free_trial_layout_four);


        // When in-app payment applies, the fourth layout section is hidden and the button later
        // opens the manage-plan screen instead of enabling a trial.
        if (PublicDefine.showGoogleInAppPayment(UserProperty.getInstance(), HubbleRemoteConfigUtil.getInstance())) {
            layout.setVisibility(View.GONE);
        }

        // The null check comes first so a missing registration id falls back to the generic text
        // and is not parsed for a model id.
        if (regId != null && Util.isBabyCamera(PublicDefine.getModelIdFromRegId(regId))) {
            freeTrialText1.setText(mContext.getString(R.string.baby_daily_summary_header));
        } else {
            freeTrialText1.setText(mContext.getString(R.string.free_trial_text1));
        }

        // In the lifetime-plan case, trialDays is not shown at all. The headline and the button
        // label both change to the lifetime offer.
        if (isLifeTimePlanAvailable) {
            HubbleApplication.getAnalyticsManager().trackEvent("show_manual_upgrade_lifetimeplan");
            textView1.setText(mContext.getString(R.string.one_time_payment_access_all_benefit_life_time));
            button.setText(mContext.getString(R.string.explore_all_benefits));
        } else {
            textView1.setText(mContext.getString(R.string.free_trial_activate_text, trialDays));
        }
        textView2.setText(mContext.getString(R.string.free_trial_text2_custom, saveUptoInt));

        // The policy string is a format with one slot for the link, rendered as HTML.
        // LinkMovementMethod makes the embedded anchor tappable.
        freeTrialPrivacyView.setText(Html.fromHtml(String.format(mContext.getString(R.string.free_trial_privacy_policy), "https://vendor.example/app-policy")));
        freeTrialPrivacyView.setMovementMethod(LinkMovementMethod.getInstance());
        // A tap anywhere on the privacy text opens the privacy page through an ACTION_VIEW intent,
        // independent of the embedded link.
        freeTrialPrivacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSettingsButton) {
                    //Flag that an external activity is being launched over the current one.
                    ViewFinderFragment.isLaunchingActivity = true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://vendor.example/geo_redirect/privacy.php"));
                mContext.startActivity(intent);
            }
        });


         button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The offer is dismissed, not cancelled, before acting. Dismiss does not fire the
                // cancel listener, so the feedback flow never starts from a button tap.
                if (mFreeTrialOfferDialog != null && mFreeTrialOfferDialog.isShowing()) {
                    mFreeTrialOfferDialog.dismiss();
                }
                // The choice is made in order: lifetime plan page, then manage plan when in-app
                // payment applies, then either the listener or a direct server enable.
                if (isLifeTimePlanAvailable) {
                    HubbleApplication.getAnalyticsManager().trackEvent("ds_manage_plan_life_time_click");
                    Util.navigateLifeTimeComparePlanPage(mContext);
                } else {
                    if (PublicDefine.showGoogleInAppPayment(UserProperty.getInstance(), HubbleRemoteConfigUtil.getInstance())) {
                        Util.startManagePlan(mContext);
                    } else {
                        // This may be null if the registration id is not in the singleton. The
                        // settings path passes it to the listener unchecked.
                        Device device = DeviceSingleton.getInstance().getDeviceByRegId(regId);
                        if (isSettingsButton) {
                            listener.onEnableFreeTrialClick(device);
                        } else {
                            // registeredDays is passed as the source argument of enableFreeTrial,
                            // so it ends up as the source value in the trial analytics.
                            enableFreeTrial(regId, listener, trialDays, registeredDays);
                        }
                    }
                }
            }
        });


        // Only the automatic viewfinder path registers the cancel listener. Cancelling an offer
        // opened from settings therefore never leads to feedback.
        if (!isSettingsButton) {
            mFreeTrialOfferDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    //Show feedback dialog.
                    if (!SubscriptionUtil.getFreeTrialOfferFeedbackDialogShow(regId)) {
                        int dialogShow = SubscriptionUtil.getFreeTrialOfferDialogShownCount(regId);
                        // Equality holds only right after the last allowed showing. Example: with
                        // a limit of 3, the third showing saves 3 and a cancel raises it to 4 and
                        // opens feedback. At 4 the offer is no longer auto-shown until a "busy"
                        // answer resets the count.
                        if (dialogShow == Integer.valueOf(mRemoteConfigUtil.getString("viewfinder_free_trial_availability_show_dialog_num_times"))) {
                            dialogShow++;
                            SubscriptionUtil.setFreeTrialOfferDialogShownCount(dialogShow, regId);
                            showFeedBackDialog(regId);
                        }
                    }
                    // Cleared so getFreeTrialOfferDialog reports that no offer is open.
                    mFreeTrialOfferDialog = null;
                }
            });
        }

        // The show time is saved even if the activity is finishing and the dialog is never shown.
        // This restarts the interval gate either way.
        SubscriptionUtil.setLastFreeTrialOfferDialogShownLong(System.currentTimeMillis(), regId);

        // The dialog is skipped on a finishing activity to avoid showing a window on a closing
        // activity.
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            mFreeTrialOfferDialog.show();
        }
        // The view event is tracked even when the show was skipped.
        CRMEventManager.getInstance().trackViewFreeTrialEvent(fbSource);
    }

    /**
     * days feeds the success dialog and the CRM event. source is reported unchanged to analytics
     * as the trial's origin.
     */
    public void enableFreeTrial(final String registrationId, final FreeTrialListener listener, final int days, final int source) {
        mEnableProgressDialog = ProgressDialog.show(mContext, null,
                BaseContext.getBaseContext().getString(R.string.free_trial_enable_progress));

        // Empty when no token is stored. The same token is used for both the request and the
        // follow-up command.
        String PortalToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");

        // Created before the request so the success callback can enable motion recording with the
        // same token.
        final SubscriptionCommandUtil command = new SubscriptionCommandUtil(mContext, PortalToken);
        DeviceManagerService.getInstance(mContext).enableFreeTrailOnDevice(new DeviceID(PortalToken, registrationId),
                new Response.Listener<DeviceFreeTrialDetails>() {
                    @Override
                    public void onResponse(DeviceFreeTrialDetails deviceFreeTrialDetail) {
                        // Both callbacks dismiss the spinner first, so it never outlives the
                        // request.
                        dismissEnableProgressDialog();
                        // Success requires a non-null body with status 200 while the flag is set.
                        // Every other body, null included, takes the failure branch below.
                        if (deviceFreeTrialDetail != null && deviceFreeTrialDetail.getStatus() == 200 && mIsFragmentVisible) {
                            if (mContext != null && !((Activity) mContext).isFinishing()) {
                                mFreeTrialSuccessDialog = new FreeTrialSuccessDialog(mContext, days);
                                mFreeTrialSuccessDialog.show();
                            }
                            // Turns on motion video recording right after the trial is enabled.
                            command.enableMotionVideoRecording(registrationId);
                            // The reload runs on a new thread, and its callbacks are posted back
                            // through mResponsePoster. The listener therefore runs on the main
                            // thread after the refresh.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "Reload camera list ...");
                                    Futures.addCallback(DeviceSingleton.getInstance().update(false),
                                            new FutureCallback<Object>() {
                                                @Override
                                                public void onSuccess(Object result) {
                                                    Log.d(TAG, "Update device ");
                                                    if (mContext != null) {
                                                        //Get the latest device from the device singleton.
                                                        Device udpatedDevice = DeviceSingleton.getInstance().getDeviceByRegId(registrationId);
                                                        if (udpatedDevice != null) {
                                                            DeviceSingleton.getInstance().updateDevice(udpatedDevice);
                                                            listener.onEnableFreeTrialClick(udpatedDevice);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Throwable t) {
                                                    //Get the latest device from the device singleton.
                                                    Device udpatedDevice = DeviceSingleton.getInstance().getDeviceByRegId(registrationId);
                                                    if (udpatedDevice != null) {
                                                        listener.onEnableFreeTrialClick(udpatedDevice);
                                                    }
                                                }
                                            }, mResponsePoster);
                                }
                            }).start();
                            // This runs right away, before the background refresh finishes, so the
                            // profile read here is the one from before the refresh.
                            Device device = DeviceSingleton.getInstance().getDeviceByRegId(registrationId);
                            if (device != null) {

                                // Days since registration come from the profile's registration
                                // timestamp. The final argument 1 marks a successful start.
                                int registeredDays = Util.getDateDifferenceInDaysFromNow(device.getProfile().getRegistrationAt());
                                HubbleApplication.getAnalyticsManager().
                                        trackStartFreeTrial(device.getProfile().getModelId(),
                                                device.getProfile().getFirmwareVersion(),
                                                registeredDays,
                                                device.getProfile().getMacAddress(),
                                                source, 1);

                                // Model id and MAC are parsed from the registration id here, not
                                // read from the profile.
                                CRMEventManager.getInstance().trackActiveFreeTrial(PublicDefine.getModelIdFromRegId(registrationId)
                                        , PublicDefine.getMacFromRegId(registrationId), days, PublicDefine.getTodayDateForCRM());
                            }
                        } else {
                            // A failed start is reported with the same analytics call, with a
                            // final argument of 0.
                            if (mContext != null && !((Activity) mContext).isFinishing()) {
                                mFreeTrialFailureDialog = new FreeTrialFailureDialog(mContext);
                                mFreeTrialFailureDialog.show();
                            }
                            Device device = DeviceSingleton.getInstance().getDeviceByRegId(registrationId);
                            if (device != null) {
                                int registeredDays = Util.getDateDifferenceInDaysFromNow(device.getProfile().getRegistrationAt());
                                HubbleApplication.getAnalyticsManager().
                                        trackStartFreeTrial(device.getProfile().getModelId(),
                                                device.getProfile().getFirmwareVersion(),
                                                registeredDays,
                                                device.getProfile().getMacAddress(),
                                                source, 0);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error is handled like a failed response: spinner
                        // dismissed, failure dialog, and analytics with a result of 0.
                        dismissEnableProgressDialog();
                        //Show custom dialog.
                        if (mIsFragmentVisible && mContext != null && !((Activity) mContext).isFinishing()) {
                            new FreeTrialFailureDialog(mContext).show();
                        }
                        Device device = DeviceSingleton.getInstance().getDeviceByRegId(registrationId);
                        if (device != null) {
                            int registeredDays = Util.getDateDifferenceInDaysFromNow(device.getProfile().getRegistrationAt());
                            HubbleApplication.getAnalyticsManager().
                                    trackStartFreeTrial(device.getProfile().getModelId(),
                                            device.getProfile().getFirmwareVersion(),
                                            registeredDays,
                                            device.getProfile().getMacAddress(),
                                            source, 0);
                        }
                    }
                });
    }

    /**
     * The dialog is built with the given context, but its texts and the isFinishing check use
     * mContext. A registeredDays of -1 skips the analytics event.
     */
    public void showFreeTrialInProgressDialog(final Context context, int days, String modelId, int registeredDays) {
        mFreeTrialProgressDialog = new Dialog(context);
        mFreeTrialProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFreeTrialProgressDialog.setContentView(R.layout.free_trial_progress_reminder);
        mFreeTrialProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView headetMsg = (TextView) mFreeTrialProgressDialog.findViewById(R.id.free_trial_progress_header);
        TextView daysMsg = (TextView) mFreeTrialProgressDialog.findViewById(R.id.free_trial_days_left);
        // Example: 5 gives the in-progress header with 5 days left. 0 or any negative value gives
        // the last-day header and the word for today.
        if (days > 0) {
            headetMsg.setText(mContext.getString(R.string.free_trial_progress_text_header));
            daysMsg.setText(mContext.getString(R.string.free_trial_progress_days_left, days));
        } else {
            headetMsg.setText(mContext.getString(R.string.free_trial_progress_last_day_header));
            daysMsg.setText(mContext.getString(R.string.today));
        }

        TextView contentMsg = (TextView) mFreeTrialProgressDialog.findViewById(R.id.free_trial_progress_content);
        String dailyMsg = BaseContext.getBaseContext().getString(R.string.daily_summary_header);
        // Baby cameras get their own summary name inserted into the content message.
        if (Util.isBabyCamera(modelId)) {
            dailyMsg = BaseContext.getBaseContext().getString(R.string.baby_daily_summary_header);
        }
        contentMsg.setText(BaseContext.getBaseContext().getResources().getString(R.string.free_trial_progress_msg2, dailyMsg));

        Button button = (Button) mFreeTrialProgressDialog.findViewById(R.id.view_plan_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reminder is closed before the manage-plan screen opens on top of it.
                dismissProgressDialog();
                HubbleApplication.getAnalyticsManager().trackActionEvent("view_plan_free_trial_progress");
                Util.startManagePlan(context);
            }
        });

        if (mContext != null && !((Activity) mContext).isFinishing()) {
            mFreeTrialProgressDialog.show();
        }

        if (registeredDays != -1) {
            HubbleApplication.getAnalyticsManager().trackFreeTrialProgress(registeredDays);
        }
    }

    /**
     * Shows the progress reminder automatically when the device's registration day is one of the
     * configured days and the reminder was not already shown on that day.
     */
    public void checkAndShowFreeTrialInProgressDialog(Context context, final String regId, int registeredDays, String modelID) {

        // Defaults to -1 when the reminder has never been shown for this device.
        int lastShownDays = SharedPrefUtil.getInstance().getInt(regId + FREETRIAL_PROGRESS_AUTO_LASTSHOWN, -1);
        String daysFromremoteConfig = mRemoteConfigUtil.getString("free_trial_progress_auto_show_days");
        // Quotes and spaces are stripped before splitting. Example: "\"3, 7,14\"" becomes "3,7,14"
        // and then 3, 7 and 14. At registeredDays 7 with a stored 5, the reminder shows and 7 is
        // stored. A second call on day 7 is then skipped.
        String[] miscDays = daysFromremoteConfig.replaceAll("\"", "").replaceAll(" ", "").split(",");
        boolean showReminder = false;
        try {
            for (int i = 0; i < miscDays.length; i++) {
                // An empty or non-numeric entry throws NumberFormatException. That ends the scan,
                // so entries after a bad one are never checked.
                if (Integer.valueOf(miscDays[i]) == registeredDays && registeredDays != lastShownDays) {
                    showReminder = true;
                    break;
                }
            }
        } catch (NumberFormatException e) {
            // A malformed entry stops the search; no reminder unless already matched.
        }

        Log.d(TAG, "Last shown day is " + lastShownDays + " daysFromremoteConfig " + daysFromremoteConfig);
        if (showReminder) {
            Log.d(TAG, " Show reminder free trial progress auto popup");
            // The day is saved before showing, so a repeated call on the same day cannot show the
            // reminder twice.
            SharedPrefUtil.getInstance().putInt(regId + FREETRIAL_PROGRESS_AUTO_LASTSHOWN, registeredDays);
            // registeredDays is passed as the days value shown in the dialog. -1 suppresses the
            // progress analytics for this automatic path.
            showFreeTrialInProgressDialog(mContext, registeredDays, modelID, -1);
        }
    }

    /**
     * The field is cleared only when the dialog was showing. A built but unshown dialog stays
     * referenced.
     */
    public void dismissProgressDialog() {
        if (mFreeTrialProgressDialog != null && mFreeTrialProgressDialog.isShowing()) {
            mFreeTrialProgressDialog.dismiss();
            mFreeTrialProgressDialog = null;
        }
    }

    /**
     * The one-element array lets the anonymous listeners update the chosen answer. It starts as
     * the "busy" answer, so submitting with no selection counts as busy.
     */
    private void showFeedBackDialog(final String registrationId) {
        final String[] feedback = {""};
        feedback[0] = getStringFeedBack(R.id.radiobutton_free_trial_expiry_dialog_feedback_one);
        final Context context = mContext;
        // The flag is set before the context check, so feedback is never offered again for this
        // device, even if the dialog does not appear.
        SubscriptionUtil.setFreeTrialOfferFeedbackDialogShow(true, registrationId);

        if (context != null) {
            mFreeTrialOfferFeedbackDialog = new Dialog(context);
            mFreeTrialOfferFeedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mFreeTrialOfferFeedbackDialog.setContentView(R.layout.your_free_is_over_feedback);
            mFreeTrialOfferFeedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The cost answer is hidden, so getStringFeedBack's cost case cannot be reached from
            // this dialog.
            View costOption = mFreeTrialOfferFeedbackDialog.findViewById(R.id.radiobutton_free_trial_expiry_dialog_feedback_five);
            costOption.setVisibility(View.GONE);

            TextView textView1 = (TextView) mFreeTrialOfferFeedbackDialog.findViewById(R.id.free_trial_text);
            textView1.setText(BaseContext.getBaseContext().getString(R.string.free_trial_offer_feedback_test));

            // When the free-text box is visible, which only happens for the sixth option, its
            // trimmed text is appended. Example: "_OTHER:" plus "too loud" is sent as "_other:too
            // loud".
            mFreeTrialOfferFeedbackDialog.findViewById(R.id.free_trial_expiry_feedback_submit).setOnClickListener(new View.OnClickListener() {
                                                                                                                      @Override
                                                                                                                      public void onClick(View v) {
                                                                                                                          EditText editTextOption = (EditText) mFreeTrialOfferFeedbackDialog.
                                                                                                                                  findViewById(R.id.edittext_free_trial_expiry_dialog_feedback);
                                                                                                                          if (editTextOption.getVisibility() == View.VISIBLE) {
                                                                                                                              String optionFeedback = editTextOption.getText().toString().trim();
                                                                                                                              submitFeedBack(feedback[0] + optionFeedback, registrationId);
                                                                                                                          } else {
                                                                                                                              submitFeedBack(feedback[0], registrationId);
                                                                                                                          }
                                                                                                                          // Submitting dismisses rather than cancels, so the
                                                                                                                          // cancel listener does not send a second answer.
                                                                                                                          dismissFeedbackDialog();
                                                                                                                      }
                                                                                                                  }
            );

            RadioGroup radioGroup = (RadioGroup) mFreeTrialOfferFeedbackDialog.findViewById(R.id.radiogroup_free_trial_expiry_dialog_feedback);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each selection replaces the pending answer. The free-text box is shown only
                    // for the sixth option and hidden again for any other.
                    feedback[0] = getStringFeedBack(checkedId);
                    if (checkedId == R.id.radiobutton_free_trial_expiry_dialog_feedback_six) {
                        EditText editTextOption = (EditText) mFreeTrialOfferFeedbackDialog.
                                findViewById(R.id.edittext_free_trial_expiry_dialog_feedback);
                        editTextOption.setVisibility(View.VISIBLE);
                    } else {
                        EditText editTextOption = (EditText) mFreeTrialOfferFeedbackDialog.
                                findViewById(R.id.edittext_free_trial_expiry_dialog_feedback);
                        editTextOption.setVisibility(View.GONE);
                    }
                }
            });

            // Cancelling by back press or an outside tap ignores any selection and always submits
            // the "busy" answer.
            mFreeTrialOfferFeedbackDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    feedback[0] = getStringFeedBack(R.id.radiobutton_free_trial_expiry_dialog_feedback_one);
                    submitFeedBack(feedback[0], registrationId);
                }
            });

            mFreeTrialOfferFeedbackDialog.setCancelable(true);

            if (mContext != null && !((Activity) mContext).isFinishing()) {
                mFreeTrialOfferFeedbackDialog.show();
            }
        }
    }

    /**
     * Maps a radio button id to the answer code sent to CRM. Any other id yields an empty string,
     * which submitFeedBack ignores.
     */
    private String getStringFeedBack(int id) {
        String feedback = "";
        switch (id) {
            case R.id.radiobutton_free_trial_expiry_dialog_feedback_one:
                feedback = "_BUSY";
                break;
            case R.id.radiobutton_free_trial_expiry_dialog_feedback_two:
                feedback = "_FAMILIARITY";
                break;
            case R.id.radiobutton_free_trial_expiry_dialog_feedback_three:
                feedback = "_NOT_INTERESTED";
                break;
            case R.id.radiobutton_free_trial_expiry_dialog_feedback_four:
                feedback = "_PRIVACY";
                break;
            case R.id.radiobutton_free_trial_expiry_dialog_feedback_five:
                feedback = "_COST";
                break;
            case R.id.radiobutton_free_trial_expiry_dialog_feedback_six:
                feedback = "_OTHER:";
                break;
            default:
                break;
        }
        return feedback;
    }

    public void dismissFeedbackDialog() {
        if (mFreeTrialOfferFeedbackDialog != null && mFreeTrialOfferFeedbackDialog.isShowing()) {
            mFreeTrialOfferFeedbackDialog.dismiss();
            mFreeTrialOfferFeedbackDialog = null;
        }
    }

    /**
     * Only the "busy" answer changes scheduling. It resets the shown count to 0 and sets the
     * last-shown time into the future. Example: with a cycle of 30 days and an interval of 24
     * hours, checkAndShowsFTOfferDialogForCamera allows the offer again after 31 days.
     */
    private void submitFeedBack(String option, final String regId) {

        if (!"".equals(option)) {
            if (option.equalsIgnoreCase("_BUSY")) {
                long timeToContact = System.currentTimeMillis()
                        + TimeUnit.DAYS.toMillis(Integer.valueOf(mRemoteConfigUtil.getString("free_trial_cycle_over_interval_period")));
                SubscriptionUtil.setFreeTrialOfferDialogShownCount(0, regId);
                SubscriptionUtil.setLastFreeTrialOfferDialogShownLong(timeToContact, regId);
            }
            // Every non-empty answer, "busy" included, is sent to CRM.
            sendCRMAppFeedback(option);
        }
    }

    private void sendCRMAppFeedback(String feedback) {
        if (feedback != null) {
            // Locale.ENGLISH keeps the lowercasing the same on every device, since locale rules
            // such as Turkish dotted and dotless i would change the codes.
            CRMEventManager.getInstance().trackFreeTrialFeedback(true, feedback.toLowerCase(Locale.ENGLISH));
        }
    }

    private void dismissEnableProgressDialog() {
        if (mEnableProgressDialog != null && mEnableProgressDialog.isShowing()) {
            mEnableProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later callback does not act on a
        // stale spinner.
        mEnableProgressDialog = null;
    }

    /**
     * Dismissing does not fire the cancel listeners, so no feedback is submitted here. The
     * progress reminder is not part of this cleanup and has its own dismissProgressDialog.
     */
    public void dismissAllDialog() {
        if (mFreeTrialOfferDialog != null && mFreeTrialOfferDialog.isShowing()) {
            mFreeTrialOfferDialog.dismiss();
        }
        mFreeTrialOfferDialog = null;

        if (mFreeTrialOfferFeedbackDialog != null && mFreeTrialOfferFeedbackDialog.isShowing()) {
            mFreeTrialOfferFeedbackDialog.dismiss();
        }
        mFreeTrialOfferFeedbackDialog = null;

        if (mEnableProgressDialog != null && mEnableProgressDialog.isShowing()) {
            mEnableProgressDialog.dismiss();
        }
        mEnableProgressDialog = null;

        if (mFreeTrialSuccessDialog != null && mFreeTrialSuccessDialog.isShowing()) {
            mFreeTrialSuccessDialog.dismiss();
        }
        mFreeTrialSuccessDialog = null;

        if (mFreeTrialFailureDialog != null && mFreeTrialFailureDialog.isShowing()) {
            mFreeTrialFailureDialog.dismiss();
        }
        mFreeTrialFailureDialog = null;

    }

    /**
     * Returns null once the offer was cancelled or dismissAllDialog ran. Otherwise it returns the
     * last built offer, even if it was never shown.
     */
    public Dialog getFreeTrialOfferDialog() {
        return mFreeTrialOfferDialog;
    }
}
