/*
 * Shows a short toast, using the application object returned by MyApplication.getInstance(null) as
 * its context.
 */
package com.cy.hd_card.utils.photo.utils;

import android.widget.Toast;

import com.cy.hd_card.base.MyApplication;

public class UIUtils {

    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getInstance(null), msg, Toast.LENGTH_SHORT).show();
    }
}
