/*
 * Shows the claim history of one ad, with one row per claim (claimant name, time and amount) and a
 * header comparing claimed count and amount with the totals. The ad arrives as the data extra, and
 * its adv_uid is stored and sent with each page request. loadData appends the returned reds to the
 * adapter and reports their count to loadFinish, while onRefresh clears that list.
 */
package com.dorbetia.tqhb.mine.send

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.Response
import com.dorbetia.publib.common.utils.DoubleUtil
import com.dorbetia.publib.common.utils.ToastUtil
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.base.BaseReq
import com.dorbetia.tqhb.api.send.SendService
import com.dorbetia.tqhb.api.send.SendService.SendResp
import com.dorbetia.tqhb.app.SwipeBaseActivity
import kotlinx.android.synthetic.main.activity_red_history.*
import kotlinx.android.synthetic.main.item_wallet.view.*

class RedHistoryActivity : SwipeBaseActivity() {
    var adv_uid: String = ""
    val req = BaseReq()
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_red_history)
        // A missing extra, or one of another type, makes the cast throw, and the screen closes
        // instead of loading without an ad id.
        try {
            val bean = intent.getSerializableExtra("data") as SendResp.DataBean
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter
            adv_uid = bean.adv_uid
            loadData()
        } catch (e: Exception) {
            finish()
        }
    }

    val adapter = SendDetailAdapter()

    override fun loadData() {
        // Page size is fixed at 20, and only page changes between calls.
        req.size = 20
        req.page = page
        SendService.getASendDetail(req, adv_uid, Response.Listener {
            // A null response or any non-zero code shows the server message, or a fallback toast
            // when there is none; the spinner is stopped and loadFinish runs in both cases, with 0
            // when no reds came back.
            if (it != null && it.code == 0) {
                if (it.data?.reds?.isNotEmpty() ?: false) {
                    adapter.datas.addAll(it.data.reds)
                    adapter.notifyDataSetChanged()
                    // The header is rewritten only when a page has reds, so an empty later page
                    // leaves the last totals in place.
                    tv_amount.text = "已领取 ${it?.data?.cur_count}/${it?.data?.all_count}" +
                            "     共￥${DoubleUtil.format(it.data.cur_amount)}/${DoubleUtil.format(it.data.all_amount)}元"
                }
            } else {
                ToastUtil.showToast(it?.message ?: "失败了*_*")
            }
            swipeRefreshLayout.isRefreshing = false
            loadFinish(it?.data?.reds?.size ?: 0)
        })
    }

    override fun onRefresh() {
        adapter.datas.clear()
        adapter.notifyDataSetChanged()
    }

    inner class SendDetailAdapter : RecyclerView.Adapter<SendViewHolder>() {
        val datas: MutableList<SendService.ASendDetailResp.DataBean.RedsBean> = ArrayList()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SendViewHolder {
            return SendViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_wallet, parent, false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: SendViewHolder, position: Int) {
            holder.bindView(datas[position])
        }
    }

    inner class SendViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(item: SendService.ASendDetailResp.DataBean.RedsBean) {
            view.run {
                title.text = item.account_name
                time.text = item.draw_time
                // Inside view.run the row view is the nearest receiver, so tv_amount here is the
                // row's own field, not the activity header of the same name.
                tv_amount.text = DoubleUtil.format(item.redenvelopes_amount) + "元"
            }
        }
    }


}
