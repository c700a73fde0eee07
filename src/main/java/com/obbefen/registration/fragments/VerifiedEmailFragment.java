/*
 * Shows a confirmation once the email address is verified. A button tap then starts the main
 * activity with the consent and opt-in choices the fragment was created with. Both flags travel in
 * the argument bundle and are read back in onCreateView.
 */
package com.obbefen.registration.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.syvalia.R;
import com.obbefen.registration.LaunchScreenActivity;

public class VerifiedEmailFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = VerifiedEmailFragment.class.getSimpleName();
    private static final String IS_OPT_IN = "is_opt_in";
    private static final String CONSENT = "consent";
    private Context mContext;
    private boolean isOptIn = false;
    private boolean isConsentGiven = false;

    /**
     * The parameter order is consent first, then opt-in. Each value is stored under its own key,
     * so callers must keep that order.
     */
    public static Fragment newInstance(boolean isConsent, boolean isOptIn) {
        Fragment fragment = new VerifiedEmailFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_OPT_IN, isOptIn);
        args.putBoolean(CONSENT, isConsent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.verify_email_completed, container, false);
        initialize(rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys read as false, which matches the field defaults.
            isConsentGiven = bundle.getBoolean(CONSENT);
            isOptIn = bundle.getBoolean(IS_OPT_IN);
        }
        return rootView;
    }

    private void initialize(View rootView) {
        Button touchInButton = rootView.findViewById(R.id.take_in_button);
        touchInButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the keyboard hidden each time the screen becomes visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_in_button:
                // Taps after detach do nothing, because mContext is cleared there. The host must
                // be a LaunchScreenActivity for the cast to succeed.
                if (mContext != null) {
                    ((LaunchScreenActivity) mContext).startMainActivity(isConsentGiven, isOptIn);
                }
                break;
        }
    }
}
