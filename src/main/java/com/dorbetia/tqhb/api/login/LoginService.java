/*
 * Handles a two-step phone login. sendOTP posts the mobile number to request a code, and login
 * posts the number together with that code. The replies are parsed as TOtp and TLoginResp.
 */
package com.dorbetia.tqhb.api.login;

import com.android.volley.Response;
import com.dorbetia.tqhb.api.base.ApiBase;

import java.util.HashMap;

public class LoginService extends ApiBase {
    public static void sendOTP(String mobile, Response.Listener<TOtp> listener) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("mobile", mobile);
        post("account/app/send_login_code", body, TOtp.class, listener,false);
    }

    /**
     * The code goes under the key sms_code; the reply's data holds a token string.
     */
    public static void login(String mobile, String otpCode, Response.Listener<TLoginResp> listener) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("mobile", mobile);
        body.put("sms_code", otpCode);
        post("account/app/login", body, TLoginResp.class, listener,false);
    }
}
