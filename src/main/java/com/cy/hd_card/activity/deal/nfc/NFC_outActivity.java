/*
 * Drives a Bluetooth card reader to read a card's number and balance, then acts according to
 * MyApplication.useMode: 1002 writes a recharge to the card, 1003 hands the card number back to
 * the calling screen, and any other value only shows number and balance. initData takes the
 * pending recharge values from MyApplication static fields and clears them there. It then sets up
 * the screen for the mode, makes sure Bluetooth is on and starts a device scan through
 * BleServiceSingleton. Every action first passes through readCard, which fills cardNum and
 * balance; recharge later checks cardNum against the card number of the order.
 */
package com.cy.hd_card.activity.deal.nfc;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.card.BLECardOper;
import com.cy.hd_card.activity.card.BleServiceSingleton;
import com.cy.hd_card.activity.deal.RechargeSelectActivity;
import com.cy.hd_card.activity.fragment.CardFragment;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.widget.MyTitleBar;
import com.brivavel.api.CardService2;

import java.text.MessageFormat;

public class NFC_outActivity extends BaseActivity {
    private static final String TAG="NFC_outActivity";
    /**
     * Reused for every read; readCard binds it to the reader's current connection service each
     * time a card is detected, so it is never used unbound after a successful read.
     */
    BLECardOper cardOper = new BLECardOper();
    /**
     * Set only by readCard; recharge compares it with rechargeCardNo, and the 1003 mode returns it
     * to the caller as the "cardNum" extra.
     */
    private String cardNum;
    private String balance;

    //蓝牙读卡服务
    private BleServiceSingleton bleService;

    //布置界面
    private MyTitleBar title_nfc_deal_out;
    private ImageView nfc_out_deal_state_img;
    private TextView nfc_out_deal_state_message;
    private TextView text_out_deal_card_number;
    private TextView text_out_deal_card_balance;
    private Button btn_nfc_out_read_message;
    private Button btn_nfc_out_start;

    @Override
    protected int layoutId() {
        return R.layout.activity_nfc_out;
    }

    @Override
    protected void initView() {
        title_nfc_deal_out = findViewById(R.id.title_nfc_deal_out);
        nfc_out_deal_state_img = findViewById(R.id.nfc_out_deal_state_img) ;
        nfc_out_deal_state_message = findViewById(R.id.nfc_out_deal_state_message) ;
        text_out_deal_card_number = findViewById(R.id.text_out_deal_card_number);
        text_out_deal_card_balance = findViewById(R.id.text_out_deal_card_balance);
        btn_nfc_out_read_message  = findViewById(R.id.btn_nfc_out_read_message);
        btn_nfc_out_start  = findViewById(R.id.btn_nfc_out_start);
        // The hint texts hold up to three lines separated by \n, so the message view must wrap
        // instead of staying on one line.
        nfc_out_deal_state_message.setSingleLine(false);
        nfc_out_deal_state_message.setMaxLines(3);
    }

