/*
 * Stand-in for the Getui push SDK's GTServiceManager (com.igexin.sdk.GTServiceManager): holds the
 * application context the push stand-in runs with. PushManager.initialize sets it; a GTIntentService
 * that starts before that sets it from its own application.
 */
package com.igexin.sdk;

import android.content.Context;

public class GTServiceManager {
    public static Context context;
}
