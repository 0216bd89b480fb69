/*
 * Collects an agent application's name, phone and address, checks that each is filled in, then
 * sends it with SellerService.createAgent and closes the screen on success.
 */
package com.dorbetia.tqhb.mine.agent

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button

import com.android.volley.Response
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.utils.ToastUtil
import com.dorbetia.publib.viewkit.TitleEditView
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.base.BaseResp
import com.dorbetia.tqhb.api.seller.SellerService

class JoinUsActivity : BaseActivity() {

    /**
     * One request object is reused for every tap, so checkInput overwrites its fields each time
     * before sending.
     */
    val req = SellerService.AgentReq()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activty_joinus)
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            if (checkInput()) {
                SellerService.createAgent(req, Response.Listener<BaseResp> {
                    it?.let {
                        // Code 0 closes the screen; the server message is toasted in every case,
                        // and a null response shows nothing.
                        if (it.code == 0) {
                            finish()
                        }
                        ToastUtil.showToast(it.message)
                    }
                })
            }
        }
    }

    /**
     * Reads the fields in screen order and stops at the first empty one with a toast, so later
     * fields keep whatever the last attempt stored.
     */
    fun checkInput(): Boolean {
        req.user_name = findViewById<TitleEditView>(R.id.name).text
        if (TextUtils.isEmpty(req.user_name)) {
            ToastUtil.showToast("请输入代理人姓名")
            return false
        }

        req.user_phone = findViewById<TitleEditView>(R.id.phone).text
        if (TextUtils.isEmpty(req.user_phone)) {
            ToastUtil.showToast("请输入联系方式")
            return false
        }
        req.apply_desc = findViewById<TitleEditView>(R.id.address).text
        if (TextUtils.isEmpty(req.apply_desc)) {
            ToastUtil.showToast("请输入代理人地址")
            return false
        }
        return true
    }
}
