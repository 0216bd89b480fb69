/*
 * Sets up the shared request layer once. It builds two log callbacks, reads the saved login token
 * from preferences, and hands the builder the gateway address, a Volley queue, the token as a
 * cookie value and an error callback. ApiBase later reads the address and the queue back through
 * TRpc.getInstance(), so requests depend on this setup having run first.
 */
package com.dorbetia.tqhb.api.base;

import API.TRpc;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorbetia.publib.base.PublicApp;
import com.dorbetia.publib.common.utils.LogUtils;
import com.dorbetia.publib.common.utils.PreferenceUtil;
import com.dorbetia.tqhb.api.H5Url;

/**
 * SDK / Api
 */
public class Api {
    /**
     * Only static setup happens here, so instances are never needed.
     */
    private Api() {
    }

    public static void init() {
        // 设置 API 日志
        TRpc.ILog API_Log = new TRpc.ILog() {
            @Override
            public void LogString(String m) {
                LogUtils.i("TQHBAPI", m);
            }

            @Override
            public void LogHttp(Object result) {
                LogUtils.object("TQHBAPI", result);
            }
        };
        // When no login has been saved, the default is an empty string; the value is sent after
        // the X-Auth-Token= prefix.
        String cookie = PreferenceUtil.getString(PublicApp.Companion.getInstance(), "LOGIN_COOKIE", "");
        // 初始化 TRpc 方法
        new TRpc.builder()
                // 设置 RPC API 网关 域名
                .setWebApiUrl(H5Url.BaseApi)
                .setQueue(Volley.newRequestQueue(PublicApp.Companion.getInstance()))
                .setLogJson(API_Log)
                .setCustomerCookie("X-Auth-Token="+cookie)
                .setVolleyError(new TRpc.IVolleyError() {
                    @Override
                    public void onVolleyError(VolleyError error, String url) {
                        // Returns early when either value is missing, so the log line below never
                        // dereferences a null error.
                        if (url == null || error == null) {
                            return;
                        }
                        // 记录 SDK 请求错误
                        LogUtils.object("TQHBAPI VolleyError", error.networkResponse + "   "   + url);
                    }
                })
                .build();
    }
}
