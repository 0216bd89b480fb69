/*
 * Feeds a RecyclerView whose position 0 is always a header, holding a banner of the top list and a
 * nearby-count line, followed by one row per entry in data. The fragment fills data, count and
 * topList and then calls notifyDataSetChanged, and the holders only read those fields. Clicking a
 * row or a banner image stores that entry in currData and opens AdvPlayerActivity with it as the
 * "data" extra. notifyItemData later marks that stored entry as claimed and redraws, and clearData
 * forgets it. Child views are looked up on every bind rather than kept in the holders.
 */
package com.dorbetia.tqhb.home

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dorbetia.publib.common.utils.DensityUtils
import com.dorbetia.publib.common.utils.DoubleUtil
import com.dorbetia.publib.viewkit.GlideImageLoader
import com.dorbetia.publib.viewkit.ShapedImageView
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.home.AdvResp
import com.dorbetia.tqhb.api.home.HomeService
import com.youth.banner.Banner
import com.youth.banner.BannerConfig

import java.io.Serializable

class AdvListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    val TYPE_ITEM: Int = 1
    /**
     * getItemViewType returns these two values, and onCreateViewHolder only tests for TYPE_HEADER,
     * so any other type inflates a normal row.
     */
    var TYPE_HEADER: Int = 0
        private set
    /**
     * Rows shown below the header; the fragment appends each loaded page here and empties it on
     * refresh.
     */
    var data:ArrayList<AdvResp.DataBean> = ArrayList()
    var count:HomeService.AdvCountResp? = null
    var topList: AdvResp? = null
    /**
     * Last entry opened from a row or the banner; both inner holder classes write it, and it stays
     * null until a click or after clearData.
     */
    var currData: AdvResp.DataBean? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AdvViewHolder && data!= null) {
            // The header takes position 0, so position p shows data[p - 1], e.g. position 3 binds
            // data[2].
            val data: AdvResp.DataBean? = data[position - 1]
            if (holder != null && data != null) {
                holder.bindView(data)
            }
        } else if (holder is AdvHeaderViewHolder) {
            // The header rebinds both count and topList each time, so a response for either one
            // redraws the whole header.
            holder.bindCountView(count)
            holder.bindView(topList)
        }
    }

    override fun getItemCount(): Int {
        // Empty data still gives 1, so the header is shown alone; 5 entries give 6 positions.
        return if (data.isEmpty()) 1 else data.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_HEADER else TYPE_ITEM // 第一行，header位置
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder : RecyclerView.ViewHolder
        if (viewType == TYPE_HEADER) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_header, parent, false)
            holder = AdvHeaderViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_adv, parent, false)
            holder = AdvViewHolder(view)
        }
        return holder
    }

    inner class AdvViewHolder(val view : View) : RecyclerView.ViewHolder(view) {
        fun bindView(data : AdvResp.DataBean){
            val name : TextView = view.findViewById(R.id.seller_name)
            name.text = data.account_name
            val distance : TextView = view.findViewById(R.id.distance)
            distance.text = DoubleUtil.formatDistance(data.user_dis)
            val title : TextView = view.findViewById(R.id.adv_title)
            title.text = data.adv_title
            val count : TextView = view.findViewById(R.id.play_count)
            // Concatenating with an empty string turns the number into text.
            count.text = "" + data.play_count
            var image = view.findViewById<ShapedImageView>(R.id.image)
            Glide.with(view.context).load(data.adv_thumbnails).into(image)
            var icon = view.findViewById<ShapedImageView>(R.id.iv_icon)
            Glide.with(view.context).load(data.account_img).into(icon)
            var player = view.findViewById<FrameLayout>(R.id.fl_player)
            // The player area is shown only when content_type is 1.
            if (data.content_type != 1) player.visibility = View.GONE else player.visibility = View.VISIBLE
            // adv_drawed above 0 selects the claimed background and label; both branches set both,
            // so a recycled view never keeps the previous row's look.
            if (data.adv_drawed > 0) {
                view.findViewById<LinearLayout>(R.id.ll_get).setBackgroundDrawable(view.context.resources.getDrawable(R.drawable.unred_bg))
                view.findViewById<TextView>(R.id.btn_get).text = "已领取"
            } else {
                view.findViewById<LinearLayout>(R.id.ll_get).setBackgroundDrawable(view.context.resources.getDrawable(R.drawable.red_bg))
                view.findViewById<TextView>(R.id.btn_get).text = "领取"
            }
            // Setting the listener on each bind replaces the old one, so a recycled view opens the
            // entry it now shows.
            view.setOnClickListener {
                val intent = Intent(view.context, AdvPlayerActivity::class.java)
                intent.putExtra("data", data as Serializable)
                // currData is set before starting the activity, so a later notifyItemData marks
                // this entry.
                currData = data
                view.context.startActivity(intent)
            }
        }
    }

    inner class AdvHeaderViewHolder(val view : View) : RecyclerView.ViewHolder(view){
        /**
         * Runs once per header holder: the banner takes the full screen width and half of it as
         * height, e.g. 1080 wide gives 540 tall.
         */
        init {
            val width = DensityUtils.getScreenWidth(view.context)
            val banner : Banner = view.findViewById(R.id.banner)
            val params = banner.getLayoutParams()
            params.height = width /2
            params.width = width
            banner.setLayoutParams(params)
            view.findViewById<Banner>(R.id.banner).setImageLoader(GlideImageLoader())
            view.findViewById<Banner>(R.id.banner).setIndicatorGravity(BannerConfig.RIGHT)
        }
        fun bindView(data : AdvResp?) {
            // A null response or a null list leaves the banner as it was.
            if (data?.data != null) {
                val bannerList = ArrayList<String>()
                // URLs are added in list order, so a banner position indexes straight back into
                // data.data.
                for (item  in data.data)
                {
                    bannerList.add(item.adv_thumbnails)
                }
                view.findViewById<Banner>(R.id.banner).setImages(bannerList)
                view.findViewById<Banner>(R.id.banner).setOnBannerListener{
                        position -> val intent = Intent(view.context, AdvPlayerActivity::class.java)
                    intent.putExtra("data", data.data!![position] as Serializable)
                    currData = data.data!![position]
                    view.context.startActivity(intent)
                }
                // start is called only after images and the click listener are set.
                view.findViewById<Banner>(R.id.banner).start()
            }
        }
        fun bindCountView(count : HomeService.AdvCountResp?) {
            // A null count leaves the title text unchanged.
            if (count != null) {
                // Built from three spans: two fixed phrases around the number, with the number in
                // its own color; exclusive flags keep each color from spreading to text appended
                // at its edges.
                var builder = SpannableStringBuilder()
                var spanable = SpannableString("您附近有 ")
                spanable.setSpan(ForegroundColorSpan(Color.parseColor("#171717")),
                    0, spanable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.append(spanable)

                // A missing data or num shows 0.
                var spanable2 = SpannableString((count.data?.num ?: 0).toString())
                spanable2.setSpan(ForegroundColorSpan(Color.parseColor("#FF1700")),
                    0, spanable2.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.append(spanable2)

                var spanable3 = SpannableString(" 个微推正在派发")
                spanable3.setSpan(ForegroundColorSpan(Color.parseColor("#171717")),
                    0, spanable3.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.append(spanable3)
                view.findViewById<TextView>(R.id.title).text = builder
            }
        }
    }
    fun notifyItemData() {
        if (currData != null) {
            // Setting adv_drawed to 1 makes the claimed style appear on the next bind; nothing
            // happens when no entry was opened.
            currData!!.adv_drawed = 1;
            notifyDataSetChanged()
        }
    }
    
    fun clearData() {
        // Only drops the reference; the entry's adv_drawed is left as it is.
        currData = null
    }
}
