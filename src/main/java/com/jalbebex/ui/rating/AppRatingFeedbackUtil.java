/*
 * Shows a bottom popup asking whether a tracker or SmartZone feature was useful, then leads the
 * user through a store-rating prompt or a list of toggle options and reports the choices through
 * sendCRMAppRatingEvent. The public show methods test preference flags, a shared tracker counter
 * and remote-config thresholds. When a test passes they call setUpInitialFeedbackDialog, which
 * builds the popup with this object as its click listener. onClick reads the shared fields mType,
 * mYesViewType and mFeedbackType to swap the popup's content, collects toggled keys in mFeedback
 * and sends them on submit, while preferences record what was shown and answered.
 */
package com.jalbebex.ui.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvalia.R;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SharedPrefUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppRatingFeedbackUtil implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, PopupWindow.OnDismissListener {

    /**
     * Full class name, used as the tag for every Log.d call in this class.
     */
    private final String TAG = AppRatingFeedbackUtil.class.getName();
    /**
     * Remote-config singleton captured in the constructor; it supplies the count and day
     * thresholds that the tracker gates compare against.
     */
    private HubbleRemoteConfigUtil mRemoteConfigUtil;
    /**
     * Built from the application-wide base context, not the activity, when the object is created,
     * and reused to inflate the popup layouts.
     */
    private LayoutInflater mInflater = (LayoutInflater)
            BaseContext.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /**
     * Holds the host activity without keeping it alive; its decor view anchors the popup, it owns
     * the comment dialog and it starts the store intent.
     */
    private WeakReference<Activity> mActivityWeakReference;

    /**
     * The option buttons, header and close icon below are bound only by setupFeedBackView, so they
     * stay null until the user has answered the first question and the option list is on screen.
     */
    private Button mFeedbackOne;
    private Button mFeedbackTwo;
    private Button mFeedbackThree;
    private Button mFeedbackFour;
    private Button mFeedbackFive;
    private Button mFeedbackSubmit;
    private ImageView mClose;
    private TextView mTextViewHeader;
    /**
     * Values for mYesViewType: with FEEDBACK the two initial buttons mean Yes or No about the
     * feature; with PLAYSTORE the same two views mean rate now or decline.
     */
    private final int YES_VIEW_TYPE_FEEDBACK = 0;
    private final int YES_VIEW_TYPE_PLAYSTORE = 1;
    /**
     * Values for mPopUpColor: COLOR_TRACKER restyles text, buttons and close icon in every view
     * built here, while COLOR_APP keeps each layout's own styling.
     */
    private final int COLOR_TRACKER = 0;
    private final int COLOR_APP = 1;
    /**
     * Prefixes put in front of every reported option key; they also decide which key button three
     * (and sleep's button four) adds in onClick.
     */
    private final String FEEDBACK_POSITIVE = "POSITIVE";
    private final String FEEDBACK_NEGATIVE = "NEGATIVE";
    /**
     * Starts at 0, which is YES_VIEW_TYPE_FEEDBACK, and is reset to that each time a popup is
     * built.
     */
    private int mYesViewType = 0;

    /**
     * The one live popup; each setUpInitialFeedbackDialog call replaces this reference, and the
     * store prompt and option list reuse its content view.
     */
    private PopupWindow mPopupWindow;
    private String mFeedbackType = FEEDBACK_POSITIVE;
    private int mPopUpColor = COLOR_APP;
    /**
     * Keys of the option buttons currently toggled on, in the order they were selected; emptied
     * when a new popup is built and read by sendCRMAppRatingEvent(String) on submit.
     */
    private List<String> mFeedback = new ArrayList<>();

    /**
     * Public preference keys: PLAYSTORE_DONE is set once the user accepts the store prompt and
     * suppresses it afterwards; TRACKER_COUNT is only read here, as the counter every tracker gate
     * tests; SMARTZONE_FEEDBACK_DONE stops the SmartZone popup once it has been answered.
     */
    public static final String APP_RATING_PLAYSTORE_DONE = "app_rating_play_store_done";
    public static final String APP_RATING_TRACKER_COUNT = "app_rating_tracker_count";
    public static final String APP_RATING_SMARTZONE_FEEDBACK_DONE = "app_rating_smartzone_feedback_done";
    /**
     * Per-tracker preference keys: DONE is set once Yes or No is answered; COUNT_CHECK_FIRST and
     * COUNT_CHECK_SECOND record which count trigger has already fired; LAST_SHOWN holds the epoch
     * millis of the last display for the day-based trigger.
     */
    private final String APP_RATING_GROWTH_FEEDBACK_DONE = "app_rating_growth_feedback_done";
    private final String APP_RATING_FEEDING_FEEDBACK_DONE = "app_rating_feeding_feedback_done";
    private final String APP_RATING_DIAPER_FEEDBACK_DONE = "app_rating_diaper_feedback_done";
    private final String APP_RATING_SLEEP_FEEDBACK_DONE = "app_rating_sleep_feedback_done";
    private final String APP_RATING_PUMPING_FEEDBACK_DONE = "app_rating_pumping_feedback_done";
    private final String APP_RATING_BABY_CONTENT_FEEDBACK_DONE = "app_rating_baby_content_feedback_done";
    private final String APP_RATING_GROWTH_FEEDBACK_COUNT_CHECK_FIRST = "app_rating_growth_feedback_count_check_first";
    private final String APP_RATING_FEEDING_FEEDBACK_COUNT_CHECK_FIRST = "app_rating_feeding_feedback_count_check_first";
    private final String APP_RATING_DIAPER_FEEDBACK_COUNT_CHECK_FIRST = "app_rating_diaper_feedback_count_check_first";
    private final String APP_RATING_SLEEP_FEEDBACK_COUNT_CHECK_FIRST = "app_rating_sleep_feedback_count_check_first";
    private final String APP_RATING_PUMPING_FEEDBACK_COUNT_CHECK_FIRST = "app_rating_pumping_feedback_count_check_first";
    private final String APP_RATING_GROWTH_FEEDBACK_COUNT_CHECK_SECOND = "app_rating_growth_feedback_count_check_second";
    private final String APP_RATING_FEEDING_FEEDBACK_COUNT_CHECK_SECOND = "app_rating_feeding_feedback_count_check_second";
    private final String APP_RATING_DIAPER_FEEDBACK_COUNT_CHECK_SECOND = "app_rating_diaper_feedback_count_check_second";
    private final String APP_RATING_SLEEP_FEEDBACK_COUNT_CHECK_SECOND = "app_rating_sleep_feedback_count_check_second";
    private final String APP_RATING_PUMPING_FEEDBACK_COUNT_CHECK_SECOND = "app_rating_pumping_feedback_count_check_second";
    private final String APP_RATING_GROWTH_FEEDBACK_LAST_SHOWN = "app_rating_growth_feedback_last_shown";
    private final String APP_RATING_FEEDING_FEEDBACK_LAST_SHOWN = "app_rating_feeding_feedback_last_shown";
    private final String APP_RATING_DIAPER_FEEDBACK_LAST_SHOWN = "app_rating_diaper_feedback_last_shown";
    private final String APP_RATING_SLEEP_FEEDBACK_LAST_SHOWN = "app_rating_sleep_feedback_last_shown";
    private final String APP_RATING_PUMPING_FEEDBACK_LAST_SHOWN = "app_rating_pumping_feedback_last_shown";
    private final String APP_RATING_SMARTZONE_FEEDBACK_LAST_SHOWN = "app_rating_smartzone_feedback_last_shown";

    /**
     * Option labels per feature and answer, one per button in order. setFeedbackButtons needs at
     * least three and shows four or five buttons depending on the length. They are resolved once
     * when the class is initialized, so BaseContext must be ready by then and the labels keep the
     * language active at that moment.
     */
    private static final String growthPositiveArray[] = {
            BaseContext.getBaseContext().getString(R.string.growth_tips),
            BaseContext.getBaseContext().getString(R.string.growth_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_analysis),
            BaseContext.getBaseContext().getString(R.string.growth_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_reminder),
            BaseContext.getBaseContext().getString(R.string.others)
    };
    /**
     * Same as the positive list except the third entry, which is input rather than reminder; this
     * matches the _GROWTH_QUICK_INPUT key that onClick adds for a negative answer.
     */
    private static final String growthNegativeArray[] = {
            BaseContext.getBaseContext().getString(R.string.growth_tips),
            BaseContext.getBaseContext().getString(R.string.growth_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_analysis),
            BaseContext.getBaseContext().getString(R.string.growth_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_input),
            BaseContext.getBaseContext().getString(R.string.others)
    };

    /**
     * Five entries, so all five buttons show; the fourth (food options) maps to
     * _FEEDING_FOOD_OPTION and the fifth opens the comment dialog.
     */
    private static final String feedingPositiveArray[] = {
            BaseContext.getBaseContext().getString(R.string.feeding_tips),
            BaseContext.getBaseContext().getString(R.string.feeding_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_analysis),
            BaseContext.getBaseContext().getString(R.string.feeding_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_input),
            BaseContext.getBaseContext().getString(R.string.food_options),
            BaseContext.getBaseContext().getString(R.string.others)
    };
    /**
     * The third entry is reminder here where the positive list has input, and onClick swaps the
     * button-three key the same way.
     */
    private static final String feedingNegativeArray[] = {
            BaseContext.getBaseContext().getString(R.string.feeding_tips),
            BaseContext.getBaseContext().getString(R.string.feeding_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_analysis),
            BaseContext.getBaseContext().getString(R.string.feeding_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_reminder),
            BaseContext.getBaseContext().getString(R.string.food_options),
            BaseContext.getBaseContext().getString(R.string.others)
    };

    /**
     * Four entries: setFeedbackButtons hides button four and puts the last label on button five.
     */
    private static final String diaperPositiveArray[] = {
            BaseContext.getBaseContext().getString(R.string.nappy_tips),
            BaseContext.getBaseContext().getString(R.string.nappy_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_analysis),
            BaseContext.getBaseContext().getString(R.string.nappy_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_input),
            BaseContext.getBaseContext().getString(R.string.others)
    };
    /**
     * Differs from the positive list only in the third entry, reminder instead of input.
     */
    private static final String diaperNegativeArray[] = {
            BaseContext.getBaseContext().getString(R.string.nappy_tips),
            BaseContext.getBaseContext().getString(R.string.nappy_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_analysis),
            BaseContext.getBaseContext().getString(R.string.nappy_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_reminder),
            BaseContext.getBaseContext().getString(R.string.others)
    };

    /**
     * Sleep shifts everything by one: widget on button one, tips on two and analysis on three.
     * This is why onClick maps sleep's button three to _SLEEP_ANALYSIS and its button four to
     * input or reminder.
     */
    private static final String sleePositiveArray[] = {
            BaseContext.getBaseContext().getString(R.string.sleep_widget),
            BaseContext.getBaseContext().getString(R.string.sleep_tips),
            BaseContext.getBaseContext().getString(R.string.sleeping_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_analysis),
            BaseContext.getBaseContext().getString(R.string.sleeping_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_input),
            BaseContext.getBaseContext().getString(R.string.others)
    };
    /**
     * The fourth entry is reminder where the positive list has input, matching the sleep branch
     * for button four.
     */
    private static final String sleepNegativeArray[] = {
            BaseContext.getBaseContext().getString(R.string.sleep_widget),
            BaseContext.getBaseContext().getString(R.string.sleep_tips),
            BaseContext.getBaseContext().getString(R.string.sleeping_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_analysis),
            BaseContext.getBaseContext().getString(R.string.sleeping_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_reminder),
            BaseContext.getBaseContext().getString(R.string.others)
    };
    /**
     * Four entries like the diaper lists, so button four is hidden and the others label sits on
     * button five.
     */
    private static final String pumpingPostiveArray[] = {
            BaseContext.getBaseContext().getString(R.string.pumping_tips),
            BaseContext.getBaseContext().getString(R.string.pumping_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_analysis),
            BaseContext.getBaseContext().getString(R.string.pumping_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_input),
            BaseContext.getBaseContext().getString(R.string.others)
    };
    private static final String pumpingNegativeArray[] = {
            BaseContext.getBaseContext().getString(R.string.pumping_tips),
            BaseContext.getBaseContext().getString(R.string.pumping_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_analysis),
            BaseContext.getBaseContext().getString(R.string.pumping_tracker) + " " + BaseContext.getBaseContext().getString(R.string.rating_feedback_reminder),
            BaseContext.getBaseContext().getString(R.string.others)
    };
    /**
     * Only three entries, so positive SmartZone feedback hides buttons four and five and, with
     * them, the comment option.
     */
    private static final String smartZonePostiveArray[] = {
            BaseContext.getBaseContext().getString(R.string.smartzone_feedback_accuracy),
            BaseContext.getBaseContext().getString(R.string.smartzone_feedback_timing),
            BaseContext.getBaseContext().getString(R.string.smartzone_feedback_setup)};
    /**
     * Five entries: button four is multiple-zone support and button five is others, which opens
     * the comment dialog.
     */
    private static final String smartZoneNegativeArray[] = {
            BaseContext.getBaseContext().getString(R.string.smartzone_feedback_accuracy),
            BaseContext.getBaseContext().getString(R.string.smartzone_feedback_timing),
            BaseContext.getBaseContext().getString(R.string.smartzone_feedback_setup),
            BaseContext.getBaseContext().getString(R.string.smartzone_feedback_multiple_zone),
            BaseContext.getBaseContext().getString(R.string.others)
    };


    /**
     * Text typed in the comment dialog. It is null until Done is tapped, reset for each popup and
     * each time the dialog opens, and added to the comment key on submit only when non-empty.
     */
    private String mFeedbackCommentText;
    /**
     * Kept so the Done handler and dismissDialog can close the comment dialog.
     */
    private AlertDialog mAlertCommentDialog;

    /**
     * Only stores the activity reference and the remote-config instance; nothing is shown until a
     * show method passes its gate.
     */
    public AppRatingFeedbackUtil(WeakReference<Activity> activityWeakReference) {
        this.mActivityWeakReference = activityWeakReference;
        mRemoteConfigUtil = HubbleRemoteConfigUtil.getInstance();

    }

    /**
     * Feature the current popup is about; every click branch switches on it to pick preference
     * keys, event names and option keys. Each tracker show method assigns it before testing its
     * gate, so a call that shows nothing still changes it for any popup already on screen.
     */
    private AppFeedBackType mType;

    /**
     * BABY_CONTENT has empty branches in every switch here, so a popup of that type gets no label
     * set and reports nothing on submit.
     */
    public enum AppFeedBackType {
        TRACKER_GROWTH, TRACKER_FEEDING, TRACKER_DIAPER, TRACKER_SLEEP, TRACKER_PUMPING, BABY_CONTENT, SMARTZONE
    }

    /**
     * Shows the growth popup when enable_growth_feedback is set, growth is not yet answered, the
     * shared counter is non-zero and one of three triggers holds. The triggers are: the first flag
     * is unset and the counter equals the remote first count; the second flag is unset and the
     * counter has reached the repeat count; or the configured days have passed since LAST_SHOWN.
     * Example with first count 3, repeat count 10 and 7 days: counter 3 fires the first trigger
     * and counter 10 the second, after which only the 7-day wait applies.
     */
    public void showGrowthTrackerFeedback() {
        mType = AppFeedBackType.TRACKER_GROWTH;
        mPopUpColor=COLOR_TRACKER;
        // This method clears the enable flag after showing, so each display needs it set true
        // again; a missing key reads as false and blocks the popup.
        boolean check = SharedPrefUtil.getInstance().getBoolean("enable_growth_feedback", false);
        // Counter shared by all five tracker gates; 0, which is also the default when the key is
        // absent, blocks every trigger.
        int counter = SharedPrefUtil.getInstance().getInt(APP_RATING_TRACKER_COUNT, 0);
        // With LAST_SHOWN absent it reads 0, so the elapsed value is the whole current epoch time
        // in millis. TimeUnit.DAYS.toMillis saturates at Long.MAX_VALUE instead of overflowing for
        // very large day counts.
        if (check && !SharedPrefUtil.getInstance().getBoolean(APP_RATING_GROWTH_FEEDBACK_DONE, false)
                && counter != 0 &&
                ((!SharedPrefUtil.getInstance().getBoolean(APP_RATING_GROWTH_FEEDBACK_COUNT_CHECK_FIRST, false) &&
                        mRemoteConfigUtil.getLong("first_tracker_feedback_shown_count") == counter) ||
                        (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_GROWTH_FEEDBACK_COUNT_CHECK_SECOND, false)
                                && mRemoteConfigUtil.getLong("repeat_growth_feedback_shown_count") <= counter) ||
                        ((Calendar.getInstance().getTimeInMillis() - SharedPrefUtil.getInstance().getLong(APP_RATING_GROWTH_FEEDBACK_LAST_SHOWN, 0)) >=
                                TimeUnit.DAYS.toMillis(mRemoteConfigUtil.getLong("repeat_growth_feedback_shown_days"))))
        ) {

            // The popup is built and shown before the preferences change; the flag tests below
            // re-read the same values, since setUpInitialFeedbackDialog changes none of them.
            setUpInitialFeedbackDialog(BaseContext.getBaseContext().getString(R.string.growth_tracker_msg));
            // Clearing the enable flag and stamping LAST_SHOWN happen on every display, whichever
            // trigger fired, so the day-based trigger counts from now.
            SharedPrefUtil.getInstance().putBoolean("enable_growth_feedback", false);
            SharedPrefUtil.getInstance().putLong(APP_RATING_GROWTH_FEEDBACK_LAST_SHOWN, Calendar.getInstance().getTimeInMillis());
            // Records which count trigger fired, tested in the same order as the gate; when only
            // the time trigger fired, neither flag changes.
            if (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_GROWTH_FEEDBACK_COUNT_CHECK_FIRST, false) &&
                    mRemoteConfigUtil.getLong("first_tracker_feedback_shown_count") == counter) {
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_GROWTH_FEEDBACK_COUNT_CHECK_FIRST, true);
                Log.d(TAG, "Growth count check done . Flag set for first.");

            } else if (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_GROWTH_FEEDBACK_COUNT_CHECK_SECOND, false) &&
                    mRemoteConfigUtil.getLong("repeat_growth_feedback_shown_count") <= counter) {
                // The repeat trigger sets FIRST as well, retiring the first-count trigger together
                // with its own.
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_GROWTH_FEEDBACK_COUNT_CHECK_FIRST, true);
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_GROWTH_FEEDBACK_COUNT_CHECK_SECOND, true);
                Log.d(TAG, "Growth count check done . Flag set for second.");

            }
        }

    }

    /**
     * Same gate and flag handling as showGrowthTrackerFeedback, with the feeding keys and feeding
     * repeat settings; the first-count threshold is one remote value shared by every tracker.
     */
    public void showFeedingTrackerFeedback() {
        mType = AppFeedBackType.TRACKER_FEEDING;
        mPopUpColor=COLOR_TRACKER;
        boolean check = SharedPrefUtil.getInstance().getBoolean("enable_feeding_feedback", false);
        int counter = SharedPrefUtil.getInstance().getInt(APP_RATING_TRACKER_COUNT, 0);
        if (check && !SharedPrefUtil.getInstance().getBoolean(APP_RATING_FEEDING_FEEDBACK_DONE, false)
                && counter != 0 &&
                ((!SharedPrefUtil.getInstance().getBoolean(APP_RATING_FEEDING_FEEDBACK_COUNT_CHECK_FIRST, false) &&
                        mRemoteConfigUtil.getLong("first_tracker_feedback_shown_count") == counter) ||
                        (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_FEEDING_FEEDBACK_COUNT_CHECK_SECOND, false)
                                && mRemoteConfigUtil.getLong("repeat_feeding_feedback_shown_count") <= counter) ||
                        ((Calendar.getInstance().getTimeInMillis() - SharedPrefUtil.getInstance().getLong(APP_RATING_FEEDING_FEEDBACK_LAST_SHOWN, 0)) >=
                                TimeUnit.DAYS.toMillis(mRemoteConfigUtil.getLong("repeat_feeding_feedback_shown_days"))))
        ) {

            setUpInitialFeedbackDialog(BaseContext.getBaseContext().getString(R.string.feeding_tracker_msg));
            // Cleared on every display, so the feeding popup waits until something sets this flag
            // again.
            SharedPrefUtil.getInstance().putBoolean("enable_feeding_feedback", false);
            SharedPrefUtil.getInstance().putLong(APP_RATING_FEEDING_FEEDBACK_LAST_SHOWN, Calendar.getInstance().getTimeInMillis());
            // Same order as the gate: the exact first-count match wins, and otherwise the repeat
            // match sets both flags.
            if (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_FEEDING_FEEDBACK_COUNT_CHECK_FIRST, false) &&
                    mRemoteConfigUtil.getLong("first_tracker_feedback_shown_count") == counter) {
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_FEEDING_FEEDBACK_COUNT_CHECK_FIRST, true);
                Log.d(TAG, "Feeding count check done . Flag set for first.");

            } else if (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_FEEDING_FEEDBACK_COUNT_CHECK_SECOND, false) &&
                    mRemoteConfigUtil.getLong("repeat_feeding_feedback_shown_count") <= counter) {
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_FEEDING_FEEDBACK_COUNT_CHECK_FIRST, true);
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_FEEDING_FEEDBACK_COUNT_CHECK_SECOND, true);
                Log.d(TAG, "Feeding count check done . Flag set for second.");

            }
        }

    }

    /**
     * Same gate and flag handling as showGrowthTrackerFeedback, using the diaper keys and diaper
     * repeat count and days.
     */
    public void showNappyTrackerFeedback() {
        mType = AppFeedBackType.TRACKER_DIAPER;
        mPopUpColor=COLOR_TRACKER;
        boolean check = SharedPrefUtil.getInstance().getBoolean("enable_diaper_feedback", false);
        int counter = SharedPrefUtil.getInstance().getInt(APP_RATING_TRACKER_COUNT, 0);
        if (check && !SharedPrefUtil.getInstance().getBoolean(APP_RATING_DIAPER_FEEDBACK_DONE, false)
                && counter != 0 &&
                ((!SharedPrefUtil.getInstance().getBoolean(APP_RATING_DIAPER_FEEDBACK_COUNT_CHECK_FIRST, false) &&
                        mRemoteConfigUtil.getLong("first_tracker_feedback_shown_count") == counter) ||
                        (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_DIAPER_FEEDBACK_COUNT_CHECK_SECOND, false)
                                && mRemoteConfigUtil.getLong("repeat_diaper_feedback_shown_count") <= counter) ||
                        ((Calendar.getInstance().getTimeInMillis() - SharedPrefUtil.getInstance().getLong(APP_RATING_DIAPER_FEEDBACK_LAST_SHOWN, 0)) >=
                                TimeUnit.DAYS.toMillis(mRemoteConfigUtil.getLong("repeat_diaper_feedback_shown_days"))))
        ) {

            setUpInitialFeedbackDialog(BaseContext.getBaseContext().getString(R.string.nappy_tracker_msg));
            // As with growth, clearing the enable flag and stamping LAST_SHOWN happen whichever
            // trigger fired.
            SharedPrefUtil.getInstance().putBoolean("enable_diaper_feedback", false);
            SharedPrefUtil.getInstance().putLong(APP_RATING_DIAPER_FEEDBACK_LAST_SHOWN, Calendar.getInstance().getTimeInMillis());
            if (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_DIAPER_FEEDBACK_COUNT_CHECK_FIRST, false) &&
                    mRemoteConfigUtil.getLong("first_tracker_feedback_shown_count") == counter) {
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_DIAPER_FEEDBACK_COUNT_CHECK_FIRST, true);
                Log.d(TAG, "Diaper count check done . Flag set for first.");

            } else if (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_DIAPER_FEEDBACK_COUNT_CHECK_SECOND, false) &&
                    mRemoteConfigUtil.getLong("repeat_diaper_feedback_shown_count") <= counter) {
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_DIAPER_FEEDBACK_COUNT_CHECK_FIRST, true);
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_DIAPER_FEEDBACK_COUNT_CHECK_SECOND, true);
                Log.d(TAG, "Diaper count check done . Flag set for second.");

            }
        }

    }

    /**
     * Same gate and flag handling as showGrowthTrackerFeedback, using the pumping keys and pumping
     * repeat count and days.
     */
    public void showPumpingTrackerFeedback() {
        mType = AppFeedBackType.TRACKER_PUMPING;
        mPopUpColor=COLOR_TRACKER;
        boolean check = SharedPrefUtil.getInstance().getBoolean("enable_pumping_feedback", false);
        int counter = SharedPrefUtil.getInstance().getInt(APP_RATING_TRACKER_COUNT, 0);
        if (check && !SharedPrefUtil.getInstance().getBoolean(APP_RATING_PUMPING_FEEDBACK_DONE, false)
                && counter != 0 &&
                ((!SharedPrefUtil.getInstance().getBoolean(APP_RATING_PUMPING_FEEDBACK_COUNT_CHECK_FIRST, false) &&
                        mRemoteConfigUtil.getLong("first_tracker_feedback_shown_count") == counter) ||
                        (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_PUMPING_FEEDBACK_COUNT_CHECK_SECOND, false)
                                && mRemoteConfigUtil.getLong("repeat_pumping_feedback_shown_count") <= counter) ||
                        ((Calendar.getInstance().getTimeInMillis() - SharedPrefUtil.getInstance().getLong(APP_RATING_PUMPING_FEEDBACK_LAST_SHOWN, 0)) >=
                                TimeUnit.DAYS.toMillis(mRemoteConfigUtil.getLong("repeat_pumping_feedback_shown_days"))))
        ) {

            setUpInitialFeedbackDialog(BaseContext.getBaseContext().getString(R.string.pumping_tracker_msg));
            SharedPrefUtil.getInstance().putBoolean("enable_pumping_feedback", false);
            // The day-based trigger for pumping counts from this stamp.
            SharedPrefUtil.getInstance().putLong(APP_RATING_PUMPING_FEEDBACK_LAST_SHOWN, Calendar.getInstance().getTimeInMillis());
            if (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_PUMPING_FEEDBACK_COUNT_CHECK_FIRST, false) &&
                    mRemoteConfigUtil.getLong("first_tracker_feedback_shown_count") == counter) {
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_PUMPING_FEEDBACK_COUNT_CHECK_FIRST, true);
                Log.d(TAG, "Pumping count check done . Flag set for first.");

            } else if (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_PUMPING_FEEDBACK_COUNT_CHECK_SECOND, false) &&
                    mRemoteConfigUtil.getLong("repeat_pumping_feedback_shown_count") <= counter) {
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_PUMPING_FEEDBACK_COUNT_CHECK_FIRST, true);
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_PUMPING_FEEDBACK_COUNT_CHECK_SECOND, true);
                Log.d(TAG, "Pumping count check done . Flag set for second.");

            }
        }

    }

    /**
     * Same gate and flag handling as showGrowthTrackerFeedback, using the sleep keys and sleep
     * repeat count and days.
     */
    public void showSleepTrackerFeedback() {
        mType = AppFeedBackType.TRACKER_SLEEP;
        mPopUpColor=COLOR_TRACKER;
        boolean check = SharedPrefUtil.getInstance().getBoolean("enable_sleep_feedback", false);
        int counter = SharedPrefUtil.getInstance().getInt(APP_RATING_TRACKER_COUNT, 0);
        if (check && !SharedPrefUtil.getInstance().getBoolean(APP_RATING_SLEEP_FEEDBACK_DONE, false)
                && counter != 0 &&
                ((!SharedPrefUtil.getInstance().getBoolean(APP_RATING_SLEEP_FEEDBACK_COUNT_CHECK_FIRST, false) &&
                        mRemoteConfigUtil.getLong("first_tracker_feedback_shown_count") == counter) ||
                        (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_SLEEP_FEEDBACK_COUNT_CHECK_SECOND, false)
                                && mRemoteConfigUtil.getLong("repeat_sleep_feedback_shown_count") <= counter) ||
                        ((Calendar.getInstance().getTimeInMillis() - SharedPrefUtil.getInstance().getLong(APP_RATING_SLEEP_FEEDBACK_LAST_SHOWN, 0)) >=
                                TimeUnit.DAYS.toMillis(mRemoteConfigUtil.getLong("repeat_sleep_feedback_shown_days"))))
        ) {

            setUpInitialFeedbackDialog(BaseContext.getBaseContext().getString(R.string.sleep_tracker_msg));
            SharedPrefUtil.getInstance().putBoolean("enable_sleep_feedback", false);
            // The day-based trigger for sleep counts from this stamp.
            SharedPrefUtil.getInstance().putLong(APP_RATING_SLEEP_FEEDBACK_LAST_SHOWN, Calendar.getInstance().getTimeInMillis());
            if (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_SLEEP_FEEDBACK_COUNT_CHECK_FIRST, false) &&
                    mRemoteConfigUtil.getLong("first_tracker_feedback_shown_count") == counter) {
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_SLEEP_FEEDBACK_COUNT_CHECK_FIRST, true);
                Log.d(TAG, "Sleep count check done . Flag set for first.");

            } else if (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_SLEEP_FEEDBACK_COUNT_CHECK_SECOND, false) &&
                    mRemoteConfigUtil.getLong("repeat_sleep_feedback_shown_count") <= counter) {
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_SLEEP_FEEDBACK_COUNT_CHECK_FIRST, true);
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_SLEEP_FEEDBACK_COUNT_CHECK_SECOND, true);
                Log.d(TAG, "Sleep count check done . Flag set for second.");

            }
        }

    }

    private void showBabyContentFeedback(String videoName) {
        setUpInitialFeedbackDialog(videoName);
    }

    /**
     * Shows the SmartZone popup at most once per day until it is answered, and only for an event
     * code found as a substring of the stored sz_event_code_feedback string; a null code never
     * matches. Unlike the trackers it needs no enable flag or counter, and it uses the app
     * colours.
     */
    public void showSmartZoneFeedback(String eventCode) {
        if (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_SMARTZONE_FEEDBACK_DONE, false) &&
                eventCode != null && SharedPrefUtil.getInstance().getString("sz_event_code_feedback", " ") != null &&
                SharedPrefUtil.getInstance().getString("sz_event_code_feedback", " ").contains(eventCode) &&
                (Calendar.getInstance().getTimeInMillis() - SharedPrefUtil.getInstance().getLong(APP_RATING_SMARTZONE_FEEDBACK_LAST_SHOWN, 0)) >=
                        TimeUnit.DAYS.toMillis(1)) {
            // LAST_SHOWN is stamped before the popup is built, so the one-day limit applies even
            // if the user closes it without answering.
            SharedPrefUtil.getInstance().putLong(APP_RATING_SMARTZONE_FEEDBACK_LAST_SHOWN, Calendar.getInstance().getTimeInMillis());
            // mType and mPopUpColor are set only after the gate passes, unlike in the tracker
            // methods.
            mType = AppFeedBackType.SMARTZONE;
            mPopUpColor=COLOR_APP;
            setUpInitialFeedbackDialog(BaseContext.getBaseContext().getString(R.string.smart_zone));

        }
    }


    /**
     * Builds a new bottom popup with the Yes/No question, with type inserted into the message, and
     * wires its buttons to onClick. It resets per-popup state: the selected keys, the comment text
     * and mYesViewType. It needs mType and mPopUpColor set first, and the referenced activity must
     * still be alive, since its decor view anchors the popup.
     */
    private void setUpInitialFeedbackDialog(String type) {
        // Clearing here keeps selections from an earlier popup out of the next submit.
        mFeedback.clear();
        mFeedbackCommentText = null;
        View popupView = mInflater.inflate(R.layout.app_rating_layout, null);
        // Full width, as tall as its content, and pinned to the bottom of the window below.
        mPopupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Resize mode with INPUT_METHOD_NEEDED lets the popup work with the soft keyboard;
        // setFocusable(false) leaves key focus, including the back key, with the activity.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setElevation(10F);
        mPopupWindow.setFocusable(false);
        FrameLayout parentFrame = (FrameLayout) popupView.findViewById(R.id.app_rating_parent_layout);
        // The question view goes inside app_rating_parent_layout so that setupFeedBackView can
        // later swap it out by clearing that frame.
        View childView = mInflater.inflate(R.layout.positive_event_app_rating_more_star, null);
        parentFrame.addView(childView);
        TextView descText = childView.findViewById(R.id.positive_event_app_rating_more_star_desc);
        descText.setText(
                BaseContext.getBaseContext().getString(R.string.rating_feedback_msg_one,
                        type));
        // The title is hidden for the question and shown again only for the store prompt.
        childView.findViewById(R.id.positive_event_app_rating_more_star_title).setVisibility(View.GONE);
        // The no_thanks and ok_sure views are labelled No and Yes here; the store prompt reuses
        // the same views with other labels, and onClick tells the two uses apart by mYesViewType.
        Button noThanks = childView.findViewById(R.id.positive_event_app_rating_more_star_no_thanks);
        noThanks.setText(BaseContext.getBaseContext().getString(R.string.No));
        noThanks.setOnClickListener(this);
        Button willDoLatter = childView.findViewById(R.id.positive_event_app_rating_more_star_ok_sure);
        willDoLatter.setText(BaseContext.getBaseContext().getString(R.string.yes));
        willDoLatter.setOnClickListener(this);
        ImageView close = childView.findViewById(R.id.positive_event_app_rating_more_star_close);
        close.setOnClickListener(this);
        // Tracker styling: dark blue text, selector backgrounds and text colours, with Yes
        // pre-selected so it shows in its selected style.
        if (mPopUpColor == COLOR_TRACKER) {
            descText.setTextColor(
                    BaseContext.getBaseContext().getResources().getColor(R.color.colorBluePrimaryDark));

            ColorStateList textColor = BaseContext.getBaseContext().getResources().getColorStateList(R.color.button_text_selector);

            willDoLatter.setBackground(BaseContext.getBaseContext().getResources().getDrawable(R.drawable.rounded_dual_button_selector));
            noThanks.setBackground(BaseContext.getBaseContext().getResources().getDrawable(R.drawable.rounded_dual_button_selector));
            willDoLatter.setTextColor(textColor);
            noThanks.setTextColor(textColor);
            willDoLatter.setSelected(true);
            close.setImageResource(R.drawable.close_rating);
        }
        // Each new popup starts in question mode, even if an earlier one was left in store mode.
        mYesViewType = YES_VIEW_TYPE_FEEDBACK;
        // Touches outside do not close it; only its buttons or dismissDialog do.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(this);
        // This elevation replaces the 10 set above.
        mPopupWindow.setElevation(5F);
        mPopupWindow.update();
        mPopupWindow.dismiss();
        // show the popup window
        mPopupWindow.showAtLocation(mActivityWeakReference.get().getWindow().getDecorView(), Gravity.BOTTOM,
                0, 0);

    }

    /**
     * Handles Yes on the question: marks the feature done and reports YES. If the store prompt has
     * never been accepted, it turns the same popup into that prompt; otherwise it replaces the
     * content with the positive option list. Before PLAYSTORE_DONE is set, a Yes therefore never
     * reaches the option list.
     */
    private void showPositiveFeedBackOrPlayStoreFeedback() {
        switch (mType) {
            case TRACKER_GROWTH:
                // Setting DONE here makes the matching show method's gate fail from now on,
                // whatever the user does next.
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_GROWTH_FEEDBACK_DONE, true);
                sendCRMAppRatingEvent("ZA_UNO_GROWTH_TRACKER_FEEDBACK", "YES_GROWTH");

                break;
            case TRACKER_FEEDING:
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_FEEDING_FEEDBACK_DONE, true);
                sendCRMAppRatingEvent("ZA_UNO_FEEDING_TRACKER_FEEDBACK", "YES_FEEDING");
                break;
            case TRACKER_DIAPER:
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_DIAPER_FEEDBACK_DONE, true);
                sendCRMAppRatingEvent("ZA_UNO_DIAPER_TRACKER_FEEDBACK", "YES_DIAPER");
                break;
            case TRACKER_SLEEP:
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_SLEEP_FEEDBACK_DONE, true);
                sendCRMAppRatingEvent("ZA_UNO_SLEEP_TRACKER_FEEDBACK", "YES_SLEEP");
                break;
            case TRACKER_PUMPING:
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_PUMPING_FEEDBACK_DONE, true);
                sendCRMAppRatingEvent("ZA_UNO_PUMPING_TRACKER_FEEDBACK", "YES_PUMPING");
                break;
            case SMARTZONE:
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_SMARTZONE_FEEDBACK_DONE, true);
                sendCRMAppRatingEvent("ZA_UNO_SMARTZONE_FEEDBACK", "YES_SMARTZONE");
                break;
            default:
                break;


        }
        // Store mode keeps the current content view and edits its texts; switching mYesViewType
        // makes onClick treat the two buttons as rate or decline.
        if (!SharedPrefUtil.getInstance().getBoolean(APP_RATING_PLAYSTORE_DONE, false)) {
            Log.d(TAG, "Load playstore view ");
            mYesViewType = YES_VIEW_TYPE_PLAYSTORE;
            //Show playstore dialog
            View childView = mPopupWindow.getContentView();
            TextView playStoreTitle = childView.findViewById(R.id.positive_event_app_rating_more_star_title);
            playStoreTitle.setVisibility(View.VISIBLE);
            TextView descText = childView.findViewById(R.id.positive_event_app_rating_more_star_desc);
            descText.setText(BaseContext.getBaseContext().getString(R.string.take_minute_to_rate));
            TextView noThanks = childView.findViewById(R.id.positive_event_app_rating_more_star_no_thanks);
            noThanks.setText(BaseContext.getBaseContext().getString(R.string.no_thanks));
            TextView sure = childView.findViewById(R.id.positive_event_app_rating_more_star_ok_sure);
            sure.setText(BaseContext.getBaseContext().getString(R.string.sure));
            ImageView close = childView.findViewById(R.id.positive_event_app_rating_more_star_close);
            close.setOnClickListener(this);
            // The same tracker restyle as the question, now including the visible title.
            if (mPopUpColor == COLOR_TRACKER) {
                playStoreTitle.setTextColor(
                        BaseContext.getBaseContext().getResources().getColor(R.color.colorBluePrimaryDark));
                descText.setTextColor(
                        BaseContext.getBaseContext().getResources().getColor(R.color.colorBluePrimaryDark));
                ColorStateList textColor = BaseContext.getBaseContext().getResources().getColorStateList(R.color.button_text_selector);

                sure.setBackground(BaseContext.getBaseContext().getResources().getDrawable(R.drawable.rounded_dual_button_selector));
                noThanks.setBackground(BaseContext.getBaseContext().getResources().getDrawable(R.drawable.rounded_dual_button_selector));
                sure.setTextColor(textColor);
                noThanks.setTextColor(textColor);
                sure.setSelected(true);
                close.setImageResource(R.drawable.close_rating);
            }
            // Returns without building the option list; the popup stays open on the store prompt.
            return;
        }
        Log.d(TAG, "Load positive feedbackview");
        // setupFeedBackView must run first, because it binds the header and option buttons used
        // below and by setFeedbackButtons.
        setupFeedBackView();
        mTextViewHeader.setText(BaseContext.getBaseContext().getString(R.string.rating_feedback_msg_positive));
        // Picks the positive label set for mType; BABY_CONTENT sets none and leaves the layout's
        // default labels.
        switch (mType) {
            case TRACKER_GROWTH:
                setFeedbackButtons(growthPositiveArray);
                break;
            case TRACKER_FEEDING:
                setFeedbackButtons(feedingPositiveArray);
                break;
            case TRACKER_DIAPER:
                setFeedbackButtons(diaperPositiveArray);
                break;
            case TRACKER_SLEEP:
                setFeedbackButtons(sleePositiveArray);
                break;
            case TRACKER_PUMPING:
                setFeedbackButtons(pumpingPostiveArray);
                break;
            case SMARTZONE:
                setFeedbackButtons(smartZonePostiveArray);
                break;

            case BABY_CONTENT:
                break;
        }
    }

    /**
     * Handles No on the question: swaps in the option list with the what-can-be-improved header,
     * marks the feature done and reports NO, then fills the buttons with the negative labels. The
     * done flag is set as soon as No is tapped, so closing the list without submitting still
     * suppresses this feature's popup.
     */
    private void showNegativeFeedBack() {
        Log.d(TAG, "Load negative feedbackview");
        setupFeedBackView();
        mTextViewHeader.setText(BaseContext.getBaseContext().getString(R.string.what_can_be_improved));
        switch (mType) {
            case TRACKER_GROWTH:
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_GROWTH_FEEDBACK_DONE, true);
                sendCRMAppRatingEvent("ZA_UNO_GROWTH_TRACKER_FEEDBACK", "NO_GROWTH");
                setFeedbackButtons(growthNegativeArray);
                break;
            case TRACKER_FEEDING:
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_FEEDING_FEEDBACK_DONE, true);
                sendCRMAppRatingEvent("ZA_UNO_FEEDING_TRACKER_FEEDBACK", "NO_FEEDING");
                setFeedbackButtons(feedingNegativeArray);

                break;
            case TRACKER_DIAPER:
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_DIAPER_FEEDBACK_DONE, true);
                sendCRMAppRatingEvent("ZA_UNO_DIAPER_TRACKER_FEEDBACK", "NO_DIAPER");
                setFeedbackButtons(diaperNegativeArray);
                break;
            case TRACKER_SLEEP:
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_SLEEP_FEEDBACK_DONE, true);
                sendCRMAppRatingEvent("ZA_UNO_SLEEP_TRACKER_FEEDBACK", "NO_SLEEP");
                setFeedbackButtons(sleepNegativeArray);
                break;
            case TRACKER_PUMPING:
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_PUMPING_FEEDBACK_DONE, true);
                sendCRMAppRatingEvent("ZA_UNO_PUMPING_TRACKER_FEEDBACK", "NO_PUMPING");
                setFeedbackButtons(pumpingNegativeArray);
                break;
            case SMARTZONE:
                SharedPrefUtil.getInstance().putBoolean(APP_RATING_SMARTZONE_FEEDBACK_DONE, true);
                sendCRMAppRatingEvent("ZA_UNO_SMARTZONE_FEEDBACK", "NO_SMARTZONE");
                setFeedbackButtons(smartZoneNegativeArray);
                break;
            case BABY_CONTENT:
                break;
        }
    }

    /**
     * Fills buttons one to three from the first three labels and decides the rest by length: five
     * labels fill every button, four hide button four and put the last label on button five, three
     * hide both. For example, growthPositiveArray has four labels, so its others entry sits on
     * button five, which onClick treats as the comment option. Fewer than three labels throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setFeedbackButtons(String[] array) {
        mFeedbackOne.setText(array[0]);
        mFeedbackTwo.setText(array[1]);
        mFeedbackThree.setText(array[2]);
        if (array.length > 4) {
            mFeedbackFour.setText(array[3]);
            mFeedbackFive.setText(array[4]);
        } else if (array.length > 3) {
            mFeedbackFour.setVisibility(View.GONE);
            mFeedbackFive.setText(array[3]);
        } else {
            mFeedbackFour.setVisibility(View.GONE);
            mFeedbackFive.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the popup's frame, inflates the option layout into it, rebinds every option field and
     * points each button at onClick. Any selection state shown before is lost with the old views;
     * mFeedback itself is not touched here.
     */
    private void setupFeedBackView() {
        FrameLayout parentFrame = mPopupWindow.getContentView().findViewById(R.id.app_rating_parent_layout);
        parentFrame.removeAllViews();
        View childView = mInflater.inflate(R.layout.tracker_feedback_layout, null);
        parentFrame.addView(childView);
        mTextViewHeader = childView.findViewById(R.id.feedback_header);
        mFeedbackOne = childView.findViewById(R.id.feedback_one);
        mFeedbackTwo = childView.findViewById(R.id.feedback_two);
        mFeedbackThree = childView.findViewById(R.id.feedback_three);
        mFeedbackFour = childView.findViewById(R.id.feedback_four);
        mFeedbackFive = childView.findViewById(R.id.feedback_five);
        mFeedbackSubmit = childView.findViewById(R.id.feedback_submit);
        mClose = childView.findViewById(R.id.close_feedback);
        mFeedbackOne.setOnClickListener(this);
        mFeedbackTwo.setOnClickListener(this);
        mFeedbackThree.setOnClickListener(this);
        mFeedbackFour.setOnClickListener(this);
        mFeedbackFive.setOnClickListener(this);
        mFeedbackSubmit.setOnClickListener(this);
        mClose.setOnClickListener(this);
        // Submit starts selected, and a successful submit toggles it off just before the popup
        // closes.
        mFeedbackSubmit.setSelected(true);

        // Tracker styling for all six buttons, the header and the close icon; COLOR_APP popups
        // keep the layout's defaults.
        if (mPopUpColor == COLOR_TRACKER) {
            ColorStateList textColor = BaseContext.getBaseContext().getResources().getColorStateList(R.color.button_text_selector);

            mFeedbackOne.setBackground(BaseContext.getBaseContext().getResources().getDrawable(R.drawable.rounded_dual_button_selector));
            mFeedbackTwo.setBackground(BaseContext.getBaseContext().getResources().getDrawable(R.drawable.rounded_dual_button_selector));
            mFeedbackThree.setBackground(BaseContext.getBaseContext().getResources().getDrawable(R.drawable.rounded_dual_button_selector));
            mFeedbackFour.setBackground(BaseContext.getBaseContext().getResources().getDrawable(R.drawable.rounded_dual_button_selector));
            mFeedbackFive.setBackground(BaseContext.getBaseContext().getResources().getDrawable(R.drawable.rounded_dual_button_selector));
            mFeedbackSubmit.setBackground(BaseContext.getBaseContext().getResources().getDrawable(R.drawable.rounded_dual_button_selector));

            mFeedbackOne.setTextColor(textColor);
            mFeedbackTwo.setTextColor(textColor);
            mFeedbackThree.setTextColor(textColor);
            mFeedbackFour.setTextColor(textColor);
            mFeedbackFive.setTextColor(textColor);
            mFeedbackSubmit.setTextColor(textColor);
            mTextViewHeader.setTextColor(BaseContext.getBaseContext().getResources().getColor(R.color.colorBluePrimaryDark));
            mClose.setImageResource(R.drawable.close_rating);
        }
    }


    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

    }

    /**
     * One click handler for every view this class wires: the two question or store buttons, the
     * five option toggles, submit and both close icons. Each toggle flips its button's selected
     * state and adds or removes a key chosen by mType, and sometimes by mFeedbackType, so
     * mFeedback mirrors the buttons that are on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In store mode No thanks only closes the popup; in question mode it records a
            // negative answer and opens the negative list.
            case R.id.positive_event_app_rating_more_star_no_thanks:
                if (mYesViewType == YES_VIEW_TYPE_PLAYSTORE) {
                    mPopupWindow.dismiss();
                } else {
                    mFeedbackType = FEEDBACK_NEGATIVE;
                    showNegativeFeedBack();
                }
                break;
            case R.id.positive_event_app_rating_more_star_ok_sure:
                // Store mode: close first, record that the store prompt was accepted so it never
                // shows again, then launch the store.
                if (mYesViewType == YES_VIEW_TYPE_PLAYSTORE) {
                    mPopupWindow.dismiss();
                    SharedPrefUtil.getInstance().putBoolean(APP_RATING_PLAYSTORE_DONE, true);
                    launchPlaystoreForReview();
                } else {
                    // Question mode: mFeedbackType is set before the view changes, so the
                    // button-three keys and the reported prefixes both use POSITIVE.
                    mFeedbackType = FEEDBACK_POSITIVE;
                    showPositiveFeedBackOrPlayStoreFeedback();
                }
                break;
            case R.id.feedback_one:
                // Toggle pattern used by every option button: flip selected, then add the key if
                // it is now selected or remove it if not. List.remove(Object) drops the first
                // equal entry, and the alternation keeps at most one copy of each key.
                mFeedbackOne.setSelected(!mFeedbackOne.isSelected());
                switch (mType) {
                    case TRACKER_GROWTH:
                        if (mFeedbackOne.isSelected()) {
                            mFeedback.add("_GROWTH_TIPS");
                        } else {
                            mFeedback.remove("_GROWTH_TIPS");
                        }
                        break;
                    case TRACKER_FEEDING:
                        if (mFeedbackOne.isSelected()) {
                            mFeedback.add("_FEEDING_TIPS");
                        } else {
                            mFeedback.remove("_FEEDING_TIPS");
                        }
                        break;
                    case TRACKER_DIAPER:
                        if (mFeedbackOne.isSelected()) {
                            mFeedback.add("_DIAPER_TIPS");
                        } else {
                            mFeedback.remove("_DIAPER_TIPS");
                        }
                        break;
                    case TRACKER_SLEEP:
                        // For sleep, button one carries the widget label, so its key is
                        // _SLEEP_WIDGET rather than a tips key.
                        if (mFeedbackOne.isSelected()) {
                            mFeedback.add("_SLEEP_WIDGET");
                        } else {
                            mFeedback.remove("_SLEEP_WIDGET");
                        }
                        break;
                    case TRACKER_PUMPING:
                        if (mFeedbackOne.isSelected()) {
                            mFeedback.add("_PUMPING_TIPS");
                        } else {
                            mFeedback.remove("_PUMPING_TIPS");
                        }
                        break;
                    case SMARTZONE:
                        if (mFeedbackOne.isSelected()) {
                            mFeedback.add("_SMARTZONE_ACCURACY");
                        } else {
                            mFeedback.remove("_SMARTZONE_ACCURACY");
                        }
                        break;
                    case BABY_CONTENT:
                        break;
                }
                break;
            case R.id.feedback_two:
                mFeedbackTwo.setSelected(!mFeedbackTwo.isSelected());
                switch (mType) {
                    case TRACKER_GROWTH:
                        if (mFeedbackTwo.isSelected()) {
                            mFeedback.add("_GROWTH_ANALYSIS");
                        } else {
                            mFeedback.remove("_GROWTH_ANALYSIS");
                        }
                        break;
                    case TRACKER_FEEDING:
                        if (mFeedbackTwo.isSelected()) {
                            mFeedback.add("_FEEDING_ANALYSIS");
                        } else {
                            mFeedback.remove("_FEEDING_ANALYSIS");
                        }
                        break;
                    case TRACKER_DIAPER:
                        if (mFeedbackTwo.isSelected()) {
                            mFeedback.add("_DIAPER_ANALYSIS");
                        } else {
                            mFeedback.remove("_DIAPER_ANALYSIS");
                        }
                        break;
                    case TRACKER_SLEEP:
                        // Sleep's second label is tips, one place later than for the other
                        // trackers.
                        if (mFeedbackTwo.isSelected()) {
                            mFeedback.add("_SLEEP_TIPS");
                        } else {
                            mFeedback.remove("_SLEEP_TIPS");
                        }
                        break;
                    case TRACKER_PUMPING:
                        if (mFeedbackTwo.isSelected()) {
                            mFeedback.add("_PUMPING_ANALYSIS");
                        } else {
                            mFeedback.remove("_PUMPING_ANALYSIS");
                        }
                        break;
                    case SMARTZONE:
                        if (mFeedbackTwo.isSelected()) {
                            mFeedback.add("_SMARTZONE_TIMING");
                        } else {
                            mFeedback.remove("_SMARTZONE_TIMING");
                        }
                        break;
                    case BABY_CONTENT:
                        break;
                }
                break;
            case R.id.feedback_three:
                mFeedbackThree.setSelected(!mFeedbackThree.isSelected());
                switch (mType) {
                    case TRACKER_GROWTH:
                        // Button three means different things for the two answers, so the key
                        // depends on mFeedbackType. For example, growth positive adds
                        // _GROWTH_REMINDER and growth negative adds _GROWTH_QUICK_INPUT, matching
                        // the third labels of the two arrays.
                        if (mFeedbackType.equalsIgnoreCase(FEEDBACK_POSITIVE)) {
                            if (mFeedbackThree.isSelected()) {
                                mFeedback.add("_GROWTH_REMINDER");
                            } else {
                                mFeedback.remove("_GROWTH_REMINDER");
                            }
                        } else {
                            if (mFeedbackThree.isSelected()) {
                                mFeedback.add("_GROWTH_QUICK_INPUT");
                            } else {
                                mFeedback.remove("_GROWTH_QUICK_INPUT");
                            }
                        }

                        break;
                    case TRACKER_FEEDING:
                        if (mFeedbackType.equalsIgnoreCase(FEEDBACK_POSITIVE)) {
                            if (mFeedbackThree.isSelected()) {
                                mFeedback.add("_FEEDING_QUICK_INPUT");
                            } else {
                                mFeedback.remove("_FEEDING_QUICK_INPUT");
                            }
                        } else {
                            if (mFeedbackThree.isSelected()) {
                                mFeedback.add("_FEEDING_REMINDER");
                            } else {
                                mFeedback.remove("_FEEDING_REMINDER");
                            }
                        }
                        break;
                    case TRACKER_DIAPER:
                        if (mFeedbackType.equalsIgnoreCase(FEEDBACK_POSITIVE)) {
                            if (mFeedbackThree.isSelected()) {
                                mFeedback.add("_DIAPER_QUICK_INPUT");
                            } else {
                                mFeedback.remove("_DIAPER_QUICK_INPUT");
                            }
                        } else {
                            if (mFeedbackThree.isSelected()) {
                                mFeedback.add("_DIAPER_REMINDER");
                            } else {
                                mFeedback.remove("_DIAPER_REMINDER");
                            }
                        }
                        break;
                    // Sleep's third label is analysis in both arrays, so one key serves both
                    // answers.
                    case TRACKER_SLEEP:
                        if (mFeedbackThree.isSelected()) {
                            mFeedback.add("_SLEEP_ANALYSIS");
                        } else {
                            mFeedback.remove("_SLEEP_ANALYSIS");
                        }
                        break;
                    case TRACKER_PUMPING:
                        if (mFeedbackType.equalsIgnoreCase(FEEDBACK_POSITIVE)) {
                            if (mFeedbackThree.isSelected()) {
                                mFeedback.add("_PUMPING_QUICK_INPUT");
                            } else {
                                mFeedback.remove("_PUMPING_QUICK_INPUT");
                            }
                        } else {
                            if (mFeedbackThree.isSelected()) {
                                mFeedback.add("_PUMPING_REMINDER");
                            } else {
                                mFeedback.remove("_PUMPING_REMINDER");
                            }
                        }
                        break;
                    // SmartZone's third label is setup in both arrays, and both branches add the
                    // same key.
                    case SMARTZONE:
                        if (mFeedbackType.equalsIgnoreCase(FEEDBACK_POSITIVE)) {
                            if (mFeedbackThree.isSelected()) {
                                mFeedback.add("_SMARTZONE_SETUP");
                            } else {
                                mFeedback.remove("_SMARTZONE_SETUP");
                            }
                        } else {
                            if (mFeedbackThree.isSelected()) {
                                mFeedback.add("_SMARTZONE_SETUP");
                            } else {
                                mFeedback.remove("_SMARTZONE_SETUP");
                            }
                        }
                        break;
                    case BABY_CONTENT:
                        break;
                }
                break;
            case R.id.feedback_four:
                mFeedbackFour.setSelected(!mFeedbackFour.isSelected());
                // Only feeding, sleep and SmartZone have a fourth label; setFeedbackButtons hides
                // button four for the four-label types, so they need no branch here.
                switch (mType) {

                    case TRACKER_FEEDING:
                        if (mFeedbackFour.isSelected()) {
                            mFeedback.add("_FEEDING_FOOD_OPTION");
                        } else {
                            mFeedback.remove("_FEEDING_FOOD_OPTION");
                        }
                        break;
                    case TRACKER_SLEEP:
                        // Sleep's fourth label is input for a positive answer and reminder for a
                        // negative one.
                        if (mFeedbackType.equalsIgnoreCase(FEEDBACK_POSITIVE)) {
                            if (mFeedbackFour.isSelected()) {
                                mFeedback.add("_SLEEP_QUICK_INPUT");
                            } else {
                                mFeedback.remove("_SLEEP_QUICK_INPUT");
                            }
                        } else {
                            if (mFeedbackFour.isSelected()) {
                                mFeedback.add("_SLEEP_REMINDER");
                            } else {
                                mFeedback.remove("_SLEEP_REMINDER");
                            }
                        }
                        break;
                    case SMARTZONE:
                        if (mFeedbackFour.isSelected()) {
                            mFeedback.add("_SMARTZONE_MULTIPLE_ZONE_SUPPORT");
                        } else {
                            mFeedback.remove("_SMARTZONE_MULTIPLE_ZONE_SUPPORT");
                        }
                        break;
                }
                break;
            case R.id.feedback_five:
                // Button five carries the others label. Turning it on opens the comment dialog
                // before the key is added, and the dialog resets any earlier comment; turning it
                // off removes the key, so an earlier comment is no longer sent.
                mFeedbackFive.setSelected(!mFeedbackFive.isSelected());
                if (mFeedbackFive.isSelected()) {
                    showFeedBackCommentOption();
                }
                switch (mType) {
                    case TRACKER_GROWTH:
                        if (mFeedbackFive.isSelected()) {
                            mFeedback.add("_GROWTH_COMMENT_");
                        } else {
                            mFeedback.remove("_GROWTH_COMMENT_");
                        }
                        break;
                    case TRACKER_FEEDING:
                        if (mFeedbackFive.isSelected()) {
                            mFeedback.add("_FEEDING_COMMENT_");
                        } else {
                            mFeedback.remove("_FEEDING_COMMENT_");
                        }
                        break;
                    case TRACKER_DIAPER:
                        if (mFeedbackFive.isSelected()) {
                            mFeedback.add("_DIAPER_COMMENT_");
                        } else {
                            mFeedback.remove("_DIAPER_COMMENT_");
                        }
                        break;
                    case TRACKER_SLEEP:
                        if (mFeedbackFive.isSelected()) {
                            mFeedback.add("_SLEEP_COMMENT_");
                        } else {
                            mFeedback.remove("_SLEEP_COMMENT_");
                        }
                        break;
                    case TRACKER_PUMPING:
                        if (mFeedbackFive.isSelected()) {
                            mFeedback.add("_PUMPING_COMMENT_");
                        } else {
                            mFeedback.remove("_PUMPING_COMMENT_");
                        }
                        break;
                    case SMARTZONE:
                        if (mFeedbackFive.isSelected()) {
                            mFeedback.add("_SMARTZONE_COMMENT_");
                        } else {
                            mFeedback.remove("_SMARTZONE_COMMENT_");
                        }
                        break;
                    case BABY_CONTENT:
                        break;
                }
                break;
            case R.id.feedback_submit:
                // An empty selection shows a validation toast and keeps the popup open.
                if (mFeedback.size() == 0) {
                    Toast.makeText(BaseContext.getBaseContext(), BaseContext.getBaseContext().getString(R.string.feedback_validation_msg), Toast.LENGTH_LONG).show();
                    return;
                }
                mFeedbackSubmit.setSelected(!mFeedbackSubmit.isSelected());
                // Each selected key is sent as its own event under the feature's event name
                // through sendCRMAppRatingEvent(String).
                switch (mType) {
                    case TRACKER_GROWTH:
                        sendCRMAppRatingEvent("ZA_UNO_GROWTH_TRACKER_FEEDBACK");
                        break;
                    case TRACKER_FEEDING:
                        sendCRMAppRatingEvent("ZA_UNO_FEEDING_TRACKER_FEEDBACK");
                        break;
                    case TRACKER_DIAPER:
                        sendCRMAppRatingEvent("ZA_UNO_DIAPER_TRACKER_FEEDBACK");
                        break;
                    case TRACKER_SLEEP:
                        sendCRMAppRatingEvent("ZA_UNO_SLEEP_TRACKER_FEEDBACK");
                        break;
                    case TRACKER_PUMPING:
                        sendCRMAppRatingEvent("ZA_UNO_PUMPING_TRACKER_FEEDBACK");
                        break;
                    case SMARTZONE:
                        sendCRMAppRatingEvent("ZA_UNO_SMARTZONE_FEEDBACK");
                        break;
                    case BABY_CONTENT:
                        break;
                }
                // Closes after sending; mFeedback keeps its keys until the next popup is built.
                mPopupWindow.dismiss();
                break;
            // Both close icons dismiss without reporting anything; for the question view the
            // enable flag and LAST_SHOWN were already written when it was shown.
            case R.id.close_feedback:
            case R.id.positive_event_app_rating_more_star_close:
                mPopupWindow.dismiss();
                break;
        }
    }

    /**
     * Opens this app's store listing through a market URI, falling back to a web listing when no
     * app handles that URI. Returns silently when the activity reference is missing or cleared.
     */
    private void launchPlaystoreForReview() {
        if (mActivityWeakReference == null || mActivityWeakReference.get() == null) {
            return;
        }
        Log.d(TAG, "Launch playstore for rating");
        Uri uri = Uri.parse("market://details?id=" + mActivityWeakReference.get().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The store opens as a separate document in its own task, and NO_HISTORY keeps it out of
        // the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            mActivityWeakReference.get().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // no market app installed, open the store page in a browser instead
            mActivityWeakReference.get().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mActivityWeakReference.get().getPackageName())));
        }
    }

    private void showAppRatingDialog() {
    }

    /**
     * Sends one event per selected key with the data mFeedbackType plus the key; for example,
     * POSITIVE and _GROWTH_TIPS give POSITIVE_GROWTH_TIPS. Comment keys, which contain _COMMENT,
     * get the typed text added, such as NEGATIVE_SLEEP_COMMENT_ followed by the text, and are
     * skipped when no non-empty comment was entered.
     */
    private void sendCRMAppRatingEvent(String event) {
        for (String feedback : mFeedback) {
            if (feedback.contains("_COMMENT")) {
                if (!TextUtils.isEmpty(mFeedbackCommentText)) {
                    sendCRMAppRatingEvent(event, mFeedbackType + feedback + mFeedbackCommentText);
                }
            } else {
                sendCRMAppRatingEvent(event, mFeedbackType + feedback);
            }
        }
    }

    private void sendCRMAppRatingEvent(String event, String data) {
    }

    /**
     * Opens a non-cancelable dialog with a text field; its Done button stores the text in
     * mFeedbackCommentText and closes the dialog. The dialog is built on the activity, so the
     * activity must still be alive.
     */
    private void showFeedBackCommentOption() {
        // Both are cleared first, so a comment from an earlier opening is not reused if Done is
        // never pressed.
        mFeedbackCommentText = null;
        mAlertCommentDialog = null;
        // Built on the activity because a dialog window needs an activity token; the base context
        // supplies only the inflater and resources.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivityWeakReference.get());
        LayoutInflater inflater = (LayoutInflater)
                BaseContext.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View commentView = inflater.inflate(R.layout.feedback_comment, null);
        builder.setView(commentView);
        TextView title = commentView.findViewById(R.id.feedback_comment_title);
        final EditText commentEdt = commentView.findViewById(R.id.feedback_comment_et);
        Button done = commentView.findViewById(R.id.feedback_done);
        done.setSelected(true);
        // The handler reads mAlertCommentDialog only when clicked, which is after the assignment
        // below.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFeedbackCommentText = commentEdt.getText().toString();
                mAlertCommentDialog.dismiss();
            }
        });
        // Tracker styling for the title, the typed text and the Done button.
        if (mPopUpColor == COLOR_TRACKER) {
            title.setTextColor(
                    BaseContext.getBaseContext().getResources().getColor(R.color.colorBluePrimaryDark));
            commentEdt.setTextColor(
                    BaseContext.getBaseContext().getResources().getColor(R.color.colorBluePrimaryDark));
            ColorStateList textColor = BaseContext.getBaseContext().getResources().getColorStateList(R.color.button_text_selector);

            done.setBackground(BaseContext.getBaseContext().getResources().getDrawable(R.drawable.rounded_dual_button_selector));
            done.setTextColor(textColor);
        }
        // With setCancelable(false) and outside-touch cancel turned off, Done is the only way out
        // apart from dismissDialog.
        builder.setCancelable(false);
        mAlertCommentDialog = builder.create();
        // disallow cancel of AlertDialog on click of back button and outside touch
        mAlertCommentDialog.setCanceledOnTouchOutside(false);
        mAlertCommentDialog.show();
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Closes whatever is open, the popup and the comment dialog, for use when the host is going
     * away. Each is checked for null and for being shown, so calling it before anything was built
     * does nothing.
     */
    public void dismissDialog() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (mAlertCommentDialog != null && mAlertCommentDialog.isShowing()) {
            mAlertCommentDialog.dismiss();
        }
    }
}
