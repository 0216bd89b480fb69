/*
 * Robolectric tests for the user's own ads list, the draw history of an ad, the wallet, its detail
 * list, the Alipay account screen and withdrawal. Each test seeds the stub server through the
 * app's services. newAd creates an ad and returns its bill code, server.paid makes it drawable,
 * draw takes one envelope as the logged-in user and returns its amount in fen, and balance reads
 * the balance back. Screens are then built with Robolectric and checked through their view texts.
 * yuan formats fen the way the screens show them, so expected strings follow whatever amount a
 * draw returned.
 */
package com.dorbetia.tqhb

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.dorbetia.tqhb.api.base.BaseResp
import com.dorbetia.tqhb.api.draw.DrawRedService
import com.dorbetia.tqhb.api.send.CreatAdvService
import com.dorbetia.tqhb.api.user.UserService
import com.dorbetia.tqhb.api.wallet.WalletService
import com.dorbetia.tqhb.mine.send.MySendActivity
import com.dorbetia.tqhb.mine.send.RedHistoryActivity
import com.dorbetia.tqhb.mine.wallet.CashActivity
import com.dorbetia.tqhb.mine.wallet.ChangeAliPayActivity
import com.dorbetia.tqhb.mine.wallet.MyWalletActivity
import com.dorbetia.tqhb.mine.wallet.WalletDetailActivity
import com.dorbetia.tqhb.send.Send2Activity
import com.dorbetia.tqhb.send.SendActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MyAdsAndWalletTest : AppTest() {

    @Test
    fun myAdsShowTheUsersAdsWithStatusAndCounts() {
        // Live (10.00 in 4 envelopes, one drawn) is expected in the first row, although it was
        // created after Unpaid (5.00 in 5, none drawn).
        val (live, _) = liveAndUnpaidAds()
        val activity = Robolectric.buildActivity(MySendActivity::class.java).setup().get()
        var rows = rowsOf(activity, 2)
        assertEquals(listOf("Live", "传播中", "派发金额：10.00元", "派发数量：4", "1"),
                rows[0].texts(R.id.adv_title, R.id.iv_state, R.id.amount, R.id.count, R.id.amount_count))
        assertEquals(listOf("Unpaid", "待支付", "派发金额：5.00元", "派发数量：5", "0"),
                rows[1].texts(R.id.adv_title, R.id.iv_state, R.id.amount, R.id.count, R.id.amount_count))
        // A third user draws from Live; after a refresh as the owner, its drawn count reads 2.
        loginAs("13800000003"); draw(live); loginAs("13800000001")
        pullToRefresh(activity)
        waitFor("the reload") { !activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
        rows = rowsOf(activity, 2)
        assertEquals("2", rows[0].text(R.id.amount_count))
    }

    @Test
    fun unpaidAdOffersPaymentOthersOfferHistoryTopUpAndSharing() {
        val (live, unpaid) = liveAndUnpaidAds()
        val activity = Robolectric.buildActivity(MySendActivity::class.java).setup().get()
        val rows = rowsOf(activity, 2)
        // The unpaid ad offers payment in place of the history, with its share and top-up buttons
        // hidden.
        assertEquals("  去支付  ", rows[1].text(R.id.tv_history))
        assertEquals(View.INVISIBLE, rows[1].findViewById<View>(R.id.share).visibility)
        assertEquals(View.INVISIBLE, rows[1].findViewById<View>(R.id.add_money).visibility)
        val pay = activity.clickFor(rows[1], R.id.tv_history)
        assertEquals(Send2Activity::class.java.name, pay.component!!.className)
        // The pay screen receives the ad's request with its bill code and shows its 5.00 amount.
        assertEquals(unpaid, (pay.getSerializableExtra("CreatAdvReq") as CreatAdvService.CreatAdvReq).bill_code)
        assertEquals("5.00元", Robolectric.buildActivity(Send2Activity::class.java, pay).setup().get()
                .findViewById<TextView>(R.id.red_amount).text.toString())

        assertEquals("领取记录", rows[0].text(R.id.tv_history))
        assertEquals(RedHistoryActivity::class.java.name, activity.clickFor(rows[0], R.id.tv_history).component!!.className)
        // Top-up opens the send screen prefilled with the ad's title.
        val topUp = activity.clickFor(rows[0], R.id.add_money)
        assertEquals(SendActivity::class.java.name, topUp.component!!.className)
        assertEquals("Live", Robolectric.buildActivity(SendActivity::class.java, topUp).setup().get()
                .findViewById<EditText>(R.id.et_title).text.toString())
        val share = activity.clickFor(rows[0], R.id.share)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Sharing goes through a chooser. The inner intent's text starts with the ad's description
        // and ends with a parameter naming the ad's bill code.
        val text = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Live desc ") && text.endsWith("adv_uid=$live"))
    }

    @Test
    fun redHistoryListsWhoDrewWithTheSummaryLine() {
        // Two other users draw in turn, and the history lists the later drawer first.
        val ad = paidAdOf("13900000001", title = "Live", amount = 1000, count = 4)
        loginAs("13900000002"); val first = draw(ad)
        loginAs("13900000003"); val second = draw(ad)
        loginAs("13900000001")
        val mine = Robolectric.buildActivity(MySendActivity::class.java).setup().get()
        val history = Robolectric.buildActivity(RedHistoryActivity::class.java, mine.clickFor(rowsOf(mine, 1)[0], R.id.tv_history))
                .setup().get()
        val rows = rowsOf(history, 2)
        assertEquals(listOf("用户0003", "${yuan(second)}元"), rows[0].texts(R.id.title, R.id.tv_amount))
        assertEquals(listOf("用户0002", "${yuan(first)}元"), rows[1].texts(R.id.title, R.id.tv_amount))
        // The summary line counts 2 of 4 envelopes and the sum of both drawn amounts against the
        // 10.00 total.
        assertEquals("已领取 2/4     共￥${yuan(first + second)}/10.00元",
                history.findViewById<TextView>(R.id.tv_amount).text.toString())
    }

    @Test
    fun walletShowsBalanceIncomeAndTodaysEntries() {
        // The user's only income is this one draw, so the balance, the income and today's single
        // entry all equal it.
        val got = userWithDraw()
        val wallet = Robolectric.buildActivity(MyWalletActivity::class.java).setup().get()
        waitFor("the balance") { wallet.text(R.id.tv_amount) != "" }
        waitFor("today's entries") { wallet.findViewById<ViewGroup>(R.id.ll_today).childCount == 1 }
        assertEquals("￥${yuan(got)}", wallet.text(R.id.tv_amount))
        assertEquals("￥${yuan(got)}", wallet.text(R.id.tv_amount1))
        assertEquals(listOf("领取红包", "+${yuan(got)}"), wallet.findViewById<ViewGroup>(R.id.ll_today).getChildAt(0)
                .texts(R.id.title, R.id.tv_amount))
        // The second button in the today radio group switches to the total. With one draw, the
        // total equals today's figure.
        val total = (wallet.findViewById<RadioButton>(R.id.today).parent as ViewGroup).getChildAt(1)
        total.performClick()
        assertFalse(wallet.findViewById<RadioButton>(R.id.today).isChecked)
        assertEquals("￥${yuan(got)}", wallet.text(R.id.tv_amount1))
        wallet.rightIcon!!.performClick()
        assertEquals(WalletDetailActivity::class.java.name, shadowOf(wallet).nextStartedActivity.component!!.className)
    }

    @Test
    fun walletDetailListsAllFlowsPageByPage() {
        val got = userWithDraw(amount = 1000, count = 1)
        var done = 0
        repeat(21) {
            // After the draw, 21 withdrawals of 1 fen each give 22 flows in all.
            WalletService.withDraw(WalletService.WithDrawReq().apply { amount = 1; ali_account = "a@b.c"; real_name = "Li" }) { done++ }
        }
        waitFor("21 withdrawals") { done == 21 }
        val detail = Robolectric.buildActivity(WalletDetailActivity::class.java).setup().get()
        val list = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // Pages hold 20 rows: 20 at first, then 22 after scrolling.
        waitFor("the first page") { list.adapter!!.itemCount == 20 }
        list.scrollBy(0, 100000)
        waitFor("the second page") { list.adapter!!.itemCount == 22 }
        list.scrollToPosition(21)
        waitFor("the last row") { list.findViewHolderForAdapterPosition(21) != null }
        // Newest first: row 20 is the oldest withdrawal and row 21 is the draw.
        assertEquals(listOf("提现", "-0.01"), list.findViewHolderForAdapterPosition(20)!!.itemView.texts(R.id.title, R.id.tv_amount))
        assertEquals(listOf("领取红包", "+${yuan(got)}"), list.findViewHolderForAdapterPosition(21)!!.itemView.texts(R.id.title, R.id.tv_amount))

        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        pullToRefresh(detail)
        list.scrollBy(0, 100000) // before the reply comes
        // The refresh brings the list back to its first 20 rows.
        waitFor("the refreshed first page") { list.adapter!!.itemCount == 20 }
    }

    @Test
    fun withdrawAllTheBalanceToTheAlipayAccountSetOnItsOwnScreen() {
        val got = userWithDraw(amount = 113, count = 1) // 1.13 yuan: 1.13 * 100 is just under 113 as a double
        val change = Robolectric.buildActivity(ChangeAliPayActivity::class.java).setup().get()
        // Both fields are layouts with an edit child of the same id, so each is found through its
        // container.
        change.findViewById<View>(R.id.name).findViewById<EditText>(R.id.edit).setText("Li Lei")
        change.findViewById<View>(R.id.aliAccount).findViewById<EditText>(R.id.edit).setText("li@pay.example")
        change.findViewById<Button>(R.id.btn_save).performClick()
        waitFor("the account saved") { change.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())

        val wallet = Robolectric.buildActivity(MyWalletActivity::class.java).setup().get()
        waitFor("the balance") { wallet.data != null }
        // The withdraw button is found by its label through withText.
        wallet.findViewById<View>(android.R.id.content).withText("提现")!!.performClick()
        val cash = Robolectric.buildActivity(CashActivity::class.java, shadowOf(wallet).nextStartedActivity).setup().get()
        waitFor("the account") { cash.text(R.id.tv_ali) == "li@pay.example" }
        assertEquals("零钱余额为${yuan(got)}", cash.text(R.id.tv_amount))
        // Tapping all fills in the whole balance. The final balance check expects exactly 0 after
        // withdrawing it.
        cash.findViewById<View>(R.id.tv_all).performClick()
        assertEquals(yuan(got), cash.text(R.id.et_amount))
        cash.findViewById<View>(R.id.btn_next).performClick()
        waitFor("the withdrawal") { cash.isFinishing }
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast())
        assertEquals(0, balance())
    }

    @Test
    fun alipayAccountNeedsBothFields() {
        loginAs("13700000001")
        val change = Robolectric.buildActivity(ChangeAliPayActivity::class.java).setup().get()
        // Only the account is filled. The empty name stops the save with a toast, no dialog is
        // left showing, and the server keeps no account.
        change.findViewById<View>(R.id.aliAccount).findViewById<EditText>(R.id.edit).setText("li@pay.example")
        change.findViewById<Button>(R.id.btn_save).performClick()
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast())
        assertFalse(change.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        var info: UserService.UserInfoResp? = null
        UserService.getUserInfo { info = it }
        waitFor("the user") { info != null }
        assertNull(info!!.data.ali_account)
    }

    @Test
    fun withdrawWithoutAmountOrBeyondTheBalanceKeepsTheScreen() {
        val got = userWithDraw()
        var saved: BaseResp? = null
        // Stores the name and account on the server directly, not through the account screen.
        UserService.modifyUserInfo(2, UserService.DataBean().apply { real_name = "Li"; ali_account = "li@pay.example" }) { saved = it }
        waitFor("the account") { saved != null }
        var other: UserService.UserOtherInfoResp? = null
        UserService.getUserOtherInfo { other = it }
        waitFor("the balance") { other != null }
        // CashActivity receives the balance info under "data".
        val cash = Robolectric.buildActivity(CashActivity::class.java, Intent(app, CashActivity::class.java).putExtra("data", other))
                .setup().get()
        waitFor("the account") { cash.text(R.id.tv_ali) == "li@pay.example" }
        // An empty amount is refused at once with a toast. An amount 1.00 above the balance gets a
        // "余额不足" toast, awaited by waitFor, and the balance stays unchanged.
        cash.findViewById<View>(R.id.btn_next).performClick()
        assertEquals("请输入金额后重试", ShadowToast.getTextOfLatestToast())
        cash.findViewById<EditText>(R.id.et_amount).setText(yuan(got + 100))
        cash.findViewById<View>(R.id.btn_next).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "余额不足" }
        assertFalse(cash.isFinishing)
        assertEquals(got, balance())
    }

    /** Two ads of a logged-in user: "Unpaid" (5.00 for 5), then "Live" (10.00 for 4, paid, one envelope drawn). */
    private fun liveAndUnpaidAds(): Pair<String, String> {
        loginAs("13800000001")
        // Unpaid is created first and left unpaid; Live is paid, and one other user draws from it.
        val unpaid = newAd("Unpaid", 500, 5)
        val live = newAd("Live", 1000, 4)
        server.paid(live)
        loginAs("13800000002"); draw(live)
        loginAs("13800000001")
        return live to unpaid
    }

    /**
     * Returns the bill code the stub assigns; adv_url points at a file served by the stub.
     */
    private fun newAd(title: String, amount: Int, count: Int): String {
        val req = CreatAdvService.CreatAdvReq().apply {
            adv_title = title; adv_desc = "$title desc"; adv_url = server.baseUrl() + "files/a.png"; adv_address = "Somewhere"
            adv_amount = amount; adv_maxPNum = count; adv_recvDistance = 0; adv_latitude = HERE_LAT; adv_longitude = HERE_LNG
        }
        var bill: String? = null
        CreatAdvService.creatAdv(req) { bill = it.data.bill_code }
        waitFor("the new ad") { bill != null }
        return bill!!
    }

    /** Logs a user in who has drawn one envelope of another user's ad; returns the amount drawn. */
    private fun userWithDraw(amount: Int = 1000, count: Int = 4): Int {
        val ad = paidAdOf("13600000001", amount = amount, count = count)
        loginAs("13600000002")
        return draw(ad)
    }

    private fun draw(ad: String): Int {
        var resp: DrawRedService.DrawResp? = null
        DrawRedService.drawRed(DrawRedService.DrawParam().apply { adv_uid = ad; user_latitude = HERE_LAT; user_longitude = HERE_LNG }) { resp = it }
        waitFor("the draw") { resp != null }
        // The amount drawn, in fen.
        return resp!!.data.redenvelopes_amount
    }

    private fun balance(): Int {
        var other: UserService.UserOtherInfoResp? = null
        UserService.getUserOtherInfo { other = it }
        waitFor("the balance") { other != null }
        return other!!.data.balance
    }

    private fun rowsOf(activity: Activity, n: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until exactly n rows are laid out, then returns them in screen order.
        waitFor("$n rows") { list.childCount == n }
        return (0 until n).map { list.getChildAt(it) }
    }

    /** What a completed pull-down gesture calls: the listener the screen gave its SwipeRefreshLayout. */
    private fun pullToRefresh(activity: Activity) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(activity.findViewById(R.id.swipeRefreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun Activity.clickFor(row: View, id: Int): Intent {
        row.findViewById<View>(id).performClick()
        // The next intent this activity started, as recorded by its shadow.
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Depth-first search: returns this view if it is a TextView with exactly that text, otherwise
     * the first match among its children in order, or null.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.texts(vararg ids: Int) = ids.map { text(it) }
    /**
     * Splits fen into yuan and two-digit fen: 113 gives "1.13" and 5 gives "0.05".
     */
    private fun yuan(fen: Int) = String.format("%d.%02d", fen / 100, fen % 100)
}
