/*
 * Lets a logged-in user compose an ad with text, an amount, a count, a receive distance, an
 * address and either up to six images or one video, then submits it and opens Send2Activity.
 * Pressing next runs a fixed chain: checkAll validates the fields into req, getLatLng geocodes the
 * address, uploadImage sends the media through QiniuUtils, toNext adds a video thumbnail and
 * duration, and toSend2 calls CreatAdvService. All steps share the mutable fields mimetype,
 * currImageUrls, currFileUrl, userDefault and req. When an ad arrives in the intent, the form and
 * req are prefilled and the uploads are skipped. The activity finishes when EventBus posts the
 * send-success string.
 */
package com.dorbetia.tqhb.send

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.android.volley.Response
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeOption
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.utils.DensityUtils
import com.dorbetia.publib.common.utils.DoubleUtil
import com.dorbetia.publib.common.utils.LogUtils
import com.dorbetia.publib.common.utils.ToastUtil
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.H5Url
import com.dorbetia.tqhb.api.send.CreatAdvService
import com.dorbetia.tqhb.api.send.SendService
import com.dorbetia.tqhb.event.EventString
import com.dorbetia.tqhb.user.LoginActivity
import com.dorbetia.tqhb.user.LoginManager
import com.dorbetia.tqhb.util.QiniuUtils
import com.dorbetia.tqhb.web.WebViewActivity
import kotlinx.android.synthetic.main.fragment_send.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SendActivity : BaseActivity() {
    /**
     * True when the media in req came prefilled from the intent, so uploadImage sends req as it
     * is. makeAdvImage resets it to false once the user picks new media.
     */
    var userDefault: Boolean = false
    /**
     * Chooses the image or video branch in makeAdvImage, uploadImage and toNext, and sets
     * content_type in toSend2.
     */
    var mimetype: Int = PictureMimeType.ofImage()
    /**
     * Filled step by step across the submit chain, then passed whole to Send2Activity as a
     * Serializable extra.
     */
    var req: CreatAdvService.CreatAdvReq = CreatAdvService.CreatAdvReq()
    /**
     * One geocoder for the activity. getLatLng replaces its listener on every call.
     */
    val mGeoCoder: GeoCoder = GeoCoder.newInstance()
    val adapter: ImageAdapter = ImageAdapter()
    /**
     * Local path of the picked video, or the first remote URL of a prefilled video. checkAll
     * treats media as chosen when this or currImageUrls is non-empty.
     */
    var currFileUrl: String = ""
    /**
     * Local video path that toNext reads to extract the thumbnail frame and the duration. Only
     * makeAdvImage sets it.
     */
    var thumbnailsUrl: String = ""
    var currImageUrls: ArrayList<String> = ArrayList()
    /**
     * Passed back to the picker as its preselection, so reopening the gallery shows the last
     * choice.
     */
    var selectList: ArrayList<LocalMedia> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opens login for a guest and finishes. The layout setup below still runs.
        if (!LoginManager.isLogin()) {
            startActivity(this, LoginActivity::class.java)
            finish()
        }
        setContentView(R.layout.fragment_send)

        // Three-column grid for the image tiles of ImageAdapter.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter
        setListeners()
        EventBus.getDefault().register(this)
        // Defaults to "any distance". getIntentData may switch it to rb_distance afterwards.
        rb_any.isChecked = true

        getIntentData()
    }

    private fun getIntentData() {
        val dataBean = intent.getSerializableExtra("data")
        // Only a SendService.SendResp.DataBean extra prefills the form. Any other extra, or none,
        // leaves a blank form.
        if (dataBean != null && dataBean is SendService.SendResp.DataBean) {
            userDefault = true
            LogUtils.d("getIntentData", dataBean.toString())
            et_title.setText(dataBean.adv_title)
            et_desc.setText(dataBean.adv_desc)
            // Reverses the ×100 that checkAll applies, e.g. a stored 500 shows as "5".
            money.setText((dataBean.adv_amount / 100).toString() + "")
            link.setText(dataBean.adv_link)
            address.setText(dataBean.adv_address)
            // A distance of 0 means any distance, which matches checkAll writing 0 when rb_any is
            // checked.
            if (dataBean.adv_recvDistance == 0) {
                rb_any.isChecked = true
            } else {
                // rb_any's listener clears et_distance whenever its state changes, so the distance
                // text is written only after this check.
                rb_distance.isChecked = true
                et_distance.setText("" + dataBean.adv_recvDistance)
            }
            et_total.setText("" + dataBean.max_num)
            req.adv_thumbnails = dataBean.adv_thumbnails
            req.adv_url = dataBean.adv_url
            req.content_type = dataBean.content_type
            // adv_url holds comma-joined URLs, as getStringByComma produces them. A video uses
            // only the first entry.
            val split = dataBean.adv_url.split(",")
            if (dataBean.content_type == 1) {
                // content_type 1 is a video, keep it that way when the ad is sent again
                mimetype = PictureMimeType.ofVideo()
                rl_image_root.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                currFileUrl = split[0]
                Glide.with(this).load(currFileUrl).into(image)
            } else {
                rl_image_root.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                currImageUrls.clear()
                // Remote URLs go into currImageUrls so that checkAll sees media as chosen even
                // though userDefault skips the upload.
                currImageUrls.addAll(split)
                adapter.datas.addAll(currImageUrls)
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun setListeners() {
        money.addTextChangedListener(object : TextWatcher {
            // Rewrites the total label on each edit of the amount. Empty text counts as "0", so
            // "3" formats 300.0. Text that fails to parse is caught silently and the label keeps
            // its last value.
            override fun afterTextChanged(s: Editable?) {
                try {
                    var total: String = s.toString()
                    if (TextUtils.isEmpty(total))
                        total = "0"
                    tv_total.text = "合计:￥" + DoubleUtil.format(total.toDouble() * 100) + "元"

                } catch (e: Exception) {

                }

            }

            override fun beforeTextChanged(s: CharSequence?,
                                           start: Int,
                                           count: Int,
                                           after: Int) {

            }

            override fun onTextChanged(s: CharSequence?,
                                       start: Int,
                                       before: Int,
                                       count: Int) {
            }
        })

        et_distance.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Typing a distance checks rb_distance automatically. When rb_any's listener
                // clears the field, the text is empty, so nothing toggles back.
                if (!TextUtils.isEmpty(s)) {
                    if (!rb_distance.isChecked)
                        rb_distance.isChecked = !TextUtils.isEmpty(s)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showChooseMediaDialog()
            }
        })

        btn_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getInputText()
            }
        })
        rb_any.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only checking rb_any wipes the distance field; it is unchecked when a typed
                // distance checks rb_distance, and that text stays.
                if (isChecked) et_distance.setText("")
            }
        })
        iv_address.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@SendActivity, SelectMapAddressActivity::class.java)
                // The address picker reports back through onActivityResult with result code 123,
                // not through this request code.
                startActivityForResult(intent, 111)
            }
        })
        agreement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val url = H5Url.agreement
                WebViewActivity.openActivity(url, "示例应用责任条款", this@SendActivity)
            }
        })

    }


    private fun getInputText() {
        // Stops at the first invalid field. checkAll has already shown the toast.
        if (!checkAll())
            return
        val s = address.text.toString()
        if (!TextUtils.isEmpty(s)) {
            req.adv_address = s
            // The rest of the submit chain continues asynchronously from the geocoder callback.
            getLatLng(s)
        } else {
            ToastUtil.showToast("请输入正确的派发地址")
        }
    }

    /**
     * Joins keys with commas and then drops the trailing one, e.g. ["a","b"] builds "a,b," and
     * returns "a,b". Null or empty input returns "".
     */
    fun getStringByComma(imageKey: List<String>?): String {
        if (imageKey == null || imageKey.isEmpty())
            return ""
        else {
            val builder = StringBuilder()
            imageKey.forEach {
                builder.append(it).append(",")
            }
            return builder.deleteCharAt(builder.length - 1).toString()
        }
    }

    private fun uploadImage() {

        // Prefilled media already has remote URLs in req, so it goes straight to the create call
        // without uploading.
        if (userDefault) {
            toSend2()
        } else {
            if (mimetype == PictureMimeType.ofImage()) {
                // An empty image list leaves the chain here with no request and no error toast.
                if (!currImageUrls.isEmpty()) {
                    QiniuUtils.uploadImages(currImageUrls, object : QiniuUtils.QiNiuUploadsCallback {
                        override fun succeed(imageKey: List<String>?) {
                            if (imageKey != null) {
                                imageKey.forEach {
                                    LogUtils.d("QiNiuUploadsCallback", it)
                                }
                                // The first uploaded image doubles as the thumbnail, so image ads
                                // need no extra thumbnail upload in toNext.
                                req.adv_thumbnails = imageKey[0]
                                LogUtils.d("imageKey", getStringByComma(imageKey))
                                req.adv_url = getStringByComma(imageKey)
                                toNext()
                            } else {
                                onError()
                            }
                        }

                        override fun failed(msg: String?) {
                            onError()
                        }
                    })
                }
            } else {
                QiniuUtils.uploadImage(currFileUrl, object : QiniuUtils.QiNiuUploadCallback {
                    override fun failed(msg: String?) {
                        onError()
                    }

                    override fun succeed(imageKey: String?) {
                        // Only the video URL is set here. toNext uploads the thumbnail afterwards.
                        req.adv_url = imageKey
                        toNext()
                    }
                })
            }
        }
    }

    private fun toNext() {
        // Only video ads need a local frame and a duration. Image ads go straight to toSend2.
        if (mimetype == PictureMimeType.ofVideo()) {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(thumbnailsUrl)
            // The time is in microseconds, so this takes a frame at the very start of the video.
            val bitmap = retriever.getFrameAtTime(1)
            retriever.release()
            val player = MediaPlayer()
            player.setDataSource(thumbnailsUrl) //url为视频文件的路径
            // Prepared synchronously on the local path only to read the duration in milliseconds,
            // which becomes content_time.
            player.prepare()

            val duration = player.duration
            player.release()

            req.content_time = duration

            QiniuUtils.uploadImage(getBytesByBitmap(bitmap), object : QiniuUtils.QiNiuUploadCallback {
                override fun failed(msg: String?) {
                    onError()
                }

                override fun succeed(imageKey: String?) {
                    req.adv_thumbnails = imageKey
                    toSend2()
                }
            })
        } else {
            toSend2()
        }
    }

    /**
     * Upload callbacks can be called off the main thread, so the toast and dismissing the loading
     * view are posted to the UI thread.
     */
    private fun onError() {
        runOnUiThread(Runnable {
            ToastUtil.showToast("请重试哦")
            dismissLoading()
        })
    }


    private fun toSend2() {
        // Maps the media kind to the server code: 2 for images, 1 for video, the same codes that
        // getIntentData reads.
        req.content_type = if (mimetype == PictureMimeType.ofImage()) 2 else 1
        CreatAdvService.creatAdv(req, Response.Listener<CreatAdvService.CreatResp> { resp ->
            dismissLoading()
            // A null response and a non-zero code both stop here with a toast. Only code 0 moves
            // on.
            if (resp != null) {
                if (resp.code != 0) {
                    ToastUtil.showToast(resp.message)
                    return@Listener
                }
                // Stores the bill code that the server returned in req, so Send2Activity receives
                // it together with the ad fields.
                req.bill_code = resp.data?.bill_code
                val intent = Intent(this, Send2Activity::class.java)
                intent.putExtra("CreatAdvReq", req as Serializable)
                startActivity(intent)
            } else ToastUtil.showToast("请再试一次")

        })
    }


    private fun checkAll(): Boolean {
        // Checks that media was picked before checking any text field.
        if (TextUtils.isEmpty(currFileUrl) && currImageUrls.size == 0) {
            ToastUtil.showToast("请选择广告视频")
            return false
        }

        val title = et_title.text.toString()
        if (!TextUtils.isEmpty(title)) {
            req.adv_title = title
        } else {
            ToastUtil.showToast("请输入标题")
            return false
        }

        // This local value shadows the view of the same name for the rest of the method.
        val money = money.text.toString()
        if (!TextUtils.isEmpty(money)) {
            try {
                // Whole amounts only, multiplied by 100, e.g. "5" gives 500. Text such as "5.5"
                // throws and shows the invalid-amount toast.
                req.adv_amount = money.toInt() * 100
            } catch (e: Exception) {
                ToastUtil.showToast("请输入正确的金额")
                return false
            }
        } else {
            ToastUtil.showToast("请输入金额")
            return false
        }


        val total = et_total.text.toString()
        if (!TextUtils.isEmpty(total)) {
            try {
                req.adv_maxPNum = total.toInt()

                // Counts below 4 are rejected, and the field is reset to 4 so that the next press
                // can pass.
                if (req.adv_maxPNum < 4) {
                    ToastUtil.showToast("派发数量不小于4")
                    et_total.setText("4")
                    return false
                }
            } catch (e: Exception) {
                ToastUtil.showToast("请输入正确的数量")
                return false
            }
        } else {
            ToastUtil.showToast("请输入正确的数量")
            return false
        }

        // 0 stands for any distance. Otherwise a positive integer must be entered.
        if (rb_any.isChecked) {
            req.adv_recvDistance = 0
        } else {
            val distance = et_distance.text.toString()
            if (!TextUtils.isEmpty(distance)) {
                try {
                    req.adv_recvDistance = distance.toInt()
                } catch (e: Exception) {
                    ToastUtil.showToast("请输入正确的距离")
                    return false
                }
            } else {
                ToastUtil.showToast("请输入派送距离")
                return false
            }
        }
        // Link and description are optional and are copied as typed, even when empty.
        req.adv_link = link.text.toString()
        req.adv_desc = et_desc.text.toString()

        LogUtils.d("AdvRequest: ", req.toString())

        return true
    }

    private fun getLatLng(address: String) {
        mGeoCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult) {
            }

            override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {
                // A null result, a missing location or any error code stops the chain with a
                // toast, so nothing is uploaded.
                if (geoCodeResult == null || geoCodeResult.location == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(this@SendActivity, "未检测到该位置,请重新输入！", Toast.LENGTH_SHORT).show()
                    return
                }
                req.adv_latitude = geoCodeResult.location.latitude
                req.adv_longitude = geoCodeResult.location.longitude

                // Upload starts only after req holds the coordinates.
                uploadImage()
            }

        })
        // Only the address text is given, and the city is left empty.
        mGeoCoder.geocode(GeoCodeOption()
                .city("")
                // 地址
                .address(address))


    }

    /**
     * Lets the user pick images or video, then opens the gallery in that mode.
     */
    fun showChooseMediaDialog() {
        val mediaTypes = ArrayList<String>()
        mediaTypes.add("图片")
        mediaTypes.add("视频")

        AlertDialog.Builder(this@SendActivity)
                .setSingleChoiceItems(ArrayAdapter<String>(this@SendActivity,
                        android.R.layout.simple_list_item_single_choice, mediaTypes),
                        3, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Clears the old media first, so the picker result replaces the earlier
                        // choice instead of adding to it.
                        currImageUrls.clear()
                        currFileUrl = ""

                        mimetype = if (which == 0) PictureMimeType.ofImage() else PictureMimeType.ofVideo()

                        PictureSelector.create(this@SendActivity).openGallery(mimetype) // 图片.ofImage()、视频.ofVideo()
                                .maxSelectNum(if (which == 0) 6 else 1) // 最大图片选择数量
                                .compress(true) // 是否压缩 true or false
                                .videoMinSecond(10)
                                .selectionMedia(selectList)
                                .forResult(188) //结果回调onActivityResult code

                        dialog?.dismiss()
                    }
                }).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picker result (request 188) updates the media. Other request codes
        // with RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                188 -> {
                    // 图片选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)

                    makeAdvImage(selectList)
                }
            }
        } else if (resultCode == 123) {
            val address = data?.getStringExtra("address") ?: ""
            this.address.setText(address)
        }
    }

    fun getBytesByBitmap(bitmap: Bitmap): ByteArray {
        // The stream starts at the raw bitmap size. PNG is lossless, so the quality value 100 has
        // no effect on it.
        var baos: ByteArrayOutputStream = ByteArrayOutputStream(bitmap.byteCount)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }

    private fun makeAdvImage(list: List<LocalMedia>) {
        // An empty selection, such as a cancelled pick, leaves the current media and userDefault
        // unchanged.
        if (list.isNotEmpty()) {
            selectList.clear()
            selectList.addAll(list)
            userDefault = false
            if (mimetype == PictureMimeType.ofImage() && list.size > 0) {
                list.forEach {

                    // Compressed copies are preferred, since the picker was opened with
                    // compress(true).
                    if (it.isCompressed)
                        currImageUrls.add(it.compressPath)
                    else
                        currImageUrls.add(it.path)

                }

                rl_image_root.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                // Rebuilds the grid from currImageUrls, which showChooseMediaDialog cleared before
                // the pick.
                adapter.datas.clear()
                adapter.datas.addAll(currImageUrls)
                adapter.notifyDataSetChanged()
            } else {
                // Video mode keeps only the first pick, and the same path feeds the preview and
                // thumbnailsUrl.
                currFileUrl = list[0].path
                thumbnailsUrl = currFileUrl
                rl_image_root.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                if (!TextUtils.isEmpty(currFileUrl)) {
                    val file = File(currFileUrl)
                    Glide.with(this).load(file).into(image)
                } else {
                    // With an empty path, the first image URL is shown as the preview, or an empty
                    // URL when there is none.
                    var url = ""
                    if (currImageUrls.size > 0)
                        url = currImageUrls[0]
                    Glide.with(this).load(url).into(image)
                }
            }
        }
    }

    /**
     * Posted after the later sending step succeeds. It closes this form so that the user does not
     * return to it.
     */
    @Subscribe
    fun sendSuccess(event: String) {
        if (event == EventString.EVENT_SEND_ADV_SUCCESS) {
            finish()
        }
    }

    /**
     * Inner class so that tile clicks can call showChooseMediaDialog on the activity.
     */
    inner class ImageAdapter : RecyclerView.Adapter<ImageViewHolder>() {

        val datas: MutableList<String> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            return ImageViewHolder(ImageView(parent.context))
        }

        override fun getItemCount(): Int {
            // One trailing add tile until there are 6 images, e.g. 3 images give 4 items and 6
            // images give 6 items with no add tile.
            return if (datas.size > 5) 6 else datas.size + 1
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            // Positions past the last image get the add tile.
            if (position > datas.size - 1)
                holder.bindAddView()
            else
                holder.bindView(datas[position])
        }

    }

    /**
     * Holds a plain ImageView. Its size and scale type are set on each bind because the same view
     * can be reused for an image tile or the add tile.
     */
    inner class ImageViewHolder(val view: ImageView) :
            RecyclerView.ViewHolder(view) {

        fun bindView(url: String) {
            // A third of the screen minus 10dp, with a 2:3 aspect ratio, e.g. 1080px at density 3
            // gives 330 by 495.
            val width = (DensityUtils.getScreenWidth(view.context) / 3) - DensityUtils.dp2px(view.context, 10f)
            val layoutParams = LinearLayout.LayoutParams(width, (width * 1.5).toInt())
            view.layoutParams = layoutParams
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(view.context).load(url).into(view)

            // Tapping an existing image also reopens the chooser, which replaces the whole
            // selection.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showChooseMediaDialog()
                }
            })
        }

        fun bindAddView() {
            // A fixed 108dp square for the add tile.
            val width = DensityUtils.dp2px(view.context, 108f)
            val layoutParams = LinearLayout.LayoutParams(width, width)
            view.layoutParams = layoutParams
            view.scaleType = ImageView.ScaleType.FIT_CENTER
            Glide.with(view.context).load(view.context.resources.getDrawable(R.drawable.bg_send_image_add)).into(view)
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showChooseMediaDialog()
                }
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so events no longer reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

}
