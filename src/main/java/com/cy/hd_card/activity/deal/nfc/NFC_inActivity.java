/*
 * Drives one NFC card screen in three modes chosen by MyApplication.useMode: 1002 recharges a
 * card, 1003 reads a card number and returns it to the caller, and any other value shows the card
 * number and balance. Foreground dispatch is enabled in onResume and disabled in onPause, and it
 * delivers tapped cards to onNewIntent, which opens an IsoDep connection and reads the card
 * through readMessage. Once refreshStatus finds NFC enabled, a 500 ms timer calls monitorNfc,
 * which posts the connection state to a Handler that updates the hint text. Recharge data is taken
 * once from MyApplication in initData and checked against the card just read before
 * CardService2.merchantRecharge is called.
 */
package com.cy.hd_card.activity.deal.nfc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.card.NFCCardOper;
import com.cy.hd_card.activity.deal.RechargeSelectActivity;
import com.cy.hd_card.activity.fragment.CardFragment;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.TimerUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.utils.nfc.CardManager;
import com.cy.hd_card.utils.nfc.Iso7816;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.cy.hd_card.widget.LoadNetDialog;
import com.cy.hd_card.widget.MyTitleBar;
import com.cy.okhttputils.OkHttpUtils;
import com.brivavel.api.CardService2;

import java.text.MessageFormat;

/**
 * @Description:NFC读卡相关交互业务集合
 */
public class NFC_inActivity extends BaseActivity {

    private static final String TAG = "NFC_inActivity";

    private ImageView nfc_deal_state_img;
    private TextView nfc_deal_state_message;
    private TextView text_deal_card_number;
    private TextView text_deal_card_balance;
    private Button btn_nfc_in_read_message;
    private Button btn_nfc_in_start;
    private MyTitleBar title_nfc_deal_in;

    /**
     * Tag extra from the most recent intent handed to onNewIntent; it is null when that intent
     * carried no tag, and monitorNfc then reports no card.
     */
    private Parcelable tagExtra;
    /**
     * IsoDep view of the last tapped card; readMessage, monitorNfc and NFCCardOper all use this
     * same connection.
     */
    private IsoDep isodep;
    private NfcAdapter nfcAdapter;
    /**
     * Built in initView and passed to enableForegroundDispatch; FLAG_ACTIVITY_SINGLE_TOP makes a
     * tapped card come back to this running instance through onNewIntent instead of starting a new
     * one.
     */
    private PendingIntent pendingIntent;

    /**
     * Set by each readMessage call, even a failed one; in mode 1003 the start button returns this
     * value, which is still null if no card has been read.
     */
    private String cardNum;
    private String balance;

    /**
     * Recharge order fields copied from MyApplication in initData in mode 1002; in other modes
     * they stay "".
     */
    String rechargeOrderNo = "";
    String rechargeCardNo = "";
    String rechargeAmount = "";

    /**
     * Gates the polling timer: it starts at 0, so monitorNfc is skipped until refreshStatus sets
     * it to monitorTag, and no code here sets it back.
     */
    private int currentId = 0;
    /**
     * Message.what used by monitorNfc; handler ignores any other code.
     */
    private static final int handTag = 1001;
    private static final int monitorTag = 1002;

    /**
     * Iso7816 wrapper around isodep that handles connect and close, so onNewIntent closes the old
     * wrapper before wrapping a new card and onDestroy closes the last one.
     */
    private Iso7816.Tag tag;

    private TimerUtils timerUtils;

    @Override
    protected int layoutId() {
        return R.layout.activity_nfc_in;
    }

