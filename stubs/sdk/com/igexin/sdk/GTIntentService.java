/*
 * Stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk.GTIntentService): an Android
 * service whose callbacks the delivered messages reach, each on the main thread, with the service
 * itself as the context. A message is an Intent started on the subclass (startService, or
 * Robolectric's ServiceController.withIntent(..).startCommand(..)); onStartCommand reads it so:
 *   extra "action" = "notification_arrived"  -> onNotificationMessageArrived(context, GTNotificationMessage)
 *   extra "action" = "notification_clicked"  -> onNotificationMessageClicked(context, GTNotificationMessage)
 *   else extra "payload" (byte[])            -> onReceiveMessageData(context, GTTransmitMessage), whose
 *                                               getPayload() returns those bytes
 *   else extra "clientid" (String)           -> onReceiveClientId(context, id) (PushManager sends this)
 *   else extra "online" (boolean)            -> onReceiveOnlineState(context, online)
 * onCreate reports the process id to onReceiveServicePid. Each intent, once handled, stops the
 * service for its start id. onReceiveCommandResult is never reached: nothing here sends commands.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        if (GTServiceManager.context == null) {
            GTServiceManager.context = getApplicationContext();
        }
        onReceiveServicePid(this, Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getStringExtra("action");
            if ("notification_arrived".equals(action)) {
                onNotificationMessageArrived(this, new GTNotificationMessage());
            } else if ("notification_clicked".equals(action)) {
                onNotificationMessageClicked(this, new GTNotificationMessage());
            } else if (intent.hasExtra("payload")) {
                onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra("payload")));
            } else if (intent.hasExtra("clientid")) {
                onReceiveClientId(this, intent.getStringExtra("clientid"));
            } else if (intent.hasExtra("online")) {
                onReceiveOnlineState(this, intent.getBooleanExtra("online", false));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);
}
