/*
 * Runs the air recharge flow for a card through nested server calls and card commands. airRecharge
 * selects the card application, asks the server for the amount and order number, and runs loadInit
 * on the card. It then sends the card's balance, deal number and random value to the server to get
 * MAC values, checks the server's MAC1 against the card's, and writes with loadCredit. Every
 * outcome after the order number is known is reported through airRechargeConfirm; when loadCredit
 * fails, a fresh balance read decides the result. Results reach the user through dialogs built by
 * showDialog.
 */
package com.cy.hd_card.activity.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.cy.hd_card.activity.deal.nfc.NFC_inActivity;
import com.cy.hd_card.activity.deal.nfc.NFC_outActivity;
import com.cy.hd_card.utils.nfc.HardReader;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.cy.hd_card.widget.LoadNetDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

/**
 * 操作卡号相关
 */
public class CardService {
    /** 空圈充值
     * 充值可以读卡信息成功时，不管是否充值成功，都应该调用会写卡信息接口，上送结果
     */
    public static void airRecharge(final Activity context, String cardNo, String mac1, final CardOper cardOper) {
        //验证充值金额  卡号，校验数据，终端号
        if (!cardOper.selectApp())
            return;
        LogUtils.i("检验空圈金额 - 卡号：[" + cardNo + "]");
        LoadNetDialog.getInstance().showLoadNetProcess(context, "");
        WebOper.airRechargeGetAmount(context, cardNo, mac1, new WebOper.WebOperCallback() {
            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                GetAmountResult result = gson.fromJson(response, GetAmountResult.class);
                // Status "00" is the only success; any other status shows the server's Msg and
                // stops before any loading command is sent to the card.
                if (!result.Status.equals("00")) {
                    LogUtils.i("检验空圈金额失败：[" + result.Msg + "]");
                    showDialog(context, result.Msg);
                }
                else {
                    final String orderNo = result.OrderNo;
                    // 为了精度 ，这里先乘上100，再四舍五入成Int型
                    final int amount = Math.round(result.Amount * 100);
                    // The terminal number from HardReader.device goes unchanged into both loadInit
                    // and the server request.
                    final String terminalNo = HardReader.device;
                    // Taken once here so that the server request and the later loadCredit carry
                    // the same time.
                    final String dealTime = getDealTime();
                    LogUtils.i("空圈初始化 - 金额：[" + amount + "] 终端号：[" + terminalNo + "]");
                    // 充值初始化
                    LoadInit loadInit = cardOper.loadInit("01", amount, terminalNo);
                    // A failed init still reports the order to the server as not written ("0").
                    if (loadInit == null) {
                        LogUtils.i("空圈初始化失败");
                        CardService.airRechargeConfirm(context, orderNo, false, null);
                        showDialog(context, "写卡初始化失败，请稍后再试");
                    }
                    else{
                        final int balance1 = loadInit.balance;
                        final String dealNo1 = loadInit.dealNo1;
                        final String random = loadInit.random;  // 伪随机数
                        // This mac1 is the card's value from loadInit and hides the mac1 argument
                        // of airRecharge, which was sent only with the amount request.
                        final String mac1 = loadInit.mac1;      // MAC1
                        LogUtils.i("空圈申请 - 卡号：[" + cardNo + "] 金额：[" + amount + "] 充值前卡上余额：[" + balance1 + "] 时间：[" + dealTime + "] 订单编号：[" + orderNo + "]");
                        // 空圈充值
                        LoadNetDialog.getInstance().showLoadNetProcess(context, "");
                        // The server receives the expected balance after loading, amount +
                        // balance1; a balance of 500 and an amount of 1000 send 1500.
                        WebOper.airRechargeRequest(context, cardNo, amount, balance1, amount + balance1, dealNo1, random, terminalNo, dealTime, orderNo, new WebOper.WebOperCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                Gson gson = new Gson();
                                RequestResult result1 = gson.fromJson(response, RequestResult.class);
                                if (!result1.Status.equals("00")) {
                                    LogUtils.i("空圈申请失败：[" + result1.Msg + "]");
                                    CardService.airRechargeConfirm(context, orderNo, false, null);
                                    showDialog(context,result1.Msg);
                                }
                                else {
                                    final String Mac2 = result1.Mac2;
                                    // MAC1 values are compared ignoring letter case; a mismatch
                                    // stops before the card is written.
                                    if (!result1.Mac1.toUpperCase().equals(mac1.toUpperCase())) {
                                        LogUtils.i("卡片返回MAC1与后台返回MAC1不一致 - 卡片MAC1：[" + mac1.toUpperCase() + "] 后台MAC1：[" + result1.Mac1.toUpperCase() + "]");
                                        CardService.airRechargeConfirm(context, orderNo, false, null);
                                        showDialog(context, "写卡校验错误，请稍后再试");
                                    }
                                    else {
                                        LogUtils.i("空圈命令 - 时间：[" + dealTime + "] MAC2：[" + Mac2 + "]");
                                        if (!cardOper.loadCredit(dealTime, Mac2)) {    // 圈存/补圈存
                                            LogUtils.i("空圈命令失败");
                                            // A failed loadCredit may still have changed the card,
                                            // so the balance is read again. With balance1 500 and
                                            // amount 1000, a reading of 1500 means the write went
                                            // through and 500 means it did not. Any other value,
                                            // including -1 for a failed read, counts as a failure.
                                            int cardBalance = cardOper.getBalance();    // 小于0，就代表操作错误
                                            if (cardBalance == balance1 + amount) {
                                                // 写卡成功（充值成功）
                                                CardService.airRechargeConfirm(context, orderNo, true, new AirRecharegeConfirmCallback() {
                                                    @Override
                                                    public void onResult() {
                                                        LogUtils.i("检验出充值写卡已成功");
                                                        showDialog(context, "充值写卡成功");
                                                    }
                                                });
                                            }
                                            else if (cardBalance == balance1) {
                                                LogUtils.i("检验出卡上余额与充值前一致");
                                                CardService.airRechargeConfirm(context, orderNo, false, null);
                                                showDialog(context, "写卡操作失败，请稍后再试");
                                            }
                                            else {
                                                LogUtils.i("检验出卡上余额与充值前不一致！卡上余额：" + cardBalance / 100f);
                                                CardService.airRechargeConfirm(context, orderNo, false, null);
                                                showDialog(context, "写卡操作失败，请稍后再试");
                                            }
                                        }
                                        else {
                                            // 写卡成功（充值成功）
                                            CardService.airRechargeConfirm(context, orderNo, true, new AirRecharegeConfirmCallback() {
                                                @Override
                                                public void onResult() {
                                                    // 操作了卡片余额，重新读卡刷新页面显示的余额
                                                    if (context instanceof NFC_inActivity) {
                                                        NFC_inActivity mActivity = (NFC_inActivity) context;
                                                        mActivity.readCard();

                                                    } else if (context instanceof NFC_outActivity) {
                                                        NFC_outActivity mActivity = (NFC_outActivity) context;
                                                        mActivity.readCard();
                                                    }
                                                    LogUtils.i("写卡成功");
                                                    showDialog(context, "充值写卡成功");
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A network failure of the MAC request reports the order as not
                                // written before showing the error.
                                CardService.airRechargeConfirm(context, orderNo, false, null);
                                showDialog(context, "充值写卡失败：" + e.getMessage());
                            }
                        });
                    }
                }
            }

            // WebOper toasts a failed amount request and its callback closes the loading dialog.
            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /** 确认是否已经写卡成功
     * @param context   为了可以弹出消息提示
     * @param orderNo 订单编号
     * @param cardResult 是否圈存、充值成功
     */
    private static void airRechargeConfirm(final Context context, String orderNo, boolean cardResult, final AirRecharegeConfirmCallback callback) {
        // The server result is "1" for a written card and "0" otherwise. The callback runs only on
        // a server reply; when the result does not reach the server, a written card is still told.
        LoadNetDialog.getInstance().showLoadNetProcess(context, "");
        String scardResult;
        if (cardResult)
            scardResult = "1";
        else
            scardResult = "0";
        LogUtils.i("空圈确认 - 结果：" + scardResult);
        WebOper.airRechargeConfirm(context, orderNo, scardResult, new WebOper.WebOperCallback() {
            @Override
            public void onResponse(String response, int id) {
                if (callback != null)
                    callback.onResult();
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                if (cardResult)
                    showDialog(context, "充值写卡成功，但结果上送失败：" + e.getMessage());
            }
        });
    }

    /**
     * Runs after the server accepts the confirmation; callers pass null when nothing needs to
     * follow.
     */
    interface AirRecharegeConfirmCallback {
        void onResult();
    }

    /**
     * Gson fills these fields by name from the amount reply, so renaming a field stops it from
     * being read.
     */
    private class GetAmountResult {
        String Status;
        String Msg;
        float Amount;
        String OrderNo;
    }
    /**
     * Mac1 is checked against the card's MAC1, and Mac2 is written to the card through loadCredit.
     */
    private class RequestResult {
        String Status;
        String Msg;
        String Mac1;
        String Mac2;
    }
    /**
     * Gives four year digits, then month, day, hour, minute and second with two digits each: 14
     * characters, as loadCredit's dealTime expects. Locale.US keeps the digits ASCII on any device
     * locale.
     */
    public static String getDealTime() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        return simpleDateFormat.format(date);
    }
    /**
     * The OK button has no listener, so closing this dialog leaves the activity running, unlike
     * the close dialogs in BleServiceSingleton.
     */
    private static void showDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
