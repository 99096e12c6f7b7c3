/*
 * Shows the account menu: the user's display name or a not-logged-in text, the app version, and
 * entries that open web pages, the login or profile screen, the service agreement, an update
 * check, or logout. Login state is read each time from the user id stored through
 * PreferencesToolkits, and an empty id means logged out. refreshView runs on each onResume, after
 * a successful login result and after a confirmed logout, so the header matches the stored user at
 * those points. Logout stores a new UserEntity in place of the current user once the user
 * confirms.
 */
package com.cy.hd_card.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.WebActivity;
import com.cy.hd_card.activity.user.LoginActivity;
import com.cy.hd_card.activity.user.MineActivity;
import com.cy.hd_card.activity.user.ServiceAgreementActivity;
import com.cy.hd_card.base.BaseFragment;
import com.cy.hd_card.entity.UserEntity;
import com.cy.hd_card.utils.IntentFactory;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.widget.RoundImageView;
import com.brivavel.api.WebOper2;

public class UserFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "UserFragment";

    private LinearLayout llayout_user_message;
    private RoundImageView user_imageHead;
    private TextView user_message;
    private LinearLayout layout_service_network;
    private LinearLayout layout_card_intro;
    private LinearLayout layout_user_about;
    private LinearLayout layout_user_problem;
    private LinearLayout layout_user_version;
    private LinearLayout layout_user_setting;
    private LinearLayout layout_service_agreement;
    private LinearLayout layout_user_exit;
    private TextView text_app_version;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    protected void initFindViewById(View view) {
        llayout_user_message = view.findViewById(R.id.llayout_user_message);
        user_imageHead = view.findViewById(R.id.user_imageHead);
        user_message = view.findViewById(R.id.user_message);
        layout_service_network = view.findViewById(R.id.layout_service_network);
        layout_card_intro = view.findViewById(R.id.layout_card_intro);
        layout_user_about = view.findViewById(R.id.layout_user_about);
        layout_user_problem = view.findViewById(R.id.layout_user_problem);
        layout_user_version = view.findViewById(R.id.layout_user_version);
        layout_user_setting = view.findViewById(R.id.layout_user_setting);
        layout_service_agreement = view.findViewById(R.id.layout_service_agreement);
        layout_user_exit = view.findViewById(R.id.layout_user_exit);
        text_app_version = view.findViewById(R.id.text_app_version);
    }

    /**
     * All nine menu rows share this fragment as their click listener, and onClick tells them apart
     * by view id.
     */
    @Override
    protected void initListener() {
        llayout_user_message.setOnClickListener(this);
        layout_service_network.setOnClickListener(this);
        layout_card_intro.setOnClickListener(this);
        layout_user_about.setOnClickListener(this);
        layout_user_problem.setOnClickListener(this);
        layout_user_version.setOnClickListener(this);
        layout_user_setting.setOnClickListener(this);
        layout_service_agreement.setOnClickListener(this);
        layout_user_exit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The version text is set once; getAppVersionName joins name and code, so a name of 2.1
        // with code 15 shows (当前版本:2.1.15).
        String appVersionName = getAppVersionName(getContext());
        text_app_version.setText(" (当前版本:"+appVersionName+")");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here means changes to the stored user made while another screen was on top
        // show up when this one returns.
        refreshView();
    }

    @Override
    public void onClick(View v) {
        // Views whose ids are not listed below fall through with no action.
        switch (v.getId()){
            case R.id.llayout_user_message:
                // Login is started through the overload that takes this fragment, and
                // onActivityResult below handles request code 1 with LOGIN_OK from login; the
                // profile screen is opened from the activity only.
                if (StringUtils.isNotEmpty(PreferencesToolkits.getLocalUserInfo(mActivity).getUserId())) {
                    // 保存了登陆信息，界面跳转到个人信息页
                    IntentFactory.transfer(mActivity, MineActivity.class);
                } else {
                    // 没有保存了登陆信息，界面跳转到登陆页面
                    IntentFactory.transfer(this, mActivity, LoginActivity.class);
                }
                break;
            case R.id.layout_card_intro:
                IntentFactory.transfer(mActivity, WebActivity.class,"web_url","http://mp.weixin.qq.com/s/T_ZiQUM4zpK6N95sGGmPNw");
                break;
            case R.id.layout_user_problem:
                IntentFactory.transfer(mActivity,WebActivity.class,"web_url","http://www.citycard.example/Wap/Home/Message");
                break;
            case R.id.layout_service_network:
                IntentFactory.transfer(mActivity,WebActivity.class,"web_url","http://mp.weixin.qq.com/s/gLFgd6Et8vIvAZsIz6w-Qg");
                break;
            case R.id.layout_user_about:
                IntentFactory.transfer(mActivity,WebActivity.class,"web_url","http://mp.weixin.qq.com/s/ocsQKdgze7Z3dz6a2L0noA");
                break;
            case R.id.layout_user_version:
                WebOper2.updateApp(mActivity);
                break;
            case R.id.layout_service_agreement:
                IntentFactory.transfer(this,mActivity, ServiceAgreementActivity.class);
                break;
            // Same login check and targets as the user header row above.
            case R.id.layout_user_setting:
                if (StringUtils.isNotEmpty(PreferencesToolkits.getLocalUserInfo(mActivity).getUserId())) {
                    // 保存了登陆信息，界面跳转到个人信息页
                    IntentFactory.transfer(mActivity, MineActivity.class);
                } else {
                    // 没有保存了登陆信息，界面跳转到登陆页面
                    IntentFactory.transfer(this, mActivity, LoginActivity.class);
                }
                break;
            case R.id.layout_user_exit:

                logout();
                break;

        }
    }

    /**
     * Header text is the stored client name when logged in, 用户名 when logged in without a name, and
     * the not-logged-in string resource otherwise.
     */
    private void refreshView(){

        UserEntity userEntity = PreferencesToolkits.getLocalUserInfo(mActivity);
        if (StringUtils.isNotEmpty(userEntity.getUserId())) {
            if (StringUtils.isNotEmpty(userEntity.getClientName())) {
                user_message.setText(userEntity.getClientName());
            } else {
                user_message.setText("用户名");
            }
        } else {
            user_message.setText(Tool.getStringbyId(mActivity, R.string.fragment_user_no_login));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 1 with LOGIN_OK; the isLogin extra must be true, and either a
        // missing intent or a false flag reports failure.
        if (requestCode == 1 && resultCode == LoginActivity.LOGIN_OK) {
            // 登陆操作返回的结果
            if (data != null) {
                boolean isLogin = data.getBooleanExtra("isLogin", false);
                if (isLogin) {
                    Tool.doToast(mActivity, "登录成功");
                    refreshView();
                } else {
                    Tool.doToast(mActivity, "登录失败");
                }
            } else {
                Tool.doToast(mActivity, "登录失败");
            }
        }
    }

    /**
     * Returns versionName + "." + versionCode, or an empty string when the name is null or empty;
     * if the package lookup throws, the exception is logged and the name read so far is returned,
     * which is empty if the failure came before it was read.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            } else {
                return versionName+"."+versionCode;
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);

        }
        return versionName;
    }

    /**
     * Asks for confirmation only when a user id is stored; choosing 是 stores a new UserEntity as
     * the local user and refreshes the header, while 否 just closes the dialog.
     */
    private void logout() {
        if (StringUtils.isNotEmpty(PreferencesToolkits.getLocalUserInfo(mActivity).getUserId())) {
            new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("确定注销当前账户?").setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferencesToolkits.updateLocalUserInfo(mActivity, new UserEntity());
                    refreshView();

                }
            }).setNegativeButton("否", null).show();
        } else {
            Tool.doToast(mActivity, "您还没有登录");
        }
    }
}
