/*
 * Shows a splash screen whose root layout fades from 30% to full opacity over two seconds, then
 * routes to MainActivity and finishes. redirectTo saves an empty UserEntity when none is stored
 * yet. The class also holds a runtime-permission helper: requestRuntimePermission stores a
 * listener and asks only for permissions not yet granted, and onRequestPermissionsResult reports
 * the result to that stored listener.
 */
package com.cy.hd_card.activity.hello;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.MainActivity;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.entity.UserEntity;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.utils.photo.listener.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends BaseActivity {
    private LinearLayout activity_start;
    /**
     * Handled exactly like request code 0 in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private static final List<String> permissionsList = new ArrayList<>();
    private static final String TAG = "StartActivity";
    /**
     * Set by requestRuntimePermission and read by onRequestPermissionsResult, so a request must go
     * through that method before results arrive.
     */
    private PermissionListener permissionListener;

    @Override
    protected void initView() {
        activity_start = findViewById(R.id.activity_start);

    }

    @Override
    protected void initListener() {
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1);
        animation.setDuration(2000);
        activity_start.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //跳转有三种状态，判断后进入哪个activity
                redirectTo();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


    }


    private void requestPermission() {

        // Runtime permissions exist from Android 6.0 (M); on older versions the code redirects
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,//写权限
                    Manifest.permission.READ_PHONE_STATE,//获取手机ID
                    Manifest.permission.ACCESS_COARSE_LOCATION//位置权限
            };

            requestRuntimePermission(permissions, new PermissionListener() {
                @Override
                public void onGranted() {
                    redirectTo();
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    Tool.doToast(StartActivity.this, "您取消了和app相关的一部分权限");
                    transfer(MainActivity.class);
                    finish();
                }
            }, 0);
        } else {
            redirectTo();
        }
    }

    /**
     * Every branch opens MainActivity; finish() then removes the splash so Back does not return to
     * it.
     */
    private void redirectTo() {
        UserEntity userEntity = PreferencesToolkits.getLocalUserInfo(mContext);
        // With no stored user, an empty one is saved so later reads of local user info return
        // non-null.
        if (userEntity == null) {
            //第一次登录
            PreferencesToolkits.updateLocalUserInfo(mContext, new UserEntity());
            transfer(MainActivity.class);
        } else {
            //登录
            if (StringUtils.isEmpty(userEntity.getGesturePasswrod())) {
                transfer(MainActivity.class);
            } else {
                transfer(MainActivity.class);
            }
        }
        finish();

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_start;
    }


    /**
     * Collects only the permissions not yet granted; if storage is granted but phone state and
     * location are not, just those two are requested.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener permissionListener, int code) {
        this.permissionListener = permissionListener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]),code);
        } else {
            // When every permission is already granted, onGranted runs at once and no dialog is
            // shown.
            permissionListener.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 0 and 1 are treated the same; any other code, or an empty grantResults array,
        // reaches neither listener method.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    // permissions[i] and grantResults[i] describe the same permission, so the two
                    // arrays are walked by one index.
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) { //同意该请求
                        permissionListener.onGranted();
                    } else {
                        permissionListener.onDenied(deniedPermissions);
                    }
                }
                break;
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) { //同意该请求
                        permissionListener.onGranted();
                    } else {
                        permissionListener.onDenied(deniedPermissions);
                    }
                }
                break;
        }
    }
}
