/*
 * Login reply, with a token string inside data next to the common code and message.
 */
package com.dorbetia.tqhb.api.login;

import com.dorbetia.tqhb.api.base.BaseResp;

public class TLoginResp extends BaseResp {

    public DataBean data;

    public static class DataBean{
        public String token;
    }
}
