/*
 * Lets the user pay for a card recharge by Alipay or WeChat and then hands off to card writing.
 * The Alipay path places a server order with the card number and product id, then stores the order
 * number, card number and amount in MyApplication static fields. It then fetches an order string
 * and runs the Alipay SDK on a worker thread, and the result comes back through mHandler. On
 * status 9000 a dialog offers to open NFC_TypeActivity in useMode 1002. The WeChat path asks
 * CardService2 for an order using the card number and amount, stores the same static fields and
 * opens WXPayEntryActivity with the order message.
 */
package com.cy.hd_card.activity.deal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.card.WebOper;
import com.cy.hd_card.activity.deal.nfc.NFC_TypeActivity;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.entity.MessageEntity;
import com.cy.hd_card.entity.OrderMessage;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.pay.zfb.AuthResult;
import com.cy.hd_card.utils.pay.zfb.PayResult;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.cy.hd_card.widget.LoadNetDialog;
import com.cy.hd_card.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivavel.api.CardService2;

import java.util.Map;

import okhttp3.Call;

public class DealMethodActivity extends BaseActivity {
    private static final String TAG = "DealMethodActivity";


    private LinearLayout llayout_pay_method_zfb;
    private LinearLayout llayout_pay_method_wx;


    private int payTag;
    private final static int tag_zfb = 1001;
    private final static int tag_wx = 1002;

    /**
     * All three are filled from the launching intent in initData. If cardNo or productId is null
     * or empty, rechargeQuest returns without any message.
     */
    private String cardNo;
    private String amount;
    private String productId;

    @Override
    protected int layoutId() {
        return R.layout.activity_deal_method;
    }


    @Override
    protected void initView() {
        llayout_pay_method_wx= findViewById(R.id.llayout_pay_method_wx);
        llayout_pay_method_zfb= findViewById(R.id.llayout_pay_method_zfb);

    }

