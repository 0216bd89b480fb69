/*
 * Shows a paged list of lottery win records. loadData copies the inherited page and size into one
 * shared request, asks LotteryService for that page, appends the returned beans to the adapter's
 * list, then stops the swipe-refresh spinner and reports the page's item count to loadFinish.
 * onRefresh here only empties the list. LotteryAdapter owns that list and hands each bean to
 * LotteryViewHolder, which copies three fields into an item_wallet row.
 */
package com.dorbetia.tqhb.web

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.volley.Response
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.base.BaseReq
import com.dorbetia.tqhb.api.lottery.LotteryService
import com.dorbetia.tqhb.app.SwipeBaseActivity
import kotlinx.android.synthetic.main.activity_only_list.*

/**
 * 中奖详情
 */
class LotteryRecordActivity : SwipeBaseActivity() {

    val adapter = LotteryAdapter()
    // One request object is reused for every page, and loadData overwrites its page and size
    // before each call.
    val req = BaseReq()
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_only_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        loadData()
        recyclerView.adapter = adapter

    }

    // Clears the list and redraws so the old rows disappear before new results are appended to the
    // same list.
    override fun onRefresh() {
        adapter.datas.clear()
        adapter.notifyDataSetChanged()
    }

    override fun loadData() {
        req.page = page
        req.size = size
        LotteryService.getLotteryList(req, Response.Listener {
            // A null response or null data skips the append, but the spinner is still stopped and
            // loadFinish still runs.
            it?.data?.apply {
                adapter.datas.addAll(this)
                adapter.notifyDataSetChanged()
            }
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            // loadFinish gets the size of this page, for example 0 when data is null or 20 when 20
            // records came back.
            loadFinish(it?.data?.size ?: 0)
        })
    }

    inner class LotteryAdapter : RecyclerView.Adapter<LotteryViewHolder>() {

        /**
         * This list is appended to by loadData, cleared by onRefresh and read by the binding
         * methods, and each change is followed by notifyDataSetChanged.
         */
        val datas: MutableList<LotteryService.LotteryResp.DataBean> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LotteryViewHolder {
            return LotteryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_wallet, parent, false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: LotteryViewHolder, position: Int) {
            holder.bindView(datas[position])
        }

        /**
         * Every row uses the single view type ITEM.
         */
        override fun getItemViewType(position: Int): Int {
            return ITEM
        }

    }

    inner class LotteryViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The three TextViews are looked up on every bind, so the item_wallet layout must contain
         * title, time and tv_amount.
         */
        fun bindView(item: LotteryService.LotteryResp.DataBean) {
            val title: TextView = view.findViewById(R.id.title)
            title.setText(item.lottery_remark)
            val time: TextView = view.findViewById(R.id.time)
            time.text = item.create_time
            val amount: TextView = view.findViewById(R.id.tv_amount)
            amount.text = item.cost_score_point
        }
    }

}
