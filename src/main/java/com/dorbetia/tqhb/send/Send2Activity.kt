/*
 * Shows an ad-creation request's amount, the user's wallet balance and the amount still to pay,
 * then starts an Alipay or WeChat payment for it. The request arrives as a serializable intent
 * extra. setText loads the balance asynchronously into prepay, which the next-button listener
 * reads to set use_wallet. The server's pay reply either counts as success at once, or hands
 * signed data to the Alipay SDK on a worker thread (result returned through mHandler) or to the
 * WeChat SDK. paySuccess posts an EventBus string that sendSuccess here receives to close the
 * screen, between registration in onCreate and unregistration in onDestroy.
 */
package com.dorbetia.tqhb.send

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.android.volley.Response
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.utils.DoubleUtil
import com.dorbetia.publib.common.utils.LogUtils
import com.dorbetia.publib.common.utils.ToastUtil
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.send.CreatAdvService
import com.dorbetia.tqhb.api.user.UserService
import com.dorbetia.tqhb.api.wallet.PayService
import com.dorbetia.tqhb.event.EventString

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class Send2Activity : BaseActivity() {

    /**
     * Holds the wallet balance from getUserOtherInfo and stays 0 until that reply arrives, so a
     * tap on next before then sends use_wallet false.
     */
    var prepay: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_send2)

        // as is a non-null cast, so a missing extra or one of another type throws here.
        val req = intent.getSerializableExtra("CreatAdvReq") as CreatAdvService.CreatAdvReq

        setText(req)

        setListeners(req)
    }

    /**
     * Every String posted on the default bus reaches this method; only the ad-success event shows
     * the toast and finishes.
     */
    @Subscribe
    fun sendSuccess(event: String) {
        if (event == EventString.EVENT_SEND_ADV_SUCCESS) {
            ToastUtil.showToast("支付成功")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun setText(req: CreatAdvService.CreatAdvReq) {
        val tvRedamount = findViewById<TextView>(R.id.red_amount)
        tvRedamount.text = DoubleUtil.format(req.adv_amount) + "元"

        UserService.getUserOtherInfo(Response.Listener { resp ->
            if (resp != null) {
                if (resp.data != null) {
                    val balance = resp.data!!.balance

                    val tvAmount = findViewById<TextView>(R.id.tq_amount)
                    tvAmount.text = DoubleUtil.format(balance) + "元"

                    // For example, adv_amount 10 and balance 3 give 7, shown as the amount needed;
                    // adv_amount 5 and balance 8 give -3, so the full 5 is shown instead.
                    val free = req.adv_amount - balance
                    prepay = balance

                    LogUtils.d("prepay", "====  " + free)

                    // The comparison below uses the formatted-and-parsed value, not the raw
                    // difference.
                    val fmt = DoubleUtil.format(free).toDouble()

                    val tvNeedamount = findViewById<TextView>(R.id.need_amount)
                    tvNeedamount.text = "" + (if (fmt > 0) fmt else DoubleUtil.format(req.adv_amount)) + "元"
                }
            }
        }
        )
    }

    private fun setListeners(req: CreatAdvService.CreatAdvReq) {
        val llAli = findViewById<LinearLayout>(R.id.ll_ali)
        llAli.setOnClickListener { findViewById<RadioButton>(R.id.rb_ali).isChecked = true }

        val llWeixin = findViewById<LinearLayout>(R.id.ll_weixin)
        llWeixin.setOnClickListener { findViewById<RadioButton>(R.id.rb_weixin).isChecked = true }

        val rbAli = findViewById<RadioButton>(R.id.rb_ali)
        // Together with the listener below, this keeps at most one method checked; the row clicks
        // above only check, and the unchecking happens here.
        rbAli.setOnCheckedChangeListener { buttonView, isChecked -> if (isChecked) findViewById<RadioButton>(R.id.rb_weixin).isChecked = false }

        val rbWeixin = findViewById<RadioButton>(R.id.rb_weixin)
        rbWeixin.setOnCheckedChangeListener { buttonView, isChecked -> if (isChecked) findViewById<RadioButton>(R.id.rb_ali).isChecked = false }

        val btn = findViewById<Button>(R.id.btn_next)
        btn.setOnClickListener(View.OnClickListener {
            // Loading is shown before validation, so the early return must dismiss it first.
            showLoading()
            if (!findViewById<RadioButton>(R.id.rb_ali).isChecked && !findViewById<RadioButton>(R.id.rb_weixin).isChecked) {
                dismissLoading()
                ToastUtil.showToast("请选择支付方式")
                return@OnClickListener
            }
            val payReq = PayService.PayReq()
            payReq.bill_code = req.bill_code
            // True only when a balance above zero has loaded.
            payReq.use_wallet = prepay > 0
            payReq.bill_name = "示例应用"
            payReq.bill_desc = "示例应用"
            if (findViewById<RadioButton>(R.id.rb_ali).isChecked) {
                PayService.aliPay(payReq, Response.Listener { resp ->
                    dismissLoading()
                    if (resp != null) {
                        if (resp.code == 0) {
                            // A code-0 reply without pay_sign is handled as success with no SDK
                            // step.
                            if (resp.data != null && resp.data!!.pay_data != null && resp.data!!.pay_data!!.pay_sign != null) {
                                toAliPay(resp.data!!.pay_data!!.pay_sign!!)
                            } else {
                                paySuccess()
                            }
                        } else {
                            ToastUtil.showToast(resp.message)
                        }
                    } else {
                        showError()
                    }
                })

            } else if (findViewById<RadioButton>(R.id.rb_weixin).isChecked) {

                PayService.weixinPay(payReq, Response.Listener { resp ->
                    dismissLoading()
                    if (resp != null) {
                        if (resp.code == 0) {
                            if (resp.data?.pay_data != null) {
                                // this is the activity here, since the lambda captures the
                                // enclosing receiver.
                                var iwxapi = WXAPIFactory.createWXAPI(this, null)
                                iwxapi.registerApp("YOUR_WECHAT_APP_ID")

                                var req = PayReq()
                                req.appId = "YOUR_WECHAT_APP_ID"
                                req.partnerId = resp.data!!.pay_data!!.partner_id
                                req.prepayId = resp.data!!.pay_data!!.prepay_id
                                req.packageValue = resp.data!!.pay_data!!.packageX
                                req.nonceStr = resp.data!!.pay_data!!.nonce_str
                                // The numeric timestamp becomes the String that PayReq holds.
                                req.timeStamp = resp.data!!.pay_data!!.timestamp.toString() + ""
                                req.sign = resp.data!!.pay_data!!.pay_sign
                                // This listener does not get the payment result; the screen closes
                                // only when an EVENT_SEND_ADV_SUCCESS string is posted on the bus.
                                iwxapi.sendReq(req)
                            } else {
                                paySuccess()
                            }
                        } else {
                            ToastUtil.showToast(resp.message)
                        }
                    } else {
                        showError()
                    }
                })

            } else {
                ToastUtil.showToast("这个支付方式暂时不支持，请选择其他支付方式。")
            }
        })
    }


    internal fun showError() {
        ToastUtil.showToast("支付失败，请重试")
    }

    internal fun paySuccess() {
        // sendSuccess in this activity receives this event and finishes it.
        EventBus.getDefault().post(EventString.EVENT_SEND_ADV_SUCCESS)
    }

    internal fun toAliPay(orderInfo : String) {
        // payV2 blocks until the user finishes paying, so it runs on a new thread and passes the
        // result map to mHandler.
        var runnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this@Send2Activity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)

            val msg = Message()
            msg.what = ALI_PAY
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(runnable)
        payThread.start()
    }

    /**
     * Tags the message so handleMessage can recognise the Alipay result.
     */
    private val ALI_PAY = 1111

    /**
     * A Handler built with no Looper binds to the constructing thread's looper, the activity's
     * main thread, so the toast and paySuccess run there.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                ALI_PAY -> {
                    val result = msg.obj as Map<String, String>
                    for (key in result.keys) {
                        LogUtils.d("PayResult", key + "   " + result[key])
                    }

                    val resultStatus = result["resultStatus"]
                    val resultInfo = result["memo"]

                    // Only the string "9000" leads to paySuccess; TextUtils.equals accepts null,
                    // so a missing resultStatus falls to the else branch, which shows memo or a
                    // fallback text.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess()
                    } else {
                        ToastUtil.showToast(resultInfo ?: "请再试一次")
                    }
                }
                else -> {
                }
            }
        }
    }
}
