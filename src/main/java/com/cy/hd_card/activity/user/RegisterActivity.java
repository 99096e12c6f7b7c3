/*
 * Runs the sign-up screen, which turns form input into network calls and screen changes. The SMS
 * button checks the phone number and calls getCode, which locks the button and the phone field
 * while waiting. A confirmed send starts a countdown run by handlerText; resetTimer ends it and
 * unlocks the controls. The register button checks every field and posts the account to the
 * Register endpoint, closing the screen on success. A second chain, registerUser then isOKey then
 * setPassword, posts JSON to another server and ends in showOK, which swaps the form for a success
 * panel.
 */
package com.cy.hd_card.activity.user;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cy.hd_card.R;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.entity.LPassword;
import com.cy.hd_card.utils.Md5Util;
import com.cy.hd_card.utils.MyStringCallback;
import com.cy.hd_card.utils.PhoneInfo;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.utils.UkEncode;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.cy.hd_card.widget.LoadNetDialog;
import com.cy.okhttputils.OkHttpUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity{

    private final static String TAG = "RegisterActivity";
    /**
     * True stops the countdown from scheduling its next tick; startTimer sets it false and
     * resetTimer sets it true.
     */
    private boolean state;
    /**
     * These four fields are filled from the form inside the click handlers and read later by the
     * request methods, so a request always sends what was typed at the last tap.
     */
    private String mobileNo;
    private String userName;
    private String password;
    private String sms_code;

    private LinearLayout llayout_register;
    private LinearLayout llayout_register_ok_tip;
    private EditText edit_register_mobileNo;
    private EditText edit_register_userName;
    private EditText edit_register_password;
    private EditText edit_register_password_repeat;
    private EditText edit_register_sms_code;
    private Button btn_sms_code;
    private Button btn_register_user;
    private Button btn_main_back;
    private Button btn_user_message_finish;


    //发送验证码所需定时
    private int time = 60;
    /**
     * Runs on the thread that creates the activity, so it may change button text directly. Each
     * message with what == 1 is one countdown tick.
     */
    Handler handlerText = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // Trace: startTimer sets time to 60 and posts a tick at once, so the button shows
            // "60秒" and time becomes 59. Ticks follow each second down to "2秒", with time then 1.
            // The next tick calls resetTimer, about 59 seconds after the start.
            if (msg.what == 1) {
                if (time > 0) {
                    if (time == 1) {
                        resetTimer();
                    } else {
                        btn_sms_code.setText(time + "秒");
                        time--;
                        // Without this check, a tick already queued when resetTimer ran would keep
                        // rescheduling itself and restart the countdown.
                        if(!state){
                            handlerText.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                } else {
                    resetTimer();
                }
            }
        }
    };

    @Override
    protected void initView() {
        llayout_register = findViewById(R.id.llayout_register);
        edit_register_mobileNo = findViewById(R.id.edit_register_mobileNo);
        edit_register_sms_code = findViewById(R.id.edit_register_sms_code);
        edit_register_userName = findViewById(R.id.edit_register_userName);
        edit_register_password = findViewById(R.id.edit_register_password);
        edit_register_password_repeat = findViewById(R.id.edit_register_password_repeat);
        btn_sms_code = findViewById(R.id.btn_sms_code);
        btn_register_user = findViewById(R.id.btn_register_user);
        llayout_register_ok_tip = findViewById(R.id.llayout_register_ok_tip);
        btn_main_back = findViewById(R.id.btn_main_back);
        btn_user_message_finish = findViewById(R.id.btn_user_message_finish);
    }

    @Override
    protected void initListener() {
        btn_sms_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read again on each tap and stored in mobileNo, which getCode sends
                // as CellPhone.
                mobileNo = edit_register_mobileNo.getText().toString().trim();
                if (StringUtils.isEmpty(mobileNo)) {
                    Tool.doToast(mContext, Tool.getStringbyId(mContext, R.string.tip_mobile_error));
                    return;
                }
                getCode();
            }
        });
        btn_register_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All inputs are trimmed before checking. The checks run in order and stop at the
                // first failure, so only one toast appears per tap.
                mobileNo = edit_register_mobileNo.getText().toString().trim();
                sms_code = edit_register_sms_code.getText().toString().trim();
                userName = edit_register_userName.getText().toString().trim();
                password = edit_register_password.getText().toString().trim();
                String password_repeat = edit_register_password_repeat.getText().toString().trim();
                if (StringUtils.isEmpty(mobileNo)) {
                    Tool.doToast(mContext, Tool.getStringbyId(mContext, R.string.tip_mobile_error));
                    return;
                }
                if (StringUtils.isEmpty(sms_code)) {
                    Tool.doToast(mContext, Tool.getStringbyId(mContext,R.string.tip_sms_code_error));
                    return;
                }
                if (StringUtils.isEmpty(userName)) {
                    Tool.doToast(mContext, Tool.getStringbyId(mContext,R.string.tip_user_no_error));
                    return;
                }
                if (StringUtils.isEmpty(password) || StringUtils.isEmpty(password_repeat)) {
                    Tool.doToast(mContext, R.string.tip_password_error);
                    return;
                }
                // The length is counted after trimming. For example, " abc12 " becomes "abc12",
                // which has 5 characters and is rejected.
                if(password.length()<6||password_repeat.length()<6){
                    Tool.doToast(mContext, R.string.tip_password_error_length);
                    return;
                }
                // This runs only after both entries pass the length check, so a mismatch toast
                // always refers to two passwords of at least 6 characters.
                if (!password.equals(password_repeat)) {
                    Tool.doToast(mContext, R.string.tip_password_error_different);
                    return;
                }
                register();
            }
        });

        btn_main_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishView(RegisterActivity.this);
            }
        });

        btn_user_message_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tool.doToast(mContext,"完善个人信息");
            }
        });

    }

    /**
     * 显示成功
     */
    private void showOK(){
        // Hides the whole form and shows the success panel in its place. Nothing in the code shown
        // switches them back.
        llayout_register.setVisibility(View.GONE);
        llayout_register_ok_tip.setVisibility(View.VISIBLE);
    }

    /**
     * 等待状态
     */
    public void loading() {
        // Disables the button and the phone field while the code request is in flight, so the
        // number cannot change and no second request is sent.
        btn_sms_code.setText(Tool.getStringbyId(mContext, R.string.tip_sms_waiting));
        btnGetCode(1);
    }

    /**
     * 开启定时
     */
    public void startTimer() {
        // The count is reset to 60 first, so a restart always counts the full period again.
        this.time = 60;
        state = false;
        btnGetCode(1);
        handlerText.sendEmptyMessage(1);
    }

    /**
     * 重置定时
     */
    public void resetTimer() {
        // Turns the countdown off, restores the idle button label and unlocks the controls. It is
        // called both when the countdown ends and after any failed request.
        this.time = 60;
        state = true;
        btn_sms_code.setText(Tool.getStringbyId(mContext, R.string.user_register_send_code));
        btnGetCode(0);
    }

    /**
     * 验证码发送按钮，发送中和空闲两种状态
     */
    public void btnGetCode(int what) {
        // 1 locks the SMS button and the phone field, 0 unlocks them, and any other value does
        // nothing.
        switch (what) {
            case 0:
                btn_sms_code.setEnabled(true);
                edit_register_mobileNo.setEnabled(true);
                break;
            case 1:
                btn_sms_code.setEnabled(false);
                edit_register_mobileNo.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * 请求获取验证码
     */
    public void getCode() {
        // Locking happens before the request is built, so a second tap cannot start a parallel
        // request.
        loading();
        Map<String, String> params = new HashMap<>();
        params.put("CellPhone", mobileNo);
        params.put("Type", "0");//目前给默认值
        OkHttpUtils
                .post()
                .url("http://app.citycard.example/api/Member/GetMobileCode")
                .tag(this)
                .params(params)
                .build()
                .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Tool.doToast(RegisterActivity.this, "获取验证码失败，请重试");
                        resetTimer();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Gson gson = new Gson();
                            // Gson fills fields whose names match the JSON keys exactly. An empty
                            // body gives null here, and reading Active then throws, which the
                            // catch below turns into a retry toast.
                            GetCodeResponse getCodeResponse = gson.fromJson(response, GetCodeResponse.class);
                            if (getCodeResponse.Active) {
                                Tool.doToast(RegisterActivity.this,  "验证码已发送");
                                // The countdown starts only after the server confirms the send. A
                                // refusal shows the server's Message and unlocks the button at
                                // once.
                                startTimer();
                            } else {
                                Tool.doToast(RegisterActivity.this, getCodeResponse.Message);
                                resetTimer();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Tool.doToast(RegisterActivity.this, "获取验证码失败，请重试");
                            resetTimer();
                        }

                    }
                }));


    }


    /**
     * 获取验证码返回对象
     */
    class GetCodeResponse {
        /**
         * Active stays false when the key is missing, so a reply without it counts as a refusal.
         */
        public boolean Active; // true false
        public String Message;
        public String Obj;
    }


    /**
     * 注册用户
     */
    private void register() {
        // A loading dialog is shown before the request; the result callbacks here do not dismiss
        // it.
        LoadNetDialog.getInstance().showLoadNetProcess(this, Tool.getStringbyId(mContext, R.string.tip_user_register));
        Map<String, String> params = new HashMap<>();
        params.put("Account", userName);
        params.put("CellPhone", mobileNo);
        // The password goes out as entered after trimming. setPassword, by contrast, sends an MD5
        // digest.
        params.put("Password", password);
        params.put("Code", sms_code);
        OkHttpUtils
                .post()
                .url("http://app.citycard.example/api/Member/Register")
                .tag(this)
                .params(params)
                .build()
                .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Tool.doToast(RegisterActivity.this, e.getMessage());
                        // Re-enables the SMS button and the phone field so the user can ask for a
                        // new code after a network failure.
                        resetTimer();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Gson gson = new Gson();
                            RegisterResponse registerResponse = gson.fromJson(response, RegisterResponse.class);
                            if (registerResponse.Active) {
                                Tool.doToast(RegisterActivity.this, "注册成功");
                                // On success the activity closes instead of calling showOK.
                                finish();
                            } else {
                                Tool.doToast(RegisterActivity.this, registerResponse.Message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Tool.doToast(RegisterActivity.this, Tool.getStringbyId(mContext, R.string.tip_user_register_error));
                        }
                    }
                }));
    }

    /**
     * 注册返回对象
     */
    class RegisterResponse {
        /**
         * Only Active and Message are read. Active is false when the key is missing, so such
         * replies show Message, which may be null.
         */
        public boolean Active; // true false
        public String Message;
    }

    /**
     * 用户注册
     */
    private void registerUser() {
        // Builds a JSON body carrying the phone under two keys, plus the SMS code, the name, the
        // device id and an uk value derived from the phone. The server's reply is passed to
        // isOKey.
        LoadNetDialog.getInstance().showLoadNetProcess(RegisterActivity.this,
                Tool.getStringbyId(mContext, R.string.tip_user_register));
        String uk = UkEncode.encrpt(RegisterActivity.this, mobileNo).trim();
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, so the body is sent with whatever keys were added
        // before the failure.
        try {
            jsonObject.put("MobileNo", mobileNo);
            jsonObject.put("mobile", mobileNo);
            jsonObject.put("code", sms_code);
            jsonObject.put("ClientName", userName);
            jsonObject.put("deviceid", PhoneInfo.getInstance(RegisterActivity.this).getSystemDeviceId());
            jsonObject.put("uk", uk);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.i(TAG, "register_send" + jsonObject.toString());
        OkHttpUtils
                .post()
                .url("http://pay.citycard.example:85/pub/sys/pay/nt/qcregist")
                .tag(this)
                .params(StringUtils.getParams(jsonObject.toString()))
                .build()
                .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Tool.doToast(RegisterActivity.this, Tool.getStringbyId(mContext, R.string.tip_user_register_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i(TAG, "register_return" + response);
                        try {
                            // An empty reply counts as a failure; any other reply that is not
                            // valid JSON is caught below with the same toast.
                            if (StringUtils.isNotEmpty(response)) {
                                JSONObject jsonObject = new JSONObject(response);
                                isOKey(jsonObject);
                            } else {
                                Tool.doToast(RegisterActivity.this,
                                        Tool.getStringbyId(mContext, R.string.tip_user_register_error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tool.doToast(RegisterActivity.this, Tool.getStringbyId(mContext, R.string.tip_user_register_error));
                        }
                    }
                }));
    }

    /**
     * 判断是否成功
     */
    private void isOKey(JSONObject jsonObject) {
        try {
            // getString throws when a key is missing. registkey is required even on failure
            // replies, so a reply without it reaches the catch and shows no toast.
            String success = jsonObject.getString("success");
            String returnCode = jsonObject.getString("returnCode");
            String registkey = jsonObject.getString("registkey");
            String registtype = "";
            if (jsonObject.has("registtype")) {
                registtype = jsonObject.getString("registtype");
            }
            // Both conditions must hold. For example, success "true" with returnCode "411" skips
            // this branch and shows the SMS-failure toast.
            if (success.equals("true") && returnCode.equals("0000")) {
                // registtype "-1" marks a number that is already registered. In that case no
                // password is set and the user is pointed to password reset.
                if (StringUtils.isNotEmpty(registtype) && registtype.equals("-1")) {
                    Tool.doToast(mContext,
                            "您的手机号已经注册，您可以点击忘记密码来重设您的登录密码");
                } else {
                    setPassword(registkey);
                }
            } else if (returnCode.equals("411")) {
                Tool.doToast(RegisterActivity.this, Tool.getStringbyId(mContext, R.string.tip_sms_failure));
            } else if (returnCode.equals("412")) {
                Tool.doToast(RegisterActivity.this, Tool.getStringbyId(mContext, R.string.tip_sms_error));
            } else if (returnCode.equals("413")) {
                Tool.doToast(RegisterActivity.this, Tool.getStringbyId(mContext, R.string.tip_mobile_already));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置密码
     */
    private void setPassword(String registkey) {
        // Second step of the chain: the registkey from isOKey, the phone, uk and the device id are
        // sent again together with the password.
        LoadNetDialog.getInstance().showLoadNetProcess(RegisterActivity.this,
                Tool.getStringbyId(mContext, R.string.tip_user_register));
        String uk = UkEncode.encrpt(RegisterActivity.this, mobileNo).trim();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("registkey", registkey);
            jsonObject.put("MobileNo", mobileNo);
            jsonObject.put("mobile", mobileNo);
            jsonObject.put("uk", uk);
            jsonObject.put("deviceid", PhoneInfo.getInstance(mContext).getSystemDeviceId());
            // Only the MD5 digest of the trimmed password is sent, never the plain text.
            jsonObject.put("password", Md5Util.getMd5(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.i(TAG, "password_send");
        OkHttpUtils
                .post()
                .url("http://pay.citycard.example:85/pub/sys/pay/nt/qcsetpassword")
                .tag(this)
                .params(StringUtils.getParams(jsonObject.toString()))
                .build()
                .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Tool.doToast(RegisterActivity.this, Tool.getStringbyId(mContext, R.string.tip_user_register_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i(TAG, "password_return" + response);
                        try {
                            if (StringUtils.isNotEmpty(response)) {
                                Gson gson = new Gson();
                                LPassword lPassword = gson.fromJson(response, LPassword.class);
                                System.out.println("设置密码:" + lPassword.toString());
                                // If getSuccess returns null, this call throws and the catch shows
                                // the generic registration error.
                                if (lPassword.getSuccess().equals("true")) {
                                    showOK();
                                } else if (lPassword.getSuccess().equals("false") || lPassword.getReturnCode().equals("431")) {
                                    Tool.doToast(RegisterActivity.this.mContext, lPassword.getInfo());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Tool.doToast(RegisterActivity.this, Tool.getStringbyId(mContext, R.string.tip_user_register_error));
                        }
                    }
                }));
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown ticks so none reach the button after the activity is
        // destroyed.
        handlerText.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
