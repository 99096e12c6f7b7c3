/*
 * Wraps the app's blocking HTTP calls. Each public method builds an OkHttp request, runs it on the
 * caller's thread, and turns the JSON reply into a result object or into an exception that carries
 * the server's message. App endpoints answer with an Active/Message/Obj envelope and go through
 * appCall. The recharge list is parsed straight from the body. Recharge-server operations go
 * through walletCall, which adds the device and operator fields, signs the query string and checks
 * Status. Every path ends in call and shares the one Gson instance; only updateApp starts its own
 * thread, and it hands its UI work to Platform.
 */
package com.brivavel.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cy.hd_card.activity.card.WebOper;
import com.cy.hd_card.entity.MerchantOrderEntity;
import com.cy.hd_card.entity.MessageEntity;
import com.cy.hd_card.entity.RechargeSelectEntity;
import com.cy.hd_card.utils.PathUrl;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.hd_card.utils.Tool;
import com.cy.okhttputils.OkHttpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步网络接口（在子线程中调用），失败时抛出带服务器消息的异常
 */
public class WebOper2 {
    /**
     * One parser is shared by every method here, including the ones that run on background
     * threads.
     */
    private static final Gson gson = new Gson();

    public static class WechatOrderData {
        @SerializedName("OrderNo")
        public String orderNo;
        public String appId;
        public String partnerId;
        @SerializedName("prepayid")
        public String prepayId;
        @SerializedName("package")
        public String packageValue;
        public String nonceStr;
        public String timestamp;
        public String sign;
    }

    /**
     * Parsed from the whole WalletAdd reply body, because walletCall returns the full JSON rather
     * than a nested object.
     */
    public static class WalletAddData {
        @SerializedName("Mac1")
        public String mac1;
        @SerializedName("Mac2")
        public String mac2;
        @SerializedName("OrderNoPre")
        public String orderNoPre;
    }

    public static class WalletCheckData {
        public String OrderNo;
        public String Amount;
    }

    /**
     * Parsed directly from the recharge-list body, which has no Active/Message/Obj envelope.
     */
    public static class MemberRechargeData {
        public int results;
        public ArrayList<MerchantOrderEntity> rows;
    }

    /**
     * Read only by updateApp, which compares VersionCode with the installed version code.
     */
    private static class AppVersion {
        int VersionCode;
        String VersionName;
        String Url;
    }

    //充值面额选项列表
    public static List<RechargeSelectEntity> moneySelectList(Context context) throws Exception {
        // A plain GET request; the TypeToken keeps the element type, which a bare List.class would
        // lose to erasure.
        JsonElement obj = appCall(new Request.Builder().url(PathUrl.RECHARGE_SELECT).build());
        return gson.fromJson(obj, new TypeToken<List<RechargeSelectEntity>>() {
        }.getType());
    }

    //微信支付：下单
    public static WechatOrderData wechatOrder(Context context, String cardNo, String amount) throws Exception {
        // MemberID is the user id from the locally saved login info.
        ParamBuilder params = ParamBuilder.createInstance().put("MemberID", memberId(context))
                .put("CardNo", cardNo).put("Amount", amount);
        return gson.fromJson(appCall(post(PathUrl.APPHOST + "/api/Pay/RechargeWechat", params)), WechatOrderData.class);
    }

    //微信支付：退款
    public static boolean wechatRefund(Context context, String orderNo) throws Exception {
        // A failed refund surfaces as an exception from appCall, so the only value this method
        // returns is true.
        appCall(post(PathUrl.REFUND_WECHART, ParamBuilder.createInstance().put("OrderNo", orderNo)));
        return true;
    }

    //充值订单列表，每页10条
    public static MemberRechargeData rechargeList(Context context, String pageIndex) throws Exception {
        // The page size is fixed at "10", and pageIndex is sent exactly as given.
        ParamBuilder params = ParamBuilder.createInstance().put("MemberID", memberId(context))
                .put("pageIndex", pageIndex).put("limit", "10");
        return gson.fromJson(call(post(PathUrl.RECHARGE_LIST, params)), MemberRechargeData.class);
    }

    //充值申请：返回MAC1、MAC2
    public static WalletAddData walletAdd(Context context, String cardNo, String password, String amount, String walletBalance,
                                          String orderNo, String wallet, String tradeNo, String cardRandom,
                                          String terminalNo, String feeDate) throws Exception {
        // The keys are lower-case for the recharge server; walletCall adds deviceno and operator
        // before the query is signed.
        ParamBuilder params = ParamBuilder.createInstance().put("cardno", cardNo).put("password", password)
                .put("amount", amount).put("walletbalance", walletBalance).put("orderno", orderNo)
                .put("wallet", wallet).put("tradeno", tradeNo).put("cardrandom", cardRandom)
                .put("terminalno", terminalNo).put("feedate", feeDate);
        return gson.fromJson(walletCall("WalletAdd", params), WalletAddData.class);
    }

