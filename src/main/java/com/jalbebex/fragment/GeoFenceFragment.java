/*
 * Lets the user place a circular geofence on a map, choose a notification mode for it (off, notify
 * when inside, notify when away), and store both in the shared SecureConfig. onStart checks
 * location services and permissions, asking for them through dialogs and
 * onRequestPermissionsResult, then starts periodic fused location updates that move a red
 * current-location marker. In parallel, onActivityCreated attaches a child map, and onMapReady
 * restores the saved green geofence marker once the location checks have passed. Tapping or
 * dragging on the map moves that marker, redraws its radius circle and registers a geofence whose
 * transitions are broadcast to GeofenceBroadcastReceiver. Saving writes the keys "latitude",
 * "longitude", "geo_fence_radius" and "geo_fence_status", which the next visit reads back, and
 * registers or unregisters notifications depending on whether the current fix lies inside the
 * radius.
 */
package com.jalbebex.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syvalia.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.notifications.NotificationUtils;
import com.jalbebex.receiver.GeofenceBroadcastReceiver;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.ui.RadiusEditText;
import com.calrizo.syvalia.ui.ApplicationSettingsActivity;

/**
 * A single instance is the listener for map taps, marker clicks and drags, radio group changes and
 * the settings activity's back press. The map listeners are installed in onMapReady, and the radio
 * listener is attached at the end of initialize.
 */
