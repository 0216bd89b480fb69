/*
 * Submits two application forms to the account endpoints: one to turn the account into a shop and
 * one to apply as an agent. Each method copies every field of its request object into a map under
 * a key of the same name and posts it through the inherited post helper. The caller's listener
 * receives a BaseResp, so neither form returns data beyond the base reply.
 */
package com.dorbetia.tqhb.api.seller;

import com.android.volley.Response;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseResp;

import java.util.HashMap;
import java.util.Map;

public class SellerService extends ApiBase {

    public static void saveSeller(SellerReq info, Response.Listener<BaseResp> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("shops_address", info.shops_address);
        params.put("shops_desc", info.shops_desc);
        params.put("shops_mobile", info.shops_mobile);
        // Coordinates are primitive doubles and are boxed into the map, so an unset position is
        // sent as 0.0 rather than omitted.
        params.put("shops_latitude", info.shops_latitude);
        params.put("shops_longitude", info.shops_longitude);
        params.put("shops_name", info.shops_name);
        params.put("shops_main_business", info.shops_main_business);
        params.put("shops_person", info.shops_person);
        // Both licence images are sent as plain strings; the file upload itself is not done here.
        params.put("shops_licenceImg1", info.shops_licenceImg1);
        params.put("shops_licenceImg2", info.shops_licenceImg2);
        post("account/app/become_shops", params, BaseResp.class, listener);
    }

    /**
     * Three fields are posted to the apply endpoint; null strings are put in the map as they are.
     */
    public static void createAgent(AgentReq info, Response.Listener<BaseResp> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_name", info.user_name);
        params.put("apply_desc", info.apply_desc);
        params.put("user_phone", info.user_phone);
        post("account/app/apply/create", params, BaseResp.class, listener);
    }

    public static class AgentReq {
        public String user_name;
        public String apply_desc;
        public String user_phone;
    }

    /**
     * Field names match the parameter keys used in saveSeller one for one.
     */
    public static class SellerReq {
        public String shops_mobile;
        public String shops_address;
        public String shops_desc;
        public double shops_latitude;
        public double shops_longitude;
        public String shops_name;
        public String shops_main_business;
        public String shops_person;
        public String shops_licenceImg1;
        public String shops_licenceImg2;
    }
}
