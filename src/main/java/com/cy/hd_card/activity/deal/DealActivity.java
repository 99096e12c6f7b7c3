/*
 * Reads an amount typed by the user and checks that it parses as a positive int. If it does,
 * DealMethodActivity opens with the trimmed text under MONEY and this screen closes; the add-card
 * row opens AddSmkActivity instead.
 */
package com.cy.hd_card.activity.deal;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cy.hd_card.R;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;

public class DealActivity extends BaseActivity {
    private LinearLayout llayout_deal_add_card;
    private EditText edit_input_account;
    private Button btn_deal_next;
    /**
     * Extra key that carries the validated amount text.
     */
    public static final String MONEY="deal_money";

    @Override
    protected int layoutId() {
        return R.layout.activity_deal;
    }


    @Override
    protected void initView() {
        llayout_deal_add_card=findViewById(R.id.llayout_deal_add_card);
        edit_input_account=findViewById(R.id.edit_input_account);
        btn_deal_next=findViewById(R.id.btn_deal_next);
    }

    @Override
    protected void initListener() {
        llayout_deal_add_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transfer(AddSmkActivity.class);
            }
        });

        btn_deal_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountStr = edit_input_account.getText().toString().trim();

                // The text is trimmed first, so input made only of spaces also fails here, before
                // any parsing.
                if (StringUtils.isEmpty(accountStr)) {
                    Tool.doToast(mContext, R.string.tip_account_error);
                    return;
                }

                // Non-digits and values beyond int range, for example "12.5" or "99999999999", are
                // rejected with the same toast as empty input.
                int account;
                try {
                    account=Integer.parseInt(accountStr);
                } catch (NumberFormatException e) {
                    Tool.doToast(mContext, R.string.tip_account_error);
                    return;
                }
                // Zero and negatives such as "-3" parse without error but are rejected here.
                if(account<=0){
                    Tool.doToast(mContext, R.string.tip_account_error);
                    return;
                }


                // The trimmed text is forwarded, not the parsed int, so "007" goes on as "007".
                // finish takes this screen off the back stack.
                transfer(DealMethodActivity.class, MONEY, accountStr);
                finish();
            }
        });
    }
}
