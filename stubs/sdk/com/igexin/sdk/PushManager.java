/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk.PushManager).
 * initialize(context, service) keeps the application context (GTServiceManager.context) and starts
 * the given service; registerPushIntentService remembers the app's GTIntentService. Once both have
 * happened, the client id is sent to that intent service (extra "clientid", see GTIntentService).
 * getClientid gives an id made once per installation (a random UUID's 32 hex digits) and kept in the
 * SharedPreferences file "getui_push" under "clientid".
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        Context app = context.getApplicationContext();
        GTServiceManager.context = app;
        app.startService(new Intent(app, serviceClass));
        sendClientId();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentService = serviceClass;
        sendClientId();
    }

    public String getClientid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
        String id = preferences.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("clientid", id).apply();
        }
        return id;
    }

    private void sendClientId() {
        Context app = GTServiceManager.context;
        if (app != null && intentService != null) {
            app.startService(new Intent(app, intentService).putExtra("clientid", getClientid(app)));
        }
    }
}
