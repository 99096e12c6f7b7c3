/*
 * Static logging helpers over android.util.Log. Each message passes through String.valueOf, so a
 * null message is logged as the text "null" rather than failing.
 */
package com.cy.hd_card.utils.photo.utils;

import android.util.Log;

public class LogUtils {

    /**
     * Tag used by the one-argument i().
     */
    private static final String TAG = "LogUtils";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
