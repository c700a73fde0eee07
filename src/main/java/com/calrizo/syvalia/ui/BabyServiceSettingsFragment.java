/*
 * Shows two switches, baby tracker and baby content, which start from the flags held in
 * UserProperty. Each toggle writes the new value both to UserProperty and to SharedPrefUtil under
 * its own key. Turning a switch on while the internet is reachable also starts background work:
 * content enqueues FeedsJobIntentService, tracker calls NorleRaUtil.checkForBabyFacts. Turning a
 * switch off only stores the value.
 */
package com.calrizo.syvalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.syvalia.R;
import com.garvinix.FeedsJobIntentService;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.SharedPrefUtil;
import com.util.CommonUtil;

public class BabyServiceSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = BabyServiceSettingsFragment.class.getName();

    SwitchCompat mTracker;
    SwitchCompat mContent;

    public static BabyServiceSettingsFragment newInstance() {
        BabyServiceSettingsFragment fragment = new BabyServiceSettingsFragment();
        // The arguments bundle is empty; newInstance takes no parameters.
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baby_services_settings_layout, container, false);
        mTracker = view.findViewById(R.id.baby_tracker_enable_button);
        mContent = view.findViewById(R.id.baby_content_enable_button);

        // Initial states are set before the listeners are attached, so loading the stored values
        // does not trigger onCheckedChanged and write them back or start work.
        mTracker.setChecked(UserProperty.getInstance().isNorleRaEnabled());
        mContent.setChecked(UserProperty.getInstance().isBabyContentEnabled());

        mTracker.setOnCheckedChangeListener(this);
        mContent.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this one listener, and the branch is chosen by view id.
        switch (buttonView.getId()) {
            case R.id.baby_content_enable_button:
                UserProperty.getInstance().setBabyContentEnabled(isChecked);
                // The value is stored in memory and in preferences, so the preference copy under
                // this key matches what the switch shows.
                SharedPrefUtil.getInstance().putBoolean("baby_content_enable_disable_key", isChecked);
                // Work starts only when the switch is turned on and a connection is available;
                // offline, the flag is still saved but no feed fetch is queued.
                if (isChecked && CommonUtil.isInternetAvailable(BaseContext.getBaseContext())) {
                    try {
                        Intent feedService = new Intent(BaseContext.getBaseContext(), FeedsJobIntentService.class);
                        FeedsJobIntentService.enqueueWork(BaseContext.getBaseContext(), feedService);
                    } catch (Exception e) {
                        Log.e(TAG, "" + Log.getStackTraceString(e));
                    }
                }
                break;
            case R.id.baby_tracker_enable_button:
                UserProperty.getInstance().setNorleRaEnabled(isChecked);
                SharedPrefUtil.getInstance().putBoolean("baby_tracker_enable_disable_key", isChecked);
                // Same rule as for content: the facts check runs only when turning on while
                // online.
                if (isChecked && CommonUtil.isInternetAvailable(BaseContext.getBaseContext())) {
                    NorleRaUtil.checkForBabyFacts();
                }
                break;
            default:
                break;
        }
    }
}