    /**
     * Created during field initialization, so the no-argument Handler binds to the main thread's
     * looper and handleMessage can update views whatever thread the timer callback uses.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == handTag) {
                // obj is the Boolean set by monitorNfc; true shows the green hint (case 1), false
                // shows the white "please tap card" hint (case 2).
                boolean isConnected = (boolean) msg.obj;
                if (isConnected) {
                    if (MyApplication.useMode == 1002) {
                        showHint(1, "检测到卡片\n请点击\"开始充值\"按钮");
                    } else {
                        showHint(1, "检测到卡片");
                    }
                } else {
                    showHint(2, "请贴卡");
                }
            }
        }
    };

    @Override
    protected void initView() {
        title_nfc_deal_in = findViewById(R.id.title_nfc_deal_in);
        nfc_deal_state_img = findViewById(R.id.nfc_deal_state_img);
        nfc_deal_state_message = findViewById(R.id.nfc_deal_state_message);
        text_deal_card_number = findViewById(R.id.text_deal_card_number);
        text_deal_card_balance = findViewById(R.id.text_deal_card_balance);
        btn_nfc_in_read_message = findViewById(R.id.btn_nfc_in_read_message);
        btn_nfc_in_start = findViewById(R.id.btn_nfc_in_start);
        btn_nfc_in_read_message.setVisibility(View.GONE);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    @Override
    protected void initListener() {

        btn_nfc_in_read_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Re-reads the card already connected; a null isodep and a disconnected one both
                // get the same "no card" toast.
                if (isodep == null) {
                    Tool.doToast(mContext, R.string.tip_card_no_have);
                } else {
                    if (isodep.isConnected()) {
                        if (readMessage()) {
                            showHint(5, "");
                        } else {
                            showHint(4, Tool.getStringbyId(mContext, R.string.tip_card_unknown));
                        }
                    } else {
                        Tool.doToast(mContext, R.string.tip_card_no_have);
                    }
                }
            }
        });

        btn_nfc_in_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Mode 1002 reads the card again right before recharging, so cardNum reflects the
                // card now on the reader, and recharge runs only when that read returns both
                // values.
                if (MyApplication.useMode == 1002) {
                    if (isodep != null) {
                        if (isodep.isConnected()) {
                            if (readMessage()) {
                                recharge();
                            } else {
                                Tool.doToast(mContext, "读取卡数据失败，请重试！");
                            }
                        } else {
                            Tool.doToast(mContext, R.string.tip_card_no_have);
                        }
                    } else {
                        Tool.doToast(mContext, R.string.tip_card_no_have);
                    }
                } else if (MyApplication.useMode == 1003) {
                    // Mode 1003 returns the last read card number to the caller under the
                    // RechargeSelectActivity request code; any other mode just closes the screen.
                    Intent intent = new Intent();
                    intent.putExtra("requestCode", RechargeSelectActivity.REQUEST_CODE_RECHARGE_SELECT);
                    intent.putExtra("cardNum", cardNum);
                    setResult(RESULT_OK, intent);
                    NFC_inActivity.this.finish();
                } else {
                    NFC_inActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if (MyApplication.useMode == 1002) {
            // Each global is read and then cleared, so an order is consumed by one screen only; a
            // value StringUtils.isEmpty rejects is stored as "" so the "".equals tests in recharge
            // see one form.
            rechargeOrderNo = MyApplication.rechargeOrderNo;
            MyApplication.rechargeOrderNo = "";
            if (StringUtils.isEmpty(rechargeOrderNo)) {
                rechargeOrderNo = "";
            }
            rechargeCardNo = MyApplication.rechargeCardNo;
            MyApplication.rechargeCardNo = "";
            if (StringUtils.isEmpty(rechargeCardNo)) {
                rechargeCardNo = "";
            }
            rechargeAmount = MyApplication.rechargeAmount;
            MyApplication.rechargeAmount = "";
            if (StringUtils.isEmpty(rechargeAmount)) {
                rechargeAmount = "";
            }
        }

        // The launch intent is handled like a tap: if an NFC intent carrying a tag opened the
        // screen, the card is read at once, after the recharge fields above are in place.
        onNewIntent(getIntent());

        timerUtils = new TimerUtils();
        // Every 500 ms the callback checks currentId, so nothing is polled until refreshStatus
        // finds NFC enabled.
        timerUtils.startInterval(500, new TimerUtils.TimerCallBack() {
            @Override
            public void callback() {
                LogUtils.i("开始检测");
                if (currentId == monitorTag) {
                    monitorNfc();
                }
            }
        });

        if (MyApplication.useMode == 1002) {
            // 市民卡充值
            title_nfc_deal_in.getTitleBarTitle().setText("市民卡充值");
            text_deal_card_number.setVisibility(View.VISIBLE);
            text_deal_card_balance.setVisibility(View.VISIBLE);
            btn_nfc_in_start.setText("开始充值");
        } else if (MyApplication.useMode == 1003) {
            // IC卡读取
            title_nfc_deal_in.getTitleBarTitle().setText("读取卡号");
            text_deal_card_number.setVisibility(View.GONE);
            text_deal_card_balance.setVisibility(View.GONE);
            btn_nfc_in_start.setText("确  定");
        } else {
            // IC卡查询余额
            title_nfc_deal_in.getTitleBarTitle().setText("余额查询");
            text_deal_card_number.setVisibility(View.VISIBLE);
            text_deal_card_balance.setVisibility(View.VISIBLE);
            btn_nfc_in_start.setText("关  闭");
        }
    }

    /**
     * @Description:处理贴入的NFC卡片
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The tag extra is only present when the intent came from NFC foreground dispatch. When
        // initData passes the launch intent, tagExtra is null and nothing is read, but tagExtra is
        // also overwritten, so monitorNfc reports "no card".
        tagExtra = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        LogUtils.i(TAG, "p-->" + tagExtra);
        Tag tag = (Tag) tagExtra;
        if (tag != null) {
            // The previous card's connection is closed before the new card is connected.
            if (this.tag != null) {
                this.tag.close();
            }
            isodep = IsoDep.get(tag);
            this.tag = new Iso7816.Tag(isodep);
            this.tag.connect();

            // A successful read fills in the number and balance (case 5); in mode 1003 the card
            // number is also returned to the caller at once, so a tap alone completes that mode.
            if (readMessage()) {
                showHint(5, "");
                if (MyApplication.useMode == 1003) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("requestCode", RechargeSelectActivity.REQUEST_CODE_RECHARGE_SELECT);
                    intent1.putExtra("cardNum", cardNum);
                    setResult(RESULT_OK, intent1);
                    NFC_inActivity.this.finish();
                }
            } else {
                showHint(4, Tool.getStringbyId(mContext, R.string.tip_card_unknown));
            }
        }
    }

    /**
     * @Description:刷新界面
     */
    private void refreshStatus() {
        // Chooses hint and icon from NFC availability: red when the device has no adapter, gray
        // when NFC is off, green otherwise; only the green case turns on polling.
        String msg = "";
        if (nfcAdapter == null) {
            msg = getResources().getString(R.string.tip_nfc_miss);
            nfc_deal_state_img.setImageResource(R.drawable.layout_nfc_bg_circle_red);
        } else if (!nfcAdapter.isEnabled()) {
            msg = getResources().getString(R.string.tip_nfc_disable);
            nfc_deal_state_img.setImageResource(R.drawable.layout_nfc_bg_circle_gray);
        } else {
            nfc_deal_state_img.setImageResource(R.drawable.layout_nfc_bg_circle_green);
            currentId = monitorTag;
            msg = "请贴卡";
        }
        // Case 4 uses the white background; once polling is on, the next monitorNfc tick replaces
        // this text within about 500 ms.
        showHint(4, msg);
    }

