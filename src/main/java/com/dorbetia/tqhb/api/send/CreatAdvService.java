/*
 * Posts a new advertisement and returns the bill code the server assigns to it. creatAdv copies
 * the content, location, recipient-count, amount and distance fields of a CreatAdvReq into a
 * parameter map and posts it, and the reply is parsed into CreatResp, whose data holds that
 * bill_code. CreatAdvReq is Serializable and also carries bill_code and content_time, which
 * creatAdv does not send.
 */
package com.dorbetia.tqhb.api.send;

import com.android.volley.Response;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseResp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CreatAdvService extends ApiBase {
    public static void creatAdv(CreatAdvReq info,Response.Listener<CreatResp> listener){
        Map<String, Object> params = new HashMap<>();
        params.put("adv_address", info.adv_address);
        params.put("adv_title", info.adv_title);
        params.put("adv_url", info.adv_url);
        params.put("adv_connect", info.adv_connect);
        params.put("adv_thumbnails", info.adv_thumbnails);
        params.put("content_type", info.content_type);
        // Longitude and latitude are primitive doubles, so a request built without a location
        // sends 0.0 for both.
        params.put("adv_longitude", info.adv_longitude);//经度
        params.put("adv_latitude", info.adv_latitude);//纬度
        // The three counts below are ints; zero is sent as zero, not left out.
        params.put("adv_maxPNum", info.adv_maxPNum);
        params.put("adv_amount", info.adv_amount);
        params.put("adv_recvDistance", info.adv_recvDistance);
        params.put("adv_link", info.adv_link);
        params.put("adv_desc", info.adv_desc);
        // CreatResp.class tells the helper which type to parse into before the listener is called.
        post("advertise/app/add_adv", params, CreatResp.class, listener);
    }

    public static class CreatRespBean {
        public String bill_code;
    }

    /**
     * A successful reply carries the bill code in data; data stays null when the reply has no such
     * object.
     */
    public static class CreatResp extends BaseResp{
        public CreatRespBean data;
    }

    /**
     * Serializable so the whole form can be passed around as one object; every field is a
     * primitive or String.
     */
    public static class CreatAdvReq implements Serializable{
        public String bill_code;
        public String adv_title;
        public String adv_url;
        public String adv_connect;
        public String adv_thumbnails;
        public int content_type;
        public String adv_address;
        public double adv_longitude;
        public double adv_latitude;
        public int adv_maxPNum;
        public int adv_amount;
        public int adv_recvDistance;
        public String adv_desc;
        public String adv_link;
        public int content_time;

        @Override
        public String toString() {
            return "CreatAdvReq{" +
                    "bill_code='" + bill_code + '\'' +
                    ", adv_title='" + adv_title + '\'' +
                    ", adv_url='" + adv_url + '\'' +
                    ", adv_connect='" + adv_connect + '\'' +
                    ", adv_thumbnails='" + adv_thumbnails + '\'' +
                    ", content_type=" + content_type +
                    ", adv_address='" + adv_address + '\'' +
                    ", adv_longitude=" + adv_longitude +
                    ", adv_latitude=" + adv_latitude +
                    ", adv_maxPNum=" + adv_maxPNum +
                    ", adv_amount=" + adv_amount +
                    ", adv_recvDistance=" + adv_recvDistance +
                    ", adv_desc='" + adv_desc + '\'' +
                    ", adv_link='" + adv_link + '\'' +
                    ", content_time=" + content_time +
                    '}';
        }
    }
}
