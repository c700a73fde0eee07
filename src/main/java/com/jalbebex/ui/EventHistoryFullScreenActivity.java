/*
 * Shows a single event's media full screen. On creation it reads the event type from the launching
 * intent, picks the matching serializable payload (a video, an image, or a gallery image tag), and
 * hosts an EventHistoryFullScreenFragment built from it in main_content. A back press sets a
 * cancelled result, which carries the event code for videos, finishes the activity, and offers the
 * back press to a hosted fragment that implements OnBackPress. A share result is tracked in
 * analytics when successful, and a MessageEvent is posted on the default EventBus either way.
 */
package com.jalbebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.events.MessageEvent;

import de.greenrobot.event.EventBus;

public class EventHistoryFullScreenActivity extends BaseViewActivity {

    /**
     * Tag given to the hosted fragment, and the back-stack name that switchFragment pops back to.
     */
    private static final String ROOT_FRAGMENT = "RootFragment";
    private String mEventType;
    private String mEventCode;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.fragment_base);
        View rootView = findViewById(R.id.root_view);
        applyDisplayCutout(rootView);
        Intent intent = getIntent();
        if (intent != null) {
            mEventType = intent.getStringExtra("event_type");
            // A missing or empty type ends the activity at once, because the fragment cannot be
            // chosen without it.
            if (TextUtils.isEmpty(mEventType)) {
                finish();
                return;
            }
            String imageInfo = null;
            EventVideo videoInfo = null;
            EventImage eventImage = null;
            if (mEventType.equalsIgnoreCase("video")) {
                videoInfo = (EventVideo) intent
                        .getSerializableExtra("event_video");
                // The code is kept so that hideFullscreenImageView can return it to the caller.
                mEventCode = videoInfo.getEventCode();
            } else if (mEventType.equalsIgnoreCase("image")) {
                eventImage = (EventImage) intent
                        .getSerializableExtra("event_image");
            } else if (mEventType.equalsIgnoreCase("gallery_view_image")) {
                imageInfo = (String) intent
                        .getSerializableExtra("gallery_view_image_tag");
            }
            // Only on first creation; after a recreate the fragment manager restores the existing
            // fragment, and adding another would stack a duplicate.
            if (pSavedInstanceState == null)
                switchFragment(EventHistoryFullScreenFragment.newInstance(
                        mEventType, videoInfo, eventImage, imageInfo), false);
        } else {
            finish();
        }
    }

    private void switchFragment(Fragment fragment, boolean addToBackStack) {
        if (fragment != null) {
            // Flag 0 pops every back-stack state above the one named ROOT_FRAGMENT and keeps that
            // entry.
            getSupportFragmentManager().popBackStackImmediate(ROOT_FRAGMENT, 0);
            Fragment currentFragment = getSupportFragmentManager()
                    .findFragmentById(R.id.main_content);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            // With true, the new fragment replaces the old one and can be backed out of. With
            // false, it is added the first time and replaced afterwards under the root tag,
            // without a back-stack entry.
            if (addToBackStack) {
                fragmentTransaction.replace(R.id.main_content, fragment);
                fragmentTransaction.addToBackStack(null);
            } else if (currentFragment == null) {
                fragmentTransaction
                        .add(R.id.main_content, fragment, ROOT_FRAGMENT);
            } else {
                fragmentTransaction.replace(R.id.main_content, fragment,
                        ROOT_FRAGMENT);
            }
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set and finish requested before the fragment-aware handling below runs.
        hideFullscreenImageView();
        onBackPressed(false);
    }

    /**
     * True skips the hosted fragment and goes straight to the default back behaviour.
     */
    public void onBackPressed(boolean skipFragmentCallBack) {
        if (!skipFragmentCallBack) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
            if (fragment instanceof OnBackPress && ((OnBackPress) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1017: share request code
        if (requestCode == 1017) {
            if (resultCode == RESULT_OK) {
                HubbleApplication.getAnalyticsManager().trackActionEvent(
                        "event_share");
            }
            // Posted whatever the result code, so listeners hear about a cancelled share as well.
            EventBus.getDefault().post(
                    new MessageEvent(1009));
        }
    }

    public interface OnBackPress {
        /**
         * Return true to consume the back press and stop the default handling.
         */
        boolean onBackPressed();
    }

    public void hideFullscreenImageView() {
        Intent backIntent = new Intent();
        if (!TextUtils.isEmpty(mEventType)
                && mEventType.equalsIgnoreCase("video")) {
            backIntent.putExtra("event_code_key", mEventCode);
        }
        // The result is always RESULT_CANCELED, and the extra is present only for the video type.
        setResult(RESULT_CANCELED, backIntent);
        finish();
    }
}