    @Override
    protected void initListener() {
        // Because of the null checks, a payment row that is missing from the layout simply gets no
        // listener.
        if (llayout_pay_method_zfb != null) {
            llayout_pay_method_zfb.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payTag = tag_zfb;
                    rechargeQuest(PAY_ALIPAY);
                }
            });
        }

        if (llayout_pay_method_wx != null) {
            llayout_pay_method_wx.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // WeChat does not go through rechargeQuest: it passes amount instead of
                    // productId, so a missing productId does not stop it.
                    payTag = tag_wx;
                    rechargeWechat(DealMethodActivity.this, cardNo, amount);

                }
            });
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Any extra that is missing from the intent leaves its field null.
        cardNo = getIntent().getStringExtra("CardNo");
        amount = getIntent().getStringExtra("Amount");
        productId = getIntent().getStringExtra("ProductID");

        LogUtils.i("卡号：" + cardNo);
        LogUtils.i("商品编号：" + productId);
    }





    /********************************
     * 调用充值微信支付，支付宝支付的入口
     ********************************/
    private class MallOrderEntity {
        /**
         * Gson fills this from the Obj part of the order reply, matching the JSON field named
         * OrderNo.
         */
        String OrderNo;
    }

    private final static int PAY_WACHAT = 2001;
    private final static int PAY_ALIPAY = 2002;

    /**
     * Two-step flow: first a server order, then a payment order of the kind that type selects. A
     * type other than PAY_WACHAT or PAY_ALIPAY stores the server order and goes no further.
     */
    private void rechargeQuest(final int type) {

        if (StringUtils.isEmpty(cardNo)) {
            return;
        }

        if (StringUtils.isEmpty(productId)) {
            return;
        }

        final String UserId = PreferencesToolkits.getLocalUserInfo(this).getUserId();
        LogUtils.i("下单：" + UserId + "/" + cardNo + "/" + productId);

        // 发送网络
        LoadNetDialog.getInstance().showLoadNetProcess(this, "正在下单");
        WebOper.rechargeQuest(this, UserId, cardNo, productId, new WebOper.WebOperCallback() {
            @Override
            public void onResponse(String response, int id) {
                MessageEntity<MallOrderEntity> m = new Gson().fromJson(response, new TypeToken<MessageEntity<MallOrderEntity>>() {
                }.getType());
                // Active is the server's success flag. When it is false, the server's Message is
                // shown in a dialog and nothing is stored.
                if (m.Active) {
                    String orderNo = m.Obj.OrderNo;
                    LogUtils.i("充值订单号：" + orderNo);
                    // Static fields outlive this activity, so they keep the order number, card
                    // number and amount for the rest of the recharge.
                    MyApplication.rechargeOrderNo = orderNo;
                    MyApplication.rechargeCardNo = cardNo;
                    MyApplication.rechargeAmount = amount;


                    if (type == PAY_WACHAT) {
                        orderWechat(orderNo);
                    }
                    else if (type == PAY_ALIPAY) {
                        orderAlipay(orderNo);
                    }
                } else {
                    showDialog(mContext, "下单错误：" + m.Message);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showDialog(mContext, "下单异常：" + e.getMessage());
            }
        });

    }

    private void orderWechat(String OrderNo) {

        LoadNetDialog.getInstance().showLoadNetProcess(this, "");

        WebOper.orderWechat(this, OrderNo, new WebOper.WebOperCallback() {
            @Override
            public void onResponse(String response, int id) {
                MessageEntity<OrderMessage> m = new Gson().fromJson(response, new TypeToken<MessageEntity<OrderMessage>>() {
                }.getType());
                if (m.Active) {
                    OrderMessage wm = m.Obj;
                    LogUtils.i("解析:" + wm.toString());
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("orderMessage",wm);
                    bundle.putString("Sender","recharge");
                    transfer(WXPayEntryActivity.class,bundle);
                    finish();
                } else {
                    showDialog(mContext, "微信支付订单错误：" + m.Message);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    private void orderAlipay(String OrderNo) {

        LoadNetDialog.getInstance().showLoadNetProcess(this, "");

        WebOper.orderAlipay(this, OrderNo, new WebOper.WebOperCallback() {
            @Override
            public void onResponse(String response, int id) {
                // On success, Obj is the order string, and it is passed to PayTask unchanged.
                MessageEntity<String> m = new Gson().fromJson(response, new TypeToken<MessageEntity<String>>() {
                }.getType());
                if (m.Active) {
                    String orderInfo = m.Obj;
                    LogUtils.i("解析:" + orderInfo);
                    doAlipay(orderInfo);
                } else {
                    showDialog(mContext, "支付宝订单错误：" + m.Message);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * Here the order number comes from CardService2 rather than from rechargeQuest.
     * activity.finish() closes the activity passed in, which at the only call site is this one.
     */
    private void rechargeWechat(final Activity activity, final String cardNo, final String amount) {

        CardService2.wechatOrder(activity, cardNo, amount, new CardService2.WechatOrderCallback() {
            @Override
            public void onResult(String rechargeOrderNo, OrderMessage wm) {
                MyApplication.rechargeOrderNo = rechargeOrderNo;
                MyApplication.rechargeCardNo = cardNo;
                MyApplication.rechargeAmount = amount;

                Bundle bundle = new Bundle();
                bundle.putSerializable("orderMessage", wm);
                bundle.putString("Sender", "recharge");
                transfer(WXPayEntryActivity.class, bundle);
                activity.finish();
            }
        });
    }

    /*****************************
     * 支付宝
     *****************************/
    private static final int PAY_FLAG = 1;
    private static final int AUTH_FLAG = 2;

    /**
     * Returns true when resolveActivity finds some installed component that handles an ACTION_VIEW
     * intent for the alipays URI.
     */
    public static boolean checkAliPayInstalled(Context context) {

        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }


    public void doAlipay(final String orderInfo) {
        // An empty order string shows a retry dialog, and no payment starts.
        if (StringUtils.isEmpty(orderInfo)) {
            showDialog(mContext, "生成支付宝订单失败，请重试!");
            return;
        }
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(DealMethodActivity.this);
                // payV2 blocks until the Alipay flow returns, which is why this runnable runs on
                // its own thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // This thread must not touch views, so the result map goes to mHandler and is
                // handled on that handler's thread.
                Message msg = new Message();
                msg.what = PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built in a field initializer, so handleMessage runs on the thread that created the activity,
     * where dialogs and toasts may be shown.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult(
                            (Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showMessage();

                    } else {
                        Toast.makeText(mContext, "未完成支付", Toast.LENGTH_SHORT).show();
                        finishView(DealMethodActivity.this);
                    }
                    break;
                }
                case AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(mContext, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(mContext, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };


    private void showMessage() {
        new AlertDialog.Builder(mContext).setTitle("提示")
                .setMessage("您已支付成功，是否现在进行写卡？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 1002 is the same mode RechargeCheckActivity sets before it opens
                        // NFC_TypeActivity.
                        MyApplication.useMode=1002;
                        transfer(NFC_TypeActivity.class);
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface Dialog, int id) {
                finishView(DealMethodActivity.this);
            }
        }).show();

    }

    /**
     * Static, so the caller has to supply a Context. With a null positive listener, the button
     * just dismisses the dialog.
     */
    private static void showDialog(Context context, String msg) {
        new AlertDialog.Builder(context).setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", null).show();
    }

}
