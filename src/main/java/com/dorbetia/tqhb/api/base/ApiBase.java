/*
 * Holds the helpers that the service subclasses use to send requests. Each helper builds an
 * RpcResponse that names the reply class, the listener and whether the reply is a list, wraps it
 * in an RpcRequest with a method and a full URL, and adds it to the queue held by TRpc. Relative
 * paths are joined to the configured gateway address, while getBase takes a complete URL.
 */
package com.dorbetia.tqhb.api.base;

import API.RpcRequest;
import API.RpcResponse;
import API.TRpc;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统API
 */
public class ApiBase {


    /**
     * Builds the paging query fragment: page 2 with size 10 gives size=10&page=2, which callers
     * append after a question mark or an ampersand.
     */
    public static String getSwipe(BaseReq item){
        return "size="+item.size+"&page="+item.page;
    }

    /**
     * Sends a GET, which is method code 0 in Volley, with an empty body. biz may already carry a
     * query string, and the same string is passed to RpcResponse.
     */
    public static void get(String biz, Class rtnClass , Response.Listener listener,boolean isList) {
        RpcResponse re = new RpcResponse(biz, rtnClass, listener, isList,false);
        HashMap<String, Object> body = new HashMap<>();
        RpcRequest rpcRequest = new RpcRequest(0, TRpc.getInstance().getWebApiUrl()  + biz, re, body);
        TRpc.getInstance().getQueue().add(rpcRequest);
    }
    /**
     * Single-object form, with isList set to false.
     */
    public static void get(String biz, Class rtnClass , Response.Listener listener) {
        get(biz,rtnClass,listener,false);
    }

    public static void post(String biz,  Map<String, Object> body, Class rtnClass , Response.Listener listener,boolean isList) {
        RpcResponse re = new RpcResponse(biz, rtnClass, listener, isList,false);
        RpcRequest rpcRequest = new RpcRequest(Request.Method.POST, TRpc.getInstance().getWebApiUrl() + biz, re, body);
        TRpc.getInstance().getQueue().add(rpcRequest);
    }
    public static void post(String biz,  Map<String, Object> body, Class rtnClass , Response.Listener listener) {
        post(biz,body,rtnClass,listener,false);
    }
    /**
     * Uses rootUrl as given, without the gateway prefix, for addresses outside the configured API.
     */
    public static void getBase(String rootUrl,Class rtnClass,Response.Listener listener)
    {
        RpcResponse re = new RpcResponse(rootUrl, rtnClass, listener, false,false);
        HashMap<String, Object> body = new HashMap<>();
        RpcRequest rpcRequest = new RpcRequest(Request.Method.GET, rootUrl, re, body);
        TRpc.getInstance().getQueue().add(rpcRequest);
    }
}
