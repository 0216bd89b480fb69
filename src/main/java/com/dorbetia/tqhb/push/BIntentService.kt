/*
 * Handles each queued intent by logging a debug line and setting the launcher icon's badge count
 * to 6.
 */
package com.dorbetia.tqhb.push

import android.app.IntentService
import android.content.Intent

import com.dorbetia.publib.common.utils.LogUtils

import me.leolin.shortcutbadger.ShortcutBadger

class BIntentService : IntentService("BIntentService"){

    override fun onHandleIntent(intent: Intent?) {
        LogUtils.d("BIntentService  ", "BIntentService1111111")

        ShortcutBadger.applyCount(this, 6)
    }

}
