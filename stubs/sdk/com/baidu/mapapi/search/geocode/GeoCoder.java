/*
 * Stand-in for the Baidu map SDK's GeoCoder (com.baidu.mapapi.search.geocode.GeoCoder): answers
 * geocode (address -> point) and reverseGeoCode (point -> address) through android.location.Geocoder,
 * one per GeoCoder, made with the context SDKInitializer.initialize was given. The look-up runs off
 * the caller (Geocoder's listener form on API 33+, a worker thread before); the answer is posted to
 * the listener on the main thread: error NO_ERROR with the first place found, RESULT_NOT_FOUND when
 * none (or the look-up failed). An address is the place's address lines joined with " " (else its
 * feature name). After destroy() no answer reaches the listener.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Geocoder geocoder = new Geocoder(SDKInitializer.getContext());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void geocode(GeoCodeOption option) {
        lookUp(null, option.city + option.address);
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        lookUp(option.location, null);
    }

    public void destroy() {
        listener = null;
    }

    /** Looks up the point at (reverse) or, with at null, the place called name. */
    private void lookUp(final LatLng at, final String name) {
        if (Build.VERSION.SDK_INT >= 33) {
            Geocoder.GeocodeListener answer = new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    answer(at, found);
                }

                @Override
                public void onError(String message) {
                    answer(at, null);
                }
            };
            if (at != null) {
                geocoder.getFromLocation(at.latitude, at.longitude, 1, answer);
            } else {
                geocoder.getFromLocationName(name, 1, answer);
            }
        } else {
            new Thread(() -> {
                List<Address> found = null;
                try {
                    found = at != null ? geocoder.getFromLocation(at.latitude, at.longitude, 1)
                            : geocoder.getFromLocationName(name, 1);
                } catch (IOException e) {
                    // no geocoding service reachable: nothing found
                }
                answer(at, found);
            }).start();
        }
    }

    private void answer(final LatLng at, List<Address> found) {
        final Address place = found == null || found.isEmpty() ? null : found.get(0);
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (at != null) {
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(place == null ? null : addressOf(place)));
            } else {
                listener.onGetGeoCodeResult(new GeoCodeResult(place == null || !place.hasLatitude() || !place.hasLongitude()
                        ? null : new LatLng(place.getLatitude(), place.getLongitude())));
            }
        });
    }

    private static String addressOf(Address place) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) {
            text.append(i > 0 ? " " : "").append(place.getAddressLine(i));
        }
        return text.length() > 0 ? text.toString() : place.getFeatureName();
    }
}
