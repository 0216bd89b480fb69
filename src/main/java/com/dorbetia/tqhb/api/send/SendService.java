/*
 * Reads back the ads the current user has placed: a paged list of their ads and, for one ad, the
 * paged list of red envelopes drawn from it with running totals. Both calls are GET requests whose
 * query is made of the ad id, if any, followed by the paging parameters from getSwipe, and the
 * replies are parsed into SendResp and ASendDetailResp for the caller's listener.
 * SendResp.DataBean holds the fields used to show or reuse an ad and is Serializable. The response
 * classes are plain holders with public fields that the parser fills by name.
 */
package com.dorbetia.tqhb.api.send;

import com.android.volley.Response;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseReq;
import com.dorbetia.tqhb.api.base.BaseResp;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述:投放服务
 */
public class SendService extends ApiBase{
    /**
     * Only paging parameters are sent; which user's ads are returned is not chosen by any argument
     * here.
     */
    public static void getSendList(BaseReq req, Response.Listener<SendResp> listener){
        get("advertise/app/user/adv_list?"+getSwipe(req), SendResp.class, listener);
    }

    /**
     * adv_uid comes first in the query, then '&' and the paging parameters, e.g.
     * adv_uid=X&<paging>.
     */
    public static void getASendDetail(BaseReq req, String adv_uid, Response.Listener<ASendDetailResp> listener){
        get("advertise/app/user/adv/draw_red_list?adv_uid="+adv_uid+"&"+getSwipe(req), ASendDetailResp.class, listener);
    }

    /**
     * Reply for one ad: overall and current totals plus the envelopes on the requested page.
     */
    public class ASendDetailResp extends BaseResp{

        public DataBean data;

        /**
         * The accessor pair returns and replaces the same public data field.
         */
        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public class DataBean {
            /**
             * Counts and amounts arrive as ints; the all_ pair and the cur_ pair are filled
             * separately from the reply.
             */
            public int all_count;
            public int all_amount;
            public int cur_amount;
            public int cur_count;
            public List<RedsBean> reds;

            /**
             * One drawn envelope: the ad it came from, the drawing account and name, the amount
             * and the draw and create times as strings.
             */
            public class RedsBean {
                public int redenvelopes_id;
                public String adv_uid;
                public String draw_time;
                public int account_id;
                public int redenvelopes_amount;
                public String remark;
                public String create_time;
                public String account_name;
            }
        }
    }

    /**
     * Paged reply of the ad list: pagination gives total, size and page, and data holds one entry
     * per ad.
     */
    public class SendResp extends BaseResp{
        public PaginationBean pagination;
        public List<DataBean> data;

        public class PaginationBean {
            public int total;
            public int size;
            public int page;
        }

        /**
         * One placed ad with its counters, status, times and the same content fields that
         * CreatAdvReq sends.
         */
        public class DataBean implements Serializable {
            public String adv_uid;
            public String adv_title;
            public int max_num;
            public String adv_thumbnails;
            public int adv_amount;
            public String create_time;
            public String adv_address;
            public int play_count;
            public int like_count;
            public int share_count;
            public int red_count;
            public String online_time;
            public String over_time;
            public int adv_status;
            public String adv_desc;
            public String adv_link;
            public int content_time;
            public String adv_url;
            public String adv_connect;
            public int content_type;
            /**
             * Coordinates default to 0.0 when the reply omits them.
             */
            public double adv_longitude;
            public double adv_latitude;
            public int adv_maxPNum;
            public int adv_recvDistance;

            @Override
            public String toString() {
                return "DataBean{" +
                        "adv_uid='" + adv_uid + '\'' +
                        ", adv_title='" + adv_title + '\'' +
                        ", max_num=" + max_num +
                        ", adv_thumbnails='" + adv_thumbnails + '\'' +
                        ", adv_amount=" + adv_amount +
                        ", create_time='" + create_time + '\'' +
                        ", adv_address='" + adv_address + '\'' +
                        ", play_count=" + play_count +
                        ", like_count=" + like_count +
                        ", share_count=" + share_count +
                        ", red_count=" + red_count +
                        ", online_time='" + online_time + '\'' +
                        ", over_time='" + over_time + '\'' +
                        ", adv_status=" + adv_status +
                        ", adv_desc='" + adv_desc + '\'' +
                        ", adv_link='" + adv_link + '\'' +
                        ", content_time=" + content_time +
                        ", adv_url='" + adv_url + '\'' +
                        ", adv_connect='" + adv_connect + '\'' +
                        ", content_type=" + content_type +
                        ", adv_longitude=" + adv_longitude +
                        ", adv_latitude=" + adv_latitude +
                        ", adv_maxPNum=" + adv_maxPNum +
                        ", adv_recvDistance=" + adv_recvDistance +
                        '}';
            }
        }
    }
}
