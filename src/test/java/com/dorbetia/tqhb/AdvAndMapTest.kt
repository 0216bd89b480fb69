/*
 * Robolectric tests of how ads open from the home list, the banner and the map into
 * AdvPlayerActivity, plus the banner page grid. Ads are created with paidAdOf and the user logs
 * in. openMain feeds a simulated location before building MainActivity, so the home list loads.
 * Helpers open whichever activity was last started, press the draw button and wait on the views
 * the player changes. tv_amount shows only after a successful draw, and the button is enabled
 * again only after a refusal. The balance read back from UserService shows what a draw credited.
 */
package com.dorbetia.tqhb

import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.dorbetia.publib.common.utils.DoubleUtil
import com.dorbetia.tqhb.api.home.AdvResp
import com.dorbetia.tqhb.api.home.AdvertiseService
import com.dorbetia.tqhb.api.user.UserService
import com.dorbetia.tqhb.app.BannerFragment
import com.dorbetia.tqhb.app.MainActivity
import com.dorbetia.tqhb.home.AdvPlayerActivity
import com.dorbetia.tqhb.home.HomePageFragment
import com.dorbetia.tqhb.map.MapFragment
import com.dorbetia.tqhb.user.LoginActivity
import com.dorbetia.tqhb.user.LoginManager
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Relies on AppTest for app, loginAs, waitFor, paidAdOf and the HERE_LAT and HERE_LNG coordinates.
 */
class AdvAndMapTest : AppTest() {

    @Test
    fun aRowOpensTheAdAndDrawingCreditsTheWalletAndMarksTheRow() {
        // The ad is placed by one account and drawn by another.
        val uid = paidAdOf("13900000001", "Noodle shop")
        loginAs("13800000002")
        val main = openMain()
        row(main).performClick()
        val player = opened(main)
        // The row passes its ad under the data extra, so the opened player carries the same uid.
        assertEquals(uid, player.intent.ad().adv_uid)
        assertEquals("Noodle shop", player.text(R.id.tv_title))
        draw(player)
        // A new user's balance holds only this draw, so it must equal the amount the player shows.
        assertEquals("恭喜获得 " + DoubleUtil.format(balance()) + " 元", player.text(R.id.tv_amount))
        // Each retry first advances the looper by 100 ms, so the event posted after the draw has
        // time to update the row.
        waitFor("the row drawn") { settle(); row(main).findViewById<TextView>(R.id.btn_get).text == "已领取" }
        // The player counted one play when it opened.
        assertEquals("1", row(main).findViewById<TextView>(R.id.play_count).text)
        // opened again, the ad cannot be drawn twice
        row(main).performClick()
        val again = opened(main).findViewById<Button>(R.id.btn_draw)
        // The row's ad now has adv_drawed set, so the player calls setDrawn on open and disables
        // the button before any tap.
        assertFalse(again.isEnabled)
        assertEquals("已领取", again.text)
    }

    @Test
    fun theBannerOpensTheAdItShows() {
        // Of the two amounts, 3000 is the larger.
        val small = paidAdOf("13900000001", "Small", amount = 1000)
        paidAdOf("13900000003", "Big", amount = 3000)
        val main = openMain()
        waitFor("the top list") { home(main).adapter.topList != null }
        settle()
        // the largest comes first; two seconds on, the banner shows the next
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        main.findViewById<Banner>(R.id.banner).performClick()
        // The banner has moved to its second page, the smaller ad.
        assertEquals(small, opened(main).intent.ad().adv_uid)
    }

