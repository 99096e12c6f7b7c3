/*
 * Wraps the app's HTTP calls through OkHttpUtils. Each static method builds one request tagged
 * with the Context and hands the reply text to a WebOperCallback. Calls to the first host send
 * plain form fields or none. Login and the three airRecharge calls on the second host send a GET
 * whose query string comes from sign. sign adds an MD5 signature over the sorted pairs plus a hash
 * of the password constant. On a network error every method shows a toast with the message, and
 * all but login forward the error to the callback.
 */
package com.cy.hd_card.activity.card;

import android.content.Context;

import com.cy.hd_card.utils.MyStringCallback;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.cy.okhttputils.OkHttpUtils;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class WebOper {
    /**
     * Sent as deviceno and operator at the start of every signed query.
     */
    private static final String deviceNo = "APP00001";
    private static final String operatorNo = "2008";
    /**
     * Never sent as is. sign adds only its MD5 as the sn pair, and that pair is left out of the
     * returned query, so it affects only the signature.
     */
    private static final String password = "YOUR_PASSWORD";

    public static void rechargeCheck(final Context context, String memberID, final WebOperCallback callback)
    {
        Map<String,String> args = new HashMap<>();
        args.put("MemberID",memberID);
        // The reply is forwarded with no null check and no catch, unlike the other methods here,
        // so an exception from callback.onResponse is not caught here.
        OkHttpUtils.post().url("http://app.cardpay.example/api/Order/RechargeCheck").tag(context).params(args).build().execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Tool.doToast(context, e.getMessage());
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                callback.onResponse(response, id);
            }
        }));
    }

    public static void rechargeSelect(final Context context, final WebOperCallback callback)
    {
        OkHttpUtils.get().url("http://app.cardpay.example/api/Order/RechargeSelect").tag(context).build().execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Tool.doToast(context, e.getMessage());
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                // A null reply is dropped: neither callback method runs, so the caller gets no
                // signal.
                if (response != null) {
                    try {
                        callback.onResponse(response, id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    public static void rechargeQuest(final Context context, String memberID, String cardNo, String productID, final WebOperCallback callback)
    {
        Map<String, String> args = new HashMap<>();
        args.put("MemberID", memberID);
        args.put("ProductID", productID);
        args.put("CardNo", cardNo);
        // Posts MemberID, ProductID and CardNo as form fields; the reply is logged before being
        // forwarded.
        OkHttpUtils.post().url("http://app.cardpay.example/api/Order/RechargeAdd").tag(context).params(args).build().execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Tool.doToast(context, e.getMessage());
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("生成订单返回数据：" + response);
                if (response != null) {
                    try {
                        callback.onResponse(response, id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    /**
     * This call and orderAlipay post only OrderNo and differ just in URL and log label.
     */
    public static void orderWechat(final Context context, String orderNo, final WebOperCallback callback)
    {
        Map<String,String> args = new HashMap<String,String>();
        args.put("OrderNo", orderNo);
        OkHttpUtils.post().url("http://app.cardpay.example/api/Pay/OrderWechat").tag(context).params(args).build().execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Tool.doToast(context, e.getMessage());
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("微信订单返回数据：" + response);
                if (response != null) {
                    try {
                        callback.onResponse(response, id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    public static void orderAlipay(final Context context, String orderNo, final WebOperCallback callback)
    {
        Map<String,String> args = new HashMap<String,String>();
        args.put("OrderNo", orderNo);
        OkHttpUtils.post().url("http://app.cardpay.example/api/Pay/OrderAlipay").tag(context).params(args).build().execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Tool.doToast(context, e.getMessage());
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("支付宝订单返回数据：" + response);
                if (response != null) {
                    try {
                        callback.onResponse(response, id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    public static void rechargeList(final Context context, String memberID, final WebOperCallback callback)
    {
        Map<String,String> args = new HashMap<String,String>();
        // Paging is fixed: 30 rows from offset 0, page 0.
        args.put("start", "0");
        args.put("limit", "30");
        args.put("pageIndex", "0");
        // memberID 42 gives the filter {"CreateUserId$EQ":"42"}.
        args.put("where", "{\"CreateUserId$EQ\":\"" + memberID + "\"}");
        OkHttpUtils.post().url("http://app.cardpay.example/api/Order/RechargeList").tag(context).params(args).build().execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Tool.doToast(context, e.getMessage());
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("充值订单列表：" + response);
                if (response != null) {
                    try {
                        callback.onResponse(response, id);
                    } catch (Exception e) {
                        // Only this method also toasts an exception thrown by the callback.
                        Tool.doToast(context, e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    /**
     * Shows the reply or error as a toast only; nothing from the reply is kept.
     */
    public static void login(final Context context)
    {
        String url = "http://203.0.113.10:9000/api/validate/login?";
        // sign returns the pairs with &sign= appended, which follow the ? of the URL.
        url += sign("deviceno="+deviceNo+"&operator="+operatorNo+"&posversion=1.0");
        OkHttpUtils.get().url(url).tag(context).build().execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Tool.doToast(context, e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    try {
                        Tool.doToast(context, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    public static void airRechargeGetAmount(final Context context, String cardNo, String orderNo, final WebOperCallback callback)
    {
        String url = "http://203.0.113.10:9000/api/Recharge/WalletCheckN?";
        // Values are concatenated without encoding, so cardNo and orderNo must not contain & or =,
        // or sign would split them into extra pairs.
        url += sign("deviceno="+deviceNo+"&operator="+operatorNo+"&cardno="+cardNo+"&orderno="+orderNo);
        OkHttpUtils.get().url(url).tag(context).build().execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Tool.doToast(context, e.getMessage());
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    try {
                        callback.onResponse(response, id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    public static void airRechargeRequest(final Context context, String cardNo, int amount, int walletAmount, int walletBalance, String tradeNo,
                                          String cardRandom, String terminalNo, String feeDate, String orderNo, final WebOperCallback callback)
    {
        // Each int is divided by 100 and shown with two decimals: 1234 becomes 12.34 and 5 becomes
        // 0.05.
        DecimalFormat df = new DecimalFormat("#0.00");
        String sAmount = df.format(((float) amount)/100);
        String sWalletAmount = df.format(((float) walletAmount)/100);
        String sWalletBalance = df.format(((float) walletBalance)/100);
        String url = "http://203.0.113.10:9000/api/Recharge/WalletAddN?";
        // The order of pairs here fixes only the visible query. The signature is unaffected
        // because sign sorts its own list. wallet is always offline.
        url += sign("deviceno="+deviceNo+"&operator="+operatorNo+"&cardno="+cardNo+"&amount="+sAmount
                +"&walletbalance="+sWalletBalance +"&walletamount="+sWalletAmount
                +"&wallet=offline"+"&tradeno="+tradeNo
                +"&cardrandom="+cardRandom+"&terminalno="+terminalNo
                +"&feedate="+feeDate+"&orderno="+orderNo);

        OkHttpUtils.get().url(url).tag(context).build().execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Tool.doToast(context, e.getMessage());
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    try {
                        callback.onResponse(response, id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    public static void airRechargeConfirm(final Context context, String orderNo, String writeSuccess, final WebOperCallback callback)
    {
        String url = "http://203.0.113.10:9000/api/Recharge/WalletConfirmN?";
        url += sign("deviceno="+deviceNo+"&operator="+operatorNo+"&orderno="+orderNo+"&writesuccess="+writeSuccess);
        OkHttpUtils.get().url(url).tag(context).build().execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Tool.doToast(context, e.getMessage());
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    try {
                        callback.onResponse(response, id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    /**
     * Splits the query on &, adds sn set to the password's MD5, sorts the pairs as whole strings,
     * and joins them with &. The MD5 of that text is appended as sign after the unsorted original.
     * For "b=2&a=1" the hashed text is "a=1&b=2&sn=…", and the result is "b=2&a=1&sign=" plus 32
     * hex digits. The server must rebuild the same sorted text for the signatures to match.
     */
    public static String sign(String strParam)
    {
        String[] arrParam = strParam.split("&");
        List<String> listParam = new ArrayList<>();
        listParam.addAll(Arrays.asList(arrParam));
        listParam.add("sn=" + getMD5(password));
        Collections.sort(listParam);

        return strParam + "&sign=" + getMD5(join(listParam.toArray(), "&"));
    }

    /**
     * Hashes the bytes of the default charset and returns 32 lowercase hex digits. If an exception
     * occurs, "" is returned and sign goes on with it.
     */
    private static String getMD5(String plainStr){
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainStr.getBytes());
            result = bytesToHex(md.digest());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //二进制转十六进制字符串
    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i]; //byt转int，byte默认是有符号的-128--127
            if (digital < 0) {
                digital += 256; //转为无符号值
            }
            // Padding keeps every byte at two digits, e.g. 5 becomes 05, so a 16-byte digest
            // always yields 32 characters.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toLowerCase();
    }

    /**
     * Puts the separator only between elements; an empty array gives "" and a single element comes
     * back alone.
     */
    private static String join(Object[] array, String separator)
    {
        StringBuffer sbStr = new StringBuffer();
        int nLen = array.length;
        for(int i = 0; i < nLen; i++){
            sbStr.append(String.valueOf(array[i]));
            if (i < nLen - 1)
                sbStr.append(separator);
        }
        return sbStr.toString();
    }

    /**
     * Receives each request's outcome: onResponse gets the raw reply text and the request id, and
     * onError gets the failed call, the exception and the id.
     */
    public interface WebOperCallback
    {
        void onError(Call call, Exception e, int id);
        void onResponse(String response, int id);
    }
}
