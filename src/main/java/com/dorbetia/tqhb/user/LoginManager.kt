/*
 * Keeps the login token in memory and in preferences under LOGIN_COOKIE, and reads it back the
 * first time the object is used. Any change to the token re-runs Api.init().
 */
package com.dorbetia.tqhb.user

import com.dorbetia.publib.base.PublicApp
import com.dorbetia.publib.common.utils.PreferenceUtil
import com.dorbetia.tqhb.api.base.Api
import com.dorbetia.tqhb.api.user.UserService

object LoginManager {

    var userInfo: UserService.UserInfoResp? = null
    var cookie = ""

    init {
        //init cookie
        cookie = PreferenceUtil.getString(PublicApp.instance, "LOGIN_COOKIE", "")
    }

    fun isLogin(): Boolean {
        // An empty token means logged out, and logOut relies on this by saving "".
        return cookie != ""
    }

    fun saveLoginCookie(cookie: String) {
        PreferenceUtil.putString(PublicApp.instance, "LOGIN_COOKIE", cookie)
        LoginManager.cookie = cookie
        Api.init()
    }

    fun logOut() {
        saveLoginCookie("")
    }

}
