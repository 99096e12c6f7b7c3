/*
 * Lets the user choose between the phone's own NFC and an external Bluetooth card reader before a
 * card is read or written. MyApplication.useMode, set by the calling screen, selects the tip text
 * and how the next screen is started. In mode 1003, NFC_inActivity or NFC_outActivity is started
 * for a result, and this screen stays open to relay the card number back to its own caller. In
 * every other mode it hands over to the chosen screen and finishes.
 */
package com.cy.hd_card.activity.deal.nfc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.deal.RechargeSelectActivity;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.base.MyApplication;

public class NFC_TypeActivity extends BaseActivity {

	private TextView txt_nfc_type_tip;
	private LinearLayout llayhout_nfc_type_in;
	private LinearLayout llayhout_nfc_type_out;


	@Override
	protected int layoutId() {
		return R.layout.activity_nfc_type;
	}

	@Override
	protected void initView() {
		txt_nfc_type_tip = findViewById(R.id.txt_nfc_type_tip);
		llayhout_nfc_type_in = findViewById(R.id.llayhout_nfc_type_in);
		llayhout_nfc_type_out = findViewById(R.id.llayhout_nfc_type_out);
	}

	@Override
	protected void initListener() {
		llayhout_nfc_type_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 1002 and unknown modes take the same path here; only 1003 waits for a
				// result.
				if(MyApplication.useMode == 1002){
					transfer(NFC_inActivity.class);
					finish();
				}else if(MyApplication.useMode == 1003){
					Intent intent = new Intent(mContext, NFC_inActivity.class);
					startActivityForResult(intent, RechargeSelectActivity.REQUEST_CODE_RECHARGE_SELECT);
				}else{
					transfer(NFC_inActivity.class);
					finish();
				}
			}
		});
		llayhout_nfc_type_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Bluetooth route first asks the user to switch the reader on, and moves on
				// only when the confirm button is pressed.
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("请先开启蓝牙读卡器。开启后点击“确定”按钮进行下一步操作。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(MyApplication.useMode == 1002){
							transfer(NFC_outActivity.class);
							finish();
						}else if(MyApplication.useMode == 1003){
							Intent intent = new Intent(mContext, NFC_outActivity.class);
							startActivityForResult(intent, RechargeSelectActivity.REQUEST_CODE_RECHARGE_SELECT);
						}else{
							transfer(NFC_outActivity.class);
							finish();
						}
					}
				}).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initData() {
		super.initData();
		// Mode 1003 and unknown modes share the card-reading prompt; only 1002 shows the recharge
		// prompt.
		if(MyApplication.useMode == 1002){
			txt_nfc_type_tip.setText("请选择充值设备");
		}else if(MyApplication.useMode == 1003){
			txt_nfc_type_tip.setText("请选择读卡设备");
		}else{
			txt_nfc_type_tip.setText("请选择读卡设备");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the reader's cardNum and the request code back to whoever started this screen; a
		// reader that closes without RESULT_OK leaves this screen open.
		switch (resultCode) {
			case RESULT_OK:
				Bundle extraData = data.getExtras();
				String cardNum = extraData.getString("cardNum");
				Intent intent = new Intent();
				intent.putExtra("requestCode", requestCode);
				intent.putExtra("cardNum", cardNum);
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}
}
