/*
 * Shows the user's score records as a paged list. loadData sends the inherited page and size
 * through UserService.getScoreList, appends each batch to the adapter and reports the batch size
 * to loadFinish. onRefresh empties the list so that the next load starts fresh. Each row uses the
 * item_wallet layout to show the title, creation time and score text.
 */
package com.dorbetia.tqhb.mine

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.volley.Response
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.base.BaseReq
import com.dorbetia.tqhb.api.user.UserService
import com.dorbetia.tqhb.app.SwipeBaseActivity

import java.util.ArrayList

/**
 *  积分列表
 */

class ScoreActivity : SwipeBaseActivity() {
    val adapter = ScoreAdapter()

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_only_list)
        // A RecyclerView with no layout manager lays out no rows, so a vertical linear one is set
        // before the adapter.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        loadData()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onRefresh() {
        adapter.datas.clear()
        adapter.notifyDataSetChanged()
    }

    inner class ScoreAdapter : RecyclerView.Adapter<ScoreViewHolder>() {
        /**
         * Holds every page loaded so far, in arrival order. Only onRefresh clears it.
         */
        val datas = ArrayList<UserService.ScoreResp.DataBean>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScoreViewHolder {
            return ScoreViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_wallet, parent, false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ScoreViewHolder, position: Int) {
            holder.bindView(datas[position])
        }

        override fun getItemViewType(position: Int): Int {
            return ITEM
        }
    }

    inner class ScoreViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(item: UserService.ScoreResp.DataBean) {
            view.findViewById<TextView>(R.id.title).text = item.title
            view.findViewById<TextView>(R.id.time).text = item.create_time
            view.findViewById<TextView>(R.id.tv_amount).text = item.score_str
        }
    }

    override fun loadData() {
        val req = BaseReq()
        req.page = page
        req.size = size
        UserService.getScoreList(req, Response.Listener {
            // The spinner is stopped even when the response or its data is null.
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            it?.data?.let {
                adapter.datas.addAll(it)
                adapter.notifyDataSetChanged()
            }
            // Runs whether or not data arrived, and a missing list counts as zero items.
            loadFinish(it?.data?.size ?: 0)
        })
    }
}
