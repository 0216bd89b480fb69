/*
 * Draws a QR code for a login link that carries the user's proxy code, and reveals the root layout
 * only once the image is set.
 */
package com.dorbetia.tqhb.mine.agent

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.ZXingUtils
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.user.LoginManager

class ZxingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zxing)
        val url="http://h5.example/#/login?code=${LoginManager.userInfo?.data?.user_proxy_code}"
        // Wait for layout so the image view has its size before drawing the QR code
        findViewById<ImageView>(R.id.image).postDelayed({
            // The code is half the view's size in each direction; for example, a 600 by 400 view
            // gives a 300 by 200 bitmap.
            var bitmap = ZXingUtils.createQRImage(url, findViewById<ImageView>(R.id.image).width/2, findViewById<ImageView>(R.id.image).height/2)
            findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
            findViewById<RelativeLayout>(R.id.ll_root).visibility=View.VISIBLE
        },100)
    }
}
