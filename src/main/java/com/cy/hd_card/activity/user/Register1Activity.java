/*
 * Runs the first registration step: after a service-agreement dialog and a runtime permission
 * request, the user enters a mobile number, asks the server for an SMS code and, once the
 * agreement box is ticked, passes the number and code on to Register2Activity. Requesting a code
 * locks the code button and the number field. A successful reply starts a one-second Handler
 * countdown that unlocks them again, and a failed reply unlocks them at once. The number, code,
 * countdown value and stop flag are fields shared by the click handlers, the network callbacks and
 * the Handler. When the second step returns RESULT_OK, this screen closes too.
 */
package com.cy.hd_card.activity.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.WebActivity;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.utils.MyStringCallback;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.utils.photo.listener.PermissionListener;
import com.cy.hd_card.utils.photo.utils.UIUtils;
import com.cy.okhttputils.OkHttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class Register1Activity extends BaseActivity {
    private EditText edit_register_mobileNo,edit_register_sms_code;
    private Button btn_sms_code,btn_next_step;
    private CheckBox check_agreement;
    private TextView user_registration_agreement,user_privacy_agreement;
    private String mobileNo,smsCode;//手机号，验证码
    /**
     * Seconds left in the resend countdown; startTimer and resetTimer both put it back to 60.
     */
    private int time = 60;
    /**
     * When true, a countdown tick no longer schedules the next one; resetTimer sets it and
     * startTimer clears it.
     */
    private boolean state;
    /**
     * Listener of the latest runtime permission request; onRequestPermissionsResult reports to it,
     * so a newer request replaces the older listener.
     */
    private PermissionListener permissionListener;

    @Override
    protected int layoutId() { return R.layout.activity_register1; }

    @Override
    protected void initView() {
        edit_register_mobileNo = findViewById(R.id.edit_register_mobileNo);
        edit_register_sms_code = findViewById(R.id.edit_register_sms_code);
        btn_sms_code = findViewById(R.id.btn_sms_code);
        btn_next_step = findViewById(R.id.btn_next_step);
        check_agreement = findViewById(R.id.check_agreement);
        user_registration_agreement = findViewById(R.id.user_registration_agreement);
        user_privacy_agreement = findViewById(R.id.user_privacy_agreement);
        // Next stays disabled until the agreement box is ticked; the checkbox listener toggles it.
        btn_next_step.setEnabled(false);
    }

    @Override
    protected void initListener() {
        btn_sms_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the trimmed number is kept in mobileNo, which
                // getCode sends.
                mobileNo = edit_register_mobileNo.getText().toString().trim();
                if (StringUtils.isEmpty(mobileNo)) {
                    Tool.doToast(mContext, Tool.getStringbyId(mContext, R.string.tip_mobile_error));
                    return;
                }
                getCode();
            }
        });

        btn_next_step.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Silently ignores the click unless the agreement box is ticked, even if the
                // button was somehow enabled.
                if (!check_agreement.isChecked()) return;
                mobileNo = edit_register_mobileNo.getText().toString().trim();
                smsCode = edit_register_sms_code.getText().toString().trim();
                if (StringUtils.isEmpty(mobileNo)) {
                    Tool.doToast(mContext, Tool.getStringbyId(mContext, R.string.tip_mobile_error));
                    return;
                } else if (StringUtils.isEmpty(smsCode)) {
                    Tool.doToast(mContext, Tool.getStringbyId(mContext, R.string.tip_sms_code_error));
                    return;
                }
                Intent intent = new Intent(mContext, Register2Activity.class);
                intent.putExtra("MobileNo", mobileNo);
                intent.putExtra("Code", smsCode);
                // Request code 1001 is not checked in onActivityResult; any RESULT_OK reply from
                // the second step closes this screen.
                startActivityForResult(intent,1001);
            }
        });

        user_registration_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,WebActivity.class);
                intent.putExtra("web_url","http://www.cardterms.example/agreement_user.html");
                intent.putExtra("title","返回");
                mContext.startActivity(intent);
            }
        });

        user_privacy_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,WebActivity.class);
                intent.putExtra("web_url","http://www.cardterms.example/agreement_privacy.html");
                intent.putExtra("title","返回");
                mContext.startActivity(intent);
            }
        });

        check_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(check_agreement.isChecked()){
                    btn_next_step.setEnabled(true);
                }else{
                    btn_next_step.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The first listener goes on to the permission request; the second closes the registration
        // screen.
        Tool.showServiceAgreementDialog(this,v -> {
            requestPermission();
        },v -> {
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Register2Activity sets RESULT_OK only after a successful registration, so this step is
        // finished as well; a second step left with Back returns RESULT_CANCELED and this screen
        // stays open.
        if(resultCode==RESULT_OK){
            Tool.doToast(mContext,"注册会员须阅读并同意《用户注册协议》和《用户隐私协议》");
            finish();
        }
    }

    /**
     * Shows the waiting text and locks the button and number field while the code request is in
     * flight, so the code cannot be requested twice at once.
     */
    public void loading() {
        btn_sms_code.setText(Tool.getStringbyId(mContext, R.string.tip_sms_waiting));
        btnGetCode(1);
    }

    /**
     * Starts the countdown with an immediate first tick; each tick then reposts itself one second
     * later.
     */
    public void startTimer() {
        time = 60;
        state = false;
        btnGetCode(1);
        handlerText.sendEmptyMessage(1);
    }

    /**
     * Ends the countdown and unlocks the code button and number field; called on timeout and on
     * every failed request.
     */
    public void resetTimer() {
        time = 60;
        state = true;
        btn_sms_code.setText(Tool.getStringbyId(mContext, R.string.user_register_send_code));
        btnGetCode(0);
    }

    /**
     * Countdown tick for message 1: with time at 60 it shows "60秒", then "59秒" and so on down to
     * "2秒", decrementing each second; the tick that finds time equal to 1 resets instead, so the
     * button stays locked for about 59 seconds.
     */
    Handler handlerText = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (time > 0) {
                    if (time == 1) {
                        resetTimer();
                    } else {
                        btn_sms_code.setText(time + "秒");
                        time--;
                        if (!state) {
                            handlerText.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                } else {
                    resetTimer();
                }
            }
        }
    };

    /**
     * Type 0 enables the code button and number field, and type 1 disables both; any other value
     * changes nothing.
     */
    public void btnGetCode(int type) {
        switch (type) {
            case 0:
                btn_sms_code.setEnabled(true);
                edit_register_mobileNo.setEnabled(true);
                break;
            case 1:
                btn_sms_code.setEnabled(false);
                edit_register_mobileNo.setEnabled(false);
                break;
        }
    }

    //获取手机验证码
    public void getCode() {
        // Locks the controls before posting, so a second tap cannot fire before the reply arrives.
        loading();
        Map<String, String> map = new HashMap<>();
        map.put("CellPhone", mobileNo);
        map.put("Type", "0");
        OkHttpUtils.post().url("http://app.citycard.example/api/Member/GetMobileCode").tag(this).params(map).build().execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Tool.doToast(Register1Activity.this, "获取验证码失败，请重试");
                resetTimer();
            }

            @Override
            public void onResponse(String responseBody, int id) {
                // An empty body makes Gson return null, and a malformed one throws; both end in
                // the catch, which unlocks the controls.
                try {
                    GetCodeResponse response = new Gson().fromJson(responseBody, GetCodeResponse.class);
                    if (response.Active) {
                        Tool.doToast(Register1Activity.this, "验证码已发送");
                        startTimer();
                    } else {
                        Tool.doToast(Register1Activity.this, response.Message);
                        resetTimer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Tool.doToast(Register1Activity.this, "获取验证码失败，请重试");
                    resetTimer();
                }
            }
        }));
    }

    /**
     * Gson fills these fields by their exact names, so the JSON keys must be Active and Message.
     */
    static class GetCodeResponse {
        public boolean Active;
        public String Message;
    }


    private void requestPermission(){
        // Runtime permissions exist from API 23; below that the install-time grant applies and
        // nothing is asked.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //手机权限  存储权限
            String[] permissions = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE

            };
            requestRuntimePermission(permissions, new PermissionListener() {
                @Override
                public void onGranted() {

                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    //用户拒绝后 做的操作
                    UIUtils.showToast("没有授权相关权限，会使app部分功能无法正常使用");

                }
            },1);
        }
    }
    /**
     * Requests only the permissions not yet granted. If none are missing, the listener's onGranted
     * runs at once; otherwise the system dialog is shown and the answer arrives in
     * onRequestPermissionsResult with the same request code.
     */
    public void requestRuntimePermission(String []permissions,PermissionListener listener,int requestCode){
        permissionListener=listener;

        List<String> permissionList=new ArrayList<>();
        for(String permission:permissions){
            if(ContextCompat.checkSelfPermission(this, permission)!= PackageManager.PERMISSION_GRANTED){
                permissionList.add(permission);
            }
        }
        if(!permissionList.isEmpty()){//如果没有权限
            ActivityCompat.requestPermissions(this,permissionList.toArray(new String[permissionList.size()]),requestCode);
        }else {//如果有权限
            permissionListener.onGranted();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 0 and 1 are handled the same way; requestPermission uses 1.
        switch (requestCode){
            case 0:
                // An empty result array means the request was interrupted, and then the listener
                // is not called at all.
                if(grantResults.length>0){
                    List<String> deniedPermissions=new ArrayList<>();
                    // permissions and grantResults are parallel arrays, so index i pairs a
                    // permission with its result.
                    for(int i=0;i<grantResults.length;i++){
                        int grantResult=grantResults[i];
                        String permission=permissions[i];
                        if (grantResult!=PackageManager.PERMISSION_GRANTED) {
                            //如果没有授权
                            deniedPermissions.add(permission);
                        }
                    }
                    // Example: phone state granted and storage denied leaves a one-entry list, so
                    // onDenied receives only the storage permission.
                    if(deniedPermissions.isEmpty()){
                        //都同意了
                        permissionListener.onGranted();
                    }else{
                        //拒绝的权限list
                        permissionListener.onDenied(deniedPermissions);

                    }
                }
                break;
            case 1:
                if(grantResults.length>0){
                    List<String> deniedPermissions=new ArrayList<>();
                    for(int i=0;i<grantResults.length;i++){
                        int grantResult=grantResults[i];
                        String permission=permissions[i];
                        if (grantResult!=PackageManager.PERMISSION_GRANTED) {
                            //如果没有授权
                            deniedPermissions.add(permission);
                        }
                    }
                    if(deniedPermissions.isEmpty()){
                        //都同意了
                        permissionListener.onGranted();
                    }else{
                        //拒绝的权限list
                        permissionListener.onDenied(deniedPermissions);

                    }
                }
                break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so none of them touches the views after the screen is
        // gone.
        handlerText.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