    /**
     * Reports connected only when a tag extra was received, isodep exists and isConnected is true,
     * and posts false in every other case; the result goes through handler instead of touching
     * views here.
     */
    private void monitorNfc() {
        if (tagExtra == null) {
            LogUtils.i("p=null");
            Boolean isConnected = false;
            Message msgHandler = new Message();
            msgHandler.obj = isConnected;
            msgHandler.what = handTag;
            handler.sendMessage(msgHandler);
        } else {
            if (isodep == null) {
                LogUtils.i("isodep=null");
                Boolean isConnected = false;
                Message msgHandler = new Message();
                msgHandler.obj = isConnected;
                msgHandler.what = handTag;
                handler.sendMessage(msgHandler);
            } else if (isodep.isConnected()) {
                LogUtils.i("已连接");
                Boolean isConnected = true;
                Message msgHandler = new Message();
                msgHandler.obj = isConnected;
                msgHandler.what = handTag;
                handler.sendMessage(msgHandler);
            } else {
                LogUtils.i("未连接");
                Boolean isConnected = false;
                Message msgHandler = new Message();
                msgHandler.obj = isConnected;
                msgHandler.what = handTag;
                handler.sendMessage(msgHandler);
            }
        }
    }

    /**
     * @Description: 读取卡内信息
     */
    private boolean readMessage() {
        // The loading dialog closes once the card is read, so the caller's error hint is visible.
        LoadNetDialog.getInstance().showLoadNetProcess(NFC_inActivity.this.mContext, "读取当前卡内信息");
        // 读取卡内信息
        balance = CardManager.readBalance(isodep);
        cardNum = CardManager.readWatchCardNum(isodep);
        LoadNetDialog.getInstance().stopLoadNetProcess();
        // Both values must be non-empty: a card whose number reads but whose balance comes back
        // empty counts as a failure, and the fields keep those partial values.
        if (StringUtils.isEmpty(cardNum) || StringUtils.isEmpty(balance)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @Description:卡片充值
     */
    private void recharge() {

        // Nothing is written until the user confirms; cancelling leaves the card and the order
        // untouched.
        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("点击确认开始进行充值，请在充值期间不要移动卡片")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The card operator is bound to the current isodep, so merchantRecharge
                        // writes to the same connected card that was just read.
                        NFCCardOper mNfcCardOper = new NFCCardOper();
                        mNfcCardOper.setService(isodep);

                        // With an order number, the card read must match the order's card: for
                        // order card 123 and read card 124, the mismatch dialog appears and no
                        // request is sent.
                        if (!"".equals(rechargeOrderNo)) {
                            if (!cardNum.equals(rechargeCardNo)) {
                                new AlertDialog.Builder(NFC_inActivity.this).setTitle("提示")
                                        .setMessage("读取的卡号和充值卡号不一致").setPositiveButton("确定", null).show();
                            } else {
                                // 调用充值接口
                                CardService2.merchantRecharge(NFC_inActivity.this, rechargeOrderNo, rechargeCardNo,
                                        rechargeAmount, mNfcCardOper, new CardService2.MerchantRechargeCallback() {

                                            @Override
                                            public void onSuccess() {
                                                // Marks the selected order as recharged before
                                                // showing the success dialog.
                                                CardFragment.updateSelectedOrderEntityRechargeSuccess();

                                                showSuccessMessage();
                                            }
                                        });
                            }
                        } else {
                            // Without an order number, both the card number and the amount are
                            // required, and the same card-number match then applies.
                            if ("".equals(rechargeCardNo) || "".equals(rechargeAmount)) {

                            } else {
                                if (!cardNum.equals(rechargeCardNo)) {
                                    new AlertDialog.Builder(NFC_inActivity.this).setTitle("提示")
                                            .setMessage("读取的卡号和充值卡号不一致").setPositiveButton("确定", null).show();
                                } else {
                                    // 调用充值接口
                                    CardService2.merchantRecharge(NFC_inActivity.this, rechargeOrderNo, rechargeCardNo,
                                            rechargeAmount, mNfcCardOper, new CardService2.MerchantRechargeCallback() {

                                                @Override
                                                public void onSuccess() {
                                                    CardFragment.updateSelectedOrderEntityRechargeSuccess();

                                                    showSuccessMessage();
                                                }
                                            });
                                }
                            }
                        }
                    }

                }).setNegativeButton("取消", null).show();
    }

    private void showSuccessMessage() {
        // The screen finishes when the user taps this dialog's confirm button.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("充值写卡成功").setPositiveButton("确定",

                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        NFC_inActivity.this.finish();
                    }
                }).show();
    }

    private void showHint(int which, String message) {
        // which selects the style: 1 and 3 are green and 2 and 4 are white, each setting the
        // status text; 5 ignores message and writes cardNum and balance into their views; other
        // values do nothing.
        switch (which) {
        case 1:
            nfc_deal_state_message.setBackgroundResource(R.drawable.layout_nfc_bg_circle_green);
            nfc_deal_state_message.setText(message);
            break;
        case 2:
            nfc_deal_state_message.setBackgroundResource(R.drawable.layout_nfc_bg_circle_white);
            nfc_deal_state_message.setText(message);
            break;
        case 3:
            nfc_deal_state_message.setBackgroundResource(R.drawable.layout_nfc_bg_circle_green);
            nfc_deal_state_message.setText(message);
            break;
        case 4:
            nfc_deal_state_message.setBackgroundResource(R.drawable.layout_nfc_bg_circle_white);
            nfc_deal_state_message.setText(message);
            break;
        case 5:
            text_deal_card_number.setText(MessageFormat.format("卡号:  {0}", cardNum));
            text_deal_card_balance.setText(MessageFormat.format("余额:  {0}", balance));
            break;
        default:
            break;
        }
    }

    /**
     * Public entry that reads through the current isodep and shows the values; a failed read
     * changes nothing on screen.
     */
    public void readCard() {
        if (readMessage()) {
            showHint(5, "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Android allows foreground dispatch only while the activity is resumed, so it is disabled
        // here and enabled again in onResume; a device without NFC skips both calls.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshStatus runs on every resume, so turning NFC on in the system settings and
        // returning here starts polling.
        refreshStatus();
        if (nfcAdapter != null) {
            // CardManager.FILTERS and TECHLISTS decide which tags are routed to onNewIntent while
            // this screen is in front.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending HTTP requests tagged with this activity are cancelled, the polling timer is
        // stopped so it does not outlive the screen, and the card connection is closed.
        OkHttpUtils.getInstance().cancelTag(this);
        if (timerUtils != null) {
            timerUtils.killTimer();
        }
        if (tag != null) {
            tag.close();
        }
    }

}
