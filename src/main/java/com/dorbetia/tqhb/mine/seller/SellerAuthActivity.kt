/*
 * Lets a user apply as a seller: a licence photo is picked from the gallery, the text fields are
 * checked, the photo is uploaded through QiniuUtils, and the returned key plus the form go to
 * SellerService.saveSeller. shopUrl links the picker result to the submit step, and the loading
 * indicator is shown before the upload and dismissed on every completion path.
 */
package com.dorbetia.tqhb.mine.seller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.utils.LogUtils
import com.dorbetia.publib.common.utils.ToastUtil
import com.dorbetia.publib.manager.MyLocationManager
import com.dorbetia.publib.viewkit.TitleEditView
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.base.BaseResp
import com.dorbetia.tqhb.api.seller.SellerService
import com.dorbetia.tqhb.util.QiniuUtils
import com.android.volley.Response

class SellerAuthActivity : BaseActivity() {
    /**
     * Local path of the chosen licence photo; it stays empty until a picker result arrives, and
     * checkInput treats empty as no photo.
     */
    var shopUrl = ""
    val req = SellerService.SellerReq()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seller_auth)
        findViewById<ImageView>(R.id.license).setOnClickListener {
            // Request code 188 must match the branch in onActivityResult; only one compressed
            // image can be chosen.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(1)
                    .compress(true)
                    .forResult(188)
        }
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            if (checkInput()) {
                showLoading()
                // The form goes out only after the upload succeeds, since the request needs the
                // image key; an upload failure sends nothing.
                QiniuUtils.uploadImage(shopUrl, object : QiniuUtils.QiNiuUploadCallback {
                    override fun succeed(imageKey: String?) {

                        // The single uploaded key fills both licence image fields.
                        req.shops_licenceImg1 = imageKey
                        req.shops_licenceImg2 = imageKey
                        SellerService.saveSeller(req, Response.Listener<BaseResp> {
                            it?.let {
                                if (it.code == 0) {
                                    ToastUtil.showLongToast("提交申请成功，请耐心等待审核")
                                    finish()
                                } else {
                                    ToastUtil.showToast(it.message)
                                }
                            } ?: ToastUtil.showToast("请再试一次")
                            dismissLoading()
                        })
                    }

                    override fun failed(msg: String?) {
                        dismissLoading()
                        ToastUtil.showToast("请再试一次")
                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the previous shopUrl and preview in place.
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            when (requestCode) {
                188 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    LogUtils.i("onActivityResult ", "onActivityResult:" + selectList.size)

                    if (selectList.size > 0) {
                        // Only the first item is used, matching maxSelectNum(1).
                        shopUrl = selectList[0].path
                        Glide.with(this).load(shopUrl).into(findViewById<ImageView>(R.id.license))
                    }

                }
            }
        }
    }

    /**
     * Checks the photo first, then each text field in screen order, stopping at the first empty
     * one; the request keeps the values from fields read before the stop.
     */
    fun checkInput(): Boolean {
        if (TextUtils.isEmpty(shopUrl)) {
            ToastUtil.showToast("请选择一张营业执照相片上传")
            return false
        }
        req.shops_name = findViewById<TitleEditView>(R.id.name).text
        if (TextUtils.isEmpty(req.shops_name)) {
            ToastUtil.showToast("请输入商家名称")
            return false
        }
        req.shops_address = findViewById<TitleEditView>(R.id.address).text
        if (TextUtils.isEmpty(req.shops_address)) {
            ToastUtil.showToast("请输入商家地址")
            return false
        }
        req.shops_person = findViewById<TitleEditView>(R.id.contact_name).text
        if (TextUtils.isEmpty(req.shops_person)) {
            ToastUtil.showToast("请输入联系人")
            return false
        }
        req.shops_mobile = findViewById<TitleEditView>(R.id.phone).text
        if (TextUtils.isEmpty(req.shops_mobile)) {
            ToastUtil.showToast("请输入联系方式")
            return false
        }
        req.shops_main_business = findViewById<TitleEditView>(R.id.business).text
        if (TextUtils.isEmpty(req.shops_main_business)) {
            ToastUtil.showToast("请输入主营业务")
            return false
        }
        // The location is read at validation time, after all fields have passed, and stored on the
        // request before the upload.
        val location = MyLocationManager.getInstance().getLocation(this)
        req.shops_latitude = location.latitude
        req.shops_longitude = location.longitude
        return true
    }
}
