/*
 * Unit tests for the shared helper layer under Robolectric: money, distance and time formatting,
 * JSON and JSON-RPC parsing, the RPC request, response and cancellation classes, the message
 * dialog, text spans, the camera permission check and locale-specific string lookup. Most tests
 * call one helper and compare its output with fixed values. The RPC tests share the TRpc
 * singleton, so the test that sets its user agent and extra headers clears them in a finally
 * block.
 */
package com.dorbetia.tqhb

import API.BaseModule
import API.LifecycleHelper
import API.RpcRequest
import API.RpcResponse
import API.TRpc
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import com.android.volley.TimeoutError
import com.dorbetia.publib.common.DialogUtil
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog
import android.graphics.Color
import android.graphics.Typeface
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.dorbetia.publib.common.utils.CameraUtils
import com.dorbetia.publib.common.utils.DoubleUtil
import com.dorbetia.publib.common.utils.Encrypt
import com.dorbetia.publib.common.utils.ResourcesUtils
import com.dorbetia.publib.common.utils.TimeFormat
import com.dorbetia.publib.common.utils.Util
import com.dorbetia.tqhb.api.home.HomeService
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds a POST to a loopback URL whose RpcResponse has no result class and no listener. That
     * is enough to inspect headers, body, retry policy and cancellation without any reply being
     * handled.
     */
    private fun request(args: Map<String, Any>? = null) =
        RpcRequest(Request.Method.POST, "http://127.0.0.1/x", RpcResponse("x", null, null), args)

    /**
     * Integers are read as fen: 1234 becomes "12.34" and 5 becomes "0.05". The Double 100.0 also
     * becomes "1.00", so that overload divides by 100 too. Distances below 1000 stay in metres
     * ("999 m"); from 1000 up they are kilometres with two decimals, so 2500 gives "2.50km".
     */
    @Test
    fun doubleUtilFormatsFenAsYuanAndDistances() {
        assertEquals(listOf("12.34", "0.05", "1.00", "3.14"),
            listOf(DoubleUtil.format(1234), DoubleUtil.format(5), DoubleUtil.format(100.0), DoubleUtil.formatTwo(3.14159)))
        assertEquals(listOf("999 m", "1.00km", "2.50km"), listOf(999, 1000, 2500).map { DoubleUtil.formatDistance(it) })
    }

    /**
     * The do-prefixed methods parse the bare object or array. The others take the JSON-RPC
     * envelope and parse its result member, and an envelope carrying only an error yields null.
     */
    @Test
    fun baseModuleParsesPlainAndJsonRpcBodies() {
        val bean = HomeService.DataBean::class.java
        assertEquals(8, BaseModule.doFromJSON("{\"num\":8}", bean).num)
        assertEquals(listOf(1, 2), BaseModule.doFromJSONArray("[{\"num\":1},{\"num\":2}]", bean).map { it.num })
        assertEquals(9, BaseModule.fromJSON("{\"jsonrpc\":\"2.0\",\"result\":{\"num\":9}}", bean).num)
        assertEquals(listOf(3), BaseModule.fromJSONArray("{\"jsonrpc\":\"2.0\",\"result\":[{\"num\":3}]}", bean).map { it.num })
        assertNull(BaseModule.fromJSON("{\"jsonrpc\":\"2.0\",\"error\":{\"code\":-32601}}", bean))
    }

    /**
     * Headers come from the singleton's cookie, user agent and appended map, while the body is the
     * argument map as JSON; a request without arguments sends "{}".
     */
    @Test
    fun rpcRequestSendsTheSessionHeadersAndItsArgumentsAsJson() {
        val rpc = TRpc.getInstance()
        rpc.customerCookie = "X-Auth-Token=abc"
        rpc.userAgent = "tqhb"
        rpc.setAppendHeader(mapOf("X-Extra" to "1", "Origin" to "app"))
        try {
            val req = request(mapOf("mobile" to "13800000000", "page" to 2))
            assertEquals(mapOf("Cookie" to "X-Auth-Token=abc", "User-Agent" to "tqhb", "Origin" to "app", "X-Extra" to "1"), req.headers)
            // Both sides are parsed before comparing, so the key order in the body does not
            // matter.
            assertEquals(JsonParser.parseString("{\"mobile\":\"13800000000\",\"page\":2}"), JsonParser.parseString(String(req.body)))
            assertEquals("{}", String(request().body))
        } finally {
            rpc.userAgent = null
            rpc.setAppendHeader(null)
        }
    }

    /**
     * The first retry call may throw once no attempts are left, and the catch absorbs that. The
     * test then checks only that a fresh request still starts at 15000 ms with a retry count of
     * zero, untouched by the earlier timeout.
     */
    @Test
    fun aTimedOutRequestLeavesLaterRequestsTheirOwnTimeoutAndNoRetry() {
        val first = request()
        try { first.retryPolicy.retry(TimeoutError()) } catch (e: VolleyError) {}
        val later = request()
        assertEquals(15000, later.timeoutMs)
        assertEquals(0, later.retryPolicy.currentRetryCount)
    }

    @Test
    fun aPlainMessageDialogClosesWithItsOkButton() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DialogUtil.showDialog(activity, "网络错误")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(View.VISIBLE, ok.visibility)
        ok.performClick()
        // Idling the main looper runs the queued dismissal before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    /**
     * One listener sees three calls: the parsed bean for the JSON body, then null for the HTML
     * body and null for the Volley error.
     */
    @Test
    fun rpcResponseGivesTheParsedBodyOrNullOnErrorsAndBadBodies() {
        val got = mutableListOf<Any?>()
        val response = RpcResponse("x", HomeService.DataBean::class.java, Response.Listener<Any?> { got.add(it) }, false, false)
        response.onResponse("{\"num\":8}")
        response.onResponse("<html>busy</html>")
        response.onErrorResponse(VolleyError("timeout"))
        assertEquals(8, (got[0] as HomeService.DataBean).num)
        assertEquals(listOf(null, null), got.drop(1))
    }

    /**
     * Only the two requests bound to the helper are cancelled; the unbound one stays active.
     */
    @Test
    fun lifecycleHelperCancelsTheRequestsBoundToIt() {
        val helper = LifecycleHelper.create()
        val bound = List(2) { request().apply { bindTo(helper) } }
        val other = request()
        helper.cancelAllRequest()
        assertTrue(bound.all { it.isCanceled })
        assertFalse(other.isCanceled)
    }

    /**
     * Both expected values are hex digests of "abc", and the last assertion expects null for an
     * empty input.
     */
    @Test
    fun encryptGivesKnownShaDigests() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Encrypt().SHA256("abc"))
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a" +
                "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", Encrypt().SHA512("abc"))
        assertNull(Encrypt().SHA256(""))
    }

    /**
     * Minutes and seconds without zero padding or an hour part: 65 gives "1:5" and 3600 gives
     * "60:0".
     */
    @Test
    fun timeFormatGivesMinutesAndSeconds() {
        assertEquals(listOf("1:5", "0:59", "60:0"), listOf(65L, 59L, 3600L).map { TimeFormat.formatTime(it) })
    }

    @Test
    fun utilColoursAndStylesText() {
        // The first part "您附近有 " is five characters, so the black span covers 0 to 5 and the red
        // "3" covers 5 to 6.
        val coloured = Util.getColorText("您附近有 ", Color.BLACK, "3", Color.RED)
        assertEquals("您附近有 3", coloured.toString())
        val spans = coloured.getSpans(0, coloured.length, ForegroundColorSpan::class.java)
        assertEquals(listOf(Triple(0, 5, Color.BLACK), Triple(5, 6, Color.RED)),
            spans.map { Triple(coloured.getSpanStart(it), coloured.getSpanEnd(it), it.foregroundColor) })

        // The given span is applied to the range 1 to 3 only, leaving the rest of "hello"
        // unstyled.
        val styled = Util.getStyleText("hello", 1, 3, StyleSpan(Typeface.BOLD))
        val bold = styled.getSpans(0, styled.length, StyleSpan::class.java).single()
        assertEquals(listOf(1, 3, Typeface.BOLD), listOf(styled.getSpanStart(bold), styled.getSpanEnd(bold), bold.style))
    }

    @Test
    fun cameraUtilsTellsWhetherTheCameraIsGranted() {
        // The test application starts without the camera permission; granting it through the
        // shadow flips the result.
        assertFalse(CameraUtils.isGranted(app))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(CameraUtils.isGranted(app))
    }

    @Test
    fun resourcesUtilsReadsAStringInTheGivenLocale() {
        // The third Locale argument picks the language of the returned string, and the last
        // assertion shows the application's own resources still answer in English afterwards.
        assertEquals("Abbrechen", ResourcesUtils(app, Locale.US, Locale.GERMANY).getString(android.R.string.cancel))
        assertEquals("Annuler", ResourcesUtils(app, Locale.US, Locale.FRANCE).getString(android.R.string.cancel))
        assertEquals("Cancel", app.getString(android.R.string.cancel))
    }
}
