/*
 * Stand-in for the Alipay SDK's PayTask (billing). It answers unpaid (resultStatus 6001) unless a
 * test's own call to setAnswerPaid(true) makes it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
        // no payment screen is shown by the stand-in
    }

    /** For tests only: whether payV2 answers paid. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (answerPaid) {
            result.put("resultStatus", "9000");
            result.put("result", "result_code=\"200\"&order_info=\"" + orderInfo + "\"");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "支付未完成");
        }
        return result;
    }
}
