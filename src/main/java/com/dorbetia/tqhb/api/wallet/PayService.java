/*
 * Creates a payment order for a bill through one of two endpoints, one for each payment channel.
 * Both send the same four PayReq fields. The response returns the bill code, the amount and the
 * parameter set the client passes on to the chosen channel's payment step.
 */
package com.dorbetia.tqhb.api.wallet;

import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseResp;

import java.util.HashMap;

public class PayService extends ApiBase {


    /**
     * Builds the same map as weixinPay, and only the path differs, so a new request field has to
     * be added in both methods.
     */
    public static void aliPay(PayReq payReq, Response.Listener<PayResp> listener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("bill_code",payReq.bill_code);
        params.put("use_wallet",payReq.use_wallet);
        params.put("bill_name",payReq.bill_name);
        params.put("bill_desc",payReq.bill_desc);
        post("pay/app/create_ali_pay_order",params,PayResp.class,listener);
    }

    public static void weixinPay(PayReq payReq, Response.Listener<PayResp> listener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("bill_code",payReq.bill_code);
        params.put("use_wallet",payReq.use_wallet);
        params.put("bill_name",payReq.bill_name);
        params.put("bill_desc",payReq.bill_desc);
        post("pay/app/create_wx_pay_order",params,PayResp.class,listener);
    }

    public static class PayReq{
        public String bill_code;
        /**
         * Sent as a JSON boolean rather than a number.
         */
        public boolean use_wallet;
        public String  bill_name; //商品
        public String bill_desc;
    }

    public class PayResp extends BaseResp {

        public DataBean data;

        public class DataBean{


            public String  bill_code;
            public int pay_amount;
            public PayDataBean pay_data;


            public class PayDataBean{
                public String nonce_str;
                public String sign_type;
                public String prepay_id;
                public int payment_id;
                public int timestamp;
                public String pay_sign;
                /**
                 * "package" is a Java keyword, so the field is named packageX and Gson maps the
                 * JSON key onto it through this annotation.
                 */
                @SerializedName("package")
                public String packageX;
                public String partner_id;
                public int need_thrid_pay;
            }
        }



    }



}