    @Override
    protected void initListener() {
        btn_nfc_out_read_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed read leaves the activity open; readCard has already shown a toast with
                // the reason.
                if(MyApplication.useMode == 1003){
                    //读取卡号
                    if(readCard()){
                        Intent intent = new Intent();
                        intent.putExtra("requestCode", RechargeSelectActivity.REQUEST_CODE_RECHARGE_SELECT);
                        intent.putExtra("cardNum",cardNum);
                        setResult(RESULT_OK, intent);
                        NFC_outActivity.this.finish();
                    }
                } else {
                    //读取信息
                    readCard();
                }
            }
        });

        btn_nfc_out_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 1002 reaches recharge, and only after a fresh read succeeds, so the
                // recharge dialog always sees a non-empty cardNum. Any mode other than 1002 or
                // 1003 makes this the close button.
                if(MyApplication.useMode == 1002 ){
                    //读卡
                    if(readCard()){
                        //开始充值
                        recharge();
                    }
                } else if (MyApplication.useMode == 1003 ){
                    //读卡
                    if(readCard()){
                        //读取卡号
                        Intent intent = new Intent();
                        intent.putExtra("requestCode", RechargeSelectActivity.REQUEST_CODE_RECHARGE_SELECT);
                        intent.putExtra("cardNum",cardNum);
                        setResult(RESULT_OK, intent);
                        NFC_outActivity.this.finish();
                    }
                } else {
                    NFC_outActivity.this.finish();
                }

            }
        });
    }
    /**
     * These start as "" so the "".equals checks in recharge behave the same when the activity is
     * opened in a mode that never loads them.
     */
    String rechargeOrderNo = "";
    String rechargeCardNo = "";
    String rechargeAmount = "";

    @Override
    protected void initData() {
        super.initData();

        // Each value is copied and its static field is cleared at once, so a later opening of this
        // screen cannot reuse the same order. Whatever StringUtils.isEmpty reports as empty is
        // stored as "".
        if(MyApplication.useMode == 1002 ){
            rechargeOrderNo = MyApplication.rechargeOrderNo;
            MyApplication.rechargeOrderNo = "";
            if(StringUtils.isEmpty(rechargeOrderNo)){
                rechargeOrderNo = "";
            }

            rechargeCardNo = MyApplication.rechargeCardNo;
            MyApplication.rechargeCardNo = "";
            if(StringUtils.isEmpty(rechargeCardNo)){
                rechargeCardNo = "";
            }

            rechargeAmount = MyApplication.rechargeAmount;
            MyApplication.rechargeAmount = "";
            if(StringUtils.isEmpty(rechargeAmount)){
                rechargeAmount = "";
            }
        }

        // In 1003 the number, balance and read button are hidden, so the start button, labelled 确
        // 定, is the only action left.
        if(MyApplication.useMode == 1002){
            //市民卡充值
            title_nfc_deal_out.getTitleBarTitle().setText("市民卡充值");
            text_out_deal_card_number.setVisibility(View.VISIBLE);
            text_out_deal_card_balance.setVisibility(View.VISIBLE);
            btn_nfc_out_read_message.setVisibility(View.VISIBLE);
            btn_nfc_out_start.setText("开始充值");
        }  else if(MyApplication.useMode == 1003){
            //读取卡号
            title_nfc_deal_out.getTitleBarTitle().setText("读取卡号");
            text_out_deal_card_number.setVisibility(View.GONE);
            text_out_deal_card_balance.setVisibility(View.GONE);
            btn_nfc_out_read_message.setVisibility(View.GONE);
            btn_nfc_out_start.setText("确  定");
        } else {
            //余额查询
            title_nfc_deal_out.getTitleBarTitle().setText("余额查询");
            text_out_deal_card_number.setVisibility(View.VISIBLE);
            text_out_deal_card_balance.setVisibility(View.VISIBLE);
            btn_nfc_out_read_message.setVisibility(View.VISIBLE);
            btn_nfc_out_start.setText("关  闭");
        }
        // The service must exist before the Bluetooth check, because onActivityResult and
        // onDestroy use it without a null check.
        bleService = new BleServiceSingleton(NFC_outActivity.this);

        // 开蓝牙
        if (BluetoothAdapter.getDefaultAdapter().isEnabled() == false)
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 10);
        else
            bleService.scanDevice(NFC_outActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 10 matches the enable-Bluetooth request above. The scan starts whatever resultCode says,
        // so it also runs when the user declines.
        if (requestCode == 10)
            bleService.scanDevice(NFC_outActivity.this);
    }

    /**
     * 更新显示状态: 搜索到蓝牙设备.
     */
    public void showEnableHint()
    {
        // Both branches set the same white background and green image; only the text differs. The
        // recharge mode lists the two steps: read first, then start.
        if(MyApplication.useMode == 1002 ){
            nfc_out_deal_state_message.setBackgroundResource(R.drawable.layout_nfc_bg_circle_white);
            nfc_out_deal_state_img.setImageResource(R.drawable.layout_nfc_bg_circle_green);
            nfc_out_deal_state_message.setText("请将卡片贴在读卡器上\n1.点击\"读取卡信息\"读卡片\n2.点击\"开始充值\"进行写卡");
        } else{
            nfc_out_deal_state_message.setBackgroundResource(R.drawable.layout_nfc_bg_circle_white);
            nfc_out_deal_state_img.setImageResource(R.drawable.layout_nfc_bg_circle_green);
            nfc_out_deal_state_message.setText("请将卡片贴在读卡器上\n然后点击\"读取卡信息\"");
        }
    }

    /**
     * 更新显示状态: 未搜索到设备.
     */
    public void showDisableHint(int reason)
    {
        nfc_out_deal_state_message.setBackgroundResource(R.drawable.layout_nfc_bg_circle_gray);
        nfc_out_deal_state_img.setImageResource(R.drawable.layout_nfc_bg_circle_red);
        // A reason of 0 means the connection failed; any other value is shown as a lost
        // connection.
        if (reason == 0)
            nfc_out_deal_state_message.setText("连接失败\n请重新连接蓝牙读卡器");
        else
            nfc_out_deal_state_message.setText("连接断开\n请重新连接蓝牙读卡器");
    }

    /**
     * 读取卡信息
     */
    public boolean readCard()
    {
        // Resetting the labels first means a failed read never leaves the number or balance of a
        // previous card on screen.
        text_out_deal_card_number.setText("卡号:  ");
        text_out_deal_card_balance.setText("余额:  ");
        if (!bleService.isConnected()) {
            Tool.doToast(mContext,"没有连接蓝牙读卡器");
            return false;
        }

        // The operator is bound to the connection only after a card is present. Without a card the
        // method returns before selectApp is ever tried.
        if (bleService.checkCard()) {
            cardOper.setService(bleService.getConnectionService());
        } else {
            Tool.doToast(mContext,"没有检测到卡片");
            return false;
        }

        if (!cardOper.selectApp()) {
            Tool.doToast(mContext, cardOper.getErrorText());
            return false;
        }
        // 读取卡号
        cardNum = cardOper.readCardNo();
        // An empty card number counts as a failed read, and the operator's own error text is
        // shown.
        if (cardNum.length() == 0) {
            Tool.doToast(mContext, cardOper.getErrorText());
            return false;
        }
        // 读卡余额
        balance = cardOper.readBalance();
        // An empty balance only raises a toast: the read still returns true, so recharge or the
        // card-number return can go ahead. A null balance skips the toast and is passed to
        // MessageFormat as it is.
        if (balance != null && balance.length() == 0) {
            Tool.doToast(mContext, cardOper.getErrorText());
        }
        text_out_deal_card_number.setText(MessageFormat.format("卡号:  {0}", cardNum));
        text_out_deal_card_balance.setText(MessageFormat.format("余额:  {0}", balance));
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // The reader service is released before the base class tears down the activity.
        bleService.destroy();
        super.onDestroy();
    }
    //充值请求
    private void recharge() {
        // Nothing is written until the user taps 确认; 取消 just closes the dialog.
        new AlertDialog.Builder(mContext).setTitle("提示")//设置对话框标题
                .setMessage("点击确认开始进行充值，请在充值期间不要移动卡片")//设置显示的内容
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        // A separate operator is bound to the current connection for the write.
                        // cardNum still comes from the last successful readCard.
                        BLECardOper blecardOper = new BLECardOper();
                        blecardOper.setService(bleService.getConnectionService());
                        // An order number selects the order-based recharge. Without one, both card
                        // number and amount must be present. Example: order "", card "A1", amount
                        // "" matches neither branch, so the dialog closes and nothing is written.
                        if(!"".equals(rechargeOrderNo)){
                            // Writing to a different card than the order names is refused with a
                            // notice, before CardService2 is called.
                            if(!cardNum.equals(rechargeCardNo)){
                                new AlertDialog.Builder(NFC_outActivity.this).setTitle("提示")//设置对话框标题
                                        .setMessage("读取的卡号和充值卡号不一致")//设置显示的内容
                                        .setPositiveButton("确定", null).show();
                                return;
                            }
                            // Only onSuccess is supplied here. On success the selected order in
                            // CardFragment is marked as recharged, and then the success dialog is
                            // shown.
                            CardService2.merchantRecharge(NFC_outActivity.this, rechargeOrderNo, rechargeCardNo, rechargeAmount, blecardOper, new CardService2.MerchantRechargeCallback() {
                                @Override
                                public void onSuccess() {
                                    CardFragment.updateSelectedOrderEntityRechargeSuccess();
                                    showSuccessMessage();
                                }
                            });
                        } else if(!"".equals(rechargeCardNo) && !"".equals(rechargeAmount)){
                            if(!cardNum.equals(rechargeCardNo)){
                                new AlertDialog.Builder(NFC_outActivity.this).setTitle("提示")//设置对话框标题
                                        .setMessage("读取的卡号和充值卡号不一致")//设置显示的内容
                                        .setPositiveButton("确定", null).show();
                                return;
                            }

                            // Same call as the order branch, but rechargeOrderNo is "" here, so
                            // only the card number and amount identify the recharge.
                            CardService2.merchantRecharge(NFC_outActivity.this, rechargeOrderNo, rechargeCardNo, rechargeAmount, blecardOper, new CardService2.MerchantRechargeCallback() {
                                @Override
                                public void onSuccess() {
                                    CardFragment.updateSelectedOrderEntityRechargeSuccess();
                                    showSuccessMessage();
                                }
                            });
                        }
                    }
                }).setNegativeButton("取消",//添加返回按钮
                null).show();
    }
    /**
     * Confirming the success dialog closes this screen. No result is set, unlike the 1003 path.
     */
    private void showSuccessMessage(){
        new AlertDialog.Builder(this).setTitle("提示")//设置对话框标题
                .setMessage("充值写卡成功")//设置显示的内容
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        NFC_outActivity.this.finish();
                    }
                }).show();
    }
}
