/*
 * Shows the agent menu, where each row opens on a click: a join screen, an advantages web page and
 * a QR-code screen; the join row is hidden for users who already have a proxy id.
 */
package com.dorbetia.tqhb.mine.agent

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.tqhb.R
import com.dorbetia.tqhb.api.H5Url
import com.dorbetia.tqhb.user.LoginManager
import com.dorbetia.tqhb.web.WebViewActivity

class AgentActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent)
        // With no cached user info, or a proxy_id of 0 or less, the join row stays visible.
        LoginManager.userInfo?.data?.let {
            if(it.proxy_id>0){
                findViewById<LinearLayout>(R.id.join_us).visibility=View.GONE
            }
        }
        findViewById<LinearLayout>(R.id.join_us).setOnClickListener {
            startActivity(this@AgentActivity, JoinUsActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.ll_good).setOnClickListener {
            WebViewActivity.openActivity(H5Url.introduce, "我们的优势",this)
        }
        findViewById<LinearLayout>(R.id.ll_zxing).setOnClickListener {
            startActivity(this@AgentActivity, ZxingActivity::class.java)
        }
    }
}
