package com.cy.hd_card.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.cy.hd_card.activity.MainActivity;
import com.cy.hd_card.activity.card.WebOper;
import com.cy.hd_card.entity.MessageEntity;
import com.cy.hd_card.entity.OrderMessage;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.cy.hd_card.widget.LoadNetDialog;
import com.cy.hd_card.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Call;

public class NativeCall {
    public Activity activity;
    public NativeCall(Activity activity) {
        super();
        this.activity = activity;
    }
    /**微信支付功能
     * @param orderNo 订单号
     */
    @JavascriptInterface
    public void wxPay(final String orderNo) {
        //这里是订单号
        System.out.println("订单编号："+orderNo);
        // The order number is passed through exactly as the page supplied it. Page script calls
        // arrive on the WebView's bridge thread, so the order (dialogs, next screen) runs on the UI thread.
        activity.runOnUiThread(() -> orderWechat(orderNo));
    }

    /**
     * Lets page script choose which frame MainActivity shows; the int is handed straight to
     * MainActivity.showFrame, on the UI thread.
     */
    @JavascriptInterface
    public void setMainFrame(final int index){
        activity.runOnUiThread(() -> MainActivity.showFrame(index));
    }

    //微信支付-订单
    private void orderWechat(String orderNo) {
        //弹出等待框
        LoadNetDialog.getInstance().showLoadNetProcess(activity, "");
        //开始订单
        WebOper.orderWechat(activity, orderNo, new WebOper.WebOperCallback() {
            @Override
            public void onResponse(String response, int id) {
                //解析返回数据 - 微信订单数据
                MessageEntity<OrderMessage> entity = new Gson().fromJson(response, new TypeToken<MessageEntity<OrderMessage>>(){}.getType());
                // Active is the server's success flag; only then is Obj used as the order,
                // otherwise Message is shown to the user.
                if (entity.Active) {
                    //获取微信订单
                    OrderMessage orderMessage = entity.Obj;
                    //解析返回数据 - 获取订单数据
                    LogUtils.i("解析:" + orderMessage.toString());
                    //跳转订单
                    Bundle b = new Bundle();
                    // WXPayEntryActivity reads these extras by key, so "orderMessage" and "Sender"
                    // must match what it expects.
                    b.putSerializable("orderMessage", orderMessage);
                    b.putString("Sender", "shopping");
                    try {
                        Intent intent = new Intent(activity, WXPayEntryActivity.class);
                        intent.putExtras(b);
                        // Request code 101 is what this activity's onActivityResult must check to
                        // get the payment result.
                        activity.startActivityForResult(intent, 101);
                    } catch (Exception e) {
                        Log.e("transfer", e.toString());
                    }
                } else {
                    // Must run on a thread with a Looper, since it builds and shows a dialog.
                    showDialog(activity, "微信支付订单错误："+entity.Message);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }
    /**
     * 通用的显示对话框的方法
     * @param context Activity对象
     * @param msg 需要显示的信息
     */
    private static void showDialog(Context context,String msg){
        // The dialog has a single confirm button with no listener; pressing it only dismisses.
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
    }

}
