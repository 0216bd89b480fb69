/*
 * Lists the wallet's transaction history in a paged RecyclerView. The page number and the refresh
 * flow come from SwipeBaseActivity. loadData requests the current page twenty items at a time and
 * appends whatever arrives. onRefresh only empties the list. After each response, loadFinish is
 * told how many items came back.
 */
package com.dorbetia.tqhb.mine.wallet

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
import com.dorbetia.tqhb.api.wallet.WalletService
import com.dorbetia.tqhb.app.SwipeBaseActivity

/**
 * 零钱明细
 */
class WalletDetailActivity : SwipeBaseActivity() {

    val adapter = WalletDetailAdapter()
    /**
     * Reused for every page, and loadData rewrites page and size before each request.
     */
    val req=BaseReq()

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_only_list)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        loadData()

    }

    override fun onRefresh() {
        adapter.datas.clear()
        adapter.notifyDataSetChanged()
    }

    override fun loadData() {
        req.page=page
        req.size=20

        WalletService.getWalletDetail(req, Response.Listener {
            // A null response or list leaves the rows untouched but still stops the spinner and
            // reports 0 to loadFinish.
            it?.data?.let { l ->
                adapter.datas.addAll(l)
                adapter.notifyDataSetChanged()
            }
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

            loadFinish(it?.data?.size ?:0)
        })
    }


    inner class WalletDetailAdapter : RecyclerView.Adapter<WalletViewHolder>() {

        /**
         * Rows in display order, kept across pages; only onRefresh clears them.
         */
        val datas = ArrayList<WalletService.WalletResp.WalletItem>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletViewHolder {
            var view = LayoutInflater.from(parent.context).inflate(R.layout.item_wallet, parent, false)
            return WalletViewHolder(view)
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: WalletViewHolder, position: Int) {
            holder.bindView(datas[position])
        }

    }

    inner class WalletViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The amount is shown exactly as received, with no formatting, unlike the
         * DoubleUtil-formatted figures on the wallet screen.
         */
        fun bindView(walletItem: WalletService.WalletResp.WalletItem) {
            view.findViewById<TextView>(R.id.title).text = walletItem.title
            view.findViewById<TextView>(R.id.time).text = walletItem.create_time
            view.findViewById<TextView>(R.id.tv_amount).text = walletItem.flow_amount


        }
    }
}
