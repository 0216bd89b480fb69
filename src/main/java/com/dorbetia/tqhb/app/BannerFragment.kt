/*
 * Shows a paged, three-column grid of banner images with titles, loaded through BannerService.
 * onActivityCreated attaches the grid layout and the adapter to the RecyclerView and requests the
 * first page. Each response appends its items to the adapter's shared list, reports the item count
 * to loadFinish and stops the refresh spinner. A pull-to-refresh empties that list before
 * requesting again, because loadData on its own only ever adds items.
 */
package com.dorbetia.tqhb.app

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.Response
import com.bumptech.glide.Glide
import com.dorbetia.publib.common.utils.DensityUtils
import com.dorbetia.publib.viewkit.ShapedImageView
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.base.BaseReq
import com.dorbetia.tqhb.api.home.BannerService

class BannerFragment : SwipeBaseFragment() {

    /**
     * One request object is reused for every load, and only its page and size are overwritten
     * before each call.
     */
    val req = BaseReq()

    val adapter = BannerAdapter()

    override fun loadData() {
        req.page = page
        req.size = 20
        // A null response or null data counts as zero items for loadFinish and leaves the list
        // untouched.
        BannerService.getBannerList(req, Response.Listener<BannerService.BannerResp> { resp ->
            loadFinish(resp?.data?.size ?: 0)
            resp?.data?.let {
                adapter.datas.addAll(it)
                adapter.notifyDataSetChanged()
            }
            // The spinner is cleared on every response, including empty ones.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        })
    }

    override fun onRefresh() {
        // Clearing first makes the refreshed items replace the old ones instead of being appended
        // after them.
        adapter.datas.clear()
        adapter.notifyDataSetChanged()
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.activity_banner, container, false)


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        loadData()
    }

    inner class BannerAdapter : RecyclerView.Adapter<BannerViewHolder>() {

        /**
         * This list is shared with loadData and onRefresh, and notifyDataSetChanged redraws the
         * grid after each append.
         */
        val datas = mutableListOf<BannerService.BannerResp.DataBean>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_banner_home, parent, false)
            return BannerViewHolder(view)
        }

        override fun getItemCount(): Int = datas.size

        override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
            holder.bindView(datas[position])
        }

        override fun getItemViewType(position: Int): Int = ITEM
    }

    inner class BannerViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(item: BannerService.BannerResp.DataBean) {
            view.findViewById<TextView>(R.id.tv_title).text = item.images_name
            Glide.with(view.context).load(item.images_url).into(view.findViewById<ShapedImageView>(R.id.image))
            // three square images per row, minus a margin
            val width = DensityUtils.getScreenWidth(view.context) / 3 - DensityUtils.dp2px(view.context, 10f)
            val param = LinearLayout.LayoutParams(width, width)
            view.findViewById<ShapedImageView>(R.id.image).layoutParams = param
        }
    }
}
