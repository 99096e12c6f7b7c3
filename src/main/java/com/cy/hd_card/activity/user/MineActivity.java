/*
 * Shows the personal centre. On every resume it reloads the saved user and displays the client
 * name. Its buttons open the password screen or ask to log out, and logging out overwrites the
 * saved user with a blank entity and closes the screen.
 */
package com.cy.hd_card.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.entity.UserEntity;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.hd_card.utils.StringUtils;

/**
 * (我的)个人中心页面
 *
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layout_mine_name, layout_mine_password, layout_mine_exit;
    private TextView txt_mine_name;

    @Override
    protected int layoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initView() {
        layout_mine_name = findViewById(R.id.layout_mine_name);
        txt_mine_name = findViewById(R.id.txt_mine_name);
        layout_mine_password = findViewById(R.id.layout_mine_password);
        layout_mine_exit = findViewById(R.id.layout_mine_exit);
    }

    @Override
    protected void initListener() {
        layout_mine_password.setOnClickListener(this);
        layout_mine_exit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the user in onResume, not at creation, refreshes the name after returning from a
        // screen such as login that saved a new user.
        UserEntity userEntity = PreferencesToolkits.getLocalUserInfo(MineActivity.this);
        //如果用户名已经保存，赋值，否则显示默认名称
        if (StringUtils.isNotEmpty(userEntity.getUserId()) && StringUtils.isNotEmpty(userEntity.getClientName())) {
            String name = userEntity.getClientName();
            txt_mine_name.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_mine_password: // 修改登录密码
                transfer(FindPasswordActivity.class);
                // Finishing after the transfer means going back from the password screen skips
                // this page.
                finish();
                break;
            case R.id.layout_mine_exit: // 注销退出
                logout();
                break;
        }
    }

    /**
     * 确认后注销当前账户
     */
    private void logout() {
        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否注销当前账户?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writing a blank UserEntity clears the saved ID and name. Passing null
                        // for "否" simply dismisses the dialog.
                        UserEntity entity = new UserEntity();
                        PreferencesToolkits.updateLocalUserInfo(mContext, entity);
                        finishView(MineActivity.this);
                    }
                }).setNegativeButton("否", null).show();
    }

}
