/*
 * Shows the launch screen for adding a baby profile, or, when created with the error flag, an
 * error message in its place. The flag travels through the fragment arguments into onCreate, and
 * onCreateView picks the layout state and the message from whether the internet is reachable. The
 * host activity, cast in onAttach, supplies the toolbar tag and the fragment switch used by the
 * add button.
 */
package com.jalbebex.norlera.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvalia.R;
import com.jalbebex.norlera.dashboard.NorleRaFragmentListener;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.framework.norlera.TrackerUtil;

public class BabyAddProfileLaunchFrag extends Fragment {

    private static final String ERROR = "ERROR";
    private NorleRaFragmentListener mNorleRaFragmentListener;
    private TextView mInternetError;
    private boolean mIsError = false;
    private LinearLayout mLaunchLL;
    private SwitchFragmentListener mSwitchFragmentListener;

    /**
     * The flag goes into the arguments bundle so it survives the fragment being re-created, which
     * constructor parameters would not.
     */
    public static Fragment newInstance(boolean isError) {
        Fragment addBabyProfileLaunchFrag = new BabyAddProfileLaunchFrag();
        Bundle args = new Bundle();
        args.putBoolean(ERROR, isError);
        addBabyProfileLaunchFrag.setArguments(args);
        return addBabyProfileLaunchFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsError = bundle.getBoolean(ERROR);
        }
    }

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_baby_profile_launch_screen, container, false);
        if (null != mNorleRaFragmentListener) {
            mNorleRaFragmentListener.setToolbarTag(getString(R.string.baby_tracker_tag));
        }
        mInternetError = rootView.findViewById(R.id.internet_off_text);
        mLaunchLL = rootView.findViewById(R.id.launch_ll);
        // In error mode the launch layout is hidden so that only the message shows.
        if (mIsError) {
            mInternetError.setVisibility(View.VISIBLE);
            // With no network the offline message is shown; otherwise the error is reported as a
            // profile load failure.
            if(!TrackerUtil.isInternetAvailable()) {
                mInternetError.setText(getString(R.string.dialog_no_network_enabled));
            } else {
                mInternetError.setText(getString(R.string.tracker_profile_load_error));
            }
            mLaunchLL.setVisibility(View.GONE);
        } else {
            mInternetError.setVisibility(View.GONE);
            mLaunchLL.setVisibility(View.VISIBLE);
        }
        Button addBabyProfile = rootView.findViewById(R.id.add_baby_profile);
        addBabyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitchFragmentListener.onSwitchFragemnt(BabyProfileAdditionFrag.newInstance(true, false, false), false, getString(R.string.create_profile_tag));
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement both listener
        // interfaces. onAttach runs before onCreateView, so both listeners are set by the time the
        // view and its click handler use them.
        mNorleRaFragmentListener = (NorleRaFragmentListener) context;
        mSwitchFragmentListener = (SwitchFragmentListener) context;
    }

}
