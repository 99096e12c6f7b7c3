/*
 * Lets the user pick a recharge amount and a card number, then hands both on to payment. On start
 * it loads the amount options from CardService2 into the list adapter. For a logged-in user it
 * also asks WebOper for recharge orders not yet written to a card and offers to resume them.
 * nextStep is public, and the adapter is given this activity through setActivity; it checks the
 * card number and opens DealMethodActivity. The card field can also be filled from a returned
 * result or by tapping an IsoDep card while NFC foreground dispatch is on between onResume and
 * onPause.
 */
package com.cy.hd_card.activity.deal;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.WebActivity;
import com.cy.hd_card.activity.card.WebOper;
import com.cy.hd_card.activity.deal.nfc.NFC_TypeActivity;
import com.cy.hd_card.adapter.RechargeSelectAdapter;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.entity.MessageEntity;
import com.cy.hd_card.entity.RechargeCheckEntity;
import com.cy.hd_card.entity.RechargeSelectEntity;
import com.cy.hd_card.utils.IntentFactory;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.utils.nfc.CardManager;
import com.cy.hd_card.widget.LoadNetDialog;
import com.cy.hd_card.widget.MyTitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivavel.api.CardService2;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class RechargeSelectActivity extends BaseActivity {

	/**
	 * Backing list shared with the adapter; rechargeSelect appends to this same instance, so the
	 * adapter shows new items once notifyDataSetChanged is called.
	 */
	List<RechargeSelectEntity> list = new ArrayList<RechargeSelectEntity>();

	EditText edit_card_num;

	MyTitleBar titleBar;

	RechargeSelectAdapter adapter;

	/**
	 * Also used by NFC_TypeActivity as the request code when it starts a reader screen for a
	 * result.
	 */
	public static final int REQUEST_CODE_RECHARGE_SELECT = 1011;

	@Override
	protected int layoutId() {
		return R.layout.activity_recharge_select;
	}

	@Override
	protected void initView() {
		edit_card_num = findViewById(R.id.edit_card_num);
		ListView listView = findViewById(R.id.listView);
		titleBar = findViewById(R.id.title);
		adapter = new RechargeSelectAdapter(this, R.layout.item_recharge_select, list);
		listView.setAdapter(adapter);
		adapter.setActivity(this);
		// NFC setup runs after the views are bound because it changes the visibility of nfc_hint.
		initNfc();
	}

	@Override
	protected void initListener() {
		titleBar.getTitleBarRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RechargeSelectActivity.this, RechargeHelpActivity.class);
				// Started for a result with request code 0; onActivityResult copies a returned
				// cardNum into the card field.
				RechargeSelectActivity.this.startActivityForResult(intent, 0);
			}
		});

		findViewById(R.id.nfc_hint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentFactory.transfer(RechargeSelectActivity.this, WebActivity.class, "web_url", "http://mall.cardshop.example/Mall/Home/ProductDetail?id=910");
			}
		});

	}

	@Override
	protected void initData() {
		// The amount options load whether or not anyone is logged in; the pending-order check
		// below runs only when a user id is stored.
		rechargeSelect();

		String uId = PreferencesToolkits.getLocalUserInfo(this).getUserId();
		if(StringUtils.isEmpty(uId)){
			return;
		}
		// The dialog is shown only after the user id check, so an empty id never leaves it
		// showing.
		LoadNetDialog.getInstance().showLoadNetProcess(mContext, "");
		WebOper.rechargeCheck(this, uId, new WebOper.WebOperCallback() {
			@Override
			public void onResponse(String response, int id) {
				Gson gson = new Gson();
				// TypeToken keeps the generic element type, so Gson builds RechargeCheckEntity
				// objects rather than generic maps.
				Type type = new TypeToken<MessageEntity<List<RechargeCheckEntity>>>(){}.getType();
				final MessageEntity<List<RechargeCheckEntity>> message = gson.fromJson(response, type);
				// The reply is only acted on when Active is true. MyStringCallback hides the loading
				// dialog on success and on error.
				if(message.Active){
					int count = message.Obj.size();
					// A single pending order goes straight to the write flow with its order
					// number. Several orders go to RechargeCheckActivity as a list; none asks nothing.
					if(count == 1){
						final RechargeCheckEntity entity = message.Obj.get(0);
						String s = "您有" + count + "笔充值订单尚未进行写卡，是否开始充值写卡?\n\n卡号：" + entity.CityCardNumber + "\n\n充值金额：" + entity.Amount +
								"元\n\n选择 “是” 进行充值写卡，选择 “否” 进行新一笔充值交易。";
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage(s).setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The order is passed on through static fields on MyApplication,
								// not intent extras; useMode 1002 makes NFC_TypeActivity show its
								// recharge prompt.
								MyApplication.rechargeOrderNo = entity.OrderSn;
								MyApplication.rechargeCardNo = entity.CityCardNumber;
								MyApplication.rechargeAmount = entity.Amount;
								MyApplication.useMode = 1002;
								transfer(NFC_TypeActivity.class);
								finish();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}else if(count > 1){
						String s = "您有" + count + "笔充值订单尚未进行写卡，是否开始写卡充值?\n\n选择 “是” 进行充值写卡，选择 “否” 进行新一笔充值交易。";
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage(s).setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Gson fills a List field with an ArrayList, which is
								// Serializable, so the whole list can travel as one extra.
								transfer(RechargeCheckActivity.class, "list", (Serializable) message.Obj);
								finish();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so any screen started for a result from here that returns
		// RESULT_OK has to include a cardNum extra.
		switch (resultCode) {
			case RESULT_OK:
				Bundle extraData = data.getExtras();
				String cardNum = extraData.getString("cardNum");
				edit_card_num.setText(cardNum);
				break;
		}
	}

	public void rechargeSelect(){
		// Each callback appends to the existing list without clearing it, so calling this again
		// adds the options a second time.
		CardService2.moneySelectList(mContext, new CardService2.MoneySelectListCallback() {
			@Override
			public void onResult(List<RechargeSelectEntity> response) {
				List<RechargeSelectEntity> list2 = new ArrayList<RechargeSelectEntity>();
				for(RechargeSelectEntity select : response){
					list2.add(select);
				}
				list.addAll(list2);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Takes the selected product id and the amount to pay. The length check runs first: an
	 * 18-character entry gets the first toast. A 19-character entry whose first eight characters
	 * differ from the fixed prefix gets the second toast. Only a matching entry reaches the
	 * confirmation dialog.
	 */
	public void nextStep(final String productId, final String amount){
		final String cardNum = edit_card_num.getText().toString().trim();
		if(StringUtils.isEmpty(cardNum) || cardNum.length() < 19){
			Tool.doToast(this, "请先输入要充值的卡号");
		}else if(!cardNum.substring(0, 8).equals("31049512")){
			Tool.doToast(this, "输入的卡号不是有效卡号");
		} else {
			String s = "请确认以下充值信息：\n\n充值卡号：" + cardNum + "\n\n支付金额：" + amount + "元 (含手续费)\n\n是否继续充值？";
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage(s).setPositiveButton("充值", new
					DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Card number, amount and product id go to DealMethodActivity under these
					// extra keys, and this screen finishes so it is not left behind it.
					Intent intent = new Intent(RechargeSelectActivity.this, DealMethodActivity.class);
					Bundle args = new Bundle();
					args.putString("CardNo", cardNum);
					args.putString("Amount", amount);
					args.putString("ProductID", productId);
					intent.putExtras(args);

					startActivity(intent);
					finish();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}

	/**
	 * NFC
	 */
	private NfcAdapter mAdapter;
	/**
	 * Relaunches this same activity with SINGLE_TOP, so a tapped tag is delivered to onNewIntent
	 * instead of creating a new instance.
	 */
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;

	private void initNfc(){
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		mPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		try {
			// The catch is there only because addDataType declares a checked exception.
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
		}
		mFilters = new IntentFilter[] {
				ndef,
		};
		// Each inner array is one alternative: a tag matches if it supports IsoDep, or if it
		// supports NfcA.
		mTechLists = new String[][] { new String[] { IsoDep.class.getName() },
				new String[] { NfcA.class.getName() }, };

		// The hint is shown only when the device has no NFC adapter; with an adapter, enabled or
		// not, it stays hidden.
		if (mAdapter==null) {
			findViewById(R.id.nfc_hint).setVisibility(View.VISIBLE);
		} else if(!mAdapter.isEnabled()) {
			findViewById(R.id.nfc_hint).setVisibility(View.GONE);
		} else {
			findViewById(R.id.nfc_hint).setVisibility(View.GONE);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdapter!=null) {
			// Foreground dispatch is only allowed while the activity is resumed, so this is paired
			// with the disable in onPause.
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdapter!=null) {
			mAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		if (tag != null) {
			// Only IsoDep tags are read; an NfcA-only tag passes the filter, but IsoDep.get
			// returns null for it and it is ignored.
			IsoDep tech = IsoDep.get(tag);
			if (tech != null) {
				try {
					// If reading throws, the card field keeps its current text.
					String cardNum = CardManager.readWatchCardNum(tech);
					edit_card_num.setText(cardNum);
				} catch (Exception e) {
				}
			}
		}
	}
}
