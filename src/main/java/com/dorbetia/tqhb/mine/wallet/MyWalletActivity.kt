/*
 * Shows the wallet balance, a switchable today/total income figure and today's entries. onCreate
 * shows the loading indicator and fills today's list once. Every onResume refetches the balance
 * info, then dismisses the indicator, updates the labels and keeps the response in data so cash
 * can hand it to CashActivity.
 */
package com.dorbetia.tqhb.mine.wallet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.android.volley.Response
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.publib.common.utils.DoubleUtil
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.user.UserService
import com.dorbetia.tqhb.api.wallet.WalletService

/***
 * 我的零钱
 */
class MyWalletActivity : BaseActivity() {

    /**
     * Null until the first getUserOtherInfo response arrives, then replaced by each later one.
     */
    var data: UserService.UserOtherInfoResp? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wellet)
        showLoading()

        setRightText("明细", View.OnClickListener { startActivity(this, WalletDetailActivity::class.java) })

        loadToday()


    }

    private fun loadToday() {
        WalletService.getWalletTodayDetail(Response.Listener {

            // Each entry inflates a fresh item_wallet row appended to ll_today. Because this runs
            // only from onCreate, the rows are not added again on resume.
            if ((it != null) && (it.data != null)) {
                for (item in it.data) {
                    val v = layoutInflater.inflate(R.layout.item_wallet, null,false)

                    v.findViewById<TextView>(R.id.title).text = item.title
                    v.findViewById<TextView>(R.id.time).text = item.create_time
                    v.findViewById<TextView>(R.id.tv_amount).text = item.flow_amount

                    findViewById<LinearLayout>(R.id.ll_today).addView(v)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        loadData()

    }

    private fun loadData() {
        UserService.getUserOtherInfo(object : Response.Listener<UserService.UserOtherInfoResp> {
            override fun onResponse(t: UserService.UserOtherInfoResp?) {
                if (t != null && t.data != null) {
                    setText(t)
                } else {
                    // A missing response or payload closes the page, since there is no balance to
                    // show.
                    finish()
                }
                dismissLoading()
            }
        })
    }

    private fun setText(infoResp: UserService.UserOtherInfoResp) {
        this.data=infoResp
        findViewById<TextView>(R.id.tv_amount).text = "￥" + DoubleUtil.format(infoResp.data.balance)
        findViewById<TextView>(R.id.tv_amount1).text ="￥" + DoubleUtil.format(infoResp.data.today_amount)

        // The listener is registered again on every load, so it always reads the latest response:
        // checked shows today_amount, and unchecked shows all_amount.
        findViewById<RadioButton>(R.id.today).setOnCheckedChangeListener { buttonView, isChecked ->

            var a =if(isChecked)
                infoResp.data.today_amount
            else
                infoResp.data.all_amount
            findViewById<TextView>(R.id.tv_amount1).text="￥" + DoubleUtil.format(a)
        }
    }

    /**
     * Takes a View so it fits a click handler. CashActivity reads the response back under the same
     * key "data".
     */
    fun cash(v: View) {
        var i = Intent(this, CashActivity::class.java)
        i.putExtra("data", data)

        startActivity(i)
    }
}
