/*
 * Sets the shared instance and initializes ToastUtil with this application at startup; instance
 * stays null before onCreate runs.
 */
package com.dorbetia.publib.base

import android.support.multidex.MultiDexApplication

import com.dorbetia.publib.common.utils.ToastUtil

open class PublicApp: MultiDexApplication() {

    companion object {
        var instance: PublicApp? = null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ToastUtil.init(this)
    }

}
