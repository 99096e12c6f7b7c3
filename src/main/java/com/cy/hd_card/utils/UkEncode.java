/*
 * Computes uk as Md5Util.getMd5Key of the value followed by the device id; a null value counts as
 * "", so only the device id is hashed.
 */
package com.cy.hd_card.utils;

import android.content.Context;

/**
 * uk：手机号或令牌与本机设备号一起签名
 */
public class UkEncode {

    public static String encrpt(Context context, String value) {
        String deviceId = PhoneInfo.getInstance(context).getSystemDeviceId();
        return Md5Util.getMd5Key((value == null ? "" : value) + deviceId);
    }
}
