package com.dorbetia.tqhb

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorbetia.tqhb.api.H5Url
import com.dorbetia.tqhb.api.base.Api
import com.dorbetia.tqhb.app.MainActivity
import com.dorbetia.tqhb.app.SplashActivity
import com.dorbetia.tqhb.home.HomePageFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app here, Robolectric being its host, against a running back end: the host's part only
 * (the launcher intent, a location fix, the clock), then prints what the home page shows. Not part of
 * the test run; see README.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        H5Url.BaseApi = System.getProperty("backend.url", "http://127.0.0.1:8080/")
        Api.init()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = android.location.Location(LocationManager.GPS_PROVIDER).apply {
            latitude = System.getProperty("lat", "31.2304").toDouble(); longitude = System.getProperty("lng", "121.4737").toDouble()
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val next = until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shadowOf(splash).nextStartedActivity }
        println("SplashActivity opened ${next.component!!.shortClassName}")
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val home = main.supportFragmentManager.fragments.first { it is HomePageFragment }.view!!
        until { home.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing.not().takeIf { it } }
        println("Home page shows:")
        print(home)
    }

    private fun print(view: View) {
        if (view is TextView && view.isShown && view.text.isNotBlank()) println("  " + view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }

    private fun <T> until(get: () -> T?): T {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "no answer from the back end at ${H5Url.BaseApi}" }
            Thread.sleep(20)
        }
    }
}
