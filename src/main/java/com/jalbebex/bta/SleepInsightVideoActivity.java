/*
 * Shows a scrolling list of video cards for a sleep-insight period and plays one clip at a time;
 * each card holds a thumbnail, a loading or play indicator and a player view. onCreate reads the
 * snapshot and clip URL arrays and optional event codes from the intent, and sizes every per-card
 * array to the clip count plus the event-code count. initializeVideo builds one card per slot and
 * hides the slots beyond the intent's clips. fetchEventCodeVideo fills those extra slots in the
 * background, from a stored aggregate row or else from a server request, then reveals them on the
 * UI thread. Player messages reach handleMessage, and mCurrentPlayClip (-1 for none) is the shared
 * index that taps, messages, resets and onStop all read or change.
 */
package com.jalbebex.bta;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import base.hubble.Api;
import base.hubble.Models;
import base.hubble.database.ActivityDayEventAggregate;
import base.hubble.database.GeneralData;
import base.hubble.database.TimelineEvent;

import com.activeandroid.query.Select;
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.ui.ClipMovieViewAndroid;
import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements Handler.Callback so that the Handler given to each clip view in initializeVideo,
 * created on the main thread with this activity as callback, delivers that player's messages to
 * handleMessage on the main thread.
 */
public class SleepInsightVideoActivity extends BaseViewActivity implements Handler.Callback {


    private LinearLayout mVideoLayout;

    private ImageView mCloseImageView;

    /**
     * The four per-slot view arrays share one index and are each sized mTotal, so slot j's player,
     * thumbnail, indicator and frame all sit at index j.
     */
    private ClipMovieViewAndroid[] mClipMovieViewList;

    private ImageView[] mSnapImageViewList;

    private FrameLayout[] mFrameLayoutList;

    private ImageView[] mProgressBar;

    private ScrollView mRootLayout;

    private Animation mAnimation;


    /**
     * Index of the slot whose player is active, or -1 when none. A thumbnail tap or a playing
     * notice in handleMessage sets it; resetPlayer clears it only for its own slot, and onStop
     * always clears it.
     */
    private int mCurrentPlayClip = -1;

    /**
     * Slot count: intent clip count plus event-code count, fixed once initializeVideo has sized
     * the arrays.
     */
    private int mTotal;

    /**
     * URLs for every slot. The first entries are copied from the intent arrays, later ones are
     * written by fetchEventCodeVideo, and fetchEventCodeURL may overwrite any entry. A null
     * snapshot entry leaves that slot's thumbnail unloaded.
     */
    private String[] mAllSnapURLList;

    private String[] mAllClipURLList;

    private static final boolean DEBUG = false;

    private static final String TAG = SleepInsightVideoActivity.class
            .getSimpleName();

    public static final String SNAP_URL_ARRAY = "snap_url_list";

    public static final String CLIP_URL_ARRAY = "clip_url_list";

    public static final String CLIP_TIME = "clip_time";

    public static final String CAMERA_TIME_ZONE = "camera_time_zone";

    /**
     * Intent arrays. initializeVideo copies by the snapshot array's length while reading the clip
     * array at the same index, so the clip array must be at least as long as the snapshot array.
     */
    private String[] mSnapURLList;

    private String[] mClipURLList;

    private String mDeviceRegId;

    private String mApiKey;

    /**
     * Header date text; fetchEventCodeVideo replaces it with the formatted timestamp of the last
     * server event that carries one.
     */
    private String mDateTime;

    private Context mContext;

    /**
     * Used as the key in the aggregate query, and any fetched event whose file URL contains it is
     * skipped. When it is null, no fetched URL is ever stored into a slot.
     */
    private String mPeakEventCode;

    public static final String EVENT_CODE_ARRAY = "event_code_list";

    public static final String START_TIME = "start_time";

    public static final String END_TIME = "end_time";

    public static final String PEAK_EVENT_CODE = "peak_event_code";

    private String mStartTime;

    private String mEndTime;

