/*
 * Holds the status code and message shared by server replies; the response classes extend it with
 * their own data.
 */
package com.dorbetia.tqhb.api.base;

import java.io.Serializable;

public class BaseResp implements Serializable{
    public int code;
    public String message;
}
