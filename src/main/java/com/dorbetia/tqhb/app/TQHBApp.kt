/*
 * The application: after the shared setup of PublicApp, turns on logging, configures the request
 * queue with the stored login token, and gives the map SDK its context.
 */
package com.dorbetia.tqhb.app

import com.baidu.mapapi.SDKInitializer
import com.dorbetia.publib.base.PublicApp
import com.dorbetia.publib.common.utils.LogUtils
import com.dorbetia.tqhb.api.base.Api

class TQHBApp : PublicApp() {

    override fun onCreate() {
        super.onCreate()
        LogUtils.loggerInit(true)
        Api.init()
        SDKInitializer.initialize(this)
    }
}
