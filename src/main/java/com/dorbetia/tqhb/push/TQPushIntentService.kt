/*
 * Receives push-SDK callbacks and turns each pass-through message into a local notification whose
 * text is the payload and whose tap opens the app's launch activity. Before posting, it asks the
 * server for a message count and, on any non-null reply, sets the icon badge to 1. createBuilder
 * supplies the notification and first creates its channel on Android O and later. Clicking a
 * notification shown by the SDK restarts the launch activity on a cleared task; the other
 * callbacks do nothing.
 */
package com.dorbetia.tqhb.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.android.volley.Response
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.GTServiceManager
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.base.BaseResp
import com.dorbetia.tqhb.api.push.PushService

import me.leolin.shortcutbadger.ShortcutBadger

class TQPushIntentService : GTIntentService() {
    private val NOTIFICATION_ID=-1
    override fun onReceiveServicePid(p0: Context?, p1: Int) {

    }

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        if (null!=msg){
            // The count request runs asynchronously, so the badge update may land after the
            // notification below is posted; only whether the reply is non-null matters, not its
            // content.
            PushService.getPushMessageCount(Response.Listener<BaseResp> {
                    if (it!=null){
                        ShortcutBadger.applyCount(GTServiceManager.context, 1)
                    }

            })

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            val launchIntent: Intent? = packageManager.getLaunchIntentForPackage(packageName)
            val pi: PendingIntent = PendingIntent.getActivity(this,0,launchIntent,0)

            // The payload bytes are decoded as UTF-8, which is Kotlin's default for
            // String(ByteArray).
            var builder = createBuilder("天琪微推", String(msg.payload), notificationManager)
            builder.setContentIntent(pi)

            val notification = builder.build()

            ShortcutBadger.applyNotification(this,notification,1)
            // Every message reuses the same id, so each new notification replaces the previous one
            // instead of stacking.
            notificationManager.notify(NOTIFICATION_ID,notification)

        }
    }

    private fun createBuilder(title:String, msg:String,notificationManager: NotificationManager):NotificationCompat.Builder{
        // Channel "111" must exist before posting on Android O and later; creating an already
        // existing channel on each call does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel("111", "name", NotificationManager.IMPORTANCE_HIGH))
        }
        var builder = NotificationCompat.Builder(this,"111")
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(msg)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(msg))
        }
        return builder
    }

    override fun onReceiveClientId(p0: Context?, p1: String?) {

    }

    override fun onReceiveOnlineState(p0: Context?, p1: Boolean) {

    }

    override fun onReceiveCommandResult(p0: Context?, p1: GTCmdMessage?) {

    }

    override fun onNotificationMessageArrived(p0: Context?, p1: GTNotificationMessage?) {
    }

    override fun onNotificationMessageClicked(p0: Context?, p1: GTNotificationMessage?) {
        val launchIntent: Intent? = packageManager.getLaunchIntentForPackage(packageName)
        // getLaunchIntentForPackage already sets NEW_TASK, which a service needs to start an
        // activity; CLEAR_TASK then wipes the existing task so the app restarts at its entry
        // screen.
        launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(launchIntent)
    }
}
