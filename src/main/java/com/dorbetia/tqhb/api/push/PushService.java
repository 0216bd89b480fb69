/*
 * Wraps the push-message endpoints: the unread count, a paged message list, and registering the
 * device's push client id. Each static method builds a path or a parameter map and passes it to
 * the inherited get or post helper with the class to parse the reply into, and the caller's
 * listener receives the result. bindPush reads the login state at call time to choose between two
 * endpoints.
 */
package com.dorbetia.tqhb.api.push;

import android.os.Build;

import com.android.volley.Response;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseReq;
import com.dorbetia.tqhb.api.base.BaseResp;
import com.dorbetia.tqhb.user.LoginManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:PushService
 */
public class PushService extends ApiBase {

    /**
     * Parsed reply of the message list: paging totals in pagination and one DataBean per message
     * in data.
     */
    public class PushResp  extends BaseResp{

        public PaginationBean pagination;
        public List<DataBean> data;

        public class PaginationBean {
            public int total;
            public int size;
            public int page;
        }

        public class DataBean {
            public int account_id;
            public String create_time;
            public int id;
            public String text;
            public String title;
            public String content;
        }
    }

    public static void getPushMessageCount(Response.Listener<BaseResp> listener) {
        get("push/app/message/unread_count", BaseResp.class, listener);
    }

    public static void getPushMessageList(BaseReq req, Response.Listener<PushResp> listener) {
        get("push/app/message/list?"+getSwipe(req), PushResp.class, listener);
    }

    public static void bindPush(BindPushReq req, Response.Listener<BaseResp> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("client_id", req.client_id);
        // Only client_id is read from req; version, OS type 2, OS release and model come from
        // constants and Build, not from the matching BindPushReq fields.
        params.put("client_version", "V1.0.4");
        params.put("os_type", 2);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_model", Build.MODEL);
        // The same parameters go to register while logged out and to bind once logged in.
        if (!LoginManager.INSTANCE.isLogin()) {
            post("push/app/client/register", params, BaseResp.class, listener);
        } else {
            post("push/app/client/bind", params, BaseResp.class, listener);
        }
    }

    public static class BindPushReq {
        public String client_id;
        public String client_version;
        public String os_version;
        public String device_model;
    }
}
