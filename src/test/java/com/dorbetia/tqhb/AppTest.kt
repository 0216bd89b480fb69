package com.dorbetia.tqhb

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.dorbetia.publib.manager.MyLocationManager
import com.dorbetia.tqhb.api.H5Url
import com.dorbetia.tqhb.api.login.LoginService
import com.dorbetia.tqhb.api.send.CreatAdvService
import com.dorbetia.tqhb.user.LoginManager
import com.dorbetia.tqhb.util.QiniuUtils
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.BackendServer

/**
 * Base of the app tests: the application as the manifest starts it, pointed at a stub back end on a
 * free local port, logged out, with location granted and a fix stored.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        server = BackendServer.start(0)
        H5Url.BaseApi = server.baseUrl()
        QiniuUtils.uploadHost = "127.0.0.1:" + server.getPort()
        // QiniuUtils builds its upload manager once per process: drop it so the next upload reaches this stub
        QiniuUtils::class.java.getDeclaredField("uploadManager").apply { isAccessible = true }.set(null, null)
        LoginManager.userInfo = null
        LoginManager.logOut() // saves an empty token and runs Api.init() against the stub
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        MyLocationManager.getInstance().setMyLocation(location(HERE_LAT, HERE_LNG))
    }

    @After
    fun stopBackend() {
        server.stop()
    }

    /** Runs the main looper until [done] holds (replies arrive on Volley's threads). */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Logs [mobile] in through the app's login service (code read off the stub's SMS stand-in). */
    fun loginAs(mobile: String): String {
        var sent: Any? = null
        LoginService.sendOTP(mobile) { sent = it }
        waitFor("the login code") { sent != null }
        var token: String? = null
        LoginService.login(mobile, server.lastCodeFor(mobile)) { token = it.data.token }
        waitFor("the login") { token != null }
        LoginManager.saveLoginCookie(token!!)
        return token!!
    }

    /** An ad of another user ([owner]), created through the app's service and paid, so it is handed out. */
    fun paidAdOf(owner: String, title: String = "Noodle shop", amount: Int = 1000, count: Int = 4, reach: Int = 0,
                 lat: Double = HERE_LAT, lng: Double = HERE_LNG + 0.001): String {
        loginAs(owner)
        val req = CreatAdvService.CreatAdvReq().apply {
            adv_title = title; adv_desc = "$title desc"; adv_url = server.baseUrl() + "files/a.png"; adv_address = "Somewhere"
            adv_amount = amount; adv_maxPNum = count; adv_recvDistance = reach; adv_latitude = lat; adv_longitude = lng
        }
        var bill: String? = null
        CreatAdvService.creatAdv(req) { bill = it.data.bill_code }
        waitFor("the new ad") { bill != null }
        server.paid(bill)
        LoginManager.logOut()
        return bill!!
    }

    fun location(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng }

    companion object {
        const val HERE_LAT = 31.2304
        const val HERE_LNG = 121.4737
    }
}
