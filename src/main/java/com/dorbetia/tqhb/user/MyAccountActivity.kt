/*
 * Shows the logged-in user's account name and avatar and lets the user change either one. onCreate
 * copies the cached user info from LoginManager and closes the screen if there is none; otherwise
 * it fills the views and wires their clicks. A header tap opens a one-image gallery picker. The
 * picked image comes back through onActivityResult, is uploaded via QiniuUtils, and its key goes
 * to modify together with the current name. A name tap opens an input dialog whose trimmed text
 * goes to modify together with the current image.
 */
package com.dorbetia.tqhb.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.android.volley.Response
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.utils.LogUtils
import com.dorbetia.publib.common.utils.ToastUtil
import com.dorbetia.publib.viewkit.ArrowItemView
import com.dorbetia.publib.viewkit.ShapedImageView
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.base.BaseResp
import com.dorbetia.tqhb.api.user.UserService
import com.dorbetia.tqhb.util.QiniuUtils

class MyAccountActivity : BaseActivity() {
    /**
     * Copy of LoginManager.userInfo taken in onCreate. Each edit sends the unchanged field from
     * here alongside the changed one, and a successful modify writes both back into it.
     */
    private var userInfo: UserService.UserInfoResp? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_myaccount)
        findViewById<ArrowItemView>(R.id.changePassword).setOnClickListener { startActivity(this, ChangePassWordActivity::class.java) }
        userInfo = LoginManager.userInfo

        // Without cached user info there is nothing to show or edit, so the screen shows a toast
        // and finishes.
        if (userInfo == null)
        {
            ToastUtil.showToast("请再试一次")
            finish()
        }
        else
        {
            findViewById<ArrowItemView>(R.id.tv_username).setItemText(userInfo?.data?.account_name)
            Glide.with(this).load(userInfo?.data?.account_img).into(findViewById<ShapedImageView>(R.id.image))

            findViewById<LinearLayout>(R.id.ll_header).setOnClickListener {
                chooseHeaderImage()
            }

            findViewById<ArrowItemView>(R.id.tv_username).setOnClickListener { inputNameDialog() }
        }
    }

    fun chooseHeaderImage() {
        // Pick a single image from the gallery; the result arrives in onActivityResult with request code 188
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .compress(true)
                .forResult(188)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to request code 188, set in chooseHeaderImage. A cancelled pick, or any
        // other request, does nothing beyond the super call.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            LogUtils.i("onActivityResult ", "onActivityResult:" + selectList.size)
            // Only the first selection is used, in line with maxSelectNum(1). An empty list
            // returns without showing the loading state.
            if (selectList.size > 0) {
                showLoading()
                val localMedia = selectList[0]
                QiniuUtils.uploadImage(localMedia.path, object: QiniuUtils.QiNiuUploadCallback
                {
                    override fun failed(msg: String?) {
                        // The failure callback switches to the UI thread before showing the toast
                        // and hiding the loading state.
                        runOnUiThread {
                            ToastUtil.showToast("请重试哦")
                            dismissLoading()
                        }
                    }

                    override fun succeed(imageKey: String?) {
                        // The uploaded key is paired with the current account name, because modify
                        // always sends both fields.
                        modify(userInfo?.data?.account_name, imageKey)
                        dismissLoading()
                    }
                })
            }
        }
    }

    private fun inputNameDialog() {
        // Both buttons are created with null listeners and then given their own click handlers in
        // the show listener.
        val dialog = AlertDialog.Builder(this)
                .setPositiveButton(R.string.common_ok, null)
                .setNegativeButton(R.string.common_cancel, null)
                .create()

        val view = View.inflate(this, R.layout.dialog_input, null)
        // Prefills the input with the current account name when one exists, and leaves it empty
        // otherwise.
        userInfo?.data?.account_name?.let { view.findViewById<EditText>(R.id.et_username).setText(it) }
        dialog.setView(view)
        // getButton only returns the buttons once the dialog is showing, so their colours and
        // click handlers are set here.
        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
            positiveButton.setTextColor(ContextCompat.getColor(this, R.color.red_tips))
            val negButton = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE)
            negButton.setTextColor(ContextCompat.getColor(this, R.color.gray9))
            positiveButton.setOnClickListener {

                // Trims characters <= ' ' from both ends, so "  ab " gives "ab" and empty or all-blank
                // input yields an empty name.
                val trimValue = view.findViewById<EditText>(R.id.et_username).text.toString().trim { it <= ' ' }
                // The trimmed name is paired with the current image, because modify always sends
                // both fields.
                modify(trimValue, userInfo?.data?.account_img)
                dialog.dismiss()
            }
            negButton.setOnClickListener {
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Sends both fields through UserService.modifyUserInfo with first argument 1. Only a non-null
     * response with code 0 stores both in userInfo, updates the name item and reloads the avatar;
     * any other response leaves the views unchanged.
     */
    fun modify(userName: String?, accountImg: String?)
    {
        val dataBean = UserService.DataBean()
        dataBean.account_name = userName
        dataBean.account_img = accountImg
        UserService.modifyUserInfo(1, dataBean, Response.Listener<BaseResp> {
            if (it != null && it.code == 0) {
                userInfo?.data?.apply { account_name = userName; account_img = accountImg }
                findViewById<ArrowItemView>(R.id.tv_username).setItemText(userName)
                Glide.with(this).load(accountImg).into(findViewById<ShapedImageView>(R.id.image))
            }
        })
    }

}
