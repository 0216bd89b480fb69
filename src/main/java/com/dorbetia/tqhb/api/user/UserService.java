/*
 * Wraps the account, score and app-version endpoints as static calls. Each method passes a
 * relative path, the expected response class and the caller's listener to ApiBase's get or post,
 * so results come back through that listener as the nested response types. The paged score list
 * takes its query string from getSwipe. modifyUserInfo sends one of two field pairs from a
 * DataBean, depending on modifyType.
 */
package com.dorbetia.tqhb.api.user;

import com.android.volley.Response;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseReq;
import com.dorbetia.tqhb.api.base.BaseResp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class UserService extends ApiBase {


    /**
     * Paged call: getSwipe turns the BaseReq into a query string, which is appended after "?" to
     * the path.
     */
    public static void getScoreList( BaseReq req, Response.Listener<ScoreResp> listener){
        String params = getSwipe(req);
        get("account/app/score/list"+"?"+params, ScoreResp.class,listener);

    }

    public static void getUserInfo( Response.Listener<UserInfoResp> listener){
        get("account/app/user_info", UserInfoResp.class,listener);
    }

    public static void getAppVersion( Response.Listener<VersionResp> listener){
        get("system/app/system/version", VersionResp.class,listener);
    }

    public static void getUserOtherInfo( Response.Listener<UserOtherInfoResp> listener){
        get("account/app/user_other_info", UserOtherInfoResp.class,listener);
    }

    /**
     * Only modifyType 1 sends account_img and account_name. Any other value, including 0 or 2,
     * sends ali_account and real_name instead. A null dataBean throws NullPointerException before
     * any request is made.
     */
    public static void modifyUserInfo(int modifyType,DataBean dataBean, Response.Listener<BaseResp> listener){
        HashMap<String, Object> params = new HashMap<>();
        if (modifyType == 1){
            params.put("account_img", dataBean.account_img);
            params.put("account_name", dataBean.account_name);
        }else {
            params.put("ali_account", dataBean.ali_account);
            params.put("real_name",dataBean.real_name);
        }
        post("account/app/modif_info", params, BaseResp.class, listener);
    }

    /**
     * data carries the profile fields described by the outer DataBean.
     */
    public class UserInfoResp extends BaseResp implements Serializable {

        public DataBean data;

    }


    /**
     * This shape is both the profile parsed from user_info and the input to modifyUserInfo, which
     * reads only four of its fields.
     */
    public static class DataBean implements Serializable {


        public int account_id;
        public String account_mobile;
        public String account_email;
        public String account_name;
        public String account_img;
        public int area_id;
        public int big_area_id;
        public int user_score;
        public String ali_account;
        public String real_name;
        public String user_proxy_code;
        public int proxy_id;
        public int user_level;
        public int user_type;
        public int proxy_level;
        public int user_exp;
        public int lv_up_exp;
        public String shops_name;
        public String shops_mobile;
        public String shops_main_business;
        public String shops_licenceImg2;
        public String shops_licenceImg1;
        public double shops_latitude;
        public double shops_longitude;
        public String shops_desc;
        public String shops_address;
        public String shops_person;
    }



    /**
     * The DataBean nested here is a separate class from the outer profile DataBean and hides it
     * inside this class.
     */
    public class UserOtherInfoResp extends BaseResp{
        public DataBean data;

        public class DataBean implements Serializable{
            public int account_id;
            public int balance;
            public int freeze_balance;
            public int all_amount;
            public int today_amount;
            public int adv_count;
        }
    }

    /**
     * Holds one page of score entries plus pagination giving the total, the page and its size.
     */
    public class ScoreResp extends BaseResp{

        public PaginationBean pagination;
        public List<DataBean> data;

        public class PaginationBean{
            public int total;
            public int page;
            public int size;
        }

        public class DataBean{

            public int data_id;
            public String create_time;

            public String title;
            public int score;
            public String score_str;
            public int account_id;


        }
    }

    /**
     * SplashActivity reads this as follows: minVersion is compared against the app's built-in
     * number, hint 2 forces the upgrade, tip is the dialog text and url is the download address.
     */
    public class VersionResp extends BaseResp{
        public DataBean data;

        public class DataBean{
            public String url;
            public String tip;
            public int hint;
            public int minVersion;
        }
    }

}
