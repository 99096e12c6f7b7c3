/*
 * Stores three kinds of app state as Gson JSON strings in SharedPreferences and reads them back:
 * the system config, the logged-in user and the service info. Each setter turns the entity into
 * JSON and writes it under one fixed key, and each getter reads that key and parses it back. Reads
 * and writes go through preference instances held statically on MyApplication (sp_config,
 * sp_admin, sp_service). The one exception is getLocalUserInfoForLaunch, which opens its own
 * preference file from the given context. Exceptions inside the try blocks are logged and
 * swallowed, so callers get null or a fresh entity instead of an exception.
 */
package com.cy.hd_card.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.entity.ServiceInfoEntity;
import com.cy.hd_card.entity.SystemConfig;
import com.cy.hd_card.entity.UserEntity;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.google.gson.Gson;

public class PreferencesToolkits {
    public static final String KEY_CONFIG_INFO = "_config_";
    public static final String KEY_DEVICE_INFO = "__deviceinfo__";
    public static final String KEY_DEVICE_SETTING_INFO = "_device_setting_info_";
    public static final String KEY_LOGIN_USER_INFO = "__userinfo__";
    public static final String KEY_NEED_SHOW_FRAGMENT_TIP = "__need_show_fragment_tip__";
    public static final String KEY_SERVICE_INFO = "_service_info_";
    /**
     * Name of the preference file opened by getAppDefaultSharedPreferences; the other constants
     * are keys inside preference files.
     */
    public static final String SHARED_PREFERENCES_SHAREDPREFERENCES = "__sharedpreferences__";
    private static final String TAG = "PreferencesToolkits";

    /**
     * A null context throws a checked Exception instead of returning null, so callers must catch
     * it. needMulti selects MODE_MULTI_PROCESS, which reloads values written by other processes;
     * otherwise the file opens as MODE_PRIVATE.
     */
    public static SharedPreferences getAppDefaultSharedPreferences(Context context, boolean needMulti) throws Exception {
        if (context == null) {
            throw new Exception("context 为空");
        }
        return context.getSharedPreferences(SHARED_PREFERENCES_SHAREDPREFERENCES, needMulti ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    public static void setConfigInfo(Context context, SystemConfig modelinfo) {
        String result = new Gson().toJson(modelinfo);
        try {
            SharedPreferences.Editor editor = MyApplication.sp_config.edit();
            editor.putString(KEY_CONFIG_INFO, result);
            // commit() writes synchronously and blocks until the value is on disk.
            editor.commit();
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    public static SystemConfig getConfigInfo(Context context) {
        SystemConfig system;
        try {
            // The null default lets isEmpty treat a missing key as no config, and a Gson parse
            // error lands in the catch, which also yields null.
            String modleJsonString = MyApplication.sp_config.getString(KEY_CONFIG_INFO, null);
            if (StringUtils.isEmpty(modleJsonString)) {
                return null;
            }
            system = new Gson().fromJson(modleJsonString, SystemConfig.class);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            return null;
        }
        if (system == null) {
            return null;
        }
        return system;
    }

    /**
     * Returns null when the stored value is missing, empty or the empty object "{}", so launch
     * code can tell "no user" from a real one. It reads the file opened by
     * getAppDefaultSharedPreferences(context, false) rather than MyApplication.sp_admin.
     */
    public static UserEntity getLocalUserInfoForLaunch(Context context) {
        try {
            SharedPreferences sp = getAppDefaultSharedPreferences(context, false);
            String modleJsonString = sp.getString(KEY_LOGIN_USER_INFO, "");
            if (StringUtils.isEmpty(modleJsonString) || modleJsonString.equals("{}")) {
                return null;
            }
            Gson gson = new Gson();
            return gson.fromJson(modleJsonString, UserEntity.class);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Does a read-modify-write of the stored user: sets the MAC, clears the device type and writes
     * the whole entity back under the same key. It relies on getLocalUserInfo returning a new
     * UserEntity instead of null when nothing is stored.
     */
    public static void updateLocalUserInfoMAC(Context context, String macAddress) {
        UserEntity model = getLocalUserInfo(context);
        model.setDeviceMac(macAddress);
        model.setDeviceType(null);
        updateLocalUserInfo(context, model);
    }

    public static void setLocalUserInfo(Context context, UserEntity modelinfo) {
        // toString runs before the try, so a null model throws NullPointerException to the caller
        // instead of being logged.
        LogUtils.i("保存登录信息:", modelinfo.toString());
        String result = new Gson().toJson(modelinfo);
        try {
            SharedPreferences.Editor editor = MyApplication.sp_admin.edit();
            editor.putString(KEY_LOGIN_USER_INFO, result);
            editor.commit();
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Writes the same key in the same store as setLocalUserInfo, so whichever call runs last wins.
     */
    public static void updateLocalUserInfo(Context context, UserEntity modelinfo) {
        LogUtils.i("保存登录信息:", modelinfo.toString());
        String result = new Gson().toJson(modelinfo);
        try {
            SharedPreferences.Editor editor = MyApplication.sp_admin.edit();
            editor.putString(KEY_LOGIN_USER_INFO, result);
            editor.commit();
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Missing or unparsable data gives a fresh UserEntity instead of null: an empty string or any
     * caught exception returns new UserEntity(). This lets callers such as updateLocalUserInfoMAC
     * call setters directly.
     */
    public static UserEntity getLocalUserInfo(Context context) {
        try {
            String modleJsonString = MyApplication.sp_admin.getString(KEY_LOGIN_USER_INFO, "");
            if (StringUtils.isEmpty(modleJsonString)) {
                return new UserEntity();
            }
            Gson gson = new Gson();
            return gson.fromJson(modleJsonString, UserEntity.class);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            return new UserEntity();
        }
    }

    public static void setServiceInfo(Context context, ServiceInfoEntity entity) {
        String result = new Gson().toJson(entity);
        try {
            SharedPreferences.Editor editor = MyApplication.sp_service.edit();
            editor.putString(KEY_SERVICE_INFO, result);
            // apply() updates the in-memory values at once and writes to disk in the background.
            // The commit() calls above block until the write finishes instead.
            editor.apply();
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * A fresh ServiceInfoEntity stands in for missing or unreadable data. In that case
     * tryShowServiceAgreementDialog goes by that entity's default firstRun value.
     */
    public static ServiceInfoEntity getServiceInfo(Context context) {
        try {
            String modleJsonString = MyApplication.sp_service.getString(KEY_SERVICE_INFO, "");
            if (StringUtils.isEmpty(modleJsonString)) {
                return new ServiceInfoEntity();
            }
            Gson gson = new Gson();
            return gson.fromJson(modleJsonString, ServiceInfoEntity.class);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            return new ServiceInfoEntity();
        }
    }
}
