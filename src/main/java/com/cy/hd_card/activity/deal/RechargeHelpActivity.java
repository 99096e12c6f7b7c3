/*
 * Shows the recharge help layout; it has no listeners, data or state of its own.
 */
package com.cy.hd_card.activity.deal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cy.hd_card.R;

public class RechargeHelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_help);
    }
}
