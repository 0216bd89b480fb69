/*
 * Robolectric tests of the account, web page, agent and seller screens, driven as a user would
 * drive them. Most tests log in through loginAs, often cache the user's info the way the account
 * pages need it, build the activity, then click and type. They check both the screen and what the
 * back end returns afterwards through UserService. Steps that depend on a reply go through waitFor
 * with the condition they need. File picks are answered by pickPng, whose returned bytes are
 * compared with what the saved image URL serves, so an upload is checked end to end.
 */
package com.dorbetia.tqhb

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.viewkit.ArrowItemView
import com.dorbetia.tqhb.api.H5Url
import com.dorbetia.tqhb.api.user.UserService
import com.dorbetia.tqhb.mine.agent.AgentActivity
import com.dorbetia.tqhb.mine.agent.JoinUsActivity
import com.dorbetia.tqhb.mine.agent.ZxingActivity
import com.dorbetia.tqhb.mine.seller.SellerAuthActivity
import com.dorbetia.tqhb.user.ChangePassWordActivity
import com.dorbetia.tqhb.user.LoginManager
import com.dorbetia.tqhb.user.MyAccountActivity
import com.dorbetia.tqhb.web.LotteryRecordActivity
import com.dorbetia.tqhb.web.WebViewActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration
import java.util.Base64

/**
 * Shares setup such as app, loginAs, waitFor and the HERE_LAT and HERE_LNG coordinates with the
 * other screen tests through AppTest.
 */
class AccountAndAgentTest : AppTest() {

    @Test
    fun renamingAndNewAvatarShowOnScreenAndReachBackEnd() {
        // The account screen reads the cached user info, so the user is logged in and cached
        // before it is built.
        loginAs("13800000006")
        cacheUserInfo()
        val account = Robolectric.buildActivity(MyAccountActivity::class.java).setup().get()
        val name = account.findViewById<ArrowItemView>(R.id.tv_username)
        // Clicking the name row opens an AlertDialog; idle runs the posted work so ShadowDialog
        // can return it.
        name.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The edit field starts with the cached account name.
        assertEquals("用户0006", dialog.findViewById<EditText>(R.id.et_username)!!.text.toString())
        // Padding and a newline around the name check that only the trimmed name is saved and
        // shown.
        dialog.findViewById<EditText>(R.id.et_username)!!.setText("  小明 \n")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the new name") { name.getItemText() == "小明" }
        // Reading the info back from the server proves the rename reached the back end, not just
        // the row.
        assertEquals("小明", userInfo().account_name)

        account.findViewById<View>(R.id.ll_header).performClick()
        // The header click opens the image picker, which pickPng answers with its PNG.
        val png = pickPng(account)
        val image = account.findViewById<ImageView>(R.id.image)
        waitFor("the new avatar") { image.drawable != null }
        val saved = userInfo()
        // The saved avatar URL must serve exactly the picked bytes, so the upload is compared byte
        // for byte.
        assertArrayEquals(png, URL(saved.account_img).readBytes())
        assertEquals("小明", saved.account_name)
        // The avatar change must not undo the earlier rename, either on the server or on screen.
        assertEquals("小明", name.getItemText())
    }