    /**
     * Formats server event timestamps for the header; onCreate picks the pattern from the
     * 12/24-hour setting and the zone from the intent.
     */
    SimpleDateFormat mDateFormat;

    /**
     * Next free slot for fetched URLs. It stays -1 until fetchEventCodeVideo sets it to the intent
     * clip count, and it only grows while below mTotal.
     */
    int mSnapListSeparatorCount = -1;

    /**
     * Function called on Activity Creation
     *
     * @param savedInstanceState
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = SleepInsightVideoActivity.this;
        Intent intent = getIntent();
        // Both URL arrays must be present: the clip array's length is read below and
        // initializeVideo loops over the snapshot array's length.
        mSnapURLList = intent.getStringArrayExtra(SNAP_URL_ARRAY);
        mClipURLList = intent.getStringArrayExtra(CLIP_URL_ARRAY);
        String[] mEventCodeList = intent.getStringArrayExtra(EVENT_CODE_ARRAY);
        mDateTime = intent.getStringExtra(CLIP_TIME);
        // The device id and token are the credentials passed to both server requests.
        mDeviceRegId = intent.getStringExtra("DEVICE_REG_ID");
        mApiKey = intent.getStringExtra("string_PortalToken");
        mStartTime = intent.getStringExtra(START_TIME);
        mEndTime = intent.getStringExtra(END_TIME);
        mPeakEventCode = intent.getStringExtra(PEAK_EVENT_CODE);

        // The setting defaults to true, so a user who never set it gets the 12-hour pattern.
        boolean timeFormat = CommonUtil.getSettingInfo(this, "timefomat_12", true);
        if (timeFormat) {
            mDateFormat = new SimpleDateFormat(getResources().getString(R.string.event_history_array_adapter_date_time_format_12_hour),
                    Locale.getDefault());
        } else {
            mDateFormat = new SimpleDateFormat(getResources().getString(R.string.event_history_array_adapter_date_time_format_24_hour),
                    Locale.getDefault());
        }
        // Without a camera zone in the intent, timestamps are shown in the device's default zone.
        String timezoneID = intent.getStringExtra(CAMERA_TIME_ZONE);
        if (timezoneID != null) {
            mDateFormat.setTimeZone(TimeZone.getTimeZone(timezoneID));
        } else {
            mDateFormat.setTimeZone(TimeZone.getDefault());
        }

        // An FFMpeg instance is created and discarded; if its constructor throws, the stack trace
        // is printed and setup continues.
        try {
            new FFMpeg();
        } catch (FFMpegException e1) {
            e1.printStackTrace();
        }

        // Android requires window features to be requested before setContentView, so the no-title
        // and fullscreen setup must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sleep_insight_video_activity);
        mRootLayout = (ScrollView) findViewById(R.id.sleep_insight_video_root_layout);
        mVideoLayout = (LinearLayout) findViewById(R.id.sleep_insight_video_title_ll);
        mCloseImageView = (ImageView) findViewById(R.id.sleep_insight_video_close);
        // Worked example: 3 intent clips and 2 event codes give mTotal 5, with slots 3 and 4 built
        // hidden and waiting for fetched URLs.
        mTotal = mClipURLList.length;
        ((TextView) findViewById(R.id.sleep_insight_video_date)).setText(mDateTime);
        // The fetch is started after the views and their arrays are built, since it fills them.
        // Its results are applied to the UI on the main thread.
        if (mEventCodeList != null && mEventCodeList.length > 0) {
            mTotal += mEventCodeList.length;
        }
        // Must run after mTotal is final, since it allocates every per-slot array from it.
        initializeVideo();
        if (mEventCodeList != null && mEventCodeList.length > 0) {
            this.fetchEventCodeVideo();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view each time the activity resumes, not only on first creation.
        HubbleApplication.getAnalyticsManager().trackScreen(this, "Sleep Insights Video");
    }

    /**
     * Builds one card per slot in mVideoLayout. Each card is a 200dp-tall FrameLayout with a 30dp
     * bottom margin, stacking the player (hidden at first), the thumbnail and the indicator, so
     * the indicator draws over the thumbnail.
     */
    private void initializeVideo() {
        mFrameLayoutList = new FrameLayout[mTotal];
        mClipMovieViewList = new ClipMovieViewAndroid[mTotal];
        mSnapImageViewList = new ImageView[mTotal];
        mProgressBar = new ImageView[mTotal];
        mAllSnapURLList = new String[mTotal];
        mAllClipURLList = new String[mTotal];
        // Copies the intent URLs into the first slots; the rest stay null until fetched.
        for (int i = 0; i < mSnapURLList.length; i++) {
            mAllSnapURLList[i] = mSnapURLList[i];
            mAllClipURLList[i] = mClipURLList[i];
        }
        mAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.processing_animation);
        new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build();

