/*
 * Application class that opens three SharedPreferences files at startup. It holds static fields
 * that pages use to pass the read mode and the recharge order, card and amount between them. It
 * also offers a process exit after finishing all activities and a connectivity check.
 * commitEquipment posts the phone number, device id, uk digest, model and OS release as a signed
 * form and only logs the reply.
 */
package com.cy.hd_card.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.cy.hd_card.utils.ConstantStatus;
import com.cy.hd_card.utils.MyStringCallback;
import com.cy.hd_card.utils.PathUrl;
import com.cy.hd_card.utils.PhoneInfo;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.UkEncode;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.cy.okhttputils.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

public class MyApplication extends Application {

    /**
     * Set in onCreate; getInstance can also fill it from any context's application context.
     */
    private static MyApplication instance;

    /**
     * These three are assigned only in onCreate and are null before it runs.
     */
    public static SharedPreferences sp_admin;   // 登录用户信息
    public static SharedPreferences sp_config;  // 系统配置
    public static SharedPreferences sp_service; // 服务协议

    // 页面间传递：1001余额查询 1002充值写卡 1003读取卡号
    public static int useMode;
    /**
     * They start as empty strings, not null.
     */
    public static String rechargeOrderNo = "";
    public static String rechargeCardNo = "";
    public static String rechargeAmount = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sp_admin = getSharedPreferences(ConstantStatus.SHAREPREFERENCE1, Context.MODE_PRIVATE);
        sp_config = getSharedPreferences(ConstantStatus.SHAREPREFERENCE3, Context.MODE_PRIVATE);
        sp_service = getSharedPreferences(ConstantStatus.SHAREPREFERENCE4, Context.MODE_PRIVATE);
    }

    /**
     * The cast assumes the application context is this class; with no instance and a null context,
     * this returns null.
     */
    public static MyApplication getInstance(Context context) {
        if (instance == null && context != null) {
            instance = (MyApplication) context.getApplicationContext();
        }
        return instance;
    }

    /**
     * 关闭所有页面并退出应用
     */
    public void doExitNoConfirm(Context context) {
        ActivityManager.exit();
        // All activities are finished first, then the process is ended.
        System.exit(0);
    }

    /**
     * 网络是否可用
     */
    public boolean isLocalDeviceNetworkOk() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 提交设备信息
     */
    public void commitEquipment() {
        String mobile = PreferencesToolkits.getLocalUserInfo(this).getMobileNo();
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
            json.put("deviceid", PhoneInfo.getInstance(this).getSystemDeviceId());
            // uk is the MD5 digest of the mobile number and the device id; a null mobile number
            // counts as "".
            json.put("uk", UkEncode.encrpt(this, mobile));
            json.put("devicename", Build.MODEL);
            json.put("osversion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            // On a JSONException, the object is still sent with the fields that were set before
            // the failure.
            e.printStackTrace();
        }
        LogUtils.i("device_send：", json.toString());
        // getParams wraps the JSON text into the data and sign form fields; tag(this) labels the
        // request with the application.
        OkHttpUtils.post().url(PathUrl.COMMIT_MESSAGE).tag(this).params(StringUtils.getParams(json.toString())).build()
                .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors are only logged and there is no retry.
                        LogUtils.i("device_return_err：", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("device_return：", response);
                    }
                }));
    }
}
