/*
 * Finds the device position once through the Google Play services fused location API and turns it
 * into a "country/admin area" text with the platform Geocoder, reporting to one listener.
 * findLocation checks Play services and the GPS provider, then builds and connects the API client.
 * onConnected tries the last known location; if there is none, it asks for live updates and starts
 * a 60 second timer. Both paths end in convertLocation2Address, which geocodes on an io thread and
 * reports on the main thread. The address field is shared with the timer, which treats an empty
 * value as no result yet.
 */
package com.jalbebex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Finds the current location through Google Play services and resolves it to
 * a "country/admin area" string. The result (or null on failure) is delivered
 * to the {@link OnLocationUpdateListener}.
 */
public final class GPSTracker implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Gets the outcome: on success, the location with its geocoded text, which may be empty if
     * geocoding found nothing. On every failure path both arguments are null: no Play services,
     * cancelled dialog, connection failure, timeout or a geocoding error.
     */
    public interface OnLocationUpdateListener {
        void onLocationUpdated(Location location, String address);
    }

    private static final String TAG = "GPSTracker";
    /**
     * May be null; every place that notifies checks it first.
     */
    private OnLocationUpdateListener onLocationUpdateListener;

    /**
     * Null until findLocation passes the Play services check, and rebuilt on each such call;
     * startLocationUpdates and stopLocationUpdates return early while it is null.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Must be an Activity because it hosts the repair and settings dialogs and starts the settings
     * screen.
     */
    private final Activity mContext;
    /**
     * Last geocoded text. It is reset to null when each search starts and set on each conversion;
     * the timeout reads it to decide whether a result arrived.
     */
    private String address;

    public GPSTracker(Activity context,
                      OnLocationUpdateListener onLocationUpdateListener) {
        this.mContext = context;
        this.onLocationUpdateListener = onLocationUpdateListener;
    }

    public void findLocation() {
        // Cleared first so this run's timeout cannot see a result left from an earlier run.
        address = null;
        // check google play service device
        if (checkPlayServices()) {
            buildGoogleApiClient();
        } else {
            // Without Play services the client is never built, so failure is reported here and the
            // method returns.
            Log.d(TAG, "No google service");
            if (onLocationUpdateListener != null) {
                onLocationUpdateListener.onLocationUpdated(null, null);
            }
            return;
        }

        // Only the GPS provider is tested. When it is off, the client is built but never
        // connected, so no location callback follows and the dialog buttons decide what happens
        // next.
        if (isGPSEnable()) {
            // google connect
            mGoogleApiClient.connect();
        } else {
            Log.d(TAG, "GPS is disabled!");
            // show dialog navigate to GPS setting for enable
            showSettingsAlert();
            // dont need to check anymore (cause user can cancel)
        }
    }

    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Otherwise it shows the Play services repair
     * dialog (request code 1000) for a user-recoverable error, or a toast if not, and returns
     * false; findLocation does the listener notification.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, mContext,
                        1000).show();
            } else {
                Toast.makeText(mContext, "This device is not supported.",
                        Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Asks for high-accuracy fixes every 10 s, at most every 5 s, only after 10 m of movement. The
     * request ends after 60000 ms, the same 60 seconds the timeout in startLocationUpdates waits.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest
                .setInterval(10000); // 10 seconds
        mLocationRequest
                .setFastestInterval(5000); // 5 seconds
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest
                .setSmallestDisplacement(10); // 10 meters
        mLocationRequest
                .setExpirationDuration(60000);
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        if (mGoogleApiClient == null)
            return;
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);

        // Starts a one-shot 60 second timer next to the updates; its single tick arrives on the
        // main thread, where the address field is read and the listener called.
        Observable.timer(
                60L,
                TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Long>() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        // maybe cause of GPS turn off, location permission is
                        // disabled or plug-out LAN in condition of using Wifi
                        if (TextUtils.isEmpty(address)) {
                            if (mGoogleApiClient.isConnected()) {
                                stopLocationUpdates();
                                mGoogleApiClient.disconnect();
                            }

                            Log.d(TAG,
                                    "Timeout: maybe cause of GPS is disabled or Location permission is disabled for this app!");
                            if (onLocationUpdateListener != null) {
                                onLocationUpdateListener.onLocationUpdated(
                                        null, null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, e.toString());
                    }
                });
    }

    /**
     * Unregisters this object from fused updates; it runs after a fix, on timeout and after
     * geocoding.
     */
    private void stopLocationUpdates() {
        if (mGoogleApiClient == null)
            return;
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    // require permissions ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION
    @SuppressWarnings("MissingPermission")
    private void displayLocation() {
        // A cached last location is geocoded at once with no live updates; null means nothing is
        // cached, so a request is built and started.
        Location mLastLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            convertLocation2Address(mLastLocation);
        } else {
            // create request for location update
            createLocationRequest();
            // call receive location update
            startLocationUpdates();
        }
    }

    /**
     * Not cancelable, so the back key or an outside tap cannot dismiss it. The settings button
     * only opens the location settings screen and neither reconnects nor notifies, so findLocation
     * must be called again. The cancel button reports failure.
     */
    private void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog
                .setMessage(
                        mContext.getString(com.syvalia.R.string.trouble_shooting_enable_location))
                .setCancelable(false);
        alertDialog.setPositiveButton(
                mContext.getString(com.syvalia.R.string.setup_location_settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "Click to open GPS setting");
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mContext.startActivity(intent);
                    }
                });

        alertDialog.setNegativeButton(
                mContext.getString(com.syvalia.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "Canceled, not enable GPS!");
                        dialog.cancel();

                        if (onLocationUpdateListener != null) {
                            onLocationUpdateListener.onLocationUpdated(null,
                                    null);
                        }
                    }
                });

        alertDialog.show();
    }

    private boolean isGPSEnable() {
        LocationManager lm = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled.
        return lm != null
                && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Connected");
        // Connecting is what starts the lookup.
        displayLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Suspended");
        // Reconnects the same client; onConnected then runs displayLocation again.
        if (mGoogleApiClient!=null){
            mGoogleApiClient.connect();
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG,
                "Connection failed: ConnectionResult.getErrorCode() = "
                        + connectionResult.getErrorCode());

        // A failed connection ends the search, reported as (null, null).
        if (onLocationUpdateListener != null) {
            onLocationUpdateListener.onLocationUpdated(null, null);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Location Changed: "
                + ((location != null) ? "ok" : "null"));
        // Each update is geocoded, and fused updates are removed after the first non-null fix.
        convertLocation2Address(location);

        if (location != null) {
            stopLocationUpdates();
        }
    }

    /**
     * Runs the blocking Geocoder call on the io scheduler and delivers its text on the main
     * thread. onNext stores the text, reports it with the original location, then stops updates
     * and disconnects if still connected. An error reports (null, null). Lookup exceptions are
     * caught inside getCompleteAddressString, so a failed lookup reaches onNext as an empty
     * string, not onError.
     */
    private void convertLocation2Address(final Location lastLocation) {
        Observable
                .just(lastLocation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(
                        new Function<Location, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(
                                    final Location location) {
                                return Observable
                                        .create(new ObservableOnSubscribe<String>() {
                                            @Override
                                            public void subscribe(
                                                    ObservableEmitter<String> e)
                                                    throws Exception {
                                                e.onNext(getCompleteAddressString(
                                                        location.getLatitude(),
                                                        location.getLongitude()));
                                            }
                                        })
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread());
                            }
                        })
                .subscribe(new DefaultObserver<String>() {
                    @Override
                    public void onNext(String address) {
                        GPSTracker.this.address = address;

                        if (onLocationUpdateListener != null) {
                            onLocationUpdateListener.onLocationUpdated(
                                    lastLocation, address);
                        }

                        // release google api once the location has been
                        // converted, even to an empty address
                        if (mGoogleApiClient.isConnected()) {
                            stopLocationUpdates();
                            mGoogleApiClient.disconnect();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, e.toString());

                        if (onLocationUpdateListener != null) {
                            onLocationUpdateListener.onLocationUpdated(null, null);
                        }
                    }
                });
    }

    /**
     * Get Country name and State from LatLng
     */
    private String getCompleteAddressString(final double latitude,
                                            final double longitude) {
        // With no Geocoder backend on the device, the result is an empty string.
        if (!Geocoder.isPresent()) {
            return "";
        }

        String completeAddress = "";
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            // Asks for a single match (max results 1) and uses only that one.
            List<Address> addresses = geocoder.getFromLocation(latitude,
                    longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                // Joins country name and admin area with a slash. For example, country "Canada"
                // and admin area "Ontario" give "Canada/Ontario"; a null part is appended as the
                // text "null".
                strReturnedAddress
                        .append(returnedAddress.getCountryName()).append("/")
                        .append(returnedAddress.getAdminArea());
                completeAddress = strReturnedAddress.toString();
                Log.w(TAG, strReturnedAddress.toString());
            } else {
                Log.w(TAG, "No Address returned!");
            }
        } catch (Exception e) {
            // Any exception from the lookup, such as an I/O failure, leaves the empty default in
            // place.
            Log.w(TAG, "Can't get Address: " + e.toString());
        }
        return completeAddress;
    }
}
