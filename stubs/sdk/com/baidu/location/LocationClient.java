/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location.LocationClient): takes
 * its fix from Android's LocationManager and hands it, as a BDLocation, to every registered listener
 * on the main thread. start() (and requestLocation() while started) looks up the newest last known
 * fix of the enabled providers (GPS left out after LocationClientOption.setOpenGps(false)); without
 * one, or when the option asks for a fix every scan span, it asks the providers for updates on the
 * main looper (a single-fix client stops listening after the first). stop() stops listening and drops
 * fixes not yet delivered. Without location permission nothing is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!option.continuous()) {
                manager().removeUpdates(this);
            }
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            locate();
        }
    }

    public void requestLocation() {
        if (started) {
            locate();
        }
    }

    public void stop() {
        started = false;
        manager().removeUpdates(updates);
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void locate() {
        LocationManager manager = manager();
        List<String> providers = new ArrayList<>(manager.getProviders(true));
        if (!option.openGps) {
            providers.remove(LocationManager.GPS_PROVIDER);
        }
        try {
            Location newest = null;
            for (String provider : providers) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                    newest = known;
                }
            }
            if (newest != null) {
                deliver(newest);
            }
            if (newest == null || option.continuous()) {
                for (String provider : providers) {
                    manager.requestLocationUpdates(provider, option.continuous() ? option.scanSpan : 0, 0,
                            updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // no location permission: no fix
        }
    }

    private void deliver(Location location) {
        final BDLocation fix = new BDLocation(location);
        main.post(() -> {
            if (started) {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }
}
