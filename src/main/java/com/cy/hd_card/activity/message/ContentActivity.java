/*
 * Shows a message detail screen by inflating activity_content and binding its title, time and body
 * text views; it adds no listeners and sets no text of its own.
 */
package com.cy.hd_card.activity.message;

import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.base.BaseActivity;

public class ContentActivity extends BaseActivity {
    private TextView txt_content_title;
    private TextView txt_content_time;
    private TextView txt_content;

    @Override
    protected int layoutId() {
        return R.layout.activity_content;
    }

    @Override
    protected void initView() {
        // Each lookup relies on the id existing in activity_content, so layout changes must keep
        // these three ids.
        txt_content_title = findViewById(R.id.txt_content_title);
        txt_content_time = findViewById(R.id.txt_content_time);
        txt_content = findViewById(R.id.txt_content);

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        super.initData();
    }
}
