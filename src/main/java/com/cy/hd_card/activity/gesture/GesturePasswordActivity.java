/*
 * Drives a gesture-pattern screen in one of two modes chosen from intent extras: setting a new
 * pattern, or unlocking with the pattern already stored for the local user. In set mode the first
 * drawing must be at least five characters, and a second matching drawing is saved by
 * savePassword. In unlock mode a match triggers checkToken, which posts the stored token and
 * mobile number to the server and, on success, opens MainActivity or just finishes. The drawing
 * callback branches on isFirstSettings, isFirstInput, firstPassword and status, which initView and
 * initData fill in.
 */
package com.cy.hd_card.activity.gesture;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.MainActivity;
import com.cy.hd_card.base.ActivityManager;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.entity.UserEntity;
import com.cy.hd_card.utils.CheckUtils;
import com.cy.hd_card.utils.DisplayUtil;
import com.cy.hd_card.utils.MyStringCallback;
import com.cy.hd_card.utils.PhoneInfo;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.utils.UkEncode;
import com.cy.hd_card.widget.LoadNetDialog;
import com.cy.hd_card.widget.gestureview.GestureContentView;
import com.cy.hd_card.widget.gestureview.GestureDrawline;
import com.cy.okhttputils.OkHttpUtils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GesturePasswordActivity extends BaseActivity {

    /**
     * 解锁
     */
    public static final String IS_GESTURE_TOKEN = "istokenVerify";
    /**
     * 手势密码
     */
    public static final String GESTURE = "gesturePasswrod";
    /**
     * 0为设置手势密码，其他为验证手势密码
     */
    public static final String IS_SET = "is_settings_verify";
    /**
     * Passed to checkToken: INPUT_TYPE_OK means open MainActivity after a successful check; any
     * other value just closes this screen.
     */
    public static final int INPUT_TYPE_NO = 0;
    public static final int INPUT_TYPE_OK = 1;
    /**
     * Static, so the pending double-back state is shared by every instance; exitBy2Click reads and
     * sets it.
     */
    private static Boolean isExit = false;
    /**
     * In set mode, true while waiting for the first drawing and false while waiting for the
     * confirming one.
     */
    boolean isFirstInput = true;
    /**
     * Loaded from the stored user in initView; set mode overwrites it with the first drawing, and
     * unlock mode compares each drawing against it.
     */
    String firstPassword;
    private GestureContentView contentView;
    private TextView textView_gesture_title;
    private String title;
    //方式
    private int type;
    private FrameLayout gesture_password_input;
    private TextView textView_forget_gestuePassword;
    /**
     * False in set mode (IS_SET == 0) and true in unlock mode.
     */
    boolean isFirstSettings;
    private int viewWidth;

    @Override
    public void initView() {
        gesture_password_input = findViewById(R.id.gesture_password_input);
        textView_gesture_title = findViewById(R.id.textView_gesture_title);
        textView_forget_gestuePassword = findViewById(R.id.textView_forget_gestuePassword);

        Object[] arrays = DisplayUtil.getScreenArray(this);
        int width = ((Integer) arrays[0]);
        // The pattern view takes 80% of the screen width, e.g. 1080 px gives 864 px.
        viewWidth = width * 8 / 10;

        //取本地该用户手势密码
        UserEntity userEntity = PreferencesToolkits.getLocalUserInfo(this);
        firstPassword = userEntity.getGesturePasswrod();

        //绘制手势view
        contentView = new GestureContentView(this, viewWidth, false, "", new GestureDrawline.GestureCallBack() {
            @Override
            public void onGestureCodeInput(String inputCode) {
                // Set mode, first drawing: codes shorter than five characters are rejected and
                // isFirstInput stays true.
                if (!isFirstSettings && isFirstInput) {
                    if (inputCode.length() < 5) {
                        Tool.doToast(GesturePasswordActivity.this, R.string.gesture_token1);
                        contentView.clearDrawlineState(8);
                    } else {
                        Tool.doToast(GesturePasswordActivity.this, R.string.gesture_token2);
                        firstPassword = inputCode;
                        contentView.clearDrawlineState(0);
                        isFirstInput = false;
                    }
                } else if (!isFirstSettings && !isFirstInput) {

                    if (inputCode.equals(firstPassword)) {//密码相同
                        Tool.doToast(GesturePasswordActivity.this, R.string.gesture_token3);
                        savePassword();
                        contentView.clearDrawlineState(10000);
                    } else {
                        Tool.doToast(GesturePasswordActivity.this, R.string.gesture_token4);
                        contentView.clearDrawlineState(8);
                        isFirstInput = true;
                    }
                } else if (isFirstSettings && status == intoApp) {//解锁
                    if (inputCode.equals(firstPassword)) {//密码相同
                        checkToken(INPUT_TYPE_OK);
                    } else {
                        Tool.doToast(GesturePasswordActivity.this, R.string.gesture_token6);
                        contentView.clearDrawlineState(8);
                    }
                } else if (isFirstSettings && status == sleepApp) {//解锁
                    if (inputCode.equals(firstPassword)) {//密码相同
                        checkToken(2);
                    } else {
                        Tool.doToast(GesturePasswordActivity.this, R.string.gesture_token6);
                        contentView.clearDrawlineState(8);
                    }
                } else {
                    Tool.doToast(GesturePasswordActivity.this, R.string.gesture_token7);
                }
            }

            @Override
            public void checkSuccess() {

            }

            @Override
            public void checkFail() {

            }

        });
        //添加手势密码view
        contentView.setParentView(gesture_password_input);
    }

    @Override
    protected void initListener() {
        textView_forget_gestuePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除本地密码及相应信息
                PreferencesToolkits.updateLocalUserInfo(mContext, new UserEntity());
                ActivityManager.exit();
                transfer(MainActivity.class);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // getExtras() must be non-null; a missing key reads as 0, so a missing IS_SET opens set
        // mode and a missing status matches neither unlock case.
        type = getIntent().getExtras().getInt(IS_SET);
        status = getIntent().getExtras().getInt(IS_GESTURE_TOKEN);
        if (type == 0) {
            isFirstSettings = false;
            title = getResources().getString(R.string.set_gesture_password);
        } else {
            isFirstSettings = true;
            title = getResources().getString(R.string.input_gesture_password);
        }
        textView_gesture_title.setText(title);
    }

    /**
     * Unlock context from the IS_GESTURE_TOKEN extra, compared against intoApp and sleepApp in the
     * drawing callback.
     */
    private int status;
    public static final int intoApp = 0x0002;
    public static final int sleepApp = 0x0003;

    /**
     * The type parameter hides the field of the same name; it only decides whether MainActivity is
     * opened after a successful check.
     */
    private void checkToken(final int type) {
        LoadNetDialog.getInstance().showLoadNetProcess(this, "");
        String mobile = PreferencesToolkits.getLocalUserInfo(this).getMobileNo();
        String token = PreferencesToolkits.getLocalUserInfo(this).getToken();
        JSONObject jsonObject = new JSONObject();
        try {
            // The token and mobile number are each passed through UkEncode.encrpt; the mobile
            // number is also sent in plain form.
            jsonObject.put("token", UkEncode.encrpt(this, token));
            jsonObject.put("deviceid", PhoneInfo.getInstance(this).getSystemDeviceId());
            jsonObject.put("mobile", mobile);
            jsonObject.put("uk", UkEncode.encrpt(this, mobile));
            jsonObject.put("update", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("验证token：" + jsonObject.toString());
        OkHttpUtils.post()
                .url("http://card-service.example:85/pub/sys/pay/nt/qctesttoken")
                .params(StringUtils.getParams(jsonObject.toString()))
                .tag(this)
                .build()
                .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error the drawing is cleared so the user can try again.
                        contentView.clearDrawlineState(0);
                        Tool.doToast(GesturePasswordActivity.this, R.string.gesture_token_verfy);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("验证token：" + response);
                        try {
                            if (StringUtils.isNotEmpty(response)) {
                                JSONObject object = new JSONObject(response);
                                String code = object.getString("returnCode");
                                String msg = object.getString("success");
                                // When CheckUtils rejects the response, the drawing is cleared and
                                // the method returns without its own toast.
                                boolean result = CheckUtils.checkReturnCode(object.toString(), GesturePasswordActivity.this);
                                if (!result) {
                                    contentView.clearDrawlineState(0);
                                    return;
                                }

                                // lastLoginTime is saved whenever it is present and CheckUtils
                                // passed, even if the code check below then fails.
                                if (object.has("lastLoginTime")) {
                                    String lastLoginTime = object.getString("lastLoginTime");
                                    UserEntity entity = PreferencesToolkits.getLocalUserInfo(GesturePasswordActivity.this);
                                    entity.setLastLoginTime(lastLoginTime);
                                    PreferencesToolkits.updateLocalUserInfo(GesturePasswordActivity.this, entity);
                                }
                                // Success needs returnCode "200" and success "true" as strings; a
                                // missing key makes getString throw, which the catch handles like
                                // a failure.
                                if (code.equals("200") && msg.equals("true")) {
                                    contentView.clearDrawlineState(0);
                                    Tool.doToast(GesturePasswordActivity.this, R.string.gesture_token5);
                                    if (type == INPUT_TYPE_OK) {
                                        transfer(MainActivity.class);
                                    }
                                    finishView(GesturePasswordActivity.this);
                                } else {
                                    contentView.clearDrawlineState(0);
                                    Tool.doToast(GesturePasswordActivity.this, R.string.gesture_token_verfy);
                                }
                            } else {
                                contentView.clearDrawlineState(0);
                                Tool.doToast(GesturePasswordActivity.this, R.string.gesture_token_verfy);
                            }
                        } catch (JSONException e) {
                            contentView.clearDrawlineState(0);
                            Tool.doToast(GesturePasswordActivity.this, R.string.gesture_token_verfy);
                            e.printStackTrace();
                        }
                    }
                }));
    }

    /**
     * Persists the confirmed pattern into the stored user, then closes the screen.
     */
    private void savePassword() {
        UserEntity userEntity = PreferencesToolkits.getLocalUserInfo(this);
        userEntity.setGesturePasswrod(firstPassword);
        PreferencesToolkits.updateLocalUserInfo(this, userEntity);
        finishView(GesturePasswordActivity.this);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_gesture_password;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If no pattern is stored when the screen is destroyed, e.g. set mode left before
        // confirming, the stored user is reset to an empty one.
        if (StringUtils.isEmpty(PreferencesToolkits.getLocalUserInfo(this).getGesturePasswrod())) {
            PreferencesToolkits.updateLocalUserInfo(mContext, new UserEntity());
        }
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); // 调用双击退出函数
        }
        return false;
    }

    /**
     * The first press sets isExit and starts a 2000 ms timer that clears it; a second press inside
     * that window exits the app. Presses at 0 s and 1.5 s exit; at 0 s and 2.5 s the second counts
     * as a new first press.
     */
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            Tool.doToast(this, R.string.exit_app);
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            MyApplication.getInstance(this).doExitNoConfirm(this);
        }
    }

}