    @Test
    fun accountOpensChangePasswordAndClosesWithoutCachedUser() {
        loginAs("13800000006")
        cacheUserInfo()
        val account = Robolectric.buildActivity(MyAccountActivity::class.java).setup().get()
        account.findViewById<View>(R.id.changePassword).performClick()
        // The change password row opens ChangePassWordActivity directly, without a reply to wait
        // for.
        assertEquals(ChangePassWordActivity::class.java.name, shadowOf(account).nextStartedActivity.component!!.className)

        // With no cached user the account screen cannot fill itself: it finishes during setup and
        // asks the user to try again by toast.
        LoginManager.userInfo = null
        assertTrue(Robolectric.buildActivity(MyAccountActivity::class.java).setup().get().isFinishing)
        assertEquals("请再试一次", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webPageLoadsWithLoginCookieAndTitleAndItsRightTextListsLotteryRecords() {
        // loginAs returns the login token, which the web page must pass on as the X-Auth-Token
        // cookie for the page's host.
        val token = loginAs("13800000007")
        val web = Robolectric.buildActivity(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java)
                .putExtra("weburl", H5Url.draw).putExtra("title", "幸运大转盘").putExtra("rightText", "明细")).setup().get()
        assertEquals(H5Url.draw, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The web view is expected to refuse mixed content, so an https page loads no plain http
        // resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.findViewById<WebView>(R.id.webView).settings.mixedContentMode)
        assertEquals("X-Auth-Token=$token", CookieManager.getInstance().getCookie(H5Url.draw))
        assertEquals("幸运大转盘", web.tvTitle!!.text.toString())
        // The title and the right text come from the title and rightText extras.
        assertEquals("明细", web.rightIcon!!.text.toString())

        // The right text opens LotteryRecordActivity, which is built from the very intent the web
        // page started.
        web.rightIcon!!.performClick()
        val next = shadowOf(web).nextStartedActivity
        assertEquals(LotteryRecordActivity::class.java.name, next.component!!.className)
        val records = Robolectric.buildActivity(LotteryRecordActivity::class.java, next).setup().get()
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        // Two records come back, and each becomes one row of the list.
        waitFor("the lottery rows") { list.childCount == 2 }
        val row = list.getChildAt(0)
        assertEquals("抽中蓝牙耳机一副", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("2018-10-03 10:00:00", row.findViewById<TextView>(R.id.time).text.toString())
        // Each row shows its record's title, time and amount as text.
        assertEquals("100", row.findViewById<TextView>(R.id.tv_amount).text.toString())
        assertEquals("抽中保温杯一个", list.getChildAt(1).findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun webPageWithoutUrlCloses() {
        val web = Robolectric.buildActivity(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java)
                .putExtra("title", "空白")).setup().get()
        // Without a weburl extra there is no page to load, so the activity finishes during setup.
        assertTrue(web.isFinishing)
    }

    @Test
    fun userJoinsAsAgentFromTheAgentMenu() {
        loginAs("13800000008")
        cacheUserInfo()
        val menu = Robolectric.buildActivity(AgentActivity::class.java).setup().get()
        val join = menu.findViewById<View>(R.id.join_us)
        // The join entry shows for a user who is not yet an agent.
        assertEquals(View.VISIBLE, join.visibility)
        join.performClick()
        val next = shadowOf(menu).nextStartedActivity
        assertEquals(JoinUsActivity::class.java.name, next.component!!.className)
        val form = Robolectric.buildActivity(JoinUsActivity::class.java, next).setup().get()
        type(form, R.id.name, "王五")
        type(form, R.id.phone, "13900000008")
        type(form, R.id.address, "人民路1号")
        form.findViewById<View>(R.id.btn_next).performClick()
        // Submitting the filled form closes it once the server accepts, and the server's message
        // is toasted.
        waitFor("the application") { form.isFinishing }
        assertEquals("ok", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun agentMenuHidesJoiningForAgentsAndOpensAdvantagesAndQrCode() {
        loginAs("13800000008")
        // cacheUserInfo returns the data object held in LoginManager.userInfo, so setting proxy_id
        // here turns the cached user into an agent before the menu reads it.
        cacheUserInfo().proxy_id = 3
        val menu = Robolectric.buildActivity(AgentActivity::class.java).setup().get()
        // For an agent the join entry is hidden.
        assertEquals(View.GONE, menu.findViewById<View>(R.id.join_us).visibility)
        menu.findViewById<View>(R.id.ll_good).performClick()
        val page = shadowOf(menu).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The advantages entry opens the shared web page with the introduce URL and its title.
        assertEquals(H5Url.introduce, page.getStringExtra("weburl"))
        assertEquals("我们的优势", page.getStringExtra("title"))
        menu.findViewById<View>(R.id.ll_zxing).performClick()
        assertEquals(ZxingActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    @Test
    fun joiningChecksNameThenPhoneThenAddress() {
        loginAs("13800000008")
        val form = Robolectric.buildActivity(JoinUsActivity::class.java).setup().get()
        // Each click comes before its field is filled, so the toast names the first empty field:
        // name, then phone, then address. A padded value counts as filled.
        for ((id, toast) in listOf(R.id.name to "请输入代理人姓名", R.id.phone to "请输入联系方式", R.id.address to "请输入代理人地址")) {
            form.findViewById<View>(R.id.btn_next).performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            type(form, id, "  x ")
        }
        // None of the refused clicks closed the form.
        assertFalse(form.isFinishing)
    }

    @Test
    fun qrScreenDrawsTheInviteLinkWithTheProxyCode() {
        loginAs("13800000009")
        // The QR text embeds the user's proxy code, read here from the cached info.
        val code = cacheUserInfo().user_proxy_code
        val qr = Robolectric.buildActivity(ZxingActivity::class.java).setup().get()
        // The QR screen stays hidden until its work runs, so the main looper is advanced by 200 ms
        // before ll_root is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.VISIBLE, qr.findViewById<View>(R.id.ll_root).visibility)
        val bitmap = (qr.findViewById<ImageView>(R.id.image).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The drawn bitmap is decoded with the ZXing reader; getPixels yields ARGB ints, which
        // RGBLuminanceSource takes as they are.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals("http://h5.example/#/login?code=$code", text)
    }

    @Test
    fun sellerApplicationUploadsTheLicenceAndSubmitsWithTheLocation() {
        loginAs("13800000010")
        val seller = Robolectric.buildActivity(SellerAuthActivity::class.java).setup().get()
        seller.findViewById<View>(R.id.license).performClick()
        // The licence image must be picked before the form can be sent.
        val png = pickPng(seller)
        type(seller, R.id.name, "好味面馆")
        type(seller, R.id.address, "人民路2号")
        type(seller, R.id.contact_name, "赵六")
        type(seller, R.id.phone, "13900000010")
        type(seller, R.id.business, "面食")
        seller.findViewById<View>(R.id.btn_next).performClick()
        // Submitting waits for the screen to finish, which happens once the application is
        // accepted.
        waitFor("the application") { seller.isFinishing }
        assertEquals("提交申请成功，请耐心等待审核", ShadowToast.getTextOfLatestToast())
        val shop = userInfo()
        // Every typed field must be stored in the user's shop fields in the same order as typed.
        assertEquals(listOf("好味面馆", "人民路2号", "赵六", "13900000010", "面食"),
                listOf(shop.shops_name, shop.shops_address, shop.shops_person, shop.shops_mobile, shop.shops_main_business))
        // The shop's coordinates come from the device location, matched to 1e-9 degrees.
        assertEquals(HERE_LAT, shop.shops_latitude, 1e-9)
        assertEquals(HERE_LNG, shop.shops_longitude, 1e-9)
        // The licence URL must serve the same bytes that were picked.
        assertArrayEquals(png, URL(shop.shops_licenceImg1).readBytes())
    }

    @Test
    fun sellerApplicationStopsAtTheLicenceThenAtEachEmptyField() {
        loginAs("13800000010")
        val seller = Robolectric.buildActivity(SellerAuthActivity::class.java).setup().get()
        val next = seller.findViewById<View>(R.id.btn_next)
        // The licence is checked before any text field.
        next.performClick()
        assertEquals("请选择一张营业执照相片上传", ShadowToast.getTextOfLatestToast())
        seller.findViewById<View>(R.id.license).performClick()
        pickPng(seller)
        // After the licence, each click toasts the first empty field in form order, and that field
        // is then filled.
        for ((id, toast) in listOf(R.id.name to "请输入商家名称", R.id.address to "请输入商家地址", R.id.contact_name to "请输入联系人",
                R.id.phone to "请输入联系方式", R.id.business to "请输入主营业务")) {
            next.performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            // A refused click must not leave the loading indicator showing.
            assertFalse(seller.loadingIsShowing())
            type(seller, id, "x")
        }
        // Nothing was submitted: the back end still has no shop name.
        assertEquals(null, userInfo().shops_name)
    }

    /**
     * Runs the work already queued on the main looper, without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each form field is a compound view whose EditText has the id edit, so the text goes into
     * that inner view.
     */
    private fun type(activity: Activity, field: Int, text: String) =
            activity.findViewById<View>(field).findViewById<EditText>(R.id.edit).setText(text)

    /** The user's info as the back end holds it, through the app's own service. */
    private fun userInfoResp(): UserService.UserInfoResp {
        // The service replies through a callback, so the reply is captured here and waited for.
        var info: UserService.UserInfoResp? = null
        UserService.getUserInfo { info = it }
        waitFor("the user info") { info != null }
        return info!!
    }

    /**
     * Only the data part of the reply, such as names, images and shop fields.
     */
    private fun userInfo() = userInfoResp().data

    /** Caches the user's info the way MineFragment does. */
    private fun cacheUserInfo() = userInfoResp().also { LoginManager.userInfo = it }.data

    /** Answers the picker the activity just opened with a small PNG from the cache dir; returns its bytes. */
    private fun pickPng(activity: BaseActivity): ByteArray {
        // The picker must be a GET_CONTENT request for images; the answer is returned through
        // receiveResult as a file URI.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        val png = Base64.getDecoder().decode(PNG)
        // The same file name is reused for every pick; each call overwrites it with the same
        // bytes.
        val file = File(app.cacheDir, "licence.png").apply { writeBytes(png) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return png
    }

    companion object {
        /**
         * Base64 text of the PNG that pickPng decodes and writes out.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mP4kRCAFTEMLQkAlS9qAV+eDrQAAAAASUVORK5CYII="
    }
}
