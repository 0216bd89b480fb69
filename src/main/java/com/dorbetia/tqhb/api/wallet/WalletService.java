/*
 * Wallet calls through ApiBase. The paged flow list is queried with a getSwipe query string, and
 * today's income flows are read from a separate path. Both parse into WalletResp, which holds
 * pagination and a list of flow items. A withdrawal posts the amount, the payout account, the real
 * name and a remark, and the listener receives only the base response.
 */
package com.dorbetia.tqhb.api.wallet;

import com.android.volley.Response;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseReq;
import com.dorbetia.tqhb.api.base.BaseResp;

import java.util.HashMap;
import java.util.List;

public class WalletService extends ApiBase {


    public static void getWalletDetail(BaseReq baseReq, Response.Listener<WalletResp> listener){

        String params = getSwipe(baseReq);
        get("finance/app/flow/list" + "?" + params, WalletResp.class, listener);
    }

    /**
     * Sends no query string, yet parses into the same WalletResp as the paged list.
     */
    public static void getWalletTodayDetail(Response.Listener<WalletResp> listener){
        get("finance/app/income/flow/list", WalletResp.class, listener);
    }

    /**
     * amount goes over the wire as the int held in WithDrawReq. Its unit is whatever the back end
     * expects, and no conversion is done here.
     */
    public static void withDraw(WithDrawReq withDrawReq, Response.Listener<BaseResp> listener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("amount",withDrawReq.amount);
        params.put("ali_account",withDrawReq.ali_account);
        params.put("real_name",withDrawReq.real_name);
        params.put("wd_remark",withDrawReq.wd_remark);

        post("finance/app/with_draw/add", params, BaseResp.class, listener);
    }

    public static class WithDrawReq{

        public int amount;
        public String ali_account;
        public String real_name;
        public String wd_remark;
    }

    public class WalletResp extends BaseResp{

        public PaginationBean pagination;
        public List<WalletItem> data;

        public class PaginationBean{
            public int total;
            public int page;
            public int size;
        }
        public class WalletItem{
            public String create_time;

            public String title;
            /**
             * Unlike the int amounts elsewhere, this arrives as a String, so it is shown as given
             * rather than computed on.
             */
            public String flow_amount;
            public int flow_id;
            public int account_id;
        }
    }
}
