/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask). Billing stand-in: no payment
 * can be made here, so payV2 always answers unpaid, with resultStatus "6001" (not the "9000" of a
 * paid order), a memo saying why, and an empty result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "payment is not available here");
        result.put("result", "");
        return result;
    }
}
