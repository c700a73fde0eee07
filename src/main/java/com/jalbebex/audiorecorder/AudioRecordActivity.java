/*
 * Hosts a single recording screen. onCreate reads the "registration_id" extra, builds an
 * AudioRecordFragment with it and installs it as the root fragment, then wires the toolbar back
 * arrow to the same back handling as the system button. Back presses go to the fragment before the
 * activity's own back handling runs. switchFragment clears the whole back stack before each swap.
 */
package com.jalbebex.audiorecorder;

import androidx.fragment.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syvalia.R;
import com.jalbebex.activity.BaseViewActivity;

public class AudioRecordActivity extends BaseViewActivity {

    private static final String TAG = "AudioRecordActivity";
    private static final String ROOT_FRAGMENT = "RootFragment";

    private Fragment mAudioRecordFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_record);

        // This may be null if the launching intent carried no such extra; it is passed on to the
        // fragment unchanged.
        final String registrationId = getIntent().getStringExtra("registration_id");

        applyDisplayCutout(findViewById(R.id.rootLayout));
        applyStatusBarToolBarColor();

        mAudioRecordFragment = AudioRecordFragment.newInstance(registrationId);
        // Passing false makes this the tagged root fragment, with no back-stack entry.
        switchFragment(mAudioRecordFragment, false);

        final ImageView backImageView = (ImageView) findViewById(R.id.toolbar_back);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The fragment is told about the press but cannot cancel it, because super.onBackPressed
        // runs afterwards in every case.
        if (mAudioRecordFragment != null) {
            if (mAudioRecordFragment instanceof AudioRecordFragment) {
                ((AudioRecordFragment) mAudioRecordFragment).onBackPressed();
            }
        }

        super.onBackPressed();
    }

    /**
     * With saveActivity true, nextTab replaces the content and the transaction goes on the back
     * stack, so Back returns to the previous fragment. With false, nextTab becomes the tagged
     * root: it is added if the container is empty and replaces what is there otherwise. A null
     * nextTab does nothing.
     */
    public void switchFragment(final Fragment nextTab, final boolean saveActivity) {
        if (nextTab != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Pops every back-stack entry synchronously, so any fragments saved earlier are
            // discarded before the new transaction is built.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // This lookup runs after the pop, so it reflects the container once the stack is
            // empty.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

            if (saveActivity) {
                fragmentTransaction.replace(R.id.main_content, nextTab);
                fragmentTransaction.addToBackStack(null);
            } else {
                if (currentFragment == null) {
                    fragmentTransaction.add(R.id.main_content, nextTab, ROOT_FRAGMENT);
                } else {
                    fragmentTransaction.replace(R.id.main_content, nextTab, ROOT_FRAGMENT);
                }
            }
            fragmentTransaction.commit();
        }

    }
}
