/*
 * Runs one WeChat payment for an order passed in the launching intent and reports how it ended.
 * initData registers the SDK client, passes the launch intent to it, checks that WeChat is
 * installed, and then sends a payment request from a worker thread while a loading dialog shows.
 * WeChat's answer comes back through onNewIntent, which closes the dialog and hands the intent to
 * the SDK, and the SDK calls onResp. The "Sender" extra decides what a success does: "recharge"
 * asks whether to write the card now, and "shopping" returns a result and closes. An error or a
 * cancel sets the SDK error code as the activity result and finishes.
 */
package com.cy.hd_card.wxapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.deal.nfc.NFC_TypeActivity;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.entity.OrderMessage;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.cy.hd_card.widget.LoadNetDialog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {


    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    /**
     * Created in initData and used by onNewIntent and the payment thread, so initData must run
     * before either of them.
     */
    private IWXAPI api;
    public static final String AppId = "YOUR_WX_APP_ID";//微信appid

    /**
     * Chooses the success path in onResp; only "recharge" and "shopping" lead to any action there.
     */
    private String sender = "";

    /**
     * Its fields are copied one by one into the PayReq in pay_wx.
     */
    private OrderMessage orderMessage;//服务器传回的订单信息

    public static final String ORDER_KEY = "orderMessage";


    @Override
    protected int layoutId() {
        return R.layout.activity_wx_pay_entity;
    }

    @Override
    protected void initData() {
        super.initData();
        api = WXAPIFactory.createWXAPI(mContext, AppId);//定义appid
        // Registration comes before handleIntent. handleIntent dispatches to onReq or onResp only
        // if the intent carries a WeChat message.
        api.registerApp(AppId);
        api.handleIntent(getIntent(), this);

        // The launching intent must carry extras holding a serializable OrderMessage under
        // ORDER_KEY and a "Sender" string.
        Bundle bundle = getIntent().getExtras();
        orderMessage = (OrderMessage) bundle.getSerializable(ORDER_KEY);
        sender = bundle.getString("Sender");

        // Without WeChat, no request is sent and the activity closes after a toast.
        if (isWeixinAvilible(mContext)) {
            pay_wx(orderMessage);
        } else {
            Tool.doToast(mContext, "你还没有安装微信，不能进行支付!");
            finishView(this);
        }


    }

    /**
     * 检查手机上是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Scans every installed package and returns true on the first one named "com.tencent.mm".
        // A null list or no match gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Closes the "支付中..." dialog that pay_wx opened once WeChat returns control here.
        LoadNetDialog.getInstance().stopLoadNetProcess();
        // Makes getIntent return the newest intent before the SDK parses it.
        setIntent(intent);
        api.handleIntent(intent, this);

    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {

    }

    //app发送消息给微信，处理返回消息的回调
    @Override
    public void onResp(BaseResp resp) {
        LogUtils.i(TAG, "onPayFinish, errCode = " + resp.errCode);

        // Responses of any other type are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {//成功
                // On success with "recharge" the activity stays open behind a dialog. With
                // "shopping" it finishes with ERR_OK as the result code. With any other sender
                // value nothing happens.
                if (sender.equals("recharge")) {
                    showMessage();
                } else if (sender.equals("shopping")) {
                    Intent intent = new Intent();
                    intent.putExtra("message", "支付成功");
                    setResult(BaseResp.ErrCode.ERR_OK, intent);
                    finish();
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {//错误
                LogUtils.i("微信支付返回错误：" + resp.errStr);
                Tool.doToast(mContext, "支付错误");
                Intent intent = new Intent();
                // The SDK may leave errStr null, so a fixed message is used instead and the caller
                // always gets a "message" extra.
                if (resp.errStr != null) {
                    intent.putExtra("message", resp.errStr);
                } else {
                    intent.putExtra("message", "支付错误");
                }

                setResult(BaseResp.ErrCode.ERR_COMM, intent);
                finish();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {//用户取消
                Tool.doToast(mContext, "支付取消");
                Intent intent = new Intent();
                intent.putExtra("message", "支付取消");
                setResult(BaseResp.ErrCode.ERR_USER_CANCEL, intent);
                finish();
            }
        }
    }

    //调起微信支付
    private void pay_wx(final OrderMessage orderMessage) {
        // Shown on the calling thread before the worker starts, and dismissed in onNewIntent.
        LoadNetDialog.getInstance().showLoadNetProcess(mContext, "支付中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built and sent off the main thread. Every field comes from orderMessage as the
                // server sent it.
                PayReq request = new PayReq();
                request.appId = orderMessage.getAppId();
                request.partnerId = orderMessage.getPartnerId();
                request.prepayId = orderMessage.getPrepayid();
                request.packageValue = orderMessage.getPackage();
                request.nonceStr = orderMessage.getNonceStr();
                request.timeStamp = orderMessage.getTimestamp();
                // The signature is lowercased before sending, so this assumes getSign() is not
                // null.
                request.sign = orderMessage.getSign().toLowerCase();

                api.sendReq(request);
            }
        }).start();
    }

    /**
     * 弹出对话框
     */
    private void showMessage() {
        // Confirm sets useMode, opens NFC_TypeActivity and finishes. Cancel closes this activity
        // through finishView. Neither choice sets a result.
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("您已支付成功，是否现在进行写卡？")
                .setPositiveButton("确认", new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyApplication.useMode = 1002;
                                transfer(NFC_TypeActivity.class);
                                finish();
                            }
                        }).setNegativeButton("取消", new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishView(WXPayEntryActivity.this);
                    }
                })
                .show();
    }
}
