/*
 * Shows a paged list of push notifications in a RecyclerView. loadData sends the inherited page
 * and size through PushService, appends each returned batch to the adapter's list, stops the swipe
 * spinner and passes the batch size to loadFinish. onRefresh only empties the list. Each row shows
 * the title, the content and the creation time cut to hour and minute.
 */
package com.dorbetia.tqhb.mine

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.volley.Response
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.base.BaseReq
import com.dorbetia.tqhb.api.push.PushService
import com.dorbetia.tqhb.app.SwipeBaseActivity

import java.text.SimpleDateFormat

class NotificationActivity : SwipeBaseActivity(){
    val adapter = NotificationAdapter()

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_only_list)
        loadData()
        // The list is filled by appending in the listener, so it keeps earlier pages and grows
        // with each load.
        findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun loadData() {
        val req = BaseReq()
        req.page = page
        req.size = size
        PushService.getPushMessageList(req, Response.Listener {
            it?.data?.let {
                adapter.datas.addAll(it)
                adapter.notifyDataSetChanged()
            }
            // The spinner is stopped even when the response or its data is null.
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            // A null response or null data counts as zero items.
            loadFinish(it?.data?.size ?: 0)
        })
    }

    override fun onRefresh() {
        // Clearing the list here means the next load starts from an empty list instead of
        // appending after stale rows.
        adapter.datas.clear()
        adapter.notifyDataSetChanged()
    }

    inner class NotificationAdapter : android.support.v7.widget.RecyclerView.Adapter<NotificationViewHolder>() {
        val datas = mutableListOf<PushService.PushResp.DataBean>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
            return NotificationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
            holder.bindView(datas[position])
        }

        override fun getItemViewType(position: Int): Int {
            return ITEM
        }
    }

    inner class NotificationViewHolder(val view: View) : android.support.v7.widget.RecyclerView.ViewHolder(view) {
        fun bindView(item: PushService.PushResp.DataBean) {
            view.findViewById<TextView>(R.id.title).text = item.title
            view.findViewById<TextView>(R.id.time).text = item.content
            view.findViewById<TextView>(R.id.tv_amount).text = getTimeShort(item.create_time)
        }

        /**
         * Parses a "yyyy-MM-dd HH:mm:ss" string and re-formats it as "HH:mm", so 14:05:30 on any
         * day becomes "14:05". A string in any other shape makes parse throw a ParseException.
         */
        fun getTimeShort(time:String): String {
            return SimpleDateFormat("HH:mm").format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time))
        }
    }
}
