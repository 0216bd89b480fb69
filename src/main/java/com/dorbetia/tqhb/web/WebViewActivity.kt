/*
 * Shows a web page inside the app in a WebView. Callers start it through openActivity, which puts
 * the URL, a title and optionally a right-hand button label into the Intent. onCreate reads them
 * back, configures the WebView, stores the login token as a cookie for that URL, installs the
 * clients and loads the page. If the URL is empty, it finishes at once instead. The right-hand
 * button, when shown, opens LotteryRecordActivity.
 */
package com.dorbetia.tqhb.web

import android.app.Activity
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.utils.LogUtils
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.user.LoginManager
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    // Both launchers write the extra keys "weburl", "title" and "rightText" that onCreate reads
    // back, so renaming a key means changing both sides.
    companion object {

        fun openActivity(url: String, title: String, activity: Activity) {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("weburl", url)
            intent.putExtra("title", title)
            activity.startActivity(intent)
        }

        /**
         * The extra rightText is what makes onCreate show a right-hand button.
         */
        fun openActivity(url: String, title: String, rightText: String, activity: Activity) {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("weburl", url)
            intent.putExtra("title", title)
            intent.putExtra("rightText", rightText)
            activity.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val url = intent.getStringExtra("weburl")
        val title = intent.getStringExtra("title")
        val rightText = intent.getStringExtra("rightText")
        // When the title extra is missing, the activity keeps its default title.
        if (title != null) {
            this.setTitle(title)
        }
        val settings = webView.settings
        settings.setDomStorageEnabled(true)
        settings.defaultTextEncodingName = "utf-8"
        settings.loadsImagesAutomatically = true
        settings.builtInZoomControls = true
        settings.setSupportZoom(true)
        settings.javaScriptEnabled = true

        // mixedContentMode exists only from API 21. MIXED_CONTENT_NEVER_ALLOW stops an https page
        // from loading http resources.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // The button appears only for a non-null, non-empty rightText, which the four-argument
        // openActivity supplies.
        if (!rightText.isNullOrEmpty()) {
            setRightText(rightText, View.OnClickListener {
                startActivity(this, LotteryRecordActivity::class.java)
            })
        }
        debug()
        // This runs before loadUrl so the token cookie is already stored when the first request
        // goes out. A null url skips it, and the check below then finishes the activity.
        url?.let { setCookie(it, "X-Auth-Token", LoginManager.cookie) }
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = (object : WebViewClient() {
            // The WebResourceRequest overload of shouldOverrideUrlLoading exists only from API 21,
            // hence the annotation.
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                //不跳转到浏览器，所有的连接都在WebView中加载
                findViewById<WebView>(R.id.webView)?.apply {
                    loadUrl(request?.url.toString())
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // 证书校验失败时交由默认处理，取消加载
                super.onReceivedSslError(view, handler, error)
            }
        })
        LogUtils.d("webviewactivity", "" + url)
        // TextUtils.isEmpty treats null and "" alike, so starting without the weburl extra ends
        // here.
        if (TextUtils.isEmpty(url)) {
            finish()
        } else {
            webView.loadUrl(url)
        }

    }

    // Builds a cookie string of the form key=value; domain=...; path=/, so the cookie applies to
    // every path under that domain.
    fun getCookieHeader(cookieKey: String, cookieValue: String): String {
        return cookieKey + "=" + cookieValue + "; domain=.test-host.example; path=/"
    }

    private fun getReleaseCookieHeader(cookieKey: String, cookieValue: String): String {
        return cookieKey + "=" + cookieValue + "; domain=.release-host.example; path=/"
    }

    // The same key and value are written under two headers that differ only in domain. Before API
    // 21, a CookieSyncManager must be created and synced to persist the cookies; from API 21,
    // CookieManager.flush does that.
    fun setCookie(url: String, cookieKey: String, cookieValue: String) {
        val cookieManager = CookieManager.getInstance()
        val cookieHeader = getCookieHeader(cookieKey, cookieValue)
        val releaseCookieHeader = getReleaseCookieHeader(cookieKey, cookieValue)
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this)
            cookieManager.setCookie(url, cookieHeader)
            cookieManager.setCookie(url, releaseCookieHeader)
            CookieSyncManager.getInstance().sync()
        } else {
            cookieManager.acceptCookie()
            cookieManager.setCookie(url, cookieHeader)
            cookieManager.setCookie(url, releaseCookieHeader)
            cookieManager.flush()
        }
    }

    private fun debug() {
        val sdkInt = Build.VERSION.SDK_INT
    }


}
