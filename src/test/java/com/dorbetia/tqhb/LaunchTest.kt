/*
 * Launches the app from its launcher intent under Robolectric and checks that the splash screen
 * starts MainActivity, whose pager shows five pages with created fragment views.
 */
package com.dorbetia.tqhb

import android.content.Intent
import android.support.v4.app.FragmentActivity
import com.dorbetia.publib.viewkit.NoScrollViewPager
import com.dorbetia.tqhb.app.MainActivity
import com.dorbetia.tqhb.app.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

class LaunchTest : AppTest() {

    @Test
    fun launcherReachesMainActivityWithItsFivePages() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // With no activity started yet, each check advances the main looper one second so the
        // splash's delayed work runs; isFinishing is read before that advance.
        waitFor("the version check") { shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing.also { ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS) } }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val pager = main.findViewById<NoScrollViewPager>(R.id.viewpager)
        assertEquals(5, pager.adapter!!.count)
        // MainTabFragment is excluded, so only page fragments whose views exist are counted.
        assertEquals(5, main.supportFragmentManager.fragments.count { it.view != null && it.javaClass != com.dorbetia.tqhb.app.MainTabFragment::class.java })
    }
}
