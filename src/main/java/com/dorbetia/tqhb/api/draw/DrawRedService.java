/*
 * Requests a red envelope draw for one advertisement. drawRed copies the advertisement id and the
 * user's coordinates from DrawParam into a body map and posts it to the draw endpoint. The reply
 * is parsed into DrawResp, whose data carries the advertisement id, the envelope id, a
 * whole-number amount and a remark, next to the common code and message.
 */
package com.dorbetia.tqhb.api.draw;

import com.android.volley.Response;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseResp;

import java.util.HashMap;

public class DrawRedService extends ApiBase {
    /**
     * Input for drawRed; all three fields are copied into the request body under the same names.
     */
    public static class DrawParam {
        public String adv_uid;
        public double user_longitude;
        public double user_latitude;
    }
    /**
     * Reply type for drawRed, adding the draw result as a single object rather than a list.
     */
    public static class DrawResp extends BaseResp {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public static class DataBean {
            private String adv_uid;
            private String redenvelopes_uid;
            private int redenvelopes_amount;
            private String remark;

            public String getAdv_uid() {
                return adv_uid;
            }

            public void setAdv_uid(String adv_uid) {
                this.adv_uid = adv_uid;
            }

            public String getRedenvelopes_uid() {
                return redenvelopes_uid;
            }

            public void setRedenvelopes_uid(String redenvelopes_uid) {
                this.redenvelopes_uid = redenvelopes_uid;
            }

            public int getRedenvelopes_amount() {
                return redenvelopes_amount;
            }

            public void setRedenvelopes_amount(int redenvelopes_amount) {
                this.redenvelopes_amount = redenvelopes_amount;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }
        }
    }

    /**
     * drawParam must be non-null because its fields are read directly. The map keys must match the
     * server's field names. The non-list post is used, so the reply is parsed as one DrawResp.
     */
    public static void drawRed(DrawParam drawParam, Response.Listener<DrawResp> listener) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("user_latitude", drawParam.user_latitude);
        body.put("user_longitude", drawParam.user_longitude);
        body.put("adv_uid", drawParam.adv_uid);
        post("advertise/app/draw_red", body, DrawResp.class, listener);
    }

}
