/*
 * Shows one ad, passed in under "data", and lets the user draw its red envelope. onCreate fills
 * the title, publisher and description, shows the video (content_type 1) or the comma-separated
 * images, and counts a play. The draw button sends the ad uid with the user's location; a logged
 * out user is sent to login instead. Success shows the amount, marks the button drawn and posts
 * EVENT_GET_ADV_SUCCESS; any other reply is toasted. Like and share report to the server, and
 * share also opens the system share sheet. onDestroy posts EVENT_GET_ADV_ONDESTROY.
 */
package com.dorbetia.tqhb.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import com.android.volley.Response
import com.bumptech.glide.Glide
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.utils.DensityUtils
import com.dorbetia.publib.common.utils.DoubleUtil
import com.dorbetia.publib.common.utils.ToastUtil
import com.dorbetia.publib.manager.MyLocationManager
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.ShareManager
import com.dorbetia.tqhb.api.base.BaseResp
import com.dorbetia.tqhb.api.draw.DrawRedService
import com.dorbetia.tqhb.api.home.AdvResp
import com.dorbetia.tqhb.api.home.AdvertiseService
import com.dorbetia.tqhb.event.EventString
import com.dorbetia.tqhb.user.LoginActivity
import com.dorbetia.tqhb.user.LoginManager
import org.greenrobot.eventbus.EventBus

class AdvPlayerActivity : BaseActivity() {

    private lateinit var data: AdvResp.DataBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adv_player)
        // Without an ad there is nothing to show.
        val extra = intent.getSerializableExtra("data") as? AdvResp.DataBean
        if (extra == null) {
            finish()
            return
        }
        data = extra

        findViewById<TextView>(R.id.tv_title).text = data.adv_title
        findViewById<TextView>(R.id.tv_publisher).text = data.account_name
        findViewById<TextView>(R.id.tv_desc).text = data.adv_desc
        showMedia()
        if (data.adv_drawed > 0) setDrawn()

        // Every opening of the screen counts as one play; the reply is not needed.
        AdvertiseService.playAdv(data.adv_uid, Response.Listener<BaseResp> { })

        findViewById<Button>(R.id.btn_draw).setOnClickListener { draw() }
        findViewById<Button>(R.id.btn_like).setOnClickListener { like() }
        findViewById<Button>(R.id.btn_share).setOnClickListener { share() }
    }

    private fun showMedia() {
        val urls = (data.adv_url ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (data.content_type == 1) {
            // A video ad plays its first address.
            if (urls.isEmpty()) return
            val video = findViewById<VideoView>(R.id.video)
            video.visibility = View.VISIBLE
            video.setVideoURI(Uri.parse(urls[0]))
            video.start()
        } else {
            val images = findViewById<LinearLayout>(R.id.ll_images)
            for (url in urls) {
                val image = ImageView(this)
                image.adjustViewBounds = true
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.topMargin = DensityUtils.dp2px(this, 8f)
                images.addView(image, params)
                Glide.with(this).load(url).into(image)
            }
        }
    }

    private fun setDrawn() {
        val btn = findViewById<Button>(R.id.btn_draw)
        btn.isEnabled = false
        btn.text = "已领取"
        btn.setBackgroundDrawable(resources.getDrawable(R.drawable.unred_bg))
    }

    private fun draw() {
        if (!LoginManager.isLogin()) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        // Without any known location, 0.0 is sent for both coordinates.
        val location = MyLocationManager.getInstance().getLocation(this)
        val param = DrawRedService.DrawParam()
        param.adv_uid = data.adv_uid
        param.user_latitude = location?.latitude ?: 0.0
        param.user_longitude = location?.longitude ?: 0.0
        // Disabled while the request runs, so one tap sends one draw.
        findViewById<Button>(R.id.btn_draw).isEnabled = false
        showLoading()
        DrawRedService.drawRed(param, Response.Listener<DrawRedService.DrawResp> {
            dismissLoading()
            if (it != null && it.code == 0) {
                data.adv_drawed = 1
                setDrawn()
                val amount = findViewById<TextView>(R.id.tv_amount)
                // The amount comes in fen; DoubleUtil.format shows it in yuan.
                amount.text = "恭喜获得 " + DoubleUtil.format(it.data?.redenvelopes_amount ?: 0) + " 元"
                amount.visibility = View.VISIBLE
                EventBus.getDefault().post(EventString.EVENT_GET_ADV_SUCCESS)
            } else {
                findViewById<Button>(R.id.btn_draw).isEnabled = true
                ToastUtil.showToast(it?.message ?: "领取失败，请重试")
            }
        })
    }

    private fun like() {
        AdvertiseService.likeAdv(data.adv_uid, Response.Listener<BaseResp> {
            if (it != null && it.code == 0) {
                ToastUtil.showToast("点赞成功")
            } else {
                ToastUtil.showToast(it?.message ?: "点赞失败，请重试")
            }
        })
    }

    private fun share() {
        AdvertiseService.shareAdv(data.adv_uid, Response.Listener<BaseResp> { })
        val product = ShareManager.ShareProduct().apply {
            title = data.adv_title
            shareText = data.adv_desc
            link = "http://h5.share-host.example/#/advdetail?adv_uid=" + data.adv_uid
        }
        ShareManager.shareDialog(this, product)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the home list and the map forget the ad they opened.
        EventBus.getDefault().post(EventString.EVENT_GET_ADV_ONDESTROY)
    }
}
