/*
 * Gives fragments the same loading helpers as the activity base, tied to the host activity. The
 * helpers return early when the fragment has no activity or the activity is finishing, and
 * onDestroy cancels an indicator still showing.
 */
package com.dorbetia.publib.base

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast

open class BaseFragment: Fragment() {

    /**
     * Built on first use from the host activity, which must exist at that moment; showLoading and
     * dismissLoading check for it before touching this.
     */
    val loading: LoadingUtil by lazy {
        LoadingUtil(activity as Activity)
    }

    fun showLoading(isShow: Boolean) {
        if (isShow) {
            showLoading()
        } else {
            dismissLoading()
        }
    }

    fun showLoading() {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        if (!loading.isShowing) {
            loading.show()
        }
    }

    fun dismissLoading() {
        if (activity == null || activity!!.isFinishing) {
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

    fun Fragment.toast(message: CharSequence) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    fun Fragment.startActivity(c: Class<out Activity>) {
        val intent = Intent(activity, c)
        this.startActivity(intent)
    }

    @JvmName("startActivityWith")
    fun startActivity(fragment: Fragment, c: Class<out Activity>) = fragment.startActivity(c)

    fun requireView(): View = view!!

}
