/*
 * Lists the user's own sent ads page by page in a swipe-refreshable list, and sends each row on to
 * payment, top-up, sharing or its claim history. loadData asks SendService for the current page,
 * appends the results to the adapter's datas list and reports how many arrived to loadFinish;
 * onRefresh empties that same list. SendViewHolder uses adv_status to pick the status label, the
 * badge background and which buttons show. The activity registers with the default EventBus on
 * creation, unregisters in onDestroy, and closes itself when the send-success event string
 * arrives.
 */
package com.dorbetia.tqhb.mine.send

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.Response
import com.bumptech.glide.Glide
import com.dorbetia.publib.common.utils.DoubleUtil
import com.dorbetia.publib.viewkit.ShapedImageView
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.ShareManager
import com.dorbetia.tqhb.api.base.BaseReq
import com.dorbetia.tqhb.api.send.CreatAdvService
import com.dorbetia.tqhb.api.send.SendService
import com.dorbetia.tqhb.api.send.SendService.SendResp
import com.dorbetia.tqhb.app.SwipeBaseActivity
import com.dorbetia.tqhb.event.EventString
import com.dorbetia.tqhb.send.Send2Activity
import com.dorbetia.tqhb.send.SendActivity
import kotlinx.android.synthetic.main.activity_only_list.*
import kotlinx.android.synthetic.main.item_mysend.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MySendActivity : SwipeBaseActivity() {

    /**
     * One adapter instance is shared by loadData, onRefresh and the RecyclerView, so clearing or
     * appending its list is what changes the screen.
     */
    val adapter = MySendAdapter()

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_only_list)
        loadData()
        recyclerView.adapter = adapter
        // Without this registration sendSuccess never runs; it is paired with the unregister in
        // onDestroy so the bus stops holding this activity once it is destroyed.
        EventBus.getDefault().register(this)
    }

    override fun loadData() {
        val req = BaseReq()
        // Size and page come from the base class, so which slice of the list comes back depends on
        // how that class moves page between calls.
        req.size = size
        req.page = page
        swipeRefreshLayout.isRefreshing = true
        SendService.getSendList(req, Response.Listener {
            swipeRefreshLayout.isRefreshing = false
            // A null response or null data adds nothing but still hides the spinner and reports 0
            // to loadFinish.
            if (it != null && it.data != null) {
                // Appends rather than replaces, so successive pages pile up; a page fetched twice
                // would show its rows twice.
                adapter.datas.addAll(it.data)
                adapter.notifyDataSetChanged()
            }
            loadFinish(it?.data?.size ?: 0)
        })
    }

    /**
     * Only clears the rows and redraws; this method itself sends no request.
     */
    override fun onRefresh() {
        adapter.datas.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Receives every String posted on the default bus; only the send-success constant closes the
     * screen, and any other string is ignored.
     */
    @Subscribe
    fun sendSuccess(event: String) {
        if (event == EventString.EVENT_SEND_ADV_SUCCESS) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Holds one row per ad in the order pages arrived, and every row uses the item_mysend layout.
     */
    inner class MySendAdapter : RecyclerView.Adapter<SendViewHolder>() {
        val datas = ArrayList<SendResp.DataBean>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SendViewHolder {
            return SendViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mysend, parent, false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun getItemViewType(position: Int): Int {
            return ITEM
        }

        override fun onBindViewHolder(holder: SendViewHolder, position: Int) {
            holder.bindView(datas[position])
        }

    }

    inner class SendViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * All three click listeners are set again on each bind, so a recycled holder acts on the
         * ad it now shows, not the one it was first bound to.
         */
        fun bindView(item: SendResp.DataBean) {
            view.run {
                adv_title.text = item.adv_title
                amount.text = "派发金额：" + DoubleUtil.format(item.adv_amount) + "元"
                count.text = "派发数量：" + item.max_num
                // Counts are turned into strings first, since an Int passed to setText would be
                // read as a resource id.
                play_count.text = item.play_count.toString() + ""
                send_count.text = item.share_count.toString() + ""
                amount_count.text = item.red_count.toString() + ""
                tv_desc.text = "已为增加" + item.like_count + "个心意粉丝"
                time.text = item.create_time
                iv_state.text = getStateByType(item.adv_status)
                // Only status 3 gets the red badge; every other code, unknown ones included, uses
                // the rectangle background.
                if (item.adv_status == 3) {
                    iv_state.background = resources.getDrawable(R.drawable.send_red)
                } else {
                    iv_state.background = resources.getDrawable(R.drawable.send_rectangle)
                }
                // Unpaid ads offer payment instead of sharing or topping up
                if (item.adv_status == 1) {
                    tv_history.text = "  去支付  "
                    share.visibility = View.INVISIBLE
                    add_money.visibility = View.INVISIBLE
                } else {
                    tv_history.text = "领取记录"
                    share.visibility = View.VISIBLE
                    add_money.visibility = View.VISIBLE
                }
                Glide.with(view.context).load(item.adv_thumbnails).into(view.findViewById<ShapedImageView>(R.id.image))
                // The whole ad goes to SendActivity under the key data, so that screen works on
                // this row's item.
                add_money.setOnClickListener {
                    startActivity(Intent(this@MySendActivity, SendActivity::class.java).apply {
                        putExtra("data", item)
                    })
                }
                share.setOnClickListener {
                    val product = ShareManager.ShareProduct().apply {
                        title = item.adv_title
                        shareText = item.adv_desc
                        link = "http://h5.share-host.example/#/advdetail?adv_uid=" + item.adv_uid
                    }
                    ShareManager.shareDialog(this@MySendActivity, product)
                }
                // The same button does two jobs: for status 1 it builds a payment request from the
                // ad's uid and amount and opens Send2Activity, and otherwise it opens
                // RedHistoryActivity, which reads the ad back from the data extra.
                tv_history.setOnClickListener {
                    if (item.adv_status == 1) {
                        val req = CreatAdvService.CreatAdvReq().apply {
                            bill_code = item.adv_uid
                            adv_amount = item.adv_amount
                        }
                        val intent = Intent(this@MySendActivity,
                                Send2Activity::class.java).apply {
                            putExtra("CreatAdvReq", req)
                        }
                        startActivity(intent)
                    } else {
                        startActivity(Intent(view.context, RedHistoryActivity::class.java).apply {
                            putExtra("data", item)
                        })
                    }
                }
            }
        }

        /**
         * Any code not listed, such as 0 or 7, gets the same label as 5.
         */
        private fun getStateByType(state: Int): String {
            when (state) {
                1 -> return "待支付"
                2 -> return "待审核"
                3 -> return "传播中"
                4 -> return "已领完"
                5 -> return "已结束"
                6 -> return "已到期"
                98 -> return "审核拒绝"
                99 -> return "已关闭"
                else -> return "已结束"
            }
        }
    }
}
