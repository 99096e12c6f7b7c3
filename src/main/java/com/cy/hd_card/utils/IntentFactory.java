/*
 * Starts activities from a Context or a support Fragment, optionally carrying one Serializable
 * extra or a whole Bundle. The Fragment variants use startActivityForResult with request code 1,
 * so the result returns to that fragment's onActivityResult. The Context variants start without
 * expecting a result. Exceptions from building or starting the intent are logged under tag
 * "transfer" and not rethrown, so callers get no failure signal.
 */
package com.cy.hd_card.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.Serializable;

/**
 * 传参快捷工具
 */
public class IntentFactory {

    /**
     * fragment跳转 --> 不传参
     * @param fragment  当前fragment
     * @param context   当前上下文
     * @param cls       目标Activity
     */
    public static void transfer(Fragment fragment, Context context, Class<?> cls) {
        try {
            Intent it = new Intent(context, cls);
            // The context only builds the intent; the fragment is the one that receives the result
            // for request code 1.
            fragment.startActivityForResult(it, 1);
        } catch (Exception e) {
            Log.e("transfer",e.toString());
        }
    }

    /**
     * activity跳转 --> 不传参
     * @param context 当前上下文
     * @param cls     目标Activity
     */
    public static void transfer(Context context, Class<?> cls) {
        try {
            Intent it = new Intent(context, cls);
            // Failures such as an unregistered target activity end up only in the log.
            context.startActivity(it);
        } catch (Exception e) {
            Log.e("transfer",e.toString());
        }
    }

    /**
     * fragment跳转 --> 单key传对象参数
     * @param fragment  当前fragment
     * @param context   当前上下文
     * @param cls       目标Activity
     * @param name      key
     * @param value     value
     */
    public static void transfer(Fragment fragment, Context context, Class<?> cls, String name,
                                Serializable value) {
        try {
            Intent it = new Intent(context, cls);
            // The value is stored as a Serializable extra, so the target reads it back under the
            // same name with getSerializableExtra.
            it.putExtra(name, value);
            fragment.startActivityForResult(it, 1);
        } catch (Exception e) {
            Log.e("transfer",e.toString());
        }
    }

    /**
     * activity跳转 --> 单key传对象参数
     */
    public static void transfer(Context context, Class<?> cls, String name, Serializable value) {
        try {
            Intent it = new Intent(context, cls);
            it.putExtra(name, value);
            context.startActivity(it);
        } catch (Exception e) {
            Log.e("transfer",e.toString());
        }
    }

    public static void transfer(Context context, Class<?> cls, Bundle bundle) {
        try {
            Intent it = new Intent(context, cls);
            // The bundle's entries are copied into the intent's extras, and the target reads them
            // by their original keys.
            it.putExtras(bundle);
            context.startActivity(it);
        } catch (Exception e) {
            Log.e("transfer",e.toString());
        }
    }
}
