/*
 * Stand-in for the Baidu map SDK's initialiser (com.baidu.mapapi.SDKInitializer): keeps the
 * application context that BitmapDescriptorFactory (resources) and GeoCoder (android.location.Geocoder)
 * work with. The application class calls initialize in onCreate.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        SDKInitializer.context = app != null ? app : context;
    }

    /** The context given to initialize, for the map and search stand-ins. */
    public static Context getContext() {
        return context;
    }
}
