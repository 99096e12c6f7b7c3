/*
 * Parses the Alipay authorization result map. resultStatus is read directly, and result_code and
 * auth_code are taken from the &-separated result text. The fields stay null when the map is null,
 * the result text is empty, or a key is absent.
 */
package com.cy.hd_card.utils.pay.zfb;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus，以及 result 文本中的 result_code 和 auth_code
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        //result 形如 success="true"&auth_code="xxx"&result_code="200"
        for (String item : result.split("&")) {
            // Items are matched by prefix, so the order of the keys in the text does not matter.
            if (item.startsWith("result_code=")) {
                resultCode = getValue(item, removeBrackets);
            } else if (item.startsWith("auth_code=")) {
                authCode = getValue(item, removeBrackets);
            }
        }
    }

    private static String getValue(String item, boolean removeBrackets) {
        // Everything after the first '=' is kept. For example, auth_code="abc" gives abc when
        // removeBrackets is true and "abc" with its quotes when it is false.
        String value = item.substring(item.indexOf('=') + 1);
        // The length check keeps a lone quote character from being stripped.
        if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
