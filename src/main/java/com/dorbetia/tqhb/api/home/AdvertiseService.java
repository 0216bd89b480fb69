/*
 * Sends the advertisement calls. loadList builds a GET query from the user's coordinates and
 * paging. shareAdv, likeAdv and playAdv each post one advertisement id to their own action
 * endpoint. The list reply is parsed as AdvResp; the action replies carry only code and message.
 */
package com.dorbetia.tqhb.api.home;

import com.android.volley.Response;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseReq;
import com.dorbetia.tqhb.api.base.BaseResp;

import java.util.HashMap;

public class AdvertiseService extends ApiBase {


    /**
     * Adds user coordinates to the paging fields; HomeService also uses it for its count and
     * top-list queries, where paging is ignored.
     */
    public static class AdvReq  extends BaseReq{
        public double user_longitude;
        public double user_latitude;
    }

    /**
     * Example: longitude 116.4, latitude 39.9, page 1 and size 10 give
     * advertise/app/adv_list?user_longitude=116.4&user_latitude=39.9&size=10&page=1. The doubles
     * are written in Java's default text form.
     */
    public static void loadList(AdvReq item, Response.Listener<AdvResp> listener) {
        StringBuilder biz = new StringBuilder();
        biz.append( "advertise/app/adv_list?");
        biz.append("user_longitude=").append(item.user_longitude).append("&");
        biz.append("user_latitude=").append(item.user_latitude).append("&");
        biz.append(getSwipe(item));
        get(biz.toString(), AdvResp.class, listener);
    }

    /**
     * Share, like and play differ only in the endpoint path they post the id to.
     */
    public static void shareAdv(String adv_uid, Response.Listener<BaseResp> listener) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("adv_uid", adv_uid);
        post("advertise/app/adv/share", param,BaseResp.class, listener);
    }

    public static void likeAdv(String adv_uid, Response.Listener<BaseResp> listener) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("adv_uid", adv_uid);
        post("advertise/app/adv/like", param,BaseResp.class, listener);
    }

    public static void playAdv(String adv_uid, Response.Listener<BaseResp> listener) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("adv_uid", adv_uid);
        post("advertise/app/adv/play", param,BaseResp.class, listener);
    }
}
