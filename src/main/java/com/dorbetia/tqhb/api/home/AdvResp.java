/*
 * Response model for advertisement lists, used by AdvertiseService.loadList and
 * HomeService.getTopList. It holds the common code and message plus a pagination block and a list
 * of entries. Each entry describes one advertisement with its owner account, media links,
 * counters, coordinates and distance fields. Entries are Serializable, so a whole entry can be
 * written out as one object.
 */
package com.dorbetia.tqhb.api.home;

import com.dorbetia.tqhb.api.base.BaseResp;

import java.io.Serializable;
import java.util.List;

public class AdvResp extends BaseResp {

    /**
     * Prints pagination and data through their own toString. PaginationBean does not override it,
     * so it appears as a default object string.
     */
    @Override
    public String toString() {
        return "AdvResp{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", pagination=" + pagination +
                ", data=" + data +
                '}';
    }

    /**
     * total : 5
     * page : 1
     * pagesize : 10
     */

    public PaginationBean pagination;

    public List<DataBean> data;

    /**
     * Total item count, current page and page size for the returned list.
     */
    public static class PaginationBean {
        public int total;
        public int page;
        public int pagesize;
    }

    public static class DataBean implements Serializable {


        public int account_id;
        public String account_name;
        public String account_img;
        public String adv_uid;
        public String adv_link;
        public String adv_title;
        public String adv_desc;
        public int adv_drawed;
        public String adv_thumbnails;
        public String adv_url;
        public int like_count;
        public int share_count;
        public int play_count;
        public int red_count;
        public double adv_latitude;
        public double adv_longitude;
        public int content_type;
        public int adv_amount;
        public String adv_connect;
        public String adv_address;

        public int account_type;
        public int adv_distance;

        public int user_distance;

        public int user_dis;

        public int max_num;
    }
}
