/*
 * Robolectric tests of login, the mine page, notifications, scores, settings and leaving the main
 * screen, run against the stub server inherited from AppTest. Data is seeded through the app's own
 * services. drawAds logs in as an owner, creates single-envelope ads and has the stub mark them
 * paid, then logs in as the drawer and draws them all, so the drawer gains earnings and scores and
 * the owner gains messages. Screens are built with Robolectric and read through their views, while
 * waitFor conditions and idle advance the main looper until replies land. serverLog and exitStatus
 * temporarily replace System.out and the security manager and restore them in finally blocks.
 */
package com.dorbetia.tqhb

import API.TRpc
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dorbetia.tqhb.api.H5Url
import com.dorbetia.tqhb.api.draw.DrawRedService
import com.dorbetia.tqhb.api.send.CreatAdvService
import com.dorbetia.tqhb.api.user.UserService
import com.android.volley.RequestQueue
import com.dorbetia.tqhb.app.MainActivity
import com.dorbetia.tqhb.home.HomePageFragment
import com.dorbetia.tqhb.app.SplashActivity
import com.dorbetia.tqhb.app.SwipeBaseActivity
import com.dorbetia.tqhb.mine.MineFragment
import com.dorbetia.tqhb.mine.NotificationActivity
import com.dorbetia.tqhb.mine.ScoreActivity
import com.dorbetia.tqhb.mine.SettingActivity
import com.dorbetia.tqhb.mine.agent.AgentActivity
import com.dorbetia.tqhb.mine.seller.SellerAuthActivity
import com.dorbetia.tqhb.mine.send.MySendActivity
import com.dorbetia.tqhb.mine.wallet.MyWalletActivity
import com.dorbetia.tqhb.user.LoginActivity
import com.dorbetia.tqhb.user.LoginManager
import com.dorbetia.tqhb.user.MyAccountActivity
import com.dorbetia.tqhb.web.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.security.Permission
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** Login, the mine page, notifications, scores and settings. */
class LoginAndMineTest : AppTest() {

    /**
     * Holds every MainActivity built by minePage, so closeMain can take each through pause, stop
     * and destroy after the test, in lifecycle order.
     */
    private val mains = mutableListOf<ActivityController<MainActivity>>()

    @After
    fun closeMain() = mains.forEach { it.pause().stop().destroy() }

    @Test
    fun codeThenLoginStoresTokenReloadsMinePageAndBindsPush() {
        // The mine page is created before logging in, so its username changing to the new account
        // shows that the login reloads an existing page.
        val mine = minePage()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val send = login.findViewById<TextView>(R.id.tv_send)
        login.findViewById<EditText>(R.id.et_phone).setText(ME)
        send.performClick()
        // Sending a code starts a countdown that shows "60 S" and makes the button unclickable.
        // Advancing the looper clock by 60 seconds brings back the original label and
        // clickability.
        waitFor("the countdown") { send.text == "60 S" }
        assertFalse(send.isClickable)
        idle(Duration.ofSeconds(60))
        assertEquals("发送验证码", send.text)
        assertTrue(send.isClickable)

        // The code typed is the one the stub recorded for this number.
        login.findViewById<EditText>(R.id.et_code).setText(server.lastCodeFor(ME))
        // The stub's printout is captured from here on, so the push bind request can be seen
        // arriving after the login.
        serverLog {
            login.findViewById<View>(R.id.btn_login).performClick()
            waitFor("the login") { login.isFinishing }
            waitFor("the mine page") { text(mine, R.id.tv_username) == "用户0001" }
            waitFor("the push bind") { it().contains("push/app/client/bind") }
        }
        assertTrue(LoginManager.isLogin())
    }

    @Test
    fun badNumberWrongCodeAndNoReplyEachEndAsTheCodeSays() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = login.findViewById<EditText>(R.id.et_phone)
        val send = login.findViewById<TextView>(R.id.tv_send)
        val button = login.findViewById<View>(R.id.btn_login)
        // Ten digits instead of eleven: the number is refused locally with a toast, and the stub
        // records no code for it.
        phone.setText("1380000000")
        send.performClick()
        assertEquals("手机号码不正确，请重新输入", ShadowToast.getTextOfLatestToast())
        assertNull(server.lastCodeFor("1380000000"))

