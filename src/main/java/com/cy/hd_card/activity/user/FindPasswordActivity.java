/*
 * Resets a member's login password in two steps that share one layout: a panel for phone number
 * and SMS code, then a panel for the new password, switched by view_visible. Requesting a code
 * posts the phone number, locks the button and phone field, and on an active reply starts a
 * 60-second countdown that handlerText drives by re-posting itself each second. Moving to step two
 * only checks that both fields are filled; the code itself travels with the new password in
 * setNewLoginPwd. The click handlers store mobileNo, sms_code and password in fields that the
 * network methods read later, and onDestroy drops any pending countdown tick.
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

public class FindPasswordActivity extends BaseActivity {
    private static final String TAG = "FindPasswordActivity";
    private LinearLayout llayout_user_find_verify;
    private EditText edit_find_mobileNo;
    private EditText edit_find_sms_code;
    private Button btn_find_sms_code;
    private Button btn_find_user;
    private LinearLayout llayout_user_find_finish;
    private EditText edit_find_password;
    private EditText edit_find_password_repeat;
    private Button btn_find_finish;

    /**
     * Seconds left on the SMS countdown; startTimer and resetTimer both put it back to 60.
     */
    private int time = 60;
    /**
     * When true, handlerText queues no further tick; startTimer sets it false and resetTimer sets
     * it true.
     */
    private boolean state;

    /**
     * Trimmed phone number taken at click time and read by getCode and setNewLoginPwd.
     */
    private String mobileNo;

    private String password;

    private String loginkey;

    /**
     * Code typed in step one, held until the password update is posted with it.
     */
    private String sms_code;

    @Override
    protected int layoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void initView() {
        llayout_user_find_verify = findViewById(R.id.llayout_user_find_verify);
        edit_find_mobileNo = findViewById(R.id.edit_find_mobileNo);
        edit_find_sms_code = findViewById(R.id.edit_find_sms_code);
        btn_find_sms_code = findViewById(R.id.btn_find_sms_code);
        btn_find_user = findViewById(R.id.btn_find_user);
        llayout_user_find_finish = findViewById(R.id.llayout_user_find_finish);
        edit_find_password = findViewById(R.id.edit_find_password);
        edit_find_password_repeat = findViewById(R.id.edit_find_password_repeat);
        btn_find_finish = findViewById(R.id.btn_find_finish);
        // The screen opens on the phone and code panel.
        view_visible(1);
    }

    @Override
    protected void initListener() {
        btn_find_sms_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //获取验证码
                mobileNo = edit_find_mobileNo.getText().toString().trim();
                // Only emptiness is checked here; the number is sent in whatever format was typed.
                if (StringUtils.isEmpty(mobileNo)) {
                    Tool.doToast(mContext, R.string.tip_mobile_error);
                    return;
                }
                getCode();
            }
        });

        btn_find_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read again here, so a number edited after the code request is
                // what gets used.
                mobileNo = edit_find_mobileNo.getText().toString().trim();
                sms_code = edit_find_sms_code.getText().toString().trim();
                if (StringUtils.isEmpty(mobileNo)) {
                    Tool.doToast(mContext, R.string.tip_mobile_error);
                    return;
                }
                if (StringUtils.isEmpty(sms_code)) {
                    Tool.doToast(mContext, R.string.tip_sms_code_error);
                    return;
                }
                // No request is made at this step; the code is checked only when setNewLoginPwd
                // posts it with the new password.
                view_visible(2);
            }
        });

        btn_find_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确认提交
                password = edit_find_password.getText().toString().trim();
                String password_repeat = edit_find_password_repeat.getText().toString().trim();
                // Checks run in order: both entries filled, then the trimmed first entry at least
                // six characters long (a five-character entry such as "abc12" is rejected), then
                // both entries equal.
                if (StringUtils.isEmpty(password) || StringUtils.isEmpty(password_repeat)) {
                    Tool.doToast(mContext, R.string.tip_password_error);
                    return;
                }
                if (password.length() < 6) {
                    Tool.doToast(mContext, R.string.tip_password_error_length);
                    return;
                }
                if (!password.equals(password_repeat)) {
                    Tool.doToast(mContext, R.string.tip_password_error_different);
                    return;
                }
                setNewLoginPwd();
            }
        });
    }


    /**
     * Index 1 shows the code panel, 2 shows the password panel; any other value leaves both as
     * they are.
     */
    private void view_visible(int index) {
        switch (index) {
            case 1:
                llayout_user_find_verify.setVisibility(View.VISIBLE);
                llayout_user_find_finish.setVisibility(View.GONE);
                break;
            case 2:
                llayout_user_find_verify.setVisibility(View.GONE);
                llayout_user_find_finish.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Each message with what 1 is one countdown tick. From startTimer, the first tick shows "60秒"
     * and drops time to 59; the tick that starts with time 2 shows "2秒" and sets 1; the next tick
     * sees 1 and resets, so the button counts 60 down to 2 before it is re-enabled. The Handler is
     * created with the activity on the main thread, so the ticks run there and may touch views.
     */
    Handler handlerText = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (time > 0) {
                    if (time == 1) {
                        resetTimer();
                        return;
                    }
                    btn_find_sms_code.setText(time + "秒");
                    time--;
                    // Once resetTimer has set state, the chain stops here instead of scheduling
                    // another tick.
                    if (!state) {
                        handlerText.sendEmptyMessageDelayed(1, 1000);
                    }
                } else {
                    resetTimer();
                }
            }
        }
    };

    /**
     * Locks the button and phone field while the code request is in flight, so the number cannot
     * change before the reply arrives.
     */
    public void loading() {
        btn_find_sms_code.setText(Tool.getStringbyId(mContext, R.string.tip_sms_waiting));
        btnGetCode(1);
    }

    /**
     * Called only after the server accepts the code request; sendEmptyMessage runs the first tick
     * right away instead of one second later.
     */
    public void startTimer() {
        time = 60;
        state = false;
        btnGetCode(1);
        handlerText.sendEmptyMessage(1);
    }

    /**
     * Puts back the send-code label and unlocks the controls; the countdown ends here, and so does
     * each failed code request.
     */
    public void resetTimer() {
        time = 60;
        state = true;
        btn_find_sms_code.setText(Tool.getStringbyId(mContext, R.string.user_register_send_code));
        btnGetCode(0);
    }

    /**
     * Type 0 enables the button and phone field, 1 disables both; other values change nothing.
     */
    public void btnGetCode(int type) {
        switch (type) {
            case 0:
                btn_find_sms_code.setEnabled(true);
                edit_find_mobileNo.setEnabled(true);
                break;
            case 1:
                btn_find_sms_code.setEnabled(false);
                edit_find_mobileNo.setEnabled(false);
                break;
        }
    }

    /**
     * Locks the controls before posting, and each reply path ends in startTimer or resetTimer, so
     * the lock is lifted by the countdown or by a failure.
     */
    public void getCode() {
        loading();
        String url = "http://app.card-service.example/api/Member/GetMobileCode";
        Map<String, String> params = new HashMap<String, String>();
        params.put("CellPhone", mobileNo);
        params.put("Type", "1");
        OkHttpUtils.post().url(url).params(params).tag(this).build().execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Tool.doToast(FindPasswordActivity.this, "获取验证码失败，请重试");
                resetTimer();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // The reply is read with RegisterActivity's response type; Active decides the
                    // branch and Message is shown on refusal. An empty or unparsable body makes
                    // Gson throw or return null, which lands in the catch below and resets the
                    // button.
                    RegisterActivity.GetCodeResponse res = new Gson().fromJson(response, RegisterActivity.GetCodeResponse.class);
                    if (res.Active) {
                        Tool.doToast(FindPasswordActivity.this, "验证码已发送");
                        startTimer();
                    } else {
                        Tool.doToast(FindPasswordActivity.this, res.Message);
                        resetTimer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Tool.doToast(FindPasswordActivity.this, "获取验证码失败，请重试");
                    resetTimer();
                }
            }
        }));
    }


    private void verify() {
        LoadNetDialog.getInstance().showLoadNetProcess(mContext, "");
        String uKey = UkEncode.encrpt(mContext, mobileNo).trim();
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobileNo);
            json.put("uk", uKey);
            json.put("certificateNo", "");
            json.put("deviceid", PhoneInfo.getInstance(mContext).getSystemDeviceId());
            json.put("veryCode", sms_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.i(TAG, "verify_send" + json.toString());
        Map<String, String> params = StringUtils.getParams(json.toString());
        OkHttpUtils
                .post()
                .url("http://verify.card-service.example:85/pub/sys/pay/nt/qcVerifyUserByDL")
                .params(params)
                .tag(this)
                .build()
                .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Tool.doToast(mContext, R.string.tip_message_verify_error);
                        LogUtils.i(TAG, "verify_return_error" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            if (StringUtils.isNotEmpty(response)) {
                                LogUtils.i(TAG, "verify_return" + response);
                                JSONObject json = new JSONObject(response);
                                String success = json.getString("success");
                                String info = json.getString("info");
                                if (success.equals("true")) {
                                    Tool.doToast(mContext, info);
                                    loginkey = json.getString("loginkey");
                                    view_visible(2);
                                } else {
                                    //验证未通过
                                    Tool.doToast(mContext, info);
                                }
                            } else {
                                Tool.doToast(mContext, R.string.tip_message_verify_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tool.doToast(mContext, R.string.tip_message_verify_error);
                        }
                    }
                }));
    }

    /**
     * Posts phone, new password and SMS code together; the step-one and step-two click handlers
     * must both have run so that all three fields are filled. The loading dialog is shown before
     * the request.
     */
    public void setNewLoginPwd() {
        LoadNetDialog.getInstance().showLoadNetProcess(mContext, "");
        String url = "http://app.card-service.example/api/Member/UpdatePwd";
        Map<String, String> params = new HashMap<String, String>();
        params.put("CellPhone", mobileNo);
        params.put("Password", password);
        params.put("Code", sms_code);
        OkHttpUtils.post().url(url).params(params).tag(this).build().execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Tool.doToast(FindPasswordActivity.this, "修改密码失败，请稍后重试");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // Same rule as the code reply: Active true means success, false shows the
                    // server's Message, and a body that fails to parse falls into the catch with
                    // the generic failure toast.
                    FindPasswordResponse res = new Gson().fromJson(response, FindPasswordResponse.class);
                    if (res.Active) {
                        Tool.doToast(FindPasswordActivity.this, "密码修改成功");
                    } else {
                        Tool.doToast(FindPasswordActivity.this, res.Message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Tool.doToast(FindPasswordActivity.this, "修改密码失败，请稍后重试");
                }
            }
        }));
    }

    /**
     * Gson fills these fields by matching the JSON keys Active, Obj and Message; the callbacks
     * read only Active and Message.
     */
    class FindPasswordResponse {
        public boolean Active;
        public String Obj;
        public String Message;

    }

    @Override
    protected void onDestroy() {
        // Drops any queued countdown tick so that no handleMessage call touches the button after
        // the activity is gone.
        handlerText.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
