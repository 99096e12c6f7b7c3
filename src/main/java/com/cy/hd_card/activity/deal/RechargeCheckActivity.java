/*
 * Lists the recharge orders passed in the "list" extra. When one is tapped, its order number, card
 * number and amount are copied into MyApplication's static recharge fields, useMode is set to
 * 1002, NFC_TypeActivity opens and this list closes.
 */
package com.cy.hd_card.activity.deal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.deal.nfc.NFC_TypeActivity;
import com.cy.hd_card.adapter.RechargeCheckAdapter;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.entity.RechargeCheckEntity;

import java.util.List;

public class RechargeCheckActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_check);

        // The unchecked cast assumes the sender stored a List of RechargeCheckEntity under "list".
        final List<RechargeCheckEntity> list = (List<RechargeCheckEntity>) getIntent().getSerializableExtra("list");
        RechargeCheckAdapter adapter = new RechargeCheckAdapter(this,R.layout.item_recharge_check,list);

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // DealMethodActivity fills these same static fields after placing an order, so
                // both paths reach NFC_TypeActivity with the same fields set.
                MyApplication.rechargeOrderNo = list.get(position).OrderSn;
                MyApplication.rechargeCardNo = list.get(position).CityCardNumber;
                MyApplication.rechargeAmount = list.get(position).Amount;
                MyApplication.useMode=1002;
                Intent intent = new Intent(RechargeCheckActivity.this, NFC_TypeActivity.class);
                startActivityForResult(intent,0);
                // finish runs right after the launch, so this list is not on the back stack behind
                // NFC_TypeActivity.
                finish();
            }
        });
    }
}
