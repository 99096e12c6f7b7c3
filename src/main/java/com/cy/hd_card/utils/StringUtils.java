/*
 * Null-safe emptiness checks, plus the data/sign form fields used for payment-platform requests.
 */
package com.cy.hd_card.utils;

import java.util.HashMap;
import java.util.Map;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * 支付平台接口的表单参数：data为请求json，sign为其签名
     */
    public static Map<String, String> getParams(String json) {
        Map<String, String> params = new HashMap<>();
        params.put("data", json);
        // The sign is computed over this exact JSON text, so data must be sent unchanged.
        params.put("sign", Md5Util.getMd5Key(json));
        return params;
    }
}
