/*
 * Asks the server for an address and token through ApiBase.get on image/app/token; the reply is
 * parsed as TokenResp, whose data holds url and token, and passed to the listener.
 */
package com.dorbetia.tqhb.api.config;

import com.android.volley.Response;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseResp;

public class QiniuTokenService extends ApiBase {
    public class TokenResp extends BaseResp {
        /**
         * data : {"url":"http://image.app.example","token":"<token>"}
         */

        public DataBean data;

        public class DataBean {
            public String url;
            public String token;
        }
    }

    public static void getConfig(Response.Listener<TokenResp> listener) {
        get("image/app/token", TokenResp.class, listener);
    }
}
