/*
 * Gives activities a custom action bar with a back button, title text and a right-side text
 * action, plus a loading indicator built on first use. onCreate swaps in the custom bar view and
 * keeps the title and right views, which setTitle and setRightText later write to. The loading
 * helpers do nothing while the activity is finishing, and onDestroy cancels an indicator that is
 * still showing.
 */
package com.dorbetia.publib.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.dorbetia.publib.R

open class BaseActivity: AppCompatActivity() {

    var tvTitle: TextView? = null //标题

    val loading: LoadingUtil by lazy {
        LoadingUtil(this)
    }

    /**
     * Writes only to the custom title view and does not call the superclass, so the call has no
     * effect before onCreate sets up the bar or if that setup failed.
     */
    override fun setTitle(title: CharSequence?) {
        if (tvTitle != null) {
            tvTitle!!.text = title
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val actionBar = supportActionBar
            if (null != actionBar) {
                // Read before the custom view replaces the bar, so the label the activity already
                // had carries over to the custom title.
                val titleName = actionBar.title //获取标题中的文字
                // 自定义应用样式
                // 一定要设置该属性，ActionBar才会按照我们的意愿显示
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
                //自定义titlebar
                actionBar.setCustomView(R.layout.app_base_bar)
                actionBar.customView.findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
                tvTitle = actionBar.customView.findViewById<View>(R.id.tv_title) as TextView?
                if (tvTitle != null)
                    tvTitle!!.text = titleName
                rightIcon = actionBar.customView.findViewById<View>(R.id.right_icon) as TextView?
            }
        } catch (e: Exception) {
            // Any failure here is only printed, onCreate still completes, and tvTitle or rightIcon
            // may stay null, which the null checks elsewhere allow for.
            e.printStackTrace()
        }

    }

    fun showLoading(isShow: Boolean) {
        if (isShow) {
            showLoading()
        } else {
            dismissLoading()
        }
    }

    /**
     * Checking isShowing first means repeated calls never show the indicator twice.
     */
    fun showLoading() {
        if (isFinishing) {
            return
        }
        if (!loading.isShowing) {
            loading.show()
        }
    }

    fun dismissLoading() {
        if (isFinishing) {
            return
        }
        if (loading.isShowing) {
            loading.dismiss()
        }
    }

    fun loadingIsShowing() = loading.isShowing

    override fun onDestroy() {
        super.onDestroy()
        if (loading.isShowing) {
            loading.cancel()
        }
    }

    var rightIcon: TextView? = null
    fun setRightText(text: String, listener: View.OnClickListener) {
        rightIcon?.setText(text)
        rightIcon?.setOnClickListener(listener)
    }

    /**
     * Member extensions, callable only inside subclasses; the toast always uses the long duration.
     */
    fun Context.toast(message: CharSequence) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun Context.startActivity(c: Class<out Activity>) {
        val intent = Intent(this, c)
        this.startActivity(intent)
    }

    @JvmName("startActivityWith")
    fun startActivity(context: Context, c: Class<out Activity>) = context.startActivity(c)

}
