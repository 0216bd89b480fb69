/*
 * Exercises the launch screen and the home screen against the test server under Robolectric. It
 * covers the version check with its mandatory and optional update dialogs, and the offline dialog.
 * It also covers the tab bar with double back to exit, fragments whose views are rebuilt, and the
 * location permission with its first fix. The last tests cover the nearby ad list with its header,
 * banner, paging and pull to refresh. The version reply is steered by backend.* system properties
 * that newVersion sets and the @After method clears. Time moves only through idleFor, and started
 * activities are popped one at a time from the application shadow, so each started() call consumes
 * the intent it returns.
 */
package com.dorbetia.tqhb

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dorbetia.publib.manager.MyLocationManager
import com.dorbetia.publib.viewkit.NoScrollViewPager
import com.dorbetia.tqhb.api.draw.DrawRedService
import com.dorbetia.tqhb.api.home.AdvResp
import com.dorbetia.tqhb.api.home.AdvertiseService
import com.dorbetia.tqhb.app.MainActivity
import com.dorbetia.tqhb.app.MainTabFragment
import com.dorbetia.tqhb.home.HomePageFragment
import com.dorbetia.tqhb.map.MapFragment
import com.dorbetia.tqhb.mine.MineFragment
import org.greenrobot.eventbus.EventBus
import com.dorbetia.tqhb.app.SplashActivity
import com.dorbetia.tqhb.home.AdvPlayerActivity
import com.dorbetia.tqhb.send.SendActivity
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class StartAndHomeTest : AppTest() {

    @After
    fun clearVersionSettings() {
        // System properties live for the whole JVM, so settings left by newVersion would reach the
        // next test's version reply.
        listOf("backend.minVersion", "backend.hint", "backend.tip", "backend.url").forEach { System.clearProperty(it) }
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due, which delayed posts
     * on the main thread need before their effects can be asserted.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Starts SplashActivity with the package's own launch intent, as the launcher would, and runs
     * it through create, start and resume.
     */
    private fun launch(): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

    /**
     * Pops the next started activity, so a second call sees the one after it; null once none is
     * left.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    private fun newVersion(hint: Int) {
        // Tests pass hint 2 for the update that cannot be skipped and 1 for the one that can; the
        // url points the download at the test server.
        System.setProperty("backend.minVersion", "201810402")
        System.setProperty("backend.hint", "$hint")
        System.setProperty("backend.tip", "请更新到 2.0")
        System.setProperty("backend.url", server.baseUrl() + "files/app.apk")
    }

    private fun updateDialog(): android.app.AlertDialog {
        // The dialog follows the version reply, so this polls until the latest AlertDialog is
        // showing instead of reading it at once.
        waitFor("the update dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun mandatoryUpdateDismissedClosesTheApp() {
        newVersion(2)
        val splash = launch()
        val dialog = updateDialog()
        assertEquals("请更新到 2.0", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Two seconds of looper time let the toast and the finish happen; started() returning null
        // then shows no screen opened in their place.
        idleFor(2000)
        assertEquals("你必须升级新版本才能使用！", ShadowToast.getTextOfLatestToast())
        assertTrue(splash.isFinishing)
        assertNull(started())
    }

    @Test
    fun optionalUpdateGoesOnWhenDismissedAndOpensTheDownloadWhenAccepted() {
        newVersion(1)
        val dismissed = launch()
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Dismissing the optional update must still lead to MainActivity within this second.
        idleFor(1000)
        assertEquals(MainActivity::class.java.name, started()!!.component!!.className)

        // A second launch reuses the same settings; the MainActivity intent was already consumed,
        // so the next one read is the download's ACTION_VIEW.
        val accepted = launch()
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        val view = started()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(server.baseUrl() + "files/app.apk", view.dataString)
        assertTrue(dismissed.isFinishing && accepted.isFinishing)
    }

    @Test
    fun offlineStartAsksForTheNetworkAndGoesOnOnceItReturns() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setDefaultNetworkActive(false)
        launch()
        // No waiting here: with the default network inactive, the dialog is already up when setup
        // returns.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("当前网络不可用，请检查网络设置。", shadowOf(dialog).message)

        shadowOf(cm).setDefaultNetworkActive(true)
        // Announces the change as the system would; the splash screen is expected to go on from
        // it.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Each round gives the looper 100 ms, since the step to MainActivity runs from it after
        // the broadcast; peek leaves the intent for started() below.
        waitFor("MainActivity") { idleFor(100); shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, started()!!.component!!.className)

        shadowOf(cm).setDefaultNetworkActive(false)
        val offline = launch()
        // On this third, offline launch, the negative button opens the system settings and closes
        // the splash screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleFor(100)
        assertEquals(Settings.ACTION_SETTINGS, started()!!.action)
        assertTrue(offline.isFinishing)
    }

    @Test
    fun tabsMoveThePagerAndBackTwiceLeaves() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<NoScrollViewPager>(R.id.viewpager)
        // Index i is both the tab and the pager page it should show, except the send tab at 2.
        val tabs = listOf(R.id.banner_page, R.id.home_page_fragment, R.id.send_fragment, R.id.map_fragment, R.id.mine_fragment)
            .map { main.findViewById<LinearLayout>(it) }
        // At start exactly one tab, home at index 1, has a selected first child.
        assertEquals(listOf(1), tabs.indices.filter { tabs[it].getChildAt(0).isSelected })
        assertEquals(1, pager.currentItem)
        // 3, 4, 0, 1 visits every paging tab and ends back on home, checking after each click that
        // the pager follows and only that tab is selected.
        for (i in listOf(3, 4, 0, 1)) {
            tabs[i].performClick()
            assertEquals(i, pager.currentItem)
            assertEquals(listOf(i), tabs.indices.filter { tabs[it].getChildAt(0).isSelected })
        }
        // The send tab opens SendActivity instead of a page, leaving the pager and the selection
        // on home.
        tabs[2].performClick()
        assertEquals(SendActivity::class.java.name, started()!!.component!!.className)
        assertEquals(1, pager.currentItem)
        assertTrue(tabs[1].getChildAt(0).isSelected)

        // Two presses with no looper time between them: the first only shows the toast, and the
        // second finishes.
        main.onBackPressed()
        assertEquals("再次点击将会退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun pagesWhoseViewsAreRebuiltAndATabBarInAContainerKeepWorking() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fm = main.supportFragmentManager
        for (page in fm.fragments.filter { it is HomePageFragment || it is MapFragment || it is MineFragment }) {
            fm.beginTransaction().detach(page).commitNow() // what the pager does to a page it lets go
            // Reattaching builds the view again; the check wants each page to have a view and to
            // be registered with EventBus after that cycle.
            fm.beginTransaction().attach(page).commitNow()
            assertTrue(page.view != null && EventBus.getDefault().isRegistered(page))
        }
        // A fresh tab bar added straight into the activity's content frame must take that frame as
        // its parent.
        val tabs = MainTabFragment()
        fm.beginTransaction().add(android.R.id.content, tabs).commitNow()
        assertEquals(android.R.id.content, (tabs.view!!.parent as View).id)
    }

    @Test
    fun homeRefreshesWithoutAnyLocationFix() {
        // With no stored location the refresh still has to end, or the wait below runs out.
        MyLocationManager.getInstance().setMyLocation(null)
        val swipe = homeList(Robolectric.buildActivity(MainActivity::class.java).setup().get()).parent as SwipeRefreshLayout
        pull(swipe)
        waitFor("the list") { !swipe.isRefreshing }
    }

    @Test
    fun deniedLocationLeadsToTheAppSettings() {
        // With both location permissions denied, MainActivity asks for them during setup, using
        // request code 61111.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(61111, shadowOf(main).lastRequestedPermission.requestCode)
        // Drops intents started during setup, so the next started() can only be the settings
        // screen.
        shadowOf(app).clearNextStartedActivities()
        // Answers the pending request as a refusal in the permission dialog would.
        main.onRequestPermissionsResult(61111, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("必须开启定位才能使用！", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        val settings = started()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The package: URI selects this app's own details page.
        assertEquals("package:" + app.packageName, settings.dataString)
        assertTrue(main.isFinishing)
    }

    @Test
    fun grantedLocationStoresTheFirstFixAndListsTheAdsThere() {
        // The fix simulated below, at latitude 30.001, lies about 111 m from this ad, well within
        // its reach of 500.
        paidAdOf("13800000001", title = "Far away tea", lat = 30.0, lng = 120.0, reach = 500)
        // Permissions start denied, so the grant arrives through onRequestPermissionsResult as it
        // would after the dialog.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        main.onRequestPermissionsResult(61111, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Granted but with no fix yet, the activity must be showing its loading indicator.
        assertTrue(main.loadingIsShowing())

        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location(30.001, 120.0))
        val list = homeList(main)
        // Two items are the header row and the one ad.
        waitFor("the ad near the fix") { list.adapter!!.itemCount == 2 }
        // A tolerance of 1e-9 demands the stored location be the simulated fix itself.
        assertEquals(30.001, MyLocationManager.getInstance().getLocation(app).latitude, 1e-9)
        assertEquals("Far away tea", row(list, 1, R.id.adv_title))
        assertFalse(main.loadingIsShowing())
    }

    @Test
    fun homeListShowsNearbyAdsWithTheirHeader() {
        // Both ads lie due north of HERE. 0.001° of latitude is 6371000·0.001·π/180 ≈ 111.2 m,
        // shown as 111 m. 0.0225° is ≈ 2501.9 m, shown as 2.50km.
        paidAdOf("13800000001", title = "Noodle shop", amount = 500, lat = HERE_LAT + 0.001, lng = HERE_LNG)
        val drawn = paidAdOf("13800000002", title = "Tea house", amount = 900, lat = HERE_LAT + 0.0225, lng = HERE_LNG)
        // This user draws the Tea house envelope and plays its ad. Its row should then show one
        // play and the drawn label, while Noodle shop keeps 0 and the draw button.
        loginAs("13900000000")
        var draw: DrawRedService.DrawResp? = null
        DrawRedService.drawRed(DrawRedService.DrawParam().apply { adv_uid = drawn; user_latitude = HERE_LAT; user_longitude = HERE_LNG }) { draw = it }
        var played = false
        AdvertiseService.playAdv(drawn) { played = true }
        // Both calls answer through callbacks, so the test waits until each has fired.
        waitFor("the draw") { draw != null && played }

        val main = located()
        val list = homeList(main)
        val banner = { item(list, 0).findViewById<Banner>(R.id.banner) }
        // Three items are the header and the two ads. A non-empty header and a banner with a click
        // listener show that the count and the top list have both arrived.
        waitFor("two ads, the count and the top ads") { list.adapter!!.itemCount == 3 && header(list) != "" && banner().hasOnClickListeners() }
        assertEquals("您附近有 2 个微推正在派发", header(list))
        // Rows come nearest first, so Noodle shop at about 111 m is row 1 and Tea house row 2.
        assertEquals(listOf("用户0001", "111 m", "Noodle shop", "0", "领取"), rowTexts(list, 1))
        assertEquals(listOf("用户0002", "2.50km", "Tea house", "1", "已领取"), rowTexts(list, 2))

        // The top list is ordered by amount, largest first, so with 900 against 500 the banner
        // leads with Tea house.
        banner().performClick()
        val ad = started()!!
        assertEquals(AdvPlayerActivity::class.java.name, ad.component!!.className)
        assertEquals("Tea house", (ad.getSerializableExtra("data") as AdvResp.DataBean).adv_title)
    }

    @Test
    fun scrollingLoadsTheNextPageAndPullingRefreshesTheFirst() {
        // Eleven ads sit n·0.001° north, so distance order runs Ad 1 to Ad 11; the format gives
        // each ad its own owner's number.
        for (n in 1..11) paidAdOf("1380000%04d".format(n), title = "Ad $n", lat = HERE_LAT + n * 0.001, lng = HERE_LNG)
        val list = homeList(located())
        // Eleven items are the header and a first page of ten ads; the next page adds only Ad 11,
        // giving twelve.
        waitFor("the first page") { list.adapter!!.itemCount == 11 }
        list.scrollBy(0, 3000)
        waitFor("the next page") { list.adapter!!.itemCount == 12 }
        assertEquals("Ad 11", row(list, 11, R.id.adv_title))

        val swipe = list.parent as SwipeRefreshLayout
        // Back at the top before pulling, so the scroll below again reaches the end and asks for a
        // next page while the refresh is still out.
        list.scrollToPosition(0)
        idleFor(50)
        pull(swipe)
        list.scrollBy(0, 3000) // before the reply comes
        // The refresh must end with exactly the first page: eleven items with Ad 1 first, not the
        // refreshed page plus a second one.
        waitFor("the refreshed first page") { !swipe.isRefreshing && list.adapter!!.itemCount == 11 }
        assertEquals("Ad 1", row(list, 1, R.id.adv_title))
    }

    /** MainActivity with its first fix taken at HERE. */
    private fun located(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The simulated fix is the activity's first, and 100 ms of looper time lets it be taken
        // before the list is read.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location(HERE_LAT, HERE_LNG))
        idleFor(100)
        return main
    }

    private fun homeList(main: Activity): RecyclerView {
        // Clicking the home tab and idling lets the home page be shown and its view built before
        // the list is looked up.
        main.findViewById<LinearLayout>(R.id.home_page_fragment).performClick()
        idleFor(100)
        return (main as MainActivity).supportFragmentManager.fragments
            .first { it is com.dorbetia.tqhb.home.HomePageFragment }.view!!.findViewById(R.id.recyclerView)
    }

    /** The row at [position], scrolled into view. */
    private fun item(list: RecyclerView, position: Int): View {
        // Scrolling plus 50 ms of looper time lets the list lay the row out; a row not laid out
        // has no holder, and the !! throws.
        list.scrollToPosition(position)
        idleFor(50)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Position 0 is the header row, whose title carries the count of nearby ads.
     */
    private fun header(list: RecyclerView) = item(list, 0).findViewById<TextView>(R.id.title).text.toString()

    private fun row(list: RecyclerView, position: Int, id: Int) = item(list, position).findViewById<TextView>(id).text.toString()

    /**
     * The five texts of an ad row, in the order the assertions list them: seller, distance, title,
     * play count, draw button.
     */
    private fun rowTexts(list: RecyclerView, position: Int) =
        listOf(R.id.seller_name, R.id.distance, R.id.adv_title, R.id.play_count, R.id.btn_get).map { row(list, position, it) }

    /** Lets go of a pull: what the spinner calls once its animation ends (which Robolectric never draws). */
    private fun pull(swipe: SwipeRefreshLayout) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
