/*
 * Edits the real name and Alipay account tied to the user. Tapping save shows the loading
 * indicator and lets checkInput copy both fields into the shared data bean. Only when both fields
 * are filled does it send the bean through UserService.modifyUserInfo. Code 0 closes the screen,
 * and any other result keeps it open with a retry toast.
 */
package com.dorbetia.tqhb.mine.wallet

import android.os.Bundle
import android.widget.Button
import com.android.volley.Response
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.utils.ToastUtil
import com.dorbetia.publib.viewkit.TitleEditView
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.base.BaseResp
import com.dorbetia.tqhb.api.user.UserService

/**
 * 修改支付宝
 */
class ChangeAliPayActivity : BaseActivity() {


    val data=UserService.DataBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_alipay)


        findViewById<Button>(R.id.btn_save).setOnClickListener {
            showLoading()

            if(checkInput()){
                UserService.modifyUserInfo(2,data, object:Response.Listener<BaseResp>{
                    override fun onResponse(t: BaseResp?) {
                        dismissLoading()
                        if (t != null && t.code==0) {
                            ToastUtil.showToast("保存成功")
                            finish()
                        }else
                        {
                            ToastUtil.showToast("保存失败，请重试")
                        }
                    }
                })
            }


        }

    }



    /**
     * Copies both fields into data on every call, even when it returns false, so data always holds
     * the latest input.
     */
    internal fun checkInput():Boolean{
        data.real_name= findViewById<TitleEditView>(R.id.name).text
        data.ali_account= findViewById<TitleEditView>(R.id.aliAccount).text

        if(data.real_name.isEmpty() || data.ali_account.isEmpty()){
            ToastUtil.showToast("请输入完整")
            dismissLoading()
        }else
        {
            return true
        }
        return false
    }
}
