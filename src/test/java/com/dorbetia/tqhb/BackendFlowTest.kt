package com.dorbetia.tqhb

import com.dorbetia.tqhb.api.base.BaseReq
import com.dorbetia.tqhb.api.base.BaseResp
import com.dorbetia.tqhb.api.draw.DrawRedService
import com.dorbetia.tqhb.api.push.PushService
import com.dorbetia.tqhb.api.user.UserService
import com.dorbetia.tqhb.api.wallet.WalletService
import com.dorbetia.tqhb.util.QiniuUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.URL
import kotlin.random.Random

/** The stub back end and image storage, through the app's own service classes. */
class BackendFlowTest : AppTest() {

    private fun <T> call(what: String, request: ((T) -> Unit) -> Unit): T {
        var reply: T? = null
        request { reply = it }
        waitFor(what) { reply != null }
        return reply!!
    }

    @Test
    fun drawingAnotherUsersAdThenWithdrawingShowsInBalanceFlowsScoreAndMessages() {
        val ad = paidAdOf("13800000001", amount = 1000, count = 4)
        loginAs("13800000002")
        val draw = call<DrawRedService.DrawResp>("the draw") { done ->
            DrawRedService.drawRed(DrawRedService.DrawParam().apply { adv_uid = ad; user_latitude = HERE_LAT; user_longitude = HERE_LNG }) { done(it) }
        }
        assertEquals(0, draw.code)
        val won = draw.data.redenvelopes_amount
        assertTrue(won in 1..1000)

        val withdraw = call<BaseResp>("the withdrawal") { done ->
            WalletService.withDraw(WalletService.WithDrawReq().apply { amount = 1; ali_account = "a@b.c"; real_name = "Li" }) { done(it) }
        }
        assertEquals(0, withdraw.code)
        val tooMuch = call<BaseResp>("a withdrawal over the balance") { done ->
            WalletService.withDraw(WalletService.WithDrawReq().apply { amount = won; ali_account = "a@b.c"; real_name = "Li" }) { done(it) }
        }
        assertTrue(tooMuch.code != 0)

        val info = call<UserService.UserOtherInfoResp>("the wallet") { done -> UserService.getUserOtherInfo { done(it) } }
        assertEquals(won - 1, info.data.balance)
        assertEquals(won, info.data.all_amount)
        val flows = call<WalletService.WalletResp>("the flows") { done ->
            WalletService.getWalletDetail(BaseReq().apply { size = 10 }) { done(it) }
        }
        assertEquals(2, flows.data.size)
        val scores = call<UserService.ScoreResp>("the scores") { done -> UserService.getScoreList(BaseReq().apply { size = 10 }) { done(it) } }
        assertEquals(1, scores.data.size)
        val messages = call<PushService.PushResp>("the messages") { done ->
            PushService.getPushMessageList(BaseReq().apply { size = 10 }) { done(it) }
        }
        assertEquals(1, messages.data.size)
    }

    @Test
    fun qiniuUploadsASmallAndALargeFileThatCanBeReadBack() {
        loginAs("13800000003")
        for (size in intArrayOf(2000, 1536 * 1024)) {
            val bytes = Random(size).nextBytes(size)
            val file = File(app.cacheDir, "upload-$size.bin").apply { writeBytes(bytes) }
            var url: String? = null
            QiniuUtils.uploadImage(file.path, object : QiniuUtils.QiNiuUploadCallback {
                override fun succeed(u: String) { url = u }
                override fun failed(msg: String) { url = "failed: $msg" }
            })
            waitFor("the upload of $size bytes") { url != null }
            assertTrue(url!!, url!!.startsWith(server.baseUrl()))
            assertArrayEquals(bytes, URL(url).readBytes())
        }
    }
}
