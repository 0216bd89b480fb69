package com.dorbetia.publib.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Holds the last location fix the app took, and the location permission checks around it.
 */
public class MyLocationManager {
    /**
     * Request code of requestPermission; the activity's onRequestPermissionsResult receives it.
     */
    public static final int REQUEST_LOCATION = 61111;

    private static MyLocationManager instance;

    private Location myLocation;

    private MyLocationManager() {
    }

    public static synchronized MyLocationManager getInstance() {
        if (instance == null) {
            instance = new MyLocationManager();
        }
        return instance;
    }

    /**
     * True when either the fine or the coarse location permission is granted.
     */
    public boolean isLocationGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_LOCATION);
    }

    public void setMyLocation(Location location) {
        myLocation = location;
    }

    /**
     * The stored fix; without one, the newest last known location of the system's providers, or
     * null when there is none (or no permission to read it).
     */
    public Location getLocation(Context context) {
        if (myLocation != null || context == null) {
            return myLocation;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
