/*
 * Drives the app's push handling under Robolectric and checks three paths. A message delivered to
 * TQPushIntentService must set the launcher badge and post one notification that leads to
 * SplashActivity. A click action must restart SplashActivity on a fresh task. The push client id
 * must reach the server when the home page opens, and gain the account once a login is announced.
 * Each check reads what the service or activities left behind from Robolectric's shadows of the
 * application, package manager and notification manager.
 */
package com.dorbetia.tqhb

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.dorbetia.tqhb.app.MainActivity
import com.dorbetia.tqhb.app.SplashActivity
import com.dorbetia.tqhb.event.EventString
import com.dorbetia.tqhb.push.TQPushIntentService
import com.dorbetia.tqhb.user.LoginManager
import com.igexin.sdk.PushManager
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    /** Hands [extra] to the app's push intent service as the push stand-in delivers it. */
    private fun deliver(extra: Intent) =
        Robolectric.buildService(TQPushIntentService::class.java, extra).create().startCommand(0, 1).get()

    @Test
    fun transmittedMessageSetsBadgeFromServerAndPostsNotificationThatOpensLaunchScreen() {
        // a launcher that takes ShortcutBadger's badge broadcasts (without one the badge goes nowhere)
        val launcher = ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver")
        shadowOf(app.packageManager).addReceiverIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForReceiver(launcher, IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"))
        deliver(Intent().putExtra("payload", "红包来了".toByteArray()))
        waitFor("the unread count reply to set the badge") {
            // A broadcast without badge_count reads as -1 here, so only a badge of exactly 1
            // passes.
            shadowOf(app).broadcastIntents.any { it.getIntExtra("badge_count", -1) == 1 }
        }
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails when the message posted no notification or more than one.
        val n = shadowOf(manager).allNotifications.single()
        assertTrue(n.extras.getString(Notification.EXTRA_TITLE)!!.isNotBlank())
        assertEquals("红包来了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(SplashActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun clickOnPushedNotificationRestartsLaunchScreenOnClearedTask() {
        // The click action starts the next screen from the service itself, so the started intent
        // is read from the service's shadow.
        val started = shadowOf(deliver(Intent().putExtra("action", "notification_clicked"))).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masking leaves any other flags free while requiring both of these.
        assertEquals(flags, started.flags and flags)
    }

    @Test
    fun clientIdIsRegisteredWhenHomePageOpensAndBoundToUserAfterLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val id = PushManager.getInstance().getClientid(main)
        waitFor("the client registered") { server.client(id) != null }
        // A register record carries no account_id; only the bind after the announced login adds
        // one.
        assertFalse(server.client(id)!!.has("account_id"))
        loginAs("13800000009")
        EventBus.getDefault().post(EventString.EVENT_LOGIN) // as LoginActivity announces it
        waitFor("the client bound") { server.client(id)!!.has("account_id") && LoginManager.userInfo != null }
        assertEquals(LoginManager.userInfo!!.data.account_id, server.client(id)!!.get("account_id").asInt)
    }
}