    @Test
    fun aDrawOutOfReachTwiceOrLoggedOutEndsAsTheCodeSays() {
        val near = paidAdOf("13900000001", "Near")
        // With a reach of 100 and a latitude 0.1 degree away, this ad lies outside the user's
        // range.
        val far = paidAdOf("13900000003", "Far", reach = 100, lat = HERE_LAT + 0.1)
        loginAs("13800000002")
        val nearAd = adsAt(HERE_LAT, HERE_LNG).first { it.adv_uid == near }
        // Fetched before the first draw, this copy still has adv_drawed at 0, so its button stays
        // enabled and only the server can refuse it.
        val stale = adsAt(HERE_LAT, HERE_LNG).first { it.adv_uid == near }
        // The list is read near the far ad so that the ad is listed, while the draw still goes out
        // with the user's location.
        val farAd = adsAt(HERE_LAT + 0.1, HERE_LNG + 0.001).first { it.adv_uid == far }
        draw(player(nearAd))
        val won = balance()
        assertEquals("已经领取过了", drawRefused(player(stale)))
        assertEquals("不在领取范围内", drawRefused(player(farAd)))
        // Neither refusal changed the balance.
        assertEquals(won, balance())

        LoginManager.logOut()
        // After logout the draw button opens login instead of sending a request.
        val out = player(adsAt(HERE_LAT, HERE_LNG).first { it.adv_uid == near })
        out.findViewById<Button>(R.id.btn_draw).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(out).nextStartedActivity.component!!.className)
    }

    @Test
    fun theBannerPageShowsTheImagesInThreeColumnsAndRefreshes() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The banner page is a fragment of MainActivity, found by type among the attached
        // fragments.
        val page = (main.supportFragmentManager.fragments.first { it is BannerFragment } as BannerFragment).requireView()
        val grid = page.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the images") { grid.adapter!!.itemCount > 0 }
        settle()
        // The grid lays out three images per row.
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("新店开业", "周末特惠"), titles(grid))
        val swipe = page.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        pull(swipe)
        waitFor("the refresh") { !swipe.isRefreshing }
        settle()
        // The refresh reloads the same two titles in the same order.
        assertEquals(listOf("新店开业", "周末特惠"), titles(grid))
    }

    @Test
    fun theMapMarksEachAdAndTheTappedMarkerFillsTheCardThatOpensIt() {
        paidAdOf("13900000001", "Noodle shop", lng = HERE_LNG + 0.001)
        val tea = paidAdOf("13900000003", "Tea house", lng = HERE_LNG + 0.01)
        val main = openMain()
        main.findViewById<View>(R.id.map_fragment).performClick()
        settle()
        val map = main.supportFragmentManager.fragments.first { it is MapFragment } as MapFragment
        val page = map.requireView()
        // Each of the two ads gets one marker.
        assertEquals(2, map.arrayList.size)
        // The first marker starts selected, and its ad fills the card.
        assertSame(map.selectIcon, map.currMarker!!.icon)
        assertEquals("Noodle shop", page.findViewById<TextView>(R.id.adv_title).text)

        val other = map.arrayList.first { it !== map.currMarker }
        val view = page.findViewById<MapView>(R.id.mmap)
        // Moves the map to the other marker before the click, so the click lands on it.
        view.map.animateMapStatus(MapStatusUpdateFactory.newLatLng(other.position))
        view.performClick()
        assertSame(other, map.currMarker)
        assertSame(map.selectIcon, other.icon)
        // Only the marker that was selected before goes back to the plain icon.
        assertEquals(1, map.arrayList.count { it.icon === map.unselectIcon })
        assertEquals("Tea house", page.findViewById<TextView>(R.id.adv_title).text)
        page.findViewById<View>(R.id.item).performClick()
        // The card opens the player for the selected marker's ad.
        assertEquals(tea, opened(main).intent.ad().adv_uid)
        MapFragment().userVisibleHint = true // what the pager may tell a page before it is attached
    }

    /**
     * Builds MainActivity at the shared location and waits until the home list has data.
     */
    private fun openMain(): MainActivity {
        // the fix MainActivity's location client takes, after which the home page loads
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location(HERE_LAT, HERE_LNG))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the home list") { home(main).adapter.data.isNotEmpty() }
        settle()
        return main
    }

    private fun home(main: MainActivity) = main.supportFragmentManager.fragments.first { it is HomePageFragment } as HomePageFragment

    /**
     * Uses the row at adapter position 1 of the home list.
     */
    private fun row(main: MainActivity) =
        home(main).requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView

    /**
     * Advances the main looper clock by 100 ms, running delayed work that is due by then.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Fails unless the last started activity is the player; otherwise builds the player from that
     * same intent.
     */
    private fun opened(main: MainActivity): AdvPlayerActivity {
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AdvPlayerActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AdvPlayerActivity::class.java, intent).setup().get()
    }

    /**
     * Opens the player directly on an ad, as a row would, without going through MainActivity.
     */
    private fun player(ad: AdvResp.DataBean) =
        Robolectric.buildActivity(AdvPlayerActivity::class.java, Intent(app, AdvPlayerActivity::class.java).putExtra("data", ad)).setup().get()

    private fun Intent.ad() = getSerializableExtra("data") as AdvResp.DataBean

    private fun AdvPlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * tv_amount becomes visible only when the draw reply has code 0.
     */
    private fun draw(player: AdvPlayerActivity) {
        player.findViewById<Button>(R.id.btn_draw).performClick()
        waitFor("the draw") { player.findViewById<View>(R.id.tv_amount).visibility == View.VISIBLE }
    }

    private fun drawRefused(player: AdvPlayerActivity): String {
        val btn = player.findViewById<Button>(R.id.btn_draw)
        btn.performClick()
        // draw disables the button while the request runs and enables it again only on a refusal,
        // so the enabled button marks the reply.
        waitFor("the refusal") { btn.isEnabled }
        assertEquals(View.GONE, player.findViewById<View>(R.id.tv_amount).visibility)
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Reads up to 10 ads for the given position through the app's own service.
     */
    private fun adsAt(lat: Double, lng: Double): List<AdvResp.DataBean> {
        var ads: List<AdvResp.DataBean>? = null
        AdvertiseService.loadList(AdvertiseService.AdvReq().apply { user_latitude = lat; user_longitude = lng; size = 10 }) { ads = it.data }
        waitFor("the ads") { ads != null }
        return ads!!
    }

    private fun balance(): Int {
        var balance: Int? = null
        // The balance reply is taken from the user's other info.
        UserService.getUserOtherInfo { balance = it.data.balance }
        waitFor("the balance") { balance != null }
        return balance!!
    }

    /**
     * Reads the titles of the grid cells laid out now, in order.
     */
    private fun titles(grid: RecyclerView) = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }

    // what a pull on the list does: the spinner shows and the listener runs
    private fun pull(swipe: SwipeRefreshLayout) {
        // setRefreshing only shows the spinner and does not call the listener, so the private
        // mListener field is read and called directly.
        swipe.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
