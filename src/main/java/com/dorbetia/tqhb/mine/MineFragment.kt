/*
 * Builds the "mine" screen: it adds one clickable row per MinePresenter item, styles the service
 * and notification rows, and wires the header, wallet and send-count clicks. Each resume of a
 * logged-in user fetches profile and earnings through UserService, writes them into the header
 * views and caches the replies for later clicks. Row clicks pass a login check, then open an
 * activity, a web page or the dialer by the row's type. A login event on EventBus reloads the
 * profile and binds the push client id.
 */
package com.dorbetia.tqhb.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.volley.Response
import com.bumptech.glide.Glide
import com.igexin.sdk.PushManager
import com.dorbetia.publib.base.BaseFragment
import com.dorbetia.publib.common.utils.DoubleUtil
import com.dorbetia.publib.common.utils.LogUtils
import com.dorbetia.publib.viewkit.ShapedImageView
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.H5Url
import com.dorbetia.tqhb.api.base.BaseResp
import com.dorbetia.tqhb.api.push.PushService
import com.dorbetia.tqhb.api.user.UserService
import com.dorbetia.tqhb.event.EventString
import com.dorbetia.tqhb.mine.agent.AgentActivity
import com.dorbetia.tqhb.mine.seller.SellerAuthActivity
import com.dorbetia.tqhb.mine.send.MySendActivity
import com.dorbetia.tqhb.mine.wallet.MyWalletActivity
import com.dorbetia.tqhb.user.LoginActivity
import com.dorbetia.tqhb.user.LoginManager
import com.dorbetia.tqhb.user.MyAccountActivity
import com.dorbetia.tqhb.web.WebViewActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseFragment(), View.OnClickListener {

    /**
     * Last profile reply that had data; the header click opens the account screen only once this
     * is set.
     */
    private var userInfo: UserService.UserInfoResp? = null
    /**
     * Last earnings reply that had data, handed to the wallet screen; it stays null until
     * getAmountInfo first succeeds.
     */
    private var userOtherInfo: UserService.UserOtherInfoResp? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Paired with the unregister in onDestroy, so login() receives events only while the
        // fragment exists; a view rebuilt for the same instance comes here again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        val presenter = MinePresenter()
        var mineConfig = presenter.getMineConfig()

        // Rows are added in the presenter's order, and building them also records the service and
        // notification value views.
        for (item in mineConfig) {
            requireView().findViewById<LinearLayout>(R.id.ll_item).addView(getItemView(item))
        }


        // Must follow the row loop, because telView and notificationView are set only while rows
        // are built; before that, the safe calls do nothing.
        initServiceData()
        initClick()
    }

    private fun loadData() {
        getUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes only for a logged-in user, so returning from another screen shows current
        // figures; when logged out, the header keeps what it last showed.
        if (LoginManager.isLogin()) {
            getAmountInfo()
            loadData()
        }

    }

    /**
     * A reply without data is taken as a lost session and logs the user out. With data, the reply
     * is cached, stored in LoginManager and drawn into the header, and the bar and score use
     * user_exp over lv_up_exp, so 30 and 100 give a partly filled bar and "30/100".
     */
    private fun getUserInfo() {
        UserService.getUserInfo(Response.Listener<UserService.UserInfoResp> {
            if (it?.data != null) {
                userInfo = it
                LoginManager.userInfo = it
                // The page may have been left before the reply came: the user is kept, nothing drawn.
                if (view == null) return@Listener
                requireView().findViewById<TextView>(R.id.tv_username).text = it.data?.account_name
                if (it.data?.account_img!!.isNotEmpty())
                    Glide.with(this@MineFragment).load(it.data?.account_img).into(requireView().findViewById<ShapedImageView>(R.id.iv_header))
                requireView().findViewById<TextView>(R.id.tv_level).text = "x" + it.data?.user_level
                requireView().findViewById<ProgressBar>(R.id.progressBar).max = it.data?.lv_up_exp!!
                requireView().findViewById<ProgressBar>(R.id.progressBar).progress = it.data?.user_exp!!
                requireView().findViewById<TextView>(R.id.tv_score).text = "${it.data?.user_exp}/${it.data?.lv_up_exp}"
                requireView().findViewById<TextView>(R.id.tv_level).setOnClickListener {
                    startActivity(this, ScoreActivity::class.java)
                }
                requireView().findViewById<TextView>(R.id.tv_score).setOnClickListener {
                    startActivity(this, ScoreActivity::class.java)
                }
            } else {
                LoginManager.logOut()
            }
        })
    }

    /**
     * Each earnings cell shows a value, a line break and a fixed label; the amounts go through
     * DoubleUtil.format, while the send count is shown as it is. A null reply or null data leaves
     * the cells unchanged.
     */
    fun getAmountInfo() {
        UserService.getUserOtherInfo(Response.Listener<UserService.UserOtherInfoResp> {
            if(it!=null && it.data!=null){
                userOtherInfo = it
                if (view == null) return@Listener
                requireView().findViewById<TextView>(R.id.today_amount).text = "${DoubleUtil.format(it.data.today_amount)}\n今日收益"
                requireView().findViewById<TextView>(R.id.all_amount).text = "${DoubleUtil.format(it.data.all_amount)}\n累计收益"
                requireView().findViewById<TextView>(R.id.all_send).text = "${it.data?.adv_count}\n累计发推"
            }
        })
    }

    private fun initClick() {
        // A logged-out tap goes to login through checkLogin; a logged-in tap before the profile
        // has loaded also goes to login.
        requireView().findViewById<RelativeLayout>(R.id.rl_header).setOnClickListener {
            if (checkLogin()) {

                if (userInfo != null) {
                    val intent = Intent(activity, MyAccountActivity::class.java)
                    startActivity(intent)
                } else {
                    startActivity(this, LoginActivity::class.java)
                }

            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_wallet).setOnClickListener {
            if (checkLogin()) {
                toMyWallet()
            }
        }

        // Opens the send list without a login check, unlike the header and the wallet.
        requireView().findViewById<TextView>(R.id.all_send).setOnClickListener {
            startActivity(this, MySendActivity::class.java)
        }
    }

    private fun initServiceData() {
        // The shown number matches the one dialed in callHotLine, so any change must be made in
        // both places.
        telView?.text = "021-55501234"
        telView?.setTextColor(resources.getColor(R.color.color_f86))
        notificationView?.setTextColor(resources.getColor(R.color.color_f86))
    }

    private var notificationView: TextView? = null

    private var telView: TextView? = null

    /**
     * Inflates a row against ll_item without attaching it, and the caller adds it. The MineItem
     * goes in the view tag, which onClick reads back to choose the action.
     */
    private fun getItemView(item: MineItem): View {

        val itemView = this.layoutInflater.inflate(R.layout.item_mine, requireView().findViewById<LinearLayout>(R.id.ll_item), false)
        val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        val valueView = itemView.findViewById<TextView>(R.id.tv_value)

        val icon = itemView.findViewById<ImageView>(R.id.image)

        titleView.text = item.type.type
        icon.setVisibility(View.VISIBLE)
        icon.setImageDrawable(resources.getDrawable(item.icon))

        itemView.tag = item
        itemView.setOnClickListener(this)

        if (item.type == TMineItemType.SERVICE) {
            telView = valueView
        }
        if (item.type == TMineItemType.NOTIFICATION) {
            notificationView = valueView
        }

        return itemView
    }

    /**
     * Every row, including the dialer row, needs a login first; a logged-out tap only opens the
     * login screen.
     */
    override fun onClick(v: View) {

        if (!checkLogin()) {
            return
        }
        val item = v.tag as MineItem
        when (item.type) {
            TMineItemType.NOTIFICATION -> startActivity(this, NotificationActivity::class.java)
            TMineItemType.SETTING -> startActivity(this, SettingActivity::class.java)
            TMineItemType.AUTHENTICATION -> startActivity(this, SellerAuthActivity::class.java)
            TMineItemType.WALLET -> toMyWallet()
            TMineItemType.SERVICE -> callHotLine()
            TMineItemType.DRAW -> startToLottery()
            TMineItemType.AGENT -> startActivity(this,AgentActivity::class.java)
            TMineItemType.MYSEND -> startActivity(this,MySendActivity::class.java)
            TMineItemType.ABOUT -> {
                startWebView(H5Url.introduce)
            }
        }
    }

    /**
     * Does nothing while the fragment is detached, because openActivity needs an activity.
     */
    private fun startToLottery() {
        val activity = activity
        if (activity != null) {
            val url = H5Url.draw
            WebViewActivity.openActivity(url, "幸运大转盘", "明细", activity)
        }
    }

    private fun startWebView(url: String) {
        val webIntent = Intent(activity, WebViewActivity::class.java)
        webIntent.putExtra("weburl", url)
        startActivity(webIntent)
    }

    private fun checkLogin(): Boolean {
        if (!LoginManager.isLogin()) {
            startActivity(this, LoginActivity::class.java)
            return false
        }
        return true
    }

    private fun callHotLine() {
        val intent = Intent(Intent.ACTION_DIAL)
        val callNumber = "02155501234"
        val data = Uri.parse("tel:" + callNumber)
        intent.data = data
        startActivity(intent)
    }

    /**
     * userOtherInfo is still null here if the earnings have not loaded yet.
     */
    private fun toMyWallet() {
        val intent = Intent(activity, MyWalletActivity::class.java)
        intent.putExtra("data",userOtherInfo)
        startActivity(intent)
    }

    /**
     * Runs on the main thread for any posted String, and only the login event with a logged-in
     * user goes further. It reloads the profile and binds the push client id, and the bind reply
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun login(event:String) {
        if(event == EventString.EVENT_LOGIN) {
            if(LoginManager.isLogin()){
                LogUtils.d("loginmanager","登录成功了")
                loadData()
                val req = PushService.BindPushReq()
                req.client_id = PushManager.getInstance().getClientid(activity)
                PushService.bindPush(req, Response.Listener<BaseResp> {

                })
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
