/*
 * Lets the user withdraw money from the small-change balance to their Alipay account. onCreate
 * reads the balance response passed in under "data", shows it with the stored Alipay account, and
 * wires the "all" shortcut. onResume refetches user info so that an account edited in
 * ChangeAliPayActivity appears on return. The next button fills the shared req from the typed
 * amount and LoginManager.userInfo, then submits it through WalletService.
 */
package com.dorbetia.tqhb.mine.wallet

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.android.volley.Response
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.utils.DoubleUtil
import com.dorbetia.publib.common.utils.ToastUtil
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.user.UserService
import com.dorbetia.tqhb.api.wallet.WalletService
import com.dorbetia.tqhb.user.LoginManager

/**
 * 提现
 */
class CashActivity : BaseActivity() {

    /**
     * One request object is reused by every tap, and each tap overwrites all four fields before
     * sending.
     */
    val req=WalletService.WithDrawReq()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash)

        // A missing or wrongly typed extra makes the cast throw, and the screen closes instead of
        // showing without a balance.
        try{
            val data=intent.getSerializableExtra("data") as UserService.UserOtherInfoResp
            setText(data)
        }catch (e:Exception){
            finish()
        }

        findViewById<LinearLayout>(R.id.ll_ali).setOnClickListener { startActivity(this, ChangeAliPayActivity::class.java) }

        findViewById<Button>(R.id.btn_next).setOnClickListener {

            try {
                var et = findViewById<EditText>(R.id.et_amount)
                var d = et.text.toString().toDouble()
                req.amount = Math.round(d * 100).toInt()

                req.ali_account = LoginManager.userInfo?.data?.ali_account
                req.real_name = LoginManager.userInfo?.data?.real_name
                req.wd_remark = "天琪提现"

                WalletService.withDraw(req, Response.Listener {
                    // A null response and a non-zero code are handled separately, and only code 0
                    // closes the screen.
                    if (it != null && it.code == 0) {
                        ToastUtil.showToast("提现成功")
                        finish()
                    } else if (it == null) {
                        ToastUtil.showToast("提现失败，请重试")
                    } else {
                        ToastUtil.showToast(it.message)
                    }
                })
            }catch (e:Exception){
                ToastUtil.showToast("请输入金额后重试")
            }

        }

    }

    override fun onResume() {
        super.onResume()
        UserService.getUserInfo(Response.Listener {

            // Only a response that carries an account updates the label and LoginManager's cached
            // copy, which the next withdrawal reads.
            if((it != null) && (it.data?.ali_account!=null)) {
                findViewById<TextView>(R.id.tv_ali).text = it.data.ali_account
                LoginManager.userInfo = it
            }

        })
    }

    private fun setText(infoResp: UserService.UserOtherInfoResp) {
        findViewById<TextView>(R.id.tv_amount).text = "零钱余额为" + DoubleUtil.format(infoResp.data.balance)


        LoginManager.userInfo?.let {
            findViewById<TextView>(R.id.tv_ali).text = it.data.ali_account
        }

        findViewById<TextView>(R.id.tv_all).setOnClickListener {

            // Fills the field with the same formatted balance shown above, then puts the cursor at
            // its end.
            findViewById<EditText>(R.id.et_amount).setText("" + DoubleUtil.format(infoResp.data.balance))
            findViewById<EditText>(R.id.et_amount).setSelection(findViewById<EditText>(R.id.et_amount).text.length)
        }
    }

}
