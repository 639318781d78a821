/*
 * Keeps one shared fused location client and one GoogleApiAvailability in static fields, creating
 * each on first use, and reports Play services availability and the device location mode.
 * getLocation and requestLocationUpdates each deliver a single location to an Android
 * LocationListener. When the provider reports location available they pass on the last known
 * location; otherwise they request updates and unsubscribe after the first result.
 * requestLocationUpdates also records its pending callback per listener, so removeLocationUpdates
 * can cancel it before it fires. The static fields are read and written without locking.
 */
package com.valnovia.mite.android.manager.support;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

/**
 * Static access to the fused location provider client and Google Play services availability.
 */
public class GoogleLocationManager {

    private GoogleLocationManager() {
        // prevent instantiation.
    }

    static GoogleApiAvailability availability;
    static FusedLocationProviderClient client;
    static HashMap<LocationListener,LocationCallback> listeners = new HashMap<>();

    /**
     * The client is built from the first context passed; later calls return it unchanged, whatever
     * context they give.
     */
    public static FusedLocationProviderClient init(Context context) {
        if (client == null)
            client = LocationServices.getFusedLocationProviderClient(context);
        return client;
    }

    public static FusedLocationProviderClient init(Context context, int retries) {
        init(context);
        return client;
    }

    /**
     * Return the connection availability.
     */
    public static int getAvailability(Context context, int minApkVersion) {
        if (availability == null)
            availability = GoogleApiAvailability.getInstance();
        // Returns a ConnectionResult code such as SUCCESS. This overload also requires the
        // installed Play services version to be at least minApkVersion.
        return availability.isGooglePlayServicesAvailable(context, minApkVersion);
    }

    /**
     * Return the connection availability.
     */
    public static int getAvailability(Context context) {
        if (availability == null)
            availability = GoogleApiAvailability.getInstance();
        return availability.isGooglePlayServicesAvailable(context);
    }

    public static int getLocationMode(Context context) {
        // Starts as LOCATION_MODE_OFF, so a missing setting is reported as location off after its
        // stack trace is printed.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return locationMode;
    }

    public static void getLocation(final Activity context, final LocationListener callback)
            throws SecurityException {
        init(context);

        // The completion listener is bound to the activity, so it is dropped when the activity
        // stops and no location is delivered after that.
        client.getLocationAvailability().addOnCompleteListener(context, new OnCompleteListener<LocationAvailability>() {
            @Override
            public void onComplete(Task<LocationAvailability> task) {
                if (task.getResult().isLocationAvailable()) {
                    client.getLastLocation().addOnCompleteListener(context, new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            // getLastLocation can complete with null when no location is cached,
                            // and that null is passed on to the listener as is.
                            callback.onLocationChanged(task.getResult());
                        }
                    });
                } else {
                    LocationRequest locationRequest = new LocationRequest();
                    // The request uses default LocationRequest settings. The callback removes
                    // itself on the first result, so one location is delivered, on the looper of
                    // the thread running this completion handler.
                    client.requestLocationUpdates(locationRequest, new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            client.removeLocationUpdates(this);
                            Location location = locationResult.getLastLocation();
                            callback.onLocationChanged(location);
                        }
                    }, Looper.myLooper());
                }
            }
        });
    }

    public static void requestLocationUpdates(final Activity context, final LocationListener callback) {
        init(context);

        client.getLocationAvailability().addOnCompleteListener(context, new OnCompleteListener<LocationAvailability>() {
            @Override
            public void onComplete(Task<LocationAvailability> task) {
                if (task.getResult().isLocationAvailable()) {
                    client.getLastLocation().addOnCompleteListener(context, new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            callback.onLocationChanged(task.getResult());
                        }
                    });
                } else {
                    LocationRequest locationRequest = new LocationRequest();
                    LocationCallback locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            client.removeLocationUpdates(this);
                            // Removes this callback's map entry by value, so a later
                            // removeLocationUpdates for the listener finds nothing to cancel.
                            listeners.values().remove(this);
                            Location location = locationResult.getLastLocation();
                            callback.onLocationChanged(location);
                        }
                    };
                    // Keyed by listener, so registering the same listener again replaces the
                    // earlier entry. The earlier callback stays subscribed until it fires. An
                    // entry is dropped when its callback fires or is removed.
                    listeners.put(callback, locationCallback);
                    client.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                }
            }
        });
    }

    public static void removeLocationUpdates(final LocationListener listener) {
        LocationCallback callback = listeners.remove(listener);
        // No entry means the listener was never registered here, was served from the last known
        // location, or has already received its result; nothing is cancelled then.
        if (callback == null)
            return;
        client.removeLocationUpdates(callback);
    }

}
