/*
 * Reply to sendOTP, holding only code and message as strings; it does not extend BaseResp.
 */
package com.dorbetia.tqhb.api.login;

public class TOtp {
    // {"code":0,"message":"string","data":{}}
    public String code;
    public String message;
}
