/*
 * Runs the SMS-code step of adding a citizen card. A tap on the code button shows a waiting label,
 * disables the button and the mobile field, and hands timerUtils a callback with a 3 * 1000 delay;
 * that callback calls startTimer, which begins a countdown on handlerText. Each tick rewrites the
 * button label and posts message 1 again a second later while state is false. resetTimer ends the
 * countdown by setting state and enabling the button and field again, and time and state are
 * shared by the handler, startTimer and resetTimer.
 */
package com.cy.hd_card.activity.deal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cy.hd_card.R;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.utils.TimerUtils;
import com.cy.hd_card.utils.Tool;

/**
 * 添加市民卡界面
 */

public class AddSmkActivity extends BaseActivity {
    /**
     * Seconds left on the countdown; both startTimer and resetTimer set it back to 60.
     */
    private int time = 60;
    /**
     * When true, handleMessage stops scheduling the next tick.
     */
    private boolean state;

    private TimerUtils timerUtils = new TimerUtils();

    private EditText edit_bind_caredNo;
    private EditText edit_bind_mobileNo;
    private EditText edit_bind_sms_code;
    private Button btn_smk_code;
    private Button btn_smk_bind;

    @Override
    protected int layoutId() {
        return R.layout.activity_add_smk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Neither the 3-second delay nor the countdown outlives the screen.
        timerUtils.killTimer();
        handlerText.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initView() {
        edit_bind_caredNo = findViewById(R.id.edit_bind_caredNo);
        edit_bind_mobileNo = findViewById(R.id.edit_bind_mobileNo);
        edit_bind_sms_code = findViewById(R.id.edit_bind_sms_code);
        btn_smk_code = findViewById(R.id.btn_smk_code);
        btn_smk_bind = findViewById(R.id.btn_smk_bind);


    }

    @Override
    protected void initListener() {

        /**
         * 实名认证 验证码触发
         */
        btn_smk_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tool.doToast(AddSmkActivity.this.mContext, "执行");
                loading();
                // loading has already disabled the button, so further taps cannot queue more
                // timers while this delay runs.
                timerUtils.startTimer(3 * 1000, new TimerUtils.TimerCallBack() {
                    @Override
                    public void callback() {
                        startTimer();
                    }
                });

            }
        });


    }

    Handler handlerText = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Starting from 60, the label shows 60秒 down to 2秒. The message that finds time ==
                // 1 resets the screen instead of showing 1秒, so a run lasts about 59 one-second
                // ticks.
                if (time > 0) {
                    if (time == 1) {
                        resetTimer();
                    } else {
                        btn_smk_code.setText(time + "秒");
                        time--;
                        // resetTimer sets state, which breaks the chain of self-posted ticks here.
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

    public void loading() {
        btn_smk_code.setText(Tool.getStringbyId(mContext,R.string.tip_sms_waiting));
        btnGetCode(1);
    }

    public void startTimer() {
        time = 60;
        state = false;
        btnGetCode(1);
        handlerText.sendEmptyMessage(1);
    }

    public void resetTimer() {
        time = 60;
        state = true;
        btn_smk_code.setText(Tool.getStringbyId(mContext,R.string.user_register_send_code));
        btnGetCode(0);
    }

    /**
     * 0 enables the code button and the mobile-number field, 1 disables both, and any other value
     * changes nothing.
     */
    public void btnGetCode(int s) {

        switch (s) {
            case 0:
                btn_smk_code.setEnabled(true);
                edit_bind_mobileNo.setEnabled(true);
                break;
            case 1:
                btn_smk_code.setEnabled(false);
                edit_bind_mobileNo.setEnabled(false);
                break;
        }
    }




}