        for (int j = 0; j < mTotal; j++) {
            // A final copy of j, so each click listener and delayed runnable captures its own slot
            // index.
            final int clipIndex = j;
            mFrameLayoutList[j] = new FrameLayout(mContext);
            LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.convertDpToPixels(200, mContext));
            frameLayoutParams.setMargins(0, 0, 0, CommonUtil.convertDpToPixels(30, mContext));
            frameLayoutParams.gravity = Gravity.NO_GRAVITY;
            mFrameLayoutList[j].setLayoutParams(frameLayoutParams);
            mFrameLayoutList[j].setBackground(getResources().getDrawable(R.drawable.clip_rentangle_bg));
            mClipMovieViewList[j] = new ClipMovieViewAndroid(mContext);
            FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mClipMovieViewList[j].setLayoutParams(fl_params);
            mClipMovieViewList[j].setVisibility(View.GONE);
            // Each player gets its own Handler whose callback is this activity, so its messages
            // are handled by handleMessage; j is passed along as the view's index.
            mClipMovieViewList[j].initVideoView(new Handler(this), true, j);
            mClipMovieViewList[j].setShouldShowDuration(true);
            mSnapImageViewList[j] = new ImageView(mContext);
            FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mSnapImageViewList[j].setLayoutParams(imgParam);
            mSnapImageViewList[j].setScaleType(ScaleType.FIT_XY);
            mSnapImageViewList[j].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the slot that is already active does nothing.
                    if (clipIndex == mCurrentPlayClip) {
                        return;
                    }
                    mSnapImageViewList[clipIndex].setVisibility(View.GONE);
                    showLoadingProgressBar(clipIndex);

                    // Before switching, every other slot whose player is not released is reset to
                    // its thumbnail, so only the tapped clip plays.
                    if (mCurrentPlayClip != -1) {
                        for (int k = 0; k < mTotal; k++) {
                            if (k != clipIndex
                                    && !mClipMovieViewList[k].isPlayerRelease()) {
                                resetPlayer(k, true);
                            }
                        }
                    }
                    // Set before the player starts, so messages from the new player act on this
                    // slot.
                    mCurrentPlayClip = clipIndex;

