/*
 * Fetches a page of banner images with a GET to the images list endpoint, adding the paging
 * fragment from getSwipe. The reply is parsed into BannerResp, which holds pagination and a list
 * of image entries. BannerResp and its nested classes are inner classes rather than static ones,
 * so creating one by hand needs an enclosing instance.
 */
package com.dorbetia.tqhb.api.home;

import com.android.volley.Response;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseReq;
import com.dorbetia.tqhb.api.base.BaseResp;

import java.util.List;

public class BannerService extends ApiBase {
    public static void getBannerList(BaseReq request, Response.Listener<BannerResp> listener) {
        get("system/app/images/list?"+getSwipe(request), BannerResp.class, listener);
    }

    public class BannerResp extends BaseResp {
        /**
         * data : [{"images_name":"标题","images_uid":"2401066362395444224",
         * "images_url":"https://s.com","content_type":1,
         * "images_desc":"说明","create_time":"2018-03-01 23:07:09","images_rank":1}]
         * pagination : {"total":21,"page":1,"size":10}
         */

        public PaginationBean pagination;
        /**
         * DataBean keeps only a name, a numeric id, a URL and a creation time. Fields shown in the
         * sample, such as images_desc and images_rank, have no place in this model.
         */
        public List<DataBean> data;

        public class PaginationBean {
            /**
             * total : 21
             * page : 1
             * size : 10
             */

            public int total;
            public int page;
            /**
             * This pagination uses size where AdvResp's pagination uses pagesize.
             */
            public int size;
        }

        public class DataBean {
            /**
             * images_name : 标题
             * images_uid : 2401066362395444224
             * images_url : https://s.com
             * content_type : 1
             * images_desc : 说明
             * create_time : 2018-03-01 23:07:09
             * images_rank : 1
             */

            public String images_name;
            public int images_id;
            public String images_url;
            public String create_time;
        }
    }
}
