/*
 * Runs phone-number login with a one-time code on the register layout. Tapping send checks the
 * number, requests a code and locks the send button behind a one-minute countdown. Tapping login
 * sends the phone and code and keeps the button disabled until a reply arrives. A reply with data
 * stores the token through LoginManager, announces the login on EventBus and closes the screen.
 */
package com.dorbetia.tqhb.user

import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import com.android.volley.Response
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.utils.LogUtils
import com.dorbetia.publib.common.utils.ToastUtil
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.H5Url
import com.dorbetia.tqhb.api.login.LoginService
import com.dorbetia.tqhb.api.login.TLoginResp
import com.dorbetia.tqhb.api.login.TOtp
import com.dorbetia.tqhb.event.EventString
import com.dorbetia.tqhb.web.WebViewActivity
import kotlinx.android.synthetic.main.activity_register.*
import org.greenrobot.eventbus.EventBus

class LoginActivity:BaseActivity(){

    /**
     * Holds the timer from the latest send; a new timer replaces it each time a code is requested.
     */
    var downTimer:CountDownTimer? = null
    /**
     * Set from the latest code response, or empty when that response has no code.
     */
    var code =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        init()
    }

    private fun init(){
        tv_send.setOnClickListener {
            // The format check runs first, so badly formed numbers never reach sendOTP.
            if(checkPhone()){
                LoginService.sendOTP(et_phone.text.toString(),Response.Listener<TOtp> {otp->
                    if(otp != null){
                        LogUtils.d("tqhbapi",otp.message+"    asdads")
                        code = otp.code ?:""
                        startCountDown(60000)
                    }else{
                        ToastUtil.showToast("请再试一次！")
                    }
                })
            }else{
                ToastUtil.showToast("手机号码不正确，请重新输入")
            }
        }

        btn_login.setOnClickListener {
            // Re-enabled as soon as the callback runs, whatever the outcome, so taps cannot start
            // overlapping requests.
            btn_login.isEnabled = false
            LoginService.login(et_phone.text.toString(),et_code.text.toString(),Response.Listener<TLoginResp> {
                btn_login.isEnabled = true
                // There are three outcomes: a null reply shows the retry toast, a reply without
                // data shows its message, and a reply with data logs in.
                it?.let {
                    it.data?.let {
                        // Saving also re-runs Api.init(), so later requests use the new token.
                        LoginManager.saveLoginCookie(it.token)
                        EventBus.getDefault().post(EventString.EVENT_LOGIN)
                        finish()
                    }?:kotlin.run{
                        ToastUtil.showToast(it.message)
                    }
                }?:kotlin.run{
                    reLogin()
                }
            })
        }

        ll_desc.setOnClickListener {
            var url = H5Url.agreement
            WebViewActivity.openActivity(url,"示例责任条款",this@LoginActivity)
        }
    }

    fun reLogin(){
        ToastUtil.showLongToast("登录失败，请重试")
    }


    fun checkPhone():Boolean{
        // Needs exactly 11 digits with a leading 1, so 10000000000 passes and 1000000000 (10
        // digits) fails.
        return et_phone.text.toString().matches("^1[0-9]{10}$".toRegex())
    }

    // time is the countdown length in milliseconds
    fun startCountDown(time:Int){
        setSendUnClick()
        downTimer = object : CountDownTimer(time.toLong(),1000){
            override fun onFinish() {
                (tv_send?:return).apply {
                    setSendClick()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 45600 ms left shows "45 S".
                tv_send.text = "${millisUntilFinished/1000} S"
            }

        }
        downTimer?.start()
    }


    fun setSendClick(){
        tv_send.apply {
            isClickable = true
            setText("发送验证码")
            setBackgroundResource(R.drawable.edit_text22)
            setTextColor(ContextCompat.getColor(context, R.color.black3))
        }
    }

    private fun setSendUnClick(){
        tv_send.apply {
            // Blocking clicks stops a second code request while the countdown runs.
            isClickable = false
            setBackgroundColor(ContextCompat.getColor(context,R.color.gray))
            setTextColor(ContextCompat.getColor(context,R.color.white))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        downTimer?.cancel()
    }
}
