/*
 * Lets the user control a device's night light, light show and white noise from one screen. Each
 * tap builds a PublishCommand and sends it through DeviceManager. Each response callback then
 * updates the in-memory flags, the values in the shared settings (keyed by name plus the
 * registration id) and the matching views. The toggles flip their flag before sending, and on
 * failure the code writes back the opposite of the requested value, which puts the flag back to
 * its state before the tap. onStart asks the device for its current parameters and refreshes once
 * that answer arrives, while onResume refreshes at once from the stored values. A color selector
 * panel replaces the main controls while it is open, shares the color and intensity fields with
 * them, and keeps the previous values so a failed change can be rolled back.
 */
package com.syvalia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.util.CommonUtil;

import java.io.UnsupportedEncodingException;

/**
 * The fragment is its own OnClickListener, so the single onClick below handles every tappable view
 * that initialize registers.
 */
public class ShowerHeadControlFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ShowerHeadFragment";

    private Activity mActivity;

    /**
     * Static, so every instance of this fragment reads and writes the same key-value store; keys
     * carry the registration id so that devices do not overwrite each other's values.
     */
    private static SecureConfig settings = HubbleApplication.AppConfig;

    /**
     * Created on first use by showProgressDialog and reused after that; it stays null until one of
     * the three toggles is tapped.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Read from the "reg_id" argument in onCreate and also used as the key suffix when
     * refreshShowerHeadParams reads the running mode.
     */
    private String mRegistrationId;
    /**
     * Looked up once in onCreate and may be null; onClick, readShowerHeadParams and
     * getShowerHeadParameters check for that before they touch it.
     */
    private Device mSelectedDevice;

    private Fragment mParentFragment;

    private LinearLayout mColorSelectorLayout;
    private LinearLayout mShowerHeadControls;
    private LinearLayout mNightLightLayout;
    private ImageView mNightLight;
    private ImageView mNightLightOff;
    private ImageView mWhiteNoise;
    private ImageView mLightShow;

    private ImageView mNightLightYellow;
    private ImageView mNightLightWhite;
    private ImageView mNightLightRed;
    private ImageView mNightLightBlue;
    private ImageView mNightLightCyan;
    private ImageView mNightLightPurple;
    private ImageView mNightLightAuto;
    private ImageView mNightLightGreen;

    private ImageView mNightLightYellowSel;
    private ImageView mNightLightWhiteSel;
    private ImageView mNightLightRedSel;
    private ImageView mNightLightBlueSel;
    private ImageView mNightLightCyanSel;
    private ImageView mNightLightPurpleSel;
    private ImageView mNightLightAutoSel;
    private ImageView mNightLightGreenSel;

    private ImageView mColorPicker;
    private ImageView mCloseImage;

    private TextView mNightLightText;
    private TextView mLightShowText;
    private TextView mWhiteNoiseText;

    private TextView mBrightnessLowTv;
    private TextView mBrightnessMediumTv;
    private TextView mBrightnessHighTv;

    /**
     * Last known on/off state of each feature, loaded from settings by readShowerHeadParams and
     * changed by the tap handlers and their response callbacks.
     */
    private boolean mIsNightLightOn = false;
    private boolean mIsLightShowOn = false;
    private boolean mIsWhiteNoiseOn = false;

    /**
     * Color code 1..8, matching the cases in onClick and setNightLightDetailView (for example 1
     * blue, 4 red, 8 auto); 0 means no color is selected, and a 0 goes to the device as 1.
     */
    private int mNightLightColor;
    /**
     * Brightness level 1 (low), 2 (medium) or 3 (high); 0 means not yet known and is sent as 1 by
     * setNightLightParams.
     */
    private int mNightLightIntensity;

    private int mProjectorMode;
    private int mWhiteNoiseValue;

    /**
     * Snapshot of color and intensity taken before a change, used to restore both when the device
     * rejects the change or the request fails.
     */
    private int mPrevNightLightColor;
    private int mPrevNightLightIntensity;

    /**
     * Loaded in refreshShowerHeadParams with a default of 1; only the value 1 lets the night light
     * and light show toggles send commands.
     */
    private int mRunningMode;

    /**
     * Tracks whether the color selector panel is open, so a night light response redraws the
     * selector only while the user can see it.
     */
    private boolean isNightLightDetailViewVisible = false;


    /**
     * The way to create this fragment with its required argument; onCreate reads "reg_id" from the
     * arguments bundle, so an instance built without one has no arguments to read.
     */
    public static ShowerHeadControlFragment newInstance(String regId) {
        ShowerHeadControlFragment fragment = new ShowerHeadControlFragment();
        Bundle bundle = new Bundle();
        bundle.putString("reg_id", regId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // getArguments() returns null unless setArguments was called, as newInstance does.
        mRegistrationId = getArguments().getString("reg_id");
        // Null when no known device has this registration id; most click handling is then skipped.
        mSelectedDevice = DeviceSingleton.getInstance().getDeviceByRegId(mRegistrationId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_showerhead_controls,
                container, false);
        initialize(view);

        return view;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Asks the device for its current parameters each time the fragment starts; the answer
        // arrives asynchronously and triggers refreshShowerHeadParams.
        getShowerHeadParameters();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mParentFragment = getParentFragment();

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onStart, so this draws the stored state at once while the request
        // from onStart is still pending.
        refreshShowerHeadParams();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Closes a visible dialog before the fragment goes away, so it is not left attached to the
        // activity's window.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Looks up every control in the inflated layout and registers this fragment as the click
     * listener for the tappable ones. It must run before any handler, because the handlers use
     * these fields without null checks.
     */
    private void initialize(View view) {

        mShowerHeadControls = (LinearLayout) view.findViewById(R.id.ll_shower_head_controls);
        mNightLight = (ImageView) view.findViewById(R.id.night_light_img);
        mNightLightOff = (ImageView) view.findViewById(R.id.night_light_img_off);
        mColorPicker = (ImageView) view.findViewById(R.id.color_picker);
        mNightLightLayout = (LinearLayout) view.findViewById(R.id.night_light_on_layout);

        mWhiteNoise = (ImageView) view.findViewById(R.id.white_noise_img);
        mLightShow = (ImageView) view.findViewById(R.id.light_show_img);

        mColorSelectorLayout = (LinearLayout) view.findViewById(R.id.color_selector_layout);
        mCloseImage = (ImageView) view.findViewById(R.id.close);

        mNightLightText = (TextView) view.findViewById(R.id.night_light_status);
        mLightShowText = (TextView) view.findViewById(R.id.light_show_status);
        mWhiteNoiseText = (TextView) view.findViewById(R.id.white_noise_status);

        mNightLightYellow = (ImageView) view.findViewById(R.id.nl_yellow);
        mNightLightWhite = (ImageView) view.findViewById(R.id.nl_white);
        mNightLightRed = (ImageView) view.findViewById(R.id.nl_red);
        mNightLightCyan = (ImageView) view.findViewById(R.id.nl_cyan);
        mNightLightPurple = (ImageView) view.findViewById(R.id.nl_purple);
        mNightLightBlue = (ImageView) view.findViewById(R.id.nl_blue);
        mNightLightGreen = (ImageView) view.findViewById(R.id.nl_green);
        mNightLightAuto = (ImageView) view.findViewById(R.id.nl_auto);

        mNightLightYellowSel = (ImageView) view.findViewById(R.id.nl_selected_yellow);
        mNightLightWhiteSel = (ImageView) view.findViewById(R.id.nl_selected_white);
        mNightLightRedSel = (ImageView) view.findViewById(R.id.nl_selected_red);
        mNightLightCyanSel = (ImageView) view.findViewById(R.id.nl_selected_cyan);
        mNightLightPurpleSel = (ImageView) view.findViewById(R.id.nl_selected_purple);
        mNightLightBlueSel = (ImageView) view.findViewById(R.id.nl_selected_blue);
        mNightLightGreenSel = (ImageView) view.findViewById(R.id.nl_selected_green);
        mNightLightAutoSel = (ImageView) view.findViewById(R.id.nl_selected_auto);

        mBrightnessLowTv = (TextView) view.findViewById(R.id.night_light_brightness_low_tv);
        mBrightnessMediumTv = (TextView) view.findViewById(R.id.night_light_brightness_medium_tv);
        mBrightnessHighTv = (TextView) view.findViewById(R.id.night_light_brightness_high_tv);
        // Only these views forward taps to onClick; the "Sel" marker images are never clickable
        // and are only shown or hidden.
        mNightLight.setOnClickListener(this);
        mNightLightOff.setOnClickListener(this);
        mWhiteNoise.setOnClickListener(this);
        mLightShow.setOnClickListener(this);
        mColorPicker.setOnClickListener(this);
        mCloseImage.setOnClickListener(this);

        mNightLightYellow.setOnClickListener(this);
        mNightLightWhite.setOnClickListener(this);
        mNightLightRed.setOnClickListener(this);
        mNightLightBlue.setOnClickListener(this);
        mNightLightCyan.setOnClickListener(this);
        mNightLightPurple.setOnClickListener(this);
        mNightLightAuto.setOnClickListener(this);
        mNightLightGreen.setOnClickListener(this);

        mBrightnessLowTv.setOnClickListener(this);
        mBrightnessMediumTv.setOnClickListener(this);
        mBrightnessHighTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a device profile, only opening and closing the color panel still work, because
        // those two cases change visibility alone and send no command.
        if ((mSelectedDevice == null || mSelectedDevice.getProfile() == null)
                && view.getId() != R.id.color_picker && view.getId() != R.id.close) {
            return;
        }
        switch (view.getId()) {
            // Each brightness tap snapshots the current color and intensity, sets a level from 1
            // to 3, redraws the three icons and sends color and level together. For example, with
            // color 0 and intensity 0, tapping high sets intensity 3, and setNightLightParams then
            // turns color 0 into 1 before sending.
            case R.id.night_light_brightness_low_tv:
                mPrevNightLightIntensity = mNightLightIntensity;
                mPrevNightLightColor = mNightLightColor;
                mNightLightIntensity = 1;
                setNightLightBrightness();
                setNightLightParams();
                break;
            case R.id.night_light_brightness_medium_tv:
                mPrevNightLightIntensity = mNightLightIntensity;
                mPrevNightLightColor = mNightLightColor;
                mNightLightIntensity = 2;
                setNightLightBrightness();
                setNightLightParams();
                break;
            case R.id.night_light_brightness_high_tv:
                mPrevNightLightIntensity = mNightLightIntensity;
                mPrevNightLightColor = mNightLightColor;
                mNightLightIntensity = 3;
                setNightLightBrightness();
                setNightLightParams();
                break;
            case R.id.night_light_img:
            case R.id.night_light_img_off:

                // Night light and light show taps are refused unless the stored running mode is 1;
                // any other value only shows the desk mode message.
                if(mRunningMode == 1) {
                    showProgressDialog();
                    // The flag is flipped before the request; the callbacks keep the new value on
                    // success and set it back to the opposite of the request on failure.
                    mIsNightLightOn = !mIsNightLightOn;
                    setNightLightOnOff(mIsNightLightOn);
                }else {
                    Toast.makeText(getActivity(),getString(R.string.halo_in_desk_mode),Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.white_noise_img:

                // White noise is not gated by running mode, so it is sent in any mode.
                showProgressDialog();
                mIsWhiteNoiseOn = !mIsWhiteNoiseOn;
                setWhiteNoiseOnOff(mIsWhiteNoiseOn);
                break;

            case R.id.light_show_img:

                if(mRunningMode == 1) {
                    showProgressDialog();
                    mIsLightShowOn = !mIsLightShowOn;
                    setProjectorOnOff(mIsLightShowOn);
                }else{
                    Toast.makeText(getActivity(),getString(R.string.halo_in_desk_mode),Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.color_picker:

                // Opening the color panel hides the main controls and marks the stored color and
                // intensity; setNightLightDetailView also refreshes the prev snapshot.
                mShowerHeadControls.setVisibility(View.GONE);
                mColorSelectorLayout.setVisibility(View.VISIBLE);
                setNightLightDetailView();
                isNightLightDetailViewVisible = true;
                break;

            case R.id.close:

                mShowerHeadControls.setVisibility(View.VISIBLE);
                mColorSelectorLayout.setVisibility(View.GONE);
                // Closing the panel redraws the on/off view, because color taps may have turned
                // the night light off while the panel was open.
                setNightLightView(mIsNightLightOn);
                isNightLightDetailViewVisible = false;
                break;

            case R.id.nl_auto:

                // Every color case follows the same pattern: snapshot and clear the markers, then
                // either turn the light off when the tapped color is already active, or mark and
                // send the new color. For example, with color 6 active, tapping yellow again
                // records prev 6 and calls setNightLightColorOff; tapping red instead shows the
                // red marker, sets color 4 and sends it.
                resetNightLightColorSelection();
                // Tapping the already selected color turns the light off, and all the markers have
                // already been cleared by the reset above.
                if (mNightLightColor == 8) {
                    setNightLightColorOff();
                } else {
                    mNightLightAutoSel.setVisibility(View.VISIBLE);
                    mNightLightColor = 8;//auto
                    setNightLightParams();
                }
                break;

            case R.id.nl_white:

                resetNightLightColorSelection();
                if (mNightLightColor == 7) {
                    setNightLightColorOff();
                } else {
                    mNightLightWhiteSel.setVisibility(View.VISIBLE);
                    mNightLightColor = 7;//white
                    setNightLightParams();
                }
                break;

            case R.id.nl_yellow:

                resetNightLightColorSelection();
                if (mNightLightColor == 6) {
                    setNightLightColorOff();
                } else {
                    mNightLightYellowSel.setVisibility(View.VISIBLE);
                    mNightLightColor = 6;//yellow
                    setNightLightParams();
                }

                break;

            case R.id.nl_red:

                resetNightLightColorSelection();
                if (mNightLightColor == 4) {
                    setNightLightColorOff();
                } else {
                    mNightLightRedSel.setVisibility(View.VISIBLE);
                    mNightLightColor = 4;//red
                    setNightLightParams();
                }

                break;

            case R.id.nl_blue:

                resetNightLightColorSelection();
                if (mNightLightColor == 1) {
                    setNightLightColorOff();
                } else {
                    mNightLightColor = 1;//blue
                    mNightLightBlueSel.setVisibility(View.VISIBLE);
                    setNightLightParams();
                }
                break;

            case R.id.nl_cyan:

                resetNightLightColorSelection();
                if (mNightLightColor == 3) {
                    setNightLightColorOff();
                } else {
                    mNightLightCyanSel.setVisibility(View.VISIBLE);
                    mNightLightColor = 3;//cyan
                    setNightLightParams();
                }

                break;

            case R.id.nl_purple:

                resetNightLightColorSelection();
                if (mNightLightColor == 5) {
                    setNightLightColorOff();
                } else {
                    mNightLightPurpleSel.setVisibility(View.VISIBLE);
                    mNightLightColor = 5;//purple
                    setNightLightParams();
                }
                break;

            case R.id.nl_green:

                resetNightLightColorSelection();
                if (mNightLightColor == 2) {
                    setNightLightColorOff();
                } else {
                    mNightLightGreenSel.setVisibility(View.VISIBLE);
                    mNightLightColor = 2;//Green
                    setNightLightParams();
                }
                break;
        }
    }

    /**
     * When on, shows the layout with the color picker and hides the off image; when off, does the
     * reverse. The status text follows the flag in both cases.
     */
    private void setNightLightView(boolean isNightLightOn) {
        if (isNightLightOn) {
            mNightLightText.setText(getString(R.string.on));
            mNightLightLayout.setVisibility(View.VISIBLE);
            mNightLightOff.setVisibility(View.GONE);
        } else {
            mNightLightText.setText(getString(R.string.off));
            mNightLightLayout.setVisibility(View.GONE);
            mNightLightOff.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the on or off drawable and status text for the light show from the flag passed in.
     */
    private void setLightShowView(boolean isLightShowOn) {

        if(isLightShowOn){
            mLightShow.setImageResource(R.drawable.light_show);
            mLightShowText.setText(getString(R.string.on));
        }
        else {
            mLightShow.setImageResource(R.drawable.light_show_off);
            mLightShowText.setText(getString(R.string.off));
        }
    }

    /**
     * Chooses the on or off drawable and status text for white noise from the flag passed in.
     */
    private void setWhiteNoiseView(boolean isWhiteNoiseOn) {

        Log.d(TAG,"set white noise view:"+isWhiteNoiseOn);
        if(isWhiteNoiseOn) {
            mWhiteNoise.setImageResource(R.drawable.white_noise);
            mWhiteNoiseText.setText(getString(R.string.on));
        }
        else {
            mWhiteNoise.setImageResource(R.drawable.white_noise_off);
            mWhiteNoiseText.setText(getString(R.string.off));
        }
    }

    /**
     * Loads the per-device flags, color and intensity from settings into the fields. Missing keys
     * give false and 0. Without a profile it returns early and leaves the fields unchanged.
     */
    private void readShowerHeadParams() {

        if(mSelectedDevice == null || mSelectedDevice.getProfile() == null)
            return;

        String regId = mSelectedDevice.getProfile().getRegistrationId();
        mIsNightLightOn = settings.getBoolean("night_light_on_" + regId, false);
        mIsLightShowOn = settings.getBoolean("projector_on_"+regId,false);
        mIsWhiteNoiseOn = settings.getBoolean("white_noise_on_"+regId,false);

        mNightLightColor = settings.getInt("night_light_color_" + regId, 0);
        mNightLightIntensity = settings.getInt("night_light_intensity_" + regId, 0);

        Log.d("showerhead","shower head fragment:Night_light:"+mIsNightLightOn+" light show:"+mIsLightShowOn+" white noise:"+
                mIsWhiteNoiseOn+"nightLightColor:"+mNightLightColor);
    }

    /**
     * Redraws the color panel from the current color and intensity. Because it starts with
     * resetNightLightColorSelection, it also moves the prev snapshot to the current values, which
     * the rollback paths rely on after they restore those values.
     */
    private void setNightLightDetailView() {

        resetNightLightColorSelection();

        switch (mNightLightColor) {

            case 1:
                //blue
                mNightLightBlueSel.setVisibility(View.VISIBLE);
                break;

            case 2:
                //green
                mNightLightGreenSel.setVisibility(View.VISIBLE);
                break;

            case 3:
                //cyan
                mNightLightCyanSel.setVisibility(View.VISIBLE);
                break;

            case 5:
                //purple
                mNightLightPurpleSel.setVisibility(View.VISIBLE);
                break;

            case 6:
                //yellow
                mNightLightYellowSel.setVisibility(View.VISIBLE);
                break;

            case 7:
                //white=7
                mNightLightWhiteSel.setVisibility(View.VISIBLE);
                break;

            case 4:
                //red=4
                mNightLightRedSel.setVisibility(View.VISIBLE);
                break;

            case 8:
                //auto=8
                mNightLightAutoSel.setVisibility(View.VISIBLE);
                break;

            // A color of 0, or any value outside 1..8, leaves every marker hidden.
            default:

                mNightLightBlueSel.setVisibility(View.GONE);
                mNightLightGreenSel.setVisibility(View.GONE);
                mNightLightCyanSel.setVisibility(View.GONE);
                mNightLightRedSel.setVisibility(View.GONE);
                mNightLightPurpleSel.setVisibility(View.GONE);
                mNightLightYellowSel.setVisibility(View.GONE);
                mNightLightWhiteSel.setVisibility(View.GONE);
                mNightLightAutoSel.setVisibility(View.GONE);
                break;

        }
        // The brightness icons are redrawn on every detail refresh, so a restored intensity shows
        // up together with the restored color.
        setNightLightBrightness();
    }

    /**
     * Shows the "on" drawable above the button for the current level and "off" drawables above the
     * other two; an intensity outside 1..3, including 0, leaves the icons as they were.
     */
    private void setNightLightBrightness(){

        switch (mNightLightIntensity) {
            case 1:
                mBrightnessLowTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.night_light_brightness_low_on), null, null);
                mBrightnessMediumTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.night_light_brightness_medium_off), null, null);
                mBrightnessHighTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.night_light_brightness_high_off), null, null);
                break;

            case 2:
                mBrightnessLowTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.night_light_brightness_low_off), null, null);
                mBrightnessMediumTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.night_light_brightness_medium_on), null, null);
                mBrightnessHighTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.night_light_brightness_high_off), null, null);
                break;

            case 3:
                mBrightnessLowTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.night_light_brightness_low_off), null, null);
                mBrightnessMediumTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.night_light_brightness_medium_off), null, null);
                mBrightnessHighTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.night_light_brightness_high_on), null, null);
                break;

        }

    }

    /**
     * Sends the night light on/off command with the value "1" or "0" and handles the reply. A "-2"
     * reply means desk mode and forces the state off; any other accepted reply stores the
     * requested state and, when turning on, may report the intensity and color. A rejected reply
     * or a network error restores the previous state and redraws both the main and detail views.
     */
    private void setNightLightOnOff(final boolean nl_on_off) {

        Log.d(TAG, "setNightLightOnOff:" + nl_on_off);

        // A null token is passed on as is when no portal token has been stored.
        String token = settings.getString("string_PortalToken", null);

        final String deviceCode = mSelectedDevice.getProfile().getRegistrationId();
        DeviceManager deviceManager = DeviceManager.getInstance(getActivity());
        PublishCommand portalDTO = new PublishCommand(token, deviceCode,"set_soc_night_light_on",null);
        // The boolean is sent as a decimal string: true becomes "1" and false becomes "0".
        portalDTO.setValue(""+(nl_on_off ? 1: 0));
        deviceManager.publishCommandRequest(portalDTO, new Response.Listener<JobStatusResponse>() {

            @Override
            public void onResponse(JobStatusResponse response) {

                // The dialog is dismissed first, so it closes on every path through this callback,
                // including the early return.
                dismissProgressDialog();
                String responseBody = response.getData().getOutput().getResponseMessage();
                int responseCode = response.getStatus();
                Log.d(TAG, "responseCode:"+responseCode+"responseBody:" + responseBody);

                // A reply counts as accepted only with HTTP status 200 and a body that contains
                // neither "-1" nor "-3" anywhere; these are substring checks, not exact matches.
                if ((responseCode == 200) && (responseBody != null)&& (!responseBody.contains("-1"))
                        && (!responseBody.contains("-3"))) {

                    // A "-2" in the body is handled as desk mode: the light is stored as off
                    // whatever was requested, and the desk mode message is shown.
                    if(responseBody.contains("-2")){
                        Log.d(TAG, "desk mode");
                        mIsNightLightOn = false;
                        settings.putBoolean("night_light_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsNightLightOn);
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.halo_in_desk_mode), Toast.LENGTH_SHORT).show();
                            setNightLightView(mIsNightLightOn);
                        }

                    }else {
                        Log.d(TAG, "success");
                        mIsNightLightOn = nl_on_off;
                        settings.putBoolean("night_light_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsNightLightOn);
                        if (isAdded()) {
                            setNightLightView(mIsNightLightOn);
                        }

                        // Only a reply to an "on" request is parsed. The body must split on ","
                        // into exactly two parts, each of the form key=value; the keys are not
                        // checked. For example, "a=2,b=5" gives intensity 2 and color 5, while
                        // "a=2" or "a=2,b=5,c=1" are skipped.
                        if (nl_on_off && responseBody.contains(",")) {

                            String[] array = responseBody.split(",");
                            if (array != null && array.length == 2) {

                                try {
                                    if (array[0].contains("=")) {
                                        String[] intensityArray = array[0].split("=");

                                        if (intensityArray != null && intensityArray.length == 2) {

                                            int nightLightIntensity = Integer.parseInt(intensityArray[1]);
                                            // A level outside 1..3 is ignored, so the stored
                                            // intensity stays as it was.
                                            if (nightLightIntensity >= 1 && nightLightIntensity <= 3) {
                                                mNightLightIntensity = nightLightIntensity;
                                                settings.putInt("night_light_intensity_" + mSelectedDevice.getProfile()
                                                        .getRegistrationId(),nightLightIntensity);
                                            }

                                        }

                                    }
                                    if (array[1].contains("=")) {
                                        String[] colorArray = array[1].split("=");

                                        if (colorArray != null && colorArray.length == 2) {

                                            int nightLightColor = Integer.parseInt(colorArray[1]);
                                            // A color outside 1..8 is ignored; a valid one is
                                            // stored and replaces the field.
                                            if (nightLightColor >= 1 && nightLightColor <= 8) {

                                                //update record
                                                settings.putInt("night_light_color_" + mSelectedDevice.getProfile()
                                                        .getRegistrationId(), nightLightColor);

                                                mNightLightColor = nightLightColor;
                                                // The selector is redrawn only while it is open and
                                                // the fragment is attached, because getResources and
                                                // getString need an attached fragment.
                                                if (isAdded() && isNightLightDetailViewVisible) {
                                                    setNightLightDetailView();
                                                }

                                            }

                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    Log.d(TAG, "number format exception while parsing night light response");
                                }

                            }
                        }
                    }
                    // Accepted replies end here, so the rollback below runs only for rejected
                    // ones.
                    return;
                }
                if (isAdded()) {
                    Toast.makeText(getActivity(),
                            getString(R.string.set_night_light_on_off_failed),
                            Toast.LENGTH_SHORT).show();
                }

                // Restores the state from before the tap: a failed "on" goes back to off, and a
                // failed "off" goes back to on. After a failed off that came from tapping the
                // active color, color 0 is replaced by the snapshot; for example, prev 6 brings
                // yellow back.
                mIsNightLightOn = !nl_on_off;
                if (!nl_on_off && mNightLightColor == 0)
                    mNightLightColor = mPrevNightLightColor;
                settings.putBoolean("night_light_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsNightLightOn);
                if (isAdded()) {
                    setNightLightView(mIsNightLightOn);
                    setNightLightDetailView();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error in setNightLight");
                printErrorMessage(error);
                dismissProgressDialog();

                if (isAdded()) {
                    Toast.makeText(getActivity(),
                            getString(R.string.set_night_light_on_off_failed),
                            Toast.LENGTH_SHORT).show();
                }

                // Same rollback as a rejected reply, applied when Volley reports a network or
                // server error instead.
                mIsNightLightOn = !nl_on_off;
                if (!nl_on_off && mNightLightColor == 0)
                    mNightLightColor = mPrevNightLightColor;
                settings.putBoolean("night_light_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsNightLightOn);
                if (isAdded()) {
                    setNightLightView(mIsNightLightOn);
                    setNightLightDetailView();
                }
            }
        });


    }

    /**
     * Sends the light show (projector) on/off command as "1" or "0". It accepts replies by the
     * same rules as the night light: status 200 and no "-1" or "-3", with "-2" meaning desk mode,
     * which forces the stored state off.
     */
    private void setProjectorOnOff(final boolean projectorOn) {

        String token = settings.getString("string_PortalToken", null);

        final String deviceCode = mSelectedDevice.getProfile().getRegistrationId();
        DeviceManager deviceManager = DeviceManager.getInstance(getActivity());
        PublishCommand portalDTO = new PublishCommand(token, deviceCode,"set_soc_projector_on",null);
        portalDTO.setValue(""+(projectorOn ?  1 : 0));
        deviceManager.publishCommandRequest(portalDTO,  new Response.Listener<JobStatusResponse>() {

            @Override
            public void onResponse(JobStatusResponse response) {

                dismissProgressDialog();
                String responseBody = response.getData().getOutput().getResponseMessage();
                int responseCode = response.getStatus();
                Log.d(TAG, "responseCode:"+responseCode+"responseBody:" + responseBody);

                if ((responseCode == 200) && (responseBody != null)&&(!responseBody.contains("-1"))
                        && (!responseBody.contains("-3"))) {

                    // Desk mode stores the light show as off and redraws it that way, whatever was
                    // requested.
                    if(responseBody.contains("-2")){
                        Log.d(TAG, "failed:desk mode");
                        mIsLightShowOn = false;
                        settings.putBoolean("projector_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsLightShowOn);
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.halo_in_desk_mode), Toast.LENGTH_SHORT).show();
                            setLightShowView(mIsLightShowOn);
                        }
                    }else{
                        Log.d(TAG, "success");
                        mIsLightShowOn = projectorOn;
                        settings.putBoolean("projector_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsLightShowOn);
                        if (isAdded()) {
                            setLightShowView(mIsLightShowOn);
                        }
                    }
                    return;
                }
                if (isAdded()) {
                    Toast.makeText(getActivity(),
                            getString(R.string.set_projector_failed),
                            Toast.LENGTH_SHORT).show();
                }

                // On rejection the flag and stored value go back to the opposite of the request,
                // which is the state before the tap.
                mIsLightShowOn = !projectorOn;
                settings.putBoolean("projector_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsLightShowOn);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error in setLightShow");
                printErrorMessage(error);
                dismissProgressDialog();

                if (isAdded()) {
                    Toast.makeText(getActivity(),
                            getString(R.string.set_projector_failed),
                            Toast.LENGTH_SHORT).show();
                }
                mIsLightShowOn = !projectorOn;
                settings.putBoolean("projector_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsLightShowOn);
            }
        });

    }

    /**
     * Starts white noise with a media_play command (mode "03" and the file name as value) or stops
     * it with media_stop, then decides success from the reply text. On success the flag, setting
     * and view follow the request; on failure the stored state returns to the value before the
     * tap.
     */
    private void setWhiteNoiseOnOff(final boolean whiteNoiseOn) {

        Log.d(TAG, "setting white noise :" + whiteNoiseOn);
        DeviceManager deviceManager = DeviceManager.getInstance(getActivity());
        PublishCommand publishCommand =null;
        String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken","");
        // The play command carries the mode and file name; the stop command carries neither.
        if(whiteNoiseOn) {
            publishCommand = new PublishCommand(portalToken, mSelectedDevice.getProfile().getRegistrationId(),
                    "media_play",null);
            publishCommand.setMode("03");
            publishCommand.setValue("White_Noise.mp3");
        }else{
            publishCommand = new PublishCommand(portalToken,mSelectedDevice.getProfile().getRegistrationId(),
                    "media_stop",null);
        }
        deviceManager.publishCommandRequest(publishCommand, new Response.Listener<JobStatusResponse>() {

            @Override
            public void onResponse(JobStatusResponse response) {
                dismissProgressDialog();

                boolean isFailed = false;
                String responseBody = response.getData().getOutput().getResponseMessage();
                int responseCode = response.getStatus();
                Log.d(TAG, "responseCode:"+responseCode+"responseBody:" + responseBody);

                // Any status other than 200, or a null body, counts as failure. A stop reply
                // succeeds when the body contains "0" anywhere. A 200 body that names neither
                // command leaves isFailed false and counts as success.
                if ((responseCode == 200) && (responseBody != null)) {

                    // A play reply succeeds only when it splits on ":" into exactly two parts and
                    // the second part is longer than three characters. For example,
                    // "media_play:abcd" succeeds, while "media_play:ok" and "media_play:a:b" fail.
                    if(responseBody.contains("media_play")) {
                        String[] mediaArray = responseBody.split(":");
                        if (mediaArray == null || mediaArray.length != 2 || mediaArray[1].length() <= 3) {
                            isFailed = true;
                        } else {
                            Log.d(TAG, "success");
                        }
                    }else if(responseBody.contains("media_stop")){

                        //0 for success
                        if(!responseBody.contains("0")){
                            isFailed = true;
                        }else{
                            Log.d(TAG, "success");
                        }
                    }
                }else{
                    isFailed = true;
                }

                Log.d(TAG,"white noise failure:"+isFailed);

                // On success the requested state is kept in the field and in settings; the view is
                // redrawn only while the fragment is attached.
                if(!isFailed){
                    mIsWhiteNoiseOn = whiteNoiseOn;
                    settings.putBoolean("white_noise_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsWhiteNoiseOn);
                    if (isAdded())
                        setWhiteNoiseView(mIsWhiteNoiseOn);
                }else {
                    // The rejection path reverts the flag and the stored value only when the
                    // fragment is attached, together with the failure message.
                    if (isAdded()) {
                        mIsWhiteNoiseOn = !whiteNoiseOn;
                        settings.putBoolean("white_noise_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsWhiteNoiseOn);
                        Toast.makeText(getActivity(),
                                getString(R.string.set_white_noise_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d(TAG, "error in setWhiteNoise");
                printErrorMessage(error);
                dismissProgressDialog();

                if (isAdded()) {
                    Toast.makeText(getActivity(),
                            getString(R.string.set_white_noise_failed),
                            Toast.LENGTH_SHORT).show();
                }
                // A network or server error reverts the flag and stored value whether or not the
                // fragment is attached; only the message depends on isAdded.
                mIsWhiteNoiseOn = !whiteNoiseOn;
                settings.putBoolean("white_noise_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsWhiteNoiseOn);

            }
        });
    }

    /**
     * Sends the night light color as the mode and the intensity as the value, with dur "255". A
     * reply with status 200 whose body contains "0" counts as success and stores the color, the
     * intensity and the on state. Any other result restores the prev snapshot when the fragment is
     * attached. These requests show no progress dialog.
     */
    private void setNightLightParams(){

        // Zeros are replaced before sending, so the device never receives a 0; for example, color
        // 0 and intensity 0 go out as mode "1" and value "1", and the fields keep those values.
        if (mNightLightIntensity == 0) {
            mNightLightIntensity = 1;
        }
        if (mNightLightColor == 0) {
            mNightLightColor = 1;
        }

        String token = settings.getString("string_PortalToken", null);
        final String deviceCode = mSelectedDevice.getProfile().getRegistrationId();
        DeviceManager deviceManager = DeviceManager.getInstance(getActivity());
        PublishCommand portalDTO = new PublishCommand(token, deviceCode,"set_soc_night_light",null);
        portalDTO.setValue(""+mNightLightIntensity);
        portalDTO.setMode(""+mNightLightColor);
        // The same fixed duration string is sent with every color or brightness change.
        portalDTO.setDur("255");
        deviceManager.publishCommandRequest(portalDTO, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {

                String responseBody = response.getData().getOutput().getResponseMessage();
                int responseCode = response.getStatus();
                Log.d(TAG, "responseCode:"+responseCode+"responseBody:" + responseBody);

                // A successful change also stores the night light as on, because setting a color
                // turns it on.
                if (responseCode == 200 && responseBody != null && responseBody.contains("0")) {
                    Log.d(TAG, "success");
                    Log.d("showerhead","night light color set:"+mNightLightColor);
                    settings.putInt("night_light_color_" + mSelectedDevice.getProfile().getRegistrationId(), mNightLightColor);
                    settings.putInt("night_light_intensity_" + mSelectedDevice.getProfile().getRegistrationId(), mNightLightIntensity);
                    mIsNightLightOn = true;
                    settings.putBoolean("night_light_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsNightLightOn);
                } else {
                    if (isAdded()) {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.viewfinder_nl_failed),
                                Toast.LENGTH_SHORT).show();
                        // Restores the values from before the tap and redraws the selector;
                        // without the redraw the marker and icons would still show the rejected
                        // choice.
                        mNightLightColor = mPrevNightLightColor;
                        mNightLightIntensity = mPrevNightLightIntensity;
                        setNightLightDetailView();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("showerhead","error in setNightLightParams");
                printErrorMessage(error);
                if (isAdded()) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.viewfinder_nl_failed),
                            Toast.LENGTH_SHORT).show();
                    // A network or server error gets the same rollback as a rejected reply, again
                    // only while the fragment is attached.
                    mNightLightColor = mPrevNightLightColor;
                    mNightLightIntensity = mPrevNightLightIntensity;
                    setNightLightDetailView();
                }
            }
        });

    }

    /**
     * Besides taking the snapshot, it hides all eight selection markers, so whichever case runs
     * next can show at most one. setNightLightDetailView calls it too, so a redraw also moves the
     * snapshot to the current values.
     */
    private void resetNightLightColorSelection() {
        // This records the color and intensity before the tap. Every color case calls this first,
        // so a failed setNightLightParams restores the values the user saw before tapping.
        mPrevNightLightColor = mNightLightColor;
        mPrevNightLightIntensity = mNightLightIntensity;
        mNightLightBlueSel.setVisibility(View.GONE);
        mNightLightGreenSel.setVisibility(View.GONE);
        mNightLightCyanSel.setVisibility(View.GONE);
        mNightLightRedSel.setVisibility(View.GONE);
        mNightLightPurpleSel.setVisibility(View.GONE);
        mNightLightYellowSel.setVisibility(View.GONE);
        mNightLightWhiteSel.setVisibility(View.GONE);
        mNightLightAutoSel.setVisibility(View.GONE);
    }

    /**
     * Clears the color to 0 and sends an off request. If that request fails, setNightLightOnOff
     * turns the light back on and, because the color is 0, restores it from the snapshot taken
     * before the tap.
     */
    private void setNightLightColorOff() {
        mNightLightColor = 0;
        mIsNightLightOn = false;
        setNightLightOnOff(mIsNightLightOn);
        // Stores "off" right after the request is queued; the response callbacks overwrite this
        // value on failure or in desk mode.
        settings.putBoolean("night_light_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsNightLightOn);
    }

    /**
     * Builds a dialog with no title and a wait message. It can be cancelled with back or by
     * tapping outside it; cancelling does not cancel the request, whose callbacks still run.
     */
    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);

    }

    /**
     * Creates the dialog on first use and shows the same instance for each of the three toggles.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            createProgressDialog();
        }
        mProgressDialog.show();
    }


    /**
     * Checks for null and for visibility, so every callback can call it whether the dialog was
     * never created, was cancelled by the user or is already dismissed.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Asks the device for its current parameters with a "camera_parameter_setting_3" command. It
     * stores the part of the reply after the first ":", passes it to
     * CommonUtil.parseShowerHeadParams, and then redraws from settings. On a network or server
     * error it still redraws, from the values stored earlier.
     */
    private void getShowerHeadParameters() {

        if(mSelectedDevice == null)
            return;

        String authToken = settings.getString("string_PortalToken", null);
        DeviceManager deviceManager = DeviceManager.getInstance(getActivity());

        PublishCommand portalDTO = new PublishCommand(authToken, mSelectedDevice.getProfile().
                getRegistrationId(),"camera_parameter_setting_3",null);
        deviceManager.publishCommandRequest(portalDTO, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                String responseBody = response.getData().getOutput().getResponseMessage();
                int responseCode = response.getStatus();
                Log.d("showerhead", "viewfinder-responseCode:"+responseCode+"responseBody:" + responseBody);

                if (responseCode == 200 && responseBody != null) {
                    Log.d(TAG, "success");
                    // Only the segment between the first and second ":" is used; any further
                    // segments are ignored, and a body without ":" is skipped with no refresh.
                    String[] array = responseBody.split(":");
                    if (array.length >= 2) {
                        String shp_param = array[1];
                        Log.d(TAG, "viewfinder-writing to shared pref in view finder.." + shp_param);
                        settings.putString("shower_head_params_"+ mSelectedDevice.getProfile().getRegistrationId(),shp_param);

                        // The parse runs before refreshShowerHeadParams, which reads its
                        // per-device values back from settings.
                        CommonUtil.parseShowerHeadParams(shp_param,mSelectedDevice.getProfile()
                                .getRegistrationId());
                        refreshShowerHeadParams();
                    }
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error in getCameraParams");
                // Even without an answer from the device, the screen is redrawn from the stored
                // values.
                refreshShowerHeadParams();
            }
        });
    }

    /**
     * Reloads the stored state for this device and redraws the three feature views, then reads the
     * running mode that gates the night light and light show taps. It is public and can be called
     * from outside the fragment.
     */
    public void refreshShowerHeadParams() {

        // getString inside the view setters throws IllegalStateException when the fragment is not
        // attached, and async callbacks can arrive after the fragment is detached.
        if (!isAdded()) {
            return;
        }

        readShowerHeadParams();
        setNightLightView(mIsNightLightOn);
        setLightShowView(mIsLightShowOn);
        setWhiteNoiseView(mIsWhiteNoiseOn);
        // The running mode is read with a default of 1, so a device with no stored mode allows
        // every toggle.
        this.mRunningMode =  settings.getInt("running_mode_" + mRegistrationId, 1);
    }

    /**
     * Logs the HTTP status and the response body from a Volley error; nothing is logged when the
     * error or its networkResponse is null, as happens when no response arrived.
     */
    private void printErrorMessage(VolleyError error){
        if(error !=null) {
            if (error.networkResponse != null) {

                String statusCode = String.valueOf(error.networkResponse.statusCode);
                //get response body and parse with appropriate encoding
                try {
                    // UTF-8 is a charset every Java platform must support, so this decoding does
                    // not throw UnsupportedEncodingException in practice.
                    String body = new String(error.networkResponse.data, "UTF-8");
                    Log.d(TAG, statusCode+":"+body);
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
    }
}
