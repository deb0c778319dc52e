/*
 * Obtains a single device location and reports it, with the city name from Geocoder, to an
 * UpdateLocationListener. requestLocation stores the listener, checks the fine-location
 * permission, and picks the fused provider from Google Play services when it is available,
 * otherwise the platform LocationManager. The fused path falls back to the platform path when its
 * callback reports location unavailable. Both paths try a cached last location first and request
 * one update otherwise. Every outcome ends in deliverResult, which invokes the listener, clears it
 * and unregisters both update listeners.
 */
package com.quanetra.plugin.nativeutils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class OLocationManager {
    private Activity activity;
    /**
     * Created lazily by getLocationTraditional and nulled by deliverResult, so non-null means
     * platform updates may still be registered.
     */
    private LocationManager locationManager;
    /**
     * Created lazily by getLocationGoogle and nulled by deliverResult, with the same meaning for
     * fused updates.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    /**
     * Single-shot: set by requestLocation and cleared after the first delivery, so any later
     * result reaches no one.
     */
    private UpdateLocationListener callback;

    private final LocationListener systemLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // A provider being disabled ends the pending request as a failure with this message.
            notifyFailure("Provider Disabled");
        }
    };

    private final LocationCallback fusedLocationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
            // When the fused provider reports that no location is available, the request is
            // retried through the platform LocationManager, whose result reaches the same
            // listener.
            if (!locationAvailability.isLocationAvailable()) {
                getLocationTraditional();
            }
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            handleLocation(location);
        }
    };

    public OLocationManager(Activity activity) {
        // With a null activity the field stays null, and requestLocation then reports "Activity is
        // null" instead of querying.
        if (activity == null) return;
        this.activity = activity;
    }

    private void handleLocation(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        List<Address> addresses = null;
        String city = null;
        // An IOException or an empty address list leaves city null, but the coordinates are still
        // reported as a success.
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                city = addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Coordinates are narrowed from double to float, which keeps about 7 significant digits,
        // so 31.2304167 becomes roughly 31.230417.
        deliverResult(true, null, city, (float) latitude, (float) longitude);
    }

    private void notifyFailure(String result) {
        // Failures report -1 for both coordinates, so the success flag, not the coordinates, tells
        // a failure apart.
        deliverResult(false, result, null, -1, -1);
    }

    private void deliverResult(boolean success, String errorCode, String city, float latitude, float longitude) {
        if (callback != null) callback.onGetLocation(success, errorCode, city, latitude, longitude);
        callback = null;
        //Location request 是非粘性的，需要手动移除
        if (locationManager != null) {
            locationManager.removeUpdates(systemLocationListener);
            locationManager = null;
        }
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(fusedLocationCallback);
            fusedLocationClient = null;
        }
    }

    @SuppressLint("MissingPermission")
    public void getLocationGoogle() {
        // Asks for one update at low-power priority with a 10 s interval and a 1 s fastest
        // interval; setNumUpdates(1) stops the fused updates after the first fix.
        locationRequest = LocationRequest.create().setNumUpdates(1).setPriority(LocationRequest.PRIORITY_LOW_POWER).setInterval(10 * 1000).setFastestInterval(1000);
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        }
        Location location = null;
        Task<Location> task = fusedLocationClient.getLastLocation();
        // Only an already-completed task is used; a task still pending here is treated as no
        // cached location, and a fresh update is requested instead.
        if (task != null && task.isComplete()) {
            location = task.getResult();
        }

        if (location != null) {
            handleLocation(location);
        } else {
            // Removing the callback before requesting keeps repeated calls from stacking
            // registrations of the same callback.
            fusedLocationClient.removeLocationUpdates(fusedLocationCallback);
            fusedLocationClient.requestLocationUpdates(locationRequest, fusedLocationCallback, null);
        }
    }

    @SuppressLint("MissingPermission")
    public void getLocationTraditional() {
        Criteria criteria = new Criteria();
        // Coarse accuracy at medium power; getBestProvider with true considers only enabled
        // providers and returns null if none fit, which skips the cached lookup.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        if (locationManager == null) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        }
        String provider = locationManager.getBestProvider(criteria, true);
        Location location = null;
        if (provider != null) {
            location = locationManager.getLastKnownLocation(provider);
        }

        if (location != null) {
            handleLocation(location);
        } else {
            // As on the fused path, the old registration is removed first so only one listener
            // registration stays active.
            locationManager.removeUpdates(systemLocationListener);
            locationManager.requestSingleUpdate(criteria, systemLocationListener, null);
        }
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(UpdateLocationListener callback) {
        this.callback = callback;
        String result = "";
        if (activity == null) {
            result = "Activity is null";
        } else {
            // Without the permission, a request is started and the listener is told "permission
            // denied" at once; a later grant does not resume this request.
            if (PermissionManager.getPermissionSate(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
                    getLocationGoogle();
                } else {
                    getLocationTraditional();
                }
            } else {
                PermissionManager.requestPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                result = "permission denied";
            }
        }

        // An empty result means a location path was started, and it will deliver later or has
        // already delivered synchronously from a cached location.
        if (!result.isEmpty()) {
            notifyFailure(result);
        }
    }

    public interface UpdateLocationListener {
        void onGetLocation(boolean success, String errorCode, String city, float latitude, float longitude);
    }
}