    //充值确认：writeSuccess 1成功 0失败（tac 各调用处均为 null，不上送）
    public static void walletConfirm(Context context, String walletBalance, String orderNo, String writeSuccess, String tac) throws Exception {
        ParamBuilder params = ParamBuilder.createInstance().put("walletbalance", walletBalance)
                .put("orderno", orderNo).put("writesuccess", writeSuccess);
        // Nothing is returned; a reply whose Status is not "00" throws instead.
        walletCall("WalletConfirm", params);
    }

    //查询卡片最近一笔充值
    public static WalletCheckData walletCheck(Context context, String cardNo) throws Exception {
        return gson.fromJson(walletCall("WalletCheck", ParamBuilder.createInstance().put("cardno", cardNo)), WalletCheckData.class);
    }

    //检查更新：在主线程调用，网络请求在子线程
    public static void updateApp(final Activity activity) {
        // The version request runs on a new thread so that the calling main thread is not blocked.
        new Thread(() -> {
            try {
                AppVersion version = gson.fromJson(appCall(new Request.Builder().url(PathUrl.APPHOST + "/api/App/Version").build()), AppVersion.class);
                // The dialog or toast touches the activity, so it is handed to Platform's executor
                // instead of running on this worker thread.
                Platform.get().execute(() -> {
                    // The dialog appears only when the server's code is strictly greater. For
                    // example, 12 against an installed 11 offers a download, while an equal code
                    // reports that the app is up to date.
                    if (version.VersionCode > Tool.getVersionCode(activity)) {
                        new AlertDialog.Builder(activity).setTitle("版本更新").setMessage("发现新版本 " + version.VersionName + "，是否下载？")
                                .setPositiveButton("下载", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.Url))))
                                .setNegativeButton("取消", null).show();
                    } else {
                        Tool.doToast(activity, "当前已是最新版本");
                    }
                });
            } catch (Exception ex) {
                // The message may be the server's Message, an HTTP status text such as
                // "服务器错误：404", or a network error.
                Platform.get().execute(() -> Tool.doToast(activity, ex.getMessage()));
            }
        }).start();
    }

    private static String memberId(Context context) {
        return PreferencesToolkits.getLocalUserInfo(context).getUserId();
    }

    /**
     * Each entry of params.data becomes one form field of the POST body.
     */
    private static Request post(String url, ParamBuilder params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> item : params.data.entrySet()) {
            body.add(item.getKey(), item.getValue());
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }

    private static String call(Request request) throws Exception {
        // The try-with-resources block closes the response on every path, including the error
        // status and a thrown exception.
        try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
            // isSuccessful covers codes 200–299; for example, a 500 reply becomes "服务器错误：500".
            if (!response.isSuccessful()) {
                throw new Exception("服务器错误：" + response.code());
            }
            // The body is read completely into a string before the response is closed.
            return response.body().string();
        }
    }

    //app接口：{Active, Message, Obj}，返回Obj
    private static JsonElement appCall(Request request) throws Exception {
        // Obj is kept as a JsonElement so that each caller can convert it to its own type.
        MessageEntity<JsonElement> m = gson.fromJson(call(request), new TypeToken<MessageEntity<JsonElement>>() {
        }.getType());
        // When Active is false, Message becomes the exception text that callers show.
        if (!m.Active) {
            throw new Exception(m.Message);
        }
        return m.Obj;
    }

    //充值服务器：查询串按WebOper的方式签名，Status为"00"表示成功
    private static String walletCall(String name, ParamBuilder params) throws Exception {
        // These fields are added before signing, so they are covered by the signature on every
        // wallet request.
        params.put("deviceno", UserInfo.DeviceNo).put("operator", UserInfo.Operator);
        String url = PathUrl.SERVICEHOST + "api/Recharge/" + name + "?" + WebOper.sign(params.toParamText());
        String json = call(new Request.Builder().url(url).build());
        WalletReply reply = gson.fromJson(json, WalletReply.class);
        // Comparing with "00".equals also treats a missing Status (null) as a failure.
        if (!"00".equals(reply.Status)) {
            throw new Exception(reply.Msg);
        }
        // The whole body is returned so that callers can read their data fields from the same
        // reply.
        return json;
    }

    private static class WalletReply {
        String Status;
        String Msg;
    }
}
