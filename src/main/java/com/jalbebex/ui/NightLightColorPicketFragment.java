/*
 * Shows and changes one device's night light: whether it is on or off, one of eight colour codes
 * and one of three brightness levels. onCreate finds the device by the registration id passed as
 * an argument and reads the portal token. Each onStart publishes a get command, hands the reply to
 * a CommonUtil parser together with the registration id, and then refreshParameters reloads the
 * fields from settings and redraws. Clicks change the fields first and redraw, then publish a set
 * command. The Volley callbacks either save the accepted values under settings keys ending in the
 * registration id, or roll back to the previous values that resetNightLightColorSelection and the
 * brightness clicks store.
 */
package com.jalbebex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.util.CommonUtil;

/**
 * Handles every click itself; initialize registers this fragment as the listener on each clickable
 * view, and onClick dispatches by view id.
 */
public class NightLightColorPicketFragment extends Fragment implements
		View.OnClickListener {

	private static final String TAG = "NightLightColorPicketFragment";

	private LinearLayout mNightLightLayout;

	private ImageView mNightLightOff;

	private TextView mNightLightText;

	/**
	 * Comes from the "reg_id" argument and is also the suffix of the settings keys
	 * night_light_on_, night_light_color_ and night_light_intensity_ read in
	 * readNightLightParameter.
	 */
	private String mRegistrationId;

	/**
	 * Selection markers, one per colour button; each click path and each detail redraw hides all
	 * eight and then shows at most one.
	 */
	private ImageView mNightLightAutoSel;

	private ImageView mNightLightBlueSel;

	private ImageView mNightLightCyanSel;

	private ImageView mNightLightGreenSel;

	private ImageView mNightLightPurpleSel;

	private ImageView mNightLightRedSel;

	private ImageView mNightLightWhiteSel;

	private ImageView mNightLightYellowSel;

	private LinearLayout mColorSelectorLayout;

	private TextView mBrightnessHighTv;

	private TextView mBrightnessLowTv;

	private TextView mBrightnessMediumTv;

	/**
	 * Flipped as soon as the user taps, before the device answers; the response or error callback
	 * puts it back if the request fails.
	 */
	private boolean mIsNightLightOn = false;
	private Device mSelectedDevice;
	private SecureConfig settings = HubbleApplication.AppConfig;

	/**
	 * Colour code: 0 means none selected, and 1 to 8 map to blue, green, cyan, red, purple,
	 * yellow, white and auto, as setNightLightDetailView shows.
	 */
	private int mNightLightColor;
	/**
	 * Brightness level: 0 means unknown, and 1, 2 and 3 select the low, medium and high drawables
	 * in setNightLightBrightness.
	 */
	private int mNightLightIntensity;
	private Context mContext;
	/**
	 * Read once in onCreate, with null when the setting is absent, and passed to every
	 * PublishCommand this fragment builds.
	 */
	private String mAutoToken;
	/**
	 * Rollback copies: the set callbacks restore these when a colour or brightness change fails.
	 */
	private int mPrevNightLightColor;
	private int mPrevNightLightIntensity;

	/**
	 * Lets the on/off response redraw the colour markers only while the selector panel is open.
	 */
	private boolean isNightLightDetailViewVisible = false;

	private ProgressDialog mProgressDialog;
	private DeviceManager mDeviceManager;

	public NightLightColorPicketFragment() {
	}

	/**
	 * Stores the id under "reg_id", the same key onCreate reads back.
	 */
	public static NightLightColorPicketFragment newInstance(String regID) {
		NightLightColorPicketFragment fragment = new NightLightColorPicketFragment();
		Bundle args = new Bundle();
		args.putString("reg_id", regID);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mRegistrationId = getArguments().getString("reg_id");
			// Later command builders take the registration id from this device's profile, not from
			// the mRegistrationId field.
			mSelectedDevice = DeviceSingleton.getInstance().getDeviceByRegId(
					mRegistrationId);
		}
		mAutoToken = settings.getString("string_PortalToken", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View view = inflater.inflate(
				R.layout.fragment_night_light_color_picker, container, false);
		initialize(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the view is refreshed from the device each time the fragment
		// becomes visible again.
		mDeviceManager = DeviceManager.getInstance(mContext
				.getApplicationContext());
		getNightLightParameters();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws at once from stored settings, so the screen shows something before the fetch
		// started in onStart returns.
		refreshParameters();
	}

	@Override
	public void onDestroyView() {
		// Clearing the field makes the next showProgressDialog build a new dialog for the activity
		// that is current at that time.
		dismissProgressDialog();
		mProgressDialog = null;
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {

		int viewId = view.getId();
		switch (viewId) {
		// Both images toggle the light. The flag is flipped first so the request carries the new
		// state, and both callbacks turn it back if the request fails.
		case R.id.night_light_img:
		case R.id.night_light_img_off:
			showProgressDialog();
			mIsNightLightOn = !mIsNightLightOn;
			setNightLightOnOff(mIsNightLightOn);
			break;
		// Opening the panel redraws the markers and the brightness from the current fields.
		case R.id.color_picker: {
			mColorSelectorLayout.setVisibility(View.VISIBLE);
			setNightLightDetailView();
			isNightLightDetailViewVisible = true;
			break;
		}
		case R.id.close:
			mColorSelectorLayout.setVisibility(View.GONE);
			setNightLightView(mIsNightLightOn);
			isNightLightDetailViewVisible = false;
			break;

		// Each brightness click saves the old level for rollback, draws the new one straight away,
		// and sends it with isColorChange false so that a failure restores the intensity, not the
		// colour.
		case R.id.night_light_brightness_low_tv:
			mPrevNightLightIntensity = mNightLightIntensity;
			mNightLightIntensity = 1;
			setNightLightBrightness();
			setNightLightParams(false);
			break;

		case R.id.night_light_brightness_medium_tv:
			mPrevNightLightIntensity = mNightLightIntensity;
			mNightLightIntensity = 2;
			setNightLightBrightness();
			setNightLightParams(false);
			break;

		case R.id.night_light_brightness_high_tv:
			mPrevNightLightIntensity = mNightLightIntensity;
			mNightLightIntensity = 3;
			setNightLightBrightness();
			setNightLightParams(false);
			break;

		// The colour clicks share one pattern. The reset also copies the current colour into
		// mPrevNightLightColor. A different colour is selected and sent, while tapping the colour
		// already selected turns the light off. For example, tapping yellow (6) twice: the second
		// reset saves 6 as the previous colour, and setNightLightColorOff sets the colour to 0 and
		// sends off.
		case R.id.nl_yellow:
			resetNightLightColorSelection();
			if (mNightLightColor != 6) {
				mNightLightYellowSel.setVisibility(View.VISIBLE);
				mNightLightColor = 6;
				setNightLightParams(true);
			} else {
				setNightLightColorOff();
			}
			break;

		case R.id.nl_white:
			resetNightLightColorSelection();
			if (mNightLightColor != 7) {
				mNightLightWhiteSel.setVisibility(View.VISIBLE);
				mNightLightColor = 7;
				setNightLightParams(true);
			} else {
				setNightLightColorOff();
			}
			break;

		case R.id.nl_red:
			resetNightLightColorSelection();
			if (mNightLightColor != 4) {
				mNightLightRedSel.setVisibility(View.VISIBLE);
				mNightLightColor = 4;
				setNightLightParams(true);
			} else {
				setNightLightColorOff();
			}
			break;

		case R.id.nl_cyan:
			resetNightLightColorSelection();
			if (mNightLightColor != 3) {
				mNightLightCyanSel.setVisibility(View.VISIBLE);
				mNightLightColor = 3;
				setNightLightParams(true);
			} else {
				setNightLightColorOff();
			}
			break;

		case R.id.nl_purple:
			resetNightLightColorSelection();
			if (mNightLightColor != 5) {
				mNightLightPurpleSel.setVisibility(View.VISIBLE);
				mNightLightColor = 5;
				setNightLightParams(true);
			} else {
				setNightLightColorOff();
			}
			break;

		case R.id.nl_blue:
			resetNightLightColorSelection();
			if (mNightLightColor != 1) {
				// The field is set before the marker here, unlike the other branches, but the
				// result is the same.
				mNightLightColor = 1;
				mNightLightBlueSel.setVisibility(View.VISIBLE);
				setNightLightParams(true);
			} else {
				setNightLightColorOff();
			}
			break;

		case R.id.nl_green:
			resetNightLightColorSelection();
			if (mNightLightColor != 2) {
				mNightLightGreenSel.setVisibility(View.VISIBLE);
				mNightLightColor = 2;
				setNightLightParams(true);
			} else {
				setNightLightColorOff();
			}
			break;

		case R.id.nl_auto:
			resetNightLightColorSelection();
			if (mNightLightColor != 8) {
				mNightLightAutoSel.setVisibility(View.VISIBLE);
				mNightLightColor = 8;
				setNightLightParams(true);
			} else {
				setNightLightColorOff();
			}

			break;
		}
	}

	/**
	 * This method will look up the views of the layout and register click
	 * listeners
	 */
	private void initialize(View view) {

		// Each cast expects the layout to hold a view of that type under the id; the fields are
		// used later without null checks.
		mNightLightLayout = (LinearLayout) view.findViewById(R.id.night_light_on_layout);
		view.findViewById(R.id.night_light_img).setOnClickListener(this);
		mNightLightOff = (ImageView) view.findViewById(R.id.night_light_img_off);
		mNightLightOff.setOnClickListener(this);
		view.findViewById(R.id.color_picker).setOnClickListener(this);
		mNightLightText = (TextView) view.findViewById(R.id.night_light_status);
		mColorSelectorLayout = (LinearLayout) view.findViewById(R.id.color_selector_layout);

		view.findViewById(R.id.close).setOnClickListener(this);
		view.findViewById(R.id.nl_yellow).setOnClickListener(this);
		mNightLightYellowSel = (ImageView) view
				.findViewById(R.id.nl_selected_yellow);

		view.findViewById(R.id.nl_white).setOnClickListener(this);
		mNightLightWhiteSel = (ImageView) view
				.findViewById(R.id.nl_selected_white);

		view.findViewById(R.id.nl_red).setOnClickListener(this);
		mNightLightRedSel = (ImageView) view.findViewById(R.id.nl_selected_red);

		view.findViewById(R.id.nl_cyan).setOnClickListener(this);
		mNightLightCyanSel = (ImageView) view
				.findViewById(R.id.nl_selected_cyan);

		view.findViewById(R.id.nl_purple).setOnClickListener(this);
		mNightLightPurpleSel = (ImageView) view
				.findViewById(R.id.nl_selected_purple);

		view.findViewById(R.id.nl_blue).setOnClickListener(this);
		mNightLightBlueSel = (ImageView) view
				.findViewById(R.id.nl_selected_blue);

		view.findViewById(R.id.nl_green).setOnClickListener(this);
		mNightLightGreenSel = (ImageView) view
				.findViewById(R.id.nl_selected_green);

		view.findViewById(R.id.nl_auto).setOnClickListener(this);
		mNightLightAutoSel = (ImageView) view
				.findViewById(R.id.nl_selected_auto);

		mBrightnessLowTv = (TextView) view
				.findViewById(R.id.night_light_brightness_low_tv);
		mBrightnessLowTv.setOnClickListener(this);
		mBrightnessMediumTv = (TextView) view
				.findViewById(R.id.night_light_brightness_medium_tv);
		mBrightnessMediumTv.setOnClickListener(this);
		mBrightnessHighTv = (TextView) view
				.findViewById(R.id.night_light_brightness_high_tv);
		mBrightnessHighTv.setOnClickListener(this);
	}

	/**
	 * Shows the night light ON/OFF state on UI
	 */
	private void setNightLightView(boolean isNightLightOn) {

		// The on layout and the off image are shown one at a time. The method always ends by
		// redrawing the detail view, so the markers and brightness stay in step.
		if (isNightLightOn) {
			mNightLightText.setText(getString(R.string.on));
			mNightLightLayout.setVisibility(View.VISIBLE);
			mNightLightOff.setVisibility(View.GONE);
		} else {
			mNightLightText.setText(getString(R.string.off));
			mNightLightLayout.setVisibility(View.GONE);
			mNightLightOff.setVisibility(View.VISIBLE);
		}
		setNightLightDetailView();

	}

	/**
	 * This method will read night light parameters from local storage
	 */

	private void readNightLightParameter() {

		// With no registration id the fields keep their values. When a key is missing the defaults
		// are false, 0 and 0, which mean off, no colour and unknown brightness.
		if (mRegistrationId != null) {
			mIsNightLightOn = settings.getBoolean("night_light_on_" + mRegistrationId, false);
			mNightLightColor = settings.getInt("night_light_color_" + mRegistrationId, 0);
			mNightLightIntensity = settings.getInt("night_light_intensity_" + mRegistrationId, 0);
			Log.d(TAG, "Night Light - " + mIsNightLightOn + " Color :" + mNightLightColor);
		}
	}

	/**
	 * This method will set night light parameters on UI
	 */
	private void setNightLightDetailView() {
		// Hides all markers and, as a side effect, records the current colour as the previous one.
		// Codes outside 1 to 8, including 0, fall to default and leave every marker hidden.
		resetNightLightColorSelection();
		switch (mNightLightColor) {
		case 1:
			mNightLightBlueSel.setVisibility(View.VISIBLE);
			break;
		case 2:
			mNightLightGreenSel.setVisibility(View.VISIBLE);
			break;
		case 3:
			mNightLightCyanSel.setVisibility(View.VISIBLE);
			break;
		case 4:
			mNightLightRedSel.setVisibility(View.VISIBLE);
			break;
		case 5:
			mNightLightPurpleSel.setVisibility(View.VISIBLE);
			break;
		case 6:
			mNightLightYellowSel.setVisibility(View.VISIBLE);
			break;
		case 7:
			mNightLightWhiteSel.setVisibility(View.VISIBLE);
			break;
		case 8:
			mNightLightAutoSel.setVisibility(View.VISIBLE);
			break;
		default:
			mNightLightAutoSel.setVisibility(View.GONE);
			mNightLightBlueSel.setVisibility(View.GONE);
			mNightLightGreenSel.setVisibility(View.GONE);
			mNightLightCyanSel.setVisibility(View.GONE);
			mNightLightRedSel.setVisibility(View.GONE);
			mNightLightPurpleSel.setVisibility(View.GONE);
			mNightLightYellowSel.setVisibility(View.GONE);
			mNightLightWhiteSel.setVisibility(View.GONE);
			break;
		}

		setNightLightBrightness();
	}

	/**
	 * This method will set night light brightness on UI
	 */
	private void setNightLightBrightness() {

		// Shows exactly one of the three "on" drawables. Intensity 0 or any other value leaves the
		// drawables as they were.
		switch (mNightLightIntensity) {
		case 1: {
			mBrightnessLowTv
					.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(
									R.drawable.night_light_brightness_low_on),
							null, null);

			mBrightnessMediumTv
					.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources()
									.getDrawable(
											R.drawable.night_light_brightness_medium_off),
							null, null);

			mBrightnessHighTv
					.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(
									R.drawable.night_light_brightness_high_off),
							null, null);
			break;
		}

		case 2: {

			mBrightnessLowTv
					.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(
									R.drawable.night_light_brightness_low_off),
							null, null);

			mBrightnessMediumTv
					.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources()
									.getDrawable(
											R.drawable.night_light_brightness_medium_on),
							null, null);

			mBrightnessHighTv
					.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(
									R.drawable.night_light_brightness_high_off),
							null, null);
			break;
		}

		case 3: {
			mBrightnessLowTv
					.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(
									R.drawable.night_light_brightness_low_off),
							null, null);

			mBrightnessMediumTv
					.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources()
									.getDrawable(
											R.drawable.night_light_brightness_medium_off),
							null, null);

			mBrightnessHighTv
					.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(
									R.drawable.night_light_brightness_high_on),
							null, null);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * To trigger set night light ON/OFF api
	 */
	private void setNightLightOnOff(boolean isNightLightOn) {

		// Sends set_soc_night_light_on with the value "1" for on and "0" for off.
		PublishCommand command = new PublishCommand(mAutoToken,
				mSelectedDevice.getProfile().getRegistrationId(),
				"set_soc_night_light_on", null);
		int status = 0;
		if (isNightLightOn)
			status = 1;

		command.setValue("" + status);

		mDeviceManager.publishCommandRequest(command,
				new Response.Listener<JobStatusResponse>() {
					@Override
					public void onResponse(JobStatusResponse response) {

						// Dismissed first, so the dialog closes whatever the outcome.
						dismissProgressDialog();

						String responseMessage = response.getData().getOutput()
								.getResponseMessage();
						int statusCode = response.getStatus();

						Log.d(TAG, "Response Code :" + statusCode
								+ " and Response Body : " + responseMessage);

						// The reply counts as success only with status 200, a non-null message,
						// and a message that contains neither "-1" nor "-3".
						if (statusCode == 200 && responseMessage != null
								&& !responseMessage.contains("-1")
								&& !responseMessage.contains("-3")) {

							mIsNightLightOn = isNightLightOn;
							settings.putBoolean("night_light_on_" +
									mSelectedDevice.getProfile().getRegistrationId(),
									mIsNightLightOn);
							// The callback can arrive after the fragment is detached; settings are
							// still written, but the view is touched only while attached.
							if (isAdded()) {
								setNightLightView(mIsNightLightOn);
							}

							// response carries "<key>=<intensity>,<key>=<color>"
							if (isNightLightOn) {
								// When the light is turned on, the reply carries the intensity and
								// the colour. For "a=2,b=6" the split gives "a=2" and "b=6", so
								// intensity 2 is saved and colour 6 is saved and marked if the
								// panel is open. Values outside 1 to 3 or 1 to 8 are ignored.
								if ((responseMessage != null) && responseMessage.contains(",")) {
									String[] responseArray = responseMessage.split(",");
									if (responseArray != null && responseArray.length == 2) {
										// If the intensity text is not a number, the exception
										// skips the colour part too; a value already saved stays
										// saved.
										try {
											String intensityVal;
											String colorVal;
											int nightLightIntensity;
											int nightLightColor;
											if (responseArray[0].contains("=")) {
												String[] arr = responseArray[0]
														.split("=");
												if (arr != null && arr.length == 2) {
													intensityVal = arr[1];
													nightLightIntensity = Integer
															.parseInt(intensityVal);
													if (nightLightIntensity >= 1
															&& nightLightIntensity <= 3) {
														mNightLightIntensity = nightLightIntensity;

														settings.putInt(
																"night_light_intensity_"
																		+ mSelectedDevice
																				.getProfile()
																				.getRegistrationId(),
																nightLightIntensity);
													}
												}
											}

											if (responseArray[1].contains("=")) {
												String arr[] = responseArray[1]
														.split("=");
												if (arr != null && arr.length == 2) {
													colorVal = arr[1];
													nightLightColor = Integer
															.parseInt(colorVal);
													if (nightLightColor >= 1
															&& nightLightColor <= 8) {
														settings.putInt(
																"night_light_color_"
																		+ mSelectedDevice
																				.getProfile()
																				.getRegistrationId(),
																nightLightColor);

														mNightLightColor = nightLightColor;

														if (isAdded()
																&& isNightLightDetailViewVisible) {

															setNightLightDetailView();
														}

													}
												}
											}

										} catch (NumberFormatException e) {
											Log.e(TAG,
													"number format exception while parsing night light response");
										}
									}
								}
							}
						} else {
							if (isAdded())
								Toast.makeText(getActivity(),
										getString(R.string.set_night_light_on_off_failed),
										Toast.LENGTH_SHORT).show();

							// On failure the flag is set to the opposite of the requested state.
							// If an off request came from setNightLightColorOff, which cleared the
							// colour to 0, the colour saved before the clear is restored.
							mIsNightLightOn = !isNightLightOn;
							if (!isNightLightOn && mNightLightColor == 0)
								mNightLightColor = mPrevNightLightColor;
							settings.putBoolean("night_light_on_" +
									mSelectedDevice.getProfile().getRegistrationId(),
									mIsNightLightOn);
							if (isAdded())
								setNightLightView(mIsNightLightOn);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "error in setNightLight");
						dismissProgressDialog();
						if (isAdded())
							Toast.makeText(getActivity(),
									getString(R.string.set_night_light_on_off_failed),
									Toast.LENGTH_SHORT).show();
						// A network error gets the same rollback as a refused reply: toast, revert
						// the flag, restore the cleared colour, save, and redraw while attached.
						mIsNightLightOn = !isNightLightOn;
						if (!isNightLightOn && mNightLightColor == 0)
							mNightLightColor = mPrevNightLightColor;
						settings.putBoolean("night_light_on_" +
								mSelectedDevice.getProfile().getRegistrationId(),
								mIsNightLightOn);
						if (isAdded())
							setNightLightView(mIsNightLightOn);
					}
				});
	}

	/**
	 * To trigger set night light api
	 */
	private void setNightLightParams(final boolean isColorChange) {
		// Replaces zeros so the command never carries 0. A first brightness tap with no stored
		// colour sends colour code 1, and a first colour tap with no stored level sends intensity
		// 1.
		if (mNightLightIntensity == 0) {
			mNightLightIntensity = 1;
		}
		if (mNightLightColor == 0) {
			mNightLightColor = 1;
		}
		PublishCommand command = new PublishCommand(mAutoToken,
				mSelectedDevice.getProfile().getRegistrationId(),
				"set_soc_night_light", null);
		// The intensity goes in the value field and the colour code in the mode field; the
		// duration is always "255".
		command.setValue("" + mNightLightIntensity);
		command.setMode("" + mNightLightColor);
		command.setDur("255");

		mDeviceManager.publishCommandRequest(command,
				new Response.Listener<JobStatusResponse>() {
					@Override
					public void onResponse(JobStatusResponse response) {

						String responseMessage = response.getData().getOutput()
								.getResponseMessage();
						int statusCode = response.getStatus();

						Log.d(TAG, "Response Code:" + statusCode
								+ " and ResponseBody : " + responseMessage);

						// Success here means status 200 and a non-null message that contains "0".
						// Both values are then saved, and the light is recorded as on.
						if (statusCode == 200 && responseMessage != null
								&& responseMessage.contains("0")) {

							settings.putInt(
									"night_light_color_"
											+ mSelectedDevice.getProfile()
													.getRegistrationId(),
									mNightLightColor);
							settings.putInt(
									"night_light_intensity_"
											+ mSelectedDevice.getProfile()
													.getRegistrationId(),
									mNightLightIntensity);

							mIsNightLightOn = true;

							settings.putBoolean("night_light_on_" +
									mSelectedDevice.getProfile().getRegistrationId(),
									mIsNightLightOn);
						} else {
							// Rollback and redraw happen only while the fragment is attached; when
							// it is detached the fields keep the values that were sent.
							if (isAdded()) {
								Toast.makeText(getActivity(),getResources().getString(R.string.viewfinder_nl_failed),Toast.LENGTH_SHORT).show();

								if (isColorChange) {
									mNightLightColor = mPrevNightLightColor;
								} else {
									mNightLightIntensity = mPrevNightLightIntensity;
								}
								setNightLightDetailView();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "error in setNightLightParams");

						if (isAdded()) {
							Toast.makeText(getActivity(),getResources().getString(R.string.viewfinder_nl_failed),Toast.LENGTH_SHORT).show();

							if (isColorChange) {
								mNightLightColor = mPrevNightLightColor;
							} else {
								mNightLightIntensity = mPrevNightLightIntensity;
							}
							setNightLightDetailView();
						}
					}
				});

	}

	/**
	 * This method will reset night light color selection on UI
	 */
	private void resetNightLightColorSelection() {
		// Every colour click and every detail redraw pass through here, so this copy always holds
		// the colour in effect just before the latest change.
		mPrevNightLightColor = mNightLightColor;
		mNightLightAutoSel.setVisibility(View.GONE);
		mNightLightBlueSel.setVisibility(View.GONE);
		mNightLightGreenSel.setVisibility(View.GONE);
		mNightLightCyanSel.setVisibility(View.GONE);
		mNightLightRedSel.setVisibility(View.GONE);
		mNightLightPurpleSel.setVisibility(View.GONE);
		mNightLightYellowSel.setVisibility(View.GONE);
		mNightLightWhiteSel.setVisibility(View.GONE);

	}

	/**
	 * This method will disable night light by default color selection on UI
	 */
	private void setNightLightColorOff() {
		// The off state is saved at once, before the device answers; the on/off callbacks
		// overwrite it if the request fails.
		mNightLightColor = 0;
		mIsNightLightOn = false;
		setNightLightOnOff(mIsNightLightOn);
		settings.putBoolean("night_light_on_" + mSelectedDevice.getProfile().getRegistrationId(), mIsNightLightOn);
	}

	/**
	 * The dialog has no title bar and can be closed with back or an outside touch, which does not
	 * cancel the request.
	 */
	private void createProgressDialog() {
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage(getString(R.string.please_wait));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	private void showProgressDialog() {
		// Built on first use after creation or after onDestroyView cleared the field.
		if (mProgressDialog == null) {
			createProgressDialog();
		}
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		// Does nothing when no dialog exists or it is not showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void getNightLightParameters() {

		// Returns without fetching when the fragment has no context yet.
		if (mContext == null) {
			return;
		}

		String getCommand;
		// Profiles that support the colour picker use the colour get command; the rest use the
		// camera parameter command and the shower head parser.
		if (mSelectedDevice.getProfile().isNightLightColorPickerSupported()) {
			getCommand = "get_soc_night_light";
		} else {
			getCommand = "camera_parameter_setting_3";
		}
		PublishCommand command = new PublishCommand(mAutoToken,
				mSelectedDevice.getProfile().getRegistrationId(), getCommand,
				null);

		mDeviceManager.publishCommandRequest(command,
				new Response.Listener<JobStatusResponse>() {
					@Override
					public void onResponse(JobStatusResponse response) {

						String responseMessage = response.getData().getOutput()
								.getResponseMessage();
						int statusCode = response.getStatus();
						Log.d(TAG, "Response Body : - " + responseMessage);

						if (statusCode == 200 && responseMessage != null) {
							// The text after the first colon, up to any next colon, is the
							// parameter body. A reply with no colon is ignored, and no refresh
							// happens.
							String[] params = responseMessage.split(":");
							if (params.length >= 2) {

								String reponseBody = params[1];
								if (mSelectedDevice.getProfile()
										.isNightLightColorPickerSupported()) {
									CommonUtil.parseNightLightParams(
											reponseBody, mSelectedDevice
													.getProfile().registrationId);
								} else {
									CommonUtil.parseShowerHeadParams(
											reponseBody, mSelectedDevice
													.getProfile().registrationId);
								}

								// Reloads the fields from settings after parsing and redraws.
								refreshParameters();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "error in getCameraParams");
						// Even on error the view is redrawn from the values already stored.
						refreshParameters();
					}
				});

	}

	public void refreshParameters() {
		// Returns when the fragment is not attached, because the redraw needs resources and views;
		// late callbacks reach this check.
		if (!isAdded()) {
			return;
		}

		readNightLightParameter();
		setNightLightView(mIsNightLightOn);

	}
}
