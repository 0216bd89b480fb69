/*
 * Fetches a page of lottery records with a GET to the lottery list endpoint plus the getSwipe
 * paging fragment, and parses the reply into LotteryResp. Unlike in BannerResp, the nested classes
 * here are static, so they can be created without an enclosing instance.
 */
package com.dorbetia.tqhb.api.lottery;

import com.android.volley.Response;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseReq;
import com.dorbetia.tqhb.api.base.BaseResp;

import java.util.List;

public class LotteryService extends ApiBase {
    /**
     * Example: page 1 with size 10 requests system/app/shop/lottery/list?size=10&page=1.
     */
    public static void getLotteryList(BaseReq request, Response.Listener<LotteryResp> listener) {
        get("system/app/shop/lottery/list?"+getSwipe(request), LotteryResp.class, listener);
    }

    public static class LotteryResp extends BaseResp {

        /**
         * data : [{"goods_title":"小米飞机","lottery_remark":"中奖提示","goods_thumbnails":
         * "https://www.baidu.com/",
         * "account_id":"2424300933554565120","cost_score_point":"100",
         * "lottery_id":"2424300933734921239","create_time":"2018-03-02 22:14:00"}]
         * pagination : {"total":21,"page":1,"size":10}
         */

        public PaginationBean pagination;
        public List<DataBean> data;

        public static class PaginationBean {
            /**
             * total : 21
             * page : 1
             * size : 10
             */

            public int total;
            public int page;
            public int size;
        }

        /**
         * The ids are read as long, which fits the large numeric ids in the sample. The points
         * cost stays a string, as in the sample. Account mobile and name do not appear in the
         * sample.
         */
        public static class DataBean {

            public String goods_title;
            public String lottery_remark;
            public String goods_thumbnails;
            public String account_mobile;
            public String account_name;
            public long account_id;
            public String cost_score_point;
            public long lottery_id;
            public String create_time;

        }
    }
}