        phone.setText(ME)
        send.performClick()
        waitFor("the code") { server.lastCodeFor(ME) != null && !send.isClickable }
        login.findViewById<EditText>(R.id.et_code).setText("wrong")
        // The button is disabled as soon as the login goes out and is enabled again only when the
        // refusal arrives, which is what the wait below keys on.
        button.performClick()
        assertFalse(button.isEnabled)
        waitFor("the refusal") { button.isEnabled }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing || LoginManager.isLogin())

        // With the stub stopped, both the login and the code request fail, each with its own
        // toast, and the screen stays open and logged out.
        server.stop()
        button.performClick()
        waitFor("no reply to the login") { button.isEnabled }
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast())
        send.performClick()
        waitFor("no reply to the code") { ShadowToast.getTextOfLatestToast() == "请再试一次！" }
        assertFalse(login.isFinishing || LoginManager.isLogin())
    }

    @Test
    fun minePageShowsProfileAndEarningsAndRowsOpenTheirScreens() {
        // OTHER draws ME's one ad, and ME draws 21 of OTHER's ads at 1.00 each. That makes ME's
        // earnings today and in total both 21.00, and ME has sent one ad.
        drawAds(ME, OTHER, 1)
        drawAds(OTHER, ME, 21)
        var renamed: Any? = null
        UserService.modifyUserInfo(1, UserService.DataBean().apply {
            account_name = "Mei"; account_img = server.baseUrl() + "files/banner-1.png"
        }) { renamed = it }
        waitFor("the new name") { renamed != null }

        val mine = minePage()
        waitFor("the header") { text(mine, R.id.tv_username) == "Mei" && text(mine, R.id.all_send).isNotEmpty() }
        assertEquals("x2", text(mine, R.id.tv_level))
        assertEquals("110/200", text(mine, R.id.tv_score))
        // The progress bar's max and progress match the two numbers in the score text.
        val bar = mine.findViewById<ProgressBar>(R.id.progressBar)
        assertEquals(200 to 110, bar.max to bar.progress)
        assertEquals("21.00\n今日收益", text(mine, R.id.today_amount))
        assertEquals("21.00\n累计收益", text(mine, R.id.all_amount))
        assertEquals("1\n累计发推", text(mine, R.id.all_send))
        waitFor("the avatar") { mine.findViewById<ImageView>(R.id.iv_header).drawable != null }

        val rows = mine.findViewById<LinearLayout>(R.id.ll_item)
        // Each row of ll_item is tapped in turn and the intent it started is collected. Rows that
        // start an activity are compared by class name, and the dial row by its action.
        val opened = (0 until rows.childCount).map { i -> open(mine) { rows.getChildAt(i) } }
        assertEquals(listOf(NotificationActivity::class.java.name, MySendActivity::class.java.name, MyWalletActivity::class.java.name,
                WebViewActivity::class.java.name, AgentActivity::class.java.name, SellerAuthActivity::class.java.name,
                Intent.ACTION_DIAL, SettingActivity::class.java.name), opened.map { it.component?.className ?: it.action })
        // Row 3 opens the web page with the draw URL under "weburl", and row 6 dials a fixed
        // number.
        assertEquals(H5Url.draw, opened[3].getStringExtra("weburl"))
        assertEquals("tel:02155501234", opened[6].dataString)
        assertEquals(MyAccountActivity::class.java.name, open(mine) { it.findViewById(R.id.rl_header) }.component!!.className)
        assertEquals(MyWalletActivity::class.java.name, open(mine) { it.findViewById(R.id.ll_wallet) }.component!!.className)
        assertEquals(ScoreActivity::class.java.name, open(mine) { it.findViewById(R.id.tv_level) }.component!!.className)
    }

    @Test
    fun unknownTokenLogsOutAndLoggedOutMinePageOpensLogin() {
        // An unknown token makes the mine page's requests log the user out, after which the name
        // reads "登录".
        LoginManager.saveLoginCookie("bogus")
        val mine = minePage()
        waitFor("the logout") { !LoginManager.isLogin() }
        assertEquals("登录", text(mine, R.id.tv_username))
        val rows = mine.findViewById<LinearLayout>(R.id.ll_item)
        // While logged out, the header, the wallet and every row each open LoginActivity instead
        // of their own screen.
        val taps = listOf<(View) -> View>({ it.findViewById(R.id.rl_header) }, { it.findViewById(R.id.ll_wallet) }) +
                (0 until rows.childCount).map { i -> { _: View -> rows.getChildAt(i) } }
        taps.forEach { assertEquals(LoginActivity::class.java.name, open(mine, it).component!!.className) }
    }

    @Test
    fun notificationsArePagedAndRefreshedAndShowHoursAndMinutes() {
        drawAds(ME, OTHER, 6) // 12 messages for ME: 6 payments, 6 envelopes drawn
        loginAs(ME)
        val list = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // firstRow reads entry 0 of this list both before and after the refresh.
        val data = list.adapter.datas
        // After the first 12, more adds one draw and logs ME back in, so the refresh has a newer
        // message to show in the first row.
        pages(list, 12, { drawAds(ME, OTHER, 1); loginAs(ME) }) { row ->
            assertEquals("红包被领取", text(row, R.id.title))
            // The row puts the message content in the time view and the hour and minute in the
            // amount view. Characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" stamp are its HH:mm
            // part.
            assertEquals(data[0].content, text(row, R.id.time))
            assertEquals(data[0].create_time.substring(11, 16), text(row, R.id.tv_amount))
        }
    }

    @Test
    fun scoresArePagedAndRefreshed() {
        drawAds(OTHER, ME, 12)
        val list = Robolectric.buildActivity(ScoreActivity::class.java).setup().get()
        // Becomes true once the current second differs from the newest score's stamp. Waiting for
        // it before the extra draw keeps the new entry's stamp apart from the one already first.
        val newSecond = { SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()) != list.adapter.datas[0].create_time }
        pages(list, 12, { waitFor("a new second", newSecond); drawAds(OTHER, ME, 1) }) { row ->
            assertEquals("领取红包", text(row, R.id.title))
            assertEquals(list.adapter.datas[0].create_time, text(row, R.id.time))
            // Each draw is expected to add 10 points.
            assertEquals("+10", text(row, R.id.tv_amount))
        }
    }

    @Test
    fun settingsOpenAccountAboutAndSystemPageAndLogoutAsksThenRelaunches() {
        loginAs(ME)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val shadow = shadowOf(settings)
        settings.findViewById<View>(R.id.myAccount).performClick()
        assertEquals(MyAccountActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        settings.findViewById<View>(R.id.tv_about).performClick()
        assertEquals("关于我们", shadow.nextStartedActivity.getStringExtra("title"))
        // The clear row opens the system app details page for this package.
        settings.findViewById<View>(R.id.tv_clear).performClick()
        val system = shadow.nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS" to "package:" + app.packageName, system.action to system.dataString)

        settings.findViewById<View>(R.id.btn_logout).performClick()
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("是否退出登录？", shadowOf(dialog).message)
        // Cancelling the confirmation keeps the user logged in and starts nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle(Duration.ZERO)
        assertTrue(LoginManager.isLogin() && shadow.nextStartedActivity == null)

        settings.findViewById<View>(R.id.btn_logout).performClick()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming logs out and starts SplashActivity with CLEAR_TOP and CLEAR_TASK. It also
        // asks the JVM to exit with status 0, which exitStatus records and blocks.
        assertEquals(0, exitStatus { idle(Duration.ZERO) })
        assertFalse(LoginManager.isLogin())
        val relaunch = shadow.nextStartedActivity
        assertEquals(SplashActivity::class.java.name, relaunch.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK,
                relaunch.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    @Test
    fun leavingTheMainScreenBeforeItsRepliesKeepsTheUserAndTheProfile() {
        paidAdOf(OTHER)
        loginAs(ME)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = main.get().supportFragmentManager.fragments.first { it is HomePageFragment } as HomePageFragment
        main.pause().resume() // the mine page asks for profile and earnings
        // A home refresh goes out as well, so replies for both fragments are still pending when
        // the activity is destroyed.
        home.onRefresh()
        main.pause().stop().destroy()
        // Volley's private set of unfinished requests, read by reflection so the test can wait
        // until every reply has been handled.
        val inFlight = RequestQueue::class.java.getDeclaredField("mCurrentRequests").apply { isAccessible = true }
        waitFor("every reply") { (inFlight.get(TRpc.getInstance().queue) as Set<*>).isEmpty() }
        // The single paid ad from paidAdOf still reaches the home list, and the login and profile
        // survive the destroyed screen.
        assertEquals(1, home.adapter.data.size)
        assertTrue(LoginManager.isLogin())
        assertEquals(ME, LoginManager.userInfo!!.data!!.account_mobile)
    }

    /** Main activity's page 4 (the mine page), set up as the launcher leaves it. */
    private fun minePage(): View {
        // Registered in mains before setup so it is torn down after the test.
        val main = Robolectric.buildActivity(MainActivity::class.java).also { mains += it }.setup().get()
        return main.supportFragmentManager.fragments.first { it is MineFragment }.view!!
    }

    /** What tapping the view that [pick] finds on the page starts. */
    private fun open(page: View, pick: (View) -> View): Intent {
        pick(page).performClick()
        // Reads the next intent the page's activity started, as recorded by its shadow.
        return shadowOf(page.context as Activity).nextStartedActivity
    }

    /** [owner] makes [n] paid ads of one envelope of 1.00 each, and [drawer] draws them all (ends logged in as [drawer]). */
    private fun drawAds(owner: String, drawer: String, n: Int) {
        // Ads are created as the owner, each one envelope of 100 fen.
        loginAs(owner)
        val bills = (1..n).map { k ->
            var bill: String? = null
            CreatAdvService.creatAdv(CreatAdvService.CreatAdvReq().apply {
                adv_title = "Ad $k"; adv_amount = 100; adv_maxPNum = 1; adv_latitude = HERE_LAT; adv_longitude = HERE_LNG
            }) { bill = it.data.bill_code }
            waitFor("ad $k") { bill != null }
            // The stub marks each bill paid so that it can be drawn.
            server.paid(bill)
            bill!!
        }
        loginAs(drawer)
        for (bill in bills) {
            var drawn: DrawRedService.DrawResp? = null
            DrawRedService.drawRed(DrawRedService.DrawParam().apply {
                adv_uid = bill; user_latitude = HERE_LAT; user_longitude = HERE_LNG
            }) { drawn = it }
            waitFor("the draw of $bill") { drawn != null }
            // A code of 0 is asserted for every draw.
            assertEquals(0, drawn!!.code)
        }
    }

    /** Loads the first page of 10, checks the first row, scrolls for the rest of [total]; then, after [more], pulls to refresh. */
    private fun pages(list: SwipeBaseActivity, total: Int, more: () -> Unit, firstRow: (View) -> Unit) {
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Each poll first idles the main looper for 50 ms, giving the list time to lay out rows.
        waitFor("the first page") { rv.also { idle(Duration.ofMillis(50)) }.childCount > 0 }
        // 10 is the first page size.
        assertEquals(10, rv.adapter!!.itemCount)
        firstRow(rv.getChildAt(0))
        // The first large scroll reaches the bottom and loads the next page. The second scroll
        // checks that no further page comes once the list reports hasMore false and is not
        // loading.
        rv.scrollBy(0, 100000)
        waitFor("the next page") { rv.adapter!!.itemCount == total }
        rv.scrollBy(0, 100000)
        waitFor("the end of the list") { !list.hasMore && !list.isLoading }
        assertEquals(total, rv.adapter!!.itemCount)
        idle(Duration.ofMillis(50))
        // The last laid-out child is the last item, so the scroll really reached the end.
        assertEquals(total - 1, rv.getChildAdapterPosition(rv.getChildAt(rv.childCount - 1)))

        more()
        rv.scrollToPosition(0) // back at the top, where the list can be pulled
        idle(Duration.ofMillis(50))
        val swipe = list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        rv.scrollBy(0, 100000) // before the reply comes
        // After the refresh, page is 1 and the list holds its first 10 items again, even with a
        // load-more scroll made while the refresh was pending.
        waitFor("the refresh") { list.page == 1 }
        idle(Duration.ofMillis(50))
        assertEquals(10, rv.adapter!!.itemCount)
        firstRow(rv.getChildAt(0))
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Advances the main looper's clock by time, running whatever falls due.
     */
    private fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /** Runs [block] with the stub's printout (what it receives) captured; [block] can read it so far. */
    private fun serverLog(block: (() -> String) -> Unit) {
        val out = System.out
        val seen = ByteArrayOutputStream()
        // Each byte goes both to the real output and to the buffer, under the same lock the reader
        // in block uses. That way the buffer is never read while a write is under way; autoflush
        // is on.
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) = synchronized(seen) { out.write(b); seen.write(b) }
        }, true))
        try {
            block { synchronized(seen) { seen.toString() } }
        } finally {
            System.setOut(out)
        }
    }

    /** The status [block] asks the JVM to exit with (the exit itself is refused), or null. */
    private fun exitStatus(block: () -> Unit): Int? {
        var status: Int? = null
        // Lets every permission check pass so the test runs on, but turns an exit into a recorded
        // status and a SecurityException.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(code: Int) {
                status = code
                throw SecurityException("exit $code")
            }
        })
        try {
            block()
        } catch (refused: RuntimeException) {
            // An exception when no exit was requested is a real failure and is rethrown.
            if (status == null) throw refused
        } finally {
            // The security manager is removed even when block fails.
            System.setSecurityManager(null)
        }
        return status
    }

    companion object {
        const val ME = "13800000001"
        const val OTHER = "13800000002"
    }
}
