/*
 * Sends home screen queries built only from the AdvReq coordinates. advCount reads a number of
 * advertisements into AdvCountResp.data.num. getTopList fetches a top list parsed as AdvResp.
 * Neither call adds paging parameters.
 */
package com.dorbetia.tqhb.api.home;

import com.android.volley.Response;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseResp;

public class HomeService extends ApiBase {

    public static class DataBean {
        /**
         * num : 8
         */
        public int num;
    }

    public static class AdvCountResp  extends BaseResp {
        public DataBean data;
    }

    /**
     * Example: longitude 1.5 and latitude 2.5 give
     * advertise/app/adv_count?user_longitude=1.5&user_latitude=2.5.
     */
    public static void advCount(AdvertiseService.AdvReq item, Response.Listener<AdvCountResp> listener) {
        get("advertise/app/adv_count?user_longitude="+item.user_longitude+"&user_latitude="+item.user_latitude, AdvCountResp.class, listener);
    }

    public static void getTopList(AdvertiseService.AdvReq item, Response.Listener<AdvResp> listener) {
        get("advertise/app/top/adv_list?user_longitude="+item.user_longitude+"&user_latitude="+item.user_latitude, AdvResp.class, listener);
    }
}
