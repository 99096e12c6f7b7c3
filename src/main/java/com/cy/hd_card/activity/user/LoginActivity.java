/*
 * Runs the sign-in screen: it reads a mobile number and password, posts them to the member login
 * endpoint, and parses the reply into a MessageEntity wrapping a MemberUserEntity. When the
 * reply's Active flag is set, it saves a UserEntity locally and closes the screen. Otherwise it
 * shows an error toast. Find-password and register buttons open other screens. A
 * runtime-permission path carries a type code (0, 1 or 2) through requestRuntimePermission and
 * onRequestPermissionsResult, which share the permissionListener field between the request and its
 * async answer. A separate config call saves the user and config and then opens the gesture
 * password screen.
 */
package com.cy.hd_card.activity.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.gesture.GesturePasswordActivity;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.entity.MemberUserEntity;
import com.cy.hd_card.entity.MessageEntity;
import com.cy.hd_card.entity.SystemConfig;
import com.cy.hd_card.entity.UserEntity;
import com.cy.hd_card.utils.MyStringCallback;
import com.cy.hd_card.utils.PhoneInfo;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.utils.UkEncode;
import com.cy.hd_card.utils.photo.listener.PermissionListener;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.cy.hd_card.utils.photo.utils.UIUtils;
import com.cy.hd_card.widget.LoadNetDialog;
import com.cy.okhttputils.OkHttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The input and button fields stay null until initView fills them. initListener dereferences
     * the buttons, so it must run after initView.
     */
    private EditText edit_login_mobileNo, edit_login_password;
    private Button btn_find_password, btn_login, btn_register;
    /**
     * Passed to setResult by loginState for both success and failure, so the caller tells the two
     * apart only by the boolean "isLogin" extra.
     */
    public static final int LOGIN_OK = 1001; // 登录结果码
    /**
     * Sent by requestPermission, and matched in onRequestPermissionsResult together with code 0.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1; // 动态申请权限请求码

    @Override
    protected int layoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        edit_login_mobileNo = findViewById(R.id.edit_login_mobileNo);
        edit_login_password = findViewById(R.id.edit_login_password);
        btn_find_password = findViewById(R.id.btn_find_password);
        btn_login = findViewById(R.id.btn_login);
        btn_register = findViewById(R.id.btn_register);
    }

    @Override
    protected void initListener() {
        btn_find_password.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        // Only these three button ids are handled; a click on any other view with this listener
        // does nothing.
        switch (v.getId()) {
            case R.id.btn_find_password: // 找回密码
                retrievePassword();
                break;
            case R.id.btn_login: // 登录
                login();
                break;
            case R.id.btn_register: // 注册
                register();
                break;
        }
    }

    /**
     * 动态申请权限
     *
     * @param type 0-找回密码 1-登录 2-注册
     */
    private void requestPermission(final int type) {
        // Android版本不低于M时动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later, asks for phone-state and storage access and dispatches on type only
            // when an answer arrives. A type other than 0, 1 or 2 does nothing in either callback.
            requestRuntimePermission(new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new PermissionListener() { // 动态申请权限回调
                        @Override
                        public void onGranted() { // 申请通过，执行相应操作
                            if (type == 0) { // 跳转到找回密码页面
                                transfer(FindPasswordActivity.class);
                            } else if (type == 1) { // 登录
                                login();
                            } else if (type == 2) { // 跳转到注册页面
                                transfer(Register1Activity.class);
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) { // 申请不通过
                            if (type == 0) {
                                UIUtils.showToast("没有授权相关权限，不能执行找回密码操作！"); // 提示
                            } else if (type == 1) {
                                UIUtils.showToast("没有授权相关权限，登录失败！"); // 提示
                            } else if (type == 2) {
                                UIUtils.showToast("没有授权相关权限，注册失败！"); // 提示
                            }
                        }
                    }, REQUEST_CODE_ASK_PERMISSIONS
            );
        } else { // 直接执行相应操作
            // Below M, permissions are granted at install time, so the same action for the type
            // runs at once.
            if (type == 0) { // 跳转到找回密码页面
                transfer(FindPasswordActivity.class);
            } else if (type == 1) { // 登录
                login();
            } else if (type == 2) { // 跳转到注册页面
                transfer(Register1Activity.class);
            }
        }
    }

    private static List<String> permissionsList = new ArrayList<>(); // 申请权限结果的集合
    /**
     * Holds the listener from the most recent requestRuntimePermission call. A second request made
     * before the first result arrives replaces it, so the result goes to the newer listener.
     */
    private PermissionListener permissionListener; // 申请权限监听器

    /**
     * 动态权限申请
     *
     * @param permissions        需要申请的权限集合
     * @param permissionListener 权限申请监听器
     * @param requestCode        请求码
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener permissionListener, int requestCode) {
        // Stored before any asking, because the system's answer arrives later in
        // onRequestPermissionsResult, which reads this field.
        this.permissionListener = permissionListener;
        List<String> permissionList = new ArrayList<>();
        // 动态判断权限是否已被授权
        for (String permission : permissions) {
            // Keeps only the permissions not yet granted. For example, if phone-state is already
            // granted and storage is not, only storage is requested.
            if (ContextCompat.checkSelfPermission(LoginActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        // 需要动态申请权限
        if (!permissionList.isEmpty()) {
            // 申请所需权限
            ActivityCompat.requestPermissions(LoginActivity.this, permissionList.toArray(new String[permissionList.size()]), requestCode);
        } else { // 已被授权
            // Everything is already granted, including the case of an empty permissions array, so
            // onGranted runs synchronously and no system dialog appears.
            permissionListener.onGranted();
        }
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 0 and 1 take the same path; results for any other code are ignored.
        switch (requestCode) {
            case 0:
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty result array occurs when the request is interrupted; then neither
                // onGranted nor onDenied is called.
                if (grantResults.length > 0) {
                    // 被拒绝权限的集合
                    List<String> deniedPermissions = new ArrayList<>();
                    // permissions and grantResults are parallel arrays, so index i pairs each
                    // permission with its outcome.
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) { // 权限未同意
                            deniedPermissions.add(permission);
                        }
                    }
                    // onGranted needs every requested permission; a single refusal sends the full
                    // denied list to onDenied instead.
                    if (deniedPermissions.isEmpty()) { // 权限申请全部通过
                        permissionListener.onGranted();
                    } else { // 权限申请未全部通过
                        permissionListener.onDenied(deniedPermissions);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 登录逻辑处理
     */
    private void login() {
        // Surrounding whitespace is stripped before both the emptiness check and the request, so
        // the stored values are the trimmed ones.
        final String mobileNo = edit_login_mobileNo.getText().toString().trim();
        final String password = edit_login_password.getText().toString().trim();
        // Both fields must be non-empty; otherwise no request is sent and the tip_user_null
        // message is shown.
        if (!StringUtils.isEmpty(mobileNo) && !StringUtils.isEmpty(password)) {
            // 显示加载框
            LoadNetDialog.getInstance().showLoadNetProcess(LoginActivity.this, "");
            // 创建请求参数
            Map<String, String> params = new HashMap<>();
            // Sent as request parameters named Account and Password on a POST to the login URL.
            params.put("Account", mobileNo);
            params.put("Password", password);

            // 发送请求
            OkHttpUtils.post().url("http://app.card.example/api/Member/Login").tag(this).params(params).build()
                    .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Tool.doToast(LoginActivity.this, "登录失败：" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Shows the raw response body as a toast before any parsing.
                            Tool.doToast(LoginActivity.this, response);
                            try {
                                Gson gson = new Gson();
                                // The anonymous TypeToken keeps the generic argument, so Gson
                                // builds Obj as a MemberUserEntity rather than a generic map.
                                MessageEntity<MemberUserEntity> messageEntity = gson.fromJson(response, new TypeToken<MessageEntity<MemberUserEntity>>() {
                                }.getType());
                                // Active alone decides success; Obj is read only in this branch.
                                if (messageEntity.Active) {
                                    // 解析返回实体
                                    MemberUserEntity memberUserEntity = messageEntity.Obj;
                                    // Combines the typed mobile number and password with the
                                    // server's Name and ID. MineActivity later reads this saved
                                    // entity to show the name.
                                    UserEntity userEntity = new UserEntity();
                                    userEntity.setMobileNo(mobileNo);
                                    userEntity.setClientName(memberUserEntity.Name);
                                    userEntity.setUserId(memberUserEntity.ID);
                                    userEntity.setPassword(password);
                                    PreferencesToolkits.setLocalUserInfo(LoginActivity.this, userEntity);
                                    Tool.doToast(LoginActivity.this, "登录成功");
                                    // Closes without calling setResult, returning to whichever
                                    // screen opened this one.
                                    finish();
                                } else {
                                    Tool.doToast(LoginActivity.this, "登录失败，请检查账号或密码是否正确");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Tool.doToast(LoginActivity.this, "登录失败");
                            }
                        }
                    }));
        } else {
            Tool.doToast(mContext, R.string.tip_user_null);
        }
    }

    /**
     * 找回密码
     */
    private void retrievePassword() {
        // Opens the screen directly, with no permission check; the same is true of register below.
        transfer(FindPasswordActivity.class);
    }

    /**
     * 注册
     */
    private void register() {
        transfer(Register1Activity.class);
    }

    /**
     * 初始化配置
     */
    public void initConfig(final String roleCode, final UserEntity userEntity) {
        // 显示加载框
        LoadNetDialog.getInstance().showLoadNetProcess(LoginActivity.this, "");
        // 封装请求数据
        JSONObject json = new JSONObject();
        try {
            // roleCode fills both the mobile field and the input to UkEncode.encrpt; the device id
            // comes from PhoneInfo. If a JSONException occurs, the keys put before it are still
            // sent.
            json.put("mobile", roleCode); // 手机号/工号
            json.put("deviceid", PhoneInfo.getInstance(LoginActivity.this).getSystemDeviceId()); // 设备号
            json.put("uk", UkEncode.encrpt(LoginActivity.this, roleCode)); // 加密结果
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After logging, the JSON text is turned into form parameters by StringUtils.getParams and
        // posted to the config endpoint.
        LogUtils.i("Config_send：", "->" + json.toString());
        // 发送请求
        OkHttpUtils.post().url("http://config.card.example:85/pub/sys/pay/nt/config").tag(this).params(StringUtils.getParams(json.toString())).build()
                .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("Config_return_err:", "_>" + e.toString());
                        Tool.doToast(LoginActivity.this, R.string.tip_message_error_init);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("Config_return：", "->" + response);
                        try {
                            Gson gson = new Gson();
                            SystemConfig systemConfig = gson.fromJson(response, SystemConfig.class);
                            // success is compared as the string "true". If it is null, equals
                            // throws, and the catch below shows tip_login_error2.
                            if (systemConfig.getSuccess().equals("true")) { // 登录成功
                                // Saves the userEntity passed in, not one built from the reply,
                                // then the config. It submits device info and goes on to the
                                // gesture screen.
                                PreferencesToolkits.setLocalUserInfo(LoginActivity.this, userEntity);
                                PreferencesToolkits.setConfigInfo(LoginActivity.this, systemConfig);
                                MyApplication.getInstance(LoginActivity.this).commitEquipment(); // 提交设备信息
                                Tool.doToast(LoginActivity.this, R.string.tip_login_ok);
                                login_ok(true);
                            } else {
                                Tool.doToast(LoginActivity.this, R.string.tip_login_error2);
                            }
                        } catch (Exception e) {
                            Tool.doToast(LoginActivity.this, R.string.tip_login_error2);
                            e.printStackTrace();
                        }
                    }
                }));
    }

    /**
     * 登录成功，跳转到手势密码页面
     */
    private void login_ok(boolean isLogin) {
        // Only true leads to the gesture screen; false returns without doing anything.
        if (isLogin) {
            Bundle bundle = new Bundle();
            // These two integers are passed as extras under these keys for GesturePasswordActivity
            // to read.
            bundle.putInt("is_settings_verify", 0);
            bundle.putInt("istokenVerify", 3);
            transfer(GesturePasswordActivity.class, bundle);
            finish();
        }
    }

    /**
     * 回传当前userEntity登录状态(登录成功或失败)
     */
    private void loginState(int val) {
        Intent intent = new Intent();
        // Handles only 1 (success) and 2 (failure); any other value builds the Intent but sets no
        // result and does not close the screen.
        switch (val) {
            case 1: // 识别登录成功
                intent.putExtra("isLogin", true);
                setResult(LOGIN_OK, intent);
                finishView(LoginActivity.this);
                Tool.doToast(mContext, "登录成功");
                break;
            case 2: // 识别登录失败
                intent.putExtra("isLogin", false);
                setResult(LOGIN_OK, intent);
                finishView(LoginActivity.this);
                Tool.doToast(mContext, "登录失败");
                UserEntity entity = new UserEntity();
                // On failure, the saved user is replaced by a blank UserEntity, the same reset
                // that logout in MineActivity performs.
                PreferencesToolkits.updateLocalUserInfo(mContext, entity);
                break;
        }
    }

    /**
     * 判定登录返回码是否正确
     */
    private boolean isOKey(UserEntity entity) {
        boolean isLogin;
        String success = entity.getSuccess();
        String code = entity.getReturnCode();
        String info = entity.getInfo();
        // Login counts as valid only if success is "true" and the code is "200". For example,
        // "true" with "500" falls to the last branch and shows the server's info text. Code "400"
        // shows tip_user_error.
        if (success.equals("true") && code.equals("200")) {
            isLogin = true;
        } else if (code.equals("400")) {
            isLogin = false;
            Tool.doToast(LoginActivity.this, R.string.tip_user_error);
        } else {
            isLogin = false;
            Tool.doToast(LoginActivity.this, info);
        }
        return isLogin;
    }

}