public class GeoFenceFragment extends Fragment
        implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMarkerDragListener, RadioGroup.OnCheckedChangeListener, ApplicationSettingsActivity.OnBackPress {

    /**
     * Interval between fused location updates, in milliseconds (15000).
     */
    private static final int UPDATE_INTERVAL = 15 * 1000;  // 15 sec
    /**
     * Integer division gives 5000 ms, the shortest gap at which updates may be delivered.
     */
    private static final int FASTEST_INTERVAL = UPDATE_INTERVAL / 3;
    /**
     * Fallback radius in metres, used by drawGeofence and startGeofence when the radius field
     * cannot be parsed.
     */
    private static final float GEOFENCE_RADIUS = 100;

    private static final String TAG = "GeoFenceFragment";
    /**
     * Bundle key used to carry mRequestingLocationUpdates across recreation of the fragment.
     */
    private static final String REQUESTING_LOCATION_UPDATES_KEY = "request_location_update_key";
    private LinearLayout mRootLayout;
    /**
     * Set by either onAttach overload and cleared in onDetach. Permission checks, the geofence
     * pending intent and the add-failure snackbar read it.
     */
    private Context mContext;
    /**
     * Green, draggable marker for the geofence centre. It is null until the user taps the map or
     * stored coordinates are restored, and the save, radio and drag handlers all branch on it.
     */
    private Marker mGeoFenceMarker;
    /**
     * Red marker for the latest location fix. Each update removes it and adds a new one, so at
     * most one is on the map.
     */
    private Marker mLocationMarker;
    /**
     * Latest fix, written both by the one-shot getLastLocation call and by every update callback.
     */
    private Location mLastLocation;

    /**
     * Circle drawn around the geofence marker. It is removed before each redraw, so only one
     * circle is shown.
     */
    private Circle mGeoFenceLimits;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private RadiusEditText mGeoFenceRadiusEt;
    private RadioButton mGeoFenceOffRb;
    private RadioButton mGeoFenceInRb;
    private RadioButton mGeoFenceAwayRB;
    private RadioGroup mGeoFenceRadioGroup;
    /**
     * Shared persistent store taken from the application. Every geofence setting on this screen is
     * read from and written to it by string key.
     */
    private SecureConfig mSecureConfig = HubbleApplication.AppConfig;
    /**
     * Notification mode: 0 off, 1 notify when away, 2 notify when inside. It is loaded when the
     * screen opens and updated on save. Cancel and back write it into "geo_fence_status", undoing
     * radio taps, which write to the store immediately.
     */
    private int mLastGeoFenceNotificationStatus;
    private PendingIntent mGeoFencingPendingIntent;
    private GeofencingClient mGeofencingClient;
    /**
     * Guards against starting location updates twice. onStop clears it, and it is saved to and
     * restored from the instance state bundle.
     */
    private boolean mRequestingLocationUpdates = false;
    private SupportMapFragment mMapFragment;

    /**
     * Map instance; stays null until onMapReady runs.
     */
    private GoogleMap mGoogleMAP;
    /**
     * Set once the service and permission checks in onStart or checkLocationPermission have let
     * the flow continue. Both onStart and onMapReady test it, so the saved marker is restored by
     * whichever of the two runs last.
     */
    private boolean isLocationEnable = false;

    public GeoFenceFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty arguments bundle; no arguments are read back.
     */
    public static GeoFenceFragment newInstance() {
        GeoFenceFragment fragment = new GeoFenceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both onAttach overloads store the host, so mContext is set whichever one the framework
     * calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Reports a screen view to analytics on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Geo Fence Settings");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach mContext is null. addGeofence's failure listener checks for this before
        // using it.
        mContext = null;
    }

    /**
     * Creates the fused location and geofencing clients lazily and only once. Without an activity
     * both stay null. Both callers run this before getLastKnownLocation, which uses the fused
     * client.
     */
    private void createLocationServiceClient() {

        if ( mFusedLocationClient == null && getActivity() != null ) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient( getActivity() );
        }

        if ( mGeofencingClient == null && getActivity() != null ) {
            mGeofencingClient = LocationServices.getGeofencingClient(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.geo_fence_fragment, container, false);
        // Wires every view before the view is returned, so the listeners exist before any user
        // input.
        initialize(view);
        return view;
    }

    /**
     * Finds the views, installs the save, cancel and radius listeners, and restores the saved
     * radius and mode. The radio listener is attached last so restoring the checked button does
     * not count as a user change.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initialize(View view) {
        if (getActivity() != null) {
            // The activity's root view is the snackbar anchor for this screen.
            mRootLayout = getActivity().findViewById(R.id.root_view);
        }
        Button geoFenceSaveBtn = view.findViewById(R.id.geo_fence_save);
        // Save handler. It stores the marker position and radius, recomputes the notification mode
        // against the current fix, then shows a confirmation and leaves the screen.
        geoFenceSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng latLng = null;
                // Without a geofence marker nothing is stored, but the confirmation and back
                // navigation below still run.
                if (mGeoFenceMarker != null) {
                    latLng = mGeoFenceMarker.getPosition();

                    // Save Lat-Lng of Geo Fence to App Config
                    mSecureConfig.putString("latitude", String.valueOf(latLng.latitude));
                    mSecureConfig.putString("longitude", String.valueOf(latLng.longitude));
                    // Defaults to 100 when the field is blank or the text does not parse. For
                    // example "" gives 100, "250" gives 250, and "abc" throws inside the try,
                    // which the empty catch ignores, leaving 100.
                    int radius = 100;
                    try {
                        String radiusStr = mGeoFenceRadiusEt.getText().toString();
                        if (radiusStr.length() > 0) {
                            radius = Integer.parseInt(radiusStr);
                        }
                    } catch (Exception e) {
                    }
                    //Save Geo Fence Radius to App Config
                    mSecureConfig.putInt("geo_fence_radius", radius);


                    // The portal token is passed to unregisterNotification below and decides
                    // whether the off mode re-registers.
                    String portalToken = mSecureConfig.getString("string_PortalToken", null);
                    int portalId = mSecureConfig.getInt("long_push_notification_app_id", -1);
                    // The mode is recomputed and persisted only when a current-location marker
                    // exists. Otherwise "geo_fence_status" keeps whatever the radio taps wrote.
                    if (mLocationMarker != null) {
                        // distanceBetween writes the distance in metres into gap[0], with the
                        // initial bearing in gap[1].
                        float gap[] = new float[2];
                        Location.distanceBetween(mLocationMarker.getPosition().latitude, mLocationMarker.getPosition().longitude, mGeoFenceMarker.getPosition().latitude, mGeoFenceMarker
                                .getPosition().longitude, gap);
                        // A point is inside when its distance is at most the radius. For example,
                        // 150 m with radius 100 is outside, and exactly 100 m is inside.
                        boolean inRegion = (gap[0] > radius) ? false : true;
                        switch (mGeoFenceRadioGroup.getCheckedRadioButtonId()) {
                            // Away mode: notifications are registered while the user is outside
                            // the fence and unregistered while inside.
                            case R.id.notify_away_geo_fence_rb:
                                mLastGeoFenceNotificationStatus = 1;
                                if (!inRegion) {
                                    NotificationUtils.registerNotification(getActivity(), true);
                                } else {
                                    NotificationUtils.unRegisterNotification(getActivity(), portalToken);
                                }
                                break;
                            // Inside mode is the reverse: registered while inside, unregistered
                            // while outside.
                            case R.id.notify_in_geo_fence_rb:
                                mLastGeoFenceNotificationStatus = 2;

                                if (inRegion) {
                                    NotificationUtils.registerNotification(getActivity(), true);
                                } else {
                                    NotificationUtils.unRegisterNotification(getActivity(), portalToken);
                                }

                                break;
                            // Off mode re-registers notifications when a token exists, then
                            // removes geofences registered through the same pending intent.
                            case R.id.notify_off_geo_fence_rb:
                                mLastGeoFenceNotificationStatus = 0;
                                if (portalToken != null && getActivity() != null) {
                                    NotificationUtils.registerNotification(getActivity(), true);
                                }
                                if (null != mGeofencingClient) {
                                    mGeofencingClient
                                            .removeGeofences(createGeofencePendingIntent())
                                            .addOnSuccessListener(getActivity(), new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    // Geofences removed
                                                }
                                            })
                                            .addOnFailureListener(getActivity(), new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    // Failed to remove geofences
                                                }
                                            });
                                }
                                break;
                            default:
                                break;
                        }
                        // Persists the mode chosen here, so a later cancel or back press writes
                        // this same value.
                        mSecureConfig.putInt("geo_fence_status", mLastGeoFenceNotificationStatus);
                    }
                }

                // The casts assume the host activity is an ApplicationSettingsActivity.
                if (getActivity() != null) {
                    ((ApplicationSettingsActivity) getActivity()).showMessage(false, getResources().getString(R.string.geo_fence_save));
                    ((ApplicationSettingsActivity) getActivity()).onBackPressed();
                }
            }
        });

        // Get the radius of circle
        mGeoFenceRadiusEt = view.findViewById(R.id.geo_fence_radius_et);
        // -1 marks a radius that was never saved; it is shown as 100.
        int oldRadius = mSecureConfig.getInt("geo_fence_radius", -1);
        if (oldRadius == -1) {
            oldRadius = 100;
        }
        String oldRadiusStr = String.valueOf(oldRadius);
        // String.valueOf never returns null, so the saved radius is always shown, with the cursor
        // placed after its last digit.
        if (oldRadiusStr != null) {
            mGeoFenceRadiusEt.setText(oldRadiusStr);
            mGeoFenceRadiusEt.setSelection(oldRadiusStr.length());
        }
        // On the keyboard's Done action, the radius is range-checked, the circle is redrawn and
        // the geofence is registered again.
        mGeoFenceRadiusEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // Starts at 0, so non-numeric text falls into the out-of-range branch below.
                    int radius = 0;
                    try {
                        radius = Integer.parseInt(mGeoFenceRadiusEt.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, Log.getStackTraceString(nfe));
                    }
                    // Accepted range is 100 to 1000 m inclusive. For example, 50 or 1500 shows the
                    // range snackbar and resets the field to "100" before the redraw.
                    if (radius < 100 || radius > 1000) {
                        PublicDefine.showSnackBar(getActivity(), true, mRootLayout, getResources().getString(R.string.range_radius), null, null);
                        mGeoFenceRadiusEt.setText(String.valueOf(100));
                    }
                    // Both calls re-read the field, so they use either the typed value or the
                    // reset "100".
                    drawGeofence();
                    startGeofence();
                }
                // Returning false lets the editor's default action handling still run.
                return false;
            }
        });


        // On a back key-down inside the field, the circle is redrawn only for an in-range radius.
        // No geofence is registered here and the text is not reset.
        mGeoFenceRadiusEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        int radius;
                        try {
                            radius = Integer.parseInt(mGeoFenceRadiusEt.getText().toString());
                        } catch (NumberFormatException nfe) {
                            // Non-numeric text is ignored, and the key is left for default
                            // handling.
                            return false;
                        }

                        if (radius >= 100 && radius <= 1000) {
                            drawGeofence();
                        }
                    }
                }
                // Never consumes the key, so back navigation proceeds as usual.
                return false;
            }
        });

        Button geoFenceCancelBtn = view.findViewById(R.id.geo_fence_cancel);
        // Cancel writes back the mode held in mLastGeoFenceNotificationStatus, undoing any radio
        // taps on this visit.
        geoFenceCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSecureConfig.putInt("geo_fence_status", mLastGeoFenceNotificationStatus);
                if (getActivity() != null) {
                    ((ApplicationSettingsActivity) getActivity()).onBackPressed();
                }
            }
        });

        mGeoFenceAwayRB = view.findViewById(R.id.notify_away_geo_fence_rb);
        mGeoFenceInRb = view.findViewById(R.id.notify_in_geo_fence_rb);
        mGeoFenceOffRb = view.findViewById(R.id.notify_off_geo_fence_rb);
        mGeoFenceRadioGroup = view.findViewById(R.id.geo_fence_radio_group);

        // Runs before the radio listener is attached, so checking the stored mode's button does
        // not reach onCheckedChanged.
        configureGeoFence(true);

        // From here on, each user change to the radio group goes to onCheckedChanged.
        mGeoFenceRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Back navigation restores the mode held in mLastGeoFenceNotificationStatus, the same way
     * cancel does.
     */
    @Override
    public boolean onBackPressed() {
        mSecureConfig.putInt("geo_fence_status", mLastGeoFenceNotificationStatus);
        return false;
    }

    /**
     * Reads the stored mode and colours its label main_blue, and the others black. With true it
     * also loads mLastGeoFenceNotificationStatus and checks the matching button. With false it
     * only recolours, as after a tap, where the button is already checked. Unknown values are
     * treated like 0.
     */
    private void configureGeoFence(boolean ignoreSnackBar) {
        int lastStatus = mSecureConfig.getInt("geo_fence_status", 0);
        if (ignoreSnackBar) {
            mLastGeoFenceNotificationStatus = lastStatus;
        }
        switch (lastStatus) {
            case 0:
                mGeoFenceOffRb.setTextColor(getResources().getColor(R.color.main_blue));
                mGeoFenceInRb.setTextColor(getResources().getColor(R.color.black));
                mGeoFenceAwayRB.setTextColor(getResources().getColor(R.color.black));
                if (ignoreSnackBar) {
                    mGeoFenceOffRb.setChecked(true);
                }
                break;

            case 1:
                mGeoFenceOffRb.setTextColor(getResources().getColor(R.color.black));
                mGeoFenceInRb.setTextColor(getResources().getColor(R.color.black));
                mGeoFenceAwayRB.setTextColor(getResources().getColor(R.color.main_blue));
                if (ignoreSnackBar) {
                    mGeoFenceAwayRB.setChecked(true);
                }
                break;

            case 2:
                mGeoFenceOffRb.setTextColor(getResources().getColor(R.color.black));
                mGeoFenceInRb.setTextColor(getResources().getColor(R.color.main_blue));
                mGeoFenceAwayRB.setTextColor(getResources().getColor(R.color.black));
                if (ignoreSnackBar) {
                    mGeoFenceInRb.setChecked(true);
                }
                break;

            default:
                mGeoFenceOffRb.setTextColor(getResources().getColor(R.color.main_blue));
                mGeoFenceInRb.setTextColor(getResources().getColor(R.color.black));
                mGeoFenceAwayRB.setTextColor(getResources().getColor(R.color.black));
                if (ignoreSnackBar) {
                    mGeoFenceOffRb.setChecked(true);
                }

        }
    }

    /**
     * Each tap writes the mode straight to the store, then recolours the labels through
     * configureGeoFence(false).
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.geo_fence_radio_group:
                // With no geofence marker and a stored mode of off, the tap is reverted to off and
                // the user is asked to define a fence first.
                if (mGeoFenceMarker == null && mSecureConfig.getInt("geo_fence_status", 0) == 0) {
                    mSecureConfig.putInt("geo_fence_status", 0);
                    // The listener is detached while off is re-checked, so setChecked does not
                    // call back into this method.
                    mGeoFenceRadioGroup.setOnCheckedChangeListener(null);
                    mGeoFenceOffRb.setChecked(true);
                    mGeoFenceRadioGroup.setOnCheckedChangeListener(this);
                    if (getActivity() != null) {
                        PublicDefine.showSnackBar(getActivity(), mRootLayout, getResources().getString(R.string.define_geo_fence), null, null);
                    }
                } else if (checkedId == R.id.notify_away_geo_fence_rb) {
                    // Notify when away from the GeoFence region
                    mSecureConfig.putInt("geo_fence_status", 1);
                } else if (checkedId == R.id.notify_in_geo_fence_rb) {
                    // Notify when inside the GeoFence region
                    mSecureConfig.putInt("geo_fence_status", 2);
                } else {
                    // GeoFence notifications off
                    mSecureConfig.putInt("geo_fence_status", 0);
                }
                configureGeoFence(false);
                break;
        }

    }


    /**
     * Sets the title, then takes one of three paths: location services off, permission missing, or
     * both ready, where updates start.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The toolbar title view belongs to the host activity, not to this fragment's layout.
        if ( getActivity() != null ) {
            TextView baby_toolbar_titletv =  getActivity().findViewById( R.id.tv_toolbar_title );
            baby_toolbar_titletv.setText( getString( R.string.geo_fence) );
        }

        // Closes any permission dialog left open, since each branch below may open a new one.
        PublicDefine.closePermDialog();
        // Location services off: a dialog leads to the system location settings.
        if (getContext() != null && !isLocationEnabled(getContext())) {
            Log.d(TAG, "location service off");
            checkLocationPermission(true);
        } else if (!isLocationPermissionEnable()) {
            Log.d(TAG, "location service on but permission not enable");
            checkLocationPermission(false);
        } else {
            Log.d(TAG, "location service on and permission  enable");
            createLocationServiceClient();
            String strLatitude = mSecureConfig.getString("latitude", null);
            String strLongitude = mSecureConfig.getString("longitude", null);
            // With no stored coordinates and the mode off, a snackbar asks the user to define a
            // geofence.
            if (strLatitude == null || strLongitude == null) {
                if (mSecureConfig.getInt("geo_fence_status", 0) == 0) {
                    // No GeoFence saved yet and GeoFence is OFF
                    if (getActivity() != null) {
                        PublicDefine.showSnackBar(getActivity(), mRootLayout, getResources().getString(R.string.define_geo_fence), null, null);
                    }
                }
            }
            isLocationEnable = true;
            // Asks for any permission still missing; otherwise records the last fix and starts
            // updates.
            getLastKnownLocation();
        }
        // When the map became ready before the checks passed, onMapReady skipped the restore, so
        // the saved marker is drawn here.
        if (isLocationEnable && mGoogleMAP != null && mGeoFenceMarker == null) {
            drawLastGeoFenceMarker();
        }
    }

    /**
     * With true, shows a dialog whose button opens the location settings and whose dismissal
     * leaves the screen. With false, repeats the ready path of onStart, where getLastKnownLocation
     * requests whatever is missing.
     */
    private void checkLocationPermission(boolean isLocationService) {

        if (isLocationService) {

            String title = getResources().getString(R.string.background_location_access);
            // The message text depends on whether the SDK is above 27.
            String message = PublicDefine.isSdkHigherThan27() ? getResources().getString(R.string.require_location_services_geofence) : getResources().getString(R.string.require_location_services_geofence_sdk_LessThan27);
            // Inside this branch isLocationService is true, so the services button text is chosen.
            String btnTxt = isLocationService ? getResources().getString(R.string.require_location_services_btn) : getResources().getString(R.string.require_location_access_btn);

            if (getContext() != null) {
                PublicDefine.showAppPermissionCustomDialog(getContext(), title, message, btnTxt, view -> {
                    PublicDefine.closePermDialog();
                    if (isLocationService) {
                        if (getActivity() != null) {
                            // Sends the user to the system location settings. Returning to this
                            // screen runs onStart again, which repeats the checks.
                            getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            return;
                        }
                        getLastKnownLocation();
                    }
                }, dialog -> {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                });
            }
        } else {
            createLocationServiceClient();
            String strLatitude = mSecureConfig.getString("latitude", null);
            String strLongitude = mSecureConfig.getString("longitude", null);
            if (strLatitude == null || strLongitude == null) {
                if (mSecureConfig.getInt("geo_fence_status", 0) == 0) {
                    // No GeoFence saved yet and GeoFence is OFF
                    if (getActivity() != null) {
                        PublicDefine.showSnackBar(getActivity(), mRootLayout, getResources().getString(R.string.define_geo_fence), null, null);
                    }
                }
            }
            isLocationEnable = true;
            getLastKnownLocation();
        }
    }

    /**
     * Above SDK 27 this asks LocationManagerCompat. Below it, the secure LOCATION_MODE setting is
     * read, and off or sensors-only count as disabled. For example, mode 1 gives false and mode 3
     * gives true.
     */
    private boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (PublicDefine.isSdkHigherThan27()) {
            return LocationManagerCompat.isLocationEnabled(locationManager);
        } else {
            // If the setting cannot be read, battery-saving is assumed, which counts as enabled.
            int locationMode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
            try {
                locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Exception e) {
                Log.d(TAG, "exception =" + e);
            }
            //0: LOCATION_MODE_OFF, 1:LOCATION_MODE_SENSORS_ONLY, 2:LOCATION_MODE_BATTERY_SAVING, 3:LOCATION_MODE_HIGH_ACCURACY
            return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode != Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
        }
    }

    /**
     * True only when a context exists, fine location is granted and location services are on. On
     * Android Q and later, background location must also be granted.
     */
    private boolean isLocationPermissionEnable() {
        boolean isPermissionEnable;
        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && isLocationEnabled(getContext())) {
            isPermissionEnable = true;
        } else
            isPermissionEnable = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return (isPermissionEnable && ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
        else
            return isPermissionEnable;
    }

    /**
     * Clearing the flag before stopping lets the next onStart start updates again through
     * getLastKnownLocation.
     */
    @Override
    public void onStop() {
        super.onStop();
        mRequestingLocationUpdates = false;
        PublicDefine.closePermDialog();
        stopLocationUpdates();
    }

    /**
     * Saves whether updates were running, for onActivityCreated to restore.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, mRequestingLocationUpdates);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Reuses the child map fragment that survived recreation, or adds a new one into R.id.map.
     * getMapAsync then reports the map to onMapReady.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager manager = getChildFragmentManager();
        mMapFragment = (SupportMapFragment) manager.findFragmentById(R.id.map);
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            manager.beginTransaction().replace(R.id.map, mMapFragment).commit();
        }
        mMapFragment.getMapAsync(this);

        // Update values using data stored in the Bundle.
        if (savedInstanceState != null) {
            mRequestingLocationUpdates = savedInstanceState
                    .getBoolean(REQUESTING_LOCATION_UPDATES_KEY);
        }
    }

    /**
     * Keeps the map, registers this fragment for taps, marker clicks and drags, and restores the
     * saved marker if the location checks have already passed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMAP = googleMap;

        mGoogleMAP.setOnMapClickListener(this);
        mGoogleMAP.setOnMarkerClickListener(this);
        mGoogleMAP.setOnMarkerDragListener(this);

        if (isLocationEnable) {
            drawLastGeoFenceMarker();
        }
    }

    /**
     * Returning false keeps the map's default marker click behaviour: centring on the marker and
     * showing its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        return false;
    }

    /**
     * Each tap replaces the geofence marker and registers the geofence at the tapped point.
     */
    @Override
    public void onMapClick(LatLng point) {
        markerForGeofence(point);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    /**
     * Only drags of the geofence marker, matched by marker id, re-centre the camera, redraw the
     * circle and register the geofence at the new spot.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (mGeoFenceMarker != null && marker != null) {
            if (mGeoFenceMarker.getId().compareTo(marker.getId()) == 0) {
                mGeoFenceMarker = marker;
                CameraUpdate center = CameraUpdateFactory.newLatLng(mGeoFenceMarker.getPosition());
                mGoogleMAP.animateCamera(center);
                drawGeofence();
                startGeofence();
            }
        }
    }

    /**
     * Rebuilds the marker from the stored strings. markerForGeofence also registers the geofence
     * again. Nothing happens when either coordinate is missing.
     */
    private void drawLastGeoFenceMarker() {

        String strLatitude = mSecureConfig.getString("latitude", null);
        String strLongitude = mSecureConfig.getString("longitude", null);


        if (strLatitude != null && strLongitude != null) {
            LatLng latLng = new LatLng(Double.parseDouble(strLatitude), Double.parseDouble(strLongitude));
            markerForGeofence(latLng);
        }
    }

    /**
     * this gets the current Location for initial draw on Google Maps
     */
    @SuppressWarnings("MissingPermission")
    private void getLastKnownLocation() {
        // The permission check uses mContext, so this must run while attached. Once fine location
        // (and background location on Q and later) is granted, it stores a one-shot last fix and
        // starts periodic updates.
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && getActivity() != null) {

            // On Q and later, missing background location is requested with code 4145, after a
            // rationale dialog when the system says one should be shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION) && getContext() != null) {
                        PublicDefine.showAppPermissionCustomDialog(getContext(), getResources().getString(R.string.background_location_access),
                                getResources().getString(R.string.require_location_permission_geofence_updated), getResources().getString(R.string.require_location_access_btn), view -> {
                                    PublicDefine.closePermDialog();
                                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                        String[] permissions = new String[1];
                                        permissions[0] = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
                                        requestPermissions(permissions, 4145);
                                    } else {
                                        if (getActivity() != null)
                                            PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                    }
                                }, dialog -> {
                                    if (getActivity() != null) {
                                        getActivity().onBackPressed();
                                    }
                                });
                    } else {
                        String[] permissions = new String[1];
                        permissions[0] = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
                        requestPermissions(permissions, 4145);
                    }
                    // Returns without starting updates. onRequestPermissionsResult calls back into
                    // this method once access is granted.
                    return;
                }
            }

            // The one-shot fix is only stored. The red marker appears with the first periodic
            // update.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                mLastLocation = location;
                            }
                        }
                    });

            // Prevents a second registration while updates are already running.
            if (!mRequestingLocationUpdates) {
                mRequestingLocationUpdates = true;
                startLocationUpdates();
            }
        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null && (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED))
                || ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && (getContext() != null && (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)))) {
            // Reached when fine location is missing, or when the activity is gone. On Q and later
            // a dialog asks for fine, coarse and background location together under code 4134, or
            // opens the app settings when no rationale may be shown. On older SDKs PublicDefine's
            // permission set is requested directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (getContext() != null)
                    PublicDefine.showAppPermissionCustomDialog(getContext(), getResources().getString(R.string.background_location_access),
                            getResources().getString(R.string.require_location_permission_geofence_updated), getResources().getString(R.string.require_location_access_btn), view -> {
                                PublicDefine.closePermDialog();
                                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                    String[] permissions = new String[3];
                                    permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                                    permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
                                    permissions[2] = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
                                    requestPermissions(permissions, 4134);
                                } else {
                                    if (getActivity() != null) {
                                        PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                    }
                                }
                            }, dialog -> {
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            });
            } else
                requestPermissions(PublicDefine.getRequestLocationPermissions(), 4134);
        }
    }

    /**
     * Creates a callback for receiving location events.
     */
    private void createLocationCallback() {
        // For each non-null result, the callback stores the last fix and, once the map exists,
        // replaces the red marker and animates the camera to it.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null) {
                    super.onLocationResult(locationResult);
                    mLastLocation = locationResult.getLastLocation();
                    if (mLastLocation != null) {
                        LatLng latLng = new LatLng(mLastLocation.getLatitude(),
                                mLastLocation.getLongitude());
                        String title = getResources().getString(R.string.current_location);
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                                .draggable(false)
                                .title(title);

                        if (mGoogleMAP != null) {
                            // Removing the old marker first keeps a single current-location marker
                            // on the map.
                            if (mLocationMarker != null) {
                                mLocationMarker.remove();
                            }
                            mLocationMarker = mGoogleMAP.addMarker(markerOptions);
                            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 14);
                            /*
                              Animate the camera to the current position with a zoom of 14.
                             */
                            mGoogleMAP.animateCamera(center);
                        }

                    }

                }
            }
        };
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        // Creates a fresh callback on each call. That callback is the one stopLocationUpdates
        // later removes.
        createLocationCallback();
        // Balanced power accuracy, with updates every 15 s and no faster than every 5 s.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A null looper delivers results on the calling thread's looper, which here is the
            // main thread.
            mFusedLocationClient.requestLocationUpdates(locationRequest,
                    mLocationCallback, null /* Looper */);
        }
    }

    /**
     * Nothing is removed when updates were never started.
     */
    private void stopLocationUpdates() {
        if (mLocationCallback != null)
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Routes results by request code: 4134 for the combined or background-only requests, 4145 for
     * the background-only request made from getLastKnownLocation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty result array, as when the request was cancelled, is ignored.
        if (grantResults.length == 0) {
            return;
        }

        if (requestCode == 4134) {
            // Counts granted entries. Two or more granted continues to location. One granted asks for
            // background location alone. None granted asks for all three again or sends the user
            // to app settings when no rationale may be shown.
            if (grantResults.length >= 2) {
                int grantedCount = 0;
                for (int status : grantResults) {
                    if (status == PackageManager.PERMISSION_GRANTED) {
                        grantedCount = grantedCount + 1;
                    }
                }

                if (grantedCount >= 2) {
                    //if user granted all permissions
                    getLastKnownLocation();
                } else if (grantedCount == 1) {
                    //if user granted only one permission
                    if (getContext() != null)
                        PublicDefine.showAppPermissionCustomDialog(getContext(), getResources().getString(R.string.background_location_access),
                                getResources().getString(R.string.require_location_permission_geofence_updated), getResources().getString(R.string.require_location_access_btn), view -> {
                                    PublicDefine.closePermDialog();
                                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                        String[] permissions1 = new String[1];
                                        permissions1[0] = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
                                        requestPermissions(permissions1, 4134);
                                    } else {
                                        if (getActivity() != null)
                                            PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                    }
                                }, dialog -> {
                                    if (getActivity() != null) {
                                        getActivity().onBackPressed();
                                    }
                                });
                } else if (grantedCount == 0) {
                    if (getContext() != null)
                        PublicDefine.showAppPermissionCustomDialog(getContext(), getResources().getString(R.string.background_location_access),
                                getResources().getString(R.string.require_location_permission_geofence_updated), getResources().getString(R.string.require_location_access_btn), view -> {
                                    PublicDefine.closePermDialog();
                                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                        String[] permissions1 = new String[3];
                                        permissions1[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                                        permissions1[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
                                        permissions1[2] = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

                                        requestPermissions(permissions1, 4134);
                                    } else {
                                        if (getActivity() != null) {
                                            PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                        }
                                    }
                                }, dialog -> {
                                    if (getActivity() != null) {
                                        getActivity().onBackPressed();
                                    }
                                });
                }

            } else if (grantResults.length == 1) {
                // A single result comes from a background-only request. A grant continues to
                // location. A denial picks the permission whose rationale matters: fine location
                // if it is still missing on Q and later, otherwise background location.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLastKnownLocation();
                } else {
                    boolean showRationale = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (ContextCompat
                                .checkSelfPermission(getContext(),
                                        Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager
                                .PERMISSION_GRANTED) {
                            showRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                        } else {
                            showRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        }
                    } else {
                        showRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                    }

                    // Both SDK branches open the same settings dialog, and only when no rationale
                    // may be shown. When a rationale may be shown, nothing happens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (!showRationale && getContext() != null) {
                            PublicDefine.showAppPermissionCustomDialog(getContext(), getResources().getString(R.string.background_location_access),
                                    getResources().getString(PublicDefine.isSdkHigherThan27() ? R.string.require_location_permission_geofence_updated : R.string.require_location_permission_geofence_sdk_LessThan27_updated), getResources().getString(R.string.require_location_access_btn), view -> {
                                        PublicDefine.closePermDialog();
                                        if (getActivity() != null) {
                                            PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                        }
                                    }, dialog -> {
                                        if (getActivity() != null) {
                                            getActivity().onBackPressed();
                                        }
                                    });
                        }
                    } else {
                        if (!showRationale && getContext() != null) {
                            PublicDefine.showAppPermissionCustomDialog(getContext(), getResources().getString(R.string.background_location_access),
                                    getResources().getString(PublicDefine.isSdkHigherThan27() ? R.string.require_location_permission_geofence_updated : R.string.require_location_permission_geofence_sdk_LessThan27_updated), getResources().getString(R.string.require_location_access_btn), view -> {
                                        PublicDefine.closePermDialog();
                                        if (getActivity() != null) {
                                            PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                        }
                                    }, dialog -> {
                                        if (getActivity() != null) {
                                            getActivity().onBackPressed();
                                        }
                                    });
                        }
                    }
                }
            }


        } else if (requestCode == 4145 && grantResults.length > 0) {

            // After a grant, a full check that still fails (for example, services off) re-asks for
            // background location under code 4134. Otherwise updates start.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "fine location granted, requesting bg location");
                if (getContext() != null && !isLocationPermissionEnable())
                    PublicDefine.showAppPermissionCustomDialog(getContext(), getResources().getString(R.string.background_location_access),
                            getResources().getString(R.string.require_location_permission_geofence_updated), getResources().getString(R.string.require_location_access_btn), view -> {
                                PublicDefine.closePermDialog();
                                String[] permissions1 = new String[1];
                                permissions1[0] = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
                                requestPermissions(permissions1, 4134);
                            }, dialog -> {
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            });
                else if (getContext() != null)
                    getLastKnownLocation();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.d(TAG, "requested background location but denied");
                boolean shouldShowPermission = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                Log.d(TAG, "background is rationaled = " + shouldShowPermission);
                if (!shouldShowPermission && getContext() != null) {
                    PublicDefine.showAppPermissionCustomDialog(getContext(), getResources().getString(R.string.background_location_access),
                            getResources().getString(R.string.require_location_permission_geofence_updated), getResources().getString(R.string.require_location_access_btn), view -> {
                                PublicDefine.closePermDialog();
                                if (getActivity() != null) {
                                    PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                }
                            }, dialog -> {
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            });
                }
            }
        }
    }

    /**
     * Needs the map. The old green marker is replaced and the geofence is registered at once; the
     * circle is drawn when the registration succeeds.
     */
    private void markerForGeofence(LatLng latLng) {
        String title = getResources().getString(R.string.geo_fence);
        // Define marker options
        MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                .draggable(true).title(title);
        if (mGoogleMAP != null) {
            if (mGeoFenceMarker != null) {
                mGeoFenceMarker.remove();
            }
            mGeoFenceMarker = mGoogleMAP.addMarker(markerOptions);
            startGeofence();
        }
    }

    /**
     * Create a Geofence
     */
    public static Geofence createGeofence(LatLng latLng, float radius) {
        return new Geofence.Builder()
                .setRequestId("HubbleGeoFence")
                .setCircularRegion(latLng.latitude, latLng.longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    /**
     * Create a Geofence Request
     */
    public static GeofencingRequest createGeofenceRequest(Geofence geofence) {
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence)
                .build();
    }

    /**
     * Builds a broadcast to GeofenceBroadcastReceiver with request code 100, so adding and
     * removing geofences refer to the same pending intent. On S and later it is mutable, because
     * geofencing adds the transition details to the intent.
     */
    private PendingIntent createGeofencePendingIntent() {
        if (mGeoFencingPendingIntent != null)
            return mGeoFencingPendingIntent;

        Intent intent = new Intent(mContext, GeofenceBroadcastReceiver.class);

        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT;

        return PendingIntent.getBroadcast(mContext, 100, intent, flag);
    }

    /**
     * Registers the request only with an activity, fine location and a geofencing client. On
     * success the circle is drawn if the fragment is still added; on failure a snackbar reports
     * it.
     */
    @SuppressWarnings("MissingPermission")
    private void addGeofence(GeofencingRequest request) {

        if (getActivity() != null) {
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (mGeofencingClient != null) {
                    mGeofencingClient.addGeofences(request, createGeofencePendingIntent())
                            .addOnSuccessListener(getActivity(), new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    if (isAdded()) {
                                        drawGeofence();
                                    }

                                }
                            })
                            .addOnFailureListener(getActivity(), new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    if (isAdded()) {
                                        if (mContext != null) {
                                            PublicDefine.showSnackBar(mContext, true, mRootLayout,
                                                    getResources().getString(R.string.geo_fence_add_fail), null, null);
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Removes the previous circle and draws a new one at the marker, using the field's radius in
     * metres or 100 when the text does not parse. For example, "250" draws a 250 m circle. It uses
     * mGoogleMAP, so the map must already be ready.
     */
    private void drawGeofence() {
        if (mGeoFenceLimits != null) mGeoFenceLimits.remove();
        float radius = GEOFENCE_RADIUS;
        try {
            String radiusStr = mGeoFenceRadiusEt.getText().toString();
            radius = Float.parseFloat(radiusStr);
        } catch (Exception e) {
        }

        if (mGeoFenceMarker != null) {
            LatLng geoFenceMarkerLatLng = mGeoFenceMarker.getPosition();
            CircleOptions circleOptions = new CircleOptions()
                    .center(geoFenceMarkerLatLng)
                    .strokeColor(Color.argb(50, 70, 70, 70))
                    .fillColor(Color.argb(100, 150, 150, 150))
                    .radius(radius);
            mGeoFenceLimits = mGoogleMAP.addCircle(circleOptions);
        }
    }

    /**
     * Builds and registers a geofence at the marker from the field's radius. For example, "300"
     * gives 300 m, while "0", "-5" or "abc" fall back to 100. Nothing happens without a marker.
     */
    private void startGeofence() {
        if (mGeoFenceMarker != null) {
            float radius = GEOFENCE_RADIUS;
            try {
                String radiusStr = mGeoFenceRadiusEt.getText().toString();
                radius = Float.parseFloat(radiusStr);
            } catch (Exception e) {
            }
            if (radius <= 0.0) radius = GEOFENCE_RADIUS;
            LatLng latLng = mGeoFenceMarker.getPosition();
            Geofence geofence = createGeofence(latLng, radius);
            GeofencingRequest request = createGeofenceRequest(geofence);
            addGeofence(request);
        }
    }

    /**
     * Static, so other code can rebuild the same request from stored coordinate strings.
     * Double.parseDouble throws on null or malformed text.
     */
    public static GeofencingRequest createGeoFenceRequest(String strLatitude, String strLongitude, float radius) {
        LatLng latLng = new LatLng(Double.parseDouble(strLatitude), Double.parseDouble(strLongitude));
        Geofence geofence = createGeofence(latLng, radius);
        return createGeofenceRequest(geofence);
    }
}
