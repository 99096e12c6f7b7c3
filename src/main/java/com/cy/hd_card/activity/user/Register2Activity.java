/*
 * Runs the second registration step: it takes the mobile number and SMS code passed by
 * Register1Activity, checks the account name and the twice-entered password on the device, and
 * posts all four values to the register endpoint. On a reply marked Active it reports RESULT_OK
 * and closes, which also makes Register1Activity close. Any other outcome shows a toast and leaves
 * the form open for another try.
 */
package com.cy.hd_card.activity.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cy.hd_card.R;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.utils.MyStringCallback;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.widget.LoadNetDialog;
import com.cy.okhttputils.OkHttpUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class Register2Activity extends BaseActivity {
    private EditText edit_register_userName,edit_register_password,edit_register_password_repeat;
    private Button btn_register_user;
    /**
     * mobileNo and smsCode come from the intent in initData; userName and password are refreshed
     * on each click before register reads them.
     */
    private String mobileNo,smsCode,userName,password;//手机号，验证码，账号，密码

    /**
     * Gson matches the Active and Message fields of the reply by name.
     */
    class RegisterResponse {
        public boolean Active;
        public String Message;
    }

    @Override
    protected int layoutId() { return R.layout.activity_register2; }

    @Override
    protected void initView() {
        edit_register_userName = findViewById(R.id.edit_register_userName);
        edit_register_password = findViewById(R.id.edit_register_password);
        edit_register_password_repeat = findViewById(R.id.edit_register_password_repeat);
        btn_register_user = findViewById(R.id.btn_register_user);
    }

    @Override
    protected void initListener() {
        btn_register_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = edit_register_userName.getText().toString().trim();
                password = edit_register_password.getText().toString().trim();
                String password_repeat = edit_register_password_repeat.getText().toString().trim();
                // Checks run in order and stop at the first failure: empty account, empty
                // password, short password, then mismatch.
                if (StringUtils.isEmpty(userName)) {
                    Tool.doToast(mContext, Tool.getStringbyId(mContext, R.string.tip_user_no_error));
                    return;
                } else if (StringUtils.isEmpty(password) || StringUtils.isEmpty(password_repeat)) {
                    Tool.doToast(mContext, R.string.tip_password_error);
                    return;
                } else if (password.length() < 6 || password_repeat.length() < 6) {
                    Tool.doToast(mContext, R.string.tip_password_error_length);
                    return;
                } else if (!password.equals(password_repeat)) {
                    Tool.doToast(mContext, R.string.tip_password_error_different);
                    return;
                }
                register();
            }
        });
    }

    @Override
    protected void initData() {
        // Extras set by Register1Activity under these keys; the code is sent unchanged in
        // register.
        mobileNo = getIntent().getStringExtra("MobileNo");
        smsCode = getIntent().getStringExtra("Code");
    }

    private void register() {
        // Shows the progress dialog before the request starts.
        LoadNetDialog.getInstance().showLoadNetProcess(this,Tool.getStringbyId(mContext, R.string.tip_user_register));
        Map<String, String> map = new HashMap<>();
        map.put("Account", userName);
        map.put("CellPhone", mobileNo);
        map.put("Password", password);
        map.put("Code", smsCode);
        OkHttpUtils.post().url("http://app.citycard.example/api/Member/Register").tag(this).params(map).build()
                .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only the exception message is shown; the form stays open for another
                        // attempt.
                        Tool.doToast(Register2Activity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(String responseBody, int id) {
                        try {
                            // A null result from an empty body, or a parse error, ends in the
                            // catch with the generic registration-error toast.
                            RegisterResponse response = new Gson().fromJson(responseBody, RegisterResponse.class);
                            if (response.Active) {
                                registerSuccess();
                            } else {
                                Tool.doToast(Register2Activity.this, response.Message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Tool.doToast(Register2Activity.this, R.string.tip_user_register_error);
                        }
                    }
                }));
    }

    private void registerSuccess() {
        Tool.doToast(this, "注册成功");
        // RESULT_OK is what Register1Activity waits for before closing itself, so both steps close
        // after a successful registration.
        setResult(RESULT_OK);
        finishView(this);
    }
}
