/*
 * The service class handed to the push SDK at startup, which starts it; it does no work of its
 * own and cannot be bound.
 */
package com.dorbetia.tqhb.push

import android.app.Service
import android.content.Intent
import android.os.IBinder

class TQPushService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY
}