                    mClipMovieViewList[clipIndex].setVisibility(View.VISIBLE);
                    mClipMovieViewList[clipIndex].setVideoPath(
                            mAllClipURLList[clipIndex], true, true);
                    mClipMovieViewList[clipIndex].setBackgroundColor(getResources().getColor(R.color.black));
                    mClipMovieViewList[clipIndex].showOptions();
                    // Builds a one-item playlist for this clip. After 2000 ms, if the player
                    // exists by then, it is told loading is done and given the playlist; if the
                    // player is still null, this step is skipped.
                    final ArrayList<String> filePath = new ArrayList<String>();
                    filePath.add(mAllClipURLList[clipIndex]);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mClipMovieViewList[clipIndex].getFFMpegPlayer() != null) {
                                mClipMovieViewList[clipIndex].getFFMpegPlayer().finishLoadingPlaylist(true);                   // after - play local content, call finishLoadingPlaylist with boolean flag true
                                mClipMovieViewList[clipIndex].getFFMpegPlayer().setPlaylist(filePath);
                                // set file path in a playlist, - allow only one media at given time

                            }
                        }
                    }, 2000);

                }
            });
            // The indicator is centred over the card and starts as the loading image.
            mProgressBar[j] = new ImageView(mContext);
            FrameLayout.LayoutParams imgParam1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            imgParam1.gravity = Gravity.CENTER;
            mProgressBar[j].setScaleType(ScaleType.FIT_CENTER);
            mProgressBar[j].setLayoutParams(imgParam1);
            mProgressBar[j].setImageDrawable(getResources().getDrawable(R.drawable.loading));
            mFrameLayoutList[j].addView(mClipMovieViewList[j]);
            mFrameLayoutList[j].addView(mSnapImageViewList[j]);
            mFrameLayoutList[j].addView(mProgressBar[j]);
            mVideoLayout.addView(mFrameLayoutList[j]);
            // Only slots backed by intent clips start their spinner and thumbnail now; later slots
            // stay GONE until fetchEventCodeVideo reveals them.
            if (j < mClipURLList.length) {
                mProgressBar[j].startAnimation(mAnimation);
                loadSnapInMovieView(j);
            } else {
                mFrameLayoutList[j].setVisibility(View.GONE);

            }
        }
        mCloseImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Shows the slot's indicator as the spinning loading image; loadSnapInMovieView later swaps it
     * for the play image.
     */
    private void showLoadingProgressBar(int clipIndex) {
        mProgressBar[clipIndex].setVisibility(View.VISIBLE);
        mProgressBar[clipIndex].setImageDrawable(getResources().getDrawable(R.drawable.loading));
        mProgressBar[clipIndex].startAnimation(mAnimation);
    }

    /**
     * Returns a slot to its thumbnail state. It does nothing for index -1 or when the slot has no
     * player, and a failing reset is logged and not rethrown, so the view is still switched back.
     */
    private void resetPlayer(int index, boolean isShowsnap) {
        if (index != -1 && mClipMovieViewList[index].getFFMpegPlayer() != null) {
            try {
                if (!mClipMovieViewList[index].isPlayerRelease()) {
                    mClipMovieViewList[index].getFFMpegPlayer().reset();
                }

            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            // Clears the active index only when this slot was the active one.
            if (mCurrentPlayClip == index) {
                mCurrentPlayClip = -1;
            }
            mClipMovieViewList[index].setVisibility(View.GONE);
            // With isShowsnap true, the loading spinner and thumbnail are shown before reloading.
            // With false, their visibility and the indicator are left as they are and only the
            // image is reloaded.
            if (isShowsnap) {
                showLoadingProgressBar(index);
                mSnapImageViewList[index].setVisibility(View.VISIBLE);
                loadSnapInMovieView(index);
            } else {
                loadSnapInMovieView(index);
            }
        }
    }

    /**
     * Loads the thumbnail with Universal Image Loader. On success or failure the spinner stops and
     * becomes the play icon; on cancel the indicator is hidden. With a null URL nothing loads, and
     * the indicator keeps whatever state it had.
     */
    private void loadSnapInMovieView(final int index) {
        if (mAllSnapURLList[index] != null) {
            ImageLoader.getInstance().displayImage(mAllSnapURLList[index],
                    mSnapImageViewList[index], new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            mProgressBar[index].clearAnimation();
                            mProgressBar[index].setVisibility(View.VISIBLE);
                            mProgressBar[index].setImageDrawable(getResources().getDrawable(R.drawable.play_media));
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            mProgressBar[index].clearAnimation();
                            mProgressBar[index].setVisibility(View.VISIBLE);
                            mProgressBar[index].setImageDrawable(getResources().getDrawable(R.drawable.play_media));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            mProgressBar[index].clearAnimation();
                            mProgressBar[index].setVisibility(View.GONE);
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Players are paused, not reset, and the active index is cleared, so after returning a tap
        // on any thumbnail starts its clip through the click handler again.
        mCurrentPlayClip = -1;
        if (mAllClipURLList != null && mAllClipURLList.length > 0) {
            if (mClipMovieViewList != null) {
                // The loop bound equals mTotal, since the URL arrays are allocated with that
                // length. Cards whose player is visible go back to the thumbnail with a play icon.
                for (int i = 0; i < mAllClipURLList.length; i++) {
                    mClipMovieViewList[i].pause();
                    if (mClipMovieViewList[i].getVisibility() == View.VISIBLE) {
                        mClipMovieViewList[i].setVisibility(View.GONE);
                        mSnapImageViewList[i].setVisibility(View.VISIBLE);
                        mProgressBar[i].setVisibility(View.VISIBLE);
                        mProgressBar[i].setImageDrawable(getResources().getDrawable(R.drawable.play_media));
                    }
                }
            }
        }
    }


    /**
     * Dispatches on msg.what; unknown codes are ignored. It returns false in every case, so the
     * Handler's own handleMessage still runs afterwards.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.d(TAG, "handleMessage - " + msg);
        if (msg != null) {
            switch (msg.what) {
                // When arg2 is 1, slot arg1 becomes active and every other unreleased player is
                // reset. For example, arg1 = 2 with five slots resets slots 0, 1, 3 and 4.
                case 256: {
                    int tag = msg.arg1;
                    int notification = msg.arg2;
                    if (notification == 1) {
                        for (int j = 0; j < mTotal; j++) {
                            if (j != tag) {
                                if (!mClipMovieViewList[j].isPlayerRelease()) {
                                    resetPlayer(j, true);
                                }
                            }
                        }
                        mCurrentPlayClip = tag;
                    }
                    break;
                }
                // Acts only when a clip is active. If no event code can be read from the active
                // slot's thumbnail URL, the player is reset without re-showing the thumbnail.
                case -905969650: {
                    // on these errors, try to fetch fresh URLs for the clip's event code
                    if (msg.arg1 == 256
                            || msg.arg1 == 257) {
                        if (mCurrentPlayClip >= 0) {
                            String oldThumbnailUrl = mAllSnapURLList[mCurrentPlayClip];
                            String eventCodeId = PublicDefine.getEventCodeFromUrl(oldThumbnailUrl);
                            if (eventCodeId != null) {
                                fetchEventCodeURL(mCurrentPlayClip, eventCodeId);
                            } else {
                                resetPlayer(mCurrentPlayClip, false);
                            }
                        }
                    }
                    break;
                }
                // Stops and hides the active slot's spinner.
                case 1001: {
                    if (mCurrentPlayClip != -1) {
                        mProgressBar[mCurrentPlayClip].clearAnimation();
                        mProgressBar[mCurrentPlayClip].setVisibility(View.GONE);
                    }

                    break;
                }

                // Clears the active player's black background and hides its spinner, then gives
                // the player a one-item playlist of the active clip and finishes loading. The
                // order is the reverse of the delayed step in the click handler.
                case -905969660: {
                    if (mCurrentPlayClip != -1) {
                        mClipMovieViewList[mCurrentPlayClip].setBackgroundColor(0);
                        mProgressBar[mCurrentPlayClip].clearAnimation();
                        mProgressBar[mCurrentPlayClip].setVisibility(View.GONE);
                        ArrayList<String> filePath = new ArrayList<String>();
                        filePath.add(mAllClipURLList[mCurrentPlayClip]);
                        Log.d(TAG, " Set PlayList");
                        mClipMovieViewList[mCurrentPlayClip].getFFMpegPlayer()
                                .setPlaylist(filePath);
                        mClipMovieViewList[mCurrentPlayClip].getFFMpegPlayer()
                                .finishLoadingPlaylist(true);  // after - play local content, call finishLoadingPlaylist with boolean flag true
                    }
                    break;
                }

                // resetPlayer ignores -1, so this does nothing when no clip is active.
                case -905969657: {
                    resetPlayer(mCurrentPlayClip, true);
                    break;
                }

                // Finishes playlist loading for the active slot, but only if its view and player
                // both exist.
                case -905969661: {
                    if (mCurrentPlayClip != -1) {
                        ClipMovieViewAndroid ffmpegmediaplayer = mClipMovieViewList[mCurrentPlayClip];
                        if (ffmpegmediaplayer != null && ffmpegmediaplayer.getFFMpegPlayer() != null) {
                            mClipMovieViewList[mCurrentPlayClip].getFFMpegPlayer().finishLoadingPlaylist(true);
                        }
                    }
                    break;
                }

                // Resets the active player and brings back the loading thumbnail. Unlike
                // resetPlayer, it leaves mCurrentPlayClip unchanged and does not check whether the
                // player is released.
                case -905969662: {
                    if (mCurrentPlayClip != -1
                            && mClipMovieViewList[mCurrentPlayClip].getFFMpegPlayer() != null) {
                        mClipMovieViewList[mCurrentPlayClip].getFFMpegPlayer().reset();
                        mClipMovieViewList[mCurrentPlayClip].setVisibility(View.GONE);
                        showLoadingProgressBar(mCurrentPlayClip);
                        mSnapImageViewList[mCurrentPlayClip].setVisibility(View.VISIBLE);
                        loadSnapInMovieView(mCurrentPlayClip);
                    }
                    break;
                }
            }
        }
        return false;
    }


    /**
     * Asks the server, on a background thread, for timeline events matching eventCode with the
     * fixed arguments shown. It stores any refreshed URLs for the slot, then resets the slot on
     * the UI thread to show its thumbnail again.
     */
    private void fetchEventCodeURL(final int clipIndex, final String eventCode) {
        if (eventCode == null) {
            return;
        }
        // When offline, a snackbar is shown, no request is made and the slot is left as it is.
        if (!CommonUtil.isInternetAvailable(mContext)) {
            PublicDefine.showSnackBar(mContext, true, mRootLayout,
                    getResources().getString(
                            R.string.dialog_no_network_enabled), null, null);
            return;
        }

        AsyncPackage.doInBackground(new Runnable() {

            @Override
            public void run() {
                Models.ApiResponse<Models.TimelineEventList> apiResponse = null;
                try {
                    apiResponse = Api.getInstance().getService()
                            .getTimelineEventsForDevice(mDeviceRegId, mApiKey,
                                    null, eventCode, null, 0, 100, false);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }

                if (apiResponse != null && apiResponse.isSucceeded()) {
                    Models.TimelineEventList list = apiResponse.getData();
                    if (list != null && list.getEvents() != null
                            && list.getEvents().size() > 0) {
                        int size = list.getEvents().size();
                        // Every qualifying event overwrites the slot, so the last one in the list
                        // wins. Only the first data item of each event is examined.
                        for (int s = 0; s < size; s++) {
                            TimelineEvent event = list.getEvents().get(s);
                            if (event != null) {
                                List<GeneralData> generalDataList = event
                                        .getData();
                                if (generalDataList != null
                                        && generalDataList.size() > 0) {
                                    GeneralData data = generalDataList.get(0);
                                    // Events whose file URL contains the peak event code are
                                    // skipped, and a null peak code skips all of them.
                                    if (data != null && data.getFile() != null && mPeakEventCode != null && !data.getFile().contains(mPeakEventCode)) {
                                        mAllSnapURLList[clipIndex] = data.getImage();
                                        mAllClipURLList[clipIndex] = data.getFile();
                                    }
                                }
                            }
                        }
                    }
                }

                // The reset runs even when no URL changed, as long as the activity is not
                // finishing; from handleMessage clipIndex is always at least 0.
                if (clipIndex != -1 && !isFinishing()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            resetPlayer(clipIndex, true);
                        }
                    });
                }
            }
        });

    }

    /**
     * ActiveAndroid query for the newest aggregate row (time_window descending) with this device
     * id and peak code. executeSingle returns that row or null, and it runs on the caller's
     * thread, here a background one.
     */
    public ActivityDayEventAggregate getActivityDayEvent() {

        return new Select().from(ActivityDayEventAggregate.class).where("udid =  ? AND max_event_code =  ?", mDeviceRegId, mPeakEventCode).orderBy("time_window DESC").executeSingle();
    }

    private void fetchEventCodeVideo() {
        // Set before the network check, so the counter marks the first fetched slot even when
        // offline; the reveal step below then never runs.
        mSnapListSeparatorCount = mClipURLList.length;
        if (!CommonUtil.isInternetAvailable(mContext)) {
            PublicDefine.showSnackBar(mContext, true, mRootLayout,
                    getResources().getString(
                            R.string.dialog_no_network_enabled), null, null);
            return;
        }
        AsyncPackage.doInBackground(new Runnable() {

            @Override
            public void run() {
                // Without a stored aggregate row, nothing is fetched and no slot is filled.
                ActivityDayEventAggregate aggregate = getActivityDayEvent();
                Models.ApiResponse<Models.TimelineEventList> apiResponse = null;
                if (aggregate != null) {
                    ActivityDayEventAggregate.SleepEventTimeLine[] sleepEventTimelineObjects = aggregate.getSleepEventTimeLine();
                    // A stored timeline is used as it is, with no request. Entries beyond the free
                    // slots are dropped: for example, 2 free slots and 4 entries fill the slots
                    // with the first 2.
                    if (sleepEventTimelineObjects != null && sleepEventTimelineObjects.length > 0) {
                        for (int i = 0; i < sleepEventTimelineObjects.length; i++) {
                            if (mSnapListSeparatorCount < mTotal) {
                                mAllSnapURLList[mSnapListSeparatorCount] = sleepEventTimelineObjects[i].getImageURL();
                                mAllClipURLList[mSnapListSeparatorCount] = sleepEventTimelineObjects[i].getVideoURL();
                                mSnapListSeparatorCount++;
                            }
                        }
                    } else {

                        // With no stored timeline, bed-time events between the start and end times
                        // are requested. Each kept event is also recorded into the aggregate,
                        // which is saved once the list has been processed.
                        try {
                            apiResponse = Api
                                    .getInstance()
                                    .getService()
                                    .getBedTimeEvent(mDeviceRegId,
                                            mApiKey, mStartTime, mEndTime);
                        } catch (Exception e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                        if (apiResponse != null && apiResponse.isSucceeded()) {
                            Models.TimelineEventList list = apiResponse.getData();
                            if (list != null && list.getEvents() != null
                                    && list.getEvents().size() > 0) {
                                int size = list.getEvents().size();

                                for (int k = 0; k < size; k++) {
                                    TimelineEvent event = list.getEvents().get(k);
                                    if (event != null) {
                                        if (event.getTimestamp() != null) {
                                            // The header date follows the last event with a
                                            // timestamp, even one whose URLs are then skipped.
                                            mDateTime = mDateFormat.format(event.getTimestamp());
                                        }
                                        List<GeneralData> generalDataList = event.getData();
                                        if (generalDataList != null && generalDataList.size() > 0) {
                                            GeneralData data = generalDataList.get(0);
                                            if (data != null && data.getFile() != null && mPeakEventCode != null && !data.getFile().contains(mPeakEventCode)) {
                                                if (mSnapListSeparatorCount < mTotal) {
                                                    mAllSnapURLList[mSnapListSeparatorCount] = data.getImage();
                                                    mAllClipURLList[mSnapListSeparatorCount] = data.getFile();
                                                    aggregate.setEventCodeURL(String.valueOf(event.getEventId()), data.getImage(), data.getFile());
                                                    mSnapListSeparatorCount++;
                                                }
                                            }
                                        }
                                    }
                                }

                                aggregate.save();
                            }
                        }
                    }

                }

                // The UI is updated only if at least one slot was filled. For example, 3 intent
                // clips and a counter that reached 5 reveal slots 3 and 4, each starting its
                // thumbnail load.
                if (mSnapListSeparatorCount > mClipURLList.length && !isFinishing()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.sleep_insight_video_date)).setText(mDateTime);
                            for (int i = mClipURLList.length; i < mSnapListSeparatorCount; i++) {
                                mFrameLayoutList[i].setVisibility(View.VISIBLE);
                                mProgressBar[i].setVisibility(View.VISIBLE);
                                loadSnapInMovieView(i);
                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * The new intent is not read, so the activity keeps the data from the intent that created it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
