/*
 * Lazily created singleton that keeps the application context and reads ANDROID_ID. It returns ""
 * when that setting is null, so callers can concatenate the result.
 */
package com.cy.hd_card.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 手机信息
 */
public class PhoneInfo {

    private static PhoneInfo instance;
    private Context context;

    private PhoneInfo(Context context) {
        // The application context is kept, so the static instance does not hold a passed-in
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized, so concurrent first calls create only one instance; the context argument is
     * ignored after the first call.
     */
    public static synchronized PhoneInfo getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneInfo(context);
        }
        return instance;
    }

    /**
     * 设备号
     */
    public String getSystemDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
