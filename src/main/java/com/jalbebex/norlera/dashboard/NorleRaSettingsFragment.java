/*
 * Shows the baby tracker settings screen, where the user picks standard or metric units and opens
 * the profile edit or create screens. The saved unit choice checks one radio button when the view
 * is built. Each button, once checked, writes its unit strings to SDKSharedPreferenceHelper and
 * sends them with the portal token to the activity-scoped BabyProfileViewModel. Every resume
 * reloads the profile list in the background and stores its size, which greys the add-profile link
 * and blocks the add click once the size is above two. Navigation, snackbars and the toolbar title
 * all go through the two listeners cast from the host in onAttach.
 */
package com.jalbebex.norlera.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.norlera.profile.BabyProfileAdditionFrag;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.OnBackPressed;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit.MeasurementKeyValue;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Settings screen for profile management and the unit system. The host activity must implement
 * both SwitchFragmentListener and NorleRaFragmentListener.
 */
public class NorleRaSettingsFragment extends Fragment implements OnBackPressed {
    private static final String TAG = NorleRaSettingsFragment.class.getCanonicalName();
    private TextView mEditProfile;
    private SwitchFragmentListener mSwitchFragmentListener;
    private NorleRaFragmentListener mNorleRaFragmentListener;
    private BabyProfileViewModel mBabyProfileViewModel;
    private RadioButton mStandard, mMetric;
    /**
     * Profile count from the latest query in getAllBabyProfileId. It stays 0 until the first
     * result arrives, so the add click is allowed until then.
     */
    private int mProfileSize = 0;
    private TextView mAddProfile;
    private Toolbar mToolbar;
    private Context mContext;
    /**
     * Holds every profile query subscription started in onResume and is disposed once in
     * onDestroy.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    public static Fragment newInstance() {
        NorleRaSettingsFragment homeFragment = new NorleRaSettingsFragment();
        Bundle args = new Bundle();
        homeFragment.setArguments(args);
        return homeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so other fragments of the same activity get this same ViewModel
        // instance.
        mBabyProfileViewModel = ViewModelProviders.of(getActivity()).get(BabyProfileViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baby_tracker_settings_fragment, container, false);
        mEditProfile = (TextView) view.findViewById(R.id.tracker_edit_profile);
        mAddProfile = (TextView) view.findViewById(R.id.tracker_add_profile);
        mStandard = (RadioButton) view.findViewById(R.id.ms_standard);
        mMetric = (RadioButton) view.findViewById(R.id.ms_metric);

        // Falls back to "standard" when no preference is stored. Any other stored value checks
        // metric.
        String unitPref = SDKSharedPreferenceHelper.getInstance().getString("unit_pref", "standard");
        if (unitPref.equalsIgnoreCase("standard")) {
            mStandard.setChecked(true);
        } else {
            mMetric.setChecked(true);
        }

        mEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitchFragmentListener.onSwitchFragemnt(BabyProfileAdditionFrag.newInstance(false, true, false), true, getString(R.string.edit_profile));
            }
        });

        mAddProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a fourth profile. With 3 profiles, 3 > 2 shows the snackbar, while 0 to 2
                // profiles go on to the create screen.
                if (mProfileSize > 2) {
                    NorleRaUtil.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getString(R.string.profile_addition_validate_msg), null, null);
                    return;
                }

                mSwitchFragmentListener.onSwitchFragemnt(BabyProfileAdditionFrag.newInstance(false, false, false), true, getString(R.string.create_profile_tag));
            }
        });


        // The listeners are attached only after the initial setChecked above, so restoring the
        // saved choice neither rewrites preferences nor sends an update.
        mStandard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The isChecked guard ignores callbacks for a button being cleared, so only the
                // newly selected system is saved.
                if (isChecked) {
                    SDKSharedPreferenceHelper.getInstance().putString("unit_pref", "standard");
                    SDKSharedPreferenceHelper.getInstance().putString("Weight", "lb");
                    SDKSharedPreferenceHelper.getInstance().putString("Volume", "oz");
                    SDKSharedPreferenceHelper.getInstance().putString("Length", "in");
                    // Carries the same three units just stored, passed in the order they were
                    // written.
                    MeasurementKeyValue measurementKeyValue = new MeasurementKeyValue("lb", "oz", "in");
                    String authToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
                    mBabyProfileViewModel.insertMeasurementPref(authToken, measurementKeyValue);
                }
            }
        });

        mMetric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SDKSharedPreferenceHelper.getInstance().putString("unit_pref", "metric");
                    SDKSharedPreferenceHelper.getInstance().putString("Weight", "kg");
                    SDKSharedPreferenceHelper.getInstance().putString("Volume", "ml");
                    SDKSharedPreferenceHelper.getInstance().putString("Length", "cm");
                    MeasurementKeyValue measurementKeyValue = new MeasurementKeyValue("kg", "ml", "cm");
                    String authToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
                    mBabyProfileViewModel.insertMeasurementPref(authToken, measurementKeyValue);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mNorleRaFragmentListener.setToolbarTag(getString(R.string.settings));
        // Runs on every resume, so the count and link color are refreshed each time the screen
        // comes back into view.
        getAllBabyProfileId();

        HubbleApplication.getAnalyticsManager().
                trackScreen(
                        getActivity(),
                        "Baby Tracker Setting");
    }

    private void getAllBabyProfileId() {
        // Queries on the io scheduler and delivers on the main thread, because the result handler
        // changes mAddProfile's text color.
        Disposable disposable = mBabyProfileViewModel.getAllProfileIdName()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listLiveData -> {
                    mProfileSize = listLiveData.size();
                    // Uses the same above-two threshold as the add click: gray when 3 or more
                    // profiles exist, blue otherwise.
                    if (listLiveData.size() > 2) {
                        mAddProfile.setTextColor(getResources().getColor(R.color.text_gray));
                    } else {
                        mAddProfile.setTextColor(getResources().getColor(R.color.colorBluePrimaryDark));
                    }

                }, throwable -> Log.d(TAG, "Error:" + throwable.getMessage()));

        // Each resume adds another subscription, and all of them stay in the composite until
        // onDestroy disposes it.
        mCompositeDisposable.add(disposable);
    }

    @Override
    public boolean onBackPressed() {
        mNorleRaFragmentListener.clearBackStack();
        mNorleRaFragmentListener.switchToDashBoardFragment();
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host does not implement the interface.
        mSwitchFragmentListener = (SwitchFragmentListener) context;
        mNorleRaFragmentListener = (NorleRaFragmentListener) context;
        mContext = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext = null;
        // Disposing ends any pending profile query, so its callback cannot run after the fragment
        // is gone.
        mCompositeDisposable.dispose();
    }
}
